/*
 * Runs the app's main screen: five tabs in a fragment tab host, each with a radio button, plus a
 * floating button that shows the favourites count. The radio buttons, the tab host and the button
 * are kept in step by switchTabChoosed and switchContent. Input comes from onClick and from local
 * broadcasts handled by ListenerReceiver, which switch tabs, show or hide the tab bar, record
 * favourites and restart the app when the language changes. The static mCurrntTabInt records the
 * selected tab; onCreate sets it to 0, finish and onDestroy set it to -1, and back handling and
 * onResume read it. Other work here is a delayed fetch of search options, a login and quota check
 * before posting an ad, an animation that flies a favourite into the button, a settings action
 * sheet and an exit confirmation.
 */
package com.lorritix.autoapp.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TabHost;

import cc.cloudist.acplibrary.ACProgressConstant;
import cc.cloudist.acplibrary.ACProgressFlower;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorritix.autoapp.App;
import com.lorritix.autoapp.R;
import com.lorritix.autoapp.dataModel.CarSearchOptions;
import com.lorritix.autoapp.dataModel.Language;
import com.lorritix.autoapp.dataModel.PostRequiredModel;
import com.lorritix.autoapp.dataModel.RequestSendMail;
import com.lorritix.autoapp.dataModel.UserInfo;
import com.lorritix.autoapp.dataModel.UserInfoCarNumberEntity;
import com.lorritix.autoapp.network.HttpClient;
import com.lorritix.autoapp.ui.dialog.ECAlertDialog;
import com.lorritix.autoapp.ui.dialog.FavouriteListDialog;
import com.lorritix.autoapp.ui.fragment.MyFragmentTabHost;
import com.lorritix.autoapp.ui.view.ColorView;
import com.lorritix.autoapp.ui.view.FloatingButtonDragLayout;
import com.lorritix.autoapp.util.AppConfig;
import com.lorritix.autoapp.util.BroadcastManager;
import com.lorritix.autoapp.util.LogUtil;
import com.lorritix.autoapp.util.SnackBarUtil;
import com.lorritix.autoapp.util.Strings;
import com.lorritix.autoapp.util.ToastUtil;
import com.lorritix.autoapp.util.ToolsUtils;
import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.github.mrengineer13.snackbar.SnackBar;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

