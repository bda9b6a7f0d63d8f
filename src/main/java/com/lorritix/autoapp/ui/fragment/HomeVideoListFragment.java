/*
 * Shows a paged list of videos fetched over HTTP and lets one row at a time host an inline YouTube
 * player. loadData appends each page's JSON objects to dataArray. A row tap opens
 * NewsDetailActivity, while a play tap (onPlayClick) inserts a black tagged container into that
 * row and puts a MyYouTubeFragment child into it. The fields position and youTubeFragment together
 * name the row and fragment holding the player. resetYoutubePlayer clears both; it runs when the
 * fragment pauses, hides or goes invisible, on player failure or end, and before a new player
 * starts. Fullscreen state comes from the player's onFullscreen callback and is broadcast
 * app-wide, and videoPortrait moves the player view back into its row.
 */
package com.lorritix.autoapp.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorritix.autoapp.App;
import com.lorritix.autoapp.R;
import com.lorritix.autoapp.network.HttpClient;
import com.lorritix.autoapp.ui.MainTabActivity;
import com.lorritix.autoapp.ui.NewsDetailActivity;
import com.lorritix.autoapp.ui.adapter.VideoDetailAdapter;
import com.lorritix.autoapp.ui.common.SDKVersionUtils;
import com.lorritix.autoapp.util.AppConfig;
import com.lorritix.autoapp.util.BroadcastManager;
import com.lorritix.autoapp.util.DeviceUtil;
import com.lorritix.autoapp.util.LogUtil;
import com.lorritix.autoapp.util.ResourcesIDUtil;
import com.lorritix.autoapp.util.ToastUtil;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.util.List;

/**
 * Acts as the listener for the adapter's play taps, list row taps and the YouTube player's
 * playback, state, initialization and fullscreen callbacks, so all player events land here and can
 * tear the inline player down.
 */
