/*
 * Lets the signed-in user edit their profile. onResume fills the form from the UserInfo cached in
 * App. Save validates the fields, uploads a newly picked company logo if there is one, posts every
 * field to saveUserProfile and then reloads the cached user. The fields address, latitude and
 * longitude hold a location returned by MapActivity or geocoded from the address field; when set,
 * they win over the cached metas for the map marker, the map screen and the submitted profile, and
 * onPause empties them. A new logo goes from the action sheet to the camera or the image chooser,
 * then through onActivityResult to LoadImageTask, which writes a JPEG into the file field for
 * upLoadPhoto. One shared progress dialog and the disabled save button cover each save request
 * until its listener dismisses the dialog and re-enables the button.
 */
package com.lorritix.autoapp.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cc.cloudist.acplibrary.ACProgressConstant;
import cc.cloudist.acplibrary.ACProgressFlower;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorritix.autoapp.App;
import com.lorritix.autoapp.R;
import com.lorritix.autoapp.dataModel.DealerInfo;
import com.lorritix.autoapp.dataModel.HSGroupItem;
import com.lorritix.autoapp.dataModel.LoginResult;
import com.lorritix.autoapp.dataModel.PostAdResult;
import com.lorritix.autoapp.dataModel.UserInfo;
import com.lorritix.autoapp.dataModel.UserInfoMetaEntity;
import com.lorritix.autoapp.network.HttpClient;
import com.lorritix.autoapp.ui.MapActivity;
import com.lorritix.autoapp.ui.MutilImageChooserActivity;
import com.lorritix.autoapp.ui.view.HSGroupGrid;
import com.lorritix.autoapp.ui.view.HSGroupPanel;
import com.lorritix.autoapp.util.BroadcastManager;
import com.lorritix.autoapp.util.CropHelper;
import com.lorritix.autoapp.util.LogUtil;
import com.lorritix.autoapp.util.Strings;
import com.lorritix.autoapp.util.ToastUtil;
import com.lorritix.autoapp.util.ToolsUtils;
import com.lorritix.autoapp.util.UserInfoManager;
import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.util.Util;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The fragment is itself the click, editor-action, focus-change and map-ready listener, so every
 * view registered in initView reports back through the switch and checks in these overridden
 * methods.
 */
