package com.yyydjk.library;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the stand-in for com.yyydjk.library (not served): the image carousel that BannerLayout
 * and BannerRecyclerLayout share. Pages come from URLs (loaded with Glide) or drawable ids, turn
 * every few seconds while attached, and report clicks with their position.
 */
abstract class Carousel extends FrameLayout {

    private static final long INTERVAL = 4000;

    private final ViewPager pager;
    private final List<ImageView> pages = new ArrayList<>();
    int imageWidth;

    private final Runnable autoPlay = new Runnable() {
        @Override
        public void run() {
            if (pages.size() > 1) {
                pager.setCurrentItem((pager.getCurrentItem() + 1) % pages.size());
            }
            postDelayed(this, INTERVAL);
        }
    };

    /**
     * XML attributes reach only FrameLayout here, and no page indicator is drawn, unlike the
     * library's BannerLayout, which reads its own attributes, such as the auto-play interval, and
     * draws indicator dots.
     */
    Carousel(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView page = pages.get(position);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getItemPosition(Object object) {
                return POSITION_NONE;
            }
        });
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewUrls(List<String> urls) {
        List<ImageView> views = new ArrayList<>();
        for (String url : urls) {
            ImageView view = newPage(views.size());
            int height = getLayoutParams() == null ? 0 : getLayoutParams().height;
            if (imageWidth > 0 && height > 0) {
                Glide.with(getContext()).load(url).override(imageWidth, height).centerCrop().into(view);
            } else {
                Glide.with(getContext()).load(url).centerCrop().into(view);
            }
            views.add(view);
        }
        setPages(views);
    }

    public void setViewRes(List<Integer> resIds) {
        List<ImageView> views = new ArrayList<>();
        for (Integer resId : resIds) {
            ImageView view = newPage(views.size());
            view.setImageResource(resId);
            views.add(view);
        }
        setPages(views);
    }

    ImageView currentImage() {
        return pages.isEmpty() ? null : pages.get(pager.getCurrentItem());
    }

    abstract void onPageClick(int position);

    private ImageView newPage(final int position) {
        ImageView view = new ImageView(getContext());
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onPageClick(position);
            }
        });
        return view;
    }

    private void setPages(List<ImageView> views) {
        pages.clear();
        pages.addAll(views);
        pager.getAdapter().notifyDataSetChanged();
        pager.setCurrentItem(0, false);
        removeCallbacks(autoPlay);
        postDelayed(autoPlay, INTERVAL);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        removeCallbacks(autoPlay);
        postDelayed(autoPlay, INTERVAL);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(autoPlay);
        super.onDetachedFromWindow();
    }
}
