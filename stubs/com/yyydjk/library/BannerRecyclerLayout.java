package com.yyydjk.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Stand-in for com.yyydjk.library.BannerRecyclerLayout (not served): the car photo carousel of
 * list rows and car detail (see Carousel). Clicks report the layout itself, so a reused row is
 * told apart by its tag.
 */
public class BannerRecyclerLayout extends Carousel {

    private OnBannerItemClickListener onBannerItemClickListener;

    public BannerRecyclerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The image currently shown.
     */
    public ImageView getImageView() {
        return currentImage();
    }

    public void setOnBannerItemClickListener(OnBannerItemClickListener onBannerItemClickListener) {
        this.onBannerItemClickListener = onBannerItemClickListener;
    }

    @Override
    void onPageClick(int position) {
        if (onBannerItemClickListener != null) {
            onBannerItemClickListener.onItemClick(this, position);
        }
    }

    public interface OnBannerItemClickListener {
        void onItemClick(BannerRecyclerLayout bannerLayout, int position);
    }
}
