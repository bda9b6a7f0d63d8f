/*
 * Shows a paged list of deal news items for one tab, filled first from a JSON snapshot kept in
 * default shared preferences and then from the network. lazyLoad acts only after onCreateView has
 * set isPrepared and the fragment is visible; with an empty list it starts LoadCache, which
 * restores the cached page and then triggers a pull-to-refresh whose handler resets the page index
 * to 1 and calls loadData. Scrolling to within a few rows of the end raises the shared page index,
 * shows the footer spinner and calls loadData again. Replies are appended to dataArray, which the
 * adapter reads directly. Page-1 replies replace the list and are written back to the cache, while
 * failures and empty pages step the page index back.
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
import com.lorritix.autoapp.ui.adapter.DealsDetailAdapter;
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

/***
 * 车市热点- deals Fragment
 */
public class DealsFragment extends LazyFragment implements AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener, View.OnClickListener {
    protected static String TAG = DealsFragment.class.getSimpleName();
    private PtrClassicFrameLayout mPtrFrame;
    private View emptyView;
    private View loadingView;
    private ScrollDirectionListView listview;                   // 滚动Listview
    private RequestPageParam requestPageParam;                  // 请求分页参数
    /**
     * The adapter holds this same list instance, so after getAdapter it is changed in place with
     * clear and addAll and is never reassigned.
     */
    private List<JsonObject> dataArray;                         // 数据源
    private BaseAdapter baseAdapter;
    /**
     * Set at the end of onCreateView; until then lazyLoad returns at once because the list view,
     * adapter and dataArray are not ready.
     */
    private boolean isPrepared;
    private String tabName;
    private LoginBroadcastReceiver receiver;
    /**
     * Set by parseJson from categorynews_total_number. Scroll paging stops once the adapter holds
     * this many rows, and no next page is requested while it is 0.
     */
    private int totalNumber;                                    // 总的资讯个数
    /**
     * Request code for the detail screen, matched again in onActivityResult.
     */
    private final int TO_WEBVIEW = 9;

    public DealsFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The tab_name argument is sent with the deals request, and onDestroyView passes it to
        // App.cancelAllRequests.
        this.tabName = getArguments().getString("tab_name");
        View rootView = inflater.inflate(R.layout.pullrefresh_listview, null);
        initView(rootView);

