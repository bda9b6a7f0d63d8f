/*
 * Shows a four-tab garage screen for a user who is not signed in: a compare tab whose title counts
 * stored comparisons out of 4, then three tabs backed by NoLoginFavFragment. onCreate builds the
 * titles and page fragments and registers a local broadcast receiver, and onCreateView wires the
 * scrollable header, the sliding tab strip and the pager to those lists. The shared flags isEdit
 * and isSticky, together with the current page and the signed-in user, decide what setTopBarStatus
 * puts in the top bar. The receiver and onResume both rebuild the first tab title from the stored
 * compare list.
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
import android.widget.Button;
import android.widget.TextView;

import com.lorritix.autoapp.App;
import com.lorritix.autoapp.R;
import com.lorritix.autoapp.dataModel.UserInfo;
import com.lorritix.autoapp.ui.AccountActivity;
import com.lorritix.autoapp.ui.MainTabActivity;
import com.lorritix.autoapp.ui.common.ViewPagerStateListener;
import com.lorritix.autoapp.ui.view.ScrollableLayout;
import com.lorritix.autoapp.ui.view.SlidingTabLayout;
import com.lorritix.autoapp.ui.view.TopBarView;
import com.lorritix.autoapp.util.AppConfig;
import com.lorritix.autoapp.util.Strings;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class MyGarageNoLoginFragment extends CCPFragment implements View.OnClickListener {
    private ScrollableLayout mScrollLayout;
    private TopBarView topBarView;
    private SlidingTabLayout slidingTab;
    private PageAdapter pageAdapter;
    private ViewPager pager;
    private List<String> tabsTitle = new ArrayList<>();
    /**
     * Index-aligned with tabsTitle; the adapter serves these exact instances, so the pager and the
     * scroll helper refer to the same objects.
     */
    private List<ScrollAbleFragment> fragmentList = new ArrayList<>();
    /**
     * True while the compare tab is in edit mode; it is reset on every resume and toggled only
     * from the top bar's right text.
     */
    private boolean isEdit = false;
    /**
     * True when the scrollable header sits at its maximum offset, which is when the tabs are
     * pinned at the top.
     */
    private boolean isSticky = false;
    private FragmentManager fragmentManager;
    private MyBroadcastReceiver receiver;

    private Button btnCreate;
    private TextView btnLogin;

    public MyGarageNoLoginFragment() {

    }

    public MyGarageNoLoginFragment(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title shows the count over a fixed capacity of 4: with 2 stored comparisons the
        // first title is "2/4", a newline, then the compare label. A null list counts as 0.
        List<JsonObject> compareLst = AppConfig.getCarComparess();
        if (compareLst == null || compareLst.size() == 0) {
            tabsTitle.add(String.format("%d/%d\n", 0, 4) + getString(R.string.UserInfo_COMPARE));
        } else {
            tabsTitle.add(String.format("%d/%d\n", compareLst.size(), 4) + getString(R.string.UserInfo_COMPARE));
        }

        tabsTitle.add("-\n" + getString(R.string.UserInfo_FAV));
        tabsTitle.add("-\n" + getString(R.string.UserInfo_MY_CAR));
        tabsTitle.add(getString(R.string.UserInfo_MY) + "\n" + getString(R.string.UserInfo_PROFILE));

        // Same order as the titles: index 0 is the compare page, and indexes 1 to 3 are three
        // separate NoLoginFavFragment instances.
        fragmentList.add(new MyCompareFragment());
        fragmentList.add(new NoLoginFavFragment());
        fragmentList.add(new NoLoginFavFragment());
        fragmentList.add(new NoLoginFavFragment());

        // n_delete_compare refreshes the count in the first title, while the two tab actions
        // switch the pager to page 0 or page 1.
        if (this.receiver == null)
            this.receiver = new MyBroadcastReceiver();
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this.getActivity());
        IntentFilter filter = new IntentFilter();
        filter.addAction("n_delete_compare");
        filter.addAction("n_mygarage_compare_tab");
        filter.addAction("n_mygarage_fav_tab");
        lbm.registerReceiver(this.receiver, filter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so layout params from the container are not applied to the
        // root.
        View view = inflater.inflate(R.layout.mygarage_no_login, null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        topBarView = (TopBarView) view.findViewById(R.id.innser_topBar);
        // Initial bar with only the setup icon; it stays until setTopBarStatus first runs.
        topBarView.setTopBarToStatus(-1, R.drawable.icon_topbar_setup, null, null, -1, this);
        mScrollLayout = (ScrollableLayout) view.findViewById(R.id.scrollableLayout);

        mScrollLayout.setOnScrollListener(new ScrollableLayout.OnScrollListener() {
            @Override
            public void onScroll(int currentY, int maxY) {
                // Sticky only at exactly the maximum offset; any smaller value clears the flag,
                // and the bar is recomputed on every scroll callback.
                if (currentY == maxY) {
                    isSticky = true;
                    setTopBarStatus();
                } else {
                    isSticky = false;
                    setTopBarStatus();
                }
            }
        });
        slidingTab =  view.findViewById(R.id.tabs);
        slidingTab.setSelectTextColor(getActivity().getResources().getColor(R.color.primary_color));
        slidingTab.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);

        pager = view.findViewById(R.id.pager);
        // A limit equal to the tab count (4) keeps every page alive while another is shown, so
        // switching tabs does not rebuild them.
        pager.setOffscreenPageLimit(tabsTitle.size());
        //关键代码,嵌套fragment时使用getChildFragmentManager
        pageAdapter = new PageAdapter(getChildFragmentManager());
        pager.setAdapter(pageAdapter);
        slidingTab.setViewPagerStateListener(new ViewPagerStateListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        slidingTab.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Scrolling is handed to the selected page's scrollable view.
                mScrollLayout.getHelper().setCurrentScrollableContainer(fragmentList.get(position));
                // The bar depends on the current page, so it is recomputed on every selection.
                setTopBarStatus();
                // Re-entering the compare tab reapplies the current isEdit state to its page.
                ScrollAbleFragment fragment = fragmentList.get(pager.getCurrentItem());
                if (fragment instanceof MyCompareFragment) {
                    ((MyCompareFragment) fragment).toEdit(isEdit);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The helper must point at page 0 before any selection event, since only onPageSelected
        // updates it afterwards.
        mScrollLayout.getHelper().setCurrentScrollableContainer(fragmentList.get(0));
        //设置绑定的ViewPager
        slidingTab.setViewPager(pager);
        pager.setCurrentItem(0);

        btnCreate = (Button) view.findViewById(R.id.createBtn);
        btnCreate.setOnClickListener(this);

        btnLogin = (TextView) view.findViewById(R.id.loginBtn);
        btnLogin.setOnClickListener(this);

    }

    @Override
    public void onResume() {
        // Edit mode is dropped on every resume, and the first title is rebuilt because the stored
        // comparisons may have changed meanwhile.
        this.isEdit = false;
        setTopBarStatus();
        List<JsonObject> compareLst = AppConfig.getCarComparess();
        // Index 0 always exists because onCreate adds four titles; the entry is replaced in place
        // so the other titles keep their positions.
        tabsTitle.remove(0);
        if (compareLst == null || compareLst.size() == 0) {
            tabsTitle.add(0, String.format("%d/%d\n", 0, 4) + getString(R.string.UserInfo_COMPARE));
        } else {
            tabsTitle.add(0, String.format("%d/%d\n", compareLst.size(), 4) + getString(R.string.UserInfo_COMPARE));
        }
        // Only the tab strip is told about the new title; the pager's pages are left as they are.
        slidingTab.notifyDataSetChanged();

        super.onResume();
    }

    /**
     * In edit mode on page 0 the right side shows a Done text. Otherwise an Edit text appears only
     * when page 0 is current, at least one comparison is stored and the header is sticky; in every
     * other case the setup icon is shown. The title is the welcome text whenever there is no user;
     * for a user it is the display name (or the user name when that is null or empty) when sticky,
     * and the Hi text when not.
     */
    private void setTopBarStatus() {
        UserInfo user = App.getInstance().getUserInfo();
        if (pager.getCurrentItem() == 0 && isEdit) {
            if (isSticky) {
                topBarView.setTopBarToStatus(1, -1, -1, null, getString(R.string.UserInfo_Done), user == null ? getString(R.string.UserInfo_Welcome) : (Strings.isNullOrEmpty(user.getUser_display_name()) ? user.getUser_name() : user.getUser_display_name()), null, this);
            } else {
                topBarView.setTopBarToStatus(1, -1, -1, null, getString(R.string.UserInfo_Done), user == null ? getString(R.string.UserInfo_Welcome) : getString(R.string.UserInfo_Hi), null, this);
            }
        } else {
            List<JsonObject> compareLst = AppConfig.getCarComparess();
            if (user == null) {//UNSIGNE
                // Example: signed out, page 0, two stored comparisons and a sticky header give
                // Edit plus Welcome; the same state with an empty list gives the setup icon.
                if (pager.getCurrentItem() == 0 && compareLst != null && compareLst.size() > 0 && isSticky) {
                    topBarView.setTopBarToStatus(1, -1, -1, null, getString(R.string.UserInfo_Edit), getString(R.string.UserInfo_Welcome), null, this);
                } else {
                    topBarView.setTopBarToStatus(1, -1, R.drawable.icon_topbar_setup, null, null, getString(R.string.UserInfo_Welcome), null, this);
                }
            } else {
                if (isSticky) {
                    if (pager.getCurrentItem() == 0 && compareLst != null && compareLst.size() > 0) {
                        topBarView.setTopBarToStatus(1, -1, -1, null, getString(R.string.UserInfo_Edit), Strings.isNullOrEmpty(user.getUser_display_name()) ? user.getUser_name() : user.getUser_display_name(), null, this);
                    } else {
                        topBarView.setTopBarToStatus(1, -1, R.drawable.icon_topbar_setup, null, null, Strings.isNullOrEmpty(user.getUser_display_name()) ? user.getUser_name() : user.getUser_display_name(), null, this);
                    }
                } else {
                    topBarView.setTopBarToStatus(1, -1, R.drawable.icon_topbar_setup, null, null, getString(R.string.UserInfo_Hi), null, this);
                }
            }
        }
    }


    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            // Opens AccountActivity with no extras, unlike loginBtn, which adds isLogin set to
            // true.
            case R.id.createBtn:
                startActivity(new Intent(getActivity(), AccountActivity.class));
                break;
            // The setup icon acts only when the host is MainTabActivity.
            case R.id.btn_right:
                if (this.getActivity() instanceof MainTabActivity) {
                    MainTabActivity activity = (MainTabActivity) this.getActivity();
                    activity.showSetupDialog();
                }

                break;
            case R.id.text_right:
                ScrollAbleFragment fragment = fragmentList.get(pager.getCurrentItem());
                if (fragment instanceof MyCompareFragment) {
                    // The new mode is read from the right text: if it currently says Edit, edit
                    // mode turns on and the text flips to Done; any other text turns edit mode
                    // off.
                    isEdit = topBarView.getRightText().getText().toString().equals(getString(R.string.UserInfo_Edit));
                    ((MyCompareFragment) fragment).toEdit(isEdit);
                    topBarView.setRightButtonText(getString(isEdit ? R.string.UserInfo_Done : R.string.UserInfo_Edit));
                }
                break;
            case R.id.loginBtn:
                Intent intent = new Intent(getActivity(), AccountActivity.class);
                intent.putExtra("isLogin", true);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Serves the instances held in fragmentList instead of creating new ones, and removes pages
     * from the manager when the pager destroys them.
     */
    class PageAdapter extends FragmentPagerAdapter {

        private FragmentManager fm;

        public PageAdapter(FragmentManager fm) {
            super(fm);
            this.fm = fm;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns null when the list is empty; otherwise each call gives the fragment a fresh
            // empty Bundle as arguments.
            Fragment result = null;

            if (fragmentList != null && fragmentList.size() > 0) {
                Bundle data = new Bundle();
                result = fragmentList.get(position);
                result.setArguments(data);
            }
            return result;
        }

        /**
         * Removes every non-null fragment held by the manager in one transaction and executes it
         * at once, so the removal is complete when this returns.
         */
        public void clearCache() {
            List<Fragment> fragments = fm.getFragments();
            if (fragments != null) {
                FragmentTransaction ft = fm.beginTransaction();
                for (Fragment f : fragments) {
                    if (f != null) {
                        ft.remove(f);
                    }
                }
                ft.commitAllowingStateLoss();
                fm.executePendingTransactions();
            }
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as changed whenever
            // notifyDataSetChanged is called on this adapter, so all pages are fetched again.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return fragmentList == null ? 0 : fragmentList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Falls back to an empty title for a position past the end of the title list.
            return position < tabsTitle.size() ? tabsTitle.get(position) : "";
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page's view and the fragment from the manager right away, instead of
            // only detaching it as the base adapter does.
            if (object != null) {
                Fragment fragment = (Fragment) object;
                container.removeView(fragment.getView());
                FragmentTransaction ft = fm.beginTransaction();
                ft.remove(fragment);
                ft.commitAllowingStateLoss();
                fm.executePendingTransactions();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Registered once in onCreate, so it is stopped here, not with the view: a view built
        // again for the same fragment keeps receiving, through the slidingTab and pager fields.
        LocalBroadcastManager lm = LocalBroadcastManager.getInstance(getActivity());
        if (this.receiver != null) {
            lm.unregisterReceiver(this.receiver);
        }

        super.onDestroy();
    }

    /**
     * Delivered on the main thread by LocalBroadcastManager; it updates the same tab title and
     * pager fields that onResume uses.
     */
    class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if ("n_delete_compare".equals(action)) {
                    // Same rebuild of title 0 as in onResume, so a deleted comparison lowers the
                    // count without waiting for a resume.
                    List<JsonObject> compareLst = AppConfig.getCarComparess();
                    tabsTitle.remove(0);
                    if (compareLst == null || compareLst.size() == 0) {
                        tabsTitle.add(0, String.format("%d/%d\n", 0, 4) + getString(R.string.UserInfo_COMPARE));
                    } else {
                        tabsTitle.add(0, String.format("%d/%d\n", compareLst.size(), 4) + getString(R.string.UserInfo_COMPARE));
                    }
                    slidingTab.notifyDataSetChanged();
                } else if ("n_mygarage_compare_tab".equals(action)) {
                    pager.setCurrentItem(0);
                } else if ("n_mygarage_fav_tab".equals(action)) {
                    pager.setCurrentItem(1);
                }
            }

        }
    }
}
