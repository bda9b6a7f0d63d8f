package com.lorritix.autoapp.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TabWidget;

import com.lorritix.autoapp.R;
import com.lorritix.autoapp.ui.fragment.LazyFragment;
import com.lorritix.autoapp.ui.fragment.MyFragmentTabHost;
import com.lorritix.autoapp.ui.view.TopBarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The screen frame (top bar of ECSuperActivity), the main tab host and the lazy pager pages.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenBaseTest {

    @Test
    public void topBarButtonsReachTheListenerOfSetTopBarToStatus() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        TopBarView bar = about.getTopBarView();
        // The layout of getLayoutId() fills the frame below the bar.
        ViewGroup content = about.findViewById(R.id.ec_content);
        assertEquals(bar.getBottom(), content.getTop());
        assertNotNull(content.findViewById(R.id.version));
        assertEquals(View.GONE, bar.getRightButton().getVisibility());
        List<Integer> clicks = new ArrayList<>();
        bar.setTopBarToStatus(-1, R.drawable.topbar_back_bt, null, "Done", -1, v -> clicks.add(v.getId()));
        bar.getRightButton().performClick();
        bar.getRightText().performClick();
        assertEquals(List.of(R.id.btn_right, R.id.text_right), clicks);
        assertEquals(View.GONE, bar.getLeftButton().getVisibility());
        bar.setTopBarToStatus(1, R.drawable.topbar_back_bt, -1, null, about);
        bar.getLeftButton().performClick();
        assertTrue(about.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(about).getResultCode());
    }

    public static class Page extends LazyFragment {
        int loads, hiddenTrue, hiddenFalse, views;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            views++;
            return new FrameLayout(getActivity());
        }

        @Override
        protected void lazyLoad() {
            if (isVisible) {
                loads++;
            }
        }

        @Override
        public void onHiddenChanged(boolean hidden) {
            if (hidden) {
                hiddenTrue++;
            } else {
                hiddenFalse++;
            }
        }

        @Override
        public View getScrollableView() {
            return getView();
        }
    }

    public static class TabsScreen extends FragmentActivity {
        MyFragmentTabHost tabhost;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            tabhost = new MyFragmentTabHost(this, null);
            tabhost.setId(android.R.id.tabhost);
            LinearLayout column = new LinearLayout(this);
            column.setOrientation(LinearLayout.VERTICAL);
            TabWidget tabs = new TabWidget(this);
            tabs.setId(android.R.id.tabs);
            FrameLayout content = new FrameLayout(this);
            content.setId(android.R.id.tabcontent);
            column.addView(tabs);
            column.addView(content);
            tabhost.addView(column);
            setContentView(tabhost);
            tabhost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);
            tabhost.addTab(tabhost.newTabSpec("tag1").setIndicator("0"), Page.class, null);
            tabhost.addTab(tabhost.newTabSpec("tag2").setIndicator("1"), Page.class, null);
        }
    }

    @Test
    public void tabHostKeepsEachTabsFragmentAndViewAndTellsItWhenHidden() {
        TabsScreen screen = Robolectric.buildActivity(TabsScreen.class).setup().get();
        shadowOf(getMainLooper()).idle();
        Page first = (Page) screen.getSupportFragmentManager().findFragmentByTag("tag1");
        View firstView = first.getView();
        screen.tabhost.setCurrentTab(1);
        Page second = (Page) screen.getSupportFragmentManager().findFragmentByTag("tag2");
        assertEquals(1, first.hiddenTrue);
        assertEquals(View.VISIBLE, second.getView().getVisibility());
        assertEquals(View.GONE, firstView.getVisibility());
        screen.tabhost.setCurrentTab(0);
        assertSame(first, screen.getSupportFragmentManager().findFragmentByTag("tag1"));
        assertSame(firstView, first.getView());
        assertEquals(1, first.views);
        assertEquals(1, first.hiddenFalse);
        assertEquals(1, second.hiddenTrue);
    }

    public static class PagerScreen extends FragmentActivity {
        final Page[] pages = {new Page(), new Page()};
        ViewPager pager;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            pager = new ViewPager(this);
            pager.setId(R.id.ec_content);
            setContentView(pager);
            pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
                @Override
                public Fragment getItem(int position) {
                    return pages[position];
                }

                @Override
                public int getCount() {
                    return pages.length;
                }
            });
        }
    }

    @Test
    public void lazyPageLoadsOnceWhenItFirstBecomesVisible() {
        PagerScreen screen = Robolectric.buildActivity(PagerScreen.class).setup().get();
        shadowOf(getMainLooper()).idle();
        assertEquals(1, screen.pages[0].loads);
        assertEquals(0, screen.pages[1].loads);
        screen.pager.setCurrentItem(1, false);
        shadowOf(getMainLooper()).idle();
        assertEquals(1, screen.pages[0].loads);
        assertEquals(1, screen.pages[1].loads);
    }
}
