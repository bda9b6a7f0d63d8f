/*
 * Shows one tab's video list in a pull-to-refresh list view and plays a YouTube video inline
 * inside the tapped row. When the fragment is visible with no rows, the cached first page is read
 * off the main thread and shown. An automatic refresh then asks the server for page 1, and
 * scrolling near the end asks for further pages until the adapter count reaches the server total.
 * At most one inline player is tracked: its row index in position and its fragment in
 * youTubeFragment, and resetYoutubePlayer tears both down before a new one starts and on pause,
 * hide, error, video end or a reset broadcast. Local broadcasts drive the reset, the portrait
 * restore after full screen and back-key handling while in full screen.
 */
package com.lorritix.autoapp.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorritix.autoapp.App;
import com.lorritix.autoapp.R;
import com.lorritix.autoapp.dataModel.RequestPageParam;
import com.lorritix.autoapp.network.HttpClient;
import com.lorritix.autoapp.ui.MainTabActivity;
import com.lorritix.autoapp.ui.NewsDetailActivity;
import com.lorritix.autoapp.ui.adapter.VideoDetailAdapter;
import com.lorritix.autoapp.ui.common.SDKVersionUtils;
import com.lorritix.autoapp.ui.view.ScrollDirectionListView;
import com.lorritix.autoapp.util.AppConfig;
import com.lorritix.autoapp.util.BroadcastManager;
import com.lorritix.autoapp.util.DeviceUtil;
import com.lorritix.autoapp.util.LogUtil;
import com.lorritix.autoapp.util.ResourcesIDUtil;
import com.lorritix.autoapp.util.ToastUtil;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

