/*
 * Paged, single-selection grid of HSGroupItem cells. Callers hand it the full item list with
 * setItemList, then call initEmojiGrid, which sets the column count and width and cuts one page
 * from that list for HSGroupGridApapter to show. The page holds the same item objects as the full
 * list, so selection flags set across the whole list on a click show up when the adapter redraws.
 * Clicks reach callers through OnEmojiItemClickListener, and releaseEmojiView detaches the
 * listener and empties the adapter.
 */
package com.lorritix.autoapp.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.lorritix.autoapp.dataModel.HSGroupItem;
import com.lorritix.autoapp.util.DensityUtil;
import com.lorritix.autoapp.util.LogUtil;

import java.util.ArrayList;

public class HSGroupGrid extends GridView implements AdapterView.OnItemClickListener {
    private Context mContext;
    private int numRows;
    private ArrayList<HSGroupItem> itemList;
    HSGroupGridApapter mEmojiApapter;
    private int perPage;
    private int totalPage;
    private int curPage;

    private int paddingLeft;
    private int paddingRight = 0;
    private int paddingTop;
    private int paddingBottom;
    private int mItemWidthInPix;
    private boolean showItemImage;
    /**
     * When true, clicking an already selected item deselects it; when false it stays selected.
     */
    private boolean canSelectInverse = true;

    private int numColumns;
    private int gridViewWidth;