public class MyProfileFragment extends LazyFragment implements View.OnClickListener,TextView.OnEditorActionListener,View.OnFocusChangeListener,OnMapReadyCallback {
    private final String  TAG=MyProfileFragment.class.getSimpleName();
    /**
     * Request code for MapActivity, kept apart from the literal codes 125 (camera) and 127 (image
     * chooser) that onActivityResult also handles.
     */
    private final int  to_Map=50;
    private LinearLayout container;
    /**
     * Bound in initView. Most of them register this fragment for focus changes, so their text is
     * left-aligned while edited and right-aligned otherwise.
     */
    private EditText userNameField, emailField, pwdField, pwdReField,
                      firstNameFeild, lastNameField, companyNameField,
                      addressField,phoneField,mobileField,faxField,websiteField,descField;
    private CheckBox checkBox,changeCb;
    private TextView postLab,changeLab;
    private LinearLayout postLy,changeLy;
    private ImageView  comanyImageView;
    private Button saveBtn;
    private ScrollView  scrollView;
    private TextView  publicNameLab;
    private HSGroupPanel   publicNamePanel;
    private SupportMapFragment  mapFragment;
    private Button  mapLy;
    private GoogleMap  googleMap;
    private ImageView  mapImageView;
    private AlertView alertView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the views are built here; their values are filled in onResume through setUserInfo.
        View v=inflater.inflate(R.layout.my_profile_fragment,null);
        initView(v);
        return v;
    }

    private void initView(View v) {
        // Any crop files left from an earlier pick are passed to CropHelper and the references are
        // nulled, so a new view starts with no pending logo and Save goes straight to submitInfo.
        CropHelper.clearCachedCropFile(uri);
        CropHelper.clearCachedCropFile(file);
        uri=null;
        file=null;
        scrollView= (ScrollView) v.findViewById(R.id.sv);
        saveBtn= (Button) v.findViewById(R.id.saveBtn);
        saveBtn.setOnClickListener(this);
        firstNameFeild=(EditText)v.findViewById(R.id.firstNameField);
        firstNameFeild.setOnFocusChangeListener(this);
        lastNameField=(EditText)v.findViewById(R.id.lastNameField);
        lastNameField.setOnFocusChangeListener(this);
        userNameField=(EditText)v.findViewById(R.id.userNameField);
        userNameField.setOnFocusChangeListener(this);
        emailField=(EditText)v.findViewById(R.id.emailField);
        emailField.setOnFocusChangeListener(this);
        pwdField=(EditText)v.findViewById(R.id.pwdField);
        pwdField.setOnFocusChangeListener(this);
        pwdReField=(EditText)v.findViewById(R.id.pwdReField);
        pwdReField.setOnFocusChangeListener(this);
        companyNameField=(EditText)v.findViewById(R.id.companyNameField);
        companyNameField.setOnFocusChangeListener(this);
        addressField= (EditText) v.findViewById(R.id.addressField);
        addressField.setOnFocusChangeListener(this);
        addressField.setOnEditorActionListener(this);
        phoneField= (EditText) v.findViewById(R.id.phoneField);
        phoneField.setOnFocusChangeListener(this);
        mobileField= (EditText) v.findViewById(R.id.mobileField);
        mobileField.setOnFocusChangeListener(this);
        faxField= (EditText) v.findViewById(R.id.faxField);
        faxField.setOnFocusChangeListener(this);
        websiteField= (EditText) v.findViewById(R.id.wesiteField);
        websiteField.setOnFocusChangeListener(this);
        descField= (EditText) v.findViewById(R.id.descField);
        descField.setOnEditorActionListener(this);

        container= (LinearLayout) v.findViewById(R.id.container);
        // A touch on the blank area moves focus to the container. That makes the edited field get
        // onFocusChange(false), which right-aligns it or geocodes the address, and the keyboard is
        // then hidden. Returning false lets the touch go on to normal handling.
        container.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                container.setFocusable(true);
                container.setFocusableInTouchMode(true);
                container.requestFocus();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(container.getWindowToken(), 0);
                return false ;
            }
        });

        postLy= (LinearLayout) v.findViewById(R.id.btn_post);
        postLy.setOnClickListener(this);
        changeLy= (LinearLayout) v.findViewById(R.id.btn_change);
        changeLy.setOnClickListener(this);
        mapLy= (Button) v.findViewById(R.id.mapLy);
        mapLy.setOnClickListener(this);
        comanyImageView= (ImageView) v.findViewById(R.id.companyImage);
        comanyImageView.setOnClickListener(this);

        checkBox= (CheckBox) v.findViewById(R.id.checkbox);
        postLab= (TextView) v.findViewById(R.id.postLab);
        changeCb= (CheckBox) v.findViewById(R.id.checkbox_change);
        changeLab= (TextView) v.findViewById(R.id.changeLab);
        mapImageView= (ImageView) v.findViewById(R.id.mapImage);
        mapImageView.setOnClickListener(this);

        publicNameLab= (TextView) v.findViewById(R.id.publicnameLab);
        publicNamePanel=(HSGroupPanel) v.findViewById(R.id.publicnamePanel);
        // The panel offers the names built by getNameList. Picking one copies its text into
        // publicNameLab, and submitInfo later sends that text as display_name.
        publicNamePanel.setItemList(getNameList());
        publicNamePanel.setPanelHeight(getActivity().getResources().getDimensionPixelOffset(R.dimen.kSearchCharViewH));
        publicNamePanel.setTitle("");
        publicNamePanel.setOnEmojiItemClickListener(mPublicNameItemClickListener);
        publicNamePanel.onResume();

        mapFragment= (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map_fragment);
        // onMapReady is called later, so googleMap stays null until then; queryGoogleLocation and
        // onDestroyView check it before use.
        mapFragment.getMapAsync(this);


    }

    /**
     * Builds the public-name choices from the cached metas with fixed ids: 1 company, 2 first, 3
     * last, 4 first-last, 5 last-first. Empty parts are skipped. With no company, first "Ann" and
     * an empty last name, the list holds ids 2, 4 and 5, all reading "Ann". With no user or no
     * metas, the list is empty.
     */
    private ArrayList<HSGroupItem>   getNameList(){
        ArrayList<HSGroupItem>  list=new ArrayList<HSGroupItem>();
        UserInfo  userInfo=App.getInstance().getUserInfo();
        if(userInfo!=null&&userInfo.getUser_metas()!=null){
            UserInfoMetaEntity   metaEntity=userInfo.getUser_metas();
            if(!Strings.isNullOrEmpty(metaEntity.getCompanyname())){
                HSGroupItem  item=new HSGroupItem();
                item.setId(1);
                item.setEmojiName(metaEntity.getCompanyname());
                item.setEmojiDesc(metaEntity.getCompanyname());
                list.add(item);
            }
            String  firstName="";
            String    lastName="";
            if(!Strings.isNullOrEmpty(metaEntity.getFirst_name())){
               HSGroupItem  item=new HSGroupItem();
                item.setId(2);
                item.setEmojiName(metaEntity.getFirst_name());
                item.setEmojiDesc(metaEntity.getFirst_name());
                list.add(item);
                firstName=metaEntity.getFirst_name();
            }
            if(!Strings.isNullOrEmpty(metaEntity.getLast_name())){
               HSGroupItem  item=new HSGroupItem();
                item.setId(3);
                item.setEmojiName(metaEntity.getLast_name());
                item.setEmojiDesc(metaEntity.getLast_name());
                list.add(item);
                lastName=metaEntity.getLast_name();
            }
            // Items 4 and 5 are added only when at least one name part is present; if both are
            // empty, only the company item can appear.
            if(!Strings.isNullOrEmpty(firstName)||!Strings.isNullOrEmpty(lastName)){
                HSGroupItem  item=new HSGroupItem();
                item.setId(4);
                // With first "Ann" and last "Lee" this gives "Ann Lee", and item 5 gives "Lee
                // Ann". With only last "Lee" both give "Lee".
                item.setEmojiName(Strings.isNullOrEmpty(firstName)?lastName:firstName+(Strings.isNullOrEmpty(lastName)?"":" "+lastName));
                item.setEmojiDesc(item.getEmojiName());
                list.add(item);

                HSGroupItem  lastFirstItem=new HSGroupItem();
                lastFirstItem.setId(5);
                lastFirstItem.setEmojiName(Strings.isNullOrEmpty(lastName)?firstName:lastName+(Strings.isNullOrEmpty(firstName)?"":" "+firstName));
                lastFirstItem.setEmojiDesc(lastFirstItem.getEmojiName());
                list.add(lastFirstItem);

            }


        }

        return  list;
    }

    /**
     * Runs on every resume, so each time the form is rewritten from the cached UserInfo. The
     * address is the one exception, since a value returned by MapActivity takes its place.
     */
    private void setUserInfo() {
        UserInfo userInfo = App.getInstance().getUserInfo();
        if(userInfo!=null){
            userNameField.setText(userInfo.getUser_name());
            emailField.setText(userInfo.getUser_email());
            UserInfoMetaEntity metaEntity = userInfo.getUser_metas();
            if (metaEntity!=null) {
                firstNameFeild.setText(metaEntity.getFirst_name());
                lastNameField.setText(metaEntity.getLast_name());
                // A stored "0" counts as no number: a phone of "0" shows an empty field, while
                // "604" shows as is. Fax and mobile work the same way.
                phoneField.setText(Strings.isNullOrEmpty(metaEntity.getPhone())?"":
                               (metaEntity.getPhone()).equals("0")?"":metaEntity.getPhone());
                faxField.setText(Strings.isNullOrEmpty(metaEntity.getFax())?"":metaEntity.getFax().equals("0")?"":metaEntity.getFax());
                websiteField.setText(metaEntity.getUser_url());
                mobileField.setText(Strings.isNullOrEmpty(metaEntity.getMobile())?"":(metaEntity.getMobile()).equals("0")?"":metaEntity.getMobile());
                companyNameField.setText(metaEntity.getCompanyname());
                // address is set only by a MapActivity result and cleared in onPause, so a picked
                // address is shown instead of the cached location_address for this one resume.
                addressField.setText(Strings.isNullOrEmpty(address)?(Strings.isNullOrEmpty(metaEntity.getLocation_address())?"":metaEntity.getLocation_address())
                                    :address);
                descField.setText(metaEntity.getDescription());
                if(!Strings.isNullOrEmpty(metaEntity.getCompany_logo())){
                    if(Util.isOnMainThread()){
                        // The timestamp query makes each load a new URL for Glide, so an older
                        // logo kept under the same address is not shown again. The thread check is
                        // there because loading into a view must run on the main thread.
                        Glide.with(App.getInstance().getApplicationContext()).load(metaEntity.getCompany_logo()+"?"+System.currentTimeMillis()).placeholder(R.drawable.default_banner_bg)
                                .into(comanyImageView);
                    }
                }
                String  postEmai=metaEntity.getUser_posts_emails();
                // Any non-empty value other than "0" checks the box. The label colour is then set
                // from the box state so the two agree.
                if(!Strings.isNullOrEmpty(postEmai)&&!"0".equals(postEmai)){
                    checkBox.setChecked(true);
                }else{
                    checkBox.setChecked(false);
                }
                postLab.setTextColor(getActivity().getResources().getColor(checkBox.isChecked()?R.color.primary_color:R.color.font_gray));
                 postEmai=metaEntity.getAccount_emails();
                if(!Strings.isNullOrEmpty(postEmai)&&!"0".equals(postEmai)){
                    changeCb.setChecked(true);
                }else{
                    changeCb.setChecked(false);
                }
                changeLab.setTextColor(getActivity().getResources().getColor(!changeCb.isChecked()?R.color.font_gray: R.color.primary_color));

            }
        }
    }

    /**
     * Only updates the label; the choice is read back from publicNameLab when saving.
     */
    private HSGroupGrid.OnEmojiItemClickListener mPublicNameItemClickListener = new HSGroupGrid.OnEmojiItemClickListener(){
        @Override
        public void onEmojiItemClick(HSGroupItem emojiItem) {
            publicNameLab.setText(emojiItem.getEmojiName());
        }
    };

    /**
     * Copies the form into the cached UserInfo after the server accepts the save, so the cache
     * matches the submitted values before reLoadUserInfo replaces it. The passwords are not
     * stored. The display name changes only when the label no longer shows the placeholder string.
     */
    private   void   resetData(){
        UserInfo  userInfo=App.getInstance().getUserInfo();
        UserInfoMetaEntity  metaEntity=userInfo.getUser_metas();
        if(metaEntity!=null){
            metaEntity.setFirst_name(firstNameFeild.getText().toString());
            metaEntity.setLast_name(lastNameField.getText().toString());
            if(!publicNameLab.getText().toString().equals(getString(R.string.UserInfo_Publicname))){
                userInfo.setUser_display_name(publicNameLab.getText().toString());
            }
            userInfo.setUser_email(emailField.getText().toString());
            metaEntity.setPhone(phoneField.getText().toString());
            metaEntity.setFax(faxField.getText().toString());
            metaEntity.setUser_url(websiteField.getText().toString());
            metaEntity.setMobile(mobileField.getText().toString());
            metaEntity.setCompanyname(companyNameField.getText().toString());
            metaEntity.setLocation_address(addressField.getText().toString());
            metaEntity.setDescription(descField.getText().toString());
            metaEntity.setUser_posts_emails(checkBox.isChecked()?"1":"0");
            metaEntity.setAccount_emails(changeCb.isChecked()?"1":"0");
        }
    }

    /**
     * The position comes from the picked or geocoded latitude and longitude when set, else from
     * the cached metas. If either is missing or not a number, parseDouble throws, the method
     * returns, and the map gets no marker and mapLy is not made visible.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap=googleMap;
        UserInfo  userInfo=App.getInstance().getUserInfo();
        UserInfoMetaEntity metaEntity=userInfo.getUser_metas();
        if(metaEntity!=null){
           double   latitude,longitude;
           try {
                latitude=Double.parseDouble(Strings.isNullOrEmpty(this.latitude)?metaEntity.getMap_latitude():this.latitude);
                longitude=Double.parseDouble(Strings.isNullOrEmpty(this.longitude)?metaEntity.getMap_longitude():this.longitude);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            LatLng   localLatLng=new LatLng(latitude, longitude);
            googleMap.setTrafficEnabled(false);
            googleMap.setMyLocationEnabled(false);
            // Zoom level 1 is used both here and when the marker is moved after geocoding.
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(localLatLng, 1.0F));
            googleMap.addMarker(new MarkerOptions().position(localLatLng));
            UiSettings settings=googleMap.getUiSettings();
            settings.setZoomControlsEnabled(false);
            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            mapLy.setVisibility(View.VISIBLE);
        }
    }

    /**
     * setUserInfo runs here rather than in onCreateView, so the form picks up cache changes and
     * map results each time the fragment comes back.
     */
    public void onResume() {
        super.onResume();
        setUserInfo();
    }


    /**
     * The map is emptied and its type set to NONE before the view is torn down; this is skipped if
     * onMapReady never ran.
     */
    public void onDestroyView() {
        if (mapFragment != null) {
            if(this.googleMap!=null){
                this.googleMap.clear();
                this.googleMap.setMapType(GoogleMap.MAP_TYPE_NONE);
            }
        }
        super.onDestroyView();
    }

    /**
     * The LazyFragment hooks do nothing here; all loading happens in initView and onResume.
     */
    @Override
    protected void onVisible() {

    }

    @Override
    protected void lazyLoad() {

    }

    /**
     * Dispatches on view id: save, open the map, pick a logo, or toggle one of the two
     * email-preference boxes.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.saveBtn:
                // Moving focus to the container first makes the focused field run its focus-loss
                // handling before validation reads the fields.
                container.setFocusable(true);
                container.setFocusableInTouchMode(true);
                container.requestFocus();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(container.getWindowToken(), 0);
                // The button stays disabled while saving. It is enabled again by the invalid
                // branch below, by either listener in submitInfo, and by the failure paths of
                // upLoadPhoto.
                saveBtn.setEnabled(false);
                if(validateInfo()){
                    // Upload a newly picked logo first; submitInfo() runs after the upload succeeds
                    if(file==null)
                    submitInfo();
                    else
                    upLoadPhoto();
                }
                else
                    saveBtn.setEnabled(true);
                break;
            case R.id.mapLy:
                   // Opens MapActivity with the current address text and company name, and with
                   // the coordinates already picked this session or, if either one is empty, both
                   // cached ones. DealerInfo travels as Gson JSON under "dealerInfo", the same key
                   // read from the result. Nothing happens when the user has no metas.
                   UserInfo   userInfo=App.getInstance().getUserInfo();
                   UserInfoMetaEntity   metaEntity=userInfo.getUser_metas();
                   if(metaEntity!=null){
                       address=addressField.getText().toString();
                       if(Strings.isNullOrEmpty(this.latitude)||Strings.isNullOrEmpty(this.longitude)){
                           this.latitude=metaEntity.getMap_latitude();
                           this.longitude=metaEntity.getMap_longitude();
                       }
                       DealerInfo  info=new DealerInfo();
                       info.setLocation_address(address);
                       info.setCompanyname(companyNameField.getText().toString());
                       info.setMap_latitude(this.latitude);
                       info.setMap_longitude(this.longitude);
                       info.setMap_zoom(metaEntity.getMap_zoom());
                       try {
                            Gson   gson=new Gson();
                           String  json=gson.toJson(info,DealerInfo.class);
                           Intent  intent=new Intent(getActivity(), MapActivity.class);
                           intent.putExtra("dealerInfo",json);
                           startActivityForResult(intent, to_Map);
                       } catch (Exception e) {
                            e.printStackTrace();
                       }
                   }
                break;
            case R.id.companyImage:
                // A fresh action sheet is built on each tap, closing any earlier one.
                takePhotoActionSheet();
                alertView.show();
                break;
            case R.id.btn_change:
                  // Flips the box and recolours its label; the new state is sent as account_emails
                  // on save.
                  changeCb.setChecked(!changeCb.isChecked()?true:false);
                changeLab.setTextColor(getActivity().getResources().getColor(!changeCb.isChecked()?R.color.font_gray: R.color.primary_color));
                break;
            case R.id.btn_post:
                // Same as above for user_posts_emails.
                checkBox.setChecked(!checkBox.isChecked()?true:false);
                postLab.setTextColor(getActivity().getResources().getColor(checkBox.isChecked()?R.color.primary_color:R.color.font_gray));
                break;
        }
    }

    /**
     * Checks the fields in order and stops at the first failure, which shows a toast and usually
     * moves focus to that field. Order: email format, then phone, mobile and fax (each may be
     * empty or numeric), then the password.
     */
    private boolean validateInfo() {
           boolean   valid=false;
           if(!ToolsUtils.validateEmail(emailField.getText().toString())){
               ToastUtil.showMessage(String.format("%s %s",getString(R.string.UserInfo_Email),
                                                             getString(R.string.TipError)));
               emailField.requestFocus();
           }
           else if(!ToolsUtils.validateNumberOrEmpty(phoneField.getText().toString())){
               ToastUtil.showMessage(String.format("%s %s",getString(R.string.UserInfo_Phone),
                       getString(R.string.TipError)));
               phoneField.requestFocus();
           }
           else if(!ToolsUtils.validateNumberOrEmpty(mobileField.getText().toString())){
               ToastUtil.showMessage(String.format("%s %s",getString(R.string.UserInfo_Mobile),
                       getString(R.string.TipError)));
                mobileField.requestFocus();
           }
           else if(!ToolsUtils.validateNumberOrEmpty(faxField.getText().toString())) {
               ToastUtil.showMessage(String.format("%s %s",getString(R.string.UserInfo_Fax),
                       getString(R.string.TipError)));
               faxField.requestFocus();
           }
           else{
               // An empty password passes. A non-empty one must pass validatePassword, otherwise a
               // warning is shown and focus stays where it is. Both must then equal the confirm
               // field: "" with "" is valid, "" with "x" fails as a mismatch.
               String  pwStr=pwdField.getText().toString();
               if(!Strings.isNullOrEmpty(pwStr)&&pwStr.length()>0&&!ToolsUtils.validatePassword(pwStr)){
                   ToastUtil.showMessage(getString(R.string.UserInfo_warm));
               }
               else if(!pwStr.equals(pwdReField.getText().toString())){
                   ToastUtil.showMessage(String.format("%s %s",getString(R.string.UserInfo_ConfirmPassword),
                                                       getString(R.string.TipError)));
                   pwdField.requestFocus();
               }
               else
                   valid=true;
           }

        return  valid;
    }

    /**
     * Posts the whole form. display_name is empty unless a name was picked. address comes from the
     * cached metas, while location_address comes from the address field. wechat is always empty
     * and show_map_to_visitors always "1".
     */
    private  void  submitInfo(){
         String   publicName="";
         if(!getString(R.string.UserInfo_Publicname).equals(publicNameLab.getText().toString())){
             publicName=publicNameLab.getText().toString();
         }
         UserInfo   userInfo=App.getInstance().getUserInfo();
         UserInfoMetaEntity  metaEntity=userInfo==null?null:userInfo.getUser_metas();
         Map<String, String> params=new HashMap<String, String>();
           params.put( "user_email",emailField.getText().toString());
           params.put("user_url",websiteField.getText().toString());
           params.put("first_name",firstNameFeild.getText().toString());
           params.put("last_name",lastNameField.getText().toString());
           params.put("companyname",companyNameField.getText().toString());
           params.put("phone",phoneField.getText().toString());
           params.put("mobile",mobileField.getText().toString());
           params.put("fax",faxField.getText().toString());
           params.put("wechat","");
         params.put("address",(metaEntity!=null&&metaEntity.getAddress()!=null)?metaEntity.getAddress():"");
         params.put("description",descField.getText().toString());
         params.put("display_name",publicName);
           params.put("password1",pwdField.getText().toString());
           params.put("password2",pwdReField.getText().toString());
         params.put("show_map_to_visitors","1");
         params.put("location_address",addressField.getText().toString());
         // A missing zoom or a zoom of "0" is sent as "16".
         params.put("map_zoom",(metaEntity!=null&&metaEntity.getMap_zoom()!=null&&!metaEntity.getMap_zoom().equals("0"))?metaEntity.getMap_zoom():"16");
         // Each coordinate is chosen on its own: the session value if set, else the cached one,
         // else a fixed default string.
         params.put("map_latitude",Strings.isNullOrEmpty(this.latitude)?((metaEntity!=null&&metaEntity.getMap_latitude()!=null)?
                                                                       metaEntity.getMap_latitude():"49.0346369"):
                                                                       this.latitude);
         params.put("map_longitude", Strings.isNullOrEmpty(this.longitude)?((metaEntity!=null&&metaEntity.getMap_longitude()!=null)?
                                                                      metaEntity.getMap_longitude():"-122.82348400000001"):
                                                                        this.longitude);
         params.put("account_emails",changeCb.isChecked()?"1":"0");
         params.put("user_posts_emails",checkBox.isChecked()?"1":"0");
        // After a logo upload, upLoadPhoto's dialog is still showing, so it is reused and not
        // stacked.
        if(dialog==null|| !dialog.isShowing()) {
            dialog = new ACProgressFlower.Builder(getActivity())
                    .direction(ACProgressConstant.DIRECT_CLOCKWISE)
                    .themeColor(Color.WHITE)
                    .fadeColor(Color.DKGRAY).build();
            dialog.show();
        }
         // The user id falls back to -1 when no user is cached.
         HttpClient.getInstance().saveUserProfile("saveUserProfile", userInfo==null?-1L:userInfo.getUser_id(), params,
                  new Response.Listener<JsonObject>() {
                      @Override
                      public void onResponse(JsonObject jsonObject) {
                          String  msg=getString(R.string.POSTAD_SUCCESS);
                          // A non-null "errors" object means failure, and its "message" string
                          // becomes the toast. Otherwise the cache is updated locally first and
                          // then reloaded from the server.
                          if(jsonObject.has("errors")&&!jsonObject.get("errors").isJsonNull()){
                              JsonElement el=jsonObject.get("errors").getAsJsonObject().get("message");
                              msg=el.getAsString();
                          }
                          else {
                              resetData();
                              reLoadUserInfo();
                          }
                          if(dialog!=null)
                              dialog.dismiss();
                          ToastUtil.showMessage(msg);
                          saveBtn.setEnabled(true);
                      }
                  }, new Response.ErrorListener() {
              @Override
              public void onErrorResponse(VolleyError volleyError) {
                  if(dialog!=null)
                      dialog.dismiss();
                  saveBtn.setEnabled(true);
              }
          });
    }

    /**
     * Replaces the App's UserInfo only when the server reports a logged-in status, then sends the
     * post-ad broadcast through BroadcastManager. On any failure it only logs, and the cache keeps
     * the values written by resetData.
     */
    private void reLoadUserInfo() {
        UserInfoManager.reLoadUserInfo(new Response.Listener<LoginResult>() {
            @Override
            public void onResponse(LoginResult loginResult) {
                if(loginResult!=null&& loginResult.getLoginstatus()){
                    UserInfo   uInfo=loginResult.getUser_info();
                    App.getInstance().setUserInfo(uInfo);
                    BroadcastManager.broadCastPostAdCar(getActivity());
                }
                else{
                    LogUtil.e(TAG,"reLoadUserInfo,fail");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                LogUtil.e(TAG,"reLoadUserInfo,err:"+volleyError);
            }
        });
    }


    /**
     * Name sent with every logo upload.
     */
    private   String   fileName="upload.jpg";
    /**
     * Uploads the file written by LoadImageTask. Only a result code of 144 counts as success: the
     * crop files are cleared, the first returned URL becomes company_logo in the cache, and
     * submitInfo continues with the dialog still open. Any other result or error closes the
     * dialog, re-enables Save and shows a toast.
     */
    private   void    upLoadPhoto(){
          UserInfo  userInfo=App.getInstance().getUserInfo();
          Map<String,String> params=new HashMap<String,String>();
          params.put("delete","false");
          params.put("filename",fileName);
        dialog=   new ACProgressFlower.Builder(getActivity())
                .direction(ACProgressConstant.DIRECT_CLOCKWISE)
                .themeColor(Color.WHITE)
                .fadeColor(Color.DKGRAY).build();
        dialog.show();
          HttpClient.getInstance().upLoadCompanyPhoto("upLoadPhoto",
                                          userInfo==null?-1L:userInfo.getUser_id(),params, file,
                                    new Response.Listener<PostAdResult>() {
                                        @Override
                                        public void onResponse(PostAdResult postAdResult) {
                                              if(postAdResult!=null&&postAdResult.getSucceed().getCode().intValue()==144){
                                                  CropHelper.clearCachedCropFile(uri);
                                                  CropHelper.clearCachedCropFile(file);
                                                  file=null;
                                                  uri=null;
                                                  UserInfo   uInfo=App.getInstance().getUserInfo();
                                                  if(uInfo!=null){
                                                      uInfo.getUser_metas().setCompany_logo(postAdResult.getSucceed().getResponse().getFiles().get(0).getUrl());
                                                  }
                                                  submitInfo();
                                              }
                                             else{
                                                  saveBtn.setEnabled(true);
                                                  if(dialog!=null){
                                                      dialog.dismiss();
                                                  }
                                                  ToastUtil.showMessage(postAdResult==null?getString(R.string.Tip_PostFail):postAdResult.getSucceed().getMessage());
                                              }

                                        }
                                    },
                                   new Response.ErrorListener() {
                                       @Override
                                       public void onErrorResponse(VolleyError volleyError) {
                                             LogUtil.e(TAG,"upLoadCompanyPhoto,err:"+volleyError);
                                           saveBtn.setEnabled(true);
                                           if(dialog!=null){
                                               dialog.dismiss();
                                           }
                                           ToastUtil.showMessage(getString(R.string.Tip_PostFail));
                                       }
                                   });
    }

    /**
     * Location picked on the map or geocoded this session. An empty string means "use the cached
     * metas".
     */
    private  String address="",latitude="",longitude="";

    /**
     * Opening MapActivity pauses the fragment. Its result then arrives in onActivityResult before
     * the next onResume, so values returned by the map screen are set after this reset and still
     * show up.
     */
    public   void onPause(){
         super.onPause();
         address="";
         this.latitude="";
         this.longitude="";
    }

    @Override
    public View getScrollableView() {
        return scrollView;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled=false;
        // For IME actions actionId is tested first; event is null for an IME action, so it is
        // read only when there is one.
        if (actionId == EditorInfo.IME_ACTION_DONE||(event!=null&&event.getKeyCode()==KeyEvent.KEYCODE_ENTER)) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(container.getWindowToken(), 0);
            descField.clearFocus();
            addressField.clearFocus();
            handled=true;
        }
        return handled;
    }

    // Focused fields align left; leaving the address field geocodes it, others align right
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        EditText  editText= (EditText) v;
         if(hasFocus)
        editText.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
         else if(editText==addressField){
             // queryGoogleLocation skips empty text, so leaving an empty address field sends no
             // request.
             queryGoogleLocation(addressField.getText().toString());
         }
         else
        	editText.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
    }



    /**
     * Item 0 opens the camera and item 1 the image chooser. Any other position, such as cancel,
     * matches no case and does nothing.
     */
    private void takePhotoActionSheet() {
        if(alertView!=null)
            alertView.dismiss();
        alertView=new AlertView(null,
                null,
                getString(R.string.UserInfo_cancel),
                null,
                new String[]{ getString(R.string.Carame_TakePhoto) ,   getString(R.string.Carame_ChoosePhoto)},getActivity(), AlertView.Style.ActionSheet, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                switch(position){
                    case 0:
                        fromCarame();
                        break;
                    case 1:
                        fromPhotos();
                        break;
                }
            }
        }).setCancelable(true);
    }


    private Uri uri;
    private File file;
    private void fromCarame() {
        // The uri is kept in a field because the camera writes to it, and case 125 in
        // onActivityResult decodes the photo from the same uri.
        uri = CropHelper.buildUri(System.currentTimeMillis());
        Intent intent = CropHelper.buildCaptureIntent(uri);
        startActivityForResult(intent, 125);
    }

    private void fromPhotos() {
        Intent  intent=new Intent(getActivity(), MutilImageChooserActivity.class);
        // Only one image can be chosen; the result returns its path as a single "select_images"
        // string.
        intent.putExtra("max_select",1);
        startActivityForResult(intent, 127);
    }

    /**
     * Results other than RESULT_OK are ignored. The map result only stores address and
     * coordinates, which setUserInfo and submitInfo read later. Both image results decode a
     * bitmap, show a toast and stop if it is null, and otherwise pass it to doneCrop.
     */
    public   void   onActivityResult(int requestCode,int resultCode,Intent   data){
        super.onActivityResult(requestCode,resultCode,data);
        if(resultCode== Activity.RESULT_OK){
            switch (requestCode){
                case to_Map:
                   if(data!=null){
                       String  json=data.getStringExtra("dealerInfo");
                       try {
                           Gson   gson=new Gson();
                           DealerInfo  info=gson.fromJson(json, DealerInfo.class);
                           if(info!=null){
                                this.address=info.getLocation_address();
                               this.latitude=info.getMap_latitude();
                               this.longitude=info.getMap_longitude();
                           }
                       } catch (Exception e) {
                           e.printStackTrace();
                       }
                   }
                    break;
                case 125:
                    Bitmap bitmap = CropHelper.decodeUriAsBitmap(getActivity(), uri);
                    if(bitmap==null){
                        ToastUtil.showMessage(getString(R.string.Common_Fail));
                        return;
                    }
                     doneCrop(bitmap);
                    break;
                case 127:
                    String   imagePath = data.getStringExtra("select_images");
                    Bitmap pickedBitmap = BitmapFactory.decodeFile(imagePath);
                    if(pickedBitmap==null){
                        ToastUtil.showMessage(getString(R.string.Common_Fail));
                        return;
                    }
                    doneCrop(pickedBitmap);
                    break;


            }
        }
    }

    /**
     * Writing the JPEG is done by the AsyncTask so the file write stays off the main thread.
     */
    private void doneCrop(Bitmap bitmap) {
        LoadImageTask task=new LoadImageTask();
        task.execute(bitmap);
    }

    /**
     * Geocodes the typed address, URL-encoded through Uri.encode, and reads
     * results[0].geometry.location. An empty results array or a missing geometry or location
     * changes nothing. On a hit, the coordinates are stored only when the user has metas, and the
     * map marker is moved if the map is ready. Errors are only logged.
     */
    private  void  queryGoogleLocation(String address){
         if(!Strings.isNullOrEmpty(address)){
             HttpClient.getInstance().getLocationInfo("queryGoogleLocation", Uri.encode(address), new Response.Listener<JsonObject>() {
                 @Override
                 public void onResponse(JsonObject jsonObject) {
                       if(jsonObject!=null&&jsonObject.has("results")){
                           JsonElement element=jsonObject.get("results");
                           if(element!=null&&!element.isJsonNull()&&element.isJsonArray()){
                               JsonArray   jsonArray=element.getAsJsonArray();
                               if(jsonArray!=null&&jsonArray.size()>0){
                                   JsonObject   objRoot=jsonArray.get(0).getAsJsonObject();
                                   element=objRoot.get("geometry");
                                   if(element!=null&&!element.isJsonNull()){
                                       element=element.getAsJsonObject().get("location");
                                       if(element!=null&&!element.isJsonNull()){
                                           JsonObject  objLocation=element.getAsJsonObject();
                                           double longitude=objLocation.get("lng").getAsDouble();
                                           double latitude=objLocation.get("lat").getAsDouble();
                                           UserInfo   info=App.getInstance().getUserInfo();
                                           UserInfoMetaEntity  metaEntity=info.getUser_metas();
                                           if(metaEntity!=null){
                                               MyProfileFragment.this.latitude=String.valueOf(latitude);
                                               MyProfileFragment.this.longitude=String.valueOf(longitude);
                                           }
                                           if(googleMap!=null){
                                               LatLng  point=new LatLng(latitude,longitude);
                                               googleMap.clear();
                                               googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(point, 1.0F));
                                               googleMap.addMarker(new MarkerOptions().position(point));

                                           }
                                       }
                                   }
                               }
                           }
                       }
                 }
             }, new Response.ErrorListener() {
                 @Override
                 public void onErrorResponse(VolleyError volleyError) {
                     LogUtil.e(TAG,"queryGoogleLocation,err:"+volleyError);
                 }
             });
         }
    }

    /**
     * Saves the chosen bitmap as a JPEG in the background, then shows it as the logo preview or
     * reports failure.
     */
    class   LoadImageTask extends AsyncTask<Bitmap,Strings,Boolean> {

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
             // On success the saved file is shown, scaled to the dimension resources; on failure
             // file is nulled so Save will not try to upload it.
             if(aBoolean){
                 if(Util.isOnMainThread()){
                     Glide.with(App.getInstance().getApplicationContext()).load(file)
                             .override(getResources().getDimensionPixelOffset(R.dimen.you_may_like_photo_w)
                                     ,getResources().getDimensionPixelOffset(R.dimen.you_may_like_photo_h))
                             .into(comanyImageView);
                 }
             }
             else{
                 file=null;
                 ToastUtil.showMessage(getString(R.string.Common_Fail));
             }
        }

        @Override
        protected Boolean doInBackground(Bitmap... params) {
            boolean  saved=false;
            // Each run uses a new crop path built from the current time, and any file already at
            // that path is deleted first.
            Uri  uri=CropHelper.buildCropUri(System.currentTimeMillis());
            String  path=uri.getPath();
            try {
                // file is assigned only after the write, so a save meanwhile cannot upload a
                // partial file. If the write fails, onPostExecute nulls it.
                File file=new File(path);
                if(file.exists()){
                    file.delete();
                }
                Bitmap bitmap=params[0];
                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
                // JPEG quality 70 of 100 trades size for detail in the uploaded logo.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 70, bos);
                bos.flush();
                bos.close();
                MyProfileFragment.this.file=file;
                saved=true;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return saved;
        }
    }

    /**
     * Shared by submitInfo and upLoadPhoto, so an upload followed by a submit shows one dialog,
     * which submitInfo's listeners close.
     */
    private  ACProgressFlower dialog;
}
