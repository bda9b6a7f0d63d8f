/*
 * Shows one dealer on a Google map with the dealer's name and address, plus compare and favorite
 * toggles for the car this screen was opened for. onCreate decodes the car and the dealer from
 * JSON extras, fills the views and asks the map fragment for the map; onMapReady then centres the
 * map on the dealer's coordinates. The toMap button hands the same coordinates to any app that
 * handles geo URIs. Closing through finish() serializes the dealer back to the caller as the
 * result.
 */
package com.lorritix.autoapp.ui;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lorritix.autoapp.App;
import com.lorritix.autoapp.R;
import com.lorritix.autoapp.dataModel.DealerInfo;
import com.lorritix.autoapp.util.AppConfig;
import com.lorritix.autoapp.util.ToastUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

public class MapActivity extends ECSuperActivity implements View.OnClickListener, OnMapReadyCallback
{
    private final String TAG = TabSearchActivity.class.getSimpleName();

    private Button btnMap;
    private Button btnLeft;
    private TextView barTitleView;
    private TextView titleView;
    private TextView addressView;
    private CheckBox compareCb;
    private CheckBox collectionCb;
    /**
     * Car record from the car extra. If the extra is absent or cannot be parsed it stays null,
     * which hides both toggles and the bar title.
     */
    public JsonObject carInfo;
    /**
     * Dealer from the dealerInfo extra. The labels, map, geo intent and returned result all use
     * it, and each is skipped when it is null. Its coordinates and zoom are strings, parsed only
     * where they are used.
     */
    public DealerInfo dealerInfo;
    private SupportMapFragment mapFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        getTopBarView().setVisibility(View.GONE);
        if(getIntent() != null)
        {
            String car = getIntent().getStringExtra("car");
            try
            {
                Gson gson = new Gson();
                this.carInfo = gson.fromJson(car, new TypeToken<JsonObject>()
                {
                }.getType());
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            String dealerInfoStr = getIntent().getStringExtra("dealerInfo");
            try
            {
                Gson gson = new Gson();
                this.dealerInfo = gson.fromJson(dealerInfoStr, DealerInfo.class);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        barTitleView = (TextView) findViewById(R.id.top_title);
        titleView = (TextView) findViewById(R.id.title);
        addressView = (TextView) findViewById(R.id.address);
        compareCb = (CheckBox) findViewById(R.id.btn_compare);
        collectionCb = (CheckBox) findViewById(R.id.btn_collection);
        compareCb.setOnClickListener(this);
        collectionCb.setOnClickListener(this);
        btnMap = (Button)findViewById(R.id.toMap);
        btnMap.setOnClickListener(this);
        btnLeft = (Button)findViewById(R.id.btn_back);
        btnLeft.setOnClickListener(this);

        setCarInfo();
        if(this.dealerInfo != null)
        {
            titleView.setText(dealerInfo.getCompanyname());
            addressView.setText(dealerInfo.getLocation_address());
        }
        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map_fragment);
        mapFragment.getMapAsync(this);
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.activity_map;
    }

    @Override
    public void onMapReady(GoogleMap googleMap)
    {
        // Latitude, longitude and zoom are parsed together; if any of them fails, the map keeps
        // its default view with no marker. For example, "52.5", "13.4" and "14" centre the map on
        // that point at zoom 14 and place a marker there.
        if(dealerInfo != null)
        {
            try
            {
                Float.parseFloat(dealerInfo.getMap_zoom());
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            double lat;
            double lon;
            float zoom;
            try
            {
                lat = Double.parseDouble(dealerInfo.getMap_latitude());
                lon = Double.parseDouble(dealerInfo.getMap_longitude());
                zoom = Float.parseFloat(dealerInfo.getMap_zoom());
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return;
            }
            LatLng dealerLocation = new LatLng(lat, lon);
            googleMap.setTrafficEnabled(false);
            // The my-location layer needs the location permission, which the user may not have
            // granted.
            googleMap.setMyLocationEnabled(ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(dealerLocation, zoom));
            googleMap.addMarker(new MarkerOptions().position(dealerLocation));
            UiSettings settings = googleMap.getUiSettings();
            settings.setZoomControlsEnabled(true);
            settings.setMapToolbarEnabled(true);
            googleMap.setMapType(com.google.android.gms.maps.GoogleMap.MAP_TYPE_NORMAL);
        }

    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    private void setCarInfo()
    {
        // Without a car there is nothing to compare or favorite, so both toggles are removed. The
        // title is made INVISIBLE, which keeps its space in the bar.
        if (null == carInfo)
        {
            compareCb.setVisibility(View.GONE);
            collectionCb.setVisibility(View.GONE);
            barTitleView.setVisibility(View.INVISIBLE);
            return;
        }
        JsonElement elment = carInfo.get("post_title");
        // A missing, null or empty post_title shows a blank title.
        barTitleView.setText((elment != null && !elment.isJsonNull() && !TextUtils.isEmpty(elment.getAsString())) ? elment.getAsString() : "");
    }

    /**
     * The back button and the Back key both come through here, so the caller gets RESULT_OK with
     * the dealer JSON. Without a dealer, no result is set.
     */
    @Override
    public void finish()
    {
        if(null != dealerInfo)
        {
            try
            {
                Gson gson = new Gson();
                String dealerInfoStr = gson.toJson(dealerInfo,DealerInfo.class);
                Intent intent = new Intent();
                intent.putExtra("dealerInfo", dealerInfoStr);
                setResult(RESULT_OK, intent);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        super.finish();
    }

    @Override
    public void onClick(View v)
    {
        switch(v.getId())
        {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_compare:
                addCompare();
                break;
            case R.id.btn_collection:
                addCollection();
                break;
            case R.id.toMap:
                if(dealerInfo != null)
                {
                    // For example, latitude "52.5", longitude "13.4" and zoom "14" give
                    // geo:52.5,13.4?z=14. If no app handles the URI, the exception is caught and
                    // the tap does nothing.
                    String geo = String.format("geo:%s,%s?z=%s",dealerInfo.getMap_latitude(),dealerInfo.getMap_longitude(),dealerInfo.getMap_zoom());
                    Uri mUri = Uri.parse(geo);
                    Intent mIntent = new Intent(Intent.ACTION_VIEW, mUri);
                    try
                    {
                        startActivity(mIntent);
                    }
                    catch (ActivityNotFoundException e)
                    {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    /**
     * Favoriting needs a signed-in user; otherwise the box is unchecked again and the account
     * screen opens. A result of 1 from addCarFavorites leaves the box checked. A result of 0 shows
     * Favorite_edittip and any other value a generic failure, and both undo the check. Unchecking
     * removes the car from favorites.
     */
    private void addCollection()
    {
        if(App.getInstance().getUserInfo() == null)
        {
            collectionCb.setChecked(false);

            startActivity(new Intent(this, AccountActivity.class));
        }
        else
        {
            if (collectionCb.isChecked())
            {
                int statusValue = AppConfig.addCarFavorites(carInfo);
                if (statusValue != 1)
                {
                    if (statusValue == 0)
                    {
                        collectionCb.setChecked(false);
                        ToastUtil.showMessage(R.string.Favorite_edittip);
                    }
                    else
                    {
                        collectionCb.setChecked(false);
                        ToastUtil.showMessage(R.string.Common_Fail);
                    }
                }
            }
            else
            {
                AppConfig.removeCarFavorite(carInfo);
            }
        }
    }

    /**
     * Follows the same pattern as addCollection but needs no sign-in: any result other than 1
     * reverts the box.
     */
    private void addCompare()
    {
        if (compareCb.isChecked())
        {
            int statusValue = AppConfig.addCarCompare(carInfo);
            if (statusValue != 1)
            {
                if (statusValue == 0) //达到最大数量,不能添加
                {
                    compareCb.setChecked(false);
                    ToastUtil.showMessage(R.string.Compare_edittip);
                }
                else
                {
                    compareCb.setChecked(false);
                    ToastUtil.showMessage(R.string.Common_Fail);
                }
            }
        }
        else
        {
            AppConfig.removeCompare(carInfo);
        }
    }

    /**
     * Consumes Back and routes it through finish(), so the dealer result is set.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean ret = false;
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            this.finish();
            ret = true;
        }
        return ret;
    }
}
