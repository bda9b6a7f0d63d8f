/*
 * Builds a bar of drop-down filters: a horizontal row of tabs on top and, below it, a frame that
 * stacks the page content, a translucent mask and a frame holding one AbstractSearchCarPanel per
 * tab. The constructor reads colours, text size and icon and underline resources from styled
 * attributes, and setDropDownMenu then creates the tabs, mask and panels, which switchMenu and
 * closeMenu rely on. Tapping a tab goes through switchMenu, which opens that tab's panel, resets
 * it and restyles every tab. Tapping the mask or the open tab again closes the menu, and opening
 * and closing broadcast whether the main tab bar should show.
 */
package com.lorritix.autoapp.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorritix.autoapp.R;
import com.lorritix.autoapp.util.BroadcastManager;

import java.util.List;

public class SearchDropDownMenu extends LinearLayout {
    /**
     * Child index in tabMenuView of the open tab, or -1 when no menu is open. Tabs sit at even
     * indices because dividers are interleaved, so the panel for the tab at index i is
     * popupMenuViews child i / 2.
     */
    private int current_tab_position = -1;
    private int dividerColor = 0xFFCCCCCC;
    private int textSelectedColor = -7795579;
    private int textUnselectedColor = 0xFF111111;
    private int maskColor = 0x88888888;
    /**
     * Used as pixels: it is the default for getDimensionPixelSize and is applied with
     * COMPLEX_UNIT_PX, so without the attribute the text is 14 px, not 14 sp.
     */
    private int menuTextSize = 14;
    private int unUnderlineImage = 0;
    private int underlineImage = 0;
    /**
     * Width given to the open tab's underline, computed again each time a tab opens.
     */
    private int tabWidht = 0;

    private int menuSelectedIcon;
    private int menuUnselectedIcon;

    private LinearLayout tabMenuView;
    private FrameLayout containerView;
    private FrameLayout popupMenuViews;
    private View maskView;

    public SearchDropDownMenu(Context context) {
        this(context, null);
    }

    public SearchDropDownMenu(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchDropDownMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.setOrientation(LinearLayout.VERTICAL);
        int menuBackgroundColor = 0xffffffff;
        // Attributes are read by position in the styleable arrays, so these indices have to match
        // the attribute order declared for DropDownMenu and CustDropDownMenu.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DropDownMenu);
        //搜索页中下拉菜单
        dividerColor = a.getColor(1, dividerColor);
        textSelectedColor = a.getColor(2, textSelectedColor);
        textUnselectedColor = a.getColor(3, textUnselectedColor);
        menuBackgroundColor = a.getColor(4, menuBackgroundColor);
        maskColor = a.getColor(5, maskColor);
        menuTextSize = a.getDimensionPixelSize(6, menuTextSize);
        // The icon and underline ids default to 0 and go straight into getDrawable when tabs are
        // built and restyled, so these attributes need to be set in the layout.
        menuSelectedIcon = a.getResourceId(7, menuSelectedIcon);
        menuUnselectedIcon = a.getResourceId(8, menuUnselectedIcon);
        a.recycle();

        a = context.obtainStyledAttributes(attrs, R.styleable.CustDropDownMenu);
        unUnderlineImage = a.getResourceId(0,unUnderlineImage);
        underlineImage = a.getResourceId(1,underlineImage);
        a.recycle();

        tabMenuView = new LinearLayout(context);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, getResources().getDimensionPixelOffset(R.dimen.top_bar_height));
        tabMenuView.setOrientation(HORIZONTAL);
        tabMenuView.setBackgroundColor(menuBackgroundColor);
        tabMenuView.setVerticalGravity(Gravity.BOTTOM);
        tabMenuView.setLayoutParams(params);
        // The tab row is child 0 and the container child 1, so content, mask and panels all lay
        // out below the tabs.
        addView(tabMenuView, 0);

