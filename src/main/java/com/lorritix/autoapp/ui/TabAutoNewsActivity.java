package com.lorritix.autoapp.ui;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorritix.autoapp.R;
import com.lorritix.autoapp.ui.fragment.AutoNewsFragment;
import com.lorritix.autoapp.ui.fragment.CCPFragment;
import com.lorritix.autoapp.ui.fragment.DealsFragment;
import com.lorritix.autoapp.ui.fragment.VideoChannelFragment;
import com.lorritix.autoapp.ui.view.SlidingTabLayout;
import com.lorritix.autoapp.ui.view.TopBarView;
import com.lorritix.autoapp.util.BroadcastManager;

import java.util.ArrayList;
import java.util.List;

/**
 * News tab (main tab 3): auto news, deals and the video channel in a pager under a tab strip.
 * Each page gets its title as the "tab_name" argument, which it also uses as its request tag.
 */
public class TabAutoNewsActivity extends CCPFragment {
    private View rootView;
    private TopBarView topBarView;
    private ViewPager pager;
    private SlidingTabLayout slidingTab;

    private List<String> tabsTitle = new ArrayList<>();

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated and set up once; a recreated view reuses it, detached from its old container.
        if(rootView == null){
            rootView = inflater.inflate(R.layout.activity_tab_auto_news,null);
            tabsTitle.add(getString(R.string.AutoNewsTitle));
            tabsTitle.add(getString(R.string.DealsTitle));
            tabsTitle.add(getString(R.string.VideoChannelTitle));
            initView();
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if(parent != null)
            parent.removeView(rootView);
        return rootView;
    }

    private void initView(){
        topBarView = (TopBarView)rootView.findViewById(R.id.innser_topBar);
        topBarView.setTopBarToStatus(-1,-1,"","",R.drawable.icon_topbar_logo, null);

        slidingTab = (SlidingTabLayout)rootView.findViewById(R.id.tabs);
        slidingTab.setSelectTextColor(getResources().getColor(R.color.slider_tab_select_textColofr));
        slidingTab.setTypeface(Typeface.DEFAULT,Typeface.NORMAL);

        pager = (ViewPager)rootView.findViewById(R.id.pager);
        initViewPage();
    }

    /**
     * Pages are added in the order of tabsTitle, which also gives the page titles.
     */
    private void initViewPage() {
        ViewPagerFragmentAdapter adapter = new ViewPagerFragmentAdapter(getChildFragmentManager());
        adapter.addFragment(new AutoNewsFragment());
        adapter.addFragment(new DealsFragment());
        adapter.addFragment(new VideoChannelFragment());
        for(int index = 0;index < tabsTitle.size();index++){
            Bundle bundle = new Bundle();
            bundle.putString("tab_name",tabsTitle.get(index));
            adapter.getItem(index).setArguments(bundle);
        }
        pager.setOffscreenPageLimit(tabsTitle.size());
        pager.setAdapter(adapter);
        slidingTab.setViewPager(pager);
        pager.setCurrentItem(0);
    }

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

        public void addFragment(Fragment f){
            this.fragments.add(f);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabsTitle.get(position);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The pages are not told when the tab is hidden, so the video channel's player is reset
        // through its broadcast, as the Home tab does.
        if(hidden){
            BroadcastManager.broadCastResetYoutubePlayer(getActivity());
        }
    }
}
