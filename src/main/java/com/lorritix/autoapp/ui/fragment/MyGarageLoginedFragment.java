/*
 * Shows a logged-in user's garage: a header with name, role and three usage bars (featured cars,
 * owned cars, storage), above a four-page tab pager for compare, favorites, my cars and profile.
 * onCreate builds the page fragments and registers a local broadcast receiver, which onDestroy
 * unregisters. initView wires the pager, the tabs and a ScrollableLayout whose scroll position
 * decides whether the header is sticky. reset refills the header and tab titles from App's
 * UserInfo and the AppConfig lists whenever the fragment becomes visible. setTopBarStatus picks
 * the top bar's title and right-hand action from the current page, isEdit and isSticky, and clicks
 * on that action toggle edit mode on the compare and my-car pages.
 */
package com.lorritix.autoapp.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorritix.autoapp.App;
import com.lorritix.autoapp.R;
import com.lorritix.autoapp.dataModel.UserInfo;
import com.lorritix.autoapp.dataModel.UserInfoDraftCarEntity;
import com.lorritix.autoapp.dataModel.UserInfoPublishCar;
import com.lorritix.autoapp.ui.MainTabActivity;
import com.lorritix.autoapp.ui.common.ViewPagerStateListener;
import com.lorritix.autoapp.ui.view.NoScrollViewPager;
import com.lorritix.autoapp.ui.view.ScrollableLayout;
import com.lorritix.autoapp.ui.view.SlidingTabLayout;
import com.lorritix.autoapp.ui.view.TopBarView;
import com.lorritix.autoapp.util.AppConfig;
import com.lorritix.autoapp.util.Strings;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for the top bar; it is passed as the last argument of every
 * setTopBarToStatus call, so the settings icon and the Edit/Done text both arrive in onClick.
 */
public class MyGarageLoginedFragment extends CCPFragment implements View.OnClickListener {

    private TopBarView topBarView;
    private TextView userNameView, userTypeView;
    private ProgressBar featureCarsBar, myCarsBar, memoryBar;
    private TextView featureCarsUsedView, featureCarsMaxView, myCarsUsedView, myCarsMaxView, memoryUsedView, memoryMaxView, upgradeView;
    /**
     * One title per page, in page order. updateTabsTitle rebuilds it and PageAdapter.getPageTitle
     * reads it, so the tabs show new counts only after slidingTab.notifyDataSetChanged runs.
     */
    private List<String> tabsTitle = new ArrayList<>();
    private SlidingTabLayout slidingTab;
    private PageAdapter pageAdapter;
    private NoScrollViewPager pager;
    private ScrollableLayout mScrollLayout;
    /**
     * The list order fixes the page indices used everywhere else: 0 compare, 1 favorites, 2 my
     * cars, 3 profile. setTopBarStatus, onClick and the receiver all depend on this order.
     */
    private List<ScrollAbleFragment> fragmentList = new ArrayList<>();
    /**
     * Edit mode of the compare or my-car page. reset clears it on every return to view, onClick
     * sets it, and onPageSelected pushes it to the compare page.
     */
    private boolean isEdit = false;
    /**
     * True only while the ScrollableLayout sits at its maximum Y, i.e. the header is fully
     * scrolled away. setTopBarStatus then shows the user's name instead of a greeting.
     */
    private boolean isSticky = false;
    private MyBroadcastReceiver receiver;
    private FragmentManager fragmentManager;

    public MyGarageLoginedFragment() { }

