/*
 * Runs a four-step wizard for creating or editing a car ad: basic info, detail options, photos,
 * then a confirm step. The four step fragments read and fill one shared PostCarEntity plus two
 * working lists exposed through getters. Tab buttons hold their step's state in their view tags,
 * and colorSetup repaints the whole step bar from those tags and currSetup. Moving to step four
 * first uploads every new local photo one at a time, then shows the confirm fragment. Submitting
 * there sends one map either as an update or as a new post, depending on whether the entity
 * already has a post id.
 */
package com.lorritix.autoapp.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.cloudist.acplibrary.ACProgressConstant;
import cc.cloudist.acplibrary.ACProgressFlower;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorritix.autoapp.App;
import com.lorritix.autoapp.R;
import com.lorritix.autoapp.dataModel.LoginResult;
import com.lorritix.autoapp.dataModel.PostAdResult;
import com.lorritix.autoapp.dataModel.PostCarEntity;
import com.lorritix.autoapp.dataModel.PostCarPhotoEntity;
import com.lorritix.autoapp.dataModel.PostPhotoEntity;
import com.lorritix.autoapp.dataModel.UserInfo;
import com.lorritix.autoapp.network.HttpClient;
import com.lorritix.autoapp.ui.fragment.PostAdBasicInfoFragment;
import com.lorritix.autoapp.ui.fragment.PostAdConfirmFragment;
import com.lorritix.autoapp.ui.fragment.PostAdDetailInfoFragment;
import com.lorritix.autoapp.ui.fragment.PostAdPhotoFragment;
import com.lorritix.autoapp.util.BroadcastManager;
import com.lorritix.autoapp.util.CropHelper;
import com.lorritix.autoapp.util.LogUtil;
import com.lorritix.autoapp.util.Strings;
import com.lorritix.autoapp.util.ToastUtil;
import com.lorritix.autoapp.util.FileAccessor;
import com.lorritix.autoapp.util.UserInfoManager;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PostAdActivity extends ECSuperActivity implements View.OnClickListener {
    /**
     * Prefix for the error log lines written when saving, posting or reloading the user fails.
     */
    private final String TAG = PostAdActivity.class.getSimpleName();
    private PostAdBasicInfoFragment basicInfoFragment;
    private PostAdDetailInfoFragment detailInfoFragment;
    private PostAdPhotoFragment photoFragment;
    private PostAdConfirmFragment confirmFragment;
    /**
     * The ad being edited; parsed from the launching intent or created empty in onCreate, and
     * never null after onCreate.
     */
    private PostCarEntity postCarEntity;
    /**
     * Six option maps, one per detail section, in the order setDetailSelected adds them; postCar
     * reads them back by index 0 to 5, so that order must not change.
     */
    private List<Map<String, String>> detailSelectedList = new ArrayList<>();
    /**
     * Existing photos followed by at most one entity flagged as the upload slot; the upload and
     * cache-cleanup code walk this whole list.
     */
    private List<PostCarPhotoEntity> photoList = new ArrayList<>();
    /**
     * Each tab button's tag is an Integer step state: 0 not reached yet, 1 current or failed
     * validation, 2 complete. colorSetup, the save button and the submit check all read these
     * tags.
     */
    private Button btnSetup1;
    private Button btnSetup2;
    private Button btnSetup3;
    private Button btnSetup4;
    private TextView setupTv1;
    private TextView setupTv2;
    private TextView setupTv3;
    private TextView setupTv4;
    private Button saveBtn;
    /**
     * Connector lines between neighbouring tabs; colorSetup paints the pair before tab n from tab
     * n's state.
     */
    private View tab1RightLine;
    private View tab2LeftLine;
    private View tab2RightLine;
    private View tab3LeftLine;
    private View tab3RightLine;
    private View tab4LeftLine;
    /**
     * Loading overlay shown during photo upload; while it is visible, every tab click is ignored,
     * so it also acts as a lock against changing steps mid-upload.
     */
    private LinearLayout upLoadLayout;
    /**
     * Step on screen, 1 to 4.
     */
    private int currSetup = 1;
    /**
     * Set-hash fetched from the server for a new ad; once set, later tries at step four reuse it
     * instead of asking again.
     */
    private String photo_set_hash;
    /**
     * Request code for the success screen, matched in onActivityResult.
     */
    private int toSuccess = 6;

    /**
     * Progress dialog shown while the ad is submitted; dismissed and cleared by every response
     * path.
     */
    ACProgressFlower dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTopBarView().setTopBarToStatus(1, -1, -1,
                getString(R.string.UserInfo_cancel), null, getString(R.string.POSTAD_Title), null, this);
        // An intent carrying a "post_ad" JSON string opens the wizard in edit mode for that ad.
        if (getIntent() != null) {
            String postadJsonString = getIntent().getStringExtra("post_ad");
            if (!Strings.isNullOrEmpty(postadJsonString)) {
                try {
                    Gson gson = new Gson();
                    postCarEntity = gson.fromJson(postadJsonString, PostCarEntity.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        btnSetup1 = (Button) findViewById(R.id.tab1);
        btnSetup2 = (Button) findViewById(R.id.tab2);
        btnSetup3 = (Button) findViewById(R.id.tab3);
        btnSetup4 = (Button) findViewById(R.id.tab4);
        // A new ad starts with only step 1 current; an edited ad starts with all four steps marked
        // complete, so every tab can be reached.
        if (postCarEntity == null) {
            btnSetup1.setTag(1);
            btnSetup2.setTag(0);
            btnSetup3.setTag(0);
            btnSetup4.setTag(0);
        } else {
            btnSetup1.setTag(2);
            btnSetup2.setTag(2);
            btnSetup3.setTag(2);
            btnSetup4.setTag(2);
        }
        setupTv1 = (TextView) findViewById(R.id.tab1_lab);
        setupTv2 = (TextView) findViewById(R.id.tab2_lab);
        setupTv3 = (TextView) findViewById(R.id.tab3_lab);
        setupTv4 = (TextView) findViewById(R.id.tab4_lab);

        btnSetup1.setOnClickListener(this);
        btnSetup2.setOnClickListener(this);
        btnSetup3.setOnClickListener(this);
        btnSetup4.setOnClickListener(this);
        setupTv1.setOnClickListener(this);
        setupTv2.setOnClickListener(this);
        setupTv3.setOnClickListener(this);
        setupTv4.setOnClickListener(this);

        tab1RightLine = findViewById(R.id.tab1_line_right);
        tab2LeftLine = findViewById(R.id.tab2_line_left);
        tab2RightLine = findViewById(R.id.tab2_line_right);
        tab3LeftLine = findViewById(R.id.tab3_line_left);
        tab3RightLine = findViewById(R.id.tab3_line_right);
        tab4LeftLine = findViewById(R.id.tab4_line_left);
        saveBtn = (Button) findViewById(R.id.saveBtn);
        saveBtn.setOnClickListener(this);

        upLoadLayout = (LinearLayout) findViewById(R.id.loading_ly);

        // colorSetup reads only the tags and currSetup, so it may run before postCarEntity is
        // guaranteed to be non-null.
        colorSetup();
        // This fallback must come before setDetailSelected and setPhotoList, which both
        // dereference postCarEntity.
        if (postCarEntity == null) {
            postCarEntity = new PostCarEntity();
        }

        setDetailSelected();
        setPhotoList();

        //这里创建4个Fragment
        basicInfoFragment = PostAdBasicInfoFragment.newInstance();
        // The fragments are only created here; onResume attaches the basic-info one, and
        // switchSetup adds each of the others the first time its step is shown.
        detailInfoFragment = PostAdDetailInfoFragment.newInstance();
        photoFragment = PostAdPhotoFragment.newInstance();
        confirmFragment = PostAdConfirmFragment.newInstance();
    }

    /**
     * Does not call super, so nothing is written to the bundle, including the fragment manager's
     * state.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    /**
     * Returns the shared entity itself; changes made by callers are what postCar later sends.
     */
    public PostCarEntity getPostCarEntity() {
        return postCarEntity;
    }

    /**
     * Returns the live list, not a copy, so edits to its maps reach the tmm_advanced part of the
     * submit.
     */
    public List<Map<String, String>> getDetailSelectedList() {
        return detailSelectedList;
    }

    /**
     * Returns the live photo list used by the upload and cleanup code.
     */
    public List<PostCarPhotoEntity> getPhotoList() {
        return photoList;
    }

    /**
     * Builds six maps in a fixed order: general, powertrain, bodyexterior, safety, suspension,
     * lightinginstrumentation. A null section becomes an empty map, so every index exists even for
     * a new ad.
     */
    private void setDetailSelected() {
        Map<String, String> map = postCarEntity.getGeneral();
        if (map == null) {
            map = new HashMap<String, String>();
        }
        detailSelectedList.add(map);

        map = postCarEntity.getPowertrain();
        if (map == null) {
            map = new HashMap<String, String>();
        }
        detailSelectedList.add(map);

        map = postCarEntity.getBodyexterior();
        if (map == null) {
            map = new HashMap<String, String>();
        }
        detailSelectedList.add(map);

        map = postCarEntity.getSafety();
        if (map == null) {
            map = new HashMap<String, String>();
        }
        detailSelectedList.add(map);

        map = postCarEntity.getSuspension();
        if (map == null) {
            map = new HashMap<String, String>();
        }
        detailSelectedList.add(map);

        map = postCarEntity.getLightinginstrumentation();
        if (map == null) {
            map = new HashMap<String, String>();
        }
        detailSelectedList.add(map);
    }

    /**
     * Copies the ad's existing photos, then adds one upload-slot entity unless the list already
     * holds 20. For example, 19 existing photos give 20 entries including the slot, while 20
     * existing give 20 entries and no slot.
     */
    private void setPhotoList() {
        if (postCarEntity.getPhotoArr() != null) {
            photoList.addAll(postCarEntity.getPhotoArr());
        }
        if (photoList.size() < 20) {
            PostCarPhotoEntity photoEntity = new PostCarPhotoEntity();
            photoEntity.setUploadPhoto(true);
            photoList.add(photoEntity);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The basic-info fragment is added only when the manager holds no fragments, so returning
        // to the screen does not stack a second copy.
        FragmentManager fm = getSupportFragmentManager();
        List<Fragment> fragmentList = fm.getFragments();
        if (fragmentList == null || fragmentList.size() == 0) {
            // Posting to the button's queue delays the add until the current frame's work has run,
            // after the layout is attached.
            btnSetup1.post(new Runnable() {
                @Override
                public void run() {
                    FragmentManager fm = getSupportFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.add(R.id.container, basicInfoFragment, "basicInfoFragment");
                    // Allows the commit even if the activity's state has already been saved, at
                    // the cost of that state not including this change.
                    ft.commitAllowingStateLoss();
                }
            });
        }
    }

    /**
     * Return the layout resource id that the child wants to use for this activity
     *
     * @return
     */
    @Override
    public int getLayoutId() {
        return R.layout.activity_post_ad;
    }

    /**
     * Every tab and its label go to the same case. The save button moves forward by clicking the
     * next tab, and at step four it submits.
     */
    @Override
    public void onClick(View v) {
        // Reset on every click; the step-four paths set the post label again afterwards.
        saveBtn.setText(getString(R.string.POSTAD_Save_and_Next));
        switch (v.getId()) {
            case R.id.tab1:
            case R.id.tab1_lab:
                // A visible overlay means a photo upload is running; any step change is ignored
                // until it ends.
                if (upLoadLayout.getVisibility() == View.VISIBLE) {
                    break;
                }
                // Going back first re-runs the checks of the step being left and the steps between
                // it and step 1, so their tags show whether they are complete before the bar is
                // repainted.
                if (currSetup > 3) {
                    setup4Complete();
                    setup3Complete();
                    setup2Complete();
                } else if (currSetup > 2) {
                    setup3Complete();
                    setup2Complete();
                } else if (currSetup > 1) {
                    setup2Complete();
                }
                currSetup = 1;
                switchSetup(basicInfoFragment, "basicInfoFragment");
                colorSetup();
                break;
            case R.id.tab2:
            case R.id.tab2_lab:
                if (upLoadLayout.getVisibility() == View.VISIBLE) {
                    break;
                }
                // Leaving step 1 requires the basic form to validate; a failure sets tab 1's tag
                // to 1 and the click does nothing.
                if ((currSetup == 1 && !setup1Complete()) || currSetup + 1 < 2) {
                    break;
                }
                if (currSetup > 3) {
                    setup4Complete();
                    setup3Complete();
                } else if (currSetup > 2) {
                    setup3Complete();
                }
                currSetup = 2;
                switchSetup(detailInfoFragment, "detailInfoFragment");
                // Runs after the switch; the commit is asynchronous, so on a first visit the
                // fragment may not be added yet and the tag becomes 1, which paints as current.
                setup2Complete();
                colorSetup();
                break;
            case R.id.tab3:
            case R.id.tab3_lab:
                if (upLoadLayout.getVisibility() == View.VISIBLE) {
                    break;
                }
                // The second test blocks skipping ahead: from step 1, 1+1<3 ignores tab 3, while
                // from step 2 or later it passes.
                if ((currSetup == 1 && !setup1Complete()) || currSetup + 1 < 3) {
                    break;
                }
                if (currSetup > 3) {
                    setup4Complete();
                }
                currSetup = 3;
                // The detail step is validated as it is left; setup3Complete always marks the
                // photo step complete.
                setup2Complete();
                switchSetup(photoFragment, "photoFragment");
                setup3Complete();
                colorSetup();
                break;
            case R.id.tab4:
            case R.id.tab4_lab:
                if (upLoadLayout.getVisibility() == View.VISIBLE) {
                    break;
                }
                // Same forward rule: tab 4 is reached only from step 3 or 4, for example from step
                // 2 the click is ignored because 2+1<4.
                if ((currSetup == 1 && !setup1Complete()) || currSetup + 1 < 4) {
                    break;
                }
                // Tab 4 does not switch straight away; the overlay locks the tabs, and the confirm
                // fragment is shown only after the photo uploads finish in toLastSetup.
                upLoadLayout.setVisibility(View.VISIBLE);
                getNewPhoto_set_hash();
                break;
            case R.id.saveBtn:
                // On steps 1 to 3 the save button only clicks the next tab, so it goes through the
                // same validation and lock checks.
                if (currSetup == 1) {
                    btnSetup2.performClick();
                    break;
                }
                if (currSetup == 2) {
                    btnSetup3.performClick();
                    break;
                }
                if (currSetup == 3) {
                    btnSetup4.performClick();
                    break;
                }
                saveBtn.setText(getString(R.string.POSTAD_Save_and_Post));
                // Submitting needs the first three steps marked complete and the agreement
                // accepted on the entity; otherwise the click only changes the label.
                int tab1Tag = (Integer) btnSetup1.getTag();
                int tab2Tag = (Integer) btnSetup2.getTag();
                int tab3Tag = (Integer) btnSetup3.getTag();
                //交卷
                if (tab1Tag == 2 && tab2Tag == 2 && tab3Tag == 2 && postCarEntity.isAgree()) {
                    postCar();
                }
                break;
            // The top-bar button wired to this listener in onCreate closes the wizard without
            // submitting.
            case R.id.text_left:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Reached only after the photo step ends with no pending uploads. currSetup is set to 4 before
     * setup4Complete, so an unaccepted agreement marks tab 4 as 1 (current) rather than 0.
     */
    private void toLastSetup() {
        currSetup = 4;
        saveBtn.setText(getString(R.string.POSTAD_Save_and_Post));
        setup3Complete();
        switchSetup(confirmFragment, "confirmFragment");
        setup4Complete();
        colorSetup();
    }

    /**
     * Hides all four fragments and then shows the target one in a single transaction, adding it on
     * its first visit. Hiding instead of removing keeps each fragment's entered values.
     */
    private void switchSetup(Fragment fragment, String tag) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.hide(basicInfoFragment).hide(detailInfoFragment).hide(photoFragment).hide(confirmFragment);
        if (!fragment.isAdded()) {
            ft.add(R.id.container, fragment, tag);
        }
        ft.show(fragment);
        ft.commitAllowingStateLoss();

    }

    /**
     * Result of the basic fragment's own save; tag 2 on success, 1 on failure.
     */
    private boolean setup1Complete() {
        boolean isSuccess = basicInfoFragment.saveAndNext();
        btnSetup1.setTag(isSuccess ? 2 : 1);
        return isSuccess;
    }

    /**
     * Always returns true, so the detail step never blocks navigation; only the tag records
     * whether its save succeeded, or 1 when the fragment is not attached yet.
     */
    private boolean setup2Complete() {
        if (detailInfoFragment.isAdded()) {
            boolean isSuccess = detailInfoFragment.saveAndNext();
            btnSetup2.setTag(isSuccess ? 2 : 1);
        } else {
            btnSetup2.setTag(1);
        }
        return true;
    }

    /**
     * The photo step has no check of its own; any visit marks it complete.
     */
    private boolean setup3Complete() {
        btnSetup3.setTag(2);
        return true;
    }

    /**
     * Complete when the agreement is accepted; otherwise 1 while on step 4 and 0 elsewhere. For
     * example, pressing tab 1 from step 4 without agreeing gives tag 1, since currSetup is still 4
     * at that call.
     */
    private boolean setup4Complete() {
        boolean isSuccess = postCarEntity.isAgree();
        btnSetup4.setTag(isSuccess ? 2 : (currSetup == 4 ? 1 : 0));
        return isSuccess;
    }

    /**
     * Each tab is painted current when its tag is 1, or when it is 2 and also the step on screen.
     * It is painted normal with white connector lines when its tag is 0, and complete otherwise.
     * Tab 1 has no normal case, since its tag is never 0.
     */
    private void colorSetup() {
        int tab1Tag = (Integer) btnSetup1.getTag();
        int tab2Tag = (Integer) btnSetup2.getTag();
        int tab3Tag = (Integer) btnSetup3.getTag();
        int tab4Tag = (Integer) btnSetup4.getTag();

        // For example tab 1 with tag 2 and currSetup 1 paints current; with tag 2 and currSetup 3
        // it paints complete.
        if (tab1Tag == 1 || (tab1Tag == 2 && currSetup == 1)) {
            btnSetup1.setTextAppearance(PostAdActivity.this, R.style.postad_tab_style_current);
            btnSetup1.setBackgroundResource(R.drawable.postad_tab_border_current);
            setupTv1.setTextAppearance(this, R.style.postad_tab_lab_style_current);
        } else {
            btnSetup1.setTextAppearance(PostAdActivity.this, R.style.postad_tab_style_complete);
            btnSetup1.setBackgroundResource(R.drawable.postad_tab_border_complete);
            setupTv1.setTextAppearance(this, R.style.postad_tab_lab_style_current);
        }

        // The connector into tab 2 takes tab 2's state: white while unreached, and the setup
        // colour once it is current or complete.
        if (tab2Tag == 0) {
            btnSetup2.setTextAppearance(PostAdActivity.this, R.style.postad_tab_style_normal);
            btnSetup2.setBackgroundResource(R.drawable.postad_tab_border_normal);
            setupTv2.setTextAppearance(this, R.style.postad_tab_lab_style_normal);

            tab1RightLine.setBackgroundColor(getResources().getColor(R.color.font_white));
            tab2LeftLine.setBackgroundColor(getResources().getColor(R.color.font_white));
        } else if (tab2Tag == 1 || (tab2Tag == 2 && currSetup == 2)) {
            btnSetup2.setTextAppearance(PostAdActivity.this, R.style.postad_tab_style_current);
            btnSetup2.setBackgroundResource(R.drawable.postad_tab_border_current);
            setupTv2.setTextAppearance(this, R.style.postad_tab_lab_style_current);

            tab1RightLine.setBackgroundColor(getResources().getColor(R.color.postad_setup_bg));
            tab2LeftLine.setBackgroundColor(getResources().getColor(R.color.postad_setup_bg));
        } else {
            btnSetup2.setTextAppearance(PostAdActivity.this, R.style.postad_tab_style_complete);
            btnSetup2.setBackgroundResource(R.drawable.postad_tab_border_complete);
            setupTv2.setTextAppearance(this, R.style.postad_tab_lab_style_current);

            tab1RightLine.setBackgroundColor(getResources().getColor(R.color.postad_setup_bg));
            tab2LeftLine.setBackgroundColor(getResources().getColor(R.color.postad_setup_bg));
        }

        if (tab3Tag == 0) {
            btnSetup3.setTextAppearance(PostAdActivity.this, R.style.postad_tab_style_normal);
            btnSetup3.setBackgroundResource(R.drawable.postad_tab_border_normal);
            setupTv3.setTextAppearance(this, R.style.postad_tab_lab_style_normal);

            tab2RightLine.setBackgroundColor(getResources().getColor(R.color.font_white));
            tab3LeftLine.setBackgroundColor(getResources().getColor(R.color.font_white));
        } else if (tab3Tag == 1 || (tab3Tag == 2 && currSetup == 3)) {
            btnSetup3.setTextAppearance(PostAdActivity.this, R.style.postad_tab_style_current);
            btnSetup3.setBackgroundResource(R.drawable.postad_tab_border_current);
            setupTv3.setTextAppearance(this, R.style.postad_tab_lab_style_current);

            tab2RightLine.setBackgroundColor(getResources().getColor(R.color.postad_setup_bg));
            tab3LeftLine.setBackgroundColor(getResources().getColor(R.color.postad_setup_bg));
        } else {
            btnSetup3.setTextAppearance(PostAdActivity.this, R.style.postad_tab_style_complete);
            btnSetup3.setBackgroundResource(R.drawable.postad_tab_border_complete);
            setupTv3.setTextAppearance(this, R.style.postad_tab_lab_style_current);

            tab2RightLine.setBackgroundColor(getResources().getColor(R.color.postad_setup_bg));
            tab3LeftLine.setBackgroundColor(getResources().getColor(R.color.postad_setup_bg));
        }

        if (tab4Tag == 0) {
            btnSetup4.setTextAppearance(PostAdActivity.this, R.style.postad_tab_style_normal);
            btnSetup4.setBackgroundResource(R.drawable.postad_tab_border_normal);
            setupTv4.setTextAppearance(this, R.style.postad_tab_lab_style_normal);

            tab3RightLine.setBackgroundColor(getResources().getColor(R.color.font_white));
            tab4LeftLine.setBackgroundColor(getResources().getColor(R.color.font_white));
        } else if (tab4Tag == 1 || (tab4Tag == 2 && currSetup == 4)) {
            btnSetup4.setTextAppearance(PostAdActivity.this, R.style.postad_tab_style_current);
            btnSetup4.setBackgroundResource(R.drawable.postad_tab_border_current);
            setupTv4.setTextAppearance(this, R.style.postad_tab_lab_style_current);

            tab3RightLine.setBackgroundColor(getResources().getColor(R.color.postad_setup_bg));
            tab4LeftLine.setBackgroundColor(getResources().getColor(R.color.postad_setup_bg));
        } else {
            btnSetup4.setTextAppearance(PostAdActivity.this, R.style.postad_tab_style_complete);
            btnSetup4.setBackgroundResource(R.drawable.postad_tab_border_complete);
            setupTv4.setTextAppearance(this, R.style.postad_tab_lab_style_current);

            tab3RightLine.setBackgroundColor(getResources().getColor(R.color.postad_setup_bg));
            tab4LeftLine.setBackgroundColor(getResources().getColor(R.color.postad_setup_bg));
        }
        // Sent after every repaint, so listeners learn of each step change.
        BroadcastManager.broadCastPostAdNext(this);
    }

    /**
     * Gives every entity in photoList a set-hash before uploading. An existing ad uses its post id
     * as the hash. A new ad fetches one from the server on the first try and caches it, and a
     * later try reuses the cached value.
     */
    private void getNewPhoto_set_hash() {
        // A positive post id means the ad already exists on the server; an id of null or 0 is
        // handled as a new ad.
        if (postCarEntity.getPostId() != null && postCarEntity.getPostId() > 0) {
            for (PostCarPhotoEntity entity : photoList) {
                entity.setPhoto_set_hash(String.valueOf(postCarEntity.getPostId()));
            }
            progressPhoto();
        } else if (Strings.isNullOrEmpty(photo_set_hash)) {
            HttpClient.getInstance().getPhoto_set_hash("getPhoto_set_hash",
                    new Response.Listener<JsonObject>() {
                        @Override
                        public void onResponse(JsonObject jsonObject) {
                            // A reply without the field counts as failed: the overlay is hidden,
                            // which unlocks the tabs, and a timeout message is shown.
                            if (jsonObject.has("photo_set_hash")) {
                                photo_set_hash = jsonObject.get("photo_set_hash").getAsString();
                                for (PostCarPhotoEntity entity : photoList) {
                                    entity.setPhoto_set_hash(photo_set_hash);
                                }
                                progressPhoto();
                            } else {
                                upLoadLayout.setVisibility(View.GONE);
                                ToastUtil.showMessage(PostAdActivity.this.getString(R.string.Request_TimeOut));
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    upLoadLayout.setVisibility(View.GONE);
                    ToastUtil.showMessage(PostAdActivity.this.getString(R.string.Request_TimeOut));
                }
            });
        } else {
            // Cached hash from an earlier try, so a retry after a failed upload sends no second
            // hash request.
            for (PostCarPhotoEntity entity : photoList) {
                entity.setPhoto_set_hash(photo_set_hash);
            }
            progressPhoto();
        }


    }

    /**
     * Chooses entities that have a hash and a local path but no server URL yet. Photos uploaded on
     * an earlier try already have a URL and are skipped, so a retry only sends the rest. With none
     * left, it goes straight to the confirm step.
     */
    private void progressPhoto() {
        List<PostCarPhotoEntity> newUpLoadPhotoList = new ArrayList<>();
        for (PostCarPhotoEntity entity : photoList) {
            if (!Strings.isNullOrEmpty(entity.getPhoto_set_hash()) &&
                    !Strings.isNullOrEmpty(entity.getPhotoPath()) &&
                    Strings.isNullOrEmpty(entity.getPhotoUrl())) {
                newUpLoadPhotoList.add(entity);
            }
        }
        if (newUpLoadPhotoList.size() == 0) {
            upLoadLayout.setVisibility(View.GONE);
            toLastSetup();
        } else {
            upLoadPhoto(newUpLoadPhotoList, 0);

        }
    }

    /**
     * Uploads the photo at currIndex, and each success starts the next one, so the photos go up
     * strictly one after another. Any failure stops the chain, hides the overlay and refreshes the
     * photo fragment; the photos uploaded before it keep their URLs.
     */
    private void upLoadPhoto(final List<PostCarPhotoEntity> newUpLoadPhotoList, final int currIndex) {

        PostCarPhotoEntity currEntity = newUpLoadPhotoList.get(currIndex);
        UserInfo currUser = App.getInstance().getUserInfo();
        String path = currEntity.getPhotoPath();
        // The server is told "1" for a new ad and "0" when the ad has a positive post id, using
        // the same test as getNewPhoto_set_hash.
        String is_new_car = "1";
        if (postCarEntity.getPostId() != null && postCarEntity.getPostId() > 0) {
            is_new_car = "0";
        }

        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("photo_set_hash", currEntity.getPhoto_set_hash());
        paramsMap.put("is_new_car", is_new_car);
        paramsMap.put("filename", FileAccessor.getFileName(path));
        // Sends user id -1 when no user is held by App.
        HttpClient.getInstance().upLoadPhoto("upLoadPhoto",
                currUser == null ? -1L : currUser.getUser_id(), paramsMap, new File(path),
                new Response.Listener<PostAdResult>() {
                    @Override
                    public void onResponse(PostAdResult postAdResult) {
                        // Only a result whose succeed code is exactly 144 is treated as accepted;
                        // a null result, a missing succeed block or any other code stops the chain
                        // here.
                        if (postAdResult == null || postAdResult.getSucceed() == null
                                || postAdResult.getSucceed().getCode() == null
                                || postAdResult.getSucceed().getCode() != 144) {
                            upLoadLayout.setVisibility(View.GONE);
                            if (photoFragment != null) {
                                photoFragment.notifyData();
                            }
                            // Shows the server's message when present, and the timeout text
                            // otherwise.
                            ToastUtil.showMessage(postAdResult == null
                                    || postAdResult.getSucceed() == null
                                    || Strings.isNullOrEmpty(postAdResult.getSucceed().getMessage())
                                    ? getString(R.string.Request_TimeOut)
                                    : postAdResult.getSucceed().getMessage());
                        } else {
                            // Index 0 is the first photo of this batch, so the entity's set-hash
                            // and cover image come from whichever photo is uploaded first on this
                            // try.
                            if (currIndex == 0) {
                                postCarEntity.setPhoto_set_hash(
                                        postAdResult.getSucceed().getPhoto_set_hash());
                                postCarEntity.setCar_cover_image(
                                        postAdResult.getSucceed().getResponse().getFiles()
                                                .get(0).getName());
                            }
                            List<PostPhotoEntity> photoEntityList = postAdResult.getSucceed()
                                    .getResponse().getFiles();
                            // The last file in the response list is taken as the one just
                            // uploaded, and its URL and name are stored on the entity, which also
                            // excludes it from any retry.
                            PostPhotoEntity responseEntity =
                                    photoEntityList.get(photoEntityList.size() - 1);
                            PostCarPhotoEntity postCarPhotoEntity =
                                    newUpLoadPhotoList.get(currIndex);
                            postCarPhotoEntity.setPhotoUrl(responseEntity.getUrl());
                            postCarPhotoEntity.setName(responseEntity.getName());
                            // The two checks exclude each other: a middle index starts the next
                            // upload, and the last index closes the overlay and moves to step
                            // four. For example, with three photos, indexes 0 and 1 chain onward
                            // and index 2 finishes.
                            if (currIndex + 1 < newUpLoadPhotoList.size()) {
                                upLoadPhoto(newUpLoadPhotoList, currIndex + 1);
                            }

                            if (currIndex + 1 == newUpLoadPhotoList.size()) {
                                if (photoFragment != null) {
                                    photoFragment.notifyData();
                                }
                                upLoadLayout.setVisibility(View.GONE);
                                toLastSetup();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            // A network error behaves like a rejected result, except that it always shows the
            // timeout text.
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                upLoadLayout.setVisibility(View.GONE);
                if (photoFragment != null) {
                    photoFragment.notifyData();
                }
                ToastUtil.showMessage(PostAdActivity.this.getString(R.string.Request_TimeOut));
            }
        });

    }

    /**
     * Builds one request map from the entity and the six detail maps, then shows a progress
     * dialog. It updates the ad when it has a positive post id and creates it otherwise. On
     * success it opens the success screen, reloads the user and deletes the cached crop files.
     */
    private void postCar() {
        UserInfo userInfo = App.getInstance().getUserInfo();
        // Null set-hash, cover image and video list are replaced with empty values before they are
        // put in the map.
        if (postCarEntity.getPhoto_set_hash() == null) {
            postCarEntity.setPhoto_set_hash("");
        }
        if (postCarEntity.getCar_cover_image() == null) {
            postCarEntity.setCar_cover_image("");
        }
        if (postCarEntity.getCars_videos() == null) {
            postCarEntity.setCars_videos(new ArrayList<>());
        }
        Map<String, Object> postMap = new HashMap<>();
        postMap.put("post_title", "");
        Map<String, String> car_description = new HashMap<>();
        car_description.put("desc", postCarEntity.getDesc());
        postMap.put("car_description", car_description);
        postMap.put("car_cover_image", postCarEntity.getCar_cover_image());
        postMap.put("car_carlocation", postCarEntity.getCar_carlocation());
        postMap.put("cars_videos", postCarEntity.getCars_videos());
        postMap.put("photo_set_hash", postCarEntity.getPhoto_set_hash());
        postMap.put("car_state", postCarEntity.getCar_state());
        postMap.put("car_engine_size", postCarEntity.getCar_engine_size());

        Map<String, Object> car_taxonomies = new HashMap<>();
        // A missing producer list is sent as an empty list rather than null.
        car_taxonomies.put("carproducer", postCarEntity.getCarproducer() == null ? new ArrayList<>() : postCarEntity.getCarproducer());
        postMap.put("car_taxonomies", car_taxonomies);

        postMap.put("car_price", postCarEntity.getCar_price());
        postMap.put("car_year", postCarEntity.getCar_year());
        postMap.put("car_mileage", postCarEntity.getCar_mileage());
        postMap.put("car_transmission", postCarEntity.getCar_transmission());
        postMap.put("car_fuel_type", postCarEntity.getCar_fuel_type());
        postMap.put("car_body", postCarEntity.getCar_body());
        postMap.put("car_vin", postCarEntity.getCar_vin());
        postMap.put("car_doors_count", postCarEntity.getCar_doors_count());
        postMap.put("car_interrior_color", postCarEntity.getCar_interrior_color());
        postMap.put("car_exterior_color", postCarEntity.getCar_exterior_color());
        postMap.put("car_engine_additional", postCarEntity.getCar_engine_additional());
        postMap.put("car_owner_number", postCarEntity.getCar_owner_number());

        // Indexes 0 to 5 match the order in which setDetailSelected added the sections.
        Map<String, Map<String, String>> tmm_advanced = new HashMap<>();
        tmm_advanced.put("General", detailSelectedList.get(0));
        tmm_advanced.put("Powertrain", detailSelectedList.get(1));
        tmm_advanced.put("bodyexterior", detailSelectedList.get(2));
        tmm_advanced.put("safety", detailSelectedList.get(3));
        tmm_advanced.put("suspension", detailSelectedList.get(4));
        tmm_advanced.put("lightinginstrumentation", detailSelectedList.get(5));
        postMap.put("tmm_advanced", tmm_advanced);

        // Dismissing any earlier dialog first means only one dialog is open at a time.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        dialog = new ACProgressFlower.Builder(this).direction(ACProgressConstant.DIRECT_CLOCKWISE).themeColor(Color.WHITE).fadeColor(Color.DKGRAY).build();
        dialog.show();

        if (postCarEntity.getPostId() != null && postCarEntity.getPostId() > 0) {
            HttpClient.getInstance().saveUserCar("saveUserCar", userInfo.getUser_id(), postCarEntity.getPostId(), postMap, new Response.Listener<JsonObject>() {
                @Override
                public void onResponse(JsonObject jsonObject) {
                    if (null != dialog) {
                        dialog.dismiss();
                        dialog = null;
                    }
                    // A reply with "succeed" is a success, and its message is shown; any other
                    // reply is expected to carry an "errors" object with a message.
                    if (jsonObject.has("succeed")) {
                        ToastUtil.showMessage(jsonObject.get("succeed").getAsJsonObject().get("message").getAsString());
                        Intent intent = new Intent(PostAdActivity.this,
                                PostAdSuccessActivity.class);
                        intent.putExtra("post_id", postCarEntity.getPostId());
                        startActivityForResult(intent, toSuccess);
                        reLoadUseInfo();
                        delCachePhoto();
                    } else {
                        ToastUtil.showMessage(jsonObject.get("errors").getAsJsonObject().get("message").getAsString());
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    LogUtil.e(TAG, "saveUserCar,err:" + volleyError);
                    if (null != dialog) {
                        dialog.dismiss();
                        dialog = null;
                    }
                    ToastUtil.showMessage(R.string.Common_Fail);
                }
            });
        } else {
            HttpClient.getInstance().postUserCar("postUserCar", userInfo.getUser_id(),
                    postMap, new Response.Listener<JsonObject>() {
                        @Override
                        public void onResponse(JsonObject jsonObject) {
                            if (null != dialog) {
                                dialog.dismiss();
                                dialog = null;
                            }
                            if (jsonObject.has("succeed")) {
                                // The new id is stored on the entity, so a later submit from this
                                // screen would update that ad instead of creating another.
                                int post_id = jsonObject.get("succeed").getAsJsonObject().get("post_id").getAsInt();
                                postCarEntity.setPostId(post_id);
                                Intent intent = new Intent(PostAdActivity.this,
                                        PostAdSuccessActivity.class);
                                intent.putExtra("post_id", post_id);
                                startActivityForResult(intent, toSuccess);
                                reLoadUseInfo();
                                delCachePhoto();
                            } else {
                                ToastUtil.showMessage(jsonObject.get("errors").getAsJsonObject().get("message").getAsString());
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    LogUtil.e(TAG, "postUserCar,err:" + volleyError);
                    if (null != dialog) {
                        dialog.dismiss();
                        dialog = null;
                    }
                    ToastUtil.showMessage(R.string.Common_Fail);
                }
            });
        }
    }

    /**
     * Fetches the user again after a successful post and, when the login status is true, stores
     * the new user on App and broadcasts that a car was posted; a failure is only logged.
     */
    private void reLoadUseInfo() {
        UserInfoManager.reLoadUserInfo(
                new Response.Listener<LoginResult>() {
                    @Override
                    public void onResponse(LoginResult loginResult) {
                        if (loginResult != null && loginResult.getLoginstatus()) {
                            UserInfo user = loginResult.getUser_info();
                            App.getInstance().setUserInfo(user);
                            BroadcastManager.broadCastPostAdCar(PostAdActivity.this);
                        } else {
                            LogUtil.e(TAG, "reLoadUseInfo,fail");
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        LogUtil.e(TAG, "reLoadUseInfo,err:" + volleyError);
                    }
                }
        );
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK from the success screen also closes this wizard.
        if (resultCode == Activity.RESULT_OK && requestCode == toSuccess) {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always closes the whole wizard rather than going back one step.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // These first four tags match those passed to HttpClient above, so pending hash, upload
        // and submit requests are dropped when the screen goes away.
        App.cancelAllRequests("getPhoto_set_hash");
        App.cancelAllRequests("upLoadPhoto");
        App.cancelAllRequests("saveUserCar");
        App.cancelAllRequests("postUserCar");
        App.cancelAllRequests("reLoadUseInfo");
        // Runs after a successful submit too, so each cached file may be cleared twice.
        delCachePhoto();
    }

    /**
     * Deletes the cached crop file for each photo that has a local path; the upload slot and
     * server-only photos without a path are skipped.
     */
    private void delCachePhoto() {
        if (photoList != null) {
            for (PostCarPhotoEntity postCarPhotoEntity : photoList) {
                if (!Strings.isNullOrEmpty(postCarPhotoEntity.getPhotoPath())) {
                    CropHelper.clearCachedCropFile(new File(postCarPhotoEntity.getPhotoPath()));
                }
            }
        }
    }
}
