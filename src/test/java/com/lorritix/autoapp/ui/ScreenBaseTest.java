/*
 * Checks under Robolectric that the fragment tab host keeps one fragment and one view per tab
 * across tab switches, and calls onHiddenChanged on the tab it hides and the tab it shows again.
 * TabsScreen builds the view tree the host needs by hand and adds two tabs that both use Page.
 * Page counts its view creations and its hidden changes. The test switches to the second tab and
 * back, then reads those counters, the fragment instances and the view visibilities.
 */
package com.lorritix.autoapp.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TabWidget;

import com.lorritix.autoapp.ui.fragment.LazyFragment;
import com.lorritix.autoapp.ui.fragment.MyFragmentTabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The main tab host: it keeps each tab's fragment and view and tells a tab when it is hidden.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenBaseTest {

    public static class Page extends LazyFragment {
        /**
         * hiddenTrue and hiddenFalse count onHiddenChanged calls in each direction, and views
         * counts onCreateView calls. So views still at 1 after a round trip shows the view was
         * never rebuilt.
         */
        int hiddenTrue, hiddenFalse, views;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            views++;
            // A bare FrameLayout is enough, since the test checks only this view's identity and
            // visibility.
            return new FrameLayout(getActivity());
        }

        @Override
        protected void lazyLoad() {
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
            // The host is built with no attributes, so the ids set here let it find its parts: the
            // tab widget and content frame get the framework ids tabs and tabcontent. The content
            // frame's id is also passed to setup as the container for tab fragments.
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
            // The tags tag1 and tag2 are the fragment tags the test looks up through the fragment
            // manager.
            tabhost.addTab(tabhost.newTabSpec("tag1").setIndicator("0"), Page.class, null);
            tabhost.addTab(tabhost.newTabSpec("tag2").setIndicator("1"), Page.class, null);
        }
    }

    @Test
    public void tabHostKeepsEachTabsFragmentAndViewAndTellsItWhenHidden() {
        // setup() takes the activity to resumed. The looper is then idled so the pending
        // transaction adding the first tab's fragment runs before findFragmentByTag.
        TabsScreen screen = Robolectric.buildActivity(TabsScreen.class).setup().get();
        shadowOf(getMainLooper()).idle();
        Page first = (Page) screen.getSupportFragmentManager().findFragmentByTag("tag1");
        View firstView = first.getView();
        // The test expects the host to hide tab 0's fragment here, not destroy it: one
        // onHiddenChanged(true), and its view set to GONE.
        screen.tabhost.setCurrentTab(1);
        Page second = (Page) screen.getSupportFragmentManager().findFragmentByTag("tag2");
        assertEquals(1, first.hiddenTrue);
        assertEquals(View.VISIBLE, second.getView().getVisibility());
        assertEquals(View.GONE, firstView.getVisibility());
        // Coming back must reuse the same fragment and view without a second onCreateView. That
        // gives one show for the first tab and one hide for the second.
        screen.tabhost.setCurrentTab(0);
        assertSame(first, screen.getSupportFragmentManager().findFragmentByTag("tag1"));
        assertSame(firstView, first.getView());
        assertEquals(1, first.views);
        assertEquals(1, first.hiddenFalse);
        assertEquals(1, second.hiddenTrue);
    }
}
