/*
 * Home tab screen that inflates its view once and reuses it on later onCreateView calls. It shows
 * a server-loaded banner carousel, car type and make pickers and a price range bar, and writes
 * every picker change into the shared easy-search parameters from AppConfig. Below them, a
 * ViewPager of four list pages sits under a sliding tab strip. The scrollable layout's helper is
 * pointed at the visible page's fragment at setup and again on each page selection. The search
 * buttons store a preference flag and broadcast a switch to main tab index 1, and the flag is
 * removed when this tab is shown again.
 */
package com.lorritix.autoapp.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorritix.autoapp.R;
import com.lorritix.autoapp.dataModel.CarRangePrice;
import com.lorritix.autoapp.dataModel.CarSearchOptions;
import com.lorritix.autoapp.dataModel.City;
import com.lorritix.autoapp.dataModel.HSGroupItem;
import com.lorritix.autoapp.dataModel.HomeBanner;
import com.lorritix.autoapp.dataModel.HomeSliders;
import com.lorritix.autoapp.network.HttpClient;
import com.lorritix.autoapp.ui.common.ViewPagerStateListener;
import com.lorritix.autoapp.ui.fragment.CCPFragment;
import com.lorritix.autoapp.ui.fragment.HomeCarListFragment;
import com.lorritix.autoapp.ui.fragment.HomeNewsListFragment;
import com.lorritix.autoapp.ui.fragment.HomeStickyFrame;
import com.lorritix.autoapp.ui.fragment.HomeVideoListFragment;
import com.lorritix.autoapp.ui.view.CustRangeSeekBar;
import com.lorritix.autoapp.ui.view.HSGroupGrid;
import com.lorritix.autoapp.ui.view.HSGroupPanel;
import com.lorritix.autoapp.ui.view.PriceRangeSeekBar;
import com.lorritix.autoapp.ui.view.ScrollableLayout;
import com.lorritix.autoapp.ui.view.SlidingTabLayout;
import com.lorritix.autoapp.ui.view.TopBarView;
import com.lorritix.autoapp.util.AppConfig;
import com.lorritix.autoapp.util.BroadcastManager;
import com.lorritix.autoapp.util.LogUtil;
import com.lorritix.autoapp.util.Strings;
import com.yyydjk.library.BannerLayout;

import java.util.ArrayList;
import java.util.List;

public class TabHomeActivity extends CCPFragment implements View.OnClickListener, CustRangeSeekBar.OnRangeSeekBarChangeListener, ViewPager.OnPageChangeListener {
    private final String TAG = TabHomeActivity.class.getSimpleName();
    private View rootView;
    private TopBarView topBarView;
    private ViewPager pager;
    private SlidingTabLayout slidingTab;
    private BannerLayout bannerLayout;
    private ScrollableLayout mScrollLayout;

    private HSGroupPanel carTypePanel;
    private HSGroupPanel carMakePanel;
    private PriceRangeSeekBar rangeSeekBar;
    private Button btnEasySearch, btnAdvancedSearch;

    private List<String> tabsTitle = new ArrayList<>();
    /**
     * Pages in the same order as tabsTitle, so a pager position indexes both lists; onPageSelected
     * relies on that alignment.
     */
    private List<HomeStickyFrame> tabsFragment = new ArrayList<>();

    /**
     * Survives view recreation, so a second onCreateView reuses the fetched banners instead of
     * requesting them again.
     */
    private List<HomeBanner> bannerList = new ArrayList<>();
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The cached root view must be detached from any previous parent before it is returned,
        // because Android throws IllegalStateException when a view that already has a parent is
        // added again.
        if(rootView == null){
            rootView = inflater.inflate(R.layout.activity_tab_home,null);
        }

        ViewGroup parent = (ViewGroup) rootView.getParent();
        if(parent != null)
            parent.removeView(rootView);

        String cityName = "";
        City city = AppConfig.getCurrentCity();
        if(city != null){
            cityName = city.getName();
        }
        // Titles are added only while the list is empty, so repeated onCreateView calls keep four
        // titles instead of growing to eight, twelve and so on.
        if(tabsTitle.size() == 0){
            tabsTitle.add(getString(R.string.FeatureCarTitle));
            tabsTitle.add(getString(R.string.NewArrivalsTitle));
            tabsTitle.add(getString(R.string.VideoTitle));
            tabsTitle.add(getString(R.string.NewsTitle));
        }

