/*
 * Sends in-app events between screens as local broadcasts. Each static method builds an Intent
 * whose action is one of the constants below, optionally attaches extras, and hands it to the
 * LocalBroadcastManager obtained for a Context. Listeners elsewhere register for these action
 * strings and read extras by the keys used here, so the constant values and extra keys form the
 * contract between sender and receiver. No state is kept between calls; each method fetches the
 * manager and sends once.
 */
package com.lorritix.autoapp.util;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.lorritix.autoapp.App;
import com.google.gson.JsonObject;

/**
 * Local Broadcast Manager
 */

public class BroadcastManager {
    /**
     * Action names that receivers put in their IntentFilter; matching is on the string value, so
     * listeners should reference these constants rather than retyping the text.
     */
    public static final String CITY_CHANGE="n_city_change";//城市切换
    public static final String LANGUAGE_CHANGE="n_language_change";//语言切换
    public static final String LOGIN_SUCCESS="n_login_success";//登录成功
    public static final String SIGNOUT_SUCCESS="n_singout_success";//注销成功
    public static final String MAIN_TAB_VISIBILITY="n_main_tab_visibility";//修改主界面下方TAB可见状态
    public static final String MAIN_TAB_CHANGE="n_main_tab_change";//修改主界面tab
    public static final String MYGARAGE_FAV_TAB="n_mygarage_fav_tab";//favorite
    public static final String MYGARAGE_COMPARE_TAB="n_mygarage_compare_tab";//MyGarage->compare
    public static final String FAV_EVENT="n_fav_event";//收藏/取消收藏事件
    public static final String FAV_EVENT_REFRESH="n_fav_event_refresh";//收藏/取消收藏事件
    public static final String REVIEW_SEND_REFRESH="n_review_send_refresh";//发表评论事件
    public static final String DELETE_COMPARE="n_delete_compare";//删除对比事件
    public static final String ADD_COMPARE="n_add_compare";//添加对比事件
    public static final String MY_CAR_EVENT_REFRESH="n_my_car_event_refres";//我的车辆刷新
    public static final String POSTAD_NEXT="n_postad_next";//提交广告下一步
    public static final String POSTAD_CAR="n_postad_car";//提交广告选择车型
    public static final String YOUTUBE_PLAYER_RESET="n_youtube_player_reset";//YOUTUBE播放停止重置
    public static final String ACTIVITY_PORTRAIT="n_portrait";//设备旋转竖屏
    public static final String APP_KEYDOWN_BACK="n_app_keydown_back";//设备back按键事件
    public static final String YOUTUBE_PLAYER_SCREEN_P_L="n_youtube_player_sreen_p_l";//youtube横竖屏转换





    /**
     * Unlike the other senders this takes no Context and uses the application context from App's
     * singleton, so it can be called from code without a Context but depends on App.getInstance()
     * being set up first.
     */
    public static void broadcastCityChange(){
        LocalBroadcastManager bm= LocalBroadcastManager.getInstance(App.getInstance().getApplicationContext());
        Intent intent=new Intent();
        intent.setAction(CITY_CHANGE);
        // sendBroadcast only queues delivery to receivers registered for the action and returns
        // before they run, so callers cannot rely on listeners having reacted when this returns.
        bm.sendBroadcast(intent);
    }



    public static void broadCastLanguageChange(Context context){
        LocalBroadcastManager bm= LocalBroadcastManager.getInstance(context);
        Intent intent=new Intent();
        intent.setAction(LANGUAGE_CHANGE);
        bm.sendBroadcast(intent);
    }

    public static void broadCastLoginSuccess(Context context){
        LocalBroadcastManager bm= LocalBroadcastManager.getInstance(context);
        Intent intent=new Intent();
        intent.setAction(LOGIN_SUCCESS);
        bm.sendBroadcast(intent);
    }

    public static void broadCastSingOutSuccess(Context context){
        LocalBroadcastManager bm= LocalBroadcastManager.getInstance(context);
        Intent intent=new Intent();
        intent.setAction(SIGNOUT_SUCCESS);
        bm.sendBroadcast(intent);
    }

    /**
     * Receivers read the flag under the key "visible"; true and false both go out under the same
     * action, so one listener handles showing and hiding.
     */
    public static void broadCastMainTabVisibility(Context context,boolean v){
        LocalBroadcastManager bm= LocalBroadcastManager.getInstance(context);
        Intent intent=new Intent();
        intent.putExtra("visible",v);
        intent.setAction(MAIN_TAB_VISIBILITY);
        bm.sendBroadcast(intent);
    }

    public static void broadCastMainTabChane(Context context,int index){
        LocalBroadcastManager bm= LocalBroadcastManager.getInstance(context);
        Intent intent=new Intent();
        // The index is sent unchecked under "tab_index"; whether it names an existing tab is left
        // to the receiver.
        intent.putExtra("tab_index",index);
        intent.setAction(MAIN_TAB_CHANGE);
        bm.sendBroadcast(intent);
    }

