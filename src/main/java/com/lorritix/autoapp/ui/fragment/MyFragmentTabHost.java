/*
 * Each tab's real content is a fragment placed in containerId; TabHost only gets an empty
 * placeholder view. setup must run before addTab, which reads the fragment manager. The host
 * registers itself as TabHost's change listener and applies a switch as a fragment transaction
 * only while attached; onAttachedToWindow catches up by hiding stray fragments and showing the
 * current tab. A listener set by the app is called after each switch.
 */
package com.lorritix.autoapp.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TabHost;

import java.util.ArrayList;

/**
 * Tab host whose tabs are fragments. Unlike the support FragmentTabHost it switches tabs with
 * hide/show, so each tab keeps its fragment and view, and onHiddenChanged reaches the fragments.
 * The first tab is added once the host is attached to the window.
 */
public class MyFragmentTabHost extends TabHost implements TabHost.OnTabChangeListener {

    /**
     * One entry per added tab, in the order added; each fragment is created on the tab's first
     * visit.
     */
    private final ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();
    private Context mContext;
    private FragmentManager mFragmentManager;
    private int mContainerId;
    private OnTabChangeListener mOnTabChangeListener;
    /**
     * The tab whose fragment is shown; null until the first switch.
     */
    private TabInfo mLastTab;
    /**
     * Tab changes made before attach, such as selecting the first tab in addTab, are not applied
     * as transactions.
     */
    private boolean mAttached;

    static final class TabInfo {
        final String tag;
        final Class<?> clss;
        final Bundle args;
        Fragment fragment;

        TabInfo(String tag, Class<?> clss, Bundle args) {
            this.tag = tag;
            this.clss = clss;
            this.args = args;
        }
    }

    public MyFragmentTabHost(Context context) {
        super(context);
    }

    public MyFragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setup(Context context, FragmentManager manager, int containerId) {
        // TabHost's own setup, which must run before any tab is added.
        setup();
        mContext = context;
        mFragmentManager = manager;
        mContainerId = containerId;
        // Calls super because this class's override only stores the app's listener; the host
        // itself must receive TabHost's callbacks.
        super.setOnTabChangedListener(this);
    }

    @Override
    public void setOnTabChangedListener(OnTabChangeListener l) {
        // Stored and called by onTabChanged after the fragment switch.
        mOnTabChangeListener = l;
    }

    public void addTab(TabSpec tabSpec, Class<?> clss, Bundle args) {
        // TabHost needs content for each tab, so each gets an empty view; the fragment is shown in
        // the container instead.
        tabSpec.setContent(new TabContentFactory() {
            @Override
            public View createTabContent(String tag) {
                return new View(mContext);
            }
        });
        TabInfo info = new TabInfo(tabSpec.getTag(), clss, args);
        // A fragment restored by the manager is taken over instead of added again.
        info.fragment = mFragmentManager.findFragmentByTag(info.tag);
        mTabs.add(info);
        // For the first tab TabHost makes it current and calls onTabChanged, which before attach
        // only notifies the app's listener.
        addTab(tabSpec);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mAttached = true;
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        for (TabInfo info : mTabs) {
            // Restored fragments of other tabs can come back visible. With tabs "home" and "news",
            // "home" current and a restored "news" shown, "news" is hidden here.
            if (info.fragment != null && !info.tag.equals(getCurrentTabTag()) && !info.fragment.isHidden()) {
                ft.hide(info.fragment);
            }
        }
        // Uses the same transaction, so the hides and the current tab's show commit together.
        switchTo(getCurrentTabTag(), ft);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mAttached = false;
    }

    @Override
    public void onTabChanged(String tabId) {
        if (mAttached) {
            switchTo(tabId, mFragmentManager.beginTransaction());
        }
        if (mOnTabChangeListener != null) {
            mOnTabChangeListener.onTabChanged(tabId);
        }
    }

    private void switchTo(String tag, FragmentTransaction ft) {
        TabInfo newTab = null;
        // The loop keeps the last match, so duplicate tags resolve to the later tab.
        for (TabInfo info : mTabs) {
            if (info.tag.equals(tag)) {
                newTab = info;
            }
        }
        // Re-selecting the current tab or an unknown tag switches nothing, but hides queued by
        // onAttachedToWindow are still committed below.
        if (newTab != null && newTab != mLastTab) {
            if (mLastTab != null && mLastTab.fragment != null) {
                ft.hide(mLastTab.fragment);
            }
            if (newTab.fragment == null) {
                // Created from the class name with the tab's args and tagged with the tab tag, so
                // addTab's findFragmentByTag can take it over after restoration.
                newTab.fragment = Fragment.instantiate(mContext, newTab.clss.getName(), newTab.args);
                ft.add(mContainerId, newTab.fragment, newTab.tag);
            } else {
                ft.show(newTab.fragment);
            }
            mLastTab = newTab;
        }
        // Empty transactions are skipped; executePendingTransactions applies the commit before
        // switchTo returns.
        if (!ft.isEmpty()) {
            ft.commit();
            mFragmentManager.executePendingTransactions();
        }
    }
}
