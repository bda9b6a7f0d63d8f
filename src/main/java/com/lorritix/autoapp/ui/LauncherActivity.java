/*
 * Runs the app's start-up sequence, which ends by opening MainTabActivity. With a network,
 * onCreate first tries a silent login from a stored account, then loads car search options from
 * the Reservoir cache or the server; each step moves on to the next whether it succeeds or fails.
 * guidePhoto then shows a swipeable guide when the app version is new, or else fetches a splash ad
 * and counts it down once per second on timerHandler. Every route to MainTabActivity goes through
 * launchRunnable or the skip button, and finish() cancels both handlers' pending runnables so a
 * late callback opens nothing.
 */
package com.lorritix.autoapp.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.anupcowkur.reservoir.Reservoir;
import com.lorritix.autoapp.App;
import com.lorritix.autoapp.R;
import com.lorritix.autoapp.dataModel.AdSliders;
import com.lorritix.autoapp.dataModel.CarSearchOptions;
import com.lorritix.autoapp.dataModel.HomeBanner;
import com.lorritix.autoapp.dataModel.Language;
import com.lorritix.autoapp.dataModel.LoginResult;
import com.lorritix.autoapp.dataModel.LoginUserInfo;
import com.lorritix.autoapp.dataModel.RequestSocial;
import com.lorritix.autoapp.dataModel.UserInfo;
import com.lorritix.autoapp.network.HttpClient;
import com.lorritix.autoapp.ui.adapter.LauncherImageAdapter;
import com.lorritix.autoapp.ui.dialog.ECAlertDialog;
import com.lorritix.autoapp.util.AppConfig;
import com.lorritix.autoapp.util.LogUtil;
import com.lorritix.autoapp.util.NetworkCheckUtil;
import com.lorritix.autoapp.util.Strings;
import com.lorritix.autoapp.util.ToolsUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.squareup.picasso.Picasso;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class LauncherActivity extends ECSuperActivity implements View.OnClickListener,
        ViewPager.OnPageChangeListener
{
    private final String TAG = LauncherActivity.class.getSimpleName();

    /**
     * Set true when the pager settles or after an idle, and false when a drag starts;
     * onPageScrollStateChanged uses it to spot a drag that ended without a settle.
     */
    protected boolean misScrolled;
    /**
     * Seconds left on the ad countdown. reqAd replaces it from the ad's slide delay, and
     * countdownRunnable decrements it once per tick.
     */
    private int downCount = 5;
    /**
     * Sent to MainTabActivity as the isNotifyLauncher extra on both launch paths.
     */
    private boolean isNotifyLauncher = false;

    private RelativeLayout guideLy;
    private Button btnSkip;

    private ImageView adView;
    private RelativeLayout adLy;
    private ProgressBar adProBar;
    private FrameLayout timerLy;

    private ViewPager mPager;
    private LauncherImageAdapter mAdapter;
    private CirclePageIndicator mIndicator;
    /**
     * Drawable ids of the guide pages. The list is filled only when the app version differs from
     * the stored one; an empty list makes guidePhoto go to the ad instead.
     */
    private List<Integer> imgIdList = new ArrayList<Integer>();
    /**
     * versionName read in onCreate, then compared with the app_display_version preference and
     * later saved to it. It stays at its initial value if the package lookup throws.
     */
    private String currVersion = "";

    @Override
    public int getLayoutId()
    {
        return R.layout.lanucher;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Language l = AppConfig.getCurrentLanguage();
        if(l != null)
        {
            //设置当前语言
            ToolsUtils.switchLanguage(l.getFlag(), LauncherActivity.this);
        }
        getTopBarView().setVisibility(View.GONE);
        getStatusBarView().setVisibility(View.GONE);

        SharedPreferences prefs = App.getInstance().getSharePreference();

        mPager = (ViewPager) findViewById(R.id.pager);
        mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        guideLy = (RelativeLayout) findViewById(R.id.guideLy);
        btnSkip = (Button) findViewById(R.id.skip);
        adLy = (RelativeLayout) findViewById(R.id.adLy);
        timerLy = (FrameLayout) findViewById(R.id.downTimer);
        adProBar = (ProgressBar) findViewById(R.id.ad_pb);
        adView = (ImageView) findViewById(R.id.adImage);
        timerLy.setOnClickListener(this);
        adView.setOnClickListener(this);

        btnSkip.setOnClickListener(this);

        try
        {
            //获取APP新版本名称
            PackageManager manager = getPackageManager();
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            currVersion = info.versionName;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        String preVersion = prefs.getString("app_display_version", "");
        // A versionName that differs from the saved one, as after an upgrade, loads the guide.
        // Four names are tried: i from 0 to 3 gives firstlaunch_2 through firstlaunch_5, and only
        // ids that pass the resId >= 0 check are kept.
        if (!(currVersion.equals(preVersion)))
        {
            for (int i = 0; i < 4; i++)
            {
                int resId = ToolsUtils.getDrawableIdentifier("firstlaunch_" + (i + 2));
                if (resId >= 0)
                    imgIdList.add(resId);
            }
        }

        mAdapter = new LauncherImageAdapter(getSupportFragmentManager(), imgIdList);

        // Keeps every guide page alive off screen, so swiping back does not rebuild the fragments.
        mPager.setOffscreenPageLimit(imgIdList.size());
        mPager.setAdapter(mAdapter);
        mPager.addOnPageChangeListener(this);
        mIndicator.setViewPager(mPager);
        // A stored LoginUserInfo takes precedence. If its name and password are both non-empty it
        // logs in; otherwise start-up goes straight to the options step, even when a social
        // account is also stored. The social account is tried only when there is no LoginUserInfo.
        if (NetworkCheckUtil.isNetworkConnected(this))
        {
            LoginUserInfo userInfo = AppConfig.getLoginUserInfo();
            RequestSocial socialInfo = AppConfig.getThirdLoginUserInfo();
            if (userInfo != null)
            {
                String rememberUserName = userInfo.getUser_name();
                String rememberPassword = userInfo.getPassword();
                if (!Strings.isNullOrEmpty(rememberUserName) && !Strings.isNullOrEmpty(rememberPassword))
                {
                    login(new String[]{rememberUserName, rememberPassword});
                }
                else
                {
                    this.hasAdvancedSearchOptions();
                }
            }
            else if(socialInfo != null)
            {
                login(socialInfo);
            }
            else
            {
                this.hasAdvancedSearchOptions();
            }
        }
        else
        {
            // Offline, the login, options, guide and ad steps are all skipped: confirming the
            // dialog only schedules the main screen one second later.
            ECAlertDialog dialog = ECAlertDialog.buildAlert(LauncherActivity.this, R.string.network_invalid, R.string.dialog_btn_confim,
                    new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i)
                        {
                            launchHandler.postDelayed(launchRunnable, 1000);
                        }
                    });
            dialog.show();
        }
    }

    /**
     * credentials[0] is the user name and credentials[1] the password. Success and failure both
     * continue to hasAdvancedSearchOptions.
     */
    private void login(String[] credentials)
    {
        HttpClient.getInstance().login("login", credentials[0], credentials[1], new Response.Listener<LoginResult>()
        {
            @Override
            public void onResponse(LoginResult response)
            {
                // On success the returned user becomes the app's current user. A null response or
                // a false status stores nothing, and start-up continues logged out.
                if (response != null && response.getLoginstatus())
                {
                    UserInfo userInfo = response.getUser_info();
                    App.getInstance().setUserInfo(userInfo);
                }
                else
                {
                    LogUtil.e(TAG, "auto login,fail");
                }
                hasAdvancedSearchOptions();
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                LogUtil.e(TAG, "auto login,err:" + error);
                hasAdvancedSearchOptions();
            }
        });
    }

    /**
     * Signs a stored social account in again through socialRegister, passing the two 1 arguments
     * as they stand. As with the password login, every outcome continues to
     * hasAdvancedSearchOptions, so a failed login does not halt start-up.
     */
    private void login(RequestSocial req)
    {
        HttpClient.getInstance().socialRegister("socialRegister", req, 1, 1, new Response.Listener<LoginResult>()
        {
            @Override
            public void onResponse(LoginResult response)
            {
                if (response != null && response.getLoginstatus())
                {
                    UserInfo userInfo = response.getUser_info();
                    App.getInstance().setUserInfo(userInfo);
                }
                else
                {
                    LogUtil.e(TAG, "auto login,fail");
                }
                hasAdvancedSearchOptions();
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                LogUtil.e(TAG, "auto login,err:" + error);
                hasAdvancedSearchOptions();
            }
        });
    }

    /**
     * Uses the CarSearchOptions cached under k_car_search_options when the entry exists and can be
     * read, publishing it via AppConfig and going straight to guidePhoto. A missing key, a read
     * exception or a null value falls through to a network request, which calls guidePhoto itself.
     */
    private void hasAdvancedSearchOptions()
    {
        CarSearchOptions cso = null;
        try
        {
            if(Reservoir.contains("k_car_search_options"))
            {
                cso = Reservoir.get("k_car_search_options", CarSearchOptions.class);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        if (cso == null)
        {
            reqAdvancedSearchOptions(false);
        }
        else
        {
            AppConfig.setCarSearchOptions(cso);
            this.guidePhoto();
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back closes the launcher without opening MainTabActivity; finish() also cancels the
        // pending launch and countdown callbacks.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            this.finish();
        }
        return false;
    }

    @Override
    public void finish()
    {
        // Removing the callbacks stops a pending launchRunnable or countdown tick from running
        // once the user has left, for example after pressing Back during the ad.
        super.finish();
        if(launchHandler != null)
            launchHandler.removeCallbacks(launchRunnable);
        if(timerHandler != null)
            timerHandler.removeCallbacks(countdownRunnable);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * Opens MainTabActivity and finishes. A message already queued before finish() is dropped by
     * the isFinishing check, so a launch that arrives after the skip button or Back does nothing.
     */
    Handler launchHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            if (isFinishing())
                return;
            guideLy.setVisibility(View.GONE);
            Intent i = new Intent(LauncherActivity.this, MainTabActivity.class);
            i.putExtra("isNotifyLauncher", isNotifyLauncher);
            startActivity(i);
            finish();
        }
    };

    /**
     * The other paths post this with delays of 1 ms, 1 s or 3 s. It only forwards to
     * launchHandler, so removeCallbacks(launchRunnable) in finish() can still cancel it while it
     * waits.
     */
    Runnable launchRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            launchHandler.sendEmptyMessage(1);
        }
    };

    /**
     * One tick per second. With downCount 3, the first tick lowers it to 2 and reschedules, the
     * second to 1, and the third to 0, which posts the launch. The ad therefore shows for about
     * three seconds while the progress bar falls from its max.
     */
    Handler timerHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            if (isFinishing())
                return;
            if (downCount <= 0)
            {
                timerHandler.removeCallbacks(countdownRunnable);
                adProBar.setProgress(0);
                launchHandler.post(launchRunnable);
            }
            else
            {
                timerHandler.postDelayed(countdownRunnable, 1000);
                adProBar.setProgress(downCount);
            }
        }
    };
    /**
     * Decrements before sending, so handleMessage sees the already-reduced count. The next tick is
     * scheduled only from handleMessage.
     */
    Runnable countdownRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            Message msg = new Message();
            msg.what = 1;
            downCount--;
            timerHandler.sendMessage(msg);
        }
    };

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.skip:
                Intent i = new Intent(this, MainTabActivity.class);
                i.putExtra("isNotifyLauncher", isNotifyLauncher);
                startActivity(i);
                finish();
                break;
            case R.id.adImage:
            {
                // The progress bar's tag carries the ad's link, set in reqAd. With no link the tap
                // does nothing and the countdown continues. Opening the link stops the countdown
                // and schedules the main screen 3 seconds later, so the app moves on behind the
                // browser; starting from the application context requires FLAG_ACTIVITY_NEW_TASK.
                String imgUrl = (String) adProBar.getTag();
                if (!Strings.isNullOrEmpty(imgUrl))
                {
                    if (!imgUrl.startsWith("http"))
                    {
                        imgUrl = "http://" + imgUrl;
                    }
                    Intent browserIntent = new Intent();
                    browserIntent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse(imgUrl);
                    browserIntent.setData(content_url);
                    browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    App.getInstance().getApplicationContext().startActivity(browserIntent);
                    timerHandler.removeCallbacks(countdownRunnable);
                    launchHandler.postDelayed(launchRunnable, 3000);
                }
                break;
            }
            // Tapping the timer skips the rest of the ad: the countdown stops and the launch is
            // posted almost at once.
            case R.id.downTimer:
                timerHandler.removeCallbacks(countdownRunnable);
                launchHandler.postDelayed(launchRunnable, 1);
                break;
        }
    }

    /**
     * The version is saved only when the guide is shown, so the guide appears once per new
     * version. With no guide images the version is not stored and the ad path runs instead. The
     * guide stays until the user taps skip or swipes past the last page.
     */
    private void guidePhoto()
    {
        if (imgIdList.size() > 0)
        {
            guideLy.setVisibility(View.VISIBLE);
            SharedPreferences prefs = App.getInstance().getSharePreference();
            //保存当前版本号到SP
            prefs.edit().putString("app_display_version", currVersion).commit();
        }
        else
        {
            reqAd();
        }
    }

    /**
     * With isBack false, start-up continues to guidePhoto after the request whatever its result;
     * with true the call only refreshes the options. A non-null response is set in AppConfig and
     * also passed to saveCarSearchOptions.
     */
    private void reqAdvancedSearchOptions(final boolean isBack)
    {
        HttpClient.getInstance().reqAdvancedSearchOptions("reqAdvancedSearchOptions", null, new Response.Listener<CarSearchOptions>()
        {
            @Override
            public void onResponse(CarSearchOptions response)
            {
                if (response != null)
                {
                    AppConfig.setCarSearchOptions(response);
                    AppConfig.saveCarSearchOptions(response);
                }
                else
                {
                    LogUtil.e(TAG, "reqAdvancedSearchOptions," + response);
                }
                if (!isBack)
                {
                    guidePhoto();
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                LogUtil.e(TAG, "reqAdvancedSearchOptions,err:" + error.toString());
                if (!isBack)
                {
                    guidePhoto();
                }
            }
        });
    }

    private void reqAd()
    {
        HttpClient.getInstance().reqAd("ad", null, new Response.Listener<AdSliders>()
        {
            @Override
            public void onResponse(AdSliders ad)
            {
                // Only the first ad image is used. A null response, an empty image list or a blank
                // background URL falls back to the launch one second later.
                if (ad != null && ad.getAd_images_properties() != null && ad.getAd_images_properties().size() > 0)
                {
                    HomeBanner b = ad.getAd_images_properties().get(0);
                    if (Strings.isNullOrEmpty(b.getBackground()))
                    {
                        launchHandler.postDelayed(launchRunnable, 1000);
                    }
                    else
                    {
                        try
                        {
                            // The slide delay is in milliseconds and is cut to whole seconds by
                            // integer division: "4000" gives 4 ticks and "2500" gives 2. A value
                            // that is not a number gives 5.
                            downCount = Integer.parseInt(b.getSlidedelay()) / 1000;
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                            downCount = 5;
                        }
                        adProBar.setMax(downCount);
                        adProBar.setProgress(downCount);
                        adProBar.setTag(b.getLayer_link());

                        //加入缓存
                        Picasso.with(App.getInstance().getApplicationContext())
                                .load(b.getBackground())
                                .noPlaceholder()
                                .resize(ECFragmentActivity.screenWidth, ECFragmentActivity.screenHeight)
                                .fetch();

                        // Glide loads the same URL into adView, and the countdown starts only once
                        // the image is ready, so download time is not counted. A load error skips
                        // the ad after one second.
                        String url = b.getBackground();
                        Glide.with(App.getInstance().getApplicationContext()).load(url)
                                .asBitmap()
                                .override(ECFragmentActivity.screenWidth, ECFragmentActivity.screenHeight)
                                .listener(new RequestListener<String, Bitmap>() {
                                    @Override
                                    public boolean onException(Exception e, String url, Target<Bitmap> target, boolean isFirstResource) {
                                        launchHandler.postDelayed(launchRunnable, 1000);
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Bitmap bitmap, String model, Target<Bitmap> target,
                                                                   boolean isFromMemoryCache, boolean isFirstResource) {
                                        adLy.setVisibility(View.VISIBLE);
                                        timerHandler.postDelayed(countdownRunnable, 1000);
                                        // Returning false lets Glide carry on with its normal
                                        // handling and set the bitmap into adView.
                                        return false;
                                    }
                                }).into(adView);
                    }
                }
                else
                {
                    launchHandler.postDelayed(launchRunnable, 1000);
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                LogUtil.e(TAG, "reqAdvancedSearchOptions,err:" + error.toString());
                launchHandler.postDelayed(launchRunnable, 1000);
            }
        });
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
    }

    @Override
    public void onPageSelected(int position)
    {
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {
        switch (state)
        {
            // A settle means the pager is moving to a page, and a new drag clears the flag.
            // Reaching idle on the last page with the flag still false means the drag ended there
            // without settling, which acts like the skip button. Setting the flag true after idle
            // stops a later idle from repeating this without a new drag.
            case ViewPager.SCROLL_STATE_SETTLING:
                misScrolled = true;
                break;
            case ViewPager.SCROLL_STATE_DRAGGING:
                misScrolled = false;
                break;
            case ViewPager.SCROLL_STATE_IDLE:

                //滑动到最后一个item就跳转到主页
                if (mPager.getCurrentItem() == mPager.getAdapter().getCount() - 1 && !misScrolled)
                {
                    btnSkip.performClick();
                }
                misScrolled = true;

                break;
        }
    }
}