    public static void broadCastMyFavTabChane(Context context){
        LocalBroadcastManager bm= LocalBroadcastManager.getInstance(context);
        Intent intent=new Intent();
        intent.setAction(MYGARAGE_FAV_TAB);
        bm.sendBroadcast(intent);
    }
    public static void broadCastCompareTabChane(Context context){
        LocalBroadcastManager bm= LocalBroadcastManager.getInstance(context);
        Intent intent=new Intent();
        intent.setAction(MYGARAGE_COMPARE_TAB);
        bm.sendBroadcast(intent);
    }
    /**
     * isAdd tells listeners whether the item was favorited or unfavorited. The Gson object travels
     * as its JSON text via toString(), so receivers must parse it again; a null obj throws
     * NullPointerException before anything is sent.
     */
    public static void broadCastFavEvent(Context context, JsonObject obj,boolean isAdd){
        LocalBroadcastManager bm= LocalBroadcastManager.getInstance(context);
        Intent intent=new Intent();
        intent.putExtra("is_add",isAdd);
        intent.putExtra("json",obj.toString());
        intent.setAction(FAV_EVENT);
        bm.sendBroadcast(intent);
    }

    /**
     * Carries only the list position under "position", so the receiver must already hold the list
     * that the position indexes into.
     */
    public static void broadCastFavEventRefresh(Context context,int position){
        LocalBroadcastManager bm= LocalBroadcastManager.getInstance(context);
        Intent intent=new Intent();
        intent.putExtra("position",position);
        intent.setAction(FAV_EVENT_REFRESH);
        bm.sendBroadcast(intent);
    }

    /**
     * Sends the post id and the comment text as separate extras; a null comment is passed through
     * as is, so receivers should allow for it.
     */
    public static void broadCastCommentRefresh(Context context,int post_id,String comment){
        LocalBroadcastManager bm= LocalBroadcastManager.getInstance(context);
        Intent intent=new Intent();
        intent.putExtra("post_id",post_id);
        intent.putExtra("comment",comment);
        intent.setAction(REVIEW_SEND_REFRESH);
        bm.sendBroadcast(intent);
    }

    /**
     * Carries no extras; listeners learn only that the compare list changed and must reload it
     * themselves.
     */
    public static void broadCastDelCompare(Context context){
        LocalBroadcastManager bm= LocalBroadcastManager.getInstance(context);
        Intent intent=new Intent();
        intent.setAction(DELETE_COMPARE);
        bm.sendBroadcast(intent);
    }

    public static void broadCastAddCompare(Context context){
        LocalBroadcastManager bm= LocalBroadcastManager.getInstance(context);
        Intent intent=new Intent();
        intent.setAction(ADD_COMPARE);
        bm.sendBroadcast(intent);
    }

    public static void broadCastMyCarEvent(Context context){
        LocalBroadcastManager bm= LocalBroadcastManager.getInstance(context);
        Intent intent=new Intent();
        intent.setAction(MY_CAR_EVENT_REFRESH);
        bm.sendBroadcast(intent);
    }

    /**
     * The ad-posting steps are driven by these action-only broadcasts, so the listener decides
     * what the next step is.
     */
    public static void broadCastPostAdNext(Context context){
        LocalBroadcastManager bm= LocalBroadcastManager.getInstance(context);
        Intent intent=new Intent();
        intent.setAction(POSTAD_NEXT);
        bm.sendBroadcast(intent);
    }

    public static void broadCastPostAdCar(Context context){
        LocalBroadcastManager bm= LocalBroadcastManager.getInstance(context);
        Intent intent=new Intent();
        intent.setAction(POSTAD_CAR);
        bm.sendBroadcast(intent);
    }


    /**
     * Action-only signal; any player registered for it resets itself, so several players can be
     * reset by one call.
     */
    public static void broadCastResetYoutubePlayer(Context context){
        LocalBroadcastManager bm= LocalBroadcastManager.getInstance(context);
        Intent intent=new Intent();
        intent.setAction(YOUTUBE_PLAYER_RESET);
        bm.sendBroadcast(intent);
    }

    public static void broadCastORientationPortrait(Context context){
        LocalBroadcastManager bm= LocalBroadcastManager.getInstance(context);
        Intent intent=new Intent();
        intent.setAction(ACTIVITY_PORTRAIT);
        bm.sendBroadcast(intent);
    }

    /**
     * Relays a back-key press as an event, so screens that registered can react to it without
     * owning the key handling.
     */
    public static void broadCastAppBack(Context context){
        LocalBroadcastManager bm= LocalBroadcastManager.getInstance(context);
        Intent intent=new Intent();
        intent.setAction(APP_KEYDOWN_BACK);
        bm.sendBroadcast(intent);
    }

    /**
     * The boolean under "full_screen" tells the listener which orientation to switch to; true
     * means full screen. Setting the action after the extra makes no difference to delivery.
     */
    public static void broadCastYoutubeScreen(Context context,boolean isFullScreen){
        LocalBroadcastManager bm= LocalBroadcastManager.getInstance(context);
        Intent intent=new Intent();
        intent.setAction(YOUTUBE_PLAYER_SCREEN_P_L);
        intent.putExtra("full_screen",isFullScreen);
        bm.sendBroadcast(intent);
    }

}
