package fm.jiecao.jcvideoplayer_lib;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Stand-in for fm.jiecao.jcvideoplayer_lib.JCVideoPlayer (no served version has the app's
 * setUp(String, String)). Plain stand-in: it plays and renders no video. The start button toggles
 * between playing and paused and shows which; only one player is active at a time, and
 * releaseAllVideos() puts it back to idle.
 */
public abstract class JCVideoPlayer extends FrameLayout {

    private static JCVideoPlayer activePlayer;

    public ImageView startButton;
    private String url;
    private boolean playing;

    public JCVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        int size = (int) (48 * context.getResources().getDisplayMetrics().density);
        startButton = new ImageView(context);
        startButton.setScaleType(ImageView.ScaleType.FIT_XY);
        startButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playing) {
                    playing = false;
                } else if (url != null && url.length() > 0) {
                    if (activePlayer != JCVideoPlayer.this) {
                        releaseAllVideos();
                    }
                    activePlayer = JCVideoPlayer.this;
                    playing = true;
                }
                showState();
            }
        });
        addView(startButton, new LayoutParams(size, size, Gravity.CENTER));
        showState();
    }

    void setUrl(String url) {
        if (activePlayer == this) {
            releaseAllVideos();
        }
        this.url = url;
    }

    private void showState() {
        Path path = new Path();
        if (playing) {
            path.addRect(0.2f, 0.15f, 0.4f, 0.85f, Path.Direction.CW);
            path.addRect(0.6f, 0.15f, 0.8f, 0.85f, Path.Direction.CW);
        } else {
            path.moveTo(0.25f, 0.1f);
            path.lineTo(0.9f, 0.5f);
            path.lineTo(0.25f, 0.9f);
            path.close();
        }
        ShapeDrawable icon = new ShapeDrawable(new PathShape(path, 1, 1));
        icon.getPaint().setColor(Color.WHITE);
        startButton.setImageDrawable(icon);
        startButton.setContentDescription(playing ? "Pause" : "Play");
    }

    /**
     * This only flips the active player back to its play icon. The library's releaseAllVideos also
     * releases the shared media player, and this stub has none.
     */
    public static void releaseAllVideos() {
        if (activePlayer != null) {
            activePlayer.playing = false;
            activePlayer.showState();
            activePlayer = null;
        }
    }
}
