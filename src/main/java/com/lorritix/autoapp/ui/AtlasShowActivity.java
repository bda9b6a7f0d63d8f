/*
 * Full-screen image gallery. The intent carries a JSON list of image paths or URLs and a start
 * position. onCreate parses the list, attaches SamplePagerAdapter and sets the one-based "n/total"
 * label, and onPageSelected keeps that label current. Each page loads its image with Glide into a
 * zoomable view managed by PhotoViewAttacher and hides its spinner once the bitmap is set. A view
 * tap, the back button or the back key closes the screen.
 */
package com.lorritix.autoapp.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorritix.autoapp.App;
import com.lorritix.autoapp.R;
import com.lorritix.autoapp.ui.view.AtlasViewPager;
import com.lorritix.autoapp.util.Strings;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.util.Util;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.List;

import uk.co.senab.photoview.PhotoViewAttacher;

public class AtlasShowActivity extends ECSuperActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
    private ImageView moreView;
    private AtlasViewPager mViewPager;
    /**
     * The parsed image list; it stays null when the extra is missing or malformed, which leaves an
     * empty pager and no label.
     */
    private List<String> altasList;
    /**
     * Start index from the "position" extra, default 0.
     */
    private int position = 0;
    private TextView navTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both bars are hidden and the window is stretched to the inherited screenWidth, so the
        // images get the whole width.
        getTopBarView().setVisibility(View.GONE);
        getStatusBarView().setVisibility(View.INVISIBLE);
        Window window = getWindow();
        WindowManager.LayoutParams p = window.getAttributes();
        p.width = screenWidth;
        window.setAttributes(p);

        ImageView backView = (ImageView) findViewById(R.id.btn_back);
        moreView = (ImageView) findViewById(R.id.btn_more);
        backView.setOnClickListener(this);
        moreView.setOnClickListener(this);

        Intent intent = getIntent();
        if (intent != null) {
            this.position = intent.getIntExtra("position", 0);
            String listJson = intent.getStringExtra("atlas");
            if (!Strings.isNullOrEmpty(listJson)) {
                // A parse failure is only printed and leaves altasList null.
                try {
                    Gson gson = new Gson();
                    altasList = gson.fromJson(listJson, new TypeToken<List<String>>() {
                    }.getType());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        navTextView = (TextView) findViewById(R.id.nav);
        mViewPager = (AtlasViewPager) findViewById(R.id.view_pager);
        mViewPager.setOnPageChangeListener(this);
        mViewPager.setAdapter(new SamplePagerAdapter());
        // Keeps two pages on each side alive, so nearby images are not reloaded when swiping back
        // and forth.
        mViewPager.setOffscreenPageLimit(2);

        // An index of 0 or past the end leaves the pager on its first page; the label is one-based.
        if (altasList != null) {
            // E.g. with 5 images, position 3 shows "4/5" and moves to page 3, while position 7
            // shows "1/5" and stays on page 0.
            if (position == 0 || position >= altasList.size()) {
                navTextView.setText(1 + "/" + altasList.size());
            } else {
                navTextView.setText((position + 1) + "/" + altasList.size());
                mViewPager.setCurrentItem(position);
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_altlas_show;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Turns the zero-based page into one-based text, e.g. page 0 of 5 shows "1/5".
        navTextView.setText((position + 1) + "/" + altasList.size());
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private boolean isViewPagerActive() {
        return (mViewPager != null && mViewPager instanceof AtlasViewPager);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back: {
                finish();
               break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity and returns false, so the event is reported as not consumed;
        // other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Builds each page from atlas_item: a progress bar, plus an image wrapped by PhotoViewAttacher
     * for zooming and filled by a Glide load that depends on the image source.
     */
    class SamplePagerAdapter extends PagerAdapter implements PhotoViewAttacher.OnViewTapListener, PhotoViewAttacher.OnPhotoTapListener {

        @Override
        public int getCount() {
            return altasList == null ? 0 : altasList.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            // Inflated without a parent; the size comes from the WRAP_CONTENT parameters given to
            // addView below.
            View view = LayoutInflater.from(AtlasShowActivity.this).inflate(R.layout.atlas_item, null);
            final ProgressBar pb = (ProgressBar) view.findViewById(R.id.progressBar);
            pb.setVisibility(View.VISIBLE);
            ImageView photoView = (ImageView) view.findViewById(R.id.imageview);
            final PhotoViewAttacher attacher = new PhotoViewAttacher(photoView);
            attacher.setOnViewTapListener(this);
            attacher.setOnPhotoTapListener(this);
            String url = altasList.get(position);
            // A load starts only on the main thread; otherwise the page is still added but keeps
            // its spinner and shows no image.
            if (Util.isOnMainThread()) {
                // Paths under the external storage directory load as local files with no disk
                // cache; anything else loads as a URL, with the downloaded source cached on disk.
                if (url.startsWith(Environment.getExternalStorageDirectory().getPath())) {
                    Glide.with(App.getInstance().getApplicationContext())
                            .load(new File(url))
                            .asBitmap()
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .into(new BitmapImageViewTarget(photoView) {
                                @Override
                                protected void setResource(Bitmap resource) {
                                    super.setResource(resource);
                                    // Once the bitmap is set, the attacher switches to CENTER and
                                    // update() recomputes its matrix for the new drawable size,
                                    // then the spinner hides.
                                    attacher.setScaleType(ImageView.ScaleType.CENTER);
                                    attacher.update();
                                    pb.setVisibility(View.GONE);
                                }
                            });
                } else {
                    Glide.with(App.getInstance().getApplicationContext())
                            .load(url)
                            .asBitmap()
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .into(new BitmapImageViewTarget(photoView) {
                                @Override
                                protected void setResource(Bitmap resource) {
                                    super.setResource(resource);
                                    // The same completion steps as the local-file branch.
                                    attacher.setScaleType(ImageView.ScaleType.CENTER);
                                    attacher.update();
                                    pb.setVisibility(View.GONE);
                                }
                            });
                }
            }

            container.addView(view, ViewPager.LayoutParams.WRAP_CONTENT,
                    ViewPager.LayoutParams.WRAP_CONTENT);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the root view that instantiateItem added and returned as this page's key.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are matched by identity, because instantiateItem returns the page's root view
            // itself as the key.
            return view == object;
        }


        @Override
        public void onViewTap(View view, float x, float y) {
            finish();
        }

        @Override
        public void onPhotoTap(View view, float x, float y) {

        }
    }


}
