package com.lorritix.autoapp.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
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
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The screen frame (top bar of ECSuperActivity), the main tab host and the lazy pager pages.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScreenBaseTest {

    public static class BarScreen extends ECSuperActivity {
        final List<Integer> clicks = new ArrayList<>();

        @Override
        public int getLayoutId() {
            return android.R.layout.simple_list_item_1;
        }
    }

    @Test
    public void topBarButtonsReachTheListenerOfSetTopBarToStatus() {
        BarScreen screen = Robolectric.buildActivity(BarScreen.class).setup().get();
        TopBarView bar = screen.getTopBarView();
        View.OnClickListener listener = v -> screen.clicks.add(v.getId());
        bar.setTopBarToStatus(1, R.drawable.topbar_back_bt, "Send", "Title", listener);
        assertEquals(View.GONE, bar.findViewById(R.id.btn_right).getVisibility());
        bar.getLeftButton().performClick();
        bar.getRightText().performClick();
        bar.setTopBarToStatus(-1, R.drawable.topbar_back_bt, null, null, -1, listener);
        bar.getRightButton().performClick();
        assertEquals(View.GONE, bar.getRightText().getVisibility());
        assertEquals(List.of(R.id.btn_left, R.id.text_right, R.id.btn_right), screen.clicks);
        // The content of getLayoutId() sits in the frame below the bar.
        assertSame(screen.findViewById(android.R.id.text1).getParent(), screen.findViewById(R.id.ec_content));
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
