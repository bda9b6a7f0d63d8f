/*
 * Inflates the bar layout into itself and keeps its six children. Each setTopBarToStatus overload
 * fills in defaults and goes through the eight-argument one, which sets visibility, images, texts
 * and one shared click listener. The logo overload then shows the logo after that call has hidden
 * it. setImage and setText show a child only when given a resource above 0 or non-empty text.
 */
package com.lorritix.autoapp.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorritix.autoapp.R;

/**
 * The top bar: a left image button (R.id.btn_left) and text (R.id.text_left), a title or logo in
 * the middle, a right text (R.id.text_right) and image button (R.id.btn_right). The listener given
 * to setTopBarToStatus gets the clicks of all four; a resource of -1 or a null text hides that
 * child.
 */
public class TopBarView extends FrameLayout {

    private final ImageView mLeftButton;
    private final ImageView mRightButton;
    private final TextView mLeftText;
    private final TextView mRightText;
    private final TextView mTitle;
    private final ImageView mLogo;

    public TopBarView(Context context) {
        this(context, null);
    }

    public TopBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.top_bar_view, this);
        // A background from XML is kept; only a bar without one gets the primary colour.
        if (getBackground() == null) {
            setBackgroundResource(R.color.primary_color);
        }
        setMinimumHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics()));
        mLeftButton = (ImageView) findViewById(R.id.btn_left);
        mRightButton = (ImageView) findViewById(R.id.btn_right);
        mLeftText = (TextView) findViewById(R.id.text_left);
        mRightText = (TextView) findViewById(R.id.text_right);
        mTitle = (TextView) findViewById(R.id.top_bar_title);
        mLogo = (ImageView) findViewById(R.id.top_bar_logo);
    }

    public void setTopBarToStatus(int mode, int leftButtonRes, int rightButtonRes, String title, OnClickListener l) {
        // No left or right text and no subtitle.
        setTopBarToStatus(mode, leftButtonRes, rightButtonRes, null, null, title, null, l);
    }

    public void setTopBarToStatus(int mode, int leftButtonRes, String rightText, String title, OnClickListener l) {
        // The right image is hidden with -1, and the right text shows in its place.
        setTopBarToStatus(mode, leftButtonRes, -1, null, rightText, title, null, l);
    }

    /**
     * The middle shows the logo image titleImageRes instead of a title.
     */
    public void setTopBarToStatus(int leftButtonRes, int rightButtonRes, String leftText, String rightText,
                                  int titleImageRes, OnClickListener l) {
        // A null title hides the text title. The logo is set after this call because the
        // eight-argument call hides it.
        setTopBarToStatus(1, leftButtonRes, rightButtonRes, leftText, rightText, null, null, l);
        setImage(mLogo, titleImageRes);
    }

    /**
     * mode 1 shows the bar, any other value hides it. subTitle, when not empty, is a second title
     * line.
     */
    public void setTopBarToStatus(int mode, int leftButtonRes, int rightButtonRes, String leftText, String rightText,
                                  String title, String subTitle, OnClickListener l) {
        setVisibility(mode == 1 ? VISIBLE : GONE);
        setImage(mLeftButton, leftButtonRes);
        setImage(mRightButton, rightButtonRes);
        setText(mLeftText, leftText);
        setText(mRightText, rightText);
        // Title and subtitle are joined by a line break into one two-line text.
        setText(mTitle, TextUtils.isEmpty(subTitle) ? title : title + "\n" + subTitle);
        mLogo.setVisibility(GONE);
        // All four get the same listener, which can tell them apart by the clicked view's id;
        // hidden children are given it too.
        mLeftButton.setOnClickListener(l);
        mRightButton.setOnClickListener(l);
        mLeftText.setOnClickListener(l);
        mRightText.setOnClickListener(l);
    }

    private static void setImage(ImageView view, int res) {
        // Any value of 0 or below hides the view, not only -1.
        if (res > 0) {
            view.setImageResource(res);
            view.setVisibility(VISIBLE);
        } else {
            view.setVisibility(GONE);
        }
    }

    private static void setText(TextView view, String text) {
        view.setText(text);
        // Null and empty text both hide the view.
        view.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    public void setLeftButtonRes(int res) {
        setImage(mLeftButton, res);
    }

    public void setRightButtonRes(int res) {
        setImage(mRightButton, res);
    }

    public void setLeftText(String text, OnClickListener l) {
        setText(mLeftText, text);
        // Replaces only the left text's listener; the other three keep theirs.
        mLeftText.setOnClickListener(l);
    }

    public void setRightButtonText(String text) {
        setText(mRightText, text);
    }

    public void setLeftTextDrawable(int res) {
        // The drawable goes to the left of the text; 0 removes it.
        mLeftText.setCompoundDrawablesWithIntrinsicBounds(res, 0, 0, 0);
    }

    public void setRightTextDrawable(int res) {
        // This one also places the drawable on the left side of the right text.
        mRightText.setCompoundDrawablesWithIntrinsicBounds(res, 0, 0, 0);
    }

    public View getLeftButton() {
        return mLeftButton;
    }

    public View getRightButton() {
        return mRightButton;
    }

    public TextView getRightText() {
        return mRightText;
    }
}
