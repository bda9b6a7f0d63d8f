/*
 * Lists cars for a home tab, loading pages from either the featured-cars or the new-arrivals
 * request into the inherited dataArray and refreshing the inherited adapter; any other tab name
 * sends no request. The base class builds the view, and this class adds click handling and
 * registers a local broadcast receiver. On a car-refresh or ad-posting event, that receiver resets
 * to page 1, clears the rows and reloads. lazyLoad loads once the view is prepared and visible and
 * the list is empty. Row taps and the adapter's detail callback both open CarDetailActivity, whose
 * OK result redraws one row or the whole list.
 */
package com.lorritix.autoapp.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorritix.autoapp.App;
import com.lorritix.autoapp.R;
import com.lorritix.autoapp.network.HttpClient;
import com.lorritix.autoapp.ui.CarDetailActivity;
import com.lorritix.autoapp.ui.adapter.CarListAdapter;
import com.lorritix.autoapp.util.BroadcastManager;
import com.lorritix.autoapp.util.DeviceUtil;
import com.lorritix.autoapp.util.LogUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

/***
 * HomeTabFragment 汽车列表
 */
public class HomeCarListFragment extends HomeStickyFrame
        implements CarListAdapter.CarDetailListEvent, View.OnClickListener, AdapterView.OnItemClickListener {
    protected static String TAG = HomeCarListFragment.class.getSimpleName();
    /**
     * Request code for CarDetailActivity, checked in onActivityResult.
     */
    private final int TO_DETAIL = 7;

    public HomeCarListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        listview.setOnItemClickListener(this);
        footerLoadingView.setOnClickListener(this);
        // One receiver is kept for both actions. It is registered on each onCreateView and
        // unregistered in onDestroyView.
        if (receiver == null) {
            receiver = new MyBroadcastReceiver();
        }
        LocalBroadcastManager localManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("n_my_car_event_refres");
        intentFilter.addAction("n_postad_car");
        localManager.registerReceiver(receiver, intentFilter);
        return rootView;
    }

    @Override
    protected BaseAdapter getAdapter() {
        BaseAdapter baseAdapter;
        // All three branches build the same CarAdapter with this fragment as its event callback;
        // the tab name only changes which request loadData sends.
        if (tabName.equals(getString(R.string.FeatureCarTitle))) {
            baseAdapter = new CarAdapter(getActivity(), dataArray, this, DeviceUtil.getScreenSize(getActivity()));
        } else if (tabName.equals(getString(R.string.NewArrivalsTitle))) {
            baseAdapter = new CarAdapter(getActivity(), dataArray, this, DeviceUtil.getScreenSize(getActivity()));
        } else {
            baseAdapter = new CarAdapter(getActivity(), dataArray, this, DeviceUtil.getScreenSize(getActivity()));
        }
        return baseAdapter;
    }

    /**
     * 延迟加载
     */
    @Override
    protected void lazyLoad() {
        // Both preparation and visibility are needed, and a load starts only while no rows are
        // held.
        if (!isPrepared || !isVisible) return;
        if (dataArray.size() == 0) loadData();
    }

    /**
     * Draws each row through CarListAdapter's getContentView with the car_list_coverflow_item
     * layout and reports likes and clicks to the callback.
     */
    class CarAdapter extends CarListAdapter {

        public CarAdapter(Context context, List<JsonObject> listJson, CarDetailListEvent callback, int[] screenSize) {
            super(context, listJson, callback, R.layout.car_list_coverflow_item, screenSize);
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

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (dataArray.size() > 0) {
            JsonObject carJson = dataArray.get(position);
            if (carJson != null) {
                // The detail screen receives the car's JSON as text, not the row object.
                String jsonStr = carJson.toString();
                Intent intent = new Intent(getActivity(), CarDetailActivity.class);
                intent.putExtra("car", jsonStr);
                startActivityForResult(intent, TO_DETAIL);
            }
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager localManager = LocalBroadcastManager.getInstance(getActivity());
        if (receiver != null) {
            localManager.unregisterReceiver(receiver);
        }
        super.onDestroyView();
    }

    @Override
    protected void loadData() {
        // The header spinner appears only when there are no rows yet, such as the first load or a
        // receiver-triggered reload.
        if (dataArray.size() == 0) headerLoadingView.setVisibility(View.VISIBLE);
        App.cancelAllRequests(tabName);

        if (tabName.equals(getString(R.string.FeatureCarTitle))) {
            HttpClient.getInstance().reqRecentFeaturedCars(tabName, requestPageParam,
                    new Response.Listener<JsonObject>() {
                        @Override
                        public void onResponse(JsonObject responseData) {
                            // Page 1 replaces the rows here, but totalNumber keeps its value and
                            // changes only when the reply contains cars.
                            if (requestPageParam.getPageIndex() == 1 && dataArray != null) {
                                dataArray.clear();
                            }
                            JsonArray carArray = null;
                            if (responseData != null) {
                                JsonElement jsonElement = responseData.get("featuredcars_list");
                                if (jsonElement != null) carArray = jsonElement.getAsJsonArray();
                            }
                            // The loading indicator is hidden before checking whether the page was
                            // empty.
                            loadingShowCtr(false);
                            // An empty page steps the index back. For example, page 3 with no cars
                            // returns it to 2, so the next load asks for 3 again; page 1 stays at
                            // 1.
                            if (carArray == null || carArray.size() == 0) {
                                // 此次请求下面没有数据了 PageIndex--
                                int pageIndex = requestPageParam.getPageIndex();
                                requestPageParam.setPageIndex(pageIndex > 1 ? pageIndex - 1 : pageIndex);
                            } else {
                                // 车辆列表Json数据封装
                                JsonElement totalNode = responseData.get("featuredcars_total_number");
                                // featuredcars_total_number is read only when the reply has cars,
                                // and each entry is then appended as an object.
                                totalNumber = totalNode.getAsInt();
                                for (int i = 0; i < carArray.size(); i++) {
                                    JsonElement node = carArray.get(i);
                                    dataArray.add(node.getAsJsonObject());
                                }

                            }
                            baseAdapter.notifyDataSetChanged();
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // 错误请求
                            LogUtil.e(TAG, "reqRecentFeaturedCars,err" + error);
                            // A failed request steps the page index back and hides the loading
                            // indicator; rows already shown are kept.
                            int pageIndex = requestPageParam.getPageIndex();
                            requestPageParam.setPageIndex(pageIndex > 1 ? pageIndex - 1 : pageIndex);
                            loadingShowCtr(false);
                        }
                    });
        } else if (tabName.equals(getString(R.string.NewArrivalsTitle))) {
            HttpClient.getInstance().reqRecentCars(tabName, requestPageParam,
                    new Response.Listener<JsonObject>() {
                        @Override
                        public void onResponse(JsonObject responseData) {
                            // Page 1 also resets totalNumber to 0 before cars_total_number sets it
                            // again.
                            if (requestPageParam.getPageIndex() == 1) {
                                if (dataArray != null) dataArray.clear();
                                totalNumber = 0;
                            }
                            JsonArray carArray = null;
                            if (responseData != null) {
                                JsonElement jsonElement = responseData.get("cars_list");
                                if (jsonElement != null) carArray = jsonElement.getAsJsonArray();
                            }
                            loadingShowCtr(false);
                            if (carArray == null || carArray.size() == 0) {
                                // 此次请求下面没有数据了 PageIndex--
                                int pageIndex = requestPageParam.getPageIndex();
                                requestPageParam.setPageIndex(pageIndex > 1 ? pageIndex - 1 : pageIndex);
                            } else {
                                // 车辆列表Json数据封装
                                JsonElement totalNode = responseData.get("cars_total_number");
                                totalNumber = totalNode.getAsInt();
                                for (int i = 0; i < carArray.size(); i++) {
                                    JsonElement node = carArray.get(i);
                                    dataArray.add(node.getAsJsonObject());
                                }
                            }
                            baseAdapter.notifyDataSetChanged();
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // 错误请求
                            LogUtil.e(TAG, "reqRecentCars,err" + error);
                            // Same step-back as the featured branch, so the failed page is
                            // requested again on the next load.
                            int pageIndex = requestPageParam.getPageIndex();
                            requestPageParam.setPageIndex(pageIndex > 1 ? pageIndex - 1 : pageIndex);
                            loadingShowCtr(false);
                        }
                    });
        }
    }

    /***
     * 汽车喜爱事件回调
     *
     * @param rowData 汽车行json数据
     * @param likeIt  是否被喜爱
     */
    @Override
    public void carLike(JsonObject rowData, boolean likeIt) {
        // Forwards the row's JSON and its new like state to BroadcastManager's favourite event;
        // the list itself is not changed here.
        BroadcastManager.broadCastFavEvent(getActivity(), rowData, likeIt);
    }

    @Override
    public void onItemClick(JsonObject carJson) {
        if (carJson != null) {
            String jsonStr = carJson.toString();
            Intent intent = new Intent(getActivity(), CarDetailActivity.class);
            intent.putExtra("car", jsonStr);
            startActivityForResult(intent, TO_DETAIL);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the detail screen counts; a null data Intent does nothing.
        if (resultCode == Activity.RESULT_OK && requestCode == TO_DETAIL) {
            if (data != null) {
                int position = data.getIntExtra("position", -1);
                // A missing position of -1, or a failed updateSingleRow, falls back to redrawing
                // every row on the next pass of the message loop.
                if (position == -1 || !updateSingleRow(position)) {
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            baseAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        }
    }

    /***
     * 如果收到发广告发布通知广播，开始刷新页面
     */
    class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Either action resets paging to page 1, empties the list and redraws it, then
            // reloads. Because the list is cleared first, loadData also shows the header spinner.
            if (intent != null) {
                String reciverAction = intent.getAction();
                if ("n_my_car_event_refres".equals(reciverAction) ||
                        "n_postad_car".equals(reciverAction)) {
                    // 数据装载状态复位
                    requestPageParam.setPageIndex(1);
                    dataArray.clear();                                  // 清空所有的Json数据
                    baseAdapter.notifyDataSetChanged();                 // 刷新页面
                    loadData();                                         // RELOAD
                }
            }
        }
    }

    //  接收车辆刷新及广告发布通知
    private MyBroadcastReceiver receiver;

    @Override
    public View getScrollableView() {
        return listview;
    }
}
