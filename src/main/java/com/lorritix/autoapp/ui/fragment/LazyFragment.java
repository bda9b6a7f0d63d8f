package com.lorritix.autoapp.ui.fragment;

/**
 * Pager page that loads when it is first shown. The pager's visible hint sets isVisible and calls
 * onVisible (which runs lazyLoad) or onInvisible. Subclasses guard lazyLoad with their own
 * isPrepared flag, since the hint may come before onCreateView.
 */
public abstract class LazyFragment extends ScrollAbleFragment {

    protected boolean isVisible;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisible = isVisibleToUser;
        if (isVisibleToUser) {
            onVisible();
        } else {
            onInvisible();
        }
    }

    protected void onVisible() {
        lazyLoad();
    }

    protected abstract void lazyLoad();

    protected void onInvisible() {
    }
}