        containerView = new FrameLayout(context);
        containerView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        addView(containerView, 1);
    }



    /**
     * Throws IllegalArgumentException when the counts differ, since tab n and panel n are paired
     * by position. Inside containerView the content goes to index 0, the mask to 1 and the panel
     * frame to 2, so the panels draw above the mask and the mask covers the content; mask and
     * frame start hidden.
     */
    public void setDropDownMenu(@NonNull List<String> tabText, @NonNull List<AbstractSearchCarPanel> popupViews, @NonNull View contentView) {
        if (tabText.size() != popupViews.size()) {
            throw new IllegalArgumentException("params not match, tabTexts.size() should be equal popupViews.size()");
        }
        for (int i = 0; i < tabText.size(); i++) {
            addTab(tabText, i);
        }
        containerView.addView(contentView, 0);
        //init mask
        maskView = new View(getContext());
        maskView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        maskView.setBackgroundColor(maskColor);
        maskView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeMenu();
            }
        });
        containerView.addView(maskView, 1);
        maskView.setVisibility(GONE);
        //init popupMenuViews
        popupMenuViews = new FrameLayout(getContext());
        popupMenuViews.setVisibility(GONE);
        containerView.addView(popupMenuViews, 2);
        for (int i = 0; i < popupViews.size(); i++) {
            popupViews.get(i).setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            popupMenuViews.addView(popupViews.get(i), i);
        }
    }

    /**
     * Each tab is a weight-1 LinearLayout of zero width, so all tabs share the row equally, and
     * its TextView carries the search_tab id that the other methods use to find it. A 0.5dp
     * divider follows every tab except the last, so three tabs give five children: tab, divider,
     * tab, divider, tab.
     */
    private void addTab(@NonNull List<String> tabTexts, int i) {
        final LinearLayout tabLayout = new LinearLayout(getContext());
        LayoutParams params = new LayoutParams(0,
                getResources().getDimensionPixelOffset(R.dimen.home_slide_tab_height), 1.0f);
        tabLayout.setOrientation(HORIZONTAL);
        tabLayout.setGravity(Gravity.CENTER);

        TextView tabMenu = new TextView(getContext());
        tabMenu.setId(R.id.search_tab);
        tabMenu.setSingleLine();
        tabMenu.setEllipsize(TextUtils.TruncateAt.END);
        tabMenu.setGravity(Gravity.CENTER);
        tabMenu.setTextSize(TypedValue.COMPLEX_UNIT_PX, menuTextSize);
        tabMenu.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT
                ,ViewGroup.LayoutParams.MATCH_PARENT));
        tabMenu.setTextColor(textUnselectedColor);
        tabLayout.addView(tabMenu);

        Drawable rightDrawable = getResources().getDrawable(menuUnselectedIcon);
        Drawable underlineDrawable = getResources().getDrawable(unUnderlineImage);
        // The underline is the text's bottom compound drawable; the unselected image stays there
        // until the tab opens.
        tabMenu.setCompoundDrawablesWithIntrinsicBounds(null,null,rightDrawable,underlineDrawable);
        tabMenu.setText(tabTexts.get(i));
        tabMenu.setCompoundDrawablePadding(dpTpPx(5.0f));
        tabMenu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                switchMenu(tabLayout);
            }
        });
        tabMenuView.addView(tabLayout, params);

        if (i < tabTexts.size() - 1) {
            View view = new View(getContext());
            view.setLayoutParams(new LayoutParams(dpTpPx(0.5f), ViewGroup.LayoutParams.MATCH_PARENT));
            view.setBackgroundColor(dividerColor);
            tabMenuView.addView(view);
        }
    }

    /**更改tab上的文本**/
    public void setTabText(String tabText){
        // Renames only the open tab; with no menu open the call does nothing.
        if(current_tab_position != -1){
            TextView tabMenu = (TextView) tabMenuView.getChildAt(current_tab_position).findViewById(R.id.search_tab);
            tabMenu.setText(tabText);
        }
    }

   public void setTabClickable(boolean canClick){
       // Steps by two to skip the dividers between tabs.
       for (int i = 0; i < tabMenuView.getChildCount(); i += 2) {
           TextView tabMenu = (TextView) tabMenuView.getChildAt(i).findViewById(R.id.search_tab);
           tabMenu.setClickable(canClick);
       }

   }

    /**
     * Restores the open tab's colour and icons, hides the panel frame and mask with out-animations
     * and clears the open position. The broadcast to show the main tab bar is sent even when no
     * menu was open.
     */
    public void closeMenu() {
        if(current_tab_position != -1){
            TextView tabMenu = (TextView) tabMenuView.getChildAt(current_tab_position).findViewById(R.id.search_tab);

            tabMenu.setTextColor(textUnselectedColor);
            Drawable underlineDrawable = getResources().getDrawable(unUnderlineImage);
            tabMenu.setCompoundDrawablesWithIntrinsicBounds(null,null,getResources().getDrawable(menuUnselectedIcon),underlineDrawable);
            popupMenuViews.setVisibility(GONE);
            popupMenuViews.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.dd_menu_out));
            maskView.setVisibility(GONE);
            maskView.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.dd_mask_out));
            current_tab_position = -1;
        }
        BroadcastManager.broadCastMainTabVisibility(getContext(), true);
    }

    public boolean isShowing(){
        return current_tab_position != -1;
    }
    /**更改菜单*/
    private void switchMenu(View target) {
        // Visits every tab: the tapped one is toggled, and all others are restyled as unselected
        // with their panels hidden, which also hides the previous panel when moving straight from
        // one tab to another.
        for (int i = 0; i < tabMenuView.getChildCount(); i += 2) {
            if (target == tabMenuView.getChildAt(i)) {
                if (current_tab_position == i) {
                    closeMenu();
                } else {
                    // The frame and mask animate in only when going from closed to open; switching
                    // between tabs just swaps the visible panel. Either way resetPanel then runs
                    // on the chosen panel, so for SearchCarMakePanel each opening starts from the
                    // make and model stored in AppConfig.
                    if (current_tab_position == -1) {
                        popupMenuViews.setVisibility(VISIBLE);
                        popupMenuViews.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.dd_menu_in));
                        maskView.setVisibility(VISIBLE);
                        maskView.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.dd_mask_in));
                        popupMenuViews.getChildAt(i / 2).setVisibility(VISIBLE);
                    } else {
                        popupMenuViews.getChildAt(i / 2).setVisibility(VISIBLE);
                    }
                    ((AbstractSearchCarPanel)popupMenuViews.getChildAt(i / 2)).resetPanel();
                    current_tab_position = i;

                    TextView tabMenu = (TextView) tabMenuView.getChildAt(i).findViewById(R.id.search_tab);
                    tabMenu.setTextColor(textSelectedColor);
                    Drawable rightDrawable = getResources().getDrawable(menuSelectedIcon);
                    rightDrawable.setBounds(0,0,rightDrawable.getIntrinsicWidth(),rightDrawable.getIntrinsicHeight());
                    // measure(0, 0) asks for the unconstrained width of text, icon and padding.
                    // The underline is that width minus the 5dp padding and the icon width: 120 px
                    // measured, 10 px padding at density 2 and a 24 px icon give an 86 px
                    // underline.
                    tabMenu.measure(0,0);
                    tabWidht = tabMenu.getMeasuredWidth() - dpTpPx(5.0f) - rightDrawable.getIntrinsicWidth();
                    Drawable underlineDrawable = getResources().getDrawable(underlineImage);
                    underlineDrawable.setBounds(0,0,tabWidht,underlineDrawable.getIntrinsicHeight());
                    // setCompoundDrawables, unlike the intrinsic-bounds variant used elsewhere,
                    // keeps the bounds set above, so the underline gets the computed width.
                    tabMenu.setCompoundDrawables(null, null, rightDrawable, underlineDrawable);
                    BroadcastManager.broadCastMainTabVisibility(getContext(),false);
                }
            } else {
                TextView tabMenu = (TextView) tabMenuView.getChildAt(i).findViewById(R.id.search_tab);

                tabMenu.setTextColor(textUnselectedColor);
                Drawable underlineDrawable = getResources().getDrawable(unUnderlineImage);
                tabMenu.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(menuUnselectedIcon), underlineDrawable);
                popupMenuViews.getChildAt(i / 2).setVisibility(GONE);
            }
        }
    }

    /**
     * dp转px
     */
    public int dpTpPx(float dpValue) {
        // Adds 0.5 before truncating to round to the nearest pixel: 0.5dp at density 3 is 1.5 px,
        // which becomes 2 px.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, dm) + 0.5);
    }

}