        // initView must come first because the top bar calls below and setEvents use the views it
        // looks up; loadBanner needs bannerLayout to exist.
        initView();
        topBarView.setTopBarToStatus(-1,-1,cityName,"",R.drawable.icon_topbar_logo, this);
        topBarView.setLeftTextDrawable(R.drawable.home_location);
        setEvents();
        loadBanner();
        return rootView;
    }


    private void initView(){
        topBarView = (TopBarView)rootView.findViewById(R.id.innser_topBar);
        mScrollLayout = (ScrollableLayout)rootView.findViewById(R.id.scrollableLayout);

        getResources().getDimensionPixelOffset(R.dimen.divider_line_height);

        CarSearchOptions carSearchOptions = AppConfig.getCarSearchOptions();
        // The banner takes 24.8% of the screen height, e.g. 0.248 × 1920 px = 476.16, cast to 476
        // px.
        double bannerH_rate = 0.248;
        double bannerH = bannerH_rate * ECFragmentActivity.screenHeight;
        bannerLayout = (BannerLayout)rootView.findViewById(R.id.banner);
        bannerLayout.getLayoutParams().height =(int) bannerH;
        bannerLayout.setScreenWidth(ECFragmentActivity.screenWidth);

        carTypePanel = (HSGroupPanel)rootView.findViewById(R.id.typeLayout);
        carTypePanel.setItemList(carSearchOptions.getCarTypeImages());
        carTypePanel.setPanelHeight(getResources().getDimensionPixelOffset(R.dimen.kCarTypeViewH));
        carTypePanel.setTitle(getString(R.string.CarBaseInfo_Type));
        carTypePanel.setOnEmojiItemClickListener(mTypetemClickListener);
        carTypePanel.onResume();
        LinearLayout.LayoutParams carTypeLp = (LinearLayout.LayoutParams) carTypePanel.getLayoutParams();

        carMakePanel = (HSGroupPanel)rootView.findViewById(R.id.makeLayout);
        carMakePanel.setItemList(carSearchOptions.getCarMakeImages());
        carMakePanel.setPanelHeight(getResources().getDimensionPixelOffset(R.dimen.kCarMakeViewH));;
        carMakePanel.setTitle(getString(R.string.CarBaseInfo_Make));
        carMakePanel.setOnEmojiItemClickListener(mMakeItemClickListener);
        carMakePanel.onResume();
        LinearLayout.LayoutParams carMakeLp = (LinearLayout.LayoutParams) carMakePanel.getLayoutParams();

        LinearLayout.LayoutParams lp;
        RelativeLayout rangeSeekBarLy = (RelativeLayout)rootView.findViewById(R.id.rangeSeekBarLayout);;
        rangeSeekBarLy.getLayoutParams().height = getResources().getDimensionPixelOffset(R.dimen.kCarRangeSeekBarViewH);
        lp = (LinearLayout.LayoutParams)rangeSeekBarLy.getLayoutParams();

        rangeSeekBar = (PriceRangeSeekBar)rootView.findViewById(R.id.price_seekbar);

        CarRangePrice carRangePrice = carSearchOptions.getCarRangePrice();
        // Defaults of 0 to 300000 apply when no range is configured, and in that case the
        // easy-search price bounds are left as they were; only a configured range seeds them.
        int minPrise = 0,maxPrise = 300000;
        if(carRangePrice != null){
            minPrise = carRangePrice.getMin_value();
            maxPrise = carRangePrice.getMax_value();
            AppConfig.getEasySearchParam().setCarPriceLow(minPrise);
            AppConfig.getEasySearchParam().setCarPriceHigh(maxPrise);
        }
        rangeSeekBar.setRangeValues(new Integer(minPrise), new Integer(maxPrise));


        btnEasySearch = (Button)rootView.findViewById(R.id.easySearchBtn);
        btnEasySearch.setOnClickListener(this);
        btnEasySearch.getLayoutParams().height = getResources().getDimensionPixelOffset(R.dimen.btn_height);
        LinearLayout.LayoutParams btnLp = (LinearLayout.LayoutParams)btnEasySearch.getLayoutParams();

        btnAdvancedSearch = (Button)rootView.findViewById(R.id.advancedSearchBtn);
        btnAdvancedSearch.setOnClickListener(this);
        btnAdvancedSearch.getLayoutParams().height = getResources().getDimensionPixelOffset(R.dimen.btn_height);
        btnLp = (LinearLayout.LayoutParams)btnAdvancedSearch.getLayoutParams();

        LinearLayout slideLy = (LinearLayout) rootView.findViewById(R.id.slide_tab_bg);
        slideLy.getLayoutParams().height = getResources().getDimensionPixelOffset(R.dimen.top_bar_height);
        slidingTab = (SlidingTabLayout)rootView.findViewById(R.id.tabs);
        slidingTab.setSelectTextColor(getResources().getColor(R.color.slider_tab_select_textColofr));
        slidingTab.setTypeface(Typeface.DEFAULT,Typeface.NORMAL);

        pager = (ViewPager)rootView.findViewById(R.id.pager);
        initViewPage();
    }

    /**
     * A selected type is converted from its item id to a key through getCarTypeKey, and
     * deselecting resets the filter to "Any".
     */
    private HSGroupGrid.OnEmojiItemClickListener mTypetemClickListener = new HSGroupGrid.OnEmojiItemClickListener() {
        @Override
        public void onEmojiItemClick(HSGroupItem item) {
            if (item.isSelected()) {
                AppConfig.getEasySearchParam().setCarType(AppConfig.getCarSearchOptions().getCarTypeKey(item.getId()));
            } else {
                AppConfig.getEasySearchParam().setCarType("Any");
            }
        }
    };

    /**
     * Unlike the type filter, the make filter stores the item id directly, and 0 stands for no
     * make after deselecting.
     */
    private HSGroupGrid.OnEmojiItemClickListener mMakeItemClickListener = new HSGroupGrid.OnEmojiItemClickListener() {
        @Override
        public void onEmojiItemClick(HSGroupItem item) {
            if (item.isSelected()) {
                AppConfig.getEasySearchParam().setCarMake(item.getId());
            } else {
                AppConfig.getEasySearchParam().setCarMake(0);
            }
        }
    };


    /**
     * The page class is chosen by matching each title against the string resources: both car
     * titles get HomeCarListFragment and are told apart only by the "tab_name" argument, the video
     * title gets the video list, and any other title falls through to the news list.
     */
    private void initViewPage() {
        ViewPagerFragmentAdapter adapter = new ViewPagerFragmentAdapter(getChildFragmentManager());
        // A recreated view gets new pages, so the old ones are dropped from this list.
        tabsFragment.clear();
        for(int index = 0;index < tabsTitle.size();index++){
            Bundle bundle = new Bundle();
            bundle.putString("tab_name",tabsTitle.get(index));
            HomeStickyFrame fragment = null;
            if(tabsTitle.get(index).equals(getString(R.string.FeatureCarTitle)) || tabsTitle.get(index).equals(getString(R.string.NewArrivalsTitle))){
                fragment = new HomeCarListFragment();
            }else if(tabsTitle.get(index).equals(getString(R.string.VideoTitle))){
                fragment = new HomeVideoListFragment();
            }else{
                fragment = new HomeNewsListFragment();
            }
            fragment.setArguments(bundle);
            adapter.addFragment(fragment);
            tabsFragment.add(fragment);
        }
        // With the limit equal to the page count (four), every page stays alive while swiping, so
        // no list is rebuilt when it returns to view.
        pager.setOffscreenPageLimit(tabsFragment.size());
        pager.setAdapter(adapter);

        ViewPagerStateListener viewpagerStateListener = new ViewPagerStateListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        };
        slidingTab.setViewPagerStateListener(viewpagerStateListener);
        slidingTab.setViewPager(pager);
        pager.setCurrentItem(0);
        // Page 0 becomes the scroll target at setup; after this, only onPageSelected changes it.
        mScrollLayout.getHelper().setCurrentScrollableContainer(tabsFragment.get(0));
    }

    /**
     * Positions come from the order of addFragment calls, while titles are read from the outer
     * tabsTitle by the same position, so both lists must be filled in step.
     */
    class ViewPagerFragmentAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments = new ArrayList<>();

        public ViewPagerFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        public List<Fragment> getFragments() {
            return fragments;
        }

        public void setFragments(List<Fragment> fragments) {
            this.fragments = fragments;
        }

        public void addFragment(Fragment f){
            this.fragments.add(f);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabsTitle.get(position);
        }
    }

    private void setEvents(){
        bannerLayout.setOnBannerItemClickListener(new BannerLayout.OnBannerItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if(bannerList != null && bannerList.size() > 0) {
                    HomeBanner banner = bannerList.get(position);
                    if (banner != null && !Strings.isNullOrEmpty(banner.getLayer_link())) {
                        String url = banner.getLayer_link();
                        if (!url.startsWith("http")) {
                            url = "http://" + url;
                        }
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri content_url = Uri.parse(url);
                        intent.setData(content_url);
                        startActivity(intent);
                    }
                }

            }
        });
        rangeSeekBar.setOnRangeSeekBarChangeListener(this);
        slidingTab.setOnPageChangeListener(this);
    }

    /**
     * Both the success and the error callback end in setBanners, so a failed or empty response
     * still shows the default image. A null response keeps the previous (empty) list.
     */
    private void loadBanner(){
        if(bannerList != null && bannerList.size() > 0){
            setBanners();
        }else{
            HttpClient.getInstance().reqHomeBanner("reqBanner", null, new Response.Listener<HomeSliders>() {
                @Override
                public void onResponse(HomeSliders homeSliders) {
                    if (homeSliders != null) {
                        bannerList = homeSliders.getSliders_properties();
                    } else {
                        LogUtil.e(TAG, "reqHomeBanner,err=null");
                    }
                    setBanners();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    LogUtil.e(TAG, "reqHomeBanner,err"+volleyError.toString());
                    setBanners();
                }
            });
        }
    }

    /**
     * Uses each banner's background URL when the list has entries; a null or empty list shows the
     * single bundled default drawable instead.
     */
    private void setBanners(){
        if(bannerList != null && bannerList.size() > 0){
            List<String> bannerUrls = new ArrayList<>();
            for(HomeBanner b:bannerList){
                bannerUrls.add(b.getBackground());
            }
            bannerLayout.setViewUrls(bannerUrls);
        }else{
            List<Integer> bannerUrls = new ArrayList<>();
            bannerUrls.add(R.drawable.default_banner_bg);
            bannerLayout.setViewRes(bannerUrls);
        }
    }

    @Override
    public void onRangeSeekBarValuesChanged(CustRangeSeekBar bar, Number minValue, Number maxValue) {
        AppConfig.getEasySearchParam().setCarPriceLow(minValue.intValue());
        AppConfig.getEasySearchParam().setCarPriceHigh(maxValue.intValue());
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        mScrollLayout.getHelper().setCurrentScrollableContainer(tabsFragment.get(position));
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if(hidden == false){
            resetCity();
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
            preferences.edit().remove("k_home_to_search_tab").commit();
        }else{
            BroadcastManager.broadCastResetYoutubePlayer(getActivity());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        resetCity();
    }

    /**
     * When no city is set, the label and the search city keep their previous values.
     */
    private void resetCity(){
        City city = AppConfig.getCurrentCity();
        if(city != null){
            topBarView.setLeftText(city.getName(),this);
            AppConfig.getEasySearchParam().setCity(city.getId());
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.text_left://choose city
                Intent intent = new Intent(getActivity(), ChooseCityActivity.class);
                startActivity(intent);
                break;
            case R.id.easySearchBtn:
            case R.id.advancedSearchBtn:
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
                sp.edit().putBoolean("k_home_to_search_tab", true).commit();
                BroadcastManager.broadCastMainTabChane(getActivity(),1);
                break;
        }
    }
}
