/*
 * Android panel for the "more filters" step of the advanced car search. It fills its own
 * search-parameter object from the criteria saved in AppConfig and builds an option list for each
 * group panel, marking the item that matches the stored value as selected and showing it in that
 * group's summary label. Each group's click listener and each range seek bar then writes the
 * user's choice into that same parameter object and refreshes the label. The search button passes
 * the object to the registered callback, and resetPanel reloads everything from AppConfig. In init
 * and resetPanel, the labels and the parameter object must exist before the list builders run,
 * because the builders read the object and write to the labels.
 */
package com.lorritix.autoapp.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lorritix.autoapp.R;
import com.lorritix.autoapp.dataModel.CarMileage;
import com.lorritix.autoapp.dataModel.CarSearchOptions;
import com.lorritix.autoapp.dataModel.CarYear;
import com.lorritix.autoapp.dataModel.City;
import com.lorritix.autoapp.dataModel.HSGroupItem;
import com.lorritix.autoapp.dataModel.RequestAdvancedSearchParam;
import com.lorritix.autoapp.util.AppConfig;
import com.lorritix.autoapp.util.DateUtil;
import com.lorritix.autoapp.util.Strings;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 高级搜索更多筛选
 *
 */
public class SearchOthersPanel extends AbstractSearchCarPanel implements View.OnClickListener {

    /**
     * Receives the finished filter. It is called only from the search button with the panel's own
     * parameter object, the same instance the listeners keep changing until resetPanel replaces
     * it.
     */
    public interface FilterOtherCallBack {
        public void filterCallBack(RequestAdvancedSearchParam searchParam);
    }

    /**
     * May stay null, in which case pressing search does nothing.
     */
    private FilterOtherCallBack callBack;

