/*
 * onCreate builds a dark rounded panel that holds a FlowerView and, when text was set, a label in
 * the theme colour. FlowerView rotates 12 petals 30 degrees apart and colours each one by its age,
 * which is how many steps it lags behind the head. onDraw then advances step and redraws after
 * 1000/12 = 83 ms. For example, with step 0 and a clockwise spin, petal 1 has age ((0-1)%12+12)%12
 * = 11 and gets the full fade colour.
 */
package cc.cloudist.acplibrary;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for cc.cloudist.acplibrary.ACProgressFlower (not served): a modal progress dialog
 * with a spinning flower of petals fading from the theme colour to the fade colour, and an
 * optional text below it. Views are built in code.
 */
public class ACProgressFlower extends Dialog {

    private static final int PETALS = 12;

    private final Builder builder;

    private ACProgressFlower(Builder builder) {
        super(builder.context);
        this.builder = builder;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCanceledOnTouchOutside(false);

        float density = getContext().getResources().getDisplayMetrics().density;
        int pad = (int) (16 * density);
        LinearLayout panel = new LinearLayout(getContext());
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setGravity(Gravity.CENTER_HORIZONTAL);
        panel.setPadding(pad, pad, pad, pad);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xCC000000);
        background.setCornerRadius(pad / 2);
        panel.setBackgroundDrawable(background);
        int size = (int) (56 * density);
        panel.addView(new FlowerView(getContext()), new LinearLayout.LayoutParams(size, size));
        if (builder.text != null) {
            TextView textView = new TextView(getContext());
            textView.setText(builder.text);
            textView.setTextColor(builder.themeColor);
            textView.setPadding(0, pad / 2, 0, 0);
            panel.addView(textView);
        }
        setContentView(panel);
    }

    private class FlowerView extends View {

        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF petal = new RectF();
        private int step;

        FlowerView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float cx = getWidth() / 2f;
            float cy = getHeight() / 2f;
            float r = Math.min(cx, cy);
            petal.set(cx - r / 10, cy - r, cx + r / 10, cy - r / 2);
            int sign = builder.direction == ACProgressConstant.DIRECT_CLOCKWISE ? 1 : -1;
            for (int i = 0; i < PETALS; i++) {
                // The petal at the current step gets the theme colour; the ones behind it fade.
                int age = ((step - i * sign) % PETALS + PETALS) % PETALS;
                paint.setColor(blend(builder.themeColor, builder.fadeColor, age / (float) (PETALS - 1)));
                canvas.save();
                canvas.rotate(i * 360f / PETALS, cx, cy);
                canvas.drawRoundRect(petal, r / 10, r / 10, paint);
                canvas.restore();
            }
            step = (step + 1) % PETALS;
            postInvalidateDelayed(1000 / PETALS);
        }
    }

    private static int blend(int from, int to, float t) {
        return Color.argb(
                (int) (Color.alpha(from) + (Color.alpha(to) - Color.alpha(from)) * t),
                (int) (Color.red(from) + (Color.red(to) - Color.red(from)) * t),
                (int) (Color.green(from) + (Color.green(to) - Color.green(from)) * t),
                (int) (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * t));
    }

    public static class Builder {

        private final Context context;
        private int direction = ACProgressConstant.DIRECT_CLOCKWISE;
        private int themeColor = Color.WHITE;
        private int fadeColor = Color.DKGRAY;
        private String text;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder direction(int direction) {
            this.direction = direction;
            return this;
        }

        public Builder themeColor(int themeColor) {
            this.themeColor = themeColor;
            return this;
        }

        public Builder fadeColor(int fadeColor) {
            this.fadeColor = fadeColor;
            return this;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public ACProgressFlower build() {
            return new ACProgressFlower(this);
        }
    }
}
