/*
 * Shows the signed-in user's published and draft cars as a list with pinned section headers, built
 * from the UserInfo cached in App. loadData flattens that data into dataArray: a SECTION header
 * row with counts, then one ITEM row per car JSON, and CarAdapter draws each row from it. Taps on
 * a row's buttons lead to delete (deleteCar), edit (toEditCar builds a PostCarEntity and opens
 * PostAdActivity), a status popup whose featured, sold, publish and draft buttons call HttpClient,
 * or the detail screen. After a server change succeeds, reLoadUseInfo fetches the user info again
 * and rebuilds the list. The shared progress spinner, the popup and mask fields, and the set of
 * open swipe rows are fields that these calls share.
 */
package com.lorritix.autoapp.ui.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.cloudist.acplibrary.ACProgressConstant;
import cc.cloudist.acplibrary.ACProgressFlower;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorritix.autoapp.App;
import com.lorritix.autoapp.R;
import com.lorritix.autoapp.dataModel.CarSearchAdvancedOptions;
import com.lorritix.autoapp.dataModel.CarSearchOptions;
import com.lorritix.autoapp.dataModel.LoginResult;
import com.lorritix.autoapp.dataModel.PostCarEntity;
import com.lorritix.autoapp.dataModel.PostCarPhotoEntity;
import com.lorritix.autoapp.dataModel.PostRequiredModel;
import com.lorritix.autoapp.dataModel.UserInfo;
import com.lorritix.autoapp.dataModel.UserInfoDraftCarEntity;
import com.lorritix.autoapp.dataModel.UserInfoPublishCar;
import com.lorritix.autoapp.network.HttpClient;
import com.lorritix.autoapp.ui.CarDetailActivity;
import com.lorritix.autoapp.ui.ECSuperActivity;
import com.lorritix.autoapp.ui.PostAdActivity;
import com.lorritix.autoapp.ui.dialog.ECAlertDialog;
import com.lorritix.autoapp.ui.view.PinnedSectionListView;
import com.lorritix.autoapp.ui.view.PointerPopupWindow;
import com.lorritix.autoapp.ui.view.SwipeListLayout;
import com.lorritix.autoapp.util.AppConfig;
import com.lorritix.autoapp.util.BroadcastManager;
import com.lorritix.autoapp.util.DeviceUtil;
import com.lorritix.autoapp.util.FileAccessor;
import com.lorritix.autoapp.util.LogUtil;
import com.lorritix.autoapp.util.Strings;
import com.lorritix.autoapp.util.ToastUtil;
import com.lorritix.autoapp.util.ToolsUtils;
import com.lorritix.autoapp.util.UserInfoManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.util.Util;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Lazy-loading list screen. It is its own click listener for the empty-state button, its own
 * item-click listener and its own scroll listener. CarAdapter handles the buttons inside each car
 * row.
 */
