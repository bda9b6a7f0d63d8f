package in.srain.cube.views.ptr;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for ultra-ptr's PtrClassicFrameLayout: a PtrFrameLayout with a text header that tells
 * the pull state and when the owner given to setLastUpdateTimeRelateObject was last refreshed.
 * Views are built in code.
 */
public class PtrClassicFrameLayout extends PtrFrameLayout {

    private static final String PREFS = "ptr_last_update";

    private final TextView titleView;
    private final TextView timeView;
    private String lastUpdateKey;

    /**
     * The header here is two lines of fixed English text. The library's classic header also shows
     * an arrow that turns and a progress bar.
     */
    public PtrClassicFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        LinearLayout header = new LinearLayout(context);
        header.setOrientation(LinearLayout.VERTICAL);
        header.setGravity(Gravity.CENTER);
        header.setPadding(pad, pad, pad, pad);
        titleView = new TextView(context);
        titleView.setTextColor(Color.DKGRAY);
        timeView = new TextView(context);
        timeView.setTextColor(Color.GRAY);
        header.addView(titleView);
        header.addView(timeView);
        setHeaderView(header);
        onHeaderState(STATE_PULL);
    }

    /**
     * Last update times are kept per class of the given object.
     */
    public void setLastUpdateTimeRelateObject(Object object) {
        lastUpdateKey = object.getClass().getName();
        onHeaderState(STATE_PULL);
    }

    @Override
    void onHeaderState(int state) {
        SharedPreferences prefs = getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        switch (state) {
            case STATE_RELEASE:
                titleView.setText("Release to refresh");
                break;
            case STATE_REFRESHING:
                titleView.setText("Refreshing...");
                break;
            case STATE_COMPLETE:
                titleView.setText("Updated");
                if (lastUpdateKey != null) {
                    prefs.edit().putLong(lastUpdateKey, System.currentTimeMillis()).apply();
                }
                break;
            default:
                titleView.setText("Pull down to refresh");
                break;
        }
        long last = lastUpdateKey == null ? 0 : prefs.getLong(lastUpdateKey, 0);
        if (last == 0) {
            timeView.setVisibility(GONE);
        } else {
            long minutes = (System.currentTimeMillis() - last) / 60000;
            timeView.setText(minutes < 1 ? "Last update: just now" : "Last update: " + minutes + " min ago");
            timeView.setVisibility(VISIBLE);
        }
    }
}
