/*
 * Hosts a two-tab sign-up and log-in pager and runs the Facebook and Google social logins.
 * onFbLogin and onGoogelLogin store the purchase and newsletter flags, show a spinner and start a
 * provider flow. Provider results come back through the callback interfaces this class implements,
 * with onActivityResult and onRequestPermissionsResult passing raw results to the helpers. Each
 * received profile is mapped into a RequestSocial and posted by socialRegister. A successful reply
 * stores the user, broadcasts the login and finishes the screen; each failure path dismisses the
 * spinner and shows a failure toast for the provider.
 */
package com.lorritix.autoapp.ui;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import cc.cloudist.acplibrary.ACProgressConstant;
import cc.cloudist.acplibrary.ACProgressFlower;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorritix.autoapp.App;
import com.lorritix.autoapp.R;
import com.lorritix.autoapp.dataModel.LoginResult;
import com.lorritix.autoapp.dataModel.LoginUserInfo;
import com.lorritix.autoapp.dataModel.RequestSocial;
import com.lorritix.autoapp.dataModel.UserInfo;
import com.lorritix.autoapp.network.HttpClient;
import com.lorritix.autoapp.thirdlogin.facebookSignIn.FacebookHelper;
import com.lorritix.autoapp.thirdlogin.facebookSignIn.FacebookResponse;
import com.lorritix.autoapp.thirdlogin.facebookSignIn.FacebookUser;
import com.lorritix.autoapp.thirdlogin.googleAuthSignin.GoogleAuthResponse;
import com.lorritix.autoapp.thirdlogin.googleAuthSignin.GoogleAuthUser;
import com.lorritix.autoapp.thirdlogin.googleAuthSignin.GoogleSignInHelper;
import com.lorritix.autoapp.thirdlogin.googleSignIn.GooglePerson;
import com.lorritix.autoapp.thirdlogin.googleSignIn.GooglePlusSignInHelper;
import com.lorritix.autoapp.thirdlogin.googleSignIn.GoogleResponseListener;
import com.lorritix.autoapp.ui.common.ViewPagerStateListener;
import com.lorritix.autoapp.ui.fragment.LoginWayFragment;
import com.lorritix.autoapp.ui.fragment.SignUpFragment;
import com.lorritix.autoapp.ui.view.SlidingTabLayout;
import com.lorritix.autoapp.util.AppConfig;
import com.lorritix.autoapp.util.BroadcastManager;
import com.lorritix.autoapp.util.LogUtil;
import com.lorritix.autoapp.util.Strings;
import com.lorritix.autoapp.util.ToastUtil;
import com.google.android.gms.plus.model.people.Person;
import com.google.gson.Gson;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

/**
 * 登录
 */