    public HSGroupGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initEmojiLayout(mContext);
    }

    public HSGroupGrid(Context context) {
        super(context);
        this.mContext = context;
        initEmojiLayout(context);
    }

    /**
     * 初始化表情布局
     */
    void initEmojiLayout(Context context) {
        // The adapter is attached here, before any page exists; its list stays empty until
        // initEmojiGrid runs.
        mEmojiApapter = new HSGroupGridApapter(context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setBackgroundResource(0);
        // A transparent selector removes the press highlight; the adapter shows selection through
        // title colour and icon instead.
        setSelector(new ColorDrawable(Color.TRANSPARENT));
        // Columns stretch to fill spare width, and the 43dp width set below is replaced by
        // initEmojiGrid.
        setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        setGravity(Gravity.CENTER);
        mItemWidthInPix = DensityUtil.fromDPToPix(getContext(), 43);
        LogUtil.d("EmojiGrid.initEmojiLayout mItemWidthInPix:" + mItemWidthInPix);
        setColumnWidth(mItemWidthInPix);
        setAdapter(mEmojiApapter);
        setOnItemClickListener(this);
        paddingLeft = DensityUtil.fromDPToPix(getContext(), 6);
        paddingRight = DensityUtil.fromDPToPix(getContext(), 6);
        paddingTop = DensityUtil.fromDPToPix(getContext(), 6);
        // The padding values are kept in fields so setPanelVerticalSpacing can replace only the
        // top padding.
        paddingBottom = 0;
        LogUtil.d("EmojiGrid.initEmojiLayout paddingLeft:" + paddingLeft + " ,paddingRight:" + paddingRight + ",paddingTop:" + paddingTop);
        setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    /**
     * true 显示表情图案
     *
     * @param show
     */
    public void setShowItemImage(boolean show) {
        showItemImage = show;
        mEmojiApapter.setShowItemImage(showItemImage);
    }

    /**
     * 是否可反选
     *
     * @param bool
     */
    public void setCanSelectInverse(boolean bool) {
        canSelectInverse = bool;
    }

    /**
     * 设置间距，间距写在paddingTop里面
     *
     * @param space 间距
     */
    public final void setPanelVerticalSpacing(int space) {
        // Zero or negative values are ignored. The converted value becomes the top padding and
        // half of it, by integer division, the row spacing: a converted 21 gives padding 21 and
        // spacing 10.
        if (space > 0) {
            setPadding(paddingLeft, DensityUtil.getMetricsDensity(mContext, space),
                    paddingRight, paddingBottom);
            setVerticalSpacing(DensityUtil.getMetricsDensity(mContext, space) / 2);//纵向间距
        }
    }

    public void setItemList(ArrayList<HSGroupItem> list) {
        // Kept by reference; must be set before initEmojiGrid, otherwise the page comes out empty.
        itemList = list;
    }

    /**
     * 初始化emoji
     *
     * @param mNumRows       行
     * @param mPerPage       每一页数量
     * @param mTotalPage     一共有多少页
     * @param mCurPage       当前页数
     * @param mNumColumns    列数
     * @param mGridViewWidth 宽度
     */
    public void initEmojiGrid(int mNumRows, int mPerPage, int mTotalPage, int mCurPage, int mNumColumns, int mGridViewWidth) {
        LogUtil.d("EmojiGrid.initEmojiGrid numRows:" + mNumRows + ", perPage:" + mPerPage + " , totalPage:" + mTotalPage + "  ,curPage:" + mCurPage);
        numRows = mNumRows;
        perPage = mPerPage;
        totalPage = mTotalPage;
        curPage = mCurPage;

        numColumns = mNumColumns;
        gridViewWidth = mGridViewWidth;
        // Width is split evenly, e.g. 720 px over 4 columns gives 180 px; the column count must be
        // non-zero.
        setColumnWidth(mGridViewWidth / mNumColumns);
        setNumColumns(mNumColumns);

        ArrayList<HSGroupItem> list = getPageEmoji(mCurPage);
        mEmojiApapter.updateEmoji(list);
    }

    /**
     * 初始化分页表情集合
     *
     * @param pageInt
     * @return
     */
    private ArrayList<HSGroupItem> getPageEmoji(int pageInt) {
        int startIndex;

        // Pages count from 1. With 4 columns and 2 rows, page 2 spans indexes 8 to 16; a list of
        // 11 items clamps the end to 11, leaving 3 items on the page.
        startIndex = numColumns * (pageInt - 1) * numRows;
        int endIndex = startIndex + numColumns * numRows;

        ArrayList<HSGroupItem> list = null;
        if (itemList != null) {
            if (endIndex > itemList.size()) {
                endIndex = itemList.size();
            }
            // The slice is copied into a new list, yet it holds the same item objects as itemList.
            list = new ArrayList<HSGroupItem>();
            list.addAll(itemList.subList(startIndex, endIndex));
        }

        return list;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mEmojiApapter == null || mItemClickListener == null) {
            return;
        }
        // The item is matched by name against the full list, so clearing reaches items on other
        // pages too.
        HSGroupItem emoji = (HSGroupItem) mEmojiApapter.getItem(position);

        // Each item with the clicked name is toggled or selected and reported; every other item is
        // deselected.
        for (HSGroupItem hi : itemList) {
            if (hi.getEmojiName().equals(emoji.getEmojiName())) {
                hi.setSelected(canSelectInverse ? !hi.isSelected() : true);

                // The listener runs inside the loop, so later items in itemList still hold old
                // flags and the grid has not redrawn yet.
                mItemClickListener.onEmojiItemClick(emoji);
            } else {
                hi.setSelected(false);
            }
        }
        mEmojiApapter.notifyDataSetChanged();
    }

    /**
     * Afterwards the adapter is null, so setShowItemImage and initEmojiGrid must not be called;
     * onItemClick just returns.
     */
    public void releaseEmojiView() {
        mItemClickListener = null;
        if (mEmojiApapter != null) {
            mEmojiApapter.release();
        }
        mEmojiApapter = null;
    }

    @TargetApi(Build.VERSION_CODES.FROYO)
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * 当被修改,在第一次被加入到View树时,也被调用
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public HSGroupGridApapter getmEmojiApapter() {
        return mEmojiApapter;
    }

    //点击事件监听接口声明及设置
    public interface OnEmojiItemClickListener {
        void onEmojiItemClick(HSGroupItem emojiItem);
    }

    private OnEmojiItemClickListener mItemClickListener;

    public void setOnEmojiItemClickListener(OnEmojiItemClickListener listener) {
        mItemClickListener = listener;
    }

    public final OnEmojiItemClickListener getOnEmojiItemClickListener() {
        return mItemClickListener;
    }
}
