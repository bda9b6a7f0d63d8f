package com.yyydjk.library;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for com.yyydjk.library.BannerLayout (not served): the home screen's auto-turning
 * image carousel (see Carousel). Images are loaded at the given screen width and the view's
 * height.
 */
public class BannerLayout extends Carousel {

    private OnBannerItemClickListener onBannerItemClickListener;

    public BannerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScreenWidth(int screenWidth) {
        imageWidth = screenWidth;
    }

    public void setOnBannerItemClickListener(OnBannerItemClickListener onBannerItemClickListener) {
        this.onBannerItemClickListener = onBannerItemClickListener;
    }

    @Override
    void onPageClick(int position) {
        if (onBannerItemClickListener != null) {
            onBannerItemClickListener.onItemClick(position);
        }
    }

    public interface OnBannerItemClickListener {
        void onItemClick(int position);
    }
}