public class HomeVideoListFragment extends HomeStickyFrame implements VideoDetailAdapter.VideoPlayEvent,
        View.OnClickListener, AdapterView.OnItemClickListener, YouTubePlayer.PlaybackEventListener,
        YouTubePlayer.PlayerStateChangeListener, MyYouTubeFragment.CustYouTubeInitializedListener, YouTubePlayer.OnFullscreenListener {
    protected static String TAG = HomeVideoListFragment.class.getSimpleName();

    /**
     * Request code for NewsDetailActivity; onActivityResult refreshes the list only for this code
     * with RESULT_OK.
     */
    private final int TO_WEBVIEW = 9;

    /**
     * List row that hosts the inline player, or -1 when none does; set from the tapped item's
     * list_position in onPlayClick and cleared in resetYoutubePlayer when that row is on screen.
     */
    protected int position = -1;

    /**
     * Child fragment showing the inline player, or null when there is none; it is added under the
     * tag youTubeFragment so reset can find it through the child fragment manager.
     */
    private MyYouTubeFragment youTubeFragment;

    /**
     * Mirrors the player's last fullscreen report from onFullscreen; reset and videoFullScreen
     * read it to decide whether to leave or change fullscreen.
     */
    private boolean isFullScreen;

    public HomeVideoListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // The footer's click handler is this fragment's onClick, which is empty, so footer taps do
        // nothing here.
        footerLoadingView.setOnClickListener(this);
        listview.setOnItemClickListener(this);
        return rootView;
    }

    @Override
    protected BaseAdapter getAdapter() {
        // Passes this fragment as the VideoPlayEvent, so play taps inside rows call onPlayClick.
        return new VideoAdapter(getActivity(), dataArray, this, DeviceUtil.getScreenSize(getActivity()));
    }

    @Override
    protected void lazyLoad() {
        // Fetches only once the view is prepared and visible and the list is still empty, so
        // returning to a tab that already has videos does not refetch.
        if (isPrepared && isVisible && dataArray.size() == 0) {
            loadData();
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing stops both player kinds: the inline YouTube player is reset with -1 so no row is
        // kept, and any JCVideoPlayer playback is released.
        resetYoutubePlayer(-1);
        JCVideoPlayer.releaseAllVideos();
    }

    @Override
    protected void onInvisible() {
        super.onInvisible();
        // Leaving the tab stops playback the same way as onPause.
        resetYoutubePlayer(-1);
        JCVideoPlayer.releaseAllVideos();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only hiding tears the players down; showing again does nothing here.
        if (hidden) {
            resetYoutubePlayer(-1);
            JCVideoPlayer.releaseAllVideos();
        }
    }

    @Override
    public void resetYoutubePlayer(final int position) {
        // A fullscreen player is first stopped and returned to its row through videoPortrait,
        // which also hides the activity's videoLy frame, before anything is removed.
        if (youTubeFragment != null) {
            if (isFullScreen) {
                youTubeFragment.stop();
                videoPortrait();
                youTubeFragment.setFullScreen(false);
            }
        }
        // The row given keeps the player and its fragment (a play tap passes -1, so it never
        // keeps one).
        if (this.position == position) {
            return;
        }

        FragmentManager fragmentManager;
        if (listview != null) {
            // The host row's view exists only while it is on screen, and getChildAt takes an index
            // relative to the first visible row, e.g. host row 12 with first visible row 10 gives
            // child 2.
            int first = listview.getFirstVisiblePosition();
            int end = listview.getLastVisiblePosition();
            if (HomeVideoListFragment.this.position >= first && HomeVideoListFragment.this.position <= end) {
                View view = listview.getChildAt(HomeVideoListFragment.this.position - first);
                View layout = view.findViewWithTag("youtube_player_layout");
                if (layout != null) {
                    // The container was added directly to the row's RelativeLayout in onPlayClick
                    // or videoPortrait, so it is removed from that same view.
                    RelativeLayout relativeLayout = (RelativeLayout) view;
                    relativeLayout.removeView(layout);
                }
                // position is cleared only inside this visible-row branch, while the fragment
                // below is removed either way.
                this.position = -1;
            }
        }

        fragmentManager = getChildFragmentManager();
        Fragment youtube = fragmentManager.findFragmentByTag("youTubeFragment");
        if (youtube != null) {
            // commitAllowingStateLoss lets the removal go ahead without throwing if the activity
            // has already saved its state.
            fragmentManager.beginTransaction().remove(youtube).commitAllowingStateLoss();
        }
        youTubeFragment = null;
    }


    @Override
    public void videoPortrait() {
        // Assumes the host activity is MainTabActivity, which owns the videoLy frame hidden at the
        // end.
        MainTabActivity parent = (MainTabActivity) getActivity();
        FrameLayout layout = null;
        if (listview != null) {
            int first = listview.getFirstVisiblePosition();
            int end = listview.getLastVisiblePosition();
            // When the host row is visible, its tagged container is reused, or a fresh one filling
            // the whole row is added if the row has none.
            if (this.position >= first && this.position <= end) {
                View view = listview.getChildAt(this.position - first);
                View v = view.findViewWithTag("youtube_player_layout");
                if (v != null) {
                    layout = (FrameLayout) v;
                } else {
                    RelativeLayout parentRelativeLayout = (RelativeLayout) view;
                    RelativeLayout.LayoutParams dynamicFrameLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    layout = youtubeVideoContainer();
                    parentRelativeLayout.addView(layout, dynamicFrameLayoutParams);
                }
            }
        }
        if (youTubeFragment != null) {
            View playerView = youTubeFragment.getView();
            // A view can have only one parent, so the player view is detached first and then added
            // to the row container at the kNewsViewH height; it stays detached when the host row
            // is off screen.
            ViewGroup playerParent = (ViewGroup) playerView.getParent();
            if (playerParent != null) {
                playerParent.removeView(playerView);
            }
            if (layout != null) {
                layout.addView(playerView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        getResources().getDimensionPixelOffset(R.dimen.kNewsViewH)));
            }
        }
        // The activity-level videoLy frame is hidden whether or not the player could be put back
        // into a row.
        FrameLayout frameLayout = (FrameLayout) parent.findViewById(R.id.videoLy);
        frameLayout.setVisibility(View.GONE);
    }

    @Override
    public void videoFullScreen(boolean isFullScreen) {
        // Forwards a fullscreen change only while the player already reports fullscreen, so this
        // call cannot enter fullscreen from portrait.
        if (youTubeFragment != null && this.isFullScreen) {
            youTubeFragment.setFullScreen(isFullScreen);
        }
    }


    /**
     * videolist的点击事件
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Taps are ignored while no data is loaded.
        if (i >= 0 && dataArray.size() > 0) {
            //新item click 重置旧的youtube
            if (position != -1 && i != position) {
                // Passing the tapped row i, which differs from position here, makes reset tear the
                // old player down instead of returning early.
                resetYoutubePlayer(i);
            }
            JsonObject obj = dataArray.get(i);
            if (obj == null) return;
            JsonElement elment;
            elment = obj.get("detail_html");
            // Rows without a detail_html URL cannot be opened, so the tap is dropped.
            if (elment == null || elment.isJsonNull()) return;
            String sUrl;
            sUrl = elment.getAsString();

            JsonObject tempJO = obj.get("post").getAsJsonObject();
            // post_title is optional; an empty title is sent when it is missing or JSON null.
            String sUrl_title = "";

            if (tempJO != null) {
                if (tempJO.has("post_title")
                        && !tempJO.get("post_title").isJsonNull()) {
                    sUrl_title = tempJO.get("post_title").getAsString();
                }
            }


            Intent intent = new Intent(getActivity(), NewsDetailActivity.class);
            intent.putExtra("title", sUrl_title);
            intent.putExtra("url", sUrl);
            startActivityForResult(intent, TO_WEBVIEW);
            // The row is marked read right after launching, keyed by the post's numeric ID.
            AppConfig.saveVideoReadFlag(tempJO.get("ID").getAsLong());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK)
            switch (requestCode) {
                case TO_WEBVIEW:
                    // Rebuilds the rows from current data after the detail screen returns OK.
                    baseAdapter.notifyDataSetChanged();
                    break;
            }
    }

    @Override
    protected void loadData() {
        // The header spinner shows only for a load into an empty list.
        if (dataArray.size() == 0)
            headerLoadingView.setVisibility(View.VISIBLE);

        HttpClient.getInstance().reqRecentVideos(tabName,
                requestPageParam, new Response.Listener<JsonObject>() {
                    @Override
                    public void onResponse(JsonObject jsonObject) {
                        // Page 1 means a refresh: existing rows and the total are dropped before
                        // the new page is appended.
                        if (requestPageParam.getPageIndex() == 1) {
                            if (dataArray != null)
                                dataArray.clear();
                            totalNumber = 0;
                        }
                        JsonArray array = null;
                        JsonElement elment;
                        if (jsonObject != null) {
                            elment = jsonObject.get("categorynews_list");
                            if (elment != null)
                                array = elment.getAsJsonArray();
                        }

                        loadingShowCtr(false);
                        if (array == null || array.size() == 0) {
                            // An empty or missing list steps the page index back by one, e.g. 4
                            // becomes 3, while 1 stays 1, so the index does not stay past the last
                            // page that returned data.
                            requestPageParam.setPageIndex(requestPageParam.getPageIndex() > 1 ? requestPageParam.getPageIndex() - 1 : requestPageParam.getPageIndex());
                        } else {
                            // The total is taken from the response only when it carried items.
                            totalNumber = jsonObject.get("categorynews_total_number").getAsInt();
                            for (int i = 0; i < array.size(); i++) {
                                elment = array.get(i);
                                dataArray.add(elment.getAsJsonObject());
                            }

                        }

                        // Refreshes in every case, so the cleared list after a page-1 refresh with
                        // no items is shown too.
                        baseAdapter.notifyDataSetChanged();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        LogUtil.e(TAG, "reqRecentVideos,err" + volleyError);

                        // A failed request rolls the page index back the same way as an empty
                        // response.
                        requestPageParam.setPageIndex(requestPageParam.getPageIndex() > 1 ? requestPageParam.getPageIndex() - 1 : requestPageParam.getPageIndex());
                        loadingShowCtr(false);
                        ToastUtil.showMessage(getString(R.string.Request_TimeOut));
                    }
                });
    }

    private FrameLayout youtubeVideoContainer() {
        FrameLayout frameLayout = new FrameLayout(getActivity());
        frameLayout.setBackgroundColor(Color.BLACK);
        // A generated id is needed because the fragment transaction in onPlayClick targets the
        // container by id; the tag lets reset and videoPortrait find it again within a row.
        int id = ResourcesIDUtil.generateViewId();
        frameLayout.setId(id);
        frameLayout.setTag("youtube_player_layout");
        return frameLayout;
    }

    @Override
    public void onPlayClick(JsonObject object, View container) {
        // Reset runs before position is updated, so it can still find and clear the previous row,
        // also when play is tapped again on the row that holds it.
        resetYoutubePlayer(-1);
        // list_position from the item object names the row this player belongs to.
        position = object.get("list_position").getAsInt();
        if (SDKVersionUtils.isGreaterorEqual(Build.VERSION_CODES.LOLLIPOP)) {
            // On Lollipop and later the row is scrolled near the top, 20 pixels down; older
            // versions just select it.
            listview.setSelectionFromTop(position, 20);
        } else {
            listview.setSelection(position);
        }

        RelativeLayout parentRelativeLayout = (RelativeLayout) container;
        // The container height is the fixed kNewsViewH dimension, the same height videoPortrait
        // uses for the player view.
        RelativeLayout.LayoutParams dynamicFrameLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelOffset(R.dimen.kNewsViewH));
        FrameLayout frameLayout = youtubeVideoContainer();
        parentRelativeLayout.addView(frameLayout, dynamicFrameLayoutParams);

        String videoId = object.get("youtube_video_id").getAsString();
        // This fragment fills all four listener roles, so playback, state, initialization and
        // fullscreen callbacks all arrive in the methods below.
        youTubeFragment = MyYouTubeFragment.newInstance(videoId, this, this, this, this);
        // The tag youTubeFragment is what resetYoutubePlayer looks up to remove this fragment.
        getChildFragmentManager().beginTransaction().replace(frameLayout.getId(), youTubeFragment, "youTubeFragment").commitAllowingStateLoss();
    }


    /**
     * Binds rows with the video_coverflow_list_item layout, and getView hands every row to the
     * base class's getContentView.
     */
    class VideoAdapter extends VideoDetailAdapter {

        public VideoAdapter(Context acontext, List<JsonObject> dataArray, VideoPlayEvent videoPlayEvent, int[] screenSize) {
            super(acontext, dataArray, R.layout.video_coverflow_list_item, videoPlayEvent, screenSize);
        }

        @Override
        public int getCount() {
            return super.getCount();
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup viewGroup) {
            return getContentView(position, convertView,
                    viewGroup);
        }


    }

    @Override
    public View getScrollableView() {
        return listview;
    }

    @Override
    public void initializedFail(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {
        // A player that fails to initialize is removed at once along with its container.
        resetYoutubePlayer(-1);
    }

    @Override
    public void initializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean b) {

    }

    @Override
    public void onPlaying() {

    }

    @Override
    public void onPaused() {

    }

    @Override
    public void onStopped() {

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
        // When the video ends, the inline player and its container are removed, returning the row
        // to its plain state.
        resetYoutubePlayer(-1);
    }

    @Override
    public void onError(YouTubePlayer.ErrorReason errorReason) {
        // The error reason's name is shown to the user before the player is removed.
        ToastUtil.showMessage(errorReason.toString());
        resetYoutubePlayer(-1);
    }

    @Override
    public void onFullscreen(boolean isFullScreen) {
        // Stores the player's fullscreen state and broadcasts it through the application context
        // so receivers outside this fragment can react.
        this.isFullScreen = isFullScreen;
        BroadcastManager.broadCastYoutubeScreen(App.getInstance().getApplicationContext(), this.isFullScreen);
    }
}