    public MyGarageLoginedFragment(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A new set of page fragments is built on every onCreate, so fragmentList always holds
        // exactly four entries before initView sizes the pager from it.
        fragmentList.add(new MyCompareFragment());
        fragmentList.add(new MyFavFragment());
        fragmentList.add(new MyCarFragment());
        fragmentList.add(new MyProfileFragment());

        if (receiver == null) {
            receiver = new MyBroadcastReceiver();
        }
        // The receiver is registered with the activity's LocalBroadcastManager, so only broadcasts
        // sent through that same local manager reach it.
        LocalBroadcastManager mLocalMgr = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter filter = new IntentFilter();
        filter.addAction("n_delete_compare");
        filter.addAction("n_fav_event_refresh");
        filter.addAction("n_mygarage_compare_tab");
        filter.addAction("n_mygarage_fav_tab");
        filter.addAction("n_my_car_event_refres");
        filter.addAction("n_postad_car");
        mLocalMgr.registerReceiver(receiver, filter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.mygarage_logined, null);
        initView(contentView);
        return contentView;
    }

    private void initView(View contentView){
        topBarView = (TopBarView)contentView.findViewById(R.id.innser_topBar);
        // Initial top bar with only the settings icon; reset and setTopBarStatus replace it as
        // soon as the fragment is shown.
        topBarView.setTopBarToStatus(-1, R.drawable.icon_topbar_setup, null, null, -1, this);

        userNameView = (TextView) contentView.findViewById(R.id.userName);
        userTypeView = (TextView) contentView.findViewById(R.id.userType);

        featureCarsBar = (ProgressBar) contentView.findViewById(R.id.featureCar_pb);
        myCarsBar = (ProgressBar) contentView.findViewById(R.id.myCar_pb);
        memoryBar = (ProgressBar) contentView.findViewById(R.id.Memory_pb);

        featureCarsUsedView = (TextView) contentView.findViewById(R.id.featureCar_used);
        featureCarsMaxView = (TextView) contentView.findViewById(R.id.featureCar_max);
        myCarsUsedView = (TextView) contentView.findViewById(R.id.myCar_used);
        myCarsMaxView = (TextView) contentView.findViewById(R.id.myCar_max);
        memoryUsedView = (TextView) contentView.findViewById(R.id.memory_used);
        memoryMaxView = (TextView) contentView.findViewById(R.id.memory_max);
        upgradeView = (TextView)contentView.findViewById(R.id.upgrade);

        mScrollLayout = (ScrollableLayout)contentView.findViewById(R.id.scrollableLayout);
        mScrollLayout.setOnScrollListener(new ScrollableLayout.OnScrollListener() {
            @Override
            public void onScroll(int currentY, int maxY) {
                // Equality with maxY is the only sticky case; any smaller offset, including zero,
                // clears it. The top bar is recomputed on every scroll callback.
                if(currentY == maxY){
                    isSticky = true;
                    setTopBarStatus();
                }
                else{
                    isSticky = false;
                    setTopBarStatus();
                }
            }
        });

        slidingTab = (SlidingTabLayout)contentView.findViewById(R.id.tabs);
        slidingTab.setSelectTextColor(getActivity().getResources().getColor(R.color.primary_color));
        slidingTab.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
        pager = (NoScrollViewPager)contentView.findViewById(R.id.pager);
        // Swiping between pages is turned off, so pages change only through the tabs, the receiver
        // or setCurrentItem.
        pager.setCanScroll(false);
        // A limit equal to the page count (4) keeps every page fragment alive once created, so
        // switching tabs does not rebuild them.
        pager.setOffscreenPageLimit(fragmentList.size());
        // Child fragment manager, so the page fragments belong to this fragment rather than to the
        // activity.
        pageAdapter = new PageAdapter(getChildFragmentManager());
        pager.setAdapter(pageAdapter);
        slidingTab.setViewPagerStateListener(new ViewPagerStateListener() {
            @Override
            public void onPageScrollStateChanged(int state) {}
        });
        slidingTab.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                // Points the ScrollableLayout at the selected page so its inner scrolling and the
                // header scroll stay linked to that page.
                mScrollLayout.getHelper().setCurrentScrollableContainer(fragmentList.get(position));
                setTopBarStatus();

                ScrollAbleFragment fragment = fragmentList.get(pager.getCurrentItem());
                // Reapplies the current edit flag to the compare page whenever it becomes
                // selected, keeping its list in step with the Edit/Done text.
                if(fragment instanceof MyCompareFragment){// 比較車
                    ((MyCompareFragment)fragment).toEdit(isEdit);
                }
            }
            @Override
            public void onPageScrollStateChanged(int state) {}
        });
        // Set here directly for the first page, so header scrolling works before any tab has been
        // selected.
        mScrollLayout.getHelper().setCurrentScrollableContainer(fragmentList.get(0));

        slidingTab.setViewPager(pager);
        pager.setCurrentItem(0);
    }

    /**
     * Builds four titles as "used/max" over a label. Compare is capped at 4 and favorites at 6.
     * Example: 2 stored compares give "2/4" plus a newline and the compare label. Without
     * UserInfo, the my-car title falls back to "0/0".
     */
    private void updateTabsTitle(){
        List<JsonObject> carCompares;
        List<JsonObject> carFavorites;
        carCompares = AppConfig.getCarComparess();
        tabsTitle.clear();
        if(carCompares == null || carCompares.size() == 0){
            // A null or empty compare list both count as zero.
            tabsTitle.add(String.format("%d/%d\n", 0, 4) + getString(R.string.UserInfo_COMPARE));
        }
        else{
            tabsTitle.add(String.format("%d/%d\n", carCompares.size(), 4) + getString(R.string.UserInfo_COMPARE));
        }
        carFavorites = AppConfig.getCarFavorites();
        if(carFavorites == null || carFavorites.size() == 0){
            tabsTitle.add(String.format("%d/%d\n", 0, 6) + getString(R.string.UserInfo_FAV));
        }
        else{
            tabsTitle.add(String.format("%d/%d\n", carFavorites.size(), 6) + getString(R.string.UserInfo_FAV));
        }

        UserInfo userInfo = App.getInstance().getUserInfo();
        int ownerCarNum = 0, ownerMaxNum = 0;
        if(userInfo != null) {
            ownerCarNum = userInfo.getUser_cars_numbers().getOwned_cars_number();
            ownerMaxNum = userInfo.getUser_cars_numbers().getUser_cars_max_number();
        }
        if(ownerCarNum == 0){
            tabsTitle.add(String.format("%d/%d\n", 0, ownerMaxNum) + getString(R.string.UserInfo_MY_CAR));
        }
        else{
            tabsTitle.add(String.format("%d/%d\n", ownerCarNum, ownerMaxNum) + getString(R.string.UserInfo_MY_CAR));
        }
        // The profile tab has no counter, only a two-line label.
        tabsTitle.add(getString(R.string.UserInfo_MY) + "\n" + getString(R.string.UserInfo_PROFILE));
    }

    @Override
    public void onResume() {
        // reset runs before super.onResume so the header and top bar are filled in before the
        // fragment resumes.
        reset();
        super.onResume();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Covers show/hide switching, where onResume is not called again.
        if(!hidden){
            reset();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Covers use inside a pager, where visibility is reported through this hint instead.
        if(getUserVisibleHint()){
            reset();
        }
    }

    /**
     * Leaves edit mode, redraws the top bar and tab titles, then copies UserInfo into the header.
     * When no user is loaded, the header views keep their previous text and progress.
     */
    private void reset(){
        isEdit = false;
        setTopBarStatus();
        updateTabsTitle();
        slidingTab.notifyDataSetChanged();
        UserInfo userInfo = App.getInstance().getUserInfo();
        if(userInfo != null){
            // The display name wins; the login name is used only when the display name is null or
            // empty. The same rule applies in setTopBarStatus.
            userNameView.setText(Strings.isNullOrEmpty(userInfo.getUser_display_name())? userInfo.getUser_name() : userInfo.getUser_display_name());
            userTypeView.setText(userInfo.getUser_role_options().getUser_role_name());

            featureCarsUsedView.setText(String.valueOf(userInfo.getUser_cars_numbers().getFeatured_cars_number()));
            featureCarsMaxView.setText(String.valueOf(userInfo.getUser_cars_numbers().getUser_featured_cars_max_number()));
            // Percentage rounded up, computed in double so integer division does not truncate.
            // Example: 1 featured of 3 allowed gives 33.33..., then ceil gives 34.
            int rat = (int)Math.ceil(userInfo.getUser_cars_numbers().getFeatured_cars_number() * 1.0 / userInfo.getUser_cars_numbers().getUser_featured_cars_max_number() * 100);
            featureCarsBar.setProgress(rat);

            myCarsUsedView.setText(String.valueOf(userInfo.getUser_cars_numbers().getOwned_cars_number()));
            myCarsMaxView.setText(String.valueOf(userInfo.getUser_cars_numbers().getUser_cars_max_number()));
            rat = (int)Math.ceil(userInfo.getUser_cars_numbers().getOwned_cars_number() * 1.0 / userInfo.getUser_cars_numbers().getUser_cars_max_number() * 100);
            myCarsBar.setProgress(rat);

            // 最大容量
            String spaceStr;
            int space = 0, totalSpace = 0;
            spaceStr = userInfo.getUser_file_space().getUser_used_space();
            if(!Strings.isNullOrEmpty(spaceStr)){
                // Used space may come in KB or MB. KB values are turned into whole MB by dividing
                // by 1000, and anything else is treated as MB.
                if(spaceStr.toLowerCase().contains("kb")){
                    spaceStr = spaceStr.toLowerCase().replaceAll("(?i)kb", "").trim();
                    try {
                        // The int cast binds before the division, so this is integer division.
                        // Example: "1500 KB" gives 1500 / 1000 = 1, and "900 KB" gives 0.
                        space = (int)Double.parseDouble(spaceStr)/1000;
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                }
                else{
                    spaceStr = spaceStr.toLowerCase().replaceAll("(?i)mb", "").trim();
                    try {
                        // Fractions are dropped. Example: "12.5 MB" shows as 12.
                        space = (int)Double.parseDouble(spaceStr);
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
            memoryUsedView.setText(String.valueOf(space));

            spaceStr = userInfo.getUser_file_space().getUser_total_space();
            if(!Strings.isNullOrEmpty(spaceStr)){
                // Total space is always read as MB; only an "mb" suffix is stripped, in any letter
                // case.
                spaceStr = spaceStr.toLowerCase().replaceAll("(?i)mb", "").trim();
                try {
                    totalSpace = (int)Double.parseDouble(spaceStr);
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
            memoryMaxView.setText(String.valueOf(totalSpace));
            // Same rounded-up percentage as the car bars, using the MB values parsed above.
            rat = (int)Math.ceil( space *1.0/ totalSpace * 100);
            memoryBar.setProgress(rat);
        }
    }

    /**
     * Picks the top bar state in this order: edit mode on pages 0 or 2 first, then the logged-out
     * case, then logged-in. isResucess decides whether the right side shows Edit text or the
     * settings icon.
     */
    private void setTopBarStatus(){
        boolean isResucess = true;
        UserInfo userInfo = App.getInstance().getUserInfo();
        // Only the compare and my-car pages support editing; on other pages isEdit does not change
        // the bar.
        if(pager.getCurrentItem() == 0 || pager.getCurrentItem() == 2){
            if(isEdit){
                if(isSticky){
                    // While editing, the right side shows Done. When sticky, the title is the
                    // user's name, or the welcome text if no user is loaded.
                    topBarView.setTopBarToStatus(1, -1, -1, null, getString(R.string.UserInfo_Done),
                            userInfo == null? getString(R.string.UserInfo_Welcome) : Strings.isNullOrEmpty(userInfo.getUser_display_name())? userInfo.getUser_name() : userInfo.getUser_display_name(),
                            null, this);
                }
                else{
                    topBarView.setTopBarToStatus(1, -1, -1, null, getString(R.string.UserInfo_Done),
                            userInfo == null? getString(R.string.UserInfo_Welcome) : getString(R.string.UserInfo_Hi),
                            null, this);
                }
                // Returning here keeps the non-edit branches below from overwriting the Done
                // state.
                return;
            }
        }
        // Logged out: Edit is offered only on the compare page, when it is sticky and the stored
        // compare list is non-empty. Every other case shows the settings icon under the welcome
        // title.
        if(userInfo == null){
            if(pager.getCurrentItem() == 0){
                List<JsonObject> carCompares = AppConfig.getCarComparess();
                if(carCompares == null || carCompares.size() <=0 || !isSticky){
                    isResucess = false;
                }
            }
            else if(pager.getCurrentItem() == 2){
                isResucess = false;
            }
            else{
                isResucess = false;
            }
            if(isResucess){
                topBarView.setTopBarToStatus(1, -1, -1, null, getString(R.string.UserInfo_Edit),
                        getString(R.string.UserInfo_Welcome),
                        null, this);
            }
            else{
                topBarView.setTopBarToStatus(1, -1, R.drawable.icon_topbar_setup, null, null,
                        getString(R.string.UserInfo_Welcome),
                        null, this);
            }
        }
        else{
            // Logged in and sticky: Edit appears on the compare page if compares exist, and on the
            // my-car page if published plus draft cars total more than zero.
            if(isSticky){
                if(pager.getCurrentItem() == 0){
                    List<JsonObject> carCompares = AppConfig.getCarComparess();
                    if(carCompares == null || carCompares.size() <=0 || !isSticky){
                        isResucess = false;
                    }
                }
                else if(pager.getCurrentItem() == 2){
                    UserInfoPublishCar userInfoPublishCar = userInfo.getUser_published_cars();
                    UserInfoDraftCarEntity userInfoDraftCarEntity = userInfo.getUser_draft_cars();
                    // A missing published or draft block counts as 0. Example: 2 published and 1
                    // draft give size 3, which offers Edit.
                    int size = userInfoPublishCar == null? 0 : userInfoPublishCar.getUsercars_total_number();
                    size += userInfoDraftCarEntity == null? 0 : userInfoDraftCarEntity.getUsercars_total_number();
                    if(size  <= 0){
                        isResucess = false;
                    }
                }
                else{
                    isResucess = false;
                }
                if(isResucess){
                    topBarView.setTopBarToStatus(1, -1, -1, null, getString(R.string.UserInfo_Edit),
                            Strings.isNullOrEmpty(userInfo.getUser_display_name())? userInfo.getUser_name() : userInfo.getUser_display_name(),
                            null, this);
                }
                else{
                    topBarView.setTopBarToStatus(1, -1, R.drawable.icon_topbar_setup, null, null,
                            Strings.isNullOrEmpty(userInfo.getUser_display_name())? userInfo.getUser_name() : userInfo.getUser_display_name(),
                            null, this);
                }
            }
            else{
                // Logged in but not sticky always shows the greeting and the settings icon,
                // whatever the page.
                topBarView.setTopBarToStatus(1, -1, R.drawable.icon_topbar_setup, null, null,
                        getString(R.string.UserInfo_Hi),
                        null, this);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // The settings icon opens the setup dialog only when hosted by MainTabActivity; other
            // hosts ignore the click.
            case R.id.btn_right:
                if(getActivity() instanceof MainTabActivity){
                    ((MainTabActivity)getActivity()).showSetupDialog();
                }
                break;
            case R.id.text_right:
                ScrollAbleFragment fragment = fragmentList.get(pager.getCurrentItem());
                if(fragment instanceof MyCompareFragment) {// 比較車
                    // The toggle is driven by the visible text. If it reads Edit, the page enters
                    // edit mode and the text flips to Done; otherwise edit mode ends and the text
                    // goes back to Edit.
                    isEdit = topBarView.getRightText().getText().toString().equals(getString(R.string.UserInfo_Edit));
                    ((MyCompareFragment) fragment).toEdit(isEdit);
                    topBarView.setRightButtonText(isEdit? getString(R.string.UserInfo_Done) : getString(R.string.UserInfo_Edit));
                }
                else if(fragment instanceof MyCarFragment){// 我的車
                    isEdit = topBarView.getRightText().getText().toString().equals(getString(R.string.UserInfo_Edit));
                    ((MyCarFragment) fragment).toEdit(isEdit);
                    topBarView.setRightButtonText(isEdit? getString(R.string.UserInfo_Done) : getString(R.string.UserInfo_Edit));
                }
                break;
        }
    }


    /**
     * Serves pages straight from fragmentList, so getItem returns the same instances each time
     * instead of creating new ones.
     */
    class PageAdapter extends FragmentPagerAdapter {

        private FragmentManager fm;

        public PageAdapter(FragmentManager fm) {
            super(fm);
            this.fm = fm;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns null only when the list is empty; an index past the end still throws.
            return fragmentList != null && fragmentList.size() > 0 ? fragmentList.get(position) : null;
        }

        /**
         * Removes every fragment the manager currently holds in one transaction, then runs it at
         * once so the manager is empty when this returns.
         */
        public void clearCache() {
            List<Fragment> fragments = fm.getFragments();
            if (fragments != null) {
                FragmentTransaction ft = fm.beginTransaction();
                Fragment fragment = null;
                for (int i = 0; i < fragments.size(); i++) {
                    fragment = fragments.get(i);
                    if (fragment != null) {
                        ft.remove(fragment);
                    }
                }
                ft.commitAllowingStateLoss();
                fm.executePendingTransactions();
            }
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the ViewPager treat every page as gone whenever this adapter's
            // notifyDataSetChanged runs, so all pages are rebuilt.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return fragmentList == null ? 0 : fragmentList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Returns an empty title if the list is shorter than the page count, e.g. before
            // updateTabsTitle has run.
            return position < tabsTitle.size() ? tabsTitle.get(position) : "";
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (object != null) {
                Fragment oldFragment = (Fragment) object;
                container.removeView(oldFragment.getView());
                FragmentTransaction ft = fm.beginTransaction();
                ft.remove(oldFragment);
                ft.commitAllowingStateLoss();
                // Runs the removal at once so a later transaction for the same page does not
                // overlap a pending one.
                fm.executePendingTransactions();
            }
        }
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager mLocalMgr = LocalBroadcastManager.getInstance(getActivity());
        if (receiver != null) {
            // Unregisters the receiver registered in onCreate, so a view built again for this
            // fragment still receives.
            mLocalMgr.unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    /**
     * Refresh actions rebuild the tab titles; the two tab actions jump to compare (0) or favorites
     * (1). Unknown actions and null intents do nothing.
     */
    class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                // Each of these events can change a count shown in the tab titles, so the titles
                // are rebuilt and the tab strip redrawn.
                if("n_delete_compare".equals(action)
                        || "n_fav_event_refresh".equals(action)
                        || "n_my_car_event_refres".equals(action)){
                    updateTabsTitle();
                    slidingTab.notifyDataSetChanged();
                }
                else if("n_mygarage_compare_tab".equals(action)){
                    pager.setCurrentItem(0);
                }
                else if("n_mygarage_fav_tab".equals(action)){
                    pager.setCurrentItem(1);
                }
                else if("n_postad_car".equals(action)){
                    // Posting a car reaches the same title refresh by its own branch.
                    updateTabsTitle();
                    slidingTab.notifyDataSetChanged();
                }
            }
        }
    }
}