public class MyCarFragment extends LazyFragment implements View.OnClickListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

    /**
     * Log tag used by reLoadUseInfo when a refresh fails.
     */
    protected static String TAG = MyCarFragment.class.getSimpleName();
    protected TextView noTitleView, noTxtView;
    protected Button noBtn;
    protected LinearLayout nothingLy;
    /**
     * The one shared progress spinner. deleteCar and setFeatureCar dismiss any old one before
     * making a new one. setSoldCar, setDraftCar and showCarDetail reuse it while it is showing.
     * Each network callback dismisses it through this field, so it always refers to the most
     * recently created spinner.
     */
    protected ACProgressFlower dialog;
    /**
     * Full-screen backing dialog behind the status popup. It is created in popWInd and nulled by
     * dimissDialog when the popup closes. The network callbacks check it for null before
     * dismissing it.
     */
    protected Dialog maskDialog;

    protected PinnedSectionListView listview;
    protected BaseAdapter baseAdapter;
    /**
     * Flat row model in display order. CarAdapter reads it directly, and the positions stored in
     * button tags index into it. Any change must be followed by notifyDataSetChanged, or the list
     * and the tags fall out of step.
     */
    protected List<Item> dataArray = new ArrayList<>();

    /**
     * Set true only at the end of onCreateView. lazyLoad needs this because loadData touches
     * nothingLy and baseAdapter, which exist only after the view is built.
     */
    protected boolean isPrepared;

    /**
     * When true, every car row shows its btnDel delete button. toEdit sets it and onInvisible
     * clears it. Both then redraw the list so rows already on screen update.
     */
    protected boolean isEdit;

    /**
     * Set true after a local delete or a successful featured, sold or draft change. onPause clears
     * it, but only when the list has rows.
     */
    private boolean hasEdit;      //编辑过车辆后，为true

    private PostAdBroadcastReceiver receiver;

    /**
     * Swipe rows whose actions are open. MyOnSlipStatusListener closes and removes the others
     * before adding a newly opened row. A touch scroll or a tap on row content closes every row in
     * the set.
     */
    private Set<SwipeListLayout> sets = new HashSet();

    /**
     * Status popup that is currently showing. popWInd creates it and dimissDialog nulls it.
     */
    protected PointerPopupWindow popupWindow;

    /**
     * JSON of the PostCarEntity built by toEditCar. It is a field because toPostAd may run later,
     * from a network callback, and reads it then. It is reset to "" when serialization fails.
     */
    String carJson = "";


    /**
     * Builds the view, wires the list and the empty-state view, attaches the adapter, then
     * registers for two local broadcasts. The receiver stays registered until onDestroyView, so
     * broadcasts are handled only while this view exists.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rview = inflater.inflate(R.layout.my_car_fragment, null);

        listview = (PinnedSectionListView) rview.findViewById(R.id.sv);
        listview.setShadowVisible(false);
        // The fragment is both the scroll listener, which closes open swipe rows, and the
        // item-click listener.
        listview.setOnScrollListener(this);
        listview.setOnItemClickListener(this);

        //无车辆
        nothingLy = (LinearLayout) rview.findViewById(R.id.nothing_ly);
        noTitleView = (TextView) rview.findViewById(R.id.no_title);
        noTxtView = (TextView) rview.findViewById(R.id.no_txt);
        noBtn = (Button) rview.findViewById(R.id.no_btn);

        noTitleView.setText(getString(R.string.UserInfo_nomycar));
        noTxtView.setText(getString(R.string.UserInfo_searchcar));

        // The empty-state button is handled in onClick below.
        noBtn.setOnClickListener(this);


        // Goes through an overridable factory, so a subclass can supply a different adapter. The
        // rest of the fragment only needs a BaseAdapter that reads dataArray.
        baseAdapter = getAdapter();
        listview.setAdapter(baseAdapter);
        // Set only after the adapter is attached, so a lazyLoad arriving from now on can rebuild
        // and notify the list.
        isPrepared = true;

        //发布车辆或登录成功
        if (receiver == null)
            receiver = new PostAdBroadcastReceiver();

        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter filter = new IntentFilter();
        filter.addAction("n_postad_car");
        filter.addAction("n_login_success");
        // Both actions lead to a full rebuild from the cached user info, as done in
        // PostAdBroadcastReceiver.
        broadcastManager.registerReceiver(receiver, filter);

        return rview;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Loads as soon as the activity exists. lazyLoad may load again when the fragment becomes
        // visible. Repeated calls are harmless because loadData clears dataArray first.
        loadData();
    }

    /**
     * Passes the screen size in pixels from DeviceUtil. The row layout is my_car_list_item.
     */
    protected BaseAdapter getAdapter() {
        return new CarAdapter(getActivity(), R.layout.my_car_list_item, DeviceUtil.getScreenSize(getActivity()));
    }


    /**
     * 可见时加载数据
     */
    @Override
    protected void lazyLoad() {
        // Skips loading when the view is not built yet or the fragment is hidden. Once both hold,
        // it rebuilds the rows from cached user info.
        if (!isPrepared || !isVisible){
            return;
        }
        loadData();
    }

    /**
     * 不可见时重置状态
     */
    @Override
    public void onInvisible() {

        //重置编辑状态
        if (isEdit && baseAdapter != null) {
            isEdit = false;
            baseAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Clears the edit marker when pausing. With an empty list the marker is kept.
     */
    @Override
    public void onPause() {

        //重置编辑标记
        if (dataArray != null && dataArray.size() > 0 && hasEdit) {

            hasEdit = false;
        }
        super.onPause();
    }

    /**
     * Ignores taps when the list is empty and taps on section headers. For a car row it shows the
     * row position as a toast.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if (dataArray.size() > 0) {

            final Item item = dataArray.get(position);
            if (item == null || item.type != Item.ITEM)
                return;

            ToastUtil.showMessage(position + "");
        }
    }

    //滑动时关闭已打开的条目
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only a finger-driven scroll closes open swipe rows. The idle and fling states do
        // nothing.
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:

                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                //listview滑动关闭状态

                if (sets.size() > 0) {
                    for (SwipeListLayout s : sets) {
                        s.setStatus(SwipeListLayout.Status.Close, true);
                        sets.remove(s);
                    }
                }
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    /**
     * Unregisters the receiver that onCreateView registered, so broadcasts stop once the view is
     * gone.
     */
    @Override
    public void onDestroyView() {

        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getActivity());

        if (receiver != null)
            broadcastManager.unregisterReceiver(receiver);

        super.onDestroyView();
    }

    /**
     * Only the empty-state button is handled here. It broadcasts a main-tab change with index 0
     * through BroadcastManager.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.no_btn:
                BroadcastManager.broadCastMainTabChane(getActivity(), 0);
                break;
        }
    }

    /**
     * Switches edit mode and redraws, so getView shows or hides each car row's btnDel.
     */
    public void toEdit(boolean isEdit) {

        this.isEdit = isEdit;
        baseAdapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds dataArray from App's cached UserInfo: the published section first, then drafts.
     * Each section is added only when its car list is non-empty. The header counts come from the
     * server totals, not the list size. For example, 2 published cars and 1 draft give 5 rows:
     * [SECTION, ITEM, ITEM, SECTION(draft), ITEM]. A null UserInfo leaves the list empty and shows
     * the empty-state view.
     */
    protected void loadData() {

        UserInfo userInfo = App.getInstance().getUserInfo();
        // Cleared first so that repeated calls from lazyLoad, onActivityCreated, broadcasts and
        // refreshes replace the rows instead of appending to them.
        dataArray.clear();

        if (userInfo != null) {
            //已发布车辆

            Item sectionItem;
            List<JsonObject> cars;
            UserInfoPublishCar userCar = userInfo.getUser_published_cars();
            if (userCar != null) {

                cars = userCar.getUsercars_list();
                if (cars != null && cars.size() > 0) {
                    sectionItem = new Item();
                    sectionItem.type = Item.SECTION;
                    // Header counts are taken from the entity fields, so they can differ from
                    // cars.size().
                    sectionItem.totalCars = userCar.getUsercars_total_number();
                    sectionItem.featureCars = userCar.getUsercars_featured_number();
                    sectionItem.soldCars = userCar.getUsercars_sold_number();
                    sectionItem.isDraftCar = false;
                    dataArray.add(sectionItem);

                    Item item;
                    for (int i = 0; i < cars.size(); i++) {

                        item = new Item();
                        item.type = Item.ITEM;
                        item.isDraftCar = false;
                        // The row holds the list element itself; no copy is made here. Later
                        // writes through item.jsonObject, such as setFeatureFlag, change that same
                        // object.
                        item.jsonObject = cars.get(i);
                        dataArray.add(item);
                    }
                }
            }

            //草稿
            UserInfoDraftCarEntity draftCars = userInfo.getUser_draft_cars();
            if (draftCars != null) {

                cars = draftCars.getUsercars_list();
                // A draft section with no cars adds no header, just as with published cars.
                if (cars != null && cars.size() > 0) {
                    sectionItem = new Item();
                    sectionItem.type = Item.SECTION;
                    sectionItem.totalCars = draftCars.getUsercars_total_number();
                    sectionItem.featureCars = draftCars.getUsercars_featured_number();
                    sectionItem.soldCars = draftCars.getUsercars_sold_number();
                    sectionItem.isDraftCar = true;
                    dataArray.add(sectionItem);

                    Item item;
                    for (int i = 0; i < cars.size(); i++) {

                        item = new Item();
                        item.type = Item.ITEM;
                        item.isDraftCar = true;
                        item.jsonObject = cars.get(i);
                        dataArray.add(item);
                    }
                }
            }
        }

        // The empty-state view shows only when neither section added a row.
        if (dataArray.size() == 0) {
            nothingLy.setVisibility(View.VISIBLE);
        } else {
            nothingLy.setVisibility(View.GONE);
        }
        // Notified after every rebuild so that recycled views and position tags match the new
        // list.
        baseAdapter.notifyDataSetChanged();
    }

    //编辑车辆
    private void toEditCar(final int position) {

        final Item item = dataArray.get(position);
        JsonObject carJsonObj = item.jsonObject;

        UserInfo userInfo = App.getInstance().getUserInfo();
        int userId = userInfo != null ? userInfo.getUser_id() : -1;

        // The row must carry an "ID"; it becomes the entity's post id.
        int postId = carJsonObj.get("ID").getAsInt();

        JsonElement jsonElement = carJsonObj.get("post_title");
        PostCarEntity carEntity = new PostCarEntity();
        carEntity.setPostId(postId);
        // A missing or JSON-null title becomes "".
        carEntity.setPost_title(jsonElement == null || jsonElement.isJsonNull() ? "" : jsonElement.getAsString());

        jsonElement = carJsonObj.get("post_excerpt");
        carEntity.setDesc(jsonElement == null ? "" : jsonElement.getAsString());


        // The assignment inside the condition reads "data" once. When it is absent, carData is
        // null and every read below falls back to "" or null.
        JsonObject carData = (jsonElement = carJsonObj.get("data")) == null ? null : jsonElement.getAsJsonObject();
        jsonElement = carData == null ? null : carData.get("car_cover_image");
        carEntity.setCar_cover_image(jsonElement == null ? "" : jsonElement.getAsString());

        jsonElement = carData == null ? null : carData.get("car_carlocation");
        // Locations are copied as strings, in order. A null or absent array gives an empty list.
        JsonArray jsonArray = jsonElement == null || jsonElement.isJsonNull() ? null : jsonElement.getAsJsonArray();
        List<String> carlocations = new ArrayList<>();
        if (jsonArray != null && jsonArray.size() > 0) {
            for (int i = 0; i < jsonArray.size(); i++) {
                carlocations.add(jsonArray.get(i).getAsString());
            }
        }
        carEntity.setCar_carlocation(carlocations);

        jsonElement = carData == null ? null : carData.get("cars_videos");
        // Videos are read only when the value is an actual array. Anything else gives an empty
        // list.
        jsonArray = jsonElement == null || jsonElement.isJsonNull() || !jsonElement.isJsonArray() ? null : jsonElement.getAsJsonArray();
        List<String> cars_videos = new ArrayList<>();
        if (jsonArray != null && jsonArray.size() > 0) {
            for (int i = 0; i < jsonArray.size(); i++) {
                cars_videos.add(jsonArray.get(i).getAsString());
            }
        }
        carEntity.setCars_videos(cars_videos);

        jsonElement = carData == null ? null : carData.get("photo_set_hash");
        carEntity.setPhoto_set_hash(jsonElement == null ? "" : jsonElement.getAsString());

        jsonElement = carData == null ? null : carData.get("car_engine_size");
        carEntity.setCar_engine_size(jsonElement == null ? "" : jsonElement.getAsString());

        jsonElement = carData == null ? null : carData.get("car_producer_data");
        jsonArray = jsonElement == null || jsonElement.isJsonNull() ? null : jsonElement.getAsJsonArray();
        // producerCar is filled by the block below and may end up empty.
        List<Integer> producerCar = new ArrayList<>();
        // At most two ids are collected: the first producer's term_id, then the term_id of that
        // producer's first child. For example, [{"term_id":5,"childs":[{"term_id":12}]}] gives [5,
        // 12], a producer without "childs" or with empty "childs" gives [5], and a missing term_id
        // gives [].
        if (jsonArray != null && jsonArray.size() > 0) {

            JsonObject producerObj = jsonArray.get(0).getAsJsonObject();
            jsonElement = producerObj.get("term_id");
            if (jsonElement != null && !jsonElement.isJsonNull()) {

                producerCar.add(jsonElement.getAsInt());

                if (producerObj.has("childs") && !producerObj.get("childs").isJsonNull() &&
                        producerObj.get("childs").isJsonArray() && producerObj.get("childs").getAsJsonArray().size() > 0) {

                    jsonArray = producerObj.get("childs").getAsJsonArray();
                    producerObj = jsonArray.get(0).getAsJsonObject();
                    producerCar.add(producerObj.get("term_id").getAsInt());
                }
            }
        }
        carEntity.setCarproducer(producerCar);

        jsonElement = carData == null ? null : carData.get("car_condition");
        carEntity.setCar_state(jsonElement == null ? "" : jsonElement.getAsString());

        jsonElement = carData == null ? null : carData.get("car_price");
        // These five fields use null rather than "" when absent, so the entity can tell "not
        // given" apart from an empty value.
        carEntity.setCar_price(jsonElement == null ? null : jsonElement.getAsString());

        jsonElement = carData == null ? null : carData.get("car_year");
        carEntity.setCar_year(jsonElement == null ? null : jsonElement.getAsString());

        jsonElement = carData == null ? null : carData.get("car_mileage");
        carEntity.setCar_mileage(jsonElement == null ? null : jsonElement.getAsString());

        jsonElement = carData == null ? null : carData.get("car_transmission");
        carEntity.setCar_transmission(jsonElement == null ? null : jsonElement.getAsString());

        jsonElement = carData == null ? null : carData.get("car_fuel_type");
        carEntity.setCar_fuel_type(jsonElement == null ? null : jsonElement.getAsString());

        jsonElement = carData == null ? null : carData.get("car_body");
        carEntity.setCar_body(jsonElement == null ? "" : jsonElement.getAsString());

        jsonElement = carData == null ? null : carData.get("car_vin");
        carEntity.setCar_vin(jsonElement == null ? "" : jsonElement.getAsString());

        jsonElement = carData == null ? null : carData.get("car_doors_count");
        // Doors are set only when the string form is non-empty. For example "4" becomes 4, while
        // an absent value or "" leaves the entity's default.
        if (!Strings.isNullOrEmpty(jsonElement == null ? "" : jsonElement.getAsString())) {
            carEntity.setCar_doors_count(jsonElement == null ? null : jsonElement.getAsInt());
        }

        jsonElement = carData == null ? null : carData.get("car_interior_color");
        carEntity.setCar_interrior_color(jsonElement == null ? "" : jsonElement.getAsString());

        jsonElement = carData == null ? null : carData.get("car_exterior_color");
        carEntity.setCar_exterior_color(jsonElement == null ? "" : jsonElement.getAsString());

        // The entity is marked complete because every field the edit form needs has been filled
        // above.
        carEntity.setDetailComplete(true);

        jsonElement = carData == null ? null : carData.get("car_engine_additional");
        carEntity.setCar_engine_additional(jsonElement == null ? "" : jsonElement.getAsString());

        jsonElement = carData == null ? null : carData.get("car_owner_number");
        // Owner count follows the same rule as doors: it is set only for a non-empty value.
        if (!Strings.isNullOrEmpty(jsonElement == null ? "" : jsonElement.getAsString())) {
            carEntity.setCar_owner_number(jsonElement == null ? null : jsonElement.getAsInt());
        }

        // The advanced-group key names come from AppConfig's search options rather than fixed
        // strings. The block runs only when "advanced" is a JSON object and those options exist,
        // so an "advanced" given as an array is skipped entirely.
        CarSearchAdvancedOptions options = AppConfig.getCarSearchOptions().getAdvanced_options();
        jsonElement = carData == null ? null : carData.get("advanced");
        if (jsonElement != null && !jsonElement.isJsonNull() && !jsonElement.isJsonArray() && options != null) {

            JsonObject advancedObj = jsonElement.getAsJsonObject();

            //General
            jsonElement = advancedObj == null ? null : advancedObj.get(options.getGeneral().getName());
            if (jsonElement != null && !jsonElement.isJsonNull()) {

                JsonObject generalObj = jsonElement.getAsJsonObject();
                Iterator<Map.Entry<String, JsonElement>> iterator = generalObj.entrySet().iterator();

                Map<String, String> general = new HashMap<>();
                while (iterator.hasNext()) {

                    final Map.Entry<String, JsonElement> entry = iterator.next();
                    general.put(entry.getKey(), entry.getValue().getAsString());
                }

                carEntity.setGeneral(general);
            }

            //Exterior
            jsonElement = advancedObj == null ? null : advancedObj.get(options.getBodyexterior().getName());
            if (jsonElement != null && !jsonElement.isJsonNull()) {

                JsonObject exteriorObj = jsonElement.getAsJsonObject();
                Iterator<Map.Entry<String, JsonElement>> iterator = exteriorObj.entrySet().iterator();

                Map<String, String> exterior = new HashMap<>();
                while (iterator.hasNext()) {

                    final Map.Entry<String, JsonElement> entry = iterator.next();
                    exterior.put(entry.getKey(), entry.getValue().getAsString());
                }

                carEntity.setBodyexterior(exterior);
            }

            //PowerTrain
            jsonElement = advancedObj == null ? null : advancedObj.get(options.getPowertrain().getName());
            if (jsonElement != null && !jsonElement.isJsonNull()) {

                JsonObject powertrain = jsonElement.getAsJsonObject();
                Iterator<Map.Entry<String, JsonElement>> iterator = powertrain.entrySet().iterator();

                Map<String, String> powertrains = new HashMap<>();
                while (iterator.hasNext()) {

                    final Map.Entry<String, JsonElement> entry = iterator.next();
                    powertrains.put(entry.getKey(), entry.getValue().getAsString());
                }

                carEntity.setPowertrain(powertrains);
            }

            //Suspension
            jsonElement = advancedObj == null ? null : advancedObj.get(options.getSuspension().getName());
            if (jsonElement != null && !jsonElement.isJsonNull()) {

                JsonObject Suspension = jsonElement.getAsJsonObject();
                Iterator<Map.Entry<String, JsonElement>> iterator = Suspension.entrySet().iterator();

                Map<String, String> suspension = new HashMap<>();
                while (iterator.hasNext()) {

                    final Map.Entry<String, JsonElement> entry = iterator.next();
                    suspension.put(entry.getKey(), entry.getValue().getAsString());
                }

                carEntity.setSuspension(suspension);
            }

            //Safety
            jsonElement = advancedObj == null ? null : advancedObj.get(options.getSafety().getName());
            if (jsonElement != null && !jsonElement.isJsonNull()) {

                JsonObject safety = jsonElement.getAsJsonObject();
                Iterator<Map.Entry<String, JsonElement>> iterator = safety.entrySet().iterator();

                Map<String, String> safetys = new HashMap<>();
                while (iterator.hasNext()) {

                    final Map.Entry<String, JsonElement> entry = iterator.next();
                    safetys.put(entry.getKey(), entry.getValue().getAsString());
                }

                carEntity.setSafety(safetys);
            }

            //LightingInstrumentation
            jsonElement = advancedObj == null ? null : advancedObj.get(options.getLightinginstrumentation().getName());
            if (jsonElement != null && !jsonElement.isJsonNull()) {

                JsonObject lightingInstrumentation = jsonElement.getAsJsonObject();
                Iterator<Map.Entry<String, JsonElement>> iterator = lightingInstrumentation.entrySet().iterator();

                Map<String, String> lightingInstrumentations = new HashMap<>();
                while (iterator.hasNext()) {

                    final Map.Entry<String, JsonElement> entry = iterator.next();
                    lightingInstrumentations.put(entry.getKey(), entry.getValue().getAsString());
                }

                carEntity.setLightinginstrumentation(lightingInstrumentations);
            }
        }

        // The entity is marked as agreed, matching the completed-details flag set above.
        carEntity.setAgree(true);

        // Each thumbnail URL becomes a photo entity, named by FileAccessor.getFileName of the URL.
        // The photo list is set only when "photos_thumb" is an array.
        jsonElement = carJsonObj.get("photos_thumb");
        if (jsonElement != null && !jsonElement.isJsonNull() && jsonElement.isJsonArray()) {

            jsonArray = jsonElement.getAsJsonArray();
            List<PostCarPhotoEntity> photos = new ArrayList<>();
            for (int i = 0; i < jsonArray.size(); i++) {

                String photoUrl = jsonArray.get(i).getAsString();

                PostCarPhotoEntity photoEntity = new PostCarPhotoEntity();
                photoEntity.setPhotoUrl(photoUrl);
                photoEntity.setName(FileAccessor.getFileName(photoUrl));

                photos.add(photoEntity);
            }

            carEntity.setPhotoArr(photos);
        }

        // If serialization throws, carJson is reset to "" and nothing opens. The check below also
        // blocks an empty result.
        try {
            Gson gson = new Gson();
            carJson = gson.toJson(carEntity, PostCarEntity.class);

        } catch (Exception e) {
            e.printStackTrace();
            carJson = "";
            return;
        }

        if (!Strings.isNullOrEmpty(carJson)) {

            // If the config is already cached, the editor opens at once. Otherwise a local
            // spinner, separate from the shared dialog field, is shown while it is fetched. On
            // success the config is saved and the editor opens. A null response dismisses the
            // spinner and opens nothing.
            PostRequiredModel model = AppConfig.getPostRequiredFeature();
            if (model == null) {

                final ACProgressFlower dialog = new ACProgressFlower.Builder(getActivity())
                        .direction(ACProgressConstant.DIRECT_CLOCKWISE)
                        .themeColor(Color.WHITE)
                        .fadeColor(Color.DKGRAY)
                        .text(getString(R.string.Common_Pleasewait))
                        .build();
                dialog.show();

                HttpClient.getInstance().getPostRequiredFeatrue("getPostRequiredFeatrue", new Response.Listener<PostRequiredModel>() {
                    @Override
                    public void onResponse(PostRequiredModel response) {
                        dialog.dismiss();

                        if (response != null) {

                            AppConfig.savePostRequiredFeature(response);

                            toPostAd();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {


                        dialog.dismiss();

                        // The error path reads the cache again. Since the check above found it
                        // empty, the editor opens only if a config has been saved since then.
                        PostRequiredModel model = AppConfig.getPostRequiredFeature();

                        if (model != null) {

                            AppConfig.savePostRequiredFeature(model);

                            toPostAd();
                        }
                    }
                });

            } else {

                toPostAd();
            }
        }
    }

    /**
     * Opens the edit screen with carJson under "post_ad". The caller must set carJson first.
     */
    private void toPostAd() {

        Intent intent = new Intent(getActivity(), PostAdActivity.class);
        intent.putExtra("post_ad", carJson);
        startActivity(intent);
    }


    //删除车辆
    private void deleteCar(int position) {


        final Item item = dataArray.get(position);
        JsonObject carJsonObj = item.jsonObject;

        UserInfo userInfo = App.getInstance().getUserInfo();
        int userId = userInfo == null ? -1 : userInfo.getUser_id();

        int postId = carJsonObj.get("ID").getAsInt();

        // Any earlier spinner is dismissed and replaced, so the field holds exactly the one that
        // this request's callbacks will close.
        if (dialog != null) {

            dialog.dismiss();
            dialog = null;
        }

        dialog = new ACProgressFlower.Builder(getActivity())
                .direction(ACProgressConstant.DIRECT_CLOCKWISE)
                .themeColor(Color.WHITE)
                .fadeColor(Color.DKGRAY)
                .build();
        dialog.show();

        // The item is captured before the request so the callback works on the same row even if
        // dataArray changes meanwhile.
        HttpClient.getInstance().deleteUserCar("deleteCar", userId, postId,
                new Response.Listener<JsonObject>() {
                    @Override
                    public void onResponse(JsonObject response) {

                        if (response != null && !response.has("errors")) {

                            reLoadUseInfo(item, true);
                        } else {

                            if (dialog != null)
                                dialog.dismiss();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        if (dialog != null)
                            dialog.dismiss();
                    }
                });
    }

    /**
     * Fetches fresh user info. When the login status is true, it replaces App's copy, rebuilds the
     * list, broadcasts the my-car event and closes the spinner. On a false status or a network
     * error, canDel=true means the server delete already succeeded, so the car is removed locally.
     * With canDel=false only a redraw happens, and the item may be null on that path.
     */
    private void reLoadUseInfo(final Item item, final boolean canDel) {

        UserInfoManager.reLoadUserInfo(new Response.Listener<LoginResult>() {

            @Override
            public void onResponse(LoginResult response) {

                if (response != null && response.getLoginstatus()) {

                    UserInfo userInfo = response.getUser_info();
                    App.getInstance().setUserInfo(userInfo);

                    // Rebuilding from the new UserInfo is what moves a car between sections after
                    // a draft or publish change, or drops a deleted one.
                    loadData();

                    BroadcastManager.broadCastMyCarEvent(getActivity());

                    if (dialog != null) {
                        dialog.dismiss();
                    }
                } else {

                    LogUtil.e(TAG, "reLoadUseInfo,fail");
                    // Callers passing canDel=false have already dismissed the spinner themselves.
                    if (canDel) {

                        delLocalCar(item);
                    } else {

                        baseAdapter.notifyDataSetChanged();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                LogUtil.e(TAG, "reLoadUseInfo,err:" + error);

                if (canDel) {

                    delLocalCar(item);
                } else {

                    baseAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    //直接删除本地车辆
    private void delLocalCar(Item item) {

        if (dialog != null)
            dialog.dismiss();

        // Matching is by object identity, so this is the exact row that deleteCar captured.
        dataArray.remove(item);

        baseAdapter.notifyDataSetChanged();

        UserInfo userInfo = App.getInstance().getUserInfo();
        UserInfoPublishCar userInfoPublishCar = null;
        UserInfoDraftCarEntity userInfoDraftCarEntity = null;
        List<JsonObject> lists = null;
        if (item.isDraftCar) {

            userInfoDraftCarEntity = userInfo == null ? null : userInfo.getUser_draft_cars();
            lists = userInfoDraftCarEntity == null ? null : userInfoDraftCarEntity.getUsercars_list();
        } else {

            userInfoPublishCar = userInfo == null ? null : userInfo.getUser_published_cars();
            lists = userInfoPublishCar == null ? null : userInfoPublishCar.getUsercars_list();
        }

        // Without a cached list there is nothing more to update, and no broadcast or hasEdit
        // change happens.
        if (lists == null)
            return;

        JsonObject carObj = null;
        for (JsonObject carJsonObj : lists) {

            JsonElement jsonElement = carJsonObj.get("ID");
            // Cars are compared by their integer "ID". The first match wins.
            if (jsonElement.getAsInt() == item.jsonObject.get("ID").getAsInt()) {

                carObj = carJsonObj;
                break;
            }
        }
        if (carObj != null) {

            lists.remove(carObj);

            // Marked and broadcast only when the cached copy was actually changed.
            hasEdit = true;

            BroadcastManager.broadCastMyCarEvent(getActivity());
        }
    }

    //功能
    Button featureRadio = null, soldRadio = null;

    /**
     * Opens the status popup for a car row. Selection shows sold if the car is sold, otherwise
     * featured. All four buttons are tagged with the row's JsonObject. A full-screen mask dialog
     * is shown first, and the popup appears once the mask is on screen. Closing the popup closes
     * the mask and clears both fields.
     */
    private void popWInd(final View anchorView, final int position) {

        final Item item = dataArray.get(position);

        View popupview = LayoutInflater.from(getContext()).inflate(R.layout.my_car_pop_view, null);
        featureRadio = (Button) popupview.findViewById(R.id.featureRadio);
        soldRadio = (Button) popupview.findViewById(R.id.soldRadio);

        Button publish = (Button) popupview.findViewById(R.id.btn_publish);
        Button draft = (Button) popupview.findViewById(R.id.btn_draft);

        featureRadio.setSelected(false);
        soldRadio.setSelected(false);
        JsonObject jsonObject = item.jsonObject;
        // Sold takes precedence: a car flagged both sold and featured shows only sold as selected.
        if (isSoldCar(jsonObject)) {

            soldRadio.setSelected(true);
        } else if (isFeatureCar(jsonObject)) {

            featureRadio.setSelected(true);
        }
        featureRadio.setTag(jsonObject);
        soldRadio.setTag(jsonObject);

        publish.setTag(jsonObject);
        draft.setTag(jsonObject);

        // The host activity must be an ECSuperActivity, because its screen width and height size
        // the popup and the mask.
        popupWindow = new PointerPopupWindow(getActivity(), ((ECSuperActivity) getActivity()).screenWidth);
        popupWindow.setContentView(popupview);
        popupWindow.setPointerImageRes(R.drawable.ic_popup_pointer);
        popupWindow.setPointerDownImageRes(R.drawable.ic_popdown_pointer);
        // Dismissing the popup in any way tears down the mask too, through dimissDialog.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

                dimissDialog();
            }
        });

        featureRadio.setOnClickListener(featureRadioClick);
        soldRadio.setOnClickListener(soldRadioClick);

        publish.setOnClickListener(publishCarClick);
        draft.setOnClickListener(draftCarClick);

        //遮底dialog
        maskDialog = new Dialog(getActivity(), R.style.popFullscreendialog);
        final View viewPop = LayoutInflater.from(getActivity()).inflate(R.layout.fadepopup, null);
        viewPop.findViewById(R.id.ivImage).setVisibility(View.INVISIBLE);
        maskDialog.setContentView(viewPop);
        // A touch outside cancels the mask, and the mask fills the screen using the activity's
        // dimensions.
        maskDialog.setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams lp = maskDialog.getWindow().getAttributes();
        lp.width = ((ECSuperActivity) getActivity()).screenWidth;
        lp.height = ((ECSuperActivity) getActivity()).screenHeight;
        // The popup is anchored using the invisible ivImage inside the mask, so it is shown only
        // after the mask's window is up.
        maskDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {

                popupWindow.showAsLocation(viewPop.findViewById(R.id.ivImage), anchorView,
                        ((ECSuperActivity) getActivity()).screenWidth, ((ECSuperActivity) getActivity()).screenHeight);
            }
        });
        maskDialog.show();
    }

    /**
     * Dismisses the mask and drops both references, so the callbacks' null checks skip them
     * afterwards.
     */
    private void dimissDialog() {
        maskDialog.dismiss();
        popupWindow = null;
        maskDialog = null;
    }

    /**
     * True only when data.car_is_featured reads as the string "1". A value of "0", a missing or
     * JSON-null field, or a missing "data" all give false.
     */
    private boolean isFeatureCar(JsonObject jsonObject) {

        boolean isFeatureCar = false;
        JsonElement jsonElement = jsonObject.get("data");
        if (jsonElement != null && !jsonElement.isJsonNull()) {

            JsonElement featureJson = jsonElement.getAsJsonObject().get("car_is_featured");
            if (featureJson != null && !featureJson.isJsonNull()) {

                if (featureJson.getAsString().equals("1")) {

                    isFeatureCar = true;
                }
            }
        }
        return isFeatureCar;
    }

    /**
     * Writes the flag as a string, so 1 becomes "1", which is the form isFeatureCar and getView
     * compare against. Does nothing when "data" is absent.
     */
    private void setFeatureFlag(JsonObject jsonObject, int flag) {

        JsonElement jsonElement = jsonObject.get("data");
        if (jsonElement != null && !jsonElement.isJsonNull()) {

            jsonElement.getAsJsonObject().addProperty("car_is_featured", "" + flag);
        }
    }

    /**
     * Same test as isFeatureCar, applied to data.car_is_sold.
     */
    private boolean isSoldCar(JsonObject jsonObject) {

        boolean isSoldCar = false;
        JsonElement jsonElement = jsonObject.get("data");
        if (jsonElement != null && !jsonElement.isJsonNull()) {

            JsonElement soldJson = jsonElement.getAsJsonObject().get("car_is_sold");
            if (soldJson != null && !soldJson.isJsonNull()) {

                if (soldJson.getAsString().equals("1")) {

                    isSoldCar = true;
                }
            }
        }
        return isSoldCar;
    }

    /**
     * Writes the sold flag as a string. Does nothing when "data" is absent.
     */
    private void setSoldFlag(JsonObject jsonObject, int flag) {

        JsonElement jsonElement = jsonObject.get("data");
        if (jsonElement != null && !jsonElement.isJsonNull()) {

            jsonElement.getAsJsonObject().addProperty("car_is_sold", "" + flag);
        }
    }


    /**
     * Sold cars cannot be featured, so the tap is ignored. Otherwise it toggles: a featured car
     * sends 0, any other sends 1.
     */
    View.OnClickListener featureRadioClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            final JsonObject jsonObject = (JsonObject) v.getTag();
            if (jsonObject == null)
                return;

            if (isSoldCar(jsonObject)) {

                return;
            }

            setFeatureCar(jsonObject, isFeatureCar(jsonObject) ? 0 : 1, false);
        }
    };

    /**
     * A featured car is first un-featured with againSold=true, and setFeatureCar then marks it
     * sold. For example, featured and not sold: setFeatureCar(obj, 0, true), then on success
     * setSoldCar(obj, 1). Otherwise the sold flag is toggled.
     */
    View.OnClickListener soldRadioClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            final JsonObject jsonObject = (JsonObject) v.getTag();
            if (jsonObject == null)
                return;

            if (isFeatureCar(jsonObject)) {

                soldRadio.setSelected(true);

                setFeatureCar(jsonObject, 0, true);
                return;
            }

            setSoldCar(jsonObject, !isSoldCar(jsonObject) ? 1 : 0);
        }
    };

    //设为精选车辆
    private void setFeatureCar(final JsonObject jsonObject, final int flag, final boolean againSold) {

        int postId = jsonObject.get("ID").getAsInt();

        // Optimistic selection. The error listener sets the opposite state if the request fails.
        featureRadio.setSelected(flag > 0);

        UserInfo userInfo = App.getInstance().getUserInfo();
        long userId = userInfo == null ? -1 : userInfo.getUser_id();

        if (dialog != null) {

            dialog.dismiss();
            dialog = null;
        }

        dialog = new ACProgressFlower.Builder(getActivity())
                .direction(ACProgressConstant.DIRECT_CLOCKWISE)
                .themeColor(Color.WHITE)
                .fadeColor(Color.DKGRAY)
                .build();
        dialog.show();

        HttpClient.getInstance().setCarFeature("setFeatureCar", userId, postId, flag, new Response.Listener<JsonObject>() {
            @Override
            public void onResponse(JsonObject response) {

                if (dialog != null) {

                    dialog.dismiss();
                }

                if (response != null && response.has("succeed")) {

                    // A "succeed" reply must carry integer "code" and string "message".
                    JsonObject succeedObj = response.get("succeed").getAsJsonObject();
                    int code = succeedObj.get("code").getAsInt();
                    if (code == 132 || code == 131) {

                        setFeatureFlag(jsonObject, flag);

                        if (againSold) {

                            setSoldCar(jsonObject, 1);
                        } else {

                            reLoadUseInfo(null, false);

                            hasEdit = true;

                            if (maskDialog != null) {

                                maskDialog.dismiss();
                            }
                            ToastUtil.showMessage(succeedObj.get("message").getAsString());
                        }
                    } else {

                        if (maskDialog != null) {
                            maskDialog.dismiss();
                        }

                        ToastUtil.showMessage(succeedObj.get("message").getAsString());
                    }
                } else {

                    if (maskDialog != null) {
                        maskDialog.dismiss();
                    }

                    JsonObject errorObj = null;
                    if (response != null && response.has("errors"))
                        errorObj = response.get("errors").getAsJsonObject();

                    // Without an "errors" object, the generic failure string is shown.
                    ToastUtil.showMessage(errorObj == null ? getString(R.string.Common_Fail) : errorObj.get("message").getAsString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (dialog != null) {

                    dialog.dismiss();
                }

                // Restores the previous state: after a failed flag 1 the button is deselected,
                // after a failed flag 0 it is selected again. In the sold chain the sold button's
                // optimistic selection is undone too.
                featureRadio.setSelected(flag <= 0);

                if (againSold)
                    soldRadio.setSelected(false);
            }
        });
    }

    /**
     * Sends the sold flag, the same way as setFeatureCar. Only codes 133 or 134 update the local
     * JSON, refresh the user info and mark hasEdit. Every reply path closes the mask and shows a
     * message.
     */
    private void setSoldCar(final JsonObject jsonObject, final int flag) {

        int postId = jsonObject.get("ID").getAsInt();

        soldRadio.setSelected(flag > 0);

        UserInfo userInfo = App.getInstance().getUserInfo();
        long userId = userInfo == null ? -1 : userInfo.getUser_id();

        // A spinner already showing is reused. A new one is created only when none is visible.
        if (dialog == null || !dialog.isShowing()) {

            dialog = new ACProgressFlower.Builder(getActivity())
                    .direction(ACProgressConstant.DIRECT_CLOCKWISE)
                    .themeColor(Color.WHITE)
                    .fadeColor(Color.DKGRAY)
                    .build();
            dialog.show();
        }

        HttpClient.getInstance().setCarSold("setSoldCar", userId, postId, flag, new Response.Listener<JsonObject>() {
            @Override
            public void onResponse(JsonObject response) {

                if (dialog != null) {

                    dialog.dismiss();
                }

                if (response != null && response.has("succeed")) {

                    JsonObject succeedObj = response.get("succeed").getAsJsonObject();
                    int code = succeedObj.get("code").getAsInt();
                    if (code == 133 || code == 134) {

                        setSoldFlag(jsonObject, flag);

                        reLoadUseInfo(null, false);

                        hasEdit = true;

                        if (maskDialog != null)
                            maskDialog.dismiss();

                        ToastUtil.showMessage(succeedObj.get("message").getAsString());
                    } else {

                        if (maskDialog != null)
                            maskDialog.dismiss();

                        ToastUtil.showMessage(succeedObj.get("message").getAsString());
                    }
                } else {

                    if (maskDialog != null)
                        maskDialog.dismiss();

                    JsonObject errorObj = null;
                    if (response != null && response.has("errors"))
                        errorObj = response.get("errors").getAsJsonObject();

                    ToastUtil.showMessage(errorObj == null ? getString(R.string.Common_Fail) : errorObj.get("message").getAsString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (dialog != null)
                    dialog.dismiss();

                // Reverts the optimistic selection after a network failure.
                soldRadio.setSelected(flag <= 0);
            }
        });
    }

    /**
     * The publish button sends flag 0 to setDraftCar, and the draft button below sends 1.
     */
    View.OnClickListener publishCarClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            JsonObject jsonObject = (JsonObject) v.getTag();

            if (jsonObject != null)
                setDraftCar(jsonObject, 0);
        }
    };

    View.OnClickListener draftCarClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            JsonObject jsonObject = (JsonObject) v.getTag();
            if (jsonObject != null) {
                setDraftCar(jsonObject, 1);
            }
        }
    };

    /**
     * Moves a car between published and draft on the server. No local flag is written here; on
     * code 135 or 136 the refresh through reLoadUseInfo and loadData moves the row into the other
     * section. Other replies close the mask and show a message, and a network error only closes
     * the spinner.
     */
    private void setDraftCar(final JsonObject jsonObject, final int flag) {

        int postId = jsonObject.get("ID").getAsInt();

        UserInfo userInfo = App.getInstance().getUserInfo();
        long userId = userInfo == null ? -1 : userInfo.getUser_id();

        if (dialog == null || !dialog.isShowing()) {

            dialog = new ACProgressFlower.Builder(getActivity())
                    .direction(ACProgressConstant.DIRECT_CLOCKWISE)
                    .themeColor(Color.WHITE)
                    .fadeColor(Color.DKGRAY)
                    .build();
            dialog.show();
        }

        HttpClient.getInstance().setCarDraft("setCarDraft", userId, postId, flag, new Response.Listener<JsonObject>() {
            @Override
            public void onResponse(JsonObject response) {

                if (dialog != null) {

                    dialog.dismiss();
                }

                if (response != null && response.has("succeed")) {

                    JsonObject succeedObj = response.get("succeed").getAsJsonObject();
                    int code = succeedObj.get("code").getAsInt();
                    if (code == 135 || code == 136) {

                        reLoadUseInfo(null, false);

                        hasEdit = true;

                        if (maskDialog != null)
                            maskDialog.dismiss();

                        ToastUtil.showMessage(succeedObj.get("message").getAsString());
                    } else {

                        if (maskDialog != null)
                            maskDialog.dismiss();

                        ToastUtil.showMessage(succeedObj.get("message").getAsString());
                    }
                } else {

                    if (maskDialog != null)
                        maskDialog.dismiss();

                    JsonObject errorObj = null;
                    if (response != null && response.has("errors"))
                        errorObj = response.get("errors").getAsJsonObject();

                    ToastUtil.showMessage(errorObj == null ? getString(R.string.Common_Fail) : errorObj.get("message").getAsString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (dialog != null) {

                    dialog.dismiss();
                }
            }
        });
    }


    //显示车辆详情
    private void showCarDetail(int position) {


        final Item item = dataArray.get(position);
        JsonObject carJsonObj = item == null ? null : item.jsonObject;
        if (carJsonObj != null) {

            int postId = carJsonObj.get("ID").getAsInt();

            if (dialog == null || !dialog.isShowing()) {

                dialog = new ACProgressFlower.Builder(getActivity())
                        .direction(ACProgressConstant.DIRECT_CLOCKWISE)
                        .themeColor(Color.WHITE)
                        .fadeColor(Color.DKGRAY)
                        .build();
                dialog.show();
            }

            UserInfo userInfo = App.getInstance().getUserInfo();

            HttpClient.getInstance().getPostCarInfo("showCarDetail", userInfo == null ? -1L : userInfo.getUser_id(),
                    postId, new Response.Listener<JsonObject>() {
                        @Override
                        public void onResponse(JsonObject response) {

                            if (dialog != null) {

                                dialog.dismiss();
                            }

                            if (response != null && response.has("user_post_car_info")) {

                                JsonArray pcarInfo = response.get("user_post_car_info").getAsJsonArray();
                                if (pcarInfo.size() > 0) {

                                    Intent intent = new Intent(getActivity(), CarDetailActivity.class);
                                    intent.putExtra("car", pcarInfo.get(0).getAsJsonObject().toString());
                                    startActivity(intent);
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                            if (dialog != null) {

                                dialog.dismiss();
                            }
                        }
                    });
        }
    }


    /**
     * The list is what LazyFragment treats as this page's scrollable view.
     */
    @Override
    public View getScrollableView() {
        return listview;
    }

    /**************************
     * ****************************广播接收*************************
     **********************************************/
    class PostAdBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent != null) {

                String action = intent.getAction();

                // Both actions rebuild the list from the cached user info: the old rows are
                // cleared and the adapter notified, then loadData fills and notifies again.
                if ("n_postad_car".equals(action) || "n_login_success".equals(action)) {

                    if (dataArray != null)
                        dataArray.clear();

                    if (baseAdapter != null)
                        baseAdapter.notifyDataSetChanged();

                    loadData();
                }
            }
        }
    }


    /**************************
     * ******************************** ListAdapter&&ViewHolder ********************************
     **********************************************/
    class Item {

        public final static int ITEM = 0;   //具体车辆
        public final static int SECTION = 1;   //如：已上架：6辆(总数) 精选车辆：3辆 已完成：2辆

        /**
         * Rows default to ITEM. loadData still sets type explicitly for every row.
         */
        public int type = ITEM;
        public int totalCars;
        public int featureCars;
        public int soldCars;
        public JsonObject jsonObject;
        public boolean isDraftCar;
    }

    /**
     * Renders dataArray. getItemViewType returns Item.type directly, so ITEM and SECTION must stay
     * within 0..getViewTypeCount()-1. Section types are pinned. Clicks on row buttons come back to
     * onClick here, with the row position stored in the view's tag.
     */
    class CarAdapter extends BaseAdapter implements View.OnClickListener, PinnedSectionListView.PinnedSectionListAdapter {

        protected Context context;
        protected int layoutResId;
        protected int w, h;
        protected int[] screenSize;

        public CarAdapter(Context context, int layoutResId, int[] screenSize) {
            this.context = context;
            this.layoutResId = layoutResId;
            this.screenSize = screenSize;

            w = getActivity().getResources().getDimensionPixelOffset(R.dimen.car_list_photo_w);
            h = getActivity().getResources().getDimensionPixelOffset(R.dimen.car_list_photo_h);
        }

        @Override
        public int getViewTypeCount() {
            // Must equal the number of distinct Item types, currently ITEM=0 and SECTION=1.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {

            Item item = dataArray.get(position);
            return item.type;

        }

        @Override
        public boolean isItemViewTypePinned(int viewType) {
            return viewType == Item.SECTION;
        }

        @Override
        public int getCount() {
            return dataArray.size();
        }

        @Override
        public Object getItem(int position) {
            return dataArray.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the position, so ids are not stable across rebuilds.
            return position;
        }

        /**
         * A section row gets a new TextView on every call, and convertView is ignored. A car row
         * reuses convertView unless it is absent or a TextView, meaning a section view, in which
         * case it inflates a fresh row and caches a ViewHolder in its tag.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final Item item = dataArray.get(position);
            if (isItemViewTypePinned(item.type)) {

                TextView textView = new TextView(context);
                textView.setHeight(getActivity().getResources().getDimensionPixelOffset(R.dimen.SmallButtonHeight));
                textView.setTextAppearance(context, R.style.my_compare_item_text_style);
                textView.setBackgroundColor(getActivity().getResources().getColor(R.color.my_compare_bg));
                textView.setTextColor(getActivity().getResources().getColor(R.color.font_gray));
                textView.setPadding(getActivity().getResources().getDimensionPixelOffset(R.dimen.padding_12), 0, 0, 0);
                textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

                // Fills localized labels with the counts. For example, published with 6 total, 3
                // featured and 2 sold gives "<published>(6) : <featured>(3)  <sold>(2)".
                textView.setText(String.format("%s(%d) : %s(%d)  %s(%d)",
                        getString(item.isDraftCar ? R.string.UserInfo_draft : R.string.UserInfo_published), item.totalCars,
                        getString(R.string.UserInfo_feature), item.featureCars, getString(R.string.UserInfo_sold), item.soldCars));

                convertView = textView;

            } else {
                ViewHolder holder;

                if (convertView == null || convertView instanceof TextView) {
                    holder = new ViewHolder();
                    convertView = LayoutInflater.from(context).inflate(layoutResId, null);

                    holder.swipeListLayout = (SwipeListLayout) convertView.findViewById(R.id.sll_main);

                    holder.contentLy = (LinearLayout) convertView.findViewById(R.id.contentLy);
                    holder.maskLy = (LinearLayout) convertView.findViewById(R.id.maskLy);

                    holder.flagImage = (ImageView) convertView.findViewById(R.id.flag);
                    holder.btnDel = (Button) convertView.findViewById(R.id.btn_del);
                    holder.flagLy = (RelativeLayout) convertView.findViewById(R.id.flag_ly);
                    holder.tvTitle = (TextView) convertView.findViewById(R.id.title);
                    holder.tvDesc = (TextView) convertView.findViewById(R.id.desc);
                    holder.tvTime = (TextView) convertView.findViewById(R.id.time);
                    holder.photoImage = (ImageView) convertView.findViewById(R.id.banner);

                    // The banner is fixed to the w×h dimension pair, which is also the size Glide
                    // decodes to.
                    ViewGroup.LayoutParams layoutParams = holder.photoImage.getLayoutParams();
                    layoutParams.width = w;
                    layoutParams.height = h;

                    convertView.setTag(holder);
                } else {

                    holder = (ViewHolder) convertView.getTag();
                }

                //滑动删除
                holder.swipeListLayout.setOnSwipeStatusListener(new MyOnSlipStatusListener(holder.swipeListLayout));

                CarSearchOptions carSearchOptions = AppConfig.getCarSearchOptions();
                final JsonObject carJsonObj = item.jsonObject;
                carJsonObj.addProperty("position", position);

                JsonElement jsonElement = carJsonObj.get("photos_thumb");
                // Defaults to "0 <photos label>". With three thumbnails it becomes "3 <photos
                // label>", and the first thumbnail is loaded as the banner.
                String photos = "0 " + MyCarFragment.this.getString(R.string.myCar_photos);
                if (jsonElement == null || jsonElement.isJsonNull() || jsonElement.getAsJsonArray().size() == 0) {

                    holder.photoImage.setImageResource(R.drawable.default_banner_bg);
                } else {

                    photos = jsonElement.getAsJsonArray().size() + " " + MyCarFragment.this.getString(R.string.myCar_photos);
                    String photoUrl = jsonElement.getAsJsonArray().get(0).getAsString();

                    // Glide is started only when on the main thread. Otherwise the image view
                    // keeps whatever it showed before.
                    if (Util.isOnMainThread()) {
                        Glide.with(context).load(photoUrl)
                                .placeholder(R.drawable.default_banner_bg)
                                .override(w, h)
                                .fitCenter()
                                .into(holder.photoImage);
                    }
                }

                jsonElement = carJsonObj.get("post_title");
                holder.tvTitle.setText(jsonElement == null || jsonElement.isJsonNull() || TextUtils.isEmpty(jsonElement.getAsString()) ? "" : jsonElement.getAsString());

                JsonObject carData = carJsonObj.get("data") == null ? null : carJsonObj.get("data").getAsJsonObject();

                // The description is price, then " · exterior", then "(interior)", then " ·
                // photos". For example, price 12000, exterior A, interior B and 3 photos give
                // "<formatted 12000> · A(B) · 3 <label>". With no price and no colors it starts "
                // · 0 <label>".
                StringBuilder descBuilder = new StringBuilder();
                String interiorColor = null, exteriorColor = null;

                jsonElement = carData == null ? null : carData.get("car_interior_color");
                if (jsonElement != null && !jsonElement.isJsonNull()) {

                    // Stored color values are turned into display names through the search
                    // options.
                    interiorColor = carSearchOptions.getInteriorColor(jsonElement.getAsString());
                }

                jsonElement = carData == null ? null : carData.get("car_exterior_color");
                if (jsonElement != null && !jsonElement.isJsonNull()) {

                    exteriorColor = carSearchOptions.getExteriorColor(jsonElement.getAsString());
                }

                long price = -1;
                jsonElement = carData == null ? null : carData.get("car_price");
                if (jsonElement != null && !jsonElement.isJsonNull()) {

                    // A price that cannot be read as a long falls back to -1, which leaves the
                    // price out of the description.
                    try {

                        price = jsonElement.getAsLong();
                    } catch (Exception e) {

                        e.printStackTrace();
                        price = -1;
                    }
                }
                descBuilder.append(price == -1 ? "" : ToolsUtils.moneyFormat(price));

                // The separator before the exterior color is added only when a price already
                // precedes it.
                descBuilder.append(TextUtils.isEmpty(exteriorColor) ? "" : (descBuilder.length() > 0 ? " · " : "") + exteriorColor);
                descBuilder.append(TextUtils.isEmpty(interiorColor) ? "" : "(" + interiorColor + ")");

                descBuilder.append(" · " + photos);

                holder.tvDesc.setText(descBuilder.toString());

                jsonElement = carJsonObj.get("post_date");
                holder.tvTime.setText(jsonElement == null || jsonElement.isJsonNull() ? "" : ToolsUtils.getPostedTimeWithStr(context, jsonElement.getAsString()));

                //设置按钮TAG
                holder.btnDel.setOnClickListener(this);
                // Button tags hold the row position, which onClick uses to index dataArray. They
                // stay valid only until the list is rebuilt and redrawn.
                holder.btnDel.setTag(position);

                holder.flagLy.setOnClickListener(this);
                holder.flagLy.setTag(position);

                // Reset first because the view may be recycled from another car. Sold wins over
                // featured, matching popWInd.
                holder.flagImage.setImageResource(R.drawable.mygarage_none);
                jsonElement = carData == null ? null : carData.get("car_is_sold");
                String carIsSold = jsonElement == null || jsonElement.isJsonNull() ? "0" : jsonElement.getAsString();
                if ("1".equals(carIsSold)) {

                    holder.flagImage.setImageResource(R.drawable.mygarage_sold);
                } else {

                    jsonElement = carData == null ? null : carData.get("car_is_featured");
                    String carIsFeature = jsonElement == null || jsonElement.isJsonNull() ? "0" : jsonElement.getAsString();
                    if ("1".equals(carIsFeature)) {

                        holder.flagImage.setImageResource(R.drawable.mygarage_feature);
                    }
                }

                holder.btnDel.setVisibility(isEdit ? View.VISIBLE : View.GONE);

                holder.swipeListLayout.findViewById(R.id.tv_edit).setOnClickListener(this);
                holder.swipeListLayout.findViewById(R.id.tv_delete).setOnClickListener(this);
                holder.swipeListLayout.findViewById(R.id.tv_edit).setTag(position);
                holder.swipeListLayout.findViewById(R.id.tv_delete).setTag(position);

                holder.contentLy.setOnClickListener(this);
                holder.contentLy.setTag(position);

                // Draft cars get a visible mask over the row. Published cars hide it, which also
                // matters for recycled views.
                if (item.isDraftCar) {
                    holder.maskLy.setVisibility(View.VISIBLE);
                } else {
                    holder.maskLy.setVisibility(View.GONE);
                }
            }

            return convertView;
        }

        /**
         * Dispatches by view id. Both delete controls ask for confirmation before deleteCar. Edit
         * starts toEditCar, the flag area opens the status popup anchored on itself, and the row
         * content opens the detail screen.
         */
        @Override
        public void onClick(View v) {

            switch (v.getId()) {

                case R.id.tv_delete:
                case R.id.btn_del:

                    final int position = (Integer) v.getTag();
                    ECAlertDialog ecAlertDialog = new ECAlertDialog(getActivity());
                    ecAlertDialog.setTitle(MyCarFragment.this.getString(R.string.UserInfo_remove));
                    ecAlertDialog.setMessage(MyCarFragment.this.getString(R.string.UserInfo_reove_desc));
                    // Button 0 has no listener, so it only closes the dialog. Button 2 runs the
                    // delete.
                    ecAlertDialog.setButton(0, R.string.UserInfo_cancel, null);
                    ecAlertDialog.setButton(2, R.string.UserInfo_delete, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            deleteCar(position);
                        }
                    });

                    ecAlertDialog.show();
                    break;

                case R.id.tv_edit:

                    int pos = (Integer) v.getTag();

                    toEditCar(pos);
                    break;

                case R.id.flag_ly:

                    int posi = (Integer) v.getTag();

                    popWInd(v, posi);
                    break;

                case R.id.contentLy:

                    // When any swipe row is open, a tap on content only closes those rows and does
                    // not open the detail screen.
                    if (sets.size() > 0) {
                        for (SwipeListLayout s : sets) {
                            s.setStatus(SwipeListLayout.Status.Close, true);
                            sets.remove(s);
                        }
                        break;
                    }

                    int p = (Integer) v.getTag();

                    showCarDetail(p);
                    break;
            }
        }

        /**
         * Views of one car row, cached in the row's tag so recycled rows skip the findViewById
         * calls.
         */
        public class ViewHolder {

            public SwipeListLayout swipeListLayout;
            public LinearLayout contentLy;

            public LinearLayout maskLy;

            public ImageView flagImage;
            public Button btnDel;
            public RelativeLayout flagLy;
            public ImageView photoImage;
            public TextView tvTitle;
            public TextView tvDesc;
            public TextView tvTime;
        }
    }

    /**
     * Keeps at most one swipe row open. When its layout opens, every row already in sets is closed
     * and removed, then this one is added. Any other status removes it from the set.
     */
    class MyOnSlipStatusListener implements SwipeListLayout.OnSwipeStatusListener {

        private SwipeListLayout slipListLayout;

        public MyOnSlipStatusListener(SwipeListLayout slipListLayout) {
            this.slipListLayout = slipListLayout;
        }

        @Override
        public void onStatusChanged(SwipeListLayout.Status status) {
            if (status == SwipeListLayout.Status.Open) {
                //若有其他的item的状态为Open，则Close，然后移除
                if (sets.size() > 0) {
                    for (SwipeListLayout s : sets) {
                        s.setStatus(SwipeListLayout.Status.Close, true);
                        sets.remove(s);
                    }
                }
                sets.add(slipListLayout);
            } else {
                if (sets.contains(slipListLayout)) {
                    sets.remove(slipListLayout);
                }
            }
        }

        @Override
        public void onStartCloseAnimation() {

        }

        @Override
        public void onStartOpenAnimation() {

        }
    }

}