    /**
     * Can be set at any time; whichever callback is set when the button is pressed is the one
     * used.
     */
    public void setCallBack(FilterOtherCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * These eight fields each hold the currently chosen item of their group, or null. They are set
     * when a list builder finds a matching item and by the group's click listener, and resetPanel
     * clears them.
     */
    private HSGroupItem typeItem;//车辆类型选项
    private HSGroupItem contionItem;//车辆状况
    private HSGroupItem cityItem;//地域
    private HSGroupItem transmissionItem;//变速
    private HSGroupItem fuelTypeItem;//燃料
    private HSGroupItem extColorItem;//外部颜色
    private HSGroupItem inColorItem;//内部颜色
    private HSGroupItem doorsItem;//车门数

    /**
     * Working search criteria. init and resetPanel build it field by field from
     * AppConfig.getAdvancedSearchParam(), the listeners write into it, and onClick hands it to the
     * callback.
     */
    private RequestAdvancedSearchParam advancedSearchParam;

    /**
     * Summary labels. Each shows the chosen value of its group, or the CarBaseInfo_ANY string when
     * nothing specific is chosen.
     */
    private TextView tvType;
    private TextView tvYear;
    private TextView tvKM;
    private TextView tvVehicleStatus;
    private TextView tvLocation;
    private TextView tvTransmission;
    private TextView tvFuelType;
    private TextView tvExteriorColor;
    private TextView tvInteriorColor;
    private TextView tvDoors;

    /**
     * Option grids. init gives each one its item list, height, empty title and click listener,
     * then calls onResume; resetPanel replaces the list and calls onResume again.
     */
    private HSGroupPanel typePanel;
    private HSGroupPanel locationPanel;
    private HSGroupPanel vehicleStatusPanel;
    private HSGroupPanel transmissionPanel;
    private HSGroupPanel fuelTypePanel;
    private HSGroupPanel exteriorColorPanel;
    private HSGroupPanel interiorColorPanel;
    private HSGroupPanel doorsPanel;

    /**
     * Year and mileage range bars. Their absolute bounds come from the search options, and their
     * selected thumbs feed the matching low and high fields of the parameter object.
     */
    private NumberHiddenMaxRangeSeekBar yearSeekBar;
    private NumberHiddenMaxRangeSeekBar kmSeekBar;

    /**
     * The item's selected flag picks the branch: if selected, its name becomes the car type; if
     * not, the type falls back to "all", the label to the ANY string and typeItem to null. Unlike
     * the other groups, getTypeList adds no id -1 "any" item, so clearing the selection is the
     * only way back to "all".
     */
    private HSGroupGrid.OnEmojiItemClickListener mTypeItemClickListener = new HSGroupGrid.OnEmojiItemClickListener() {
        @Override
        public void onEmojiItemClick(HSGroupItem item) {
            if (item.isSelected()) {
                tvType.setText(item.getEmojiName());
                advancedSearchParam.setCarType(item.getEmojiName());
                typeItem = item;
            } else {
                tvType.setText(getResources().getString(R.string.CarBaseInfo_ANY));
                advancedSearchParam.setCarType("all");
                typeItem = null;
            }
        }
    };
    /**
     * Id -1 marks the "any" item that getContionList puts at the front. It becomes the request
     * value "all", while the label shows that item's name, which is the ANY string. Any other item
     * sends its display name as the condition.
     */
    private HSGroupGrid.OnEmojiItemClickListener mContionItemClickListener = new HSGroupGrid.OnEmojiItemClickListener() {
        @Override
        public void onEmojiItemClick(HSGroupItem item) {
            if (item.getId() == -1) {
                advancedSearchParam.setCondition("all");
            } else {
                advancedSearchParam.setCondition(item.getEmojiName());
            }
            tvVehicleStatus.setText(item.getEmojiName());
            contionItem = item;
        }
    };
    /**
     * City items carry the city id in emojiDesc and the display name in emojiName, so the id goes
     * into the request and the name onto the label. The id is then looked up in the search
     * options; a known city is saved through AppConfig.saveCurrentCity, which resetPanel reads
     * back when the stored criteria name a city the options do not know. This group has no "any"
     * item.
     */
    private HSGroupGrid.OnEmojiItemClickListener mLocationItemClickListener = new HSGroupGrid.OnEmojiItemClickListener() {
        @Override
        public void onEmojiItemClick(HSGroupItem item) {
            advancedSearchParam.setCity(item.getEmojiDesc());
            tvLocation.setText(item.getEmojiName());
            cityItem = item;
            City city = AppConfig.getCarSearchOptions().getCityWithId(advancedSearchParam.getCity());
            if (city != null) {
                AppConfig.saveCurrentCity(city);
            }
        }
    };
    /**
     * Same rule as the condition group: the id -1 item sends "all", and any other item sends its
     * name as the fuel type.
     */
    private HSGroupGrid.OnEmojiItemClickListener mFuelTypeItemClickListener = new HSGroupGrid.OnEmojiItemClickListener() {
        @Override
        public void onEmojiItemClick(HSGroupItem item) {
            if (item.getId() == -1) {
                advancedSearchParam.setFuel_type("all");
            } else {
                advancedSearchParam.setFuel_type(item.getEmojiName());
            }
            tvFuelType.setText(item.getEmojiName());
            fuelTypeItem = item;
        }
    };
    /**
     * Same id -1 to "all" rule, applied to the transmission value.
     */
    private HSGroupGrid.OnEmojiItemClickListener mTransmissionItemClickListener = new HSGroupGrid.OnEmojiItemClickListener() {
        @Override
        public void onEmojiItemClick(HSGroupItem item) {
            if (item.getId() == -1) {
                advancedSearchParam.setTransmission("all");
            } else {
                advancedSearchParam.setTransmission(item.getEmojiName());
            }
            tvTransmission.setText(item.getEmojiName());
            transmissionItem = item;
        }
    };

    /**
     * Same id -1 to "all" rule, applied to the exterior colour.
     */
    private HSGroupGrid.OnEmojiItemClickListener mExtColorItemClickListener = new HSGroupGrid.OnEmojiItemClickListener() {
        @Override
        public void onEmojiItemClick(HSGroupItem item) {
            if (item.getId() == -1) {
                advancedSearchParam.setExterior_color("all");
            } else {
                advancedSearchParam.setExterior_color(item.getEmojiName());
            }
            tvExteriorColor.setText(item.getEmojiName());
            extColorItem = item;
        }
    };

    /**
     * Doors use a number instead of "all": the id -1 item stores a count of 0, and any other item
     * stores its id. getDoorList sets that id to the door number itself, so the item for 4 doors
     * has id 4 and stores 4.
     */
    private HSGroupGrid.OnEmojiItemClickListener mDoorsItemClickListener = new HSGroupGrid.OnEmojiItemClickListener() {
        @Override
        public void onEmojiItemClick(HSGroupItem item) {
            if (item.getId() == -1) {
                advancedSearchParam.setDoors_count(0);
            } else {
                advancedSearchParam.setDoors_count(item.getId());
            }
            tvDoors.setText(item.getEmojiName());
            doorsItem = item;
        }
    };

    /**
     * Same id -1 to "all" rule, applied to the interior colour.
     */
    private HSGroupGrid.OnEmojiItemClickListener mInColorItemClickListener = new HSGroupGrid.OnEmojiItemClickListener() {
        @Override
        public void onEmojiItemClick(HSGroupItem item) {
            if (item.getId() == -1) {
                advancedSearchParam.setInterior_color("all");
            } else {
                advancedSearchParam.setInterior_color(item.getEmojiName());
            }
            tvInteriorColor.setText(item.getEmojiName());
            inColorItem = item;
        }
    };
    /**
     * Both bounds are cut to ints and stored on every change, then the year label is rebuilt from
     * the same pair, so the label and the request always agree.
     */
    private CustRangeSeekBar.OnRangeSeekBarChangeListener yearRangeListener = new CustRangeSeekBar.OnRangeSeekBarChangeListener() {
        @Override
        public void onRangeSeekBarValuesChanged(CustRangeSeekBar bar,
                                                Number minValue, Number maxValue) {
            advancedSearchParam.setYear_low(minValue.intValue());
            advancedSearchParam.setYear_high(maxValue.intValue());
            yearFormatChar(minValue.intValue(),maxValue.intValue());
        }
    };
    /**
     * The order of the two setters does not matter, because kmFormatChar runs only after both
     * bounds are stored.
     */
    private CustRangeSeekBar.OnRangeSeekBarChangeListener kmRangeListener = new CustRangeSeekBar.OnRangeSeekBarChangeListener() {
        @Override
        public void onRangeSeekBarValuesChanged(CustRangeSeekBar bar,
                                                Number minValue, Number maxValue) {
            advancedSearchParam.setMileage_high(maxValue.intValue());
            advancedSearchParam.setMileage_low(minValue.intValue());
            kmFormatChar(minValue.intValue(),maxValue.intValue());
        }
    };

    /**
     * All three constructors end here, so init runs once for every instance.
     */
    public SearchOthersPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public SearchOthersPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchOthersPanel(Context context) {
        this(context, null);
    }

    /**
     * The labels are looked up first, because the list builders called further down set label text
     * whenever an item matches the stored value.
     */
    private void init(Context context) {

        // Inflates the layout with this panel as its parent, so the findViewById calls below find
        // the inflated children.
        LayoutInflater.from(context).inflate(R.layout.search_others_choose, this);

        tvType = (TextView) findViewById(R.id.type);
        tvKM = (TextView) findViewById(R.id.kilometres);
        tvVehicleStatus = (TextView) findViewById(R.id.vehicleStatus);
        tvLocation = (TextView) findViewById(R.id.location);
        tvTransmission = (TextView) findViewById(R.id.transmission);
        tvFuelType = (TextView) findViewById(R.id.fuelType);
        tvExteriorColor = (TextView) findViewById(R.id.exteriorColor);
        tvInteriorColor = (TextView) findViewById(R.id.interiorColor);
        tvDoors = (TextView) findViewById(R.id.doors);
        tvYear = (TextView) findViewById(R.id.year);



        // Builds a new object through its setters so that later choices change the panel's own
        // criteria, not the object AppConfig returned. This must happen before any list builder
        // runs, since each builder reads it to decide what is selected.
        advancedSearchParam = new RequestAdvancedSearchParam();
        RequestAdvancedSearchParam searchParam = AppConfig.getAdvancedSearchParam();
        advancedSearchParam.setCarType(searchParam.getCarType());
        advancedSearchParam.setMileage_low(searchParam.getMileage_low());
        advancedSearchParam.setMileage_high(searchParam.getMileage_high());
        advancedSearchParam.setCondition(searchParam.getCondition());
        advancedSearchParam.setYear_low(searchParam.getYear_low());
        advancedSearchParam.setYear_high(searchParam.getYear_high());
        advancedSearchParam.setCity(searchParam.getCity());
        advancedSearchParam.setTransmission(searchParam.getTransmission());
        advancedSearchParam.setFuel_type(searchParam.getFuel_type());
        advancedSearchParam.setExterior_color(searchParam.getExterior_color());
        advancedSearchParam.setInterior_color(searchParam.getInterior_color());
        advancedSearchParam.setDoors_count(searchParam.getDoors_count());

        typePanel = (HSGroupPanel) findViewById(R.id.typeLayout);
        typePanel.setItemList(getTypeList());
        typePanel.setPanelHeight(getResources().getDimensionPixelOffset(R.dimen.kCarTypeViewH));
        typePanel.setTitle("");
        typePanel.setOnEmojiItemClickListener(mTypeItemClickListener);
        typePanel.onResume();

        yearSeekBar = (NumberHiddenMaxRangeSeekBar) findViewById(R.id.year_seekbar);
        // With no year range in the options, the bar runs from 0 to the current year plus one, as
        // DateUtil reports it. Otherwise the options' min and max are used as they are.
        CarSearchOptions carSearchOptions = AppConfig.getCarSearchOptions();
        CarYear rangeYear = carSearchOptions.getCaryear();
        int minVale = 0;
        int maxValue = DateUtil.getYear(new Date()) + 1;
        if (rangeYear != null) {
            minVale = rangeYear.getMin_value();
            maxValue = rangeYear.getMax_value();
        }
        // The same upper value is given to the bar both as its default maximum and as the top of
        // its range.
        yearSeekBar.setDefaultMaxValue(maxValue);
        yearSeekBar.setRangeValues(new Integer(minVale),new Integer(maxValue));
        yearSeekBar.setOnRangeSeekBarChangeListener(yearRangeListener);

        kmSeekBar = (NumberHiddenMaxRangeSeekBar) findViewById(R.id.km_seekbar);
        CarMileage rangeKm = carSearchOptions.getCarmileage();
        // Resets the shared locals so the year bounds cannot carry over; without a mileage range
        // in the options the bar spans 0 to 500000.
        minVale = 0;
        maxValue = 500000;

        if (rangeKm != null) {
            minVale = rangeKm.getMin_value();
            maxValue = rangeKm.getMax_value();
        }
        kmSeekBar.setDefaultMaxValue(maxValue);
        kmSeekBar.setRangeValues(new Integer(minVale),new Integer(maxValue));
        kmSeekBar.setOnRangeSeekBarChangeListener(kmRangeListener);

        vehicleStatusPanel = (HSGroupPanel) findViewById(R.id.vehicleStatusLayout);
        vehicleStatusPanel.setItemList(getContionList());
        vehicleStatusPanel.setPanelHeight(getResources().getDimensionPixelOffset(R.dimen.kSearchCharViewH));
        vehicleStatusPanel.setTitle("");
        vehicleStatusPanel.setOnEmojiItemClickListener(mContionItemClickListener);
        vehicleStatusPanel.onResume();

        locationPanel = (HSGroupPanel) findViewById(R.id.locationLayout);
        locationPanel.setItemList(getCityList());
        locationPanel.setPanelHeight(getResources().getDimensionPixelOffset(R.dimen.kSearchCharViewH));
        locationPanel.setTitle("");
        locationPanel.setOnEmojiItemClickListener(mLocationItemClickListener);
        locationPanel.onResume();

        transmissionPanel = (HSGroupPanel) findViewById(R.id.transmissionLayout);
        transmissionPanel.setItemList(getTransmissionList());
        transmissionPanel.setPanelHeight(getResources().getDimensionPixelOffset(R.dimen.kSearchCharViewH));
        transmissionPanel.setTitle("");
        transmissionPanel.setOnEmojiItemClickListener(mTransmissionItemClickListener);
        transmissionPanel.onResume();

        fuelTypePanel = (HSGroupPanel) findViewById(R.id.fuelTypeLayout);
        fuelTypePanel.setItemList(getFuelTypeList());
        fuelTypePanel.setPanelHeight(getResources().getDimensionPixelOffset(R.dimen.kSearchCharViewH));
        fuelTypePanel.setTitle("");
        fuelTypePanel.setOnEmojiItemClickListener(mFuelTypeItemClickListener);
        fuelTypePanel.onResume();

        exteriorColorPanel = (HSGroupPanel) findViewById(R.id.exteriorColorLayout);
        exteriorColorPanel.setItemList(getExtColorList());
        exteriorColorPanel.setPanelHeight(getResources().getDimensionPixelOffset(R.dimen.kSearchCharViewH));
        exteriorColorPanel.setTitle("");
        exteriorColorPanel.setOnEmojiItemClickListener(mExtColorItemClickListener);
        exteriorColorPanel.onResume();

        interiorColorPanel = (HSGroupPanel) findViewById(R.id.interiorColorLayout);
        interiorColorPanel.setItemList(getInColorList());
        interiorColorPanel.setPanelHeight(getResources().getDimensionPixelOffset(R.dimen.kSearchCharViewH));
        interiorColorPanel.setTitle("");
        interiorColorPanel.setOnEmojiItemClickListener(mInColorItemClickListener);
        interiorColorPanel.onResume();

        doorsPanel = (HSGroupPanel) findViewById(R.id.doorsLayout);
        doorsPanel.setItemList(getDoorList());
        doorsPanel.setPanelHeight(getResources().getDimensionPixelOffset(R.dimen.kSearchCharViewH));
        doorsPanel.setTitle("");
        doorsPanel.setOnEmojiItemClickListener(mDoorsItemClickListener);
        doorsPanel.onResume();

        // Only the search button goes through onClick; the group panels and seek bars report
        // through their own listeners set above.
        Button button = (Button) findViewById(R.id.searchBtn);
        button.setOnClickListener(this);
    }

    /**
     * Selects the item whose name equals the stored car type and deselects the rest. If the stored
     * type is null or empty, the loop is skipped and the items keep their current flags. A stored
     * "all" matches no item, so every item is deselected and the label is left as it was.
     */
    private ArrayList<HSGroupItem> getTypeList() {
        CarSearchOptions carSearchOptions = AppConfig.getCarSearchOptions();
        ArrayList<HSGroupItem> typeList = carSearchOptions.getCarTypeImages();
        String carType = advancedSearchParam.getCarType();
        if(!Strings.isNullOrEmpty(carType)){
            for (HSGroupItem item : typeList) {
                if (item.getEmojiName().equals(carType)) {
                    item.setSelected(true);
                    typeItem = item;
                    tvType.setText(item.getEmojiName());
                } else {
                    item.setSelected(false);
                }
            }
        }
        return typeList;
    }

    /**
     * The loop matches the stored condition by item name, then a new id -1 "any" item is inserted
     * at index 0 of the list from getConditionGroup. For example, a stored "all" matches no real
     * item, so every item is deselected, the "any" item is selected and the label shows the ANY
     * string; a null or empty value skips the loop and leaves the "any" item unselected.
     */
    private ArrayList<HSGroupItem> getContionList() {
        CarSearchOptions carSearchOptions = AppConfig.getCarSearchOptions();
        ArrayList<HSGroupItem> conditionList = carSearchOptions.getConditionGroup();
        String condition = advancedSearchParam.getCondition();
        if(!Strings.isNullOrEmpty(condition)) {
            for (HSGroupItem item : conditionList) {
                if (item.getEmojiName().equals(condition)) {
                    item.setSelected(true);
                    contionItem = item;
                    tvVehicleStatus.setText(item.getEmojiName());
                } else {
                    item.setSelected(false);
                }
            }
        }
        // The click listener tests for id -1; both the name and the description hold the ANY
        // string, so the label shows it when this item is chosen.
        HSGroupItem item = new HSGroupItem();
        item.setId(-1);
        item.setEmojiName(getResources().getString(R.string.CarBaseInfo_ANY));
        item.setEmojiDesc(getResources().getString(R.string.CarBaseInfo_ANY));
        if ("all".equals(condition)) {
            item.setSelected(true);
            contionItem = item;
            tvVehicleStatus.setText(item.getEmojiName());
        } else {
            item.setSelected(false);
        }
        conditionList.add(0, item);
        return conditionList;
    }

    /**
     * City items are built new each time from the options' city list, with the list index as id,
     * and matched against the stored city by city id. A null city list gives an empty result, and
     * a null stored city selects nothing, because equals(null) is false.
     */
    private ArrayList<HSGroupItem> getCityList() {
        ArrayList<City> allCitys = (ArrayList<City>) AppConfig.getCarSearchOptions().getAllCity();
        if(allCitys == null){
            allCitys = new ArrayList<City>();
        }
        ArrayList<HSGroupItem> list = new ArrayList<HSGroupItem>();
        String city = advancedSearchParam.getCity();
        for(int i = 0;i<allCitys.size(); i++) {
            HSGroupItem item = new HSGroupItem();
            item.setId(i);
            item.setEmojiName(allCitys.get(i).getName());
            item.setEmojiDesc(allCitys.get(i).getId());
            list.add(item);
            if(allCitys.get(i).getId().equals(city)) {
                item.setSelected(true);
                cityItem = item;
                tvLocation.setText(item.getEmojiName());
            } else {
                item.setSelected(false);
            }
        }
        return list;
    }

    /**
     * Same pattern as getContionList: the stored transmission is matched by item name, then an id
     * -1 "any" item, selected only when the stored value is "all", is inserted at the front.
     */
    private ArrayList<HSGroupItem> getTransmissionList() {
        CarSearchOptions carSearchOptions = AppConfig.getCarSearchOptions();
        ArrayList<HSGroupItem> transmissionList = carSearchOptions.getTransmissionGroup();
        String transmission = advancedSearchParam.getTransmission();
        if(!Strings.isNullOrEmpty(transmission)) {
            for (HSGroupItem item : transmissionList) {
                if (item.getEmojiName().equals(transmission)) {
                    item.setSelected(true);
                    transmissionItem = item;
                    tvTransmission.setText(item.getEmojiName());
                } else {
                    item.setSelected(false);
                }
            }
        }
        HSGroupItem item = new HSGroupItem();
        item.setId(-1);
        item.setEmojiName(getResources().getString(R.string.CarBaseInfo_ANY));
        item.setEmojiDesc(getResources().getString(R.string.CarBaseInfo_ANY));
        if ("all".equals(transmission)) {
            item.setSelected(true);
            transmissionItem = item;
            tvTransmission.setText(item.getEmojiName());
        } else {
            item.setSelected(false);
        }
        transmissionList.add(0, item);
        return transmissionList;
    }

    /**
     * Same name matching and front "any" item as the other groups, keyed on the stored fuel type.
     */
    private ArrayList<HSGroupItem> getFuelTypeList() {
        CarSearchOptions carSearchOptions = AppConfig.getCarSearchOptions();
        ArrayList<HSGroupItem> fuelTypeList = carSearchOptions.getFuelTypeGroup();
        String fuelType = advancedSearchParam.getFuel_type();
        if(!Strings.isNullOrEmpty(fuelType)) {
            for (HSGroupItem item : fuelTypeList) {
                if (item.getEmojiName().equals(fuelType)) {
                    item.setSelected(true);
                    fuelTypeItem = item;
                    tvFuelType.setText(item.getEmojiName());
                } else {
                    item.setSelected(false);
                }
            }
        }
        HSGroupItem item = new HSGroupItem();
        item.setId(-1);
        item.setEmojiName(getResources().getString(R.string.CarBaseInfo_ANY));
        item.setEmojiDesc(getResources().getString(R.string.CarBaseInfo_ANY));
        if ("all".equals(fuelType)) {
            item.setSelected(true);
            fuelTypeItem = item;
            tvFuelType.setText(item.getEmojiName());
        } else {
            item.setSelected(false);
        }
        fuelTypeList.add(0, item);
        return fuelTypeList;
    }

    /**
     * Same pattern, keyed on the stored exterior colour; the "any" item is selected only for
     * "all".
     */
    private ArrayList<HSGroupItem> getExtColorList() {
        CarSearchOptions carSearchOptions = AppConfig.getCarSearchOptions();
        ArrayList<HSGroupItem> extColorList = carSearchOptions.getExtColorGroup();
        String extColor = advancedSearchParam.getExterior_color();
        if(!Strings.isNullOrEmpty(extColor)) {
            for (HSGroupItem item : extColorList) {
                if (item.getEmojiName().equals(extColor)) {
                    item.setSelected(true);
                    extColorItem = item;
                    tvExteriorColor.setText(item.getEmojiName());
                } else {
                    item.setSelected(false);
                }
            }
        }
        HSGroupItem item = new HSGroupItem();
        item.setId(-1);
        item.setEmojiName(getResources().getString(R.string.CarBaseInfo_ANY));
        item.setEmojiDesc(getResources().getString(R.string.CarBaseInfo_ANY));
        if ("all".equals(extColor)) {
            item.setSelected(true);
            extColorItem = item;
            tvExteriorColor.setText(item.getEmojiName());
        } else {
            item.setSelected(false);
        }
        extColorList.add(0, item);
        return extColorList;
    }

    /**
     * Same pattern, keyed on the stored interior colour.
     */
    private ArrayList<HSGroupItem> getInColorList() {
        CarSearchOptions carSearchOptions = AppConfig.getCarSearchOptions();
        ArrayList<HSGroupItem> inColorList = carSearchOptions.getInColorGroup();
        String inColor = advancedSearchParam.getInterior_color();
        if(!Strings.isNullOrEmpty(inColor)) {
            for (HSGroupItem item : inColorList) {
                if (item.getEmojiName().equals(inColor)) {
                    item.setSelected(true);
                    inColorItem = item;
                    tvInteriorColor.setText(item.getEmojiName());
                } else {
                    item.setSelected(false);
                }
            }
        }
        HSGroupItem item = new HSGroupItem();
        item.setId(-1);
        item.setEmojiName(getResources().getString(R.string.CarBaseInfo_ANY));
        item.setEmojiDesc(getResources().getString(R.string.CarBaseInfo_ANY));
        if ("all".equals(inColor)) {
            item.setSelected(true);
            inColorItem = item;
            tvInteriorColor.setText(item.getEmojiName());
        } else {
            item.setSelected(false);
        }
        inColorList.add(0, item);
        return inColorList;
    }

    /**
     * Door numbers come from the options, and the stored count is matched by item id, not by name.
     * A count of 0 selects the "any" item put at the front. For example, door numbers 2 and 4 with
     * a stored count of 4 give the list any, 2, 4, with 4 selected and the label showing "4". A
     * null door list gives just the "any" item.
     */
    private ArrayList<HSGroupItem> getDoorList() {
        CarSearchOptions carSearchOptions = AppConfig.getCarSearchOptions();
        List<Integer> doors = carSearchOptions.getCar_door_number();
        ArrayList<HSGroupItem> doorList = new ArrayList<HSGroupItem>();
        if(doors == null) {
            doors = new ArrayList<Integer>();
        }
        ArrayList<HSGroupItem> list = new ArrayList<HSGroupItem>();
        int doorsCount = advancedSearchParam.getDoors_count();
        for(int i = 0;i < doors.size();i++) {
            HSGroupItem item = new HSGroupItem();
            item.setId(doors.get(i));
            item.setEmojiName(""+String.valueOf(doors.get(i)));
            list.add(item);
            if(item.getId() == doorsCount) {
                item.setSelected(true);
                doorsItem = item;
                tvDoors.setText(item.getEmojiName());
            } else {
                item.setSelected(false);
            }
            doorList.add(item);
        }
        HSGroupItem item = new HSGroupItem();
        item.setId(-1);
        item.setEmojiName(getResources().getString(R.string.CarBaseInfo_ANY));
        item.setEmojiDesc(getResources().getString(R.string.CarBaseInfo_ANY));
        if (doorsCount == 0) {
            item.setSelected(true);
            doorsItem = item;
            tvDoors.setText(item.getEmojiName());
        } else {
            item.setSelected(false);
        }
        doorList.add(0, item);
        return doorList;
    }

    /**
     * Sets every selection and label back to the empty state, reloads the criteria from AppConfig,
     * then rebuilds each list and moves each seek bar. The labels are set to the ANY string first,
     * so that only groups with a match get other text from the builders and range formatters that
     * follow.
     */
    @Override
    public void resetPanel() {

        typeItem = null;
        contionItem = null;
        cityItem = null;
        transmissionItem = null;
        fuelTypeItem = null;
        extColorItem = null;
        inColorItem = null;
        doorsItem = null;

        tvType.setText(getResources().getString(R.string.CarBaseInfo_ANY));
        tvYear.setText(getResources().getString(R.string.CarBaseInfo_ANY));
        tvKM.setText(getResources().getString(R.string.CarBaseInfo_ANY));
        tvVehicleStatus.setText(getResources().getString(R.string.CarBaseInfo_ANY));
        tvLocation.setText(getResources().getString(R.string.CarBaseInfo_ANY));
        tvTransmission.setText(getResources().getString(R.string.CarBaseInfo_ANY));
        tvFuelType.setText(getResources().getString(R.string.CarBaseInfo_ANY));
        tvExteriorColor.setText(getResources().getString(R.string.CarBaseInfo_ANY));
        tvInteriorColor.setText(getResources().getString(R.string.CarBaseInfo_ANY));
        tvDoors.setText(getResources().getString(R.string.CarBaseInfo_ANY));

        // Reloaded into a new object, just as in init, so choices made since the last reset are
        // dropped.
        advancedSearchParam = new RequestAdvancedSearchParam();
        RequestAdvancedSearchParam searchParam = AppConfig.getAdvancedSearchParam();
        advancedSearchParam.setCarType(searchParam.getCarType());
        advancedSearchParam.setMileage_low(searchParam.getMileage_low());
        advancedSearchParam.setMileage_high(searchParam.getMileage_high());
        advancedSearchParam.setCondition(searchParam.getCondition());
        advancedSearchParam.setYear_low(searchParam.getYear_low());
        advancedSearchParam.setYear_high(searchParam.getYear_high());
        advancedSearchParam.setCity(searchParam.getCity());
        advancedSearchParam.setTransmission(searchParam.getTransmission());
        advancedSearchParam.setFuel_type(searchParam.getFuel_type());
        advancedSearchParam.setExterior_color(searchParam.getExterior_color());
        advancedSearchParam.setInterior_color(searchParam.getInterior_color());
        advancedSearchParam.setDoors_count(searchParam.getDoors_count());

        // If the stored city id is unknown to the options, the id of the city last saved by the
        // location listener is used instead, when there is one.
        CarSearchOptions searchOptions = AppConfig.getCarSearchOptions();
        if (searchOptions.getCityWithId(advancedSearchParam.getCity()) == null){
            City city = AppConfig.getCurrentCity();
            if (city != null)
                advancedSearchParam.setCity(city.getId());
        }

        typePanel.setItemList(getTypeList());
        typePanel.onResume();

        // Moves the thumbs to the stored year bounds, then builds the label directly from the same
        // values rather than relying on the bar's change listener.
        int minValue = advancedSearchParam.getYear_low();
        int maxValue = advancedSearchParam.getYear_high();
        yearSeekBar.setSelectedMinValue(new Integer(minValue));
        yearSeekBar.setSelectedMaxValue(new Integer(maxValue));
        yearFormatChar(minValue,maxValue);

        // Same for mileage, using the stored low and high values.
        minValue = advancedSearchParam.getMileage_low();
        maxValue = advancedSearchParam.getMileage_high();
        kmSeekBar.setSelectedMinValue(new Integer(minValue));
        kmSeekBar.setSelectedMaxValue(new Integer(maxValue));
        kmFormatChar(minValue,maxValue);

        vehicleStatusPanel.setItemList(getContionList());
        vehicleStatusPanel.onResume();

        locationPanel.setItemList(getCityList());
        locationPanel.onResume();

        transmissionPanel.setItemList(getTransmissionList());
        transmissionPanel.onResume();

        fuelTypePanel.setItemList(getFuelTypeList());
        fuelTypePanel.onResume();

        exteriorColorPanel.setItemList(getExtColorList());
        exteriorColorPanel.onResume();

        interiorColorPanel.setItemList(getInColorList());
        interiorColorPanel.onResume();

        doorsPanel.setItemList(getDoorList());
        doorsPanel.onResume();
    }

    /**
     * Shows the ANY string only when both values sit on the bar's absolute bounds. A maximum at
     * the top bound gives "min and later"; any other pair gives "min and max". With bounds L and
     * H, (L, H) shows ANY, (m, H) shows "m and later" and (m, n) with n below H shows "m and n".
     * It needs the bar's range to be set already, as init does.
     */
    private void yearFormatChar(int minValue,int maxValue) {
        if (minValue == yearSeekBar.getAbsoluteMinValue().intValue()
                && maxValue == yearSeekBar.getAbsoluteMaxValue().intValue()) {
            tvYear.setText(getResources().getString(R.string.CarBaseInfo_ANY));
        } else {
            StringBuffer buffer = new StringBuffer(""+minValue);
            if (yearSeekBar.getAbsoluteMaxValue().intValue() == maxValue) {
                buffer.append(" and later");
            } else {
                buffer.append(" and "+maxValue);
            }
            tvYear.setText(buffer.toString());
        }
    }

    /**
     * Same rules as the year label, with the mileage bar's bounds. With bounds 0 and 500000, (0,
     * 500000) shows the ANY string, (20000, 500000) shows "20000 and later" and (20000, 80000)
     * shows "20000 and 80000".
     */
    private void kmFormatChar(int minValue,int maxValue) {
        if (minValue == kmSeekBar.getAbsoluteMinValue().intValue()
                && maxValue == kmSeekBar.getAbsoluteMaxValue().intValue()) {
            tvKM.setText(getResources().getString(R.string.CarBaseInfo_ANY));
        } else {
            StringBuffer buffer = new StringBuffer(""+minValue);
            if (kmSeekBar.getAbsoluteMaxValue().intValue() == maxValue) {
                buffer.append(" and later");
            } else {
                buffer.append(" and "+maxValue);
            }
            tvKM.setText(buffer.toString());
        }
    }

    /**
     * Only the search button is handled. The callback receives the live advancedSearchParam object
     * holding every choice made so far.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.searchBtn:
                if (callBack != null) {
                    callBack.filterCallBack( advancedSearchParam);
                }
                break;
            default:
                break;
        }
    }
}
