/*
 * Builds a vertical container holding an up pointer, the content and a down pointer, and shows it
 * beside an anchor. setContentView puts the caller's view between the two pointers. showAsLocation
 * measures the container at the popup's width, picks the side from the anchor's screen position,
 * shows one pointer and moves it under the anchor's centre. The constructor's width is measured as
 * an exact pixel size, so it has to be a real size.
 */
package com.lorritix.autoapp.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

/**
 * Popup with a pointer that points at the view it is shown for: below the anchor with the up
 * pointer when there is room under it, else above it with the down pointer.
 */
public class PointerPopupWindow extends PopupWindow {

    private LinearLayout mContainer;
    private ImageView mUpPointer;
    private ImageView mDownPointer;

    public PointerPopupWindow(Context context, int width) {
        super(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        mContainer = new LinearLayout(context);
        mContainer.setOrientation(LinearLayout.VERTICAL);
        mUpPointer = new ImageView(context);
        mDownPointer = new ImageView(context);
        mContainer.addView(mUpPointer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mContainer.addView(mDownPointer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        super.setContentView(mContainer);
        // Transparent, so only the pointers and content show; with outside touch and focus
        // enabled, touches outside the popup can dismiss it.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        setFocusable(true);
    }

    /**
     * The content goes between the two pointers.
     */
    @Override
    public void setContentView(View contentView) {
        // Any call made before the constructor has built the container goes straight to
        // PopupWindow.
        if (mContainer == null) {
            super.setContentView(contentView);
            return;
        }
        // More than two children means an earlier content view sits at index 1; it is removed so
        // only the newest content stays between the pointers.
        if (mContainer.getChildCount() > 2) {
            mContainer.removeViewAt(1);
        }
        mContainer.addView(contentView, 1, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setPointerImageRes(int res) {
        mUpPointer.setImageResource(res);
    }

    public void setPointerDownImageRes(int res) {
        mDownPointer.setImageResource(res);
    }

    /**
     * Shows the popup in the window of parent, pointing at anchor, kept inside the screen.
     */
    public void showAsLocation(View parent, View anchor, int screenWidth, int screenHeight) {
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        mUpPointer.setVisibility(View.VISIBLE);
        mDownPointer.setVisibility(View.GONE);
        // Measured with the up pointer shown and the down one gone, at the popup's exact width and
        // unbounded height, so the height is one pointer plus the content.
        mContainer.measure(View.MeasureSpec.makeMeasureSpec(getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int height = mContainer.getMeasuredHeight();
        // Example: anchor top 1500, anchor height 100, popup height 400, screen 1920: 2000 > 1920,
        // so the popup goes above at y = 1500 − 400 = 1100.
        boolean below = location[1] + anchor.getHeight() + height <= screenHeight;
        ImageView pointer = below ? mUpPointer : mDownPointer;
        mUpPointer.setVisibility(below ? View.VISIBLE : View.GONE);
        mDownPointer.setVisibility(below ? View.GONE : View.VISIBLE);
        int anchorCenter = location[0] + anchor.getWidth() / 2;
        // The popup is centred on the anchor, then clamped to [0, screenWidth − width]. Example:
        // screen 1080, width 600, anchor centre 950: 650 is clamped to 480. The pointer's left
        // margin is then anchorCenter − x − half its measured width, 950 − 480 − 20 = 450 for a
        // 40px pointer, which keeps its tip over the anchor's centre after the clamp.
        int x = Math.max(0, Math.min(screenWidth - getWidth(), anchorCenter - getWidth() / 2));
        ((LinearLayout.LayoutParams) pointer.getLayoutParams()).leftMargin = Math.max(0, anchorCenter - x - pointer.getMeasuredWidth() / 2);
        int y = below ? location[1] + anchor.getHeight() : location[1] - height;
        showAtLocation(parent, Gravity.LEFT | Gravity.TOP, x, y);
    }
}
