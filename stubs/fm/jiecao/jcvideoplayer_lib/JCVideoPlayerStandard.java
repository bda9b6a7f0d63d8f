package fm.jiecao.jcvideoplayer_lib;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard: the JCVideoPlayer stand-in
 * with the video's title along its top. Plain stand-in: it renders no video.
 */
public class JCVideoPlayerStandard extends JCVideoPlayer {

    private final TextView titleView;

    public JCVideoPlayerStandard(Context context, AttributeSet attrs) {
        super(context, attrs);
        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        titleView.setPadding(pad, pad, pad, pad);
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    public void setUp(String url, String title) {
        setUrl(url);
        titleView.setText(title);
    }
}
