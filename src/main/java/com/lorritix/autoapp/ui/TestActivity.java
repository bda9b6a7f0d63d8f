/*
 * Hosts a garage screen whose content fragment depends on login state, and a top-bar action sheet
 * of settings entries. Each time the activity resumes, reset reads the current user from App and
 * puts either the logged-out or the logged-in fragment into R.id.container, reusing an instance
 * found by its tag. Tapping btn_right rebuilds one of two AlertView action sheets, and the
 * logged-in sheet adds a sign-out entry. The back key dismisses whichever sheet is showing.
 * Signing out clears the stored and in-memory user, so the next resume swaps in the logged-out
 * fragment.
 */
package com.lorritix.autoapp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;

import com.lorritix.autoapp.App;
import com.lorritix.autoapp.R;
import com.lorritix.autoapp.dataModel.UserInfo;
import com.lorritix.autoapp.ui.fragment.MyGarageLoginedFragment;
import com.lorritix.autoapp.ui.fragment.MyGarageNoLoginFragment;
import com.lorritix.autoapp.util.AppConfig;
import com.lorritix.autoapp.util.BroadcastManager;
import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;

public class TestActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * Action sheet for a logged-in user, with four entries ending in sign-out; it stays null until
     * btn_right is first tapped while logged in.
     */
    private AlertView alertView;
    /**
     * Action sheet for a logged-out user, with three entries; it stays null until it is first
     * built.
     */
    private AlertView noLoginAlertView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_mygarage);


    }

    @Override
    protected void onResume() {
        // Runs on every resume, not only at creation, so coming back after a login or after
        // signOut shows the fragment that matches the current user.
        reset();
        super.onResume();
    }

    private void reset() {
        UserInfo userInfo = App.getInstance().getUserInfo();
        Fragment fragment = null;
        FragmentManager fragmentManager = getSupportFragmentManager();
        if(userInfo == null) {
            // Reuses the fragment already registered under this tag, so repeated resumes don't
            // create a new instance each time. The same tag string is passed to replace below, so
            // the lookup finds it next time.
            fragment = fragmentManager.findFragmentByTag("MyGarageNoLoginFragment");
            if(fragment == null){
                fragment = new MyGarageNoLoginFragment(getSupportFragmentManager());
            }
            fragmentManager.beginTransaction().replace(R.id.container,fragment, "MyGarageNoLoginFragment").commit();
        }else{
            fragment = fragmentManager.findFragmentByTag("MyGarageLoginFragment");
            if(fragment == null){
                fragment = new MyGarageLoginedFragment(getSupportFragmentManager());
            }
            fragmentManager.beginTransaction().replace(R.id.container,fragment, "MyGarageLoginFragment").commit();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_right:
                // The sheet is rebuilt on every tap from the login state at that moment, so its
                // entries stay in step after a sign-in or sign-out.
                if(App.getInstance().getUserInfo() == null){
                    createActionSheet(true);
                    noLoginAlertView.show();
                }else{
                    createActionSheet(false);
                    alertView.show();
                }
                break;
        }
    }

    private void createActionSheet(boolean noLogin) {
        // Dismisses both old sheets before the fields are overwritten, so a sheet shown earlier
        // isn't left on screen without a reference.
        if(noLoginAlertView != null){
            noLoginAlertView.dismiss();
        }
        if(alertView != null){
            alertView.dismiss();
        }

        if(noLogin){
            // The cast requires this activity to be hosted inside a MainTabActivity, which
            // getParent() supplies to the sheet. Item positions 0, 1 and 2 map to language, help
            // and about, in the order of the strings array.
            noLoginAlertView = new AlertView(null, null, getString(R.string.UserInfo_cancel), null,
                    new String[]{getString(R.string.UserInfo_Language),getString(R.string.UserInfo_help),getString(R.string.UserInfo_about)},
                    (MainTabActivity) getParent(),
                    AlertView.Style.ActionSheet,new OnItemClickListener() {
                @Override
                public void onItemClick(Object o, int position) {
                    switch (position){
                        case 0:
                            toLanguageChoose();
                            break;
                        case 1:
                            toFeedback();
                            break;
                        case 2:
                            toAbout();
                            break;
                    }
                }
            }).setCancelable(true);
        }else{
            // Same sheet with a fourth entry, so position 3 signs out; the switch cases must
            // follow the order of the strings array.
            alertView = new AlertView(null, null, getString(R.string.UserInfo_cancel), null,
                    new String[]{getString(R.string.UserInfo_Language),getString(R.string.UserInfo_help),getString(R.string.UserInfo_about),getString(R.string.UserInfo_signout)},
                    (MainTabActivity) getParent(),
                    AlertView.Style.ActionSheet,new OnItemClickListener() {
                @Override
                public void onItemClick(Object o, int position) {
                    switch (position){
                        case 0:
                            toLanguageChoose();
                            break;
                        case 1:
                            toFeedback();
                            break;
                        case 2:
                            toAbout();
                            break;
                        case 3:
                            signOut();
                            break;
                    }
                }
            }).setCancelable(true);
        }
    }

    private void toLanguageChoose(){
        Intent intent = new Intent(this, ChooseLanguageActivity.class);
        // Opens the language choice with the location link hidden.
        intent.putExtra("show_location_link", false);
        startActivity(intent);
    }

    private void toFeedback(){
        startActivity(new Intent(this, SendEmailActivity.class));
    }

    private void toAbout(){
        startActivity(new Intent(this, AboutActivity.class));
    }

    private void signOut(){
        // Clears the persisted login first, then the in-memory user. The fragment is not swapped
        // here but on the next reset.
        AppConfig.removeLoginUserInfo();
        App.getInstance().setUserInfo(null);
        // Announces the sign-out to other components through BroadcastManager.
        BroadcastManager.broadCastSingOutSuccess(this);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes a showing sheet and consumes the key by returning true; the logged-in sheet
        // is checked first.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            if(alertView != null && alertView.isShowing()){
                alertView.dismiss();
                return true;
            }else if(noLoginAlertView != null && noLoginAlertView.isShowing()){
                noLoginAlertView.dismiss();
                return true;
            }
        }
        // Every other case returns false, reporting the key as not handled here; super.onKeyDown
        // is not called.
        return false;
    }
}
