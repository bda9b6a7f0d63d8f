/*
 * Shows one home tab's news as a paged list, built on HomeStickyFrame, which owns the list view,
 * footer spinner, page parameters and scroll paging. This class supplies a NewsAdapter over the
 * shared dataArray and fetches pages with HttpClient.reqRecentNews. The first page is fetched only
 * when the fragment is prepared, visible and still empty. Later pages come from the base class's
 * scroll handler, which advances the page index and then calls loadData. Tapping a row opens
 * NewsDetailActivity with the item's detail_html URL and post title and records the post as read.
 */
package com.lorritix.autoapp.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorritix.autoapp.R;
import com.lorritix.autoapp.network.HttpClient;
import com.lorritix.autoapp.ui.NewsDetailActivity;
import com.lorritix.autoapp.ui.adapter.NewsDetailAdapter;
import com.lorritix.autoapp.util.AppConfig;
import com.lorritix.autoapp.util.DeviceUtil;
import com.lorritix.autoapp.util.LogUtil;
import com.lorritix.autoapp.util.ToastUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

public class HomeNewsListFragment extends HomeStickyFrame implements View.OnClickListener, AdapterView.OnItemClickListener {

    protected static String TAG = HomeNewsListFragment.class.getSimpleName();
    /**
     * Request code given to startActivityForResult and matched in onActivityResult to recognise
     * the detail screen returning.
     */
    private final int TO_WEBVIEW = 9;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base call creates listview and footerLoadingView, so listeners can only be attached
        // after it returns.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        footerLoadingView.setOnClickListener(this);
        listview.setOnItemClickListener(this);
        return view;
    }

    @Override
    protected BaseAdapter getAdapter() {
        // Called from the base onCreateView on every view creation; the adapter wraps the same
        // dataArray list, so rows added to it show after notifyDataSetChanged.
        return new NewsAdapter(getActivity(), dataArray, DeviceUtil.getScreenSize(getActivity()));
    }

    @Override
    protected void lazyLoad() {
        // Fetches only once the base view is built and the tab is visible, and only while the list
        // is empty, so returning to a filled tab does not refetch.
        if (isPrepared && isVisible) {
            if (dataArray.size() == 0) {
                loadData();
            }
        }
    }
    @Override
    public void onClick(View view) {
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (position >= 0 && dataArray.size() > 0) {
            JsonObject object = dataArray.get(position);
            if (object != null) {
                JsonElement urlEl = object.get("detail_html");
                // Rows without a non-null detail_html are not opened.
                if (urlEl != null && !urlEl.isJsonNull()) {
                    String url = urlEl.getAsString();
                    JsonObject postObj = object.get("post").getAsJsonObject();
                    String title = "";
                    if (postObj != null && postObj.has("post_title") && !postObj.get("post_title").isJsonNull()) {
                        title = postObj.get("post_title").getAsString();
                    }
                    Intent intent = new Intent(getActivity(), NewsDetailActivity.class);
                    intent.putExtra("title", title);
                    intent.putExtra("url", url);
                    startActivityForResult(intent, TO_WEBVIEW);
                    // The post ID is saved as read after the detail screen starts;
                    // onActivityResult then redraws the rows.
                    AppConfig.saveNewsReadFlag(postObj.get("ID").getAsLong());
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case TO_WEBVIEW:
                    // Other result codes leave the list unchanged.
                    baseAdapter.notifyDataSetChanged();
                    break;
            }
        }
    }
    @Override
    protected void loadData() {
        if (dataArray.size() == 0) {
            // The full-area spinner shows only for a first load into an empty list; later pages
            // use the footer spinner shown by the scroll handler.
            headerLoadingView.setVisibility(View.VISIBLE);
        }
        HttpClient.getInstance().reqRecentNews(tabName, requestPageParam,
                new Response.Listener<JsonObject>() {
                    @Override
                    public void onResponse(JsonObject jsonObject) {
                        // Page 1 replaces the list and resets the total; any later page appends to
                        // it.
                        if (requestPageParam.getPageIndex() == 1) {
                            if (dataArray != null) {
                                dataArray.clear();
                            }
                            totalNumber = 0;
                        }
                        JsonArray array = null;
                        if (jsonObject != null) {
                            JsonElement el = jsonObject.get("news_list");
                            if (el != null) {
                                array = el.getAsJsonArray();
                            }
                        }
                        // Hides both spinners before the new rows are added.
                        loadingShowCtr(false);
                        if (array != null && array.size() != 0) {
                            // The server total caps paging: the scroll handler stops asking once
                            // the adapter count reaches it.
                            totalNumber = jsonObject.get("news_total_number").getAsInt();
                            for (int i = 0; i < array.size(); i++) {
                                JsonElement el = array.get(i);
                                dataArray.add(el.getAsJsonObject());
                            }
                        } else {
                            // An empty page rolls the index back so the next scroll retries it
                            // instead of skipping ahead, e.g. 3 becomes 2, while 1 stays 1.
                            requestPageParam.setPageIndex(requestPageParam.getPageIndex() > 1 ? requestPageParam.getPageIndex() - 1 : requestPageParam.getPageIndex());
                        }
                        baseAdapter.notifyDataSetChanged();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        LogUtil.e(TAG, "reqRecentNews,err" + volleyError);
                        // Same rollback on a failed request, so the page that failed is requested
                        // again on the next scroll.
                        requestPageParam.setPageIndex(requestPageParam.getPageIndex() > 1 ? requestPageParam.getPageIndex() - 1 : requestPageParam.getPageIndex());
                        loadingShowCtr(false);
                        ToastUtil.showMessage(getString(R.string.Request_TimeOut));
                    }
                });
    }
    @Override
    public View getScrollableView() {
        return listview;
    }

    /**
     * Uses the news_coverflow_list_item layout and leaves all row building to getContentView.
     */
    class NewsAdapter extends NewsDetailAdapter {
        public NewsAdapter(Context context, List<JsonObject> data, int[] screenSize) {
            super(context, data, R.layout.news_coverflow_list_item, screenSize);

        }
        @Override
        public int getCount() {
            return super.getCount();
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            return getContentView(i, view, viewGroup);
        }
    }

}
