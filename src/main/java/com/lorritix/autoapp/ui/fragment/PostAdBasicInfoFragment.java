/*
 * Builds the first page of the car-ad form and keeps the activity's shared PostCarEntity in step
 * with it. Choice grids (HSGroupPanel) write a value into the entity as soon as an item is tapped,
 * while the typed fields are only copied across when saveAndNext runs. Which fields are mandatory
 * comes from AppConfig.getPostRequiredFeature(): a field counts as required when its Integer there
 * is non-null and above zero, and its red flag stays shown until a value exists. The panels' item
 * lists are built once per view in onResume, each builder marking the item that matches the
 * entity. saveAndNext then checks the fields top to bottom, scrolls to the first one that fails
 * and returns false, or returns true when all pass.
 */
package com.lorritix.autoapp.ui.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorritix.autoapp.R;
import com.lorritix.autoapp.dataModel.CarSearchOptions;
import com.lorritix.autoapp.dataModel.CarYear;
import com.lorritix.autoapp.dataModel.City;
import com.lorritix.autoapp.dataModel.HSGroupItem;
import com.lorritix.autoapp.dataModel.PostCarEntity;
import com.lorritix.autoapp.dataModel.PostRequiredModel;
import com.lorritix.autoapp.ui.PostAdActivity;
import com.lorritix.autoapp.ui.view.HSGroupGrid;
import com.lorritix.autoapp.ui.view.HSGroupPanel;
import com.lorritix.autoapp.util.AppConfig;
import com.lorritix.autoapp.util.BroadcastManager;
import com.lorritix.autoapp.util.DateUtil;
import com.lorritix.autoapp.util.Strings;
import com.lorritix.autoapp.util.ToastUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Every getActivity() cast below assumes the fragment sits inside PostAdActivity; any other host
 * activity makes those casts throw ClassCastException.
 */