        // Kept across view recreation so the current page index survives; a fresh fragment starts
        // at page 1 with 10 rows per page.
        if (requestPageParam == null) {                         // 初始化分页参数
            requestPageParam = new RequestPageParam();
            requestPageParam.setPageIndex(1);
            requestPageParam.setPageSize(10);
        }
        // One receiver is reused for the fragment's life. It is registered on every onCreateView
        // and unregistered in onDestroyView, so registrations pair up.
        if (receiver == null) {
            receiver = new LoginBroadcastReceiver();
        }
        LocalBroadcastManager localManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("n_login_success");
        localManager.registerReceiver(receiver, intentFilter);
        // A non-empty list left from an earlier view is kept, so coming back to the tab shows the
        // old rows; lazyLoad skips loading when the size is not 0.
        if (dataArray == null || dataArray.size() <= 0) {       // 初始化数据源
            dataArray = new ArrayList<JsonObject>();
            totalNumber = 0;                                    // 0 是一个不起作用的状态值
        }
        // Built only after dataArray is settled, because the adapter wraps that exact list.
        baseAdapter = getAdapter();                             // init adapter
        // The footer is added before setAdapter, the order that older ListView versions require.
        listview.addFooterView(loadingView);
        // The footer starts collapsed and is expanded only while a next page is loading.
        loadingShowCtr(false);                                  // 加载显示控制
        listview.setAdapter(baseAdapter);
        isPrepared = true;                                      // 是否准备标志位
        return rootView;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Tries the first load now that onCreateView has set isPrepared; lazyLoad itself still
        // checks visibility.
        lazyLoad();
    }

    private void initView(View rootView) {
        listview = (ScrollDirectionListView) rootView.findViewById(R.id.pull_list_view);
        listview.setOnScrollListener(this);
        listview.setOnItemClickListener(this);
        loadingView = LayoutInflater.from(getActivity()).inflate(R.layout.circle_loading_footer, null);
        loadingView.setOnClickListener(this);
        emptyView = rootView.findViewById(R.id.empty_ly);
        mPtrFrame = (PtrClassicFrameLayout) rootView.findViewById(R.id.pull_layout);
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.setMode(PtrFrameLayout.Mode.REFRESH);
        // A pull always restarts at page 1, so loadData's reply replaces the list instead of
        // appending to it.
        mPtrFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                requestPageParam.setPageIndex(1);
                loadData();
            }
        });
        // Pull tuning: resistance 1.7 slows the drag, and a refresh fires once the header is
        // pulled 1.2 times its height. With pullToRefresh false, the refresh fires on release, and
        // the header stays shown until refreshComplete. The close times are 200 and 1000 ms.
        mPtrFrame.setResistance(1.7f);
        mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
        mPtrFrame.setDurationToClose(200);
        mPtrFrame.setDurationToCloseHeader(1000);
        mPtrFrame.setPullToRefresh(false);
        mPtrFrame.setKeepHeaderWhenRefresh(true);
    }

    @Override
    protected void lazyLoad() {
        // Both view setup and visibility are required, and only an empty list triggers the cache
        // load.
        if (!isPrepared || !isVisible) return;
        if (dataArray.size() == 0) {
            // LoadCache always ends by auto-refreshing, so a network fetch follows even when
            // nothing is cached.
            new LoadCache().execute();
        }
    }

    private BaseAdapter getAdapter() {
        // The adapter gets dataArray itself, so later list changes appear after
        // notifyDataSetChanged.
        return new NewsAdapter(getActivity(), dataArray, DeviceUtil.getScreenSize(getActivity()));
    }

    /**
     * Draws each row through DealsDetailAdapter's getContentView with the news_coverflow_list_item
     * layout; getCount simply defers to the base class.
     */
    class NewsAdapter extends DealsDetailAdapter {

        public NewsAdapter(Context context, List<JsonObject> listJson, int[] screenSize) {
            super(context, listJson, R.layout.news_coverflow_list_item, screenSize);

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

    /**
     * Reads and parses the cached page on a background thread. It then swaps the rows into the
     * list on the main thread and starts a refresh.
     */
    class LoadCache extends AsyncTask<String, String, List<JsonObject>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<JsonObject> doInBackground(String... params) {
            // Stays null when no cache string exists or parsing throws; onPostExecute treats null
            // as nothing to show.
            List<JsonObject> jsonArray = null;
            String data = PreferenceManager.getDefaultSharedPreferences(App.getInstance().getApplicationContext())
                    .getString("k_deals_cache", "");
            if (!TextUtils.isEmpty(data)) {
                try {
                    Gson gson = new Gson();
                    JsonObject responseData = gson.fromJson(data,
                            new TypeToken<JsonObject>() {
                            }.getType());
                    // parseJson also sets totalNumber from the cached total, so scroll paging can
                    // start from cached rows before the network answers.
                    jsonArray = parseJson(responseData);
                } catch (Exception e) {
                    LogUtil.e(TAG, "get deals from cache,err:" + e);
                }
            }
            return jsonArray;
        }

        @Override
        protected void onPostExecute(List<JsonObject> result) {
            super.onPostExecute(result);
            // A null result leaves the current rows untouched.
            if (result != null) {
                dataArray.clear();
                dataArray.addAll(result);
                baseAdapter.notifyDataSetChanged();
            }
            // After 50 ms, autoRefresh fires the pull handler from initView, which sets page 1 and
            // calls loadData, whether or not a cache was found.
            mPtrFrame.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPtrFrame.autoRefresh();
                }
            }, 50);
        }
    }

    /**
     * Stores the whole raw page-1 reply under k_deals_cache, the key that LoadCache reads. commit
     * writes synchronously, and any error is only logged.
     */
    private void saveDataCache(JsonObject jsonObject) {
        try {
            Gson gson = new Gson();
            String jsonStr =
                    gson.toJson(
                            jsonObject,
                            new TypeToken<JsonObject>() {
                            }.getType());
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(App.getInstance()
                    .getApplicationContext());
            preferences.edit().putString("k_deals_cache", jsonStr).commit();
        } catch (Exception e) {
            LogUtil.e(TAG, "save deals to cache,err:" + e);
        }
    }

    /**
     * Returns the categorynews_list entries as objects, or null when the reply or that list is
     * missing or empty. Only a non-empty list updates totalNumber; for example, a reply with 10
     * items and total 37 sets totalNumber to 37.
     */
    private List<JsonObject> parseJson(JsonObject responseData) {
        JsonArray newsArray = null;
        if (responseData != null) {
            JsonElement jsonElement = responseData.get("categorynews_list");
            if (jsonElement != null) newsArray = jsonElement.getAsJsonArray();
        }
        List<JsonObject> jsonBeans = null;
        if (newsArray != null && newsArray.size() > 0) {
            JsonElement totalNode = responseData.get("categorynews_total_number");
            totalNumber = totalNode.getAsInt();

            // 资讯Json数据封装
            jsonBeans = new ArrayList<JsonObject>();
            for (int i = 0; i < newsArray.size(); i++) {
                JsonElement node = newsArray.get(i);
                jsonBeans.add(node.getAsJsonObject());
            }
        }
        return jsonBeans;
    }

    private void loadData() {
        // The page this request asks for; a pull or scroll may change the shared index before
        // the reply arrives.
        final int requestPage = requestPageParam.getPageIndex();
        // tabName goes along with the request; onDestroyView later cancels requests under the same
        // name.
        HttpClient.getInstance().reqRecentDeals(tabName, requestPageParam, new Response.Listener<JsonObject>() {
            @Override
            public void onResponse(final JsonObject responseData) {
                // A page-1 reply drops the old rows and total before parsing sets them again.
                if (requestPage == 1) {
                    if (dataArray != null) dataArray.clear();   // 清空历史数据
                    totalNumber = 0;
                }
                List<JsonObject> jsonBeans = parseJson(responseData);
                int pageIndex = requestPage;
                // Only a reply for page 1 closes the pull-to-refresh header.
                if (pageIndex == 1)
                    mPtrFrame.refreshComplete();
                // Collapses the footer, which also allows the next scroll load, because
                // onScrollStateChanged skips loading while the footer is visible.
                loadingShowCtr(false);
                // An empty page undoes the scroll increment. For example, page 4 returning nothing
                // sets the index back to 3, so the next scroll asks for 4 again; page 1 stays at
                // 1.
                if (jsonBeans == null || jsonBeans.size() == 0) {
                    // 此次请求下面没有数据了 PageIndex--
                    requestPageParam.setPageIndex(pageIndex > 1 ? pageIndex - 1 : pageIndex);
                } else {
                    dataArray.addAll(jsonBeans);
                    // Only page 1 is cached. The write is posted to run after this callback
                    // returns, so the next LoadCache shows the first page.
                    if (requestPage == 1) {
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                saveDataCache(responseData);
                            }
                        });
                    }
                }
                baseAdapter.notifyDataSetChanged();
                // The empty view shows only when no rows remain, for example after a page-1 reply
                // with an empty list follows the clear above.
                showEmptyView(dataArray == null || dataArray.size() == 0);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // 错误请求
                LogUtil.e(TAG, "reqRecentDeals,err" + error);
                int pageIndex = requestPage;
                // A failure steps the index back the same way as an empty page, so the failed page
                // is requested again on the next scroll; rows already shown are kept.
                requestPageParam.setPageIndex(pageIndex > 1 ? pageIndex - 1 : pageIndex);
                if (pageIndex == 1)
                    mPtrFrame.refreshComplete();
                loadingShowCtr(false);
                showEmptyView(dataArray == null || dataArray.size() == 0);
                ToastUtil.showMessage(getString(R.string.Request_TimeOut));
            }
        });
    }

    /**
     * @param isLoadMore 加载数据时底部显示控制
     */
    private void loadingShowCtr(boolean isLoadMore) {
        // When hiding, the footer gets negative top and bottom padding of twice the padding_12
        // size plus its measured height. For example, 36 px and 60 px give -132 px. Before the
        // first layout, getHeight is 0, so only the padding counts.
        loadingView.setVisibility(isLoadMore ? View.VISIBLE : View.GONE);
        int topBottom = getResources().getDimensionPixelOffset(R.dimen.padding_12);
        int footHeight = loadingView.getHeight();
        if (isLoadMore)
            loadingView.setPadding(0, topBottom, 0, topBottom);
        else
            loadingView.setPadding(0, -(topBottom * 2 + footHeight), 0, -(topBottom * 2 + footHeight));
        // The footer sits at position count, just past the last row; if it is the last visible
        // position, the list selects count + 1.
        int count = baseAdapter.getCount();
        if (count == listview.getLastVisiblePosition())
            listview.setSelection(count + 1);
    }

    /**
     * @param isOpen 显示空白页
     */
    private void showEmptyView(boolean isOpen) {
        emptyView.setVisibility(isOpen ? View.VISIBLE : View.GONE);
    }

    /**
     * Opens the item's detail_html in NewsDetailActivity with the post title, or an empty title if
     * that is absent. Items without detail_html do nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        JsonObject tempJson = dataArray.get(position);
        if (tempJson != null) {
            JsonElement jsonElement = tempJson.get("detail_html");
            if (jsonElement != null && !jsonElement.isJsonNull()) {
                String detailUrl = jsonElement.getAsString();
                JsonObject jsonObject = tempJson.get("post").getAsJsonObject();
                String title = "";
                if (jsonObject != null && jsonObject.has("post_title") && !jsonObject.get("post_title").isJsonNull()) {
                    title = jsonObject.get("post_title").getAsString();
                }
                Intent intent = new Intent(getActivity(), NewsDetailActivity.class);
                intent.putExtra("title", title);
                intent.putExtra("url", detailUrl);
                // The post ID is stored as read after launching; on RESULT_OK, onActivityResult
                // redraws every row.
                startActivityForResult(intent, TO_WEBVIEW);

                // 保存已经阅读的行情ID
                AppConfig.saveDealsReadFlag(jsonObject.get("ID").getAsLong());
            }
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && requestCode == TO_WEBVIEW) {
            baseAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        // 判断当前处于滑动时，底部已滑动到最后一个位置,到达底部自动加载下一页
        Log.d("======", lastItemIndex + ";" + preLastItemIndex + ";" + baseAdapter.getCount());
        // Loads the next page when scrolling stops and five checks hold: the last visible position
        // is within 3 of the last adapter row, the list has not moved up since the previous stop,
        // the total is known, the total is not yet reached, and the footer is hidden. For example,
        // with 10 rows, total 37 and last visible 7, 10-1-7=2 is at most 3, so the next page is
        // requested.
        if (scrollState == SCROLL_STATE_IDLE) {
            if (3 >= (baseAdapter.getCount() - 1 - lastItemIndex) &&
                    preLastItemIndex <= lastItemIndex &&
                    totalNumber > 0 &&
                    baseAdapter.getCount() < totalNumber &&
                    loadingView.getVisibility() != View.VISIBLE) {
                // The shared index is raised before the request; a failure or an empty reply
                // lowers it again.
                requestPageParam.setPageIndex(requestPageParam.getPageIndex() + 1);
                loadingShowCtr(true);
                loadData();  // 加载分页数据
            }
            // Updated only when scrolling stops, so the next stop can tell a downward scroll from
            // an upward one.
            preLastItemIndex = lastItemIndex;
        }
    }

    /**
     * Last visible list position, footer included, updated on every scroll callback; it is -1
     * until the first callback.
     */
    private int lastItemIndex = -1;
    private int preLastItemIndex = 0;

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        lastItemIndex = firstVisibleItem + visibleItemCount - 1;
    }

    @Override
    public void onDestroyView() {
        Log.v(TAG, "onDestroyView");
        // Undoes the registration made in onCreateView, then passes tabName to
        // App.cancelAllRequests before the view goes away.
        LocalBroadcastManager localManager = LocalBroadcastManager.getInstance(getActivity());
        if (receiver != null) {
            localManager.unregisterReceiver(receiver);
        }
        App.cancelAllRequests(tabName);
        super.onDestroyView();
    }

    @Override
    public View getScrollableView() {
        return listview;
    }

    /**
     * A login broadcast only redraws the rows from the data already held; nothing is reloaded.
     */
    class LoginBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (baseAdapter != null)
                baseAdapter.notifyDataSetChanged();
        }
    }
}
