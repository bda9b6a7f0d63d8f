/*
 * Confirmation screen shown after an ad is posted, with two actions. The view button fetches car
 * info for "post_id" and opens CarDetailActivity with it. The edit button just finishes. The fetch
 * shows a progress dialog, requests the data through HttpClient under the "showCarDetail" tag, and
 * dismisses the dialog in both the success and error listeners. Hardware keys are swallowed, so
 * only these buttons leave the screen.
 */
package com.lorritix.autoapp.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import cc.cloudist.acplibrary.ACProgressConstant;
import cc.cloudist.acplibrary.ACProgressFlower;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorritix.autoapp.App;
import com.lorritix.autoapp.R;
import com.lorritix.autoapp.dataModel.UserInfo;
import com.lorritix.autoapp.network.HttpClient;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class PostAdSuccessActivity extends ECSuperActivity implements View.OnClickListener {
    private int postId;
    ACProgressFlower dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getIntent() != null){
            // -1 marks a missing extra and is sent to the server unchanged.
            postId = getIntent().getIntExtra("post_id",-1);
        }
        getTopBarView().setTopBarToStatus(-1,-1,null,null,-1,this);
        Button viewBtn = (Button)findViewById(R.id.viewBtn);
        viewBtn.setOnClickListener(this);
        Button editBtn = (Button)findViewById(R.id.editBtn);
        editBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.viewBtn:
                showCarDetail();
                break;
            case R.id.editBtn:
                finish();
                break;
        }
    }

    private void showCarDetail(){
        // A new dialog is built only when none is showing, so repeated taps while loading reuse
        // the visible one instead of stacking dialogs.
        if(dialog == null || !dialog.isShowing()){
            dialog = new ACProgressFlower.Builder(this)
                    .direction(ACProgressConstant.DIRECT_CLOCKWISE)
                    .themeColor(Color.WHITE)
                    .fadeColor(Color.DKGRAY).build();
            dialog.show();
        }
        UserInfo userInfo = App.getInstance().getUserInfo();
        // A logged-out user is sent with user id -1L.
        HttpClient.getInstance().getPostCarInfo("showCarDetail",userInfo == null ? -1L : userInfo.getUser_id(),postId,new Response.Listener<JsonObject>() {
            @Override
            public void onResponse(JsonObject res) {
                if(dialog != null)
                    dialog.dismiss();
                if(res != null && res.has("user_post_car_info")){
                    JsonArray carArray = res.get("user_post_car_info").getAsJsonArray();
                    // Only the first element of "user_post_car_info" is passed on, serialised as a
                    // JSON string under "car". If the key is missing or the array is empty, the
                    // dialog closes and this screen stays open.
                    if(!carArray.isJsonNull() && carArray.size() > 0){
                        Intent carIntent = new Intent(PostAdSuccessActivity.this,CarDetailActivity.class);
                        carIntent.putExtra("car",carArray.get(0).getAsJsonObject().toString());
                        startActivity(carIntent);
                        setResult(RESULT_OK);
                        finish();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(dialog != null)
                    dialog.dismiss();
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_postad_success;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false for every key without calling super, so the back key does not close this
        // screen.
        return false;
    }
}