public class AccountActivity extends ECSuperActivity implements View.OnClickListener,GoogleResponseListener,FacebookResponse,GoogleAuthResponse {
    private final String TAG = AccountActivity.class.getSimpleName();
    /**
     * Created in onCreate, which is why onActivityResult calls it without a null check.
     */
    private FacebookHelper mFbHelper;
    /**
     * Created lazily by the first Google login and null until then, hence the null checks in
     * onDestroy and in the permission and result callbacks.
     */
    private GooglePlusSignInHelper mGHelper;
    /**
     * Created together with mGHelper on the first Google login; it stays null before that.
     */
    private GoogleSignInHelper mGAuthHelper;
    private SlidingTabLayout slidingTab;
    private ViewPager pager;
    /**
     * Pager titles; index 0 is sign up and index 1 is log in, matching the fragment choice in
     * PageAdapter.getItem.
     */
    private List<String> tabsTitle = new ArrayList<>();
    /**
     * Comes from the "isLogin" intent extra; true opens the log-in tab instead of sign up.
     */
    private boolean isLogin = false;
    /**
     * Sent with the register request; starts at 1 and is overwritten by each onFbLogin or
     * onGoogelLogin call before the provider flow starts.
     */
    private  int purchase=1;
    private int newsletters=1;
    /**
     * The spinner currently showing, or null; showLoading and dissLoading keep at most one dialog
     * in this field.
     */
    private ACProgressFlower dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
            isLogin = getIntent().getBooleanExtra("isLogin", false);
        }

        getTopBarView().setTopBarToStatus(-1, R.drawable.icon_topbar_delete, null, null, -1, this);
        tabsTitle.add(getString(R.string.UserInfo_SIGN_UP));
        tabsTitle.add(getString(R.string.UserInfo_LOG_IN));
        slidingTab = (SlidingTabLayout) findViewById(R.id.tabs);
        slidingTab.setSelectTextColor(getResources().getColor(R.color.slider_tab_select_textColofr));
        slidingTab.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
        pager = (ViewPager) findViewById(R.id.pager);
        // A limit equal to the tab count (2) keeps both tab fragments alive while the user swipes
        // between them.
        pager.setOffscreenPageLimit(tabsTitle.size());
        pager.setAdapter(new PageAdapter(getSupportFragmentManager()));
        slidingTab.setViewPagerStateListener(new ViewPagerStateListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        slidingTab.setViewPager(pager);
        // Tab 1 is log in because its title was added second.
        if(isLogin){
            pager.setCurrentItem(1);
        }else{
            pager.setCurrentItem(0);
        }
        // This activity is passed as the FacebookResponse, so the requested fields arrive through
        // onFbProfileReceived.
        mFbHelper = new FacebookHelper(this, "id,name,email,gender,birthday,picture,cover", this);
        showFbKeyHash();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The right top-bar button closes the screen without setting a result.
            case R.id.btn_right:{
                finish();
            break;}
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_account;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key returns false without calling super; only back has an effect, which is to
        // finish the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A spinner still showing is dismissed, then the Google API client is released if a Google
        // login was ever started.
        dissLoading();
        if(mGHelper!=null){
            mGHelper.disconnectApiClient();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Permission results go only to the Google+ helper; before any Google login it is null and
        // the result is dropped.
        if(mGHelper!=null){
            mGHelper.onPermissionResult(requestCode,grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
         // Every result is handed to each helper that exists: the Facebook helper always exists,
         // the Google helpers only after a Google login has started.
         mFbHelper.onActivityResult(requestCode, resultCode, data);
         if(mGHelper!=null){
             mGHelper.onActivityResult(requestCode, resultCode, data);
         }
        if(mGAuthHelper!=null){
            mGAuthHelper.onActivityResult(requestCode,resultCode,data);
        }
    }

    @Override
    public void onFbSignInFail() {
        dissLoading();
        LogUtil.d("Facebook sign in failed.");
        ToastUtil.showMessage(getString(R.string.facebook_login_fail));
    }

    @Override
    public void onFbSignInSuccess() {
        LogUtil.i("Facebook sign in success");
    }

    @Override
    public void onFbProfileReceived(FacebookUser facebookUser) {
        LogUtil.d("Facebook user data: name= " + facebookUser.name + " email= " + facebookUser.email);
        RequestSocial social = new RequestSocial();
        social.setUser_id(facebookUser.facebookID);
        social.setDisplayname(facebookUser.name);
        social.setUsername(facebookUser.name);
        social.setEmail(facebookUser.email);
        social.setMail(!Strings.isNullOrEmpty(facebookUser.email));
        social.setOpentype("facebook");
        // true makes socialRegister use the Facebook failure message.
        socialRegister(social, true);
    }

    @Override
    public void onGSignInFail() {
        dissLoading();
        LogUtil.d("Google sign in failed.");
        ToastUtil.showMessage(getString(R.string.google_login_fail));
    }

    @Override
    public void onGSignInSuccess(GooglePerson googlePerson) {
        Person person = googlePerson.getPerson();
        LogUtil.d("Google user data: name= " + person.getName() + " email= " + googlePerson.getEmail() + " birthday= " + person.getBirthday() + " displayName= " + person.getDisplayName());
        RequestSocial social = new RequestSocial();
        social.setUser_id(person.getId());
        social.setDisplayname(person.getDisplayName());
        social.setUsername(person.getDisplayName());
        social.setEmail(googlePerson.getEmail());
        social.setMail(!Strings.isNullOrEmpty(googlePerson.getEmail()));
        if(social.isMail()&&Strings.isNullOrEmpty(social.getUsername())){
            int index=social.getEmail().indexOf("@");
            if(index==-1){
                social.setUsername("GOOGLE"+social.getUser_id());
            }else{
                social.setUsername(social.getEmail().substring(0,index));
            }
        }
        social.setOpentype("google");
        socialRegister(social, false);
    }

    @Override
    public void onGoogleAuthSignIn(GoogleAuthUser googleAuthUser) {
        LogUtil.d("Google user data: name= " + googleAuthUser.name+ " email= " + googleAuthUser.email);
        RequestSocial social=new RequestSocial();
        social.setUser_id(googleAuthUser.id);
        // The display name falls back to name when displayName is null or empty, while the
        // username is always name.
        social.setDisplayname(Strings.isNullOrEmpty(googleAuthUser.displayName)?googleAuthUser.name:googleAuthUser.displayName);
        social.setUsername(googleAuthUser.name);
        social.setEmail(googleAuthUser.email);
        social.setMail(!Strings.isNullOrEmpty(googleAuthUser.email));
        social.setOpentype("google");
        // The request is serialized and shown as a toast; any serialization error is swallowed, so
        // registration still goes ahead.
        try{
            Gson gson = new Gson();
            String reuqStr = gson.toJson(social, RequestSocial.class);
            ToastUtil.showMessage(reuqStr);
        }catch(Exception e){
        }

        socialRegister(social,false);
    }

    @Override
    public void onGoogleAuthSignInFailed() {
        dissLoading();
        LogUtil.d("Google sign in failed.");
        ToastUtil.showMessage(getString(R.string.google_login_fail));
    }

    /**
     * Posts the request with the current purchase and newsletter flags. The spinner is dismissed
     * on every reply. Only a non-null result with a true login status counts as success; anything
     * else shows the failure string that isFb selects.
     */
    private void socialRegister(final RequestSocial social, final boolean isFb) {
        HttpClient.getInstance().socialRegister("socialRegister", social, purchase, newsletters, new Response.Listener<LoginResult>() {
            @Override
            public void onResponse(LoginResult loginResult) {
                dissLoading();
                if(loginResult!=null&&loginResult.getLoginstatus()){
                    LoginUserInfo cacheInfo = AppConfig.getLoginUserInfo();
                    UserInfo userInfo=loginResult.getUser_info();
                    // The cache is reset only when the cached user differs from the one that just
                    // logged in, so logging in again as the same user keeps cached data.
                    if (cacheInfo != null && cacheInfo.getUser_id() != userInfo.getUser_id()) {
                        AppConfig.resetCache();
                    }
                    // The old login info is removed before the social record is saved, so the
                    // third-party record replaces it.
                    AppConfig.removeLoginUserInfo();
                    AppConfig.saveThirdLoginUserInfo(social);
                    App.getInstance().setUserInfo(userInfo);
                    // The login broadcast goes out before finish, while the activity is still a
                    // valid context.
                    BroadcastManager.broadCastLoginSuccess(AccountActivity.this);
                    finish();
                }else{
                    ToastUtil.showMessage(getString(isFb?R.string.facebook_login_fail:R.string.google_login_fail));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                LogUtil.e(TAG,"fb socialRegister,err:"+volleyError);
                dissLoading();
                ToastUtil.showMessage(getString(isFb?R.string.facebook_login_fail:R.string.google_login_fail));
            }
        });
    }

    /**
     * The flags are stored before the flow starts because socialRegister reads them later, when
     * the profile arrives.
     */
    public void onFbLogin(int purchase,int newsletters) {
        this.purchase=purchase;
        this.newsletters=newsletters;
        showLoading();
        mFbHelper.performSignIn(this);
    }

    /**
     * Both Google helpers are built once and reused on later taps; only the Google+ helper's
     * sign-in is started here.
     */
    public void onGoogelLogin(int purchase,int newsletters) {
        this.purchase=purchase;
        this.newsletters=newsletters;
        showLoading();
        if(mGHelper==null){
            mGHelper = new GooglePlusSignInHelper(this, this);
        }
        if(mGAuthHelper==null) {
            mGAuthHelper = new GoogleSignInHelper(this, getString(R.string.google_server_client_id), this);
        }
        mGHelper.performSignIn();
    }

    private void showLoading() {
        // Any existing spinner is dismissed first, so repeated taps never leave an orphaned dialog
        // on screen.
        dissLoading();
        dialog = new ACProgressFlower.Builder(this)
                .direction(ACProgressConstant.DIRECT_CLOCKWISE)
                .themeColor(Color.WHITE)
                .fadeColor(Color.DKGRAY).build();
        dialog.show();
    }

    private void dissLoading() {
        if (dialog != null) {
            dialog.dismiss();
            // Clearing the field makes repeated calls harmless, e.g. from a failure callback and
            // then from onDestroy.
            dialog = null;
        }

    }



    /**
     * Logs the Base64 SHA-1 digest of each signing certificate of the named package; a missing
     * package or digest algorithm is only printed.
     */
    private void showFbKeyHash(){

        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    "com.lorritix.autoapp",
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }




    /**
     * 页面适配器
     */
    class PageAdapter extends FragmentPagerAdapter {
        /**
         * Kept so that clearCache and destroyItem can remove fragments directly through the
         * manager.
         */
        private FragmentManager fm;


        public PageAdapter(FragmentManager fm) {
            super(fm);
            this.fm = fm;
        }

        /**
         * Returns null when tabsTitle is empty; otherwise position 0 builds a SignUpFragment and
         * every other position a LoginWayFragment, each with an empty arguments bundle.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            if ((tabsTitle != null && tabsTitle.size() > 0)) {

                Bundle bundle = new Bundle();
                if (position == 0) {
                    fragment = new SignUpFragment();
                } else {
                    fragment = new LoginWayFragment();
                }

                fragment.setArguments(bundle);
            }
            return fragment;
        }

        /**
         * Removes every fragment the manager holds and runs the transaction at once;
         * commitAllowingStateLoss lets this happen even after state has been saved.
         */
        public void clearCache() {
            List<Fragment> fragments = fm.getFragments();
            if (fragments != null) {
                FragmentTransaction ft = fm.beginTransaction();
                for (Fragment f : fragments) {
                    if (f != null)
                        ft.remove(f);
                }
                ft.commitAllowingStateLoss();
                fm.executePendingTransactions();
            }
        }

        /**
         * POSITION_NONE makes notifyDataSetChanged treat every page as gone, so pages are torn
         * down and rebuilt through getItem.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return tabsTitle == null ? 0 : tabsTitle.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabsTitle.get(position);
        }

        /**
         * Instead of detaching, the fragment is removed outright and the transaction runs at once,
         * so getItem creates a new fragment when the page comes back.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            Fragment fragment = (Fragment) object;
            container.removeView(fragment.getView());
            FragmentTransaction ft = fm.beginTransaction();
            ft.remove(fragment);
            ft.commitAllowingStateLoss();
            fm.executePendingTransactions();
        }

    }

}
