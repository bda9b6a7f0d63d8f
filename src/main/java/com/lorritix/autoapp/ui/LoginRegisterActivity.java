/*
 * Titles the top bar by isLogin, adds the form fragment on first creation only, and listens for
 * LOGIN_SUCCESS for as long as the activity exists. The receiver is registered in onCreate and
 * unregistered in onDestroy, so the two must stay paired.
 */
package com.lorritix.autoapp.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.lorritix.autoapp.R;
import com.lorritix.autoapp.ui.fragment.LoginFragment;
import com.lorritix.autoapp.ui.fragment.RegisterFragment;
import com.lorritix.autoapp.util.BroadcastManager;

/**
 * Hosts LoginFragment when the intent's isLogin is true, else RegisterFragment with the sign-up
 * opt-in flags as its arguments. A login from either form finishes it with RESULT_OK, which tells
 * LoginWayFragment to close the account screen.
 */
public class LoginRegisterActivity extends ECSuperActivity implements View.OnClickListener {

    /**
     * Any LOGIN_SUCCESS broadcast, whichever form sent it, sets RESULT_OK and finishes.
     */
    private final BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LoginRegisterActivity.this.setResult(RESULT_OK);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean isLogin = getIntent().getBooleanExtra("isLogin", false);
        // The activity is passed as the click listener, so the left back button arrives in
        // onClick.
        getTopBarView().setTopBarToStatus(1, R.drawable.topbar_back_bt, -1,
                getString(isLogin ? R.string.UserInfo_LOG_IN : R.string.UserInfo_SIGN_UP), this);
        // On recreation the fragment manager restores the fragment and its arguments itself;
        // adding here again would stack a second form.
        if (savedInstanceState == null) {
            Fragment fragment;
            if (isLogin) {
                fragment = new LoginFragment();
            } else {
                fragment = new RegisterFragment();
                Bundle bundle = new Bundle();
                // Each opt-in flag defaults to 1 when the intent omits it and is passed on under
                // the same key.
                bundle.putInt("checkbox_purchase", getIntent().getIntExtra("checkbox_purchase", 1));
                bundle.putInt("checkbox_newsletters", getIntent().getIntExtra("checkbox_newsletters", 1));
                fragment.setArguments(bundle);
            }
            getSupportFragmentManager().beginTransaction().add(R.id.login_register_content, fragment).commit();
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(loginReceiver,
                new IntentFilter(BroadcastManager.LOGIN_SUCCESS));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_login_register;
    }

    @Override
    public void onClick(View v) {
        // Only the back button is handled; it finishes without setting a result.
        switch (v.getId()) {
            case R.id.btn_left:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy, so no broadcast reaches a destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(loginReceiver);
        super.onDestroy();
    }
}
