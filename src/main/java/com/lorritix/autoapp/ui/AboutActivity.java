/*
 * Shows an about screen whose text view displays the installed app's version name, read from the
 * package manager at creation. The top bar's back button and the hardware back key both close it
 * with RESULT_OK.
 */
package com.lorritix.autoapp.ui;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.lorritix.autoapp.R;

public class AboutActivity extends ECSuperActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String about = getString(R.string.UserInfo_about);
        getTopBarView().setTopBarToStatus(1, R.drawable.topbar_back_bt, -1, null, this);
        TextView versionView = (TextView) findViewById(R.id.version);
        // A failed package lookup is only printed, so the version view keeps whatever text the
        // layout gave it.
        try {
            PackageManager packageManager = getPackageManager();
            // getPackageName()是你当前类的包名，0代表是获取版本信息
            PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
            String version = packInfo.versionName;
            versionView.setText(version);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    public void onClick(View v) {
        // Only the top bar's left button is handled; clicks from any other view fall through and
        // do nothing.
        switch (v.getId()) {
            case R.id.btn_left:{
                setResult(RESULT_OK);
                finish();
                break;}

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sets RESULT_OK and finishes, then returns false, so the event counts as not
        // consumed even though the activity closes; other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_OK);
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
