/*
 * Shows a list of HSGroupItem entries as pages of numColumns × numRow cells, with each page an
 * HSGroupGrid held in a CCPFlipper and a CCPDotView marking the current page. The constructor
 * reads the grid shape, spacing and display flags from layout attributes and sizes the display
 * area. Callers set the item list and click listener, then call swicthToPanel with the default
 * name (or onResume) to build the pages. Page flips move the selected dot through onFlipperPage,
 * and item clicks refresh the other pages before being passed on. releaseSmileyPanel (or
 * onDestroy) ends the panel's use, after which the flipper and dot view are null.
 */
package com.lorritix.autoapp.ui.view;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.lorritix.autoapp.App;
import com.lorritix.autoapp.R;
import com.lorritix.autoapp.dataModel.HSGroupItem;
import com.lorritix.autoapp.util.DensityUtil;
import com.lorritix.autoapp.util.LogUtil;

import java.util.ArrayList;
import java.util.Iterator;

public class HSGroupPanel extends LinearLayout implements
        CCPFlipper.OnFlipperPageListener, CCPFlipper.OnCCPFlipperMeasureListener {
    private static final int REST_STATE = 0;
    private static final int SCROLLING_STATE = 1;
    /**
     * These base heights go through DensityUtil.getMetricsDensity in initEmojiPanel;
     * getSmileyPanelVerticalSpacing uses the landscape value as it stands.
     */
    private static int APP_PANEL_HEIGHT_LANDSCAPE = 122;
    private static int APP_PANEL_HEIGHT_PORTRAIT = 179;
    /**
     * swicthToPanel builds pages only for this name, and onResume passes this same field, so
     * onResume always rebuilds.
     */
    public static String APP_PANEL_NAME_DEFAULT = "emoji";
    private Context mContext;
    /**
     * The constructor overwrites this with the styled attribute, whose fallback is 10 pixels
     * rather than this 10 dp value.
     */
    private int mDefaultVerticalSpacing = DensityUtil.fromDPToPix(App.getInstance().getApplicationContext(), 10);
    /**
     * -1 means no explicit height; initEmojiPanel uses this value only in portrait and only when
     * it is positive.
     */
    private int mEmojiPanelHeight = -1;
    private CCPFlipper mFlipper;
    private CCPDotView mDotView;
    private boolean mInitPanelHeight;
    private int mTouchState = REST_STATE;
    /**
     * Holds the pages built by doEmoji. swicthToPanel creates the list when it is missing, and it
     * must exist before doEmoji adds to it.
     */
    private ArrayList<HSGroupGrid> mArrayList;
    private WindowManager mWindowManager;
    private int minScaledTouchSlop;
    private float mTouchX;
    private float mTouchY;
    /**
     * Each page holds numColumns * numRow cells, and the constructor replaces both defaults from
     * the attributes.
     */
    private int numColumns = 4;
    private int numRow = 1;
    private boolean showLeftTitle = true;
    private VerticalTextView titleView;
    private boolean showItemImage = true;
    private boolean canSelectInverse = true;
    private ArrayList<HSGroupItem> itemList;
    protected HSGroupGrid.OnEmojiItemClickListener mItemClickListener;
    public HSGroupPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        inflate(context, R.layout.hs_group_panel, this);
        // Attributes are read by index in the styleable's declaration order, each with a fallback,
        // and recycle must come after the last read.
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.HSGroupPanel);
        numColumns = typedArray.getInt(0, 4);
        numRow = typedArray.getInt(1, 1);
        showLeftTitle = typedArray.getBoolean(3, true);
        showItemImage = typedArray.getBoolean(4, true);
        mDefaultVerticalSpacing = typedArray.getDimensionPixelOffset(2, 10);
        canSelectInverse = typedArray.getBoolean(5, true);
        typedArray.recycle();

        mFlipper = (CCPFlipper) findViewById(R.id.smiley_panel_flipper);
        mDotView = (CCPDotView) findViewById(R.id.smiley_panel_dot);
        titleView = (VerticalTextView) findViewById(R.id.VerticalTitle);
        // A title hidden here can still be shown later by setTitle with non-empty text.
        if (!showLeftTitle)
            titleView.setVisibility(GONE);
        minScaledTouchSlop = ViewConfiguration.get(getContext())
                .getScaledTouchSlop();

        // mArrayList is still null here, so initEmojiPanel only sizes the display view and empties
        // the flipper.
        initEmojiPanel();
    }

    /**
     * Only the reference is stored, and pages show it only after the next doEmoji runs through
     * swicthToPanel or onResume.
     */
    public void setItemList(ArrayList<HSGroupItem> itemList) {
        this.itemList = itemList;
    }

    public void setOnEmojiItemClickListener(HSGroupGrid.OnEmojiItemClickListener listener) {
        mItemClickListener = listener;
    }

    /**
     * Null or empty text hides the title even when the showLeftTitle attribute is true.
     */
    public void setTitle(String str) {
        if (TextUtils.isEmpty(str)) {
            titleView.setVisibility(GONE);
        } else {
            titleView.setVisibility(VISIBLE);
            titleView.setText(str);
        }
    }

    /**
     * Empties the flipper, registers this panel again as its page and measure listener, sizes the
     * display view for the current orientation, and releases and drops any built pages without
     * rebuilding them.
     */
    private void initEmojiPanel() {
        LogUtil.d(LogUtil.getLogUtilsTag(getClass()), "initEmojiPanel");
        mFlipper.removeAllViews();
        mFlipper.setOnFlipperListner(this);
        mFlipper.setOnCCPFlipperMeasureListener(this);
        mInitPanelHeight = true;
        View panelDisplayView = findViewById(R.id.smiley_panel_display_view);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) panelDisplayView
                .getLayoutParams();
        if (getWindowDisplayMode() == Configuration.ORIENTATION_LANDSCAPE) { // 横屏
            params.height = DensityUtil.getMetricsDensity(getContext(),APP_PANEL_HEIGHT_LANDSCAPE);
        } else { // 竖屏
            int height = DensityUtil.getMetricsDensity(getContext(),APP_PANEL_HEIGHT_PORTRAIT);
            LogUtil.d("===", APP_PANEL_HEIGHT_PORTRAIT+";"+height);
            // For example, setPanelHeight(400) gives a 400-pixel portrait height, while landscape
            // always uses the scaled landscape constant.
            if (mEmojiPanelHeight > 0)
                height = mEmojiPanelHeight;
            LogUtil.d("===", APP_PANEL_HEIGHT_PORTRAIT+";"+height);
            params.height = height;
        }
        panelDisplayView.setLayoutParams(params);
        if (mArrayList != null && mArrayList.size() > 0) {
            Iterator<HSGroupGrid> localIterator = mArrayList
                    .iterator();
            while (localIterator.hasNext()) {
                HSGroupGrid smileyGrid = localIterator
                        .next();
                if (smileyGrid == null)
                    continue;
                smileyGrid.releaseEmojiView();
            }
            mArrayList.clear();
        }
    }
    /**
     * Checks the default display on every call; a square display counts as landscape because only
     * width < height gives portrait.
     */
    private int getWindowDisplayMode() {
        int mode = Configuration.ORIENTATION_PORTRAIT;
        if (mWindowManager == null)
            mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display localDisplay = mWindowManager.getDefaultDisplay();
        if (localDisplay.getWidth() < localDisplay.getHeight()) // 竖屏
            mode = Configuration.ORIENTATION_PORTRAIT;
        else
            // 横屏
            mode = Configuration.ORIENTATION_LANDSCAPE;
        return mode;
    }

    /**
     * Always makes the panel visible, and a null or empty name does nothing more. Any other name
     * releases and clears the pages first so repeated calls do not stack them, but only the
     * default name rebuilds them.
     */
    public void swicthToPanel(String panelName) {
        LogUtil.d("AppPanel.swicthToPanel" + " panelName: "+panelName);
        setVisibility(VISIBLE);
        if (!TextUtils.isEmpty(panelName)) {
            if (mArrayList == null) {
                mArrayList = new ArrayList<HSGroupGrid>();
            }
            if (mArrayList != null && mArrayList.size() > 0) {
                Iterator<HSGroupGrid> localIterator = mArrayList
                        .iterator();
                while (localIterator.hasNext()) {
                    HSGroupGrid smileyGrid = localIterator
                            .next();
                    if (smileyGrid == null)
                        continue;
                    smileyGrid.releaseEmojiView();
                }
                mArrayList.clear();
            }
            if (APP_PANEL_NAME_DEFAULT.equals(panelName)) {
                doEmoji();
            }
        }
    }
    /**
     * Portrait returns the attribute spacing as it is. Landscape derives it from the unscaled
     * height: with spacing 10, (122 - 20) / 3 = 34 by integer division.
     */
    private int getSmileyPanelVerticalSpacing() {
        int spacing = mDefaultVerticalSpacing;
        if (getWindowDisplayMode() != Configuration.ORIENTATION_LANDSCAPE) {
        } else {
            spacing = (APP_PANEL_HEIGHT_LANDSCAPE - mDefaultVerticalSpacing * 2) / 3;
        }
        return spacing;
    }
    /**
     * Loads the given grids into the flipper and wires up the shared click listener; a null or
     * empty list falls back to building pages from itemList.
     */
    private void doEmoji(ArrayList<HSGroupGrid> arrayList){
        mFlipper.removeAllViews();
        if(arrayList !=null  && arrayList.size()>0){
            Iterator<HSGroupGrid> localIterator = arrayList
                    .iterator();
            while (localIterator.hasNext()) {
                HSGroupGrid emojiGrid = localIterator
                        .next();
                mFlipper.addView(emojiGrid,
                        new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                emojiGrid.setOnEmojiItemClickListener(itemClickListener);
            }
            if (arrayList.size() <= 1) {
                mDotView.setVisibility(View.INVISIBLE);
            } else {
                mDotView.setVisibility(VISIBLE);
                mDotView.setDotCount(arrayList.size());
                mDotView.setSelectedDot(mFlipper.getVisiableIndex());
            }
        }else{
            doEmoji();
        }
    }

    private void doEmoji() {
        mFlipper.removeAllViews();
        int numCount = itemList == null ? 0 : itemList.size();
        int grid_cout = numColumns * numRow;
        // Rounds up so a partly filled last page still counts: 10 items with 4 columns and 1 row
        // give ceil(2.5) = 3 pages, and 0 items give 0 pages with the dots hidden.
        final int pageCount = (int) Math.ceil(numCount * 1.0 / grid_cout);
        LogUtil.d("AppPanel.doEmoji" + " emoji total pageCount :" + pageCount);
        for (int i = 0; i < pageCount; i++) {
            HSGroupGrid newEmojiGrid = new HSGroupGrid(getContext());
            newEmojiGrid.setShowItemImage(showItemImage);
            newEmojiGrid.setCanSelectInverse(canSelectInverse);
            newEmojiGrid.setItemList(itemList);
            // getWidth() is the laid-out width, so it is 0 if this runs before the first layout
            // pass.
            newEmojiGrid.initEmojiGrid(numRow, i, pageCount, i+1, numColumns,
                    getWidth());
            newEmojiGrid.setOnEmojiItemClickListener(itemClickListener);
            mFlipper.addView(newEmojiGrid,
                    new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            mFlipper.setInterceptTouchEvent(true);
            // Vertical spacing only separates rows, so single-row pages skip it.
            if (numRow > 1) {
                newEmojiGrid.setVerticalSpacing(getSmileyPanelVerticalSpacing());
            }
            mArrayList.add(newEmojiGrid);
        }
        if (mArrayList.size() <= 1) {
            mDotView.setVisibility(View.INVISIBLE);
        } else {
            mDotView.setVisibility(VISIBLE);
            mDotView.setDotCount(pageCount);
            int visibleIndex = mFlipper.getVisiableIndex();
            // The flipper can keep an index from a longer page set: index 3 with 2 new pages
            // selects dot 0.
            mDotView.setSelectedDot(visibleIndex >= pageCount ? 0 : visibleIndex);
        }
    }

    /**
     * Setting the same height does nothing. A new height reruns initEmojiPanel, which releases the
     * pages, so swicthToPanel must run again to show items.
     */
    public final void setPanelHeight(int height) {
        if (mEmojiPanelHeight != height) {
            mEmojiPanelHeight = height;
            mInitPanelHeight = true;
            initEmojiPanel();
        }
    }

    public final int getPanelHeight() {
        return mEmojiPanelHeight;
    }

    /**
     * Empties both the flipper and the dots and hides the panel, but leaves mArrayList and its
     * grids alone.
     */
    public void setPanelGone() {
        mFlipper.removeAllViews();
        mDotView.removeAllViews();
        doChatTools();
    }

    public void doChatTools() {
        setVisibility(View.GONE);
    }

    /**
     * Afterwards mFlipper and mDotView are null, so swicthToPanel, setPanelGone and setPanelHeight
     * must not be called again; only onFlipperPage checks for null.
     */
    public void releaseSmileyPanel() {
        setPanelGone();
        mFlipper.setOnFlipperListner(null);
        mFlipper.setOnCCPFlipperMeasureListener(null);
        if (mArrayList != null && mArrayList.size() > 0) {
            Iterator<HSGroupGrid> localIterator = mArrayList
                    .iterator();
            while (localIterator.hasNext()) {
                HSGroupGrid smileyGrid = localIterator
                        .next();
                if (smileyGrid == null)
                    continue;
                smileyGrid.releaseEmojiView();
            }
            mArrayList.clear();
        }
        mFlipper = null;
        mDotView = null;
    }

    @Override
    public void onCCPFlipperMeasure(int width, int height) {
    }

    @Override
    public void onFlipperPage(int from, int to) {
        if (mDotView != null) {
            int page = to;
            // Caps the target at the dot count: with 3 dots, a flip to page 5 selects 3.
            if (page > mDotView.getDotCount()) {
                page = mDotView.getDotCount();
            }
            mDotView.setSelectedDot(page);
        }
    }
    public void onResume() {
        swicthToPanel(APP_PANEL_NAME_DEFAULT);
    }
    public void onDestroy() {
        releaseSmileyPanel();
    }

    /**
     * All pages share this listener. It refreshes every page adapter except the one at the current
     * dot index, so the other pages redraw after a selection, and then forwards the item to
     * mItemClickListener when one is set.
     */
    protected HSGroupGrid.OnEmojiItemClickListener itemClickListener = new HSGroupGrid.OnEmojiItemClickListener() {
        public void onEmojiItemClick(HSGroupItem item) {
            if(mDotView != null && mArrayList != null) {
                for (int i = 0; i < mArrayList.size(); i++) {
                    if(i != mDotView.getCurrentSelect()){
                        mArrayList.get(i).getmEmojiApapter().notifyDataSetChanged();
                    }
                }
            }
            if (mItemClickListener != null)
                mItemClickListener.onEmojiItemClick(item);
        }
    };
}