public class VideoChannelFragment extends LazyFragment implements AbsListView.OnScrollListener, VideoDetailAdapter.VideoPlayEvent, View.OnClickListener,
        AdapterView.OnItemClickListener, YouTubePlayer.PlaybackEventListener, YouTubePlayer.PlayerStateChangeListener,
        MyYouTubeFragment.CustYouTubeInitializedListener, YouTubePlayer.OnFullscreenListener {

    protected static String TAG = VideoChannelFragment.class.getSimpleName();
    private ScrollDirectionListView listview;
    private PtrClassicFrameLayout mPtrFrame;
    /**
     * Rows shown by the adapter. The same list instance is handed to VideoAdapter, so it is
     * cleared and refilled in place and never replaced, and notifyDataSetChanged follows each
     * change.
     */
    private List<JsonObject> dataArray;
    private View loadingView;
    private View emptyView;
    private BaseAdapter baseAdapter;
    /**
     * Shared paging state with page size 10 and a first page of 1. A scroll load increments the
     * index before requesting, and a failed or empty reply steps it back by one.
     */
    private RequestPageParam requestPageParam;
    private LoginBroadcastReceiver receiver;
    private String tabName;
    /**
     * Set from categorynews_total_number by parseJson whenever a reply holds rows, and reset to 0
     * on a page-1 reply; scroll paging stops once the adapter holds this many rows.
     */
    private int totalNumber; // tabName对应开始总数
    /**
     * Becomes true only at the end of onCreateView; lazyLoad does nothing before that, since it
     * needs dataArray, the adapter and the list.
     */
    private boolean isPrepared;

    /**
     * Request code for the detail screen; a RESULT_OK carrying it redraws the rows.
     */
    private final int TO_WEBVIEW = 9; // load webview

    private MyYouTubeFragment youTubeFragment;
    /**
     * List index of the row holding the inline player, or -1 when none is tracked.
     */
    private int position = -1;
    /**
     * Updated by onFullscreen; when true, a reset or a back-key broadcast first leaves full
     * screen.
     */
    private boolean isFullScreen;

    /**
     * lastItemIndex is the last visible list index from the latest onScroll; preLastItemIndex is
     * its value at the previous idle state, so a load only fires when the list did not move back
     * up.
     */
    private int lastItemIndex = -1,preLastItemIndex = 0;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A tab_name argument is required; it selects the server category and is also the name
        // passed to App.cancelAllRequests on destroy.
        tabName = getArguments().getString("tab_name");

        View rootView = inflater.inflate(R.layout.pullrefresh_listview, null);
        initView(rootView);

        // Paging state and rows outlive a view re-creation while the fragment instance is kept, so
        // they are only created when missing.
        if (requestPageParam == null) {
            requestPageParam = new RequestPageParam();
            requestPageParam.setPageIndex(1);
            requestPageParam.setPageSize(10);
        }

        if (receiver == null) {
            receiver = new LoginBroadcastReceiver();
        }

        // The receiver is registered on each view creation and unregistered in onDestroyView,
        // keeping the two calls paired.
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter filterLogin = new IntentFilter();
        filterLogin.addAction("n_login_success");
        filterLogin.addAction("n_youtube_player_reset");
        filterLogin.addAction("n_portrait");
        filterLogin.addAction("n_app_keydown_back");
        localBroadcastManager.registerReceiver(receiver, filterLogin);

        if (dataArray == null || dataArray.size() <= 0) {
            dataArray = new ArrayList<>();
            totalNumber = 0;
        }

        baseAdapter = getAdapter();
        // The footer is added before setAdapter, as older list views require, and starts hidden
        // through loadingShowCtr(false).
        listview.addFooterView(loadingView);
        loadingShowCtr(false);
        listview.setAdapter(baseAdapter);

        isPrepared = true;
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Tries the first load once the host activity exists; lazyLoad returns early unless the
        // view is ready and isVisible is set.
        lazyLoad();
    }

    private void initView(View rootView) {
        listview = (ScrollDirectionListView) rootView.findViewById(R.id.pull_list_view);
        listview.setOnItemClickListener(this);
        listview.setOnScrollListener(this);
        loadingView = LayoutInflater.from(getActivity()).inflate(R.layout.circle_loading_footer, null);
        loadingView.setOnClickListener(this);

        emptyView = rootView.findViewById(R.id.empty_ly);
        mPtrFrame = (PtrClassicFrameLayout) rootView.findViewById(R.id.pull_layout);
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.setMode(PtrFrameLayout.Mode.REFRESH);
        // A pull always restarts at page 1, and that reply clears the list before adding rows.
        mPtrFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                requestPageParam.setPageIndex(1);
                loadData();
            }
        });
        // Resistance 1.7 and a ratio of 1.2 times the header height to trigger; with
        // setPullToRefresh(false) the refresh starts on release, and the header stays shown while
        // loading.
        mPtrFrame.setResistance(1.7f);
        mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
        mPtrFrame.setDurationToClose(200);
        mPtrFrame.setDurationToCloseHeader(1000);
        mPtrFrame.setPullToRefresh(false);
        mPtrFrame.setKeepHeaderWhenRefresh(true);
    }

    @Override
    protected void lazyLoad() {
        if (!isPrepared || !isVisible) {
            return;
        }
        // Only an empty list starts the cache load, which in turn starts an auto refresh;
        // returning to a filled tab loads nothing.
        if (dataArray.size() == 0) {
            new LoadCache().execute();
        }
    }

    private BaseAdapter getAdapter() {
        return new VideoAdapter(getActivity(), dataArray, this, DeviceUtil.getScreenSize(getActivity()));
    }

    /**
     * Stores the whole page-1 reply as JSON under one fixed preference key that does not include
     * tabName. commit writes synchronously on the calling thread, and any failure is only logged.
     */
    private void saveDataCache(final JsonObject result) {
        try {
            Gson gson = new Gson();
            String value = gson.toJson(result, new TypeToken<JsonObject>() {
            }.getType());
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(App.getInstance().getApplicationContext());
            preferences.edit().putString("k_vieo_channel_cache", value).commit();
        } catch (Exception e) {
            LogUtil.e(TAG, "save auto news to cache,err:" + e);
        }
    }

    /**
     * Returns the rows of categorynews_list, or null when the reply, the key or the array is
     * missing or the array is empty. Only a non-empty array updates totalNumber, so an empty page
     * keeps the previous total; it also runs on the LoadCache worker thread and writes totalNumber
     * there.
     */
    private List<JsonObject> parseJson(JsonObject result) {
        JsonArray arry = null;
        if (result != null) {
            JsonElement elment = result.get("categorynews_list");
            if (elment != null) {
                arry = elment.getAsJsonArray();
            }
        }
        List<JsonObject> datas = null;
        if (arry != null && arry.size() > 0) {
            totalNumber = result.get("categorynews_total_number").getAsInt();
            datas = new ArrayList<>();
            for (int i = 0; i < arry.size(); i++) {
                JsonObject jo = arry.get(i).getAsJsonObject();
                datas.add(jo);
            }
        }
        return datas;
    }

    private void loadData() {
        // The page this request asks for; a pull or scroll may change the shared index before
        // the reply arrives.
        final int pageIndex = requestPageParam.getPageIndex();

        HttpClient.getInstance().reqRecentVideos(tabName, requestPageParam, new Response.Listener<JsonObject>() {
            @Override
            public void onResponse(final JsonObject result) {

                if (pageIndex == 1) { //下拉刷新
                    if (dataArray != null) dataArray.clear();
                    totalNumber = 0;
                }
                List<JsonObject> resultData = parseJson(result);

                int curIdx = pageIndex;
                if (curIdx == 1) {
                    // Only page 1 comes from the pull header, so only then is the header closed.
                    mPtrFrame.refreshComplete();
                }
                // Hides the footer spinner for every reply, which also lets the next scroll load
                // start.
                loadingShowCtr(false);

                if (resultData != null && resultData.size() != 0) {
                    dataArray.addAll(resultData);
                    //存储到本地缓存中，请求第一页数据进行缓存
                    if (pageIndex == 1) {
                        // Volley replies arrive on the main thread, so this Handler posts the
                        // cache write to a later message after the list has been updated.
                        Handler handler = new Handler();

                        handler.post(new Runnable() {
                            public void run() {
                                saveDataCache(result);
                            }
                        });
                    }

                }else{
                    // An empty page undoes the scroll increment: index 3 goes back to 2, so the
                    // next scroll asks for page 3 again, while page 1 stays 1.
                    requestPageParam.setPageIndex(curIdx > 1 ? curIdx - 1 : curIdx);
                }
                baseAdapter.notifyDataSetChanged();

                // The empty view shows only when no rows remain, so a failed later page still
                // keeps the earlier rows on screen.
                showEmptyView(dataArray == null || dataArray.size() == 0);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.e(TAG, "reqRecentVideos,err" + error);
                int curIdx = pageIndex;
                // Same rollback as for an empty page, so a retry asks again for the failed page.
                requestPageParam.setPageIndex(curIdx > 1 ? curIdx - 1 : curIdx);
                if (curIdx == 1) {
                    mPtrFrame.refreshComplete();
                }
                loadingShowCtr(false);
                showEmptyView(dataArray == null || dataArray.size() == 0);
                ToastUtil.showMessage(getString(R.string.Request_TimeOut));
            }
        });
    }

    /**
     * Shows or hides the footer spinner; hiding combines GONE with the negative padding below.
     */
    private void loadingShowCtr(boolean visible) {
        loadingView.setVisibility(visible ? View.VISIBLE : View.GONE);
        int footPadding = getResources().getDimensionPixelOffset(R.dimen.padding_12);
        int footHeight = loadingView.getHeight();

        if (visible) {
            loadingView.setPadding(0, footPadding, 0, footPadding);
        } else {
            // The hidden footer gets negative padding of twice footPadding plus its current height
            // on both sides. With footPadding = 12 and height 60, that is -84 each. Before the
            // first layout the height is 0, so only -24 is used.
            loadingView.setPadding(0, -(footPadding * 2 + footHeight), 0, -(footPadding * 2 + footHeight));
        }
        // When the footer, at index count after count rows, is the last visible item, the list
        // moves to the end so the footer stays in view; with 10 rows and last visible 10, this
        // selects 11.
        int count = baseAdapter.getCount();
        if (count == listview.getLastVisiblePosition()) {
            listview.setSelection(count + 1);
        }
    }

    private void showEmptyView(boolean visible) {
        emptyView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Builds the black holder for an inline player. The tag youtube_player_layout is how reset and
     * portrait restore find it inside a row, and the generated id gives the fragment transaction a
     * container to target.
     */
    private FrameLayout youtubeVideoContainer() {
        FrameLayout youtubeVideoView = new FrameLayout(getActivity());
        youtubeVideoView.setBackgroundColor(Color.BLACK);
        youtubeVideoView.setId(ResourcesIDUtil.generateViewId());
        youtubeVideoView.setTag("youtube_player_layout");
        return youtubeVideoView;
    }

    @Override
    public void onPlayClick(JsonObject jsonObject, View container) {
        // This must run before position is overwritten, so the reset can find the old row. It
        // removes the old player even when play is tapped again on the row that holds it.
        resetYoutubePlayer(-1);

        // list_position must equal the item's list index, since reset and videoPortrait use it
        // with getChildAt.
        position = jsonObject.get("list_position").getAsInt();

        // On Lollipop and later the row is placed 20 px below the list top; older versions scroll
        // it to the top.
        if (SDKVersionUtils.isGreaterorEqual(Build.VERSION_CODES.LOLLIPOP)) {
            listview.setSelectionFromTop(position, 20);
        } else {
            listview.setSelection(position);
        }
        // The play container must be a RelativeLayout; the holder is added over it with the news
        // media height.
        RelativeLayout relativeLayout = (RelativeLayout) container;
        RelativeLayout.LayoutParams mediaParam = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelOffset(R.dimen.kNewsViewH));
        FrameLayout frameLayout = youtubeVideoContainer();
        relativeLayout.addView(frameLayout, mediaParam);

        String videoId = jsonObject.get("youtube_video_id").getAsString();
        youTubeFragment = MyYouTubeFragment.newInstance(videoId, this, this, this, this);
        // commitAllowingStateLoss lets the player attach even after the state was saved, at the
        // cost of that transaction not being restored.
        getChildFragmentManager().beginTransaction().replace(frameLayout.getId(), youTubeFragment, "youTubeFragment").commitAllowingStateLoss();
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // Tapping a different row than the playing one removes the player first; passing the
        // tapped index keeps a tap on the playing row from stopping it.
        if (this.position != -1 && position != this.position) {
            resetYoutubePlayer(position);
        }

        // Only rows with a non-null detail_html open the detail screen; other taps do nothing
        // more.
        JsonObject result = dataArray.get(position);
        if (result != null) {
            JsonElement elment = result.get("detail_html");
            if (elment != null && !elment.isJsonNull()) {
                String sUrl = elment.getAsString();
                JsonObject post = result.get("post").getAsJsonObject();
                String title = "";
                // The title falls back to an empty string when post_title is missing or JSON null.
                title = post != null && post.has("post_title") && !post.get("post_title").isJsonNull() ? post.get("post_title").getAsString() : "";
                Intent intent = new Intent(getActivity(), NewsDetailActivity.class);
                intent.putExtra("title", title);
                intent.putExtra("url", sUrl);
                startActivityForResult(intent, TO_WEBVIEW);

                // The read flag is stored by post ID right after the detail screen is started.
                AppConfig.saveVideoReadFlag(post.get("ID").getAsLong());
            }
        }
    }

    /**
     * Leaves full screen first; then, unless indexPostion equals the tracked row, removes the
     * holder from that row if it is on screen and drops the player fragment. Callers pass -1 to
     * tear down fully, and with position already -1 only the full-screen step can happen.
     */
    private void resetYoutubePlayer(int indexPostion) {

        if (youTubeFragment != null && isFullScreen) {
            youTubeFragment.stop();
            videoPortrait();
            youTubeFragment.setFullScreen(false);
        }

        if (position != indexPostion) {
            if (listview != null) {
                int start = listview.getFirstVisiblePosition();
                int end = listview.getLastVisiblePosition();
                // Row views exist only for visible indexes, so the child is found by offset from
                // the first visible one: position 7 with first visible 5 is child 2. position
                // returns to -1 only when the row was visible.
                if ((position >= start) && (position <= end)) {
                    View view = listview.getChildAt(position - start);
                    View youtubePlayer = view.findViewWithTag("youtube_player_layout");
                    if (youtubePlayer != null) {
                        RelativeLayout relativeLayout = (RelativeLayout) view;
                        relativeLayout.removeView(youtubePlayer);
                    }
                    position = -1;
                }
            }
            // The player fragment is removed whether or not its row was on screen.
            FragmentManager fragmentManager = getChildFragmentManager();
            Fragment fragment = fragmentManager.findFragmentByTag("youTubeFragment");
            if (fragment != null) {
                fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
            }
            youTubeFragment = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            case Activity.RESULT_OK:
                if (requestCode == TO_WEBVIEW) {
                    baseAdapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {

        // On idle, the next page loads when at most 3 rows remain after the last visible one, the
        // list did not move up since the previous idle, the total is known and not yet reached,
        // and the footer is not already showing. With 10 rows and last visible 7, 10 - 1 - 7 = 2,
        // which is within 3.
        if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
            if((3 >= (baseAdapter.getCount() - 1 - lastItemIndex)) && preLastItemIndex <= lastItemIndex && totalNumber > 0 && baseAdapter.getCount() < totalNumber){
                if (loadingView.getVisibility() != View.VISIBLE) {
                    requestPageParam.setPageIndex(requestPageParam.getPageIndex()+ 1);
                    loadingShowCtr(true);
                    loadData();
                }
            }

            // Recorded on every idle, so the next idle can compare against it.
            preLastItemIndex = lastItemIndex;
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Indexes count the list's footer too, so with the footer visible lastItemIndex can equal
        // the adapter count.
        lastItemIndex = firstVisibleItem + visibleItemCount -1;
    }

    /**
     * Any action not matched below, including n_login_success, only redraws the rows.
     */
    class LoginBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent != null) {
                String action = intent.getAction();
                if ("n_youtube_player_reset".equals(action)) {
                    resetYoutubePlayer(-1);
                    JCVideoPlayer.releaseAllVideos();
                } else if ("n_portrait".equals(action) && getUserVisibleHint() && !isHidden()) {
                    listview.post(new Runnable() {
                        @Override
                        public void run() {
                            videoPortrait();
                        }
                    });
                } else if ("n_app_keydown_back".equals(action)) {  // 处于全屏模式(youtube)
                    // The back key only leaves YouTube full screen when a player exists and full
                    // screen is on.
                    if (youTubeFragment != null && isFullScreen) {
                        youTubeFragment.setFullScreen(false);
                    }
                } else {
                    if (baseAdapter != null) {
                        baseAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * Moves the player view back into its row after full screen. It finds or recreates the tagged
     * holder in the playing row, detaches the player view from its current parent and adds it to
     * that holder, then hides the activity's videoLy canvas. If the row is off screen, the player
     * view stays detached. The cast requires the host to be MainTabActivity.
     */
    private void videoPortrait() {

        MainTabActivity rootActivity = (MainTabActivity) getActivity();
        FrameLayout youtubeVideoView = null;
        if (listview != null) {
            int start = listview.getFirstVisiblePosition();
            int end = listview.getLastVisiblePosition();
            if ((position >= start) && (position <= end)) {
                View view = listview.getChildAt(position - start);
                View youtubePlayer = view.findViewWithTag("youtube_player_layout");
                if (youtubePlayer != null) {
                    youtubeVideoView = (FrameLayout) youtubePlayer;
                } else {
                    RelativeLayout relativeLayout = (RelativeLayout) view;
                    RelativeLayout.LayoutParams mediaParam = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelOffset(R.dimen.kNewsViewH));
                    youtubeVideoView = youtubeVideoContainer();
                    relativeLayout.addView(youtubeVideoView, mediaParam);

                }
            }
        }

        if (youTubeFragment != null) {
            View youtubeView = youTubeFragment.getView();
            // A view can have only one parent, so it is detached before being added to the holder.
            ViewParent vp = youtubeView.getParent();
            if (vp != null) {
                ViewGroup parent = (ViewGroup) vp;
                parent.removeView(youtubeView);
            }

            if (youtubeVideoView != null) {
                FrameLayout.LayoutParams mediaParam = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelOffset(R.dimen.kNewsViewH));
                youtubeVideoView.addView(youtubeView, mediaParam);
            }
        }

        FrameLayout autoVideoCanvas = (FrameLayout) rootActivity.findViewById(R.id.videoLy);
        autoVideoCanvas.setVisibility(View.GONE);
    }

    @Override
    public void onDestroyView() {
        Log.v(TAG, "onDestroyView");
        // Unregisters the receiver added in onCreateView, then cancels pending requests under the
        // tab name so no reply reaches the destroyed views.
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(getActivity());
        if (receiver != null) {
            lbm.unregisterReceiver(receiver);
        }
        App.cancelAllRequests(tabName);
        super.onDestroyView();
    }

    /**
     * Reads the cached page off the main thread, shows it, then starts the network refresh
     * whatever the outcome.
     */
    class LoadCache extends AsyncTask<String, String, List<JsonObject>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<JsonObject> doInBackground(String... params) {
            List<JsonObject> listData = null;
            SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(App.getInstance().getApplicationContext());
            // An absent or empty entry gives null, and so does a parse error.
            String value = preference.getString("k_vieo_channel_cache", "");
            if (!TextUtils.isEmpty(value)) {
                try {
                    Gson gson = new Gson();
                    JsonObject jo = gson.fromJson(value, new TypeToken<JsonObject>() {
                    }.getType());
                    listData = parseJson(jo);
                } catch (Exception e) {
                    LogUtil.e(TAG, "get auto news from cache,err:" + e);
                }
            }
            return listData;
        }

        @Override
        protected void onPostExecute(List<JsonObject> result) {
            super.onPostExecute(result);
            if (result != null) {
                // Cached rows replace any current ones in the shared list.
                dataArray.clear();
                dataArray.addAll(result);
                baseAdapter.notifyDataSetChanged();
            }
            // The auto refresh goes through onRefreshBegin, so page 1 is always requested, even
            // when no cache was found.
            mPtrFrame.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPtrFrame.autoRefresh();
                }
            }, 50);
        }
    }


    /**
     * Leaving the screen stops both the inline YouTube player and any JCVideoPlayer videos.
     */
    @Override
    public void onPause() {
        super.onPause();
        resetYoutubePlayer(-1);
        JCVideoPlayer.releaseAllVideos();
    }

    @Override
    public void onInvisible() {
        // Becoming invisible as a tab stops players the same way as a pause.
        super.onInvisible();
        resetYoutubePlayer(-1);
        JCVideoPlayer.releaseAllVideos();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only the hide transition stops players; showing again starts nothing.
        if (hidden) {
            resetYoutubePlayer(-1);
            JCVideoPlayer.releaseAllVideos();
        }
    }

    @Override
    public View getScrollableView() {
        return listview;
    }

    /**
     * A failed player start removes its holder and fragment.
     */
    @Override
    public void initializedFail(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
        resetYoutubePlayer(-1);
    }

    @Override
    public void initializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player,
                                      boolean wasRestored) {

    }

    @Override
    public void onPlaying() {

    }

    @Override
    public void onPaused() {

    }

    @Override
    public void onStopped() {
        LogUtil.d("====", "onStopped");
    }

    @Override
    public void onBuffering(boolean b) {

    }

    @Override
    public void onSeekTo(int i) {

    }

    @Override
    public void onLoading() {

    }

    @Override
    public void onLoaded(String s) {

    }

    @Override
    public void onAdStarted() {
    }

    @Override
    public void onVideoStarted() {
    }

    @Override
    public void onVideoEnded() {
        LogUtil.d(TAG, "onVideoEnded");
        // The finished video's holder and fragment are removed, so the row returns to its cover.
        resetYoutubePlayer(-1);
    }

    @Override
    public void onError(YouTubePlayer.ErrorReason errorReason) {
        // The error reason's name is shown as a toast, and then the player is torn down.
        String tip = errorReason.toString();
        ToastUtil.showMessage(tip);
        resetYoutubePlayer(-1);
    }

    @Override
    public void onFullscreen(boolean onFULLScreen) {
        // Records the mode for reset and back handling and sends it out through BroadcastManager.
        isFullScreen = onFULLScreen;
        BroadcastManager.broadCastYoutubeScreen(App.getInstance().getApplicationContext(), isFullScreen);
    }

    /**
     * Binds rows with video_coverflow_list_item; getView hands each row to the base class
     * getContentView, and the count is the base class count.
     */
    class VideoAdapter extends VideoDetailAdapter {

        public VideoAdapter(Context mCtx, List<JsonObject> listData, VideoPlayEvent mEvent, int[] dimens) {
            super(mCtx, listData, R.layout.video_coverflow_list_item, mEvent, dimens);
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
