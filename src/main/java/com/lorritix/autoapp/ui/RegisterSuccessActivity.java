/*
 * Post-registration screen whose only button opens MainTabActivity with FLAG_ACTIVITY_CLEAR_TOP.
 * If an instance already exists in the task, it is brought forward and the activities above it are
 * removed. The top bar shows no buttons, and onKeyDown never reaches super, so back does not leave
 * this screen.
 */
package com.lorritix.autoapp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.lorritix.autoapp.R;

public class RegisterSuccessActivity extends ECSuperActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTopBarView().setTopBarToStatus(-1,-1,null,null,-1,this);
        Button createBtn = (Button)findViewById(R.id.createBtn);
        createBtn.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.createBtn:
                Intent intent = new Intent(this,MainTabActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;

        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_register_success;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }
}
