package in.srain.cube.views.ptr;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Stand-in for ultra-ptr's PtrFrameLayout (the served 1.0.11 lacks Mode and setMode). It holds a
 * header above its one content child. Dragging down while the handler allows it pulls both down,
 * slowed by the resistance; letting go (or, with pull-to-refresh, reaching) past the header height
 * times the ratio starts a refresh through the handler. refreshComplete() closes the header.
 */
public class PtrFrameLayout extends ViewGroup {

    public enum Mode {
        REFRESH
    }

    static final int STATE_PULL = 1;
    static final int STATE_RELEASE = 2;
    static final int STATE_REFRESHING = 3;
    static final int STATE_COMPLETE = 4;

    private View header;
    private View content;
    private PtrHandler ptrHandler;
    private float resistance = 1.7f;
    private float ratioOfHeaderHeightToRefresh = 1.2f;
    private int durationToClose = 200;
    private int durationToCloseHeader = 1000;
    private boolean pullToRefresh;
    private boolean keepHeaderWhenRefresh = true;

    private final int touchSlop;
    private float downY;
    private float lastY;
    private float position;
    private int offset;
    private boolean dragging;
    private boolean refreshing;
    private boolean completing;
    private int state;
    private ValueAnimator animator;

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Package-private here, so only PtrClassicFrameLayout can set a header, whereas setHeaderView
     * is public in the library.
     */
    void setHeaderView(View view) {
        header = view;
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Told each time the header's state changes (STATE_*).
     */
    void onHeaderState(int state) {
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Any child that is not the header may become the content, the last one winning, with no
        // check on the count. The library's layout throws when it hosts more than two children.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != header) {
                content = getChildAt(i);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            measureChild(getChildAt(i), widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop() + offset;
        if (header != null) {
            header.layout(left, top - header.getMeasuredHeight(), left + header.getMeasuredWidth(), top);
        }
        if (content != null) {
            content.layout(left, top, left + content.getMeasuredWidth(), top + content.getMeasuredHeight());
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        if (!isEnabled() || header == null || content == null) {
            return super.dispatchTouchEvent(e);
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = e.getY();
                lastY = downY;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float y = e.getY();
                if (!dragging && Math.abs(y - downY) < touchSlop) {
                    break;
                }
                float dy = y - lastY;
                lastY = y;
                boolean canMove = dy > 0
                        ? offset > 0 || (ptrHandler != null && ptrHandler.checkCanDoRefresh(this, content, header))
                        : offset > 0;
                if (!canMove) {
                    if (dragging) {
                        return true;
                    }
                    break;
                }
                if (!dragging) {
                    // The children lose this gesture to the pull.
                    dragging = true;
                    position = offset;
                    MotionEvent cancel = MotionEvent.obtain(e);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                if (animator != null) {
                    animator.cancel();
                }
                position = Math.max(0, position + dy / resistance);
                setOffset((int) position);
                if (pullToRefresh && !refreshing && offset >= offsetToRefresh()) {
                    startRefresh();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    onRelease();
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(e);
    }

    private void onRelease() {
        if (refreshing) {
            animateTo(keepHeaderWhenRefresh ? headerHeight() : 0, durationToClose);
        } else if (offset > 0 && offset >= offsetToRefresh()) {
            startRefresh();
        } else {
            animateTo(0, durationToClose);
        }
    }

    private void startRefresh() {
        refreshing = true;
        completing = false;
        updateState();
        if (!dragging) {
            animateTo(keepHeaderWhenRefresh ? headerHeight() : 0, durationToClose);
        }
        if (ptrHandler != null) {
            ptrHandler.onRefreshBegin(this);
        }
    }

    public void autoRefresh() {
        if (!refreshing) {
            startRefresh();
        }
    }

    public void refreshComplete() {
        if (!refreshing) {
            return;
        }
        refreshing = false;
        completing = true;
        updateState();
        animateTo(0, durationToCloseHeader);
    }

    private int headerHeight() {
        return header == null ? 0 : header.getMeasuredHeight();
    }

    private int offsetToRefresh() {
        return (int) (headerHeight() * ratioOfHeaderHeightToRefresh);
    }

    private void animateTo(int target, int duration) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofInt(offset, target);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    private void setOffset(int value) {
        int delta = value - offset;
        if (delta != 0) {
            offset = value;
            if (header != null) {
                header.offsetTopAndBottom(delta);
            }
            if (content != null) {
                content.offsetTopAndBottom(delta);
            }
            invalidate();
        }
        if (offset == 0) {
            completing = false;
        }
        updateState();
    }

    /**
     * Header changes reach only the package-private onHeaderState hook; the library instead
     * notifies the PtrUIHandler objects added to it.
     */
    private void updateState() {
        int newState = refreshing ? STATE_REFRESHING : completing ? STATE_COMPLETE
                : offset > 0 && offset >= offsetToRefresh() ? STATE_RELEASE : STATE_PULL;
        if (newState != state) {
            state = newState;
            onHeaderState(state);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }

    /**
     * REFRESH (pull down to refresh) is the only mode, and what this layout always does.
     */
    public void setMode(Mode mode) {
    }

    public void setPtrHandler(PtrHandler ptrHandler) {
        this.ptrHandler = ptrHandler;
    }

    public void setResistance(float resistance) {
        this.resistance = resistance;
    }

    public void setRatioOfHeaderHeightToRefresh(float ratio) {
        this.ratioOfHeaderHeightToRefresh = ratio;
    }

    public void setDurationToClose(int duration) {
        this.durationToClose = duration;
    }

    public void setDurationToCloseHeader(int duration) {
        this.durationToCloseHeader = duration;
    }

    public void setPullToRefresh(boolean pullToRefresh) {
        this.pullToRefresh = pullToRefresh;
    }

    public void setKeepHeaderWhenRefresh(boolean keepHeaderWhenRefresh) {
        this.keepHeaderWhenRefresh = keepHeaderWhenRefresh;
    }
}
