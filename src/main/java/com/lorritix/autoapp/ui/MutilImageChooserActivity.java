/*
 * Hosts a multi-image selector fragment and returns the chosen image paths to the caller as one
 * comma-joined string under "select_images". The caller's "max_select" extra chooses the mode. In
 * single mode the first pick returns at once. In multi mode the fragment's select and unselect
 * callbacks keep photoList in step, and the right top-bar text turns white once at least one image
 * is held. That text's colour doubles as the enabled flag that onClick checks before returning a
 * result.
 */
package com.lorritix.autoapp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;

import com.lorritix.autoapp.R;
import com.lorritix.autoapp.util.Joiner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorFragment;

public class MutilImageChooserActivity extends ECSuperActivity implements MultiImageSelectorFragment.Callback,View.OnClickListener {

    private List<String> photoList = new ArrayList<>();
    /**
     * Used when the caller passes no "max_select". A value of 1 gives single mode and any larger
     * value gives multi mode.
     */
    private int maxSelect = Integer.MAX_VALUE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getIntent() != null)
            maxSelect = getIntent().getIntExtra("max_select",Integer.MAX_VALUE);
        // When maxSelect is 1 the right text is null, so no Done action is offered and the result
        // comes back through onSingleImageSelected instead.
        getTopBarView().setTopBarToStatus(R.drawable.topbar_back_bt,-1,null,(maxSelect == 1?null:getString(R.string.UserInfo_Done)),-1,this);
        getTopBarView().getRightText().setTextColor(getResources().getColor(R.color.font_gray));
        final Bundle bundle = new Bundle();
        bundle.putInt("max_select_count",maxSelect);
        // select mode: 1 = multi, 0 = single
        bundle.putInt("select_count_mode",maxSelect > 1?1:0);
        bundle.putBoolean("show_camera",false);
        Fragment contentFragment = Fragment.instantiate(this,MultiImageSelectorFragment.class.getName(),bundle);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.container, contentFragment)
                .commit();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_mutil_image;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                finish();
                break;
            case R.id.text_right:
                // Gray means nothing is selected, so in multi mode the tap is ignored. In single
                // mode this check is skipped.
                if(maxSelect > 1 && getTopBarView().getRightText().getCurrentTextColor() == getResources().getColor(R.color.font_gray))
                    return;
                Intent data = new Intent();
                data.putExtra("select_images", Joiner.join(photoList,","));
                setResult(RESULT_OK, data);
                finish();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back closes without setResult, so the caller gets the default cancelled result.
                finish();
                break;
            default:
                flag = super.onKeyDown(keyCode, event);
                break;
        }
        return flag;
    }

    @Override
    public void onSingleImageSelected(String path) {
        // For example, picking "/a.jpg" returns "select_images" = "/a.jpg" and closes the screen
        // immediately.
        photoList.add(path);
        getTopBarView().getRightText().setTextColor(getResources().getColor(R.color.font_white));
        Intent data = new Intent();
        data.putExtra("select_images", Joiner.join(photoList,","));
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onImageSelected(String path) {
        photoList.add(path);
        getTopBarView().getRightText().setTextColor(getResources().getColor(R.color.font_white));
    }

    @Override
    public void onImageUnselected(String path) {
        // Removes the first equal path. Once the list is empty, Done turns gray again so onClick
        // ignores it.
        photoList.remove(path);
        if(photoList.size() == 0){
            getTopBarView().getRightText().setTextColor(getResources().getColor(R.color.font_gray));
        }
    }

    @Override
    public void onCameraShot(File imageFile) {

    }
}