public class MainTabActivity extends ECSuperActivity implements View.OnClickListener,
        TabHost.OnTabChangeListener {
    private static String TAG = MainTabActivity.class.getSimpleName();
    private Button fabButton;
    private ListenerReceiver receiver;

    /**
     * Request code given to startActivityForResult in toFeedback. onActivityResult matches it to
     * pick up the mail to send.
     */
    private final int TO_SENDEMAIL = 6;
    /**
     * Value of the "launcher_from" extra, or 0 when the intent has no such extra.
     */
    private int isFirstLogin = 0;
    /**
     * Screen size in pixels. onCreate overwrites both values from the display metrics, and onClick
     * uses them to size the favourites dialog to the full screen.
     */
    private int screenWidth = 0, screenHeight = 320;
    /**
     * Index of the selected tab, 0 to 4, or -1 after finish or onDestroy. The field is static, so
     * every instance of this activity shares the same value.
     */
    private static int mCurrntTabInt = 0;

    private RadioButton tabButton1;
    private RadioButton tabButton2;
    private RadioButton tabButton3;
    private RadioButton tabButton4;
    private RadioButton tabButton5;
    private MyFragmentTabHost tabhost;
    /**
     * Fragment of the current tab, found by its tag in onTabChanged. onBackPressed uses it to let
     * the search tab close its popup.
     */
    private Fragment currFragment;

    /**
     * Built by createActionSheet: one sheet for logged-in users, which includes sign-out, and one
     * for guests. onBackPressed dismisses whichever sheet is showing before it does anything else.
     */
    private AlertView loginAlertView;
    private AlertView noLoginAlertView;

    private LinearLayout tabContainer;


    /**
     * Runs `runnable` 10 seconds after onCreate. onDestroy removes the callback, so the fetch is
     * not started after the activity is gone.
     */
    private Handler mHander;

    /**
     * Set from the "n_youtube_player_sreen_p_l" broadcast. While it is true, Back sends an
     * app-back broadcast instead of asking whether to exit.
     */
    private boolean videoPlayFullScreen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            String FRAGMENTS_TAG = "Android:support:fragments";
            savedInstanceState.remove(FRAGMENTS_TAG);
        }
        // On KitKat and later, the layout extends under the status bar and the status bar is made
        // translucent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//在4.4版本设置
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            setTranslucentStatus(true);
        }

        if (getIntent() != null) {
            isFirstLogin = getIntent().getIntExtra("launcher_from", 0);
        }

        // Applies the stored language to this activity. If no language is stored, this step is
        // skipped.
        Language language = AppConfig.getCurrentLanguage();
        if (language != null) {
            ToolsUtils.switchLanguage(language.getFlag(), this);
        }

        getTopBarView().setVisibility(View.GONE);
        // Reads the full display size in pixels. onClick uses it later to make the favourites
        // dialog fill the screen.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        // initViews must run before switchTabChoosed, because that method uses the tab buttons and
        // fabButton.
        initViews();
        // Set here because the static field may still hold a value left by an earlier instance,
        // such as -1 after finish.
        mCurrntTabInt = 0;

        switchTabChoosed(mCurrntTabInt);
        // Receives the local broadcasts other screens send to control this activity. onDestroy
        // unregisters it.
        receiver = new ListenerReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("n_language_change");
        filter.addAction("n_main_tab_visibility");
        filter.addAction("n_main_tab_change");
        filter.addAction("n_fav_event");
        filter.addAction("n_mygarage_fav_tab");
        filter.addAction("n_mygarage_compare_tab");
        filter.addAction("n_youtube_player_sreen_p_l");
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        broadcastManager.registerReceiver(receiver, filter);

        mHander = new Handler();
        // The search-options request starts 10 seconds after creation rather than during start-up.
        mHander.postDelayed(runnable, 10000);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    /**
     * 设置透明状态
     *
     * @param on
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    /**
     * Connects the five tab buttons and the fab to onClick and registers the five tab fragments.
     * Tab indexes 0 to 4 follow the order of the addTab calls, which switchContent relies on. The
     * spec tags "tag1" to "tag5" are the fragment tags that onTabChanged looks up.
     */
    private void initViews() {
        tabContainer = (LinearLayout) findViewById(R.id.tab_item_container);

        tabButton1 = (RadioButton) findViewById(R.id.tabText);
        tabButton1.setOnClickListener(this);
        tabButton2 = (RadioButton) findViewById(R.id.tabText2);
        tabButton2.setOnClickListener(this);
        tabButton3 = (RadioButton) findViewById(R.id.tabText3);
        tabButton3.setOnClickListener(this);
        tabButton4 = (RadioButton) findViewById(R.id.tabText4);
        tabButton4.setOnClickListener(this);
        tabButton5 = (RadioButton) findViewById(R.id.tabText5);
        tabButton5.setOnClickListener(this);

        tabhost = (MyFragmentTabHost) findViewById(android.R.id.tabhost);
        tabhost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);
        tabhost.getTabWidget().setDividerDrawable(null);
        tabhost.setOnTabChangedListener(this);
        tabhost.addTab(tabhost.newTabSpec("tag1").setIndicator("0"),
                TabHomeActivity.class, null);
        tabhost.addTab(tabhost.newTabSpec("tag2").setIndicator("1"),
                TabSearchActivity.class, null);
        tabhost.addTab(tabhost.newTabSpec("tag3").setIndicator("2"),
                TabPostAdActivity.class, null);
        tabhost.addTab(tabhost.newTabSpec("tag4").setIndicator("3"),
                TabAutoNewsActivity.class, null);
        tabhost.addTab(tabhost.newTabSpec("tag5").setIndicator("4"),
                TabMyGarageActivity.class, null);

        fabButton = (Button) findViewById(R.id.fab);
        fabButton.setOnClickListener(this);
    }

    /**
     * Updates the checked buttons first, then shows the fragment. Both steps write mCurrntTabInt.
     */
    private void switchTab(int tabId) {
        switchTabChoosed(tabId);
        switchContent(tabId);
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        // Checks the orientation of the screen
        super.onConfigurationChanged(newConfig);
        Language language = AppConfig.getCurrentLanguage();
        if (language != null) {
            ToolsUtils.switchLanguage(language.getFlag(), this);
        }
        ColorView statusBarView = getStatusBarView();
        // The status bar view is hidden in landscape and shown in portrait. Below KitKat it is
        // always hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            statusBarView.setVisibility(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ?
                    View.GONE : View.VISIBLE);
        } else {
            statusBarView.setVisibility(View.GONE);
        }

        // In portrait, other screens are told by broadcast and the system UI is shown again. In
        // landscape, the tab host requests fullscreen, which hides the status bar.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {//竖向，现实UI
            BroadcastManager.broadCastORientationPortrait(this);
            tabhost.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }else{
            tabhost.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    @Override
    public void onClick(View v) {
        if (v instanceof RadioButton) {
            RadioButton button = ((RadioButton) v);
            int checkedId = button.getId();
            switch (checkedId) {
                case R.id.tabText:
                    switchTabChoosed(0);
                    switchContent(0);
                    break;
                case R.id.tabText2:
                    switchTabChoosed(1);
                    switchContent(1);
                    break;
                case R.id.tabText3:
                    //进入这个tab，需要判断用户是否有登录，
                    UserInfo userInfo = App.getInstance().getUserInfo();
                    if (userInfo == null) {
                        Intent loginIntent = new Intent(this, AccountActivity.class);
                        startActivity(loginIntent);
                        switchTab(mCurrntTabInt);
                    } else {
                        UserInfoCarNumberEntity numberEntity = userInfo.getUser_cars_numbers();
                        // Checks the user's car quota. With a maximum of 3 and 3 cars owned, a
                        // toast is shown and no post screen opens; with 2 owned, the code goes on
                        // to open it.
                        if (numberEntity.getUser_cars_max_number() <= numberEntity.getOwned_cars_number()) {
                            ToastUtil.showMessage(getString(R.string.POSTAD_NO_SPACE));
                            switchTab(mCurrntTabInt);
                        } else {
                            // Restores the previous tab before opening PostAdActivity, so the
                            // third tab never stays selected.
                            switchTab(mCurrntTabInt);
                            // Uses the saved post features when they are present. Otherwise it
                            // fetches them while a progress dialog is shown.
                            PostRequiredModel model = AppConfig.getPostRequiredFeature();
                            if (model == null) {
                                final ACProgressFlower dialog = new ACProgressFlower.Builder(this)
                                        .direction(ACProgressConstant.DIRECT_CLOCKWISE)
                                        .themeColor(Color.WHITE)
                                        .fadeColor(Color.DKGRAY)
                                        .text(getString(R.string.Common_Pleasewait))
                                        .build();
                                dialog.show();
                                // On success the response is saved and the post screen opens. A
                                // null response closes the dialog and opens nothing.
                                HttpClient.getInstance().getPostRequiredFeatrue("getPostRequiredFeatrue", new Response.Listener<PostRequiredModel>() {
                                    @Override
                                    public void onResponse(PostRequiredModel postRequiredModel) {
                                        dialog.dismiss();
                                        if (postRequiredModel != null) {
                                            AppConfig.savePostRequiredFeature(postRequiredModel);
                                            toPostAd();
                                        }
                                    }
                                }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError volleyError) {
                                        dialog.dismiss();
                                        // On a network error, the saved value is read again. The
                                        // post screen opens only if a saved value is present by
                                        // then.
                                        PostRequiredModel postRequiredModel = AppConfig.getPostRequiredFeature();
                                        if (postRequiredModel != null) {
                                            AppConfig.savePostRequiredFeature(postRequiredModel);
                                            toPostAd();
                                        }
                                    }
                                });
                            }else {
                                toPostAd();
                            }
                        }
                    }
                    break;
                case R.id.tabText4:
                    switchTabChoosed(3);
                    switchContent(3);
                    break;
                case R.id.tabText5:
                    switchTabChoosed(4);
                    switchContent(4);
                    break;
                default:
                    Log.e(TAG, "tabs 5 or -1");
                    break;
            }
        } else {
            switch (v.getId()) {
                case R.id.fab:
                    //fab点击
                    FavouriteListDialog dialog = new FavouriteListDialog(this);
                    dialog.show();
                    WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                    lp.width = screenWidth;
                    lp.height = screenHeight;
                    dialog.getWindow().setAttributes(lp);
                    break;
            }
        }

    }

    /**
     * 底部tab切换切换界面
     *
     * @param currentIndex
     */
    public void switchTabChoosed(int currentIndex) {
        mCurrntTabInt = currentIndex;
        switch (currentIndex) {
            case 0:
                tabButton1.setChecked(true);
                tabButton2.setChecked(false);
                tabButton3.setChecked(false);
                tabButton4.setChecked(false);
                tabButton5.setChecked(false);
                resumeFavView();
                break;
            case 1:
                tabButton1.setChecked(false);
                tabButton2.setChecked(true);
                tabButton3.setChecked(false);
                tabButton4.setChecked(false);
                tabButton5.setChecked(false);
                resumeFavView();
                break;
            case 2:
                tabButton1.setChecked(false);
                tabButton2.setChecked(false);
                tabButton3.setChecked(true);
                tabButton4.setChecked(false);
                tabButton5.setChecked(false);
                fabButton.setVisibility(View.INVISIBLE);
                break;
            case 3:
                tabButton1.setChecked(false);
                tabButton2.setChecked(false);
                tabButton3.setChecked(false);
                tabButton4.setChecked(true);
                tabButton5.setChecked(false);
                fabButton.setVisibility(View.INVISIBLE);
                break;
            case 4:
                tabButton1.setChecked(false);
                tabButton2.setChecked(false);
                tabButton3.setChecked(false);
                tabButton4.setChecked(false);
                tabButton5.setChecked(true);
                fabButton.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * The index follows the addTab order: 0 TabHomeActivity, 1 TabSearchActivity, 2
     * TabPostAdActivity, 3 TabAutoNewsActivity, 4 TabMyGarageActivity.
     */
    public void switchContent(int index) {
        Log.d(TAG, "switchContent tag " + index);
        mCurrntTabInt = index;
        tabhost.setCurrentTab(index);
    }

    @Override
    public void onTabChanged(final String tabId) {
        currFragment = getSupportFragmentManager().findFragmentByTag(tabId);
        if (currFragment == null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    currFragment = getSupportFragmentManager().findFragmentByTag(tabId);
                }
            }, 50);
        }
    }

    private void toPostAd() {
        //跳转发布汽车页面
        Intent intent = new Intent(this, PostAdActivity.class);
        startActivity(intent);
    }

    /**
     * The fab shows the favourites count only for a logged-in user with at least one favourite.
     * For example, 3 favourites gives the text "3" and a visible button; a guest or 0 favourites
     * hides it. The list size is read before the user check, so the list must not be null.
     */
    private void resumeFavView() {
        int count = AppConfig.getCarFavorites().size();
        if (App.getInstance().getUserInfo() == null || count == 0) {
            fabButton.setVisibility(View.INVISIBLE);
        } else {
            fabButton.setText(count + "");
            fabButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Posted by onCreate to run 10 seconds after creation, and removed in onDestroy.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            reqAdvancedSearchOptions();
        }
    };

    /**
     * 获取高级搜索默认参数
     */
    private void reqAdvancedSearchOptions() {
        HttpClient.getInstance().reqAdvancedSearchOptions("reqAdvancedSearchOptions", null, new Response.Listener<CarSearchOptions>() {
            @Override
            public void onResponse(CarSearchOptions apiResponse) {
                if (apiResponse != null) {
                    AppConfig.saveCarSearchOptions(apiResponse);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                LogUtil.e(TAG, "reqAdvancedSearchOptions,err:" + volleyError.toString());
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == TO_SENDEMAIL) {
                //处理email返回
                RequestSendMail requeset = data.getParcelableExtra("sendmail");
                if (requeset != null) {
                    sendMail(requeset);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (loginAlertView != null && loginAlertView.isShowing()) {
            loginAlertView.dismiss();
        } else if (noLoginAlertView != null && noLoginAlertView.isShowing()) {
            noLoginAlertView.dismiss();
        } else {
            if (mCurrntTabInt == 1 && currFragment != null && currFragment instanceof TabSearchActivity) {
                if (((TabSearchActivity) currFragment).dissPopWindow()) {
                    return;
                }
            }
            if (videoPlayFullScreen) {
                BroadcastManager.broadCastAppBack(this);
            } else {
                doTaskToBackEvent();
            }
        }
    }

    /**
     * Builds a confirmation dialog. Button slot 0 is cancel with no listener, and slot 2 is
     * confirm, which calls exitToBack.
     */
    public void doTaskToBackEvent() {
        ECAlertDialog alertDialog = new ECAlertDialog(this);
        alertDialog.setMessage(getString(R.string.exit));
        alertDialog.setButton(0, R.string.dialog_btn_cancel, null);
        alertDialog.setButton(2, R.string.dialog_btn_confim, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                exitToBack();
            }
        });
        alertDialog.show();
    }

    /**
     * 退出程序
     */
    private void exitToBack() {
        // Above ECLAIR_MR1 (API 7), it kills this package's background processes and then ends the
        // process with System.exit(0). Older versions call restartPackage instead.
        if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            am.killBackgroundProcesses(getPackageName());
            System.exit(0);
        } else {
            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            am.restartPackage(getPackageName());
        }
    }


    /**
     * Puts an ImageView copy of the favourited picture over the saved screen rect in the drag
     * layout, then animates it into the fab. AppConfig.drawable and AppConfig.rect are set
     * elsewhere, and the method returns early if either is null.
     */
    private void favAnimate() {
        if (AppConfig.drawable == null || AppConfig.rect == null) {
            return;
        }
        Rect rect = AppConfig.rect;
        final Rect favRect = new Rect();
        fabButton.getGlobalVisibleRect(favRect);
        FloatingButtonDragLayout view = (FloatingButtonDragLayout) findViewById(R.id.dragLayout);
        // Adding at the fab's index draws the copy beneath the fab. An index of -1 means the fab
        // is not a direct child, and the copy is then appended on top.
        int index = view.indexOfChild(fabButton);
        final ImageView imageView = new ImageView(this);
        // The tag lets onResume find and remove a copy that was left behind when an animation did
        // not finish.
        imageView.setTag("inhash_view");
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setImageDrawable(AppConfig.drawable);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(rect.width(), rect.height());
        lp.leftMargin = rect.left;
        // The top margin is reduced by the status bar height, turning the global top coordinate
        // into a position inside the layout.
        lp.topMargin = rect.top - ToolsUtils.getStatusBarHeight(this);
        imageView.getGlobalVisibleRect(rect);
        if (index < 0) {
            view.addView(imageView, lp);
        } else {
            view.addView(imageView, index, lp);
        }
        animateToFab(imageView, rect, favRect);

    }

    private void animateToFab(final View view, final Rect fromRect, final Rect toRect) {
        // Scale factors shrink the copy to the fab's size. For example, a 300x200 picture and a
        // 60x60 fab give 0.2 on the x axis and 0.3 on the y axis.
        float scalex = (float) (toRect.width() * 1.0 / fromRect.width());
        float scaley = (float) (toRect.height() * 1.0 / fromRect.height());
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(view, "scaleX", 1f, scalex);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(view, "scaleY", 1f, scaley);
        if (!AppConfig.isCoverflow) {
            scaleXAnimator = ObjectAnimator.ofFloat(view, "scaleX", 1f, scalex);
            scaleYAnimator = ObjectAnimator.ofFloat(view, "scaleY", 1f, scaley);
        }

        // When scaling ends, a second animation set moves, rotates and fades the copy toward the
        // fab.
        scaleXAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The position is measured again after scaling, because scaling about the centre
                // moves the visible rect. Each translation is the distance from that rect to the
                // fab's top-left corner: a copy at left 120 and a fab at left 900 give
                // translationX 780.
                final Rect fromRect = new Rect();
                view.getGlobalVisibleRect(fromRect);
                ObjectAnimator moveXAnimator = ObjectAnimator.ofFloat(view, View.TRANSLATION_X, 0f, toRect.left - fromRect.left);
                ObjectAnimator moveYAnimator = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, 0f, toRect.top - fromRect.top);
                ObjectAnimator rotateAnimator = ObjectAnimator.ofFloat(view, "rotation", 0, 360f);
                ObjectAnimator fadeAnimator = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);
                // When the fade ends, the copy is hidden and removed from the drag layout.
                fadeAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        view.setVisibility(View.GONE);
                        FloatingButtonDragLayout layout = (FloatingButtonDragLayout) findViewById(R.id.dragLayout);
                        layout.removeView(view);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                fadeAnimator.setDuration(1);
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.setInterpolator(new AccelerateInterpolator());
                // Move and rotate run together, and the fade starts after them.
                animatorSet.play(moveXAnimator).with(moveYAnimator).with(rotateAnimator).before(fadeAnimator);
                animatorSet.play(fadeAnimator);

                // This duration applies to every animator in the set, the fade included, so the 1
                // ms set on fadeAnimator does not hold.
                animatorSet.setDuration(500);
                animatorSet.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        // First stage: scale on both axes together over 200 ms, with acceleration.
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new AccelerateInterpolator());
        animatorSet.play(scaleXAnimator).with(scaleYAnimator);

        animatorSet.setDuration(200);
        animatorSet.start();
    }

    /**
     * Builds the action sheet again on each call, so it matches the current login state and
     * strings.
     */
    public void showSetupDialog() {
        if (App.getInstance().getUserInfo() == null) {
            createActionSheet(true);
            noLoginAlertView.show();
        } else {
            createActionSheet(false);
            loginAlertView.show();
        }
    }

    /**
     * @param noLogin
     * @see 创建actionsheet
     */
    private void createActionSheet(boolean noLogin) {
        // Dismisses any sheet built earlier before the field is replaced. Items 0 to 2 act the
        // same in both sheets; item 3, sign-out, exists only for logged-in users.
        if (noLoginAlertView != null) {
            noLoginAlertView.dismiss();
        }
        if (loginAlertView != null) {
            loginAlertView.dismiss();
        }
        if (noLogin) {
            noLoginAlertView = new AlertView(null, null, getString(R.string.UserInfo_cancel), null,
                    new String[]{getString(R.string.UserInfo_Language), getString(R.string.UserInfo_help),
                            getString(R.string.UserInfo_about)},
                    this,
                    AlertView.Style.ActionSheet,
                    new OnItemClickListener() {
                        @Override
                        public void onItemClick(Object o, int position) {
                            switch (position) {
                                case 0://点击语言选择按钮
                                    toLanguageChoose();
                                    break;
                                case 1://点击帮助按钮，跳转反馈邮件界面,发送邮件
                                    toFeedback();
                                    break;
                                case 2://点击关于车讯界面
                                    toAbout();
                                    break;
                            }
                        }
                    }).setCancelable(true);
        } else {
            loginAlertView = new AlertView(null, null, getString(R.string.UserInfo_cancel), null,
                    new String[]{getString(R.string.UserInfo_Language), getString(R.string.UserInfo_help),
                            getString(R.string.UserInfo_about), getString(R.string.UserInfo_signout)},
                    this,
                    AlertView.Style.ActionSheet,
                    new OnItemClickListener() {
                        @Override
                        public void onItemClick(Object o, int position) {
                            switch (position) {
                                case 0://点击语言选择按钮
                                    toLanguageChoose();
                                    break;
                                case 1://点击帮助按钮，跳转反馈邮件界面,发送邮件
                                    toFeedback();
                                    break;
                                case 2://点击关于车讯界面
                                    toAbout();
                                    break;
                                case 3://退出登录操作
                                    signOut();
                                    break;
                            }
                        }
                    }).setCancelable(true);
        }
    }

    /**
     * 跳转至语言设置界面
     */
    private void toLanguageChoose() {
        Intent intent = new Intent(this, ChooseLanguageActivity.class);
        // Opens the language screen with "show_location_link" set to false.
        intent.putExtra("show_location_link", false);
        startActivity(intent);
    }

    /**
     * 跳转至发送反馈界面
     */
    private void toFeedback() {
        // The result comes back in onActivityResult under TO_SENDEMAIL.
        startActivityForResult(new Intent(this, SendEmailActivity.class), TO_SENDEMAIL);
    }

    /**
     * 跳转到关于界面
     */
    private void toAbout() {
        startActivity(new Intent(this, AboutActivity.class));
    }

    /**
     * 退出登录操作
     */
    private void signOut() {
        //先删除本地用户信息
        AppConfig.removeLoginUserInfo();//清除用户登录信息
        // Removes the stored login and third-party login and the in-memory user. A broadcast then
        // lets other screens update.
        App.getInstance().setUserInfo(null);
        AppConfig.removeThirdLoginUserInfo();
        BroadcastManager.broadCastSingOutSuccess(this);
    }

    /**
     *@param requestSendMail
     *@see 发送邮件请求
     */
    private void sendMail(final RequestSendMail requestSendMail) {
        // A response whose "errors" member is present and not JSON null shows the failure toast;
        // any other response shows the success toast. Network errors are only logged, with no
        // toast.
        HttpClient.getInstance().reqSendEmail("sendEmail", requestSendMail, new Response.Listener<JsonObject>() {
            @Override
            public void onResponse(JsonObject jsonObject) {
                if (jsonObject.has("errors") && !jsonObject.get("errors").isJsonNull()) {
                    ToastUtil.showMessage(getString(R.string.Tip_SendFail));
                }else {
                    ToastUtil.showMessage(getString(R.string.POSTAD_SUCCESS));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                LogUtil.e("TabMyGarage", "send mail,err:" + volleyError);
            }
        });
    }


    /**
     * Handles each broadcast by its action. It is registered through LocalBroadcastManager, so it
     * receives only broadcasts sent within this app's process.
     */
    class ListenerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if ("n_language_change".equals(intent.getAction())) {
                    // On a language change, this activity finishes and the launch intent is
                    // started with CLEAR_TOP, so the screens are built again in the new language.
                    MainTabActivity.this.finish();

                    Intent i = MainTabActivity.this.getBaseContext().getPackageManager()
                            .getLaunchIntentForPackage( MainTabActivity.this.getBaseContext().getPackageName() );
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    MainTabActivity.this.startActivity(i);
                } else if ("n_main_tab_visibility".equals(intent.getAction())) {
                    //主页隐藏tab的功能
                    boolean visible = intent.getBooleanExtra("visible", true);
                    tabContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
                    if (visible) {
                        resumeFavView();
                    } else {
                        fabButton.setVisibility(View.INVISIBLE);
                    }
                } else if ("n_main_tab_change".equals(intent.getAction())) {
                    // If "tab_index" is missing, the current tab is kept.
                    int index = intent.getIntExtra("tab_index", mCurrntTabInt);
                    switchTab(index);
                } else if (intent.getAction().equals("n_fav_event")) {
                    // "is_add" defaults to true, and "json" carries the favourite item. An empty
                    // json is ignored, and parse failures are caught and printed.
                    boolean isAdd = intent.getBooleanExtra("is_add", true);
                    String json = intent.getStringExtra("json");
                    if (!Strings.isNullOrEmpty(json)) {
                        //在本地保存收藏数据
                        try {
                            Gson gson = new Gson();
                            final JsonObject jsonObject = gson.<JsonObject>fromJson(json, new TypeToken<JsonObject>() {
                            }.getType());
                            if (jsonObject != null) {
                                //更新ui
                                if (isAdd) {
                                    // Status 1 plays the animation, updates the count and offers
                                    // an undo bar. Status 0 refreshes the item and offers an edit
                                    // bar. Any other status does nothing.
                                    int status = AppConfig.addCarFavorites(jsonObject);
                                    if (status == 1) {
                                        //添加成功
                                        favAnimate();
                                        resumeFavView();
                                        SnackBarUtil.favUndoBar(MainTabActivity.this, findViewById(R.id.snack_bar), new SnackBar.OnMessageClickListener() {
                                            @Override
                                            public void onMessageClick(Parcelable parcelable) {
                                                // 点击操作,撤销，将当前的数据删除
                                                AppConfig.removeCarFavorite(jsonObject);
                                                resumeFavView();
                                                // The "position" member tells other screens which
                                                // list entry to refresh; -1 is used when it is
                                                // absent.
                                                int i = -1;
                                                if (jsonObject.has("position")){
                                                    i = jsonObject.get("position").getAsInt();
                                                }
                                                BroadcastManager.broadCastFavEventRefresh(MainTabActivity.this,i);
                                            }
                                        });
                                    } else if (status == 0) {
                                        //刷新position对应的条目
                                        int i = -1;
                                        if (jsonObject.has("position")){
                                            i = jsonObject.get("position").getAsInt();
                                        }
                                        BroadcastManager.broadCastFavEventRefresh(MainTabActivity.this,i);
                                        //需要构造 snackbar
                                        SnackBarUtil.favEditBar(MainTabActivity.this, findViewById(R.id.snack_bar), new SnackBar.OnMessageClickListener() {
                                            @Override
                                            public void onMessageClick(Parcelable parcelable) {
                                                //点击编辑操作，进入收藏编辑列表界面,发送广播，交给mygaragetab处理
                                                BroadcastManager.broadCastMyFavTabChane(MainTabActivity.this);
                                            }
                                        });
                                    }
                                } else {
                                    AppConfig.removeCarFavorite(jsonObject);
                                    resumeFavView();
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if ("n_mygarage_compare_tab".equals(intent.getAction())) {
                    // Both My Garage actions select tab 4.
                    switchTab(4);
                } else if ("n_mygarage_fav_tab".equals(intent.getAction())) {
                    switchTab(4);
                } else if ("n_youtube_player_sreen_p_l".equals(intent.getAction())) {
                    // "full_screen" defaults to false.
                    videoPlayFullScreen = intent.getBooleanExtra("full_screen", false);
                }
            }
        }

    }

    @Override
    protected void onDestroy() {
        Log.v(TAG, "onDestroy");
        // Marks no tab as selected, unregisters the receiver and drops the pending search-options
        // fetch.
        mCurrntTabInt = -1;
        if (receiver != null) {
            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
            broadcastManager.unregisterReceiver(receiver);
        }
        if (mHander != null) {
            mHander.removeCallbacks(runnable);
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Any new intent delivered to this activity returns it to tab 0.
        switchTab(0);
    }

    @Override
    public void finish() {
        Log.v(TAG, "finish");
        // -1 marks that no tab is selected; the next onCreate sets it back to 0.
        mCurrntTabInt = -1;
        super.finish();
    }

    @Override
    protected void onStart() {
        Log.v(TAG, "onStart");
        super.onStart();
    }

    @Override
    protected void onRestart() {
        Log.v(TAG, "onRestart");
        super.onRestart();
    }

    @Override
    protected void onResume() {
        // The fab can show only on tabs 0 and 1. Any copy left by an unfinished favourite
        // animation is removed here.
        if (mCurrntTabInt == 0 || mCurrntTabInt == 1) {
            resumeFavView();
        } else {
            fabButton.setVisibility(View.INVISIBLE);
        }
        FloatingButtonDragLayout view = (FloatingButtonDragLayout) findViewById(R.id.dragLayout);
        View v = view.findViewWithTag("inhash_view");
        if (v != null) {
            view.removeView(v);
        }
        super.onResume();
        Log.v(TAG, "onResume");
    }

    @Override
    protected void onPause() {
        Log.v(TAG, "onPause");
        super.onPause();
        // After pausing, a broadcast asks the video player to reset.
        BroadcastManager.broadCastResetYoutubePlayer(this);

    }

    @Override
    protected void onStop() {
        Log.v(TAG, "onStop");
        super.onStop();
    }

}
