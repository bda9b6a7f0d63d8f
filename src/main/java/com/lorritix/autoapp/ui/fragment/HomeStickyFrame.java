/*
 * Base for home tab fragments that show a paged list of JsonObject rows with a header spinner and
 * a collapsible footer spinner. onCreateView reads tab_name, builds the list, starts paging at
 * page 1 with 5 rows per page, and registers a local broadcast receiver for login, favourite,
 * review and video actions. It then marks the fragment prepared, and onActivityCreated calls
 * lazyLoad. Subclasses supply getAdapter and loadData, filling the shared dataArray and
 * totalNumber. The scroll listener tracks the last visible row and requests the next page near the
 * bottom. onDestroyView unregisters the receiver and cancels requests for this tab.
 */
package com.lorritix.autoapp.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.lorritix.autoapp.App;
import com.lorritix.autoapp.R;
import com.lorritix.autoapp.dataModel.RequestPageParam;
import com.lorritix.autoapp.sqlite.CarCollectionManager;
import com.lorritix.autoapp.sqlite.DataBaseManager;
import com.lorritix.autoapp.sqlite.MySQLiteOpenHelper;
import com.lorritix.autoapp.ui.adapter.CarListAdapter;
import com.lorritix.autoapp.ui.view.LinerLayoutForPosition;
import com.lorritix.autoapp.ui.view.ScrollDirectionListView;
import com.lorritix.autoapp.util.LogUtil;
import com.lorritix.autoapp.util.Strings;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public abstract class HomeStickyFrame extends LazyFragment implements AbsListView.OnScrollListener, ScrollDirectionListView.OnDetectScrollListener {

    /**
     * Rebuilt from getAdapter on every view creation; it wraps dataArray.
     */
    protected BaseAdapter baseAdapter;
    protected String tabName;
    protected ScrollDirectionListView listview;
    protected View footerLoadingView;
    protected View headerLoadingView;
    /**
     * Created only while null, so rows survive a view being destroyed and rebuilt.
     */
    protected List<JsonObject> dataArray;
    /**
     * Also kept across view recreation; the page index is 1-based, raised by the scroll handler
     * and lowered again by subclasses when a page fails or comes back empty.
     */
    protected RequestPageParam requestPageParam;
    /**
     * Total reported by the server; 0 means unknown and blocks scroll paging.
     */
    protected int totalNumber;
    /**
     * ListView position of the last visible row, updated in onScroll; -1 until the first scroll
     * callback.
     */
    private int lastItemIndex = -1;
    /**
     * lastItemIndex at the previous idle state; loading requires it not to exceed the current
     * value, so scrolling upward near the end does not fetch.
     */
    private int preLastItemIndex = 0;
    protected boolean isPrepared;
    private LoginBroadcastReceiver receiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getArguments() must be set with tab_name, because calling getString on a null bundle
        // throws.
        tabName = getArguments().getString("tab_name");
        View view = inflater.inflate(R.layout.home_sticky_listview, null);
        initView(view);
        // Only the first view creation sets paging; a rebuilt view keeps the current page.
        if (requestPageParam == null) {
            requestPageParam = new RequestPageParam();
            requestPageParam.setPageIndex(1);
            requestPageParam.setPageSize(5);
        }

        if (receiver == null) {
            receiver = new LoginBroadcastReceiver();
        }
        // Registration happens on each view creation and is paired with unregistering in
        // onDestroyView.
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter filter = new IntentFilter();
        filter.addAction("n_login_success");
        filter.addAction("n_fav_event_refresh");
        filter.addAction("n_review_send_refresh");
        filter.addAction("n_youtube_player_reset");
        filter.addAction("n_portrait");
        filter.addAction("n_app_keydown_back");
        broadcastManager.registerReceiver(receiver, filter);

        if (dataArray == null) {
            dataArray = new ArrayList<>();
            totalNumber = 0;
        }
        // The adapter must exist before loadingShowCtr, which reads baseAdapter.getCount().
        baseAdapter = getAdapter();

        // The footer is added before setAdapter, which older ListView versions require.
        listview.addFooterView(footerLoadingView);
        loadingShowCtr(false);
        listview.setAdapter(baseAdapter);
        // Set only once the views and adapter are ready; lazyLoad checks it before fetching.
        isPrepared = true;
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Triggers the first load once the activity exists; the subclass's lazyLoad decides
        // whether to fetch.
        lazyLoad();
    }
    private void initView(View view) {
        listview = (ScrollDirectionListView) view.findViewById(R.id.listview);
        listview.setOnDetectScrollListener(this);
        listview.setOnScrollListener(this);
        // Inflated without a parent, and later hidden by negative padding rather than removed.
        footerLoadingView = LayoutInflater.from(getActivity()).inflate(R.layout.circle_loading_footer, null);
        headerLoadingView = view.findViewById(R.id.loading_ly);
        headerLoadingView.setVisibility(View.GONE);
    }
    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        LogUtil.d("===onScrollStateChanged===", lastItemIndex + ";" + preLastItemIndex + ";" + baseAdapter.getCount());
        // When scrolling stops, the next page is requested if the rows left below the last visible
        // one are at most three, the user did not scroll up since the last idle, the total is
        // known and more rows remain; e.g. count 10 and lastItemIndex 7 give 10-1-7=2, so a page
        // loads if totalNumber exceeds 10.
        if (scrollState == SCROLL_STATE_IDLE) {
            // 距离底部不超过3项时加载下一页
            if (3 >= (baseAdapter.getCount() - 1 - lastItemIndex)
                    && preLastItemIndex <= lastItemIndex && totalNumber > 0
                    && baseAdapter.getCount() < totalNumber) {
                // A visible footer means a request is already running, so no second request is
                // sent.
                if (footerLoadingView.getVisibility() != View.VISIBLE) {
                    // The page is advanced before loadData so the request asks for the next page.
                    requestPageParam.setPageIndex(requestPageParam.getPageIndex() + 1);
                    loadingShowCtr(true);
                    loadData();
                }
            }
            // Recorded only at idle, giving the scroll direction between two stops.
            preLastItemIndex = lastItemIndex;
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Counts ListView positions, so the footer is included when it is on screen.
        lastItemIndex = firstVisibleItem + visibleItemCount - 1;
    }

    @Override
    public void onUpScrolling() {

    }

    @Override
    public void onDownScrolling() {

    }

    /**
     * Must request the page in requestPageParam, add rows to dataArray, call loadingShowCtr(false)
     * and notify the adapter.
     */
    protected abstract void loadData();

    protected abstract BaseAdapter getAdapter();

    /**
     * Hiding also hides the header spinner; showing affects only the footer.
     */
    protected void loadingShowCtr(boolean isShow) {
        if (!isShow) {
            headerLoadingView.setVisibility(View.GONE);
        }
        footerLoadingView.setVisibility(isShow ? View.VISIBLE : View.GONE);
        //设置高度使转圈控件不可见
        int paddingSize = getResources().getDimensionPixelOffset(R.dimen.padding_12);
        // Negative padding of twice the padding plus the footer height cancels both the padding
        // and the content, e.g. padding 24px and height 60px give -108px top and bottom; before
        // layout the height is 0 and only the padding is cancelled.
        int footViewHeight = footerLoadingView.getHeight();
        if(isShow){
            footerLoadingView.setPadding(0,paddingSize,0,paddingSize);
        }else{
            footerLoadingView.setPadding(0, -(paddingSize * 2 + footViewHeight), 0, -(paddingSize * 2 + footViewHeight));
        }
        //滚动到最底部
        int count = baseAdapter.getCount();
        // When the footer is the last visible position, the selection moves past it so the list
        // stays at the bottom.
        if(count == listview.getLastVisiblePosition()){
            listview.setSelection(count+1);
        }
    }
    /**
     * Refreshes only the like button of one visible row, returning false when no matching row is
     * on screen so the caller can redraw the whole list.
     */
    protected boolean updateSingleRow(int position) {
        ScrollDirectionListView listView = listview;
        if (listView != null && baseAdapter != null) {
            if (position < dataArray.size()) {
                // Only on-screen children are scanned, and child index differs from data position,
                // so each row reports its own position.
                for (int j = 0; j < listView.getChildCount(); j++) {
                    View view = listView.getChildAt(j);
                    if (view instanceof LinerLayoutForPosition) {
                        int rowPosition = ((LinerLayoutForPosition) view).getPosition();
                        if (rowPosition == position) {
                            Object tag = view.getTag();
                            if (tag instanceof CarListAdapter.ViewHolder) {
                                JsonObject data = dataArray.get(position);
                                CarListAdapter.ViewHolder holder = (CarListAdapter.ViewHolder) tag;
                                holder.btnRadioLike.setChecked(isExistsFav(data));
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }
    /**
     * 重置Youtube播放状态
     */
    protected void resetYoutubePlayer(int currPosition) {

    }
    /**
     * Empty by default; the receiver calls these video hooks so subclasses can override them.
     */
    protected void videoPortrait() {

    }
    /* 视频全屏 */
    protected void videoFullScreen(boolean isFull){

    }

    /**
     * Opens the shared database for each check, looks up the row's ID among favourites and closes
     * it again.
     */
    private boolean isExistsFav(JsonObject data) {
        MySQLiteOpenHelper mySQLite = MySQLiteOpenHelper.getInstance(App.getInstance().getApplicationContext(), 1);
        DataBaseManager databaseManager = DataBaseManager.getInstance(mySQLite);
        SQLiteDatabase db = databaseManager.openDatabase();
        boolean existsFavorite = CarCollectionManager.existsFavorite(db, data.get("ID").getAsInt());
        databaseManager.closeDatabase();
        return existsFavorite;
    }
    @Override
    public void onDestroyView() {
        //取消广播的注册
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        // Guard for the case where onCreateView never created the receiver.
        if (receiver != null) {
            broadcastManager.unregisterReceiver(receiver);
        }
        // Pending requests for this tab are cancelled before the views are released.
        App.cancelAllRequests(tabName);
        super.onDestroyView();
    }

    /**
     * Handles all six registered actions, not only login.
     */
    class LoginBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent !=null){
                String action = intent.getAction();
                if ("n_login_success".equals(action)) {
                    if (baseAdapter != null) {
                        // Local broadcasts arrive on the main thread, so the post runs the refresh
                        // after the current dispatch on that same thread.
                        Handler handler = new Handler();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                baseAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                } else if("n_fav_event_refresh".equals(action)){
                    // Without a position, or when the row is not visible, the whole list is
                    // redrawn.
                    int position = intent.getIntExtra("position", -1);
                    if (position == -1 || !updateSingleRow(position)) {
                        Handler handler = new Handler();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                baseAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                } else if ("n_review_send_refresh".equals(action)) {
                    final int postId = intent.getIntExtra("post_id", -1);
                    final String json = intent.getStringExtra("comment");
                    // Ignores a missing post ID, empty comment JSON or a list that was never
                    // created.
                    if (postId != -1 && !Strings.isNullOrEmpty(json) && dataArray != null) {
                        Handler handler = new Handler();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Gson gson = new Gson();
                                    // Builds a new comments array with the new review first and
                                    // the old comments after it, replacing the row's field in
                                    // place without notifying the adapter.
                                    JsonObject review = gson.fromJson(json, new TypeToken<JsonObject>() {
                                    }.getType());
                                    JsonObject postData = null;
                                    for (int i = 0; i < dataArray.size(); i++) {
                                        // A row lacking ID throws here; the catch below stops the
                                        // update.
                                        if (dataArray.get(i).get("ID").getAsInt() == postId) {
                                            postData = dataArray.get(i);
                                            break;
                                        }
                                    }
                                    if (postData != null) {
                                        JsonElement element = postData.get("comments");
                                        postData.remove("comments");
                                        JsonArray array = new JsonArray();
                                        array.add(review);
                                        if (element != null && !element.isJsonNull() && element.isJsonArray()) {
                                            array.addAll(element.getAsJsonArray());
                                        }
                                        postData.add("comments", array);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        });
                    }
                } else if ("n_youtube_player_reset".equals(action)) {
                    // -1 is passed as the current position when resetting players.
                    resetYoutubePlayer(-1);
                } else if ("n_portrait".equals(action) && getUserVisibleHint() && !isHidden()) {
                    // Acts only when this fragment is the visible, non-hidden tab; posting to the
                    // list defers the call to the view's message queue.
                    listview.post(new Runnable() {
                        @Override
                        public void run() {
                            videoPortrait();
                        }
                    });
                }else if("n_app_keydown_back".equals(action)){
                    // The back key leaves full screen.
                    videoFullScreen(false);
                }
            }
        }
    }
}
