/*
 * Shows one tab of news articles in a pull-to-refresh list that loads more items as the user nears
 * the end. On its first visible load it fills the list from a JSON reply cached in the default
 * shared preferences, then starts a refresh that asks the server for page 1. Each reply either
 * replaces the shared dataArray (page 1) or extends it, and the adapter reads that list directly.
 * requestPageParam holds the page index that refresh, scroll paging and the reply handlers all
 * share. The footer view's visibility also tells the scroll handler that a page is already
 * loading.
 */
package com.lorritix.autoapp.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorritix.autoapp.App;
import com.lorritix.autoapp.R;
import com.lorritix.autoapp.dataModel.RequestPageParam;
import com.lorritix.autoapp.network.HttpClient;
import com.lorritix.autoapp.ui.NewsDetailActivity;
import com.lorritix.autoapp.ui.adapter.NewsDetailAdapter;
import com.lorritix.autoapp.ui.view.ScrollDirectionListView;
import com.lorritix.autoapp.util.AppConfig;
import com.lorritix.autoapp.util.DeviceUtil;
import com.lorritix.autoapp.util.LogUtil;
import com.lorritix.autoapp.util.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

public class AutoNewsFragment extends LazyFragment implements AdapterView.OnItemClickListener,
        AbsListView.OnScrollListener, View.OnClickListener {
    protected static String TAG = AutoNewsFragment.class.getSimpleName();
    /**
     * Request code for the detail screen; onActivityResult matches it to redraw the rows.
     */
    private final int TO_WEBVIEW = 9;

    private ScrollDirectionListView listview;
    private PtrClassicFrameLayout mPtrFrame;
    private View loadingView;
    private View emptyView;

    /**
     * Read from the fragment arguments. It is sent with every news request and used to cancel this
     * tab's requests when the view is destroyed.
     */
    private String tabName;
    /**
     * The adapter holds this list by reference, so it is cleared and refilled in place rather than
     * replaced.
     */
    private List<JsonObject> dataArray;
    private RequestPageParam requestPageParam;
    private BaseAdapter baseAdapter;

    /**
     * Server-reported total from news_total_number; 0 means unknown and stops scroll paging.
     */
    private int totalNumber;

    private LoginBroadcastReceiver receiver;

    /**
     * Position of the last visible row, updated on every scroll. preLastItemIndex keeps its value
     * from the previous idle, so paging fires only when the user has not scrolled back up.
     */
    private int lastItemIndex = -1;
    private int preLastItemIndex = 0;

    /**
     * Set once the view exists; lazyLoad does nothing before that.
     */
    private boolean isPrepared;

    public AutoNewsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        tabName = getArguments().getString("tab_name");
        View view = inflater.inflate(R.layout.pullrefresh_listview, null);
        initView(view);

        // The paging state, the receiver and a non-empty list live on the fragment, so they
        // survive a recreated view; only the missing pieces are created here.
        if (requestPageParam == null) {
            requestPageParam = new RequestPageParam();
            requestPageParam.setPageIndex(1);
            requestPageParam.setPageSize(10);
        }
        if (receiver == null) {
            receiver = new LoginBroadcastReceiver();
        }
        // Paired with the unregister call in onDestroyView.
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter filter = new IntentFilter();
        filter.addAction("n_login_success");
        localBroadcastManager.registerReceiver(receiver, filter);
        if (dataArray == null || dataArray.size() <= 0) {
            dataArray = new ArrayList<>();
            totalNumber = 0;
        }

        // The adapter must exist before loadingShowCtr, which reads its count.
        baseAdapter = getAdapter();

        // The footer is added before setAdapter, as older ListView versions require, and is hidden
        // at once until a next-page load starts.
        listview.addFooterView(loadingView);
        loadingShowCtr(false);
        listview.setAdapter(baseAdapter);
        isPrepared = true;
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // lazyLoad checks both readiness and visibility, so calling it here covers a tab that is
        // already visible when the activity is created.
        lazyLoad();
    }

    private void initView(View view) {
        listview = (ScrollDirectionListView) view.findViewById(R.id.pull_list_view);
        listview.setOnScrollListener(this);
        listview.setOnItemClickListener(this);

        loadingView = LayoutInflater.from(getActivity()).inflate(R.layout.circle_loading_footer, null);
        loadingView.setOnClickListener(this);
        emptyView = view.findViewById(R.id.empty_ly);

        mPtrFrame = (PtrClassicFrameLayout) view.findViewById(R.id.pull_layout);
        mPtrFrame.setLastUpdateTimeRelateObject(AutoNewsFragment.this);
        mPtrFrame.setMode(PtrFrameLayout.Mode.REFRESH);
        // A manual pull, or autoRefresh after the cache load, always restarts from page 1.
        mPtrFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                requestPageParam.setPageIndex(1);
                loadData();
            }
        });
        mPtrFrame.setResistance(1.7f);
        mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
        mPtrFrame.setDurationToClose(200);
        mPtrFrame.setDurationToCloseHeader(1000);
        // Refresh starts on release rather than as soon as the pull passes 1.2 header heights; the
        // header stays shown until refreshComplete.
        mPtrFrame.setPullToRefresh(false);
        mPtrFrame.setKeepHeaderWhenRefresh(true);
    }

    @Override
    protected void lazyLoad() {
        if (!isPrepared || !isVisible) {
            return;
        }
        // The cache is read only while the list is empty, so revisiting a filled tab keeps its
        // rows and sends no new request.
        if (dataArray.size() == 0) {
            new LoadCache().execute(new String[0]);
        }
    }

    private BaseAdapter getAdapter() {
        return new NewsAdapter(getActivity(), dataArray,
                DeviceUtil.getScreenSize(getActivity()));
    }

    /**
     * Stores the whole page-1 reply as JSON text under k_auto_news_cache, overwriting the previous
     * one; LoadCache reads it back through parseJson. Failures are only logged.
     */
    private void saveDataCache(JsonObject result) {
        try {
            Gson gson = new Gson();
            String data = gson.toJson(result, new TypeToken<JsonObject>() {
            }.getType());
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(App.getInstance().getApplicationContext());
            preferences.edit().putString("k_auto_news_cache", data).commit();
        } catch (Exception err) {
            LogUtil.e(TAG, "save auto news to cache,err:" + err);
        }
    }

    /**
     * Returns the items of news_list as objects, or null when the reply, the key or the array is
     * missing or empty. Only a non-empty array also updates totalNumber from news_total_number.
     */
    private List<JsonObject> parseJson(JsonObject result) {
        JsonArray dataArr = null;
        if (result != null) {
            JsonElement jsonElement = result.get("news_list");
            if (jsonElement != null) {
                dataArr = jsonElement.getAsJsonArray();
            }
        }
        List<JsonObject> newsList = null;
        if (dataArr != null && dataArr.size() > 0) {
            totalNumber = result.get("news_total_number").getAsInt();
            newsList = new ArrayList<JsonObject>();
            for (int i = 0; i < dataArr.size(); i++) {
                newsList.add(dataArr.get(i).getAsJsonObject());
            }
        }
        return newsList;
    }

    private void loadData() {
        // The page this request asks for; a pull or scroll may change the shared index before
        // the reply arrives.
        final int pageIndex = requestPageParam.getPageIndex();
        HttpClient.getInstance().reqRecentNews(tabName, requestPageParam, new Response.Listener<JsonObject>() {
            @Override
            public void onResponse(final JsonObject result) {
                // A page-1 reply replaces everything, so the list and the total are reset before
                // parsing.
                if (pageIndex == 1) {
                    if (dataArray != null) {
                        dataArray.clear();
                    }
                    totalNumber = 0;
                }
                List<JsonObject> newsList = parseJson(result);
                int lastPageIndex = pageIndex;
                if (lastPageIndex == 1) {
                    mPtrFrame.refreshComplete();
                }
                loadingShowCtr(false);
                // An empty page rolls the index back so that the next scroll asks for the same
                // page again: an empty page 3 sets it to 2, and the scroll handler raises it back
                // to 3. Page 1 stays at 1.
                if (newsList == null || newsList.size() == 0) {
                    requestPageParam.setPageIndex(lastPageIndex > 1 ? lastPageIndex - 1 : lastPageIndex);
                } else {
                    dataArray.addAll(newsList);
                    // Only the first page is cached, matching what LoadCache shows before the
                    // refresh. The write is posted to a Handler on the current thread, so it runs
                    // after this callback has updated the list.
                    if (pageIndex == 1) {
                        Handler handler = new Handler();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                saveDataCache(result);
                            }
                        });
                    }
                }
                baseAdapter.notifyDataSetChanged();
                // Shown only when no rows remain, for example after a page-1 reply with no news.
                showEmptyView(dataArray == null || dataArray.size() == 0);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.e(TAG, "reqRecentNews,err" + error);
                int lastPageIndex = pageIndex;
                // On error the index is rolled back the same way as for an empty page, and earlier
                // or cached rows stay on screen.
                requestPageParam.setPageIndex(lastPageIndex > 1 ? lastPageIndex - 1 : lastPageIndex);
                if (lastPageIndex == 1) {
                    mPtrFrame.refreshComplete();
                }
                loadingShowCtr(false);
                showEmptyView(dataArray == null || dataArray.size() == 0);
                ToastUtil.showMessage(getString(R.string.Request_TimeOut));
            }
        });
    }

    /**
     * Shows or collapses the paging footer. When hidden, it gets negative top and bottom padding
     * of twice the padding plus its height: with 24 px padding and an 80 px height, both become
     * -128 px and the row takes no space.
     */
    private void loadingShowCtr(boolean show) {
        loadingView.setVisibility(show ? View.VISIBLE : View.GONE);
        int footPadding = getResources().getDimensionPixelOffset(R.dimen.padding_12);
        int footHeight = loadingView.getHeight();
        if (show) {
            loadingView.setPadding(0, footPadding, 0, footPadding);
        } else {
            loadingView.setPadding(0, -(footPadding * 2 + footHeight),
                    0, -(footPadding * 2 + footHeight));
        }
        // The footer follows the last data row at the position equal to the adapter count; when it
        // is the last visible row, the list is moved to its end.
        int sumItemCount = baseAdapter.getCount();
        if (sumItemCount == listview.getLastVisiblePosition()) {
            listview.setSelection(sumItemCount + 1);
        }
    }

    private void showEmptyView(boolean show) {
        emptyView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions map straight onto dataArray because the list has no header rows.
        JsonObject news = dataArray.get(position);
        if (news == null) {
            return;
        }
        // Only items with a non-null detail_html open; the post object supplies the title and the
        // ID that is marked read.
        JsonElement jsonElement = news.get("detail_html");
        if (jsonElement != null && !jsonElement.isJsonNull()) {
            String sUrl = jsonElement.getAsString();

            JsonObject postObj = news.get("post").getAsJsonObject();
            String title = "";
            if (postObj != null && postObj.has("post_title")
                    && !postObj.get("post_title").isJsonNull()) {
                title = postObj.get("post_title").getAsString();
            }

            Intent intent = new Intent(getActivity(), NewsDetailActivity.class);
            intent.putExtra("title", title);
            intent.putExtra("url", sUrl);
            // Started for a result so that onActivityResult can redraw the rows when the detail
            // screen returns RESULT_OK.
            startActivityForResult(intent, TO_WEBVIEW);
            AppConfig.saveNewsReadFlag(postObj.get("ID").getAsLong());
        }
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Reads and parses the cached page off the main thread. onPostExecute shows it if there is
     * one, then always starts a refresh from page 1, so the cache only fills the screen until the
     * server replies.
     */
    class LoadCache extends AsyncTask<String, String, List<JsonObject>> {
        @Override
        protected List<JsonObject> doInBackground(String... params) {
            List<JsonObject> cachedNews = null;
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(App.getInstance().getApplicationContext());
            String data = preferences.getString("k_auto_news_cache", "");
            if (!TextUtils.isEmpty(data)) {
                try {
                    Gson gson = new Gson();
                    JsonObject jsonObject = gson.fromJson(data, new TypeToken<JsonObject>() {
                    }.getType());
                    cachedNews = parseJson(jsonObject);
                } catch (Exception e) {
                    LogUtil.e(TAG, "get auto news from cache,err:" + e);
                }
            }
            return cachedNews;
        }

        @Override
        protected void onPostExecute(List<JsonObject> cachedNews) {
            super.onPostExecute(cachedNews);
            if (cachedNews != null) {
                dataArray.clear();
                dataArray.addAll(cachedNews);
                baseAdapter.notifyDataSetChanged();
            }
            // autoRefresh runs the pull handler, which resets to page 1 and calls loadData; it is
            // posted 50 ms later.
            mPtrFrame.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPtrFrame.autoRefresh();
                }
            }, 50);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case TO_WEBVIEW:
                    baseAdapter.notifyDataSetChanged();
                    break;
            }

        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        Log.d("======", lastItemIndex + ";" + preLastItemIndex + ";" + baseAdapter.getCount());
        // Paging is checked only when scrolling stops, and every condition must hold. There must
        // be at most 3 rows below the last visible one (count 10 and last index 7 give 10-1-7=2).
        // The user must not have scrolled up since the last stop, the server must report more
        // items than the list holds, and no page may already be loading.
        if (scrollState == SCROLL_STATE_IDLE) {
            if (3 >= baseAdapter.getCount() - 1 - lastItemIndex
                    && preLastItemIndex <= lastItemIndex
                    && totalNumber > 0 && baseAdapter.getCount() < totalNumber
                    && loadingView.getVisibility() != View.VISIBLE) {
                requestPageParam.setPageIndex(requestPageParam.getPageIndex() + 1);
                loadingShowCtr(true);
                loadData();
            }
            // Recorded at every stop, whether or not a page was requested, for comparison at the
            // next stop.
            preLastItemIndex = lastItemIndex;
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Includes the footer when it is visible, since visibleItemCount counts it.
        lastItemIndex = firstVisibleItem + visibleItemCount - 1;
    }

    @Override
    public void onDestroyView() {
        Log.v(TAG, "onDestroyView");
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        if (receiver != null) {
            localBroadcastManager.unregisterReceiver(receiver);
        }
        // Requests are cancelled by the tab name before the views go away.
        App.cancelAllRequests(tabName);
        super.onDestroyView();
    }

    @Override
    public View getScrollableView() {
        return listview;
    }

    /**
     * A login broadcast only redraws the rows; it sends no new request.
     */
    class LoginBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (baseAdapter != null) {
                baseAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Uses the news item layout and the screen size; rows come from the base adapter's
     * getContentView.
     */
    class NewsAdapter extends NewsDetailAdapter {

        public NewsAdapter(Context context, List<JsonObject> arrayList, int[] screenSize) {
            super(context, arrayList, R.layout.news_coverflow_list_item, screenSize);
        }

        @Override
        public int getCount() {
            return super.getCount();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getContentView(position, convertView, parent);
        }
    }
}