public class PostAdBasicInfoFragment extends LazyFragment implements
        View.OnClickListener, View.OnFocusChangeListener,
        TextView.OnEditorActionListener {
    private ScrollView scrollView;
    private HSGroupPanel vehicleStatusPanel;
    private HSGroupPanel fuelTypePanel;
    private HSGroupPanel transmissionPanel;
    private TextView vehicleStatusTv;
    private TextView vehicleStatusFlag;
    private TextView typeTv;
    private TextView typeFlag;
    private TextView makeTv;
    private TextView makeFlag;
    private TextView modelTv;
    private TextView modelFlag;
    private TextView priceFlag;
    private TextView yearFlag;
    private TextView kmFlag;
    private TextView vinFlag;
    private TextView extColorFlag;
    private TextView intColorFlag;
    private TextView transmissionFlag;
    private TextView fuelTypeFlag;
    private TextView engineFlag;
    private TextView doorFlag;
    private TextView egFlag;
    private TextView tvTransmission;
    private TextView tvFuelType;
    private TextView tvExteriorColor;
    private TextView tvInteriorColor;
    private TextView tvDoors;
    private EditText priceField;
    private EditText yearField;
    private EditText kmField;
    private EditText vinField;
    private EditText engineField;
    private EditText egField;
    private HSGroupPanel makePanel;
    private HSGroupPanel modelPanel;
    private HSGroupPanel exteriorColorPanel;
    private HSGroupPanel interiorColorPanel;
    private HSGroupPanel doorsPanel;
    private HSGroupPanel countryPanel;
    private HSGroupPanel provincePanel;
    private HSGroupPanel cityPanel;
    private HSGroupPanel typePanel;
    private TextView countryFlg;
    private TextView provinceFlag;
    private TextView cityFlag;
    private TextView tvCountry;
    private TextView tvProvince;
    private TextView tvCity;
    private TextView descFlag;
    private EditText descField;
    /**
     * Typed fields whose star is toggled in onFocusChange; refilled in initView with the price
     * field plus each edit field the required model marks as mandatory.
     */
    private List<EditText> requiredEditTexts = new ArrayList<EditText>();
    /**
     * Guards onResume so the panel lists are built only once per view; onDestroyView resets it so
     * a recreated view gets filled again.
     */
    private boolean hasInit = false;
    /**
     * Wraps the model grid; it is hidden when the chosen make has no models, so validation scrolls
     * to this layout rather than to the panel.
     */
    private LinearLayout modelLayout;

    /**
     * Stores the tapped condition's display name in car_state, so the entity holds the text shown
     * on the item, not its id.
     */
    private HSGroupGrid.OnEmojiItemClickListener mContionItemClickListener = new HSGroupGrid.OnEmojiItemClickListener() {
        @Override
        public void onEmojiItemClick(HSGroupItem item) {
            vehicleStatusTv.setText(item.getEmojiName());
            vehicleStatusFlag.setVisibility(View.GONE);
            PostCarEntity carEntity = ((PostAdActivity) getActivity()).getPostCarEntity();
            carEntity.setCar_state(item.getEmojiName());
        }
    };

    /**
     * Stores the tapped body type's display name in car_body and hides its required flag.
     */
    private HSGroupGrid.OnEmojiItemClickListener mTypeItemClickListener = new HSGroupGrid.OnEmojiItemClickListener() {
        @Override
        public void onEmojiItemClick(HSGroupItem item) {
            typeTv.setText(item.getEmojiName());
            typeFlag.setVisibility(View.GONE);
            PostCarEntity carEntity = ((PostAdActivity) getActivity()).getPostCarEntity();
            carEntity.setCar_body(item.getEmojiName());
        }
    };

    /**
     * Starts a fresh producer list that holds only the make id, which drops any earlier model at
     * index 1. The model label goes back to the prompt text and the model grid is rebuilt for the
     * new make; with the list now one long, getMakeModelList finds no model id and leaves the
     * model id at -1. The model row is hidden when the make has no models, e.g. picking a make
     * with zero models gives models.size() == 0 and View.GONE.
     */
    private HSGroupGrid.OnEmojiItemClickListener mMakeItemClickListener = new HSGroupGrid.OnEmojiItemClickListener() {
        @Override
        public void onEmojiItemClick(HSGroupItem item) {
            makeTv.setText(item.getEmojiName());
            makeFlag.setVisibility(View.GONE);
            List<Integer> list = new ArrayList<Integer>();
            list.add(item.getId());
            PostCarEntity carEntity = ((PostAdActivity) getActivity()).getPostCarEntity();
            carEntity.setCarproducer(list);
            modelTv.setText(R.string.POSTAD_Select_One);
            ArrayList<HSGroupItem> models = getMakeModelList();
            modelPanel.setItemList(models);
            modelPanel.onResume();
            modelLayout.setVisibility(models.size() > 0 ? View.VISIBLE : View.GONE);
        }
    };

    private HSGroupGrid.OnEmojiItemClickListener mModelItemClickListener = new HSGroupGrid.OnEmojiItemClickListener() {
        @Override
        public void onEmojiItemClick(HSGroupItem item) {
            modelTv.setText(item.getEmojiName());
            modelFlag.setVisibility(View.GONE);
            PostCarEntity carEntity = ((PostAdActivity) getActivity()).getPostCarEntity();
            // The model id goes at index 1, after the make id at index 0, replacing any earlier
            // model. getMakeModelList and saveAndNext read it from that position.
            List<Integer> list = carEntity.getCarproducer();
            // With [make, oldModel] this removes oldModel, then add(1, id) gives [make, newModel];
            // with [make] only the insert happens.
            if (list.size() > 1) {
                list.remove(1);
            }
            list.add(1, item.getId());
        }
    };

    /**
     * Stores the exterior colour's display name; getExtColorList later matches it back by the same
     * name.
     */
    private HSGroupGrid.OnEmojiItemClickListener mExtColorItemClickListener = new HSGroupGrid.OnEmojiItemClickListener() {
        @Override
        public void onEmojiItemClick(HSGroupItem item) {
            tvExteriorColor.setText(item.getEmojiName());
            extColorFlag.setVisibility(View.GONE);
            PostCarEntity carEntity = ((PostAdActivity) getActivity()).getPostCarEntity();
            carEntity.setCar_exterior_color(item.getEmojiName());
        }
    };

    /**
     * Unlike the text-valued grids, doors stores the item id, which getDoorList sets to the door
     * number itself, e.g. tapping "4" stores 4.
     */
    private HSGroupGrid.OnEmojiItemClickListener mDoorsItemClickListener = new HSGroupGrid.OnEmojiItemClickListener() {
        @Override
        public void onEmojiItemClick(HSGroupItem item) {
            tvDoors.setText(item.getEmojiName());
            doorFlag.setVisibility(View.GONE);
            PostCarEntity carEntity = ((PostAdActivity) getActivity()).getPostCarEntity();
            carEntity.setCar_doors_count(item.getId());
        }
    };

    /**
     * Stores the interior colour's display name in car_interrior_color and hides its flag.
     */
    private HSGroupGrid.OnEmojiItemClickListener mInColorItemClickListener = new HSGroupGrid.OnEmojiItemClickListener() {
        @Override
        public void onEmojiItemClick(HSGroupItem item) {
            tvInteriorColor.setText(item.getEmojiName());
            intColorFlag.setVisibility(View.GONE);
            PostCarEntity carEntity = ((PostAdActivity) getActivity()).getPostCarEntity();
            carEntity.setCar_interrior_color(item.getEmojiName());
        }
    };

    /**
     * Stores the fuel type's display name; getFuelTypeList re-selects by comparing names.
     */
    private HSGroupGrid.OnEmojiItemClickListener mFuelTypeItemClickListener = new HSGroupGrid.OnEmojiItemClickListener() {
        @Override
        public void onEmojiItemClick(HSGroupItem item) {
            tvFuelType.setText(item.getEmojiName());
            fuelTypeFlag.setVisibility(View.GONE);
            PostCarEntity carEntity = ((PostAdActivity) getActivity()).getPostCarEntity();
            carEntity.setCar_fuel_type(item.getEmojiName());
        }
    };

    /**
     * Stores the transmission's display name; getTransmissionList re-selects by that name.
     */
    private HSGroupGrid.OnEmojiItemClickListener mTransmissionItemClickListener = new HSGroupGrid.OnEmojiItemClickListener() {
        @Override
        public void onEmojiItemClick(HSGroupItem item) {
            tvTransmission.setText(item.getEmojiName());
            transmissionFlag.setVisibility(View.GONE);
            PostCarEntity carEntity = ((PostAdActivity) getActivity()).getPostCarEntity();
            carEntity.setCar_transmission(item.getEmojiName());
        }
    };

    /**
     * Location ids live in the item's emoji desc. Choosing a country replaces the whole location
     * list with [countryId], which clears any province and city, and then reloads the province
     * grid for that country. Because the list now has one entry, getProvinceList's size == 3 test
     * fails and no province comes back selected.
     */
    private HSGroupGrid.OnEmojiItemClickListener mCountryItemClickListener = new HSGroupGrid.OnEmojiItemClickListener() {
        @Override
        public void onEmojiItemClick(HSGroupItem item) {
            tvCountry.setText(item.getEmojiName());
            countryFlg.setVisibility(View.GONE);
            List<String> list = new ArrayList<String>();
            list.add(item.getEmojiDesc());

            PostCarEntity carEntity = ((PostAdActivity) getActivity()).getPostCarEntity();
            carEntity.setCar_carlocation(list);

            ArrayList<HSGroupItem> provinces = getProvinceList();
            provincePanel.setItemList(provinces);
            provincePanel.onResume();
        }
    };

    /**
     * Keeps the country at index 0 and puts the new province at index 1, dropping any city, then
     * reloads the city grid for that province.
     */
    private HSGroupGrid.OnEmojiItemClickListener mProvinceItemClickListener = new HSGroupGrid.OnEmojiItemClickListener() {
        @Override
        public void onEmojiItemClick(HSGroupItem item) {
            tvProvince.setText(item.getEmojiName());
            provinceFlag.setVisibility(View.GONE);

            PostCarEntity carEntity = ((PostAdActivity) getActivity()).getPostCarEntity();
            List<String> list = carEntity.getCar_carlocation();
            // Index 2 is removed before index 1 so that index 1 still points at the old province:
            // [c, p, ci] becomes [c, p], then [c], and the add below gives [c, p2].
            if (list.size() > 2) {
                list.remove(2);
                list.remove(1);
            } else if (list.size() > 1) {
                list.remove(1);
            }
            list.add(item.getEmojiDesc());

            ArrayList<HSGroupItem> cities = getCityList();
            cityPanel.setItemList(cities);
            cityPanel.onResume();
        }
    };

    /**
     * Completes the location as [country, province, city], the exact three entries saveAndNext
     * requires.
     */
    private HSGroupGrid.OnEmojiItemClickListener mCityItemClickListener = new HSGroupGrid.OnEmojiItemClickListener() {
        @Override
        public void onEmojiItemClick(HSGroupItem item) {
            tvCity.setText(item.getEmojiName());
            cityFlag.setVisibility(View.GONE);

            PostCarEntity carEntity = ((PostAdActivity) getActivity()).getPostCarEntity();
            List<String> list = carEntity.getCar_carlocation();
            // Replaces an earlier city: [c, p, ci] becomes [c, p] before the new id is appended;
            // with [c, p] the id is simply appended.
            if (list.size() > 2) {
                list.remove(2);
            }
            list.add(item.getEmojiDesc());
        }
    };

    public static PostAdBasicInfoFragment newInstance() {
        return new PostAdBasicInfoFragment();
    }

    /**
     * Inflates the layout without a parent and wires every view at once; panel contents are filled
     * later, in onResume.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.postad_basicinfo_fragment, null);
        initView(view);
        return view;
    }

    /**
     * Binds views, shows the flags of required fields, puts saved entity values back into the edit
     * fields and sets up each grid panel with its height and tap listener. The order matters:
     * flags are first shown from the required model and only then hidden for fields the entity
     * already fills.
     */
    private void initView(View view) {
        scrollView = (ScrollView) view.findViewById(R.id.sv);
        vehicleStatusFlag = (TextView) view.findViewById(R.id.stsFlag);
        typeFlag = (TextView) view.findViewById(R.id.typeFlag);
        makeFlag = (TextView) view.findViewById(R.id.makeFlag);
        modelFlag = (TextView) view.findViewById(R.id.modelFlag);
        priceFlag = (TextView) view.findViewById(R.id.priceFlag);
        yearFlag = (TextView) view.findViewById(R.id.yearFlag);
        kmFlag = (TextView) view.findViewById(R.id.kmFlag);
        vinFlag = (TextView) view.findViewById(R.id.vinFlag);
        extColorFlag = (TextView) view.findViewById(R.id.extColorFlag);
        intColorFlag = (TextView) view.findViewById(R.id.intColorFlag);
        transmissionFlag = (TextView) view.findViewById(R.id.transmissionFlag);
        fuelTypeFlag = (TextView) view.findViewById(R.id.fuelTypeFlag);
        engineFlag = (TextView) view.findViewById(R.id.engineFlag);
        doorFlag = (TextView) view.findViewById(R.id.doorFlag);
        egFlag = (TextView) view.findViewById(R.id.egFlag);
        countryFlg = (TextView) view.findViewById(R.id.countryFlag);
        provinceFlag = (TextView) view.findViewById(R.id.provinceFlag);
        cityFlag = (TextView) view.findViewById(R.id.cityFlag);
        descFlag = (TextView) view.findViewById(R.id.descFlag);
        priceField = (EditText) view.findViewById(R.id.priceField);
        priceField.setOnFocusChangeListener(this);
        yearField = (EditText) view.findViewById(R.id.yearField);
        yearField.setOnFocusChangeListener(this);
        kmField = (EditText) view.findViewById(R.id.kmField);
        kmField.setOnFocusChangeListener(this);
        vinField = (EditText) view.findViewById(R.id.vinField);
        vinField.setOnFocusChangeListener(this);
        descField = (EditText) view.findViewById(R.id.descField);
        descField.setOnEditorActionListener(this);
        engineField = (EditText) view.findViewById(R.id.engineField);
        engineField.setOnFocusChangeListener(this);
        egField = (EditText) view.findViewById(R.id.egField);
        egField.setOnFocusChangeListener(this);

        // Cleared first so a view created again does not add the same fields a second time.
        requiredEditTexts.clear();
        PostRequiredModel requiredModel = AppConfig.getPostRequiredFeature();
        // Each required test has the same shape: a non-null value above zero means mandatory, so
        // null, 0 or a negative value all mean optional.
        if (requiredModel.getCar_state() != null && requiredModel.getCar_state() > 0) {
            vehicleStatusFlag.setVisibility(View.VISIBLE);
        }
        if (requiredModel.getCar_body() != null && requiredModel.getCar_body() > 0) {
            typeFlag.setVisibility(View.VISIBLE);
        }
        if (requiredModel.getCar_make() != null && requiredModel.getCar_make() > 0) {
            makeFlag.setVisibility(View.VISIBLE);
        }
        // A required model forces the make flag too, since a model can only be picked after a
        // make; saveAndNext checks the make whenever either is required.
        if (requiredModel.getCar_model() != null && requiredModel.getCar_model() > 0) {
            modelFlag.setVisibility(View.VISIBLE);
            makeFlag.setVisibility(View.VISIBLE);
        }
        // Price is mandatory no matter what the required model says; saveAndNext checks it with no
        // condition.
        priceFlag.setVisibility(View.VISIBLE);
        requiredEditTexts.add(priceField);
        if (requiredModel.getCar_year() != null && requiredModel.getCar_year() > 0) {
            yearFlag.setVisibility(View.VISIBLE);
            requiredEditTexts.add(yearField);
        }
        if (requiredModel.getCar_mileage() != null && requiredModel.getCar_mileage() > 0) {
            kmFlag.setVisibility(View.VISIBLE);
            requiredEditTexts.add(kmField);
        }
        if (requiredModel.getCar_vin() != null && requiredModel.getCar_vin() > 0) {
            vinFlag.setVisibility(View.VISIBLE);
            requiredEditTexts.add(vinField);
        }
        if (requiredModel.getCar_exterior_color() != null && requiredModel.getCar_exterior_color() > 0) {
            extColorFlag.setVisibility(View.VISIBLE);
        }
        if (requiredModel.getCar_interrior_color() != null && requiredModel.getCar_interrior_color() > 0) {
            intColorFlag.setVisibility(View.VISIBLE);
        }
        if (requiredModel.getCar_transmission() != null && requiredModel.getCar_transmission() > 0) {
            transmissionFlag.setVisibility(View.VISIBLE);
        }
        if (requiredModel.getCar_fuel_type() != null && requiredModel.getCar_fuel_type() > 0) {
            fuelTypeFlag.setVisibility(View.VISIBLE);
        }
        if (requiredModel.getCar_doors_count() != null && requiredModel.getCar_doors_count() > 0) {
            doorFlag.setVisibility(View.VISIBLE);
        }
        if (requiredModel.getCar_engine_size() != null && requiredModel.getCar_engine_size() > 0) {
            engineFlag.setVisibility(View.VISIBLE);
            requiredEditTexts.add(engineField);
        }
        if (requiredModel.getCar_engine_additional() != null && requiredModel.getCar_engine_additional() > 0) {
            egFlag.setVisibility(View.VISIBLE);
            requiredEditTexts.add(egField);
        }
        // One location switch controls all three flags; saveAndNext matches this by demanding a
        // full three-part location.
        if (requiredModel.getCar_carlocation() != null && requiredModel.getCar_carlocation() > 0) {
            countryFlg.setVisibility(View.VISIBLE);
            provinceFlag.setVisibility(View.VISIBLE);
            cityFlag.setVisibility(View.VISIBLE);
        }
        if (requiredModel.getCar_adv_desc() != null && requiredModel.getCar_adv_desc() > 0) {
            descFlag.setVisibility(View.VISIBLE);
            requiredEditTexts.add(descField);
        }

        // Puts values saved in the entity back into the form, e.g. after the user pages back to
        // this step.
        PostCarEntity carEntity = ((PostAdActivity) getActivity()).getPostCarEntity();
        priceField.setText(carEntity.getCar_price());
        yearField.setText(carEntity.getCar_year());
        kmField.setText(carEntity.getCar_mileage());
        vinField.setText(carEntity.getCar_vin());
        descField.setText(carEntity.getDesc());
        engineField.setText(carEntity.getCar_engine_size());
        egField.setText(carEntity.getCar_engine_additional());

        // Hides the flags of fields that already hold a value; the description flag is not handled
        // here.
        if (!Strings.isNullOrEmpty(carEntity.getCar_price())) {
            priceFlag.setVisibility(View.GONE);
        }
        if (!Strings.isNullOrEmpty(carEntity.getCar_year())) {
            yearFlag.setVisibility(View.GONE);
        }
        if (!Strings.isNullOrEmpty(carEntity.getCar_mileage())) {
            kmFlag.setVisibility(View.GONE);
        }
        if (!Strings.isNullOrEmpty(carEntity.getCar_vin())) {
            vinFlag.setVisibility(View.GONE);
        }
        if (!Strings.isNullOrEmpty(carEntity.getCar_engine_size())) {
            engineFlag.setVisibility(View.GONE);
        }
        if (!Strings.isNullOrEmpty(carEntity.getCar_engine_additional())) {
            egFlag.setVisibility(View.GONE);
        }

        // Labels that show each grid's current choice; the tap listeners and list builders write
        // into them.
        vehicleStatusTv = (TextView) view.findViewById(R.id.vehicleStatus);
        typeTv = (TextView) view.findViewById(R.id.type);
        makeTv = (TextView) view.findViewById(R.id.make);
        modelTv = (TextView) view.findViewById(R.id.makeModel);
        tvTransmission = (TextView) view.findViewById(R.id.transmission);
        tvFuelType = (TextView) view.findViewById(R.id.fuelType);
        tvExteriorColor = (TextView) view.findViewById(R.id.exteriorColor);
        tvInteriorColor = (TextView) view.findViewById(R.id.interiorColor);
        tvDoors = (TextView) view.findViewById(R.id.doors);
        tvCountry = (TextView) view.findViewById(R.id.country);
        tvProvince = (TextView) view.findViewById(R.id.province);
        tvCity = (TextView) view.findViewById(R.id.city);
        vehicleStatusPanel = (HSGroupPanel) view
                .findViewById(R.id.vehicleStatusLayout);
        // Panel heights come from dimension resources; this onResume call comes before any item
        // list is set, and the lists follow in the fragment's onResume.
        vehicleStatusPanel.setPanelHeight(getResources().getDimensionPixelOffset(R.dimen.kSearchCharViewH));
        vehicleStatusPanel.setTitle("");
        vehicleStatusPanel
                .setOnEmojiItemClickListener(mContionItemClickListener);
        vehicleStatusPanel.onResume();

        typePanel = (HSGroupPanel) view
                .findViewById(R.id.typeLayout);
        typePanel.setPanelHeight(getResources().getDimensionPixelOffset(R.dimen.kCarTypeViewH));
        typePanel.setTitle("");
        typePanel
                .setOnEmojiItemClickListener(mTypeItemClickListener);
        typePanel.onResume();

        makePanel = (HSGroupPanel) view
                .findViewById(R.id.makeLayout);
        // The make grid gets twice the single-row height used by the model grid below.
        makePanel.setPanelHeight(getResources().getDimensionPixelOffset(R.dimen.kCarMakeViewH) * 2);
        makePanel.setTitle("");
        makePanel
                .setOnEmojiItemClickListener(mMakeItemClickListener);
        makePanel.onResume();

        modelPanel = (HSGroupPanel) view
                .findViewById(R.id.carMakeModelLayout);
        modelPanel.setPanelHeight(getResources().getDimensionPixelOffset(R.dimen.kCarMakeViewH));
        modelPanel.setTitle("");
        modelPanel
                .setOnEmojiItemClickListener(mModelItemClickListener);
        modelPanel.onResume();

        modelLayout = (LinearLayout) view.findViewById(R.id.model_ly);

        exteriorColorPanel = (HSGroupPanel) view
                .findViewById(R.id.exteriorColorLayout);
        exteriorColorPanel.setPanelHeight(getResources().getDimensionPixelOffset(R.dimen.kSearchCharViewH));
        exteriorColorPanel.setTitle("");
        exteriorColorPanel
                .setOnEmojiItemClickListener(mExtColorItemClickListener);
        exteriorColorPanel.onResume();

        interiorColorPanel = (HSGroupPanel) view
                .findViewById(R.id.interiorColorLayout);
        interiorColorPanel.setPanelHeight(getResources().getDimensionPixelOffset(R.dimen.kSearchCharViewH));
        interiorColorPanel.setTitle("");
        interiorColorPanel
                .setOnEmojiItemClickListener(mInColorItemClickListener);
        interiorColorPanel.onResume();

        transmissionPanel = (HSGroupPanel) view
                .findViewById(R.id.transmissionLayout);
        transmissionPanel.setPanelHeight(getResources().getDimensionPixelOffset(R.dimen.kSearchCharViewH));
        transmissionPanel.setTitle("");
        transmissionPanel
                .setOnEmojiItemClickListener(mTransmissionItemClickListener);
        transmissionPanel.onResume();

        fuelTypePanel = (HSGroupPanel) view
                .findViewById(R.id.fuelTypeLayout);
        fuelTypePanel.setPanelHeight(getResources().getDimensionPixelOffset(R.dimen.kSearchCharViewH));
        fuelTypePanel.setTitle("");
        fuelTypePanel
                .setOnEmojiItemClickListener(mFuelTypeItemClickListener);
        fuelTypePanel.onResume();

        doorsPanel = (HSGroupPanel) view
                .findViewById(R.id.doorsLayout);
        doorsPanel.setPanelHeight(getResources().getDimensionPixelOffset(R.dimen.kSearchCharViewH));
        doorsPanel.setTitle("");
        doorsPanel
                .setOnEmojiItemClickListener(mDoorsItemClickListener);
        doorsPanel.onResume();

        countryPanel = (HSGroupPanel) view
                .findViewById(R.id.countryLayout);
        countryPanel.setPanelHeight(getResources().getDimensionPixelOffset(R.dimen.kSearchCharViewH));
        countryPanel.setTitle("");
        countryPanel
                .setOnEmojiItemClickListener(mCountryItemClickListener);
        countryPanel.onResume();

        provincePanel = (HSGroupPanel) view
                .findViewById(R.id.provinceLayout);
        provincePanel.setPanelHeight(getResources().getDimensionPixelOffset(R.dimen.kSearchCharViewH));
        provincePanel.setTitle("");
        provincePanel
                .setOnEmojiItemClickListener(mProvinceItemClickListener);
        provincePanel.onResume();

        cityPanel = (HSGroupPanel) view
                .findViewById(R.id.cityLayout);
        cityPanel.setPanelHeight(getResources().getDimensionPixelOffset(R.dimen.kSearchCharViewH));
        cityPanel.setTitle("");
        cityPanel
                .setOnEmojiItemClickListener(mCityItemClickListener);
        cityPanel.onResume();
    }

    /**
     * Returns the condition items from the search options and marks the one whose display name
     * equals the entity's car_state. When car_state is null or empty the loop is skipped, so items
     * keep whatever selected state they already had.
     */
    private ArrayList<HSGroupItem> getContionList() {
        PostCarEntity carEntity = ((PostAdActivity) getActivity()).getPostCarEntity();
        CarSearchOptions carSearchOptions = AppConfig.getCarSearchOptions();
        ArrayList<HSGroupItem> conditionItems = carSearchOptions.getConditionGroup();
        String carState = carEntity.getCar_state();
        // A match also fills the label and hides the flag, which is how a saved choice shows up
        // again after the view is rebuilt.
        if (!Strings.isNullOrEmpty(carState)) {
            for (HSGroupItem item : conditionItems) {
                if (item.getEmojiName().equals(carState)) {
                    item.setSelected(true);
                    vehicleStatusTv.setText(item.getEmojiName());
                    vehicleStatusFlag.setVisibility(View.GONE);
                } else {
                    item.setSelected(false);
                }
            }
        }
        return conditionItems;
    }

    /**
     * Same matching as the condition list, but on body-type images against car_body.
     */
    private ArrayList<HSGroupItem> getTypeList() {
        PostCarEntity carEntity = ((PostAdActivity) getActivity()).getPostCarEntity();
        CarSearchOptions carSearchOptions = AppConfig.getCarSearchOptions();
        ArrayList<HSGroupItem> typeItems = carSearchOptions.getCarTypeImages();
        String carType = carEntity.getCar_body();
        if (!Strings.isNullOrEmpty(carType)) {
            for (HSGroupItem item : typeItems) {
                if (item.getEmojiName().equals(carType)) {
                    item.setSelected(true);
                    typeTv.setText(item.getEmojiName());
                    typeFlag.setVisibility(View.GONE);
                } else {
                    item.setSelected(false);
                }
            }
        }
        return typeItems;
    }

    /**
     * Returns the make items and selects the one whose id equals index 0 of the producer list.
     */
    private ArrayList<HSGroupItem> getMakeList() {
        PostCarEntity carEntity = ((PostAdActivity) getActivity()).getPostCarEntity();
        List<Integer> carproducer = carEntity.getCarproducer();
        CarSearchOptions carSearchOptions = AppConfig.getCarSearchOptions();
        ArrayList<HSGroupItem> makeList = carSearchOptions.getCarMakeImages();
        // -1 stands for no make chosen; the loop still runs, so every item is deselected unless
        // one has id -1.
        int makeId = -1;
        if (carproducer != null && carproducer.size() != 0) {
            makeId = carproducer.get(0);
        }
        for (HSGroupItem item : makeList) {
            if (item.getId() == makeId) {
                item.setSelected(true);
                makeTv.setText(item.getEmojiName());
                makeFlag.setVisibility(View.GONE);
            } else {
                item.setSelected(false);
            }
        }
        return makeList;
    }

    /**
     * Builds the model items for the make at index 0 and selects the one whose id equals index 1.
     * For a list [make] the model id stays -1 and only deselection happens.
     */
    private ArrayList<HSGroupItem> getMakeModelList() {
        PostCarEntity carEntity = ((PostAdActivity) getActivity()).getPostCarEntity();
        List<Integer> carproducer = carEntity.getCarproducer();
        CarSearchOptions carSearchOptions = AppConfig.getCarSearchOptions();
        // A new list is filled with addAll, so the list handed to the panel is separate from the
        // one the options return, though the items are shared.
        ArrayList<HSGroupItem> modelList = new ArrayList<HSGroupItem>();
        int makeId = -1;
        if (carproducer != null && carproducer.size() != 0) {
            makeId = carproducer.get(0);
        }
        int modelId = -1;
        if (carproducer != null && carproducer.size() > 1) {
            modelId = carproducer.get(1);
        }
        // Passes -1 when no make is chosen; what comes back for -1 depends on CarSearchOptions.
        modelList.addAll(carSearchOptions.getCarMakeModelImages(makeId));
        // This only makes the row visible; hiding it for an empty result is done by the make tap
        // listener.
        if (modelList.size() > 0) {
            modelLayout.setVisibility(View.VISIBLE);
            for (HSGroupItem item : modelList) {
                if (item.getId() == modelId) {
                    item.setSelected(true);
                    modelTv.setText(item.getEmojiName());
                    modelFlag.setVisibility(View.GONE);
                } else {
                    item.setSelected(false);
                }
            }
        }
        return modelList;
    }

    /**
     * Selects the exterior colour whose name equals the saved one, skipping the loop when nothing
     * is saved.
     */
    private ArrayList<HSGroupItem> getExtColorList() {
        PostCarEntity carEntity = ((PostAdActivity) getActivity()).getPostCarEntity();
        CarSearchOptions carSearchOptions = AppConfig.getCarSearchOptions();
        ArrayList<HSGroupItem> colorItems = carSearchOptions.getExtColorGroup();
        String exteriorColor = carEntity.getCar_exterior_color();
        if (!Strings.isNullOrEmpty(exteriorColor)) {
            for (HSGroupItem item : colorItems) {
                if (item.getEmojiName().equals(exteriorColor)) {
                    item.setSelected(true);
                    tvExteriorColor.setText(item.getEmojiName());
                    extColorFlag.setVisibility(View.GONE);
                } else {
                    item.setSelected(false);
                }
            }
        }
        return colorItems;
    }

    /**
     * Mirrors the exterior-colour builder for the interior colour group.
     */
    private ArrayList<HSGroupItem> getInColorList() {
        PostCarEntity carEntity = ((PostAdActivity) getActivity()).getPostCarEntity();
        CarSearchOptions carSearchOptions = AppConfig.getCarSearchOptions();
        ArrayList<HSGroupItem> colorItems = carSearchOptions.getInColorGroup();
        String interiorColor = carEntity.getCar_interrior_color();
        if (!Strings.isNullOrEmpty(interiorColor)) {
            for (HSGroupItem item : colorItems) {
                if (item.getEmojiName().equals(interiorColor)) {
                    item.setSelected(true);
                    intColorFlag.setVisibility(View.GONE);
                    tvInteriorColor.setText(item.getEmojiName());
                } else {
                    item.setSelected(false);
                }
            }
        }
        return colorItems;
    }

    /**
     * Selects the saved transmission by display name.
     */
    private ArrayList<HSGroupItem> getTransmissionList() {
        PostCarEntity carEntity = ((PostAdActivity) getActivity()).getPostCarEntity();
        CarSearchOptions carSearchOptions = AppConfig.getCarSearchOptions();
        ArrayList<HSGroupItem> transmissionItems = carSearchOptions.getTransmissionGroup();
        String transmission = carEntity.getCar_transmission();
        if (!Strings.isNullOrEmpty(transmission)) {
            for (HSGroupItem item : transmissionItems) {
                if (item.getEmojiName().equals(transmission)) {
                    item.setSelected(true);
                    transmissionFlag.setVisibility(View.GONE);
                    tvTransmission.setText(item.getEmojiName());
                } else {
                    item.setSelected(false);
                }
            }
        }
        return transmissionItems;
    }

    /**
     * Selects the saved fuel type by display name.
     */
    private ArrayList<HSGroupItem> getFuelTypeList() {
        PostCarEntity carEntity = ((PostAdActivity) getActivity()).getPostCarEntity();
        CarSearchOptions carSearchOptions = AppConfig.getCarSearchOptions();
        ArrayList<HSGroupItem> fuelTypeItems = carSearchOptions.getFuelTypeGroup();
        String fuelType = carEntity.getCar_fuel_type();
        if (!Strings.isNullOrEmpty(fuelType)) {
            for (HSGroupItem item : fuelTypeItems) {
                if (item.getEmojiName().equals(fuelType)) {
                    item.setSelected(true);
                    fuelTypeFlag.setVisibility(View.GONE);
                    tvFuelType.setText(item.getEmojiName());
                } else {
                    item.setSelected(false);
                }
            }
        }
        return fuelTypeItems;
    }

    /**
     * Door items are made here from plain integers: each item's id and name are both the door
     * number, e.g. 5 becomes id 5 and name "5". A null list from the options gives an empty grid.
     */
    private ArrayList<HSGroupItem> getDoorList() {
        PostCarEntity carEntity = ((PostAdActivity) getActivity()).getPostCarEntity();
        CarSearchOptions carSearchOptions = AppConfig.getCarSearchOptions();
        List<Integer> doors = carSearchOptions.getCar_door_number();
        ArrayList<HSGroupItem> doorItems = new ArrayList<HSGroupItem>();
        if (doors == null) {
            doors = new ArrayList<Integer>();
        }
        ArrayList<HSGroupItem> list = new ArrayList<HSGroupItem>();
        // A null saved count is treated as 0, so no item matches unless the options list a 0-door
        // value.
        int doorsCount = carEntity.getCar_doors_count() == null ? 0 : carEntity
                .getCar_doors_count();
        for (int i = 0; i < doors.size(); i++) {
            HSGroupItem item = new HSGroupItem();
            item.setId(doors.get(i));
            item.setEmojiName("" + doors.get(i));
            list.add(item);
            if (item.getId() == doorsCount) {
                item.setSelected(true);
                doorFlag.setVisibility(View.GONE);
                tvDoors.setText(item.getEmojiName());
            } else {
                item.setSelected(false);
            }
            doorItems.add(item);
        }
        return doorItems;
    }

    /**
     * Builds one item per country with its id in the emoji desc and item id 0. A saved country
     * counts only when the entity's location holds exactly three entries; a partial list [c] or
     * [c, p] falls through to the default.
     */
    private ArrayList<HSGroupItem> getCountryList() {
        PostCarEntity carEntity = ((PostAdActivity) getActivity()).getPostCarEntity();
        CarSearchOptions carSearchOptions = AppConfig.getCarSearchOptions();
        List<City> countryList = carSearchOptions.getAllCountry();
        ArrayList<HSGroupItem> countryItems = new ArrayList<HSGroupItem>();
        List<String> loc = carEntity.getCar_carlocation();
        HSGroupItem item = null;
        boolean hasExists = false;
        for (City city : countryList) {
            item = new HSGroupItem();
            item.setEmojiName(city.getName());
            item.setEmojiDesc(city.getId());
            item.setId(0);
            countryItems.add(item);
            // The size == 3 test means only a completed location is restored as-is.
            if (loc != null && loc.size() == 3 && item.getEmojiDesc().equals(loc.get(0))) {
                item.setSelected(true);
                countryFlg.setVisibility(View.GONE);
                tvCountry.setText(item.getEmojiName());
                hasExists = true;
            } else {
                item.setSelected(false);
            }
        }

        if (!hasExists) {//当没有国家时利用默认地址
            // The default location is written into the entity, so getProvinceList and getCityList,
            // which onResume calls next, read their parent ids from it. loc.get(0) assumes this
            // array has at least one entry.
            loc = carSearchOptions.getCurrentCitiesIDArr();
            carEntity.setCar_carlocation(loc);

            for (HSGroupItem hsGroupItem : countryItems) {
                if (hsGroupItem.getEmojiDesc().equals(loc.get(0))) {
                    hsGroupItem.setSelected(true);
                    countryFlg.setVisibility(View.GONE);
                    tvCountry.setText(hsGroupItem.getEmojiName());
                } else {
                    hsGroupItem.setSelected(false);
                }
            }
        }
        return countryItems;
    }

    /**
     * Lists the provinces of the country at location index 0 and selects the one at index 1 when
     * the location is complete. It must run after the country step has put an entry at index 0, or
     * get(0) throws.
     */
    private ArrayList<HSGroupItem> getProvinceList() {
        PostCarEntity carEntity = ((PostAdActivity) getActivity()).getPostCarEntity();
        CarSearchOptions carSearchOptions = AppConfig.getCarSearchOptions();
        ArrayList<HSGroupItem> provinceItems = new ArrayList<HSGroupItem>();
        List<String> loc = carEntity.getCar_carlocation();
        HSGroupItem item = null;
        // The null check on loc further down comes after this get(0), so by this point loc must
        // already be non-null.
        List<City> provinceList = carSearchOptions.getProvinceWithCountryId
                (loc.get(0));
        for (City city : provinceList) {
            item = new HSGroupItem();
            item.setEmojiName(city.getName());
            item.setEmojiDesc(city.getId());
            item.setId(0);
            provinceItems.add(item);
            if (loc != null && loc.size() == 3 && item.getEmojiDesc().equals
                    (loc.get(1))) {
                item.setSelected(true);
                provinceFlag.setVisibility(View.GONE);
                tvProvince.setText(item.getEmojiName());
            } else {
                item.setSelected(false);
            }
        }
        return provinceItems;
    }

    /**
     * Lists the cities of the province at index 1 and selects the one at index 2. A location with
     * fewer than two entries makes get(1) throw, so it relies on the default or a chosen province
     * having been stored.
     */
    private ArrayList<HSGroupItem> getCityList() {
        PostCarEntity carEntity = ((PostAdActivity) getActivity()).getPostCarEntity();
        CarSearchOptions carSearchOptions = AppConfig.getCarSearchOptions();
        ArrayList<HSGroupItem> cityItems = new ArrayList<HSGroupItem>();
        List<String> loc = carEntity.getCar_carlocation();
        HSGroupItem item = null;
        List<City> cityList = carSearchOptions.getCityWithProvinceId(loc.get
                (1));
        for (City city : cityList) {
            item = new HSGroupItem();
            item.setEmojiName(city.getName());
            item.setEmojiDesc(city.getId());
            item.setId(0);
            cityItems.add(item);
            if (loc != null && loc.size() == 3 && item.getEmojiDesc().equals
                    (loc.get(2))) {
                item.setSelected(true);
                cityFlag.setVisibility(View.GONE);
                tvCity.setText(item.getEmojiName());
            } else {
                item.setSelected(false);
            }
        }
        return cityItems;
    }

    /**
     * Shared focus listener for the typed fields set up in initView. Focused text is aligned left
     * for typing and aligned right once focus leaves. On leaving, a required field shows or hides
     * the view tagged "star" in its parent depending on whether its text is empty.
     */
    public void onFocusChange(View view, boolean hasFocus) {
        final EditText editText = (EditText) view;
        if (hasFocus) {
            editText.setGravity(Gravity.LEFT
                    | Gravity.CENTER_VERTICAL);
        } else {
            editText.setGravity(Gravity.RIGHT
                    | Gravity.CENTER_VERTICAL);
            // Fields are matched by view id, so only fields added to requiredEditTexts get their
            // star updated.
            for (EditText et : requiredEditTexts) {
                if (et.getId() == editText.getId()) {
                    View parentView = (View) editText.getParent();
                    // The star is looked up by tag in the direct parent; when no such view exists
                    // nothing changes.
                    View starView = parentView.findViewWithTag("star");
                    if (starView != null) {
                        starView.setVisibility(Strings.isNullOrEmpty
                                (editText.getText().toString()) ? View
                                .VISIBLE : View.GONE);
                    }
                }

            }
        }
    }

    /**
     * Set only on the description field: Done, or an Enter key event, hides the keyboard and drops
     * focus.
     */
    @Override
    public boolean onEditorAction(TextView textView, int actionId,
                                  KeyEvent keyEvent) {
        boolean handled = false;
        // keyEvent can be null for IME actions, hence the null check before reading its key code.
        if (actionId == EditorInfo.IME_ACTION_DONE
                || (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            InputMethodManager imm = (InputMethodManager) getActivity()
                    .getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(descField.getWindowToken(), 0);
            descField.clearFocus();
            // Returning true consumes the action so the default handling does not run as well.
            handled = true;
        }
        return handled;
    }

    /**
     * Fills every panel with its items and current choice the first time the view resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!hasInit) {
            hasInit = true;
            // Every builder also updates its label and flag, so these calls must follow initView,
            // which has bound those views.
            vehicleStatusPanel.setItemList(getContionList());
            vehicleStatusPanel.onResume();
            typePanel.setItemList(getTypeList());
            typePanel.onResume();
            makePanel.setItemList(getMakeList());
            makePanel.onResume();
            modelPanel.setItemList(getMakeModelList());
            modelPanel.onResume();

            exteriorColorPanel.setItemList(getExtColorList());
            exteriorColorPanel.onResume();

            interiorColorPanel.setItemList(getInColorList());
            interiorColorPanel.onResume();
            transmissionPanel.setItemList(getTransmissionList());
            transmissionPanel.onResume();
            fuelTypePanel.setItemList(getFuelTypeList());
            fuelTypePanel.onResume();
            doorsPanel.setItemList(getDoorList());
            doorsPanel.onResume();
            // Country, province and city must run in this order: the country step may write the
            // default location that the other two read.
            countryPanel.setItemList(getCountryList());
            countryPanel.onResume();
            provincePanel.setItemList(getProvinceList());
            provincePanel.onResume();
            cityPanel.setItemList(getCityList());
            cityPanel.onResume();

        }
    }

    /**
     * The no_btn case broadcasts a main-tab change with index 0; any other id is ignored.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.no_btn: {
                BroadcastManager
                        .broadCastMainTabChane(getActivity(), 0);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Left empty: all data loading happens in onResume.
     */
    @Override
    protected void lazyLoad() {

    }

    /**
     * Returns null, so no scrollable view is given to the base class.
     */
    @Override
    public View getScrollableView() {
        return null;
    }

    /**
     * Resetting hasInit lets onResume fill the panels again for the next view.
     */
    public void onDestroyView() {
        hasInit = false;
        super.onDestroyView();
    }

    /**
     * Copies the typed fields into the entity, then checks the fields in screen order and stops at
     * the first failure. On failure it scrolls that field into view and returns false; it returns
     * true only when every check passes. Grid values are already in the entity, since the tap
     * listeners set them.
     */
    public boolean saveAndNext() {
        PostCarEntity carEntity = ((PostAdActivity) getActivity()).getPostCarEntity();
        PostRequiredModel requiredModel = AppConfig.getPostRequiredFeature();
        // Scrolls to panels subtract the top-bar height so the panel lands below the bar; scrolls
        // to edit fields use the parent's top as it is.
        int offset = getActivity().getResources().getDimensionPixelOffset(R
                .dimen.top_bar_height);
        // The typed values are copied before checking, so the entity keeps what was typed even
        // when false is returned.
        carEntity.setCar_price(priceField.getText().toString());
        carEntity.setCar_year(yearField.getText().toString());
        carEntity.setCar_mileage(kmField.getText().toString());
        carEntity.setCar_vin(vinField.getText().toString());
        carEntity.setCar_engine_size(engineField.getText().toString());
        carEntity.setCar_engine_additional(egField.getText().toString());
        carEntity.setDesc(descField.getText().toString());

        // Condition and body form one else-if pair; a missing condition scrolls to the very top.
        if (requiredModel.getCar_state() != null && requiredModel
                .getCar_state() > 0 && Strings.isNullOrEmpty(carEntity
                .getCar_state())) {
            scrollView.smoothScrollTo(0, 0);
            return false;
        } else if (requiredModel.getCar_body() != null && requiredModel
                .getCar_body() > 0 && Strings.isNullOrEmpty(carEntity
                .getCar_body())) {
            scrollView.smoothScrollTo(0, typePanel.getTop() - offset);
            return false;
        }
        // A required make or model needs at least the make id at index 0.
        if ((requiredModel.getCar_model() != null && requiredModel
                .getCar_model() > 0) || (requiredModel.getCar_make() != null && requiredModel.getCar_make() > 0)) {
            List<Integer> list = carEntity.getCarproducer();
            if (list == null || list.size() < 1) {
                scrollView.smoothScrollTo(0, makePanel.getTop() - offset);
                return false;
            }
        }
        // A required model also needs index 1, e.g. [make] fails here while [make, model] passes.
        if (requiredModel.getCar_model() != null && requiredModel
                .getCar_model() > 0) {
            List<Integer> list = carEntity.getCarproducer();
            if (list == null || list.size() < 2) {
                scrollView.smoothScrollTo(0, modelLayout.getTop() - offset);
                return false;
            }
        }
        // Price has no required switch: an empty price always fails.
        if (Strings.isNullOrEmpty(carEntity.getCar_price())) {
            View view = (View) priceField.getParent();
            scrollView.smoothScrollTo(0, view.getTop());
            return false;
        }
        if (requiredModel.getCar_year() != null && requiredModel
                .getCar_year() > 0) {
            // When the options give no year range, the fallback is 1972 up to the current year
            // from DateUtil.
            CarYear carYear = AppConfig.getCarSearchOptions().getCaryear();
            if (carYear == null) {
                carYear = new CarYear();
                carYear.setMin_value(1972);
                carYear.setMax_value(DateUtil.getYear(new Date()));
            }
            try {
                // The year must parse and lie inside the range, bounds included: with 1972 as the
                // minimum, "1971" fails and "1972" passes.
                if (Strings.isNullOrEmpty(carEntity.getCar_year())
                        || Integer.parseInt(carEntity.getCar_year()) < carYear
                        .getMin_value() || Integer.parseInt(carEntity.getCar_year
                        ()) > carYear.getMax_value()) {
                    View view = (View) yearField.getParent();
                    scrollView.smoothScrollTo(0, view.getTop());
                    yearFlag.setVisibility(View.VISIBLE);
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                View view = (View) yearField.getParent();
                scrollView.smoothScrollTo(0, view.getTop());
                return false;
            }
        }
        // One else-if chain, so only the first failing field in it is reported.
        if (requiredModel.getCar_mileage() != null && requiredModel
                .getCar_mileage() > 0 && Strings.isNullOrEmpty
                (carEntity.getCar_mileage())) {
            View view = (View) kmField.getParent();
            scrollView.smoothScrollTo(0, view.getTop());
            return false;
        } else if (requiredModel.getCar_vin() != null && requiredModel
                .getCar_vin() > 0 && Strings.isNullOrEmpty(carEntity.getCar_vin())) {
            View view = (View) vinField.getParent();
            scrollView.smoothScrollTo(0, view.getTop());
            return false;
        } else if (!Strings.isNullOrEmpty(carEntity.getCar_vin()) && carEntity
                .getCar_vin().length() != 11) {
            View view = (View) vinField.getParent();
            scrollView.smoothScrollTo(0, view.getTop());
            ToastUtil.showMessage(vinField.getHint().toString());
            return false;
        } else if (requiredModel.getCar_exterior_color() != null && requiredModel
                .getCar_exterior_color() > 0 && Strings.isNullOrEmpty
                (carEntity.getCar_exterior_color())) {
            scrollView.smoothScrollTo(0, exteriorColorPanel.getTop() - offset);
            return false;
        } else if (requiredModel.getCar_interrior_color() != null && requiredModel
                .getCar_interrior_color() > 0 && Strings.isNullOrEmpty
                (carEntity.getCar_interrior_color())) {
            scrollView.smoothScrollTo(0, interiorColorPanel.getTop() - offset);
            return false;
        } else if (requiredModel.getCar_transmission() != null && requiredModel
                .getCar_transmission() > 0 && Strings.isNullOrEmpty
                (carEntity.getCar_transmission())) {
            scrollView.smoothScrollTo(0, transmissionPanel.getTop() - offset);
            return false;
        } else if (requiredModel.getCar_fuel_type() != null && requiredModel
                .getCar_fuel_type() > 0 && Strings.isNullOrEmpty
                (carEntity.getCar_fuel_type())) {
            scrollView.smoothScrollTo(0, fuelTypePanel.getTop() - offset);
            return false;
        } else if (requiredModel.getCar_doors_count() != null && requiredModel
                .getCar_doors_count() > 0 && (carEntity.getCar_doors_count() == null
                || carEntity.getCar_doors_count() <= 0)) {
            scrollView.smoothScrollTo(0, doorsPanel.getTop() - offset);
            return false;
        } else if (requiredModel.getCar_engine_size() != null && requiredModel
                .getCar_engine_size() > 0 && Strings.isNullOrEmpty
                (carEntity.getCar_engine_size())) {
            View view = (View) engineField.getParent();
            scrollView.smoothScrollTo(0, view.getTop());
            return false;
        } else if (requiredModel.getCar_engine_additional() != null
                && requiredModel.getCar_engine_additional() > 0
                && Strings.isNullOrEmpty(carEntity
                .getCar_engine_additional())) {
            View view = (View) egField.getParent();
            scrollView.smoothScrollTo(0, view.getTop());
            return false;
        }
        // A required location needs all three ids; [country, province] without a city fails and
        // scrolls to the country panel.
        if (requiredModel.getCar_carlocation() != null && requiredModel
                        .getCar_carlocation() > 0
        ) {
            List<String> list = carEntity.getCar_carlocation();
            if (list == null || list.size() != 3) {
                scrollView.smoothScrollTo(0, countryPanel.getTop() - offset);
                return false;
            }

        }
        // A required description is checked last; it must be non-empty.
        if (requiredModel.getCar_adv_desc() != null && requiredModel
                .getCar_adv_desc() > 0
                && Strings.isNullOrEmpty(carEntity.getDesc())) {
            View view = (View) descField.getParent();
            scrollView.smoothScrollTo(0, view.getTop());
            return false;
        }
        // Reached only when every check above has passed.
        return true;
    }
}
