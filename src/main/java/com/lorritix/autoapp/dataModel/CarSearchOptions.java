/*
 * Holds the option tables for a car search and turns them into lists, labels and keys for the
 * screens that show them. Most tables map a key to a display label. The get...Type methods go from
 * key to label, the get...Key methods scan labels back to a key, and the ...Group and ...Images
 * methods wrap entries as HSGroupItem items numbered in map iteration order. Cities form a tree
 * inside one flat list, linked by parent_id, with "0" marking the top level. Derived lists are
 * rebuilt on every call, so they follow whatever the setters last stored, and lookups fall back to
 * returning their input when a table lacks the entry.
 */
package com.lorritix.autoapp.dataModel;

import android.content.Context;
import android.text.TextUtils;

import com.lorritix.autoapp.App;
import com.lorritix.autoapp.R;
import com.lorritix.autoapp.util.AppConfig;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CarSearchOptions {
	/**
	 * Maps a body-type key to its display label. getCarTypeList numbers the entries from 1 in
	 * iteration order, so those ids stay stable only while the map and its order are unchanged.
	 */
	private Map<String, String> car_body_types;
	private List<Integer> car_door_number;
	private Map<String, String> car_condition_types;
	private Map<String, String> car_fuel_types;
	private Map<String, String> car_interior_color_types;
	private Map<String, String> car_exterior_color_types;
	/**
	 * Maps a sort key to a value. getSearchSortBy adds a localized label for the five keys that
	 * getSortByLocalString knows.
	 */
	private Map<String, String> sortby;
	private Map<String, String> car_transmission_types;
	private CarRangePrice carprices;
	private CarYear caryear;
	private CarMileage carmileage;
	/**
	 * getCarMakeList changes these makes in place by writing a derived icon name into each one.
	 */
	private List<CarMake> carproducer;
	private CarSearchAdvancedOptions advanced_options;
	/**
	 * Held and returned as is; nothing in this class interprets its nesting.
	 */
	private List<Map<String, Map<String, Object>>> high_priority_advanced_options;

	private String message_number;
	/**
	 * Flat list of places at all levels. An entry with parent_id "0" is top level (as used by
	 * getAllCountry), its children form the second level, and their children form the third.
	 */
	private List<City> cities;

	/**
	 * Linear scan that returns the first entry whose id equals sId exactly. Returns null when
	 * cities is unset, when sId is null or empty, or when nothing matches.
	 */
	public City getCityWithId(String sId) {
		if (cities != null && !TextUtils.isEmpty(sId)) {
			for (City city : cities) {
				if (city.getId().equals(sId)) {
					return city;
				}
			}
		}

		return null;
	}

	/**
	 * Same scan by name. The match is case-sensitive, so a label that differs only in case returns
	 * null.
	 */
	public City getCityWithName(String sName) {
		if (cities != null && !TextUtils.isEmpty(sName)) {
			for (City city : cities) {
				if (city.getName().equals(sName)) {
					return city;
				}
			}
		}

		return null;
	}

	/**
	 * Collects the top-level entries, those with parent_id "0", in list order. Returns an empty
	 * list, never null, when cities is unset.
	 */
	public List<City> getAllCountry() {
		List<City> arrcountry = new ArrayList<City>();

		if (cities != null) {
			for (City city : cities) {
				if (city.getParent_id().equals("0")) {
					arrcountry.add(city);
				}
			}
		}
		return arrcountry;
	}

	/**
	 * Returns the direct children of the given id in list order, or an empty list if there are
	 * none. cities must be set before calling.
	 */
	public List<City> getProvinceWithCountryId(String sCountryId) {
		List<City> arrprovince = new ArrayList<City>();

		for (City city : cities) {
			if (city.getParent_id().equals(sCountryId)) {
				arrprovince.add(city);
			}
		}
		return arrprovince;
	}

	/**
	 * Same child filter as getProvinceWithCountryId, one level lower. The level is not checked, so
	 * passing a top-level id here returns second-level entries.
	 */
	public List<City> getCityWithProvinceId(String sProvinceId) {
		List<City> arrcity = new ArrayList<City>();

		for (City city : cities) {
			if (city.getParent_id().equals(sProvinceId)) {
				arrcity.add(city);
			}
		}
		return arrcity;
	}

	/**
	 * Returns only third-level entries by walking the tree one level per pass: roots, then their
	 * children, then the children of those. For root A, B under A and C under B, the result is
	 * [C]; A and B are left out.
	 */
	public List<City> getAllCity() {
		List<City> arrcountrys = new ArrayList<City>();

		if (cities != null) {
			for (City city : cities) {
				if (city.getParent_id().equals("0")) {
					arrcountrys.add(city);
				}
			}
		}
		// Second-level entries are gathered root by root, so the result is grouped by parent in
		// that order. Each pass scans all of cities once for every parent.
		List<City> arrprovince = new ArrayList<City>();

		for (City country : arrcountrys) {
			String scountry_id = country.getId();
			for (City city : cities) {
				if (city.getParent_id().equals(scountry_id)) {
					arrprovince.add(city);
				}
			}
		}

		List<City> arrcity = new ArrayList<City>();

		for (City province : arrprovince) {
			String sprovince_id = province.getId();
			for (City city : cities) {
				if (city.getParent_id().equals(sprovince_id)) {
					arrcity.add(city);
				}
			}
		}

		return arrcity;
	}

	/**
	 * Returns the current city's ancestry from the top down as three ids: country, province, city.
	 * The province is found through the current city's parent_id and the country through the
	 * province's, so both must be present in cities.
	 */
	public List<String> getCurrentCitiesIDArr() {
		City city_cur = AppConfig.getCurrentCity();
		String city_id = city_cur.getId();
		String province_id = city_cur.getParent_id();

		City province_cur = getCityWithId(province_id);
		City country_cur = getCityWithId(province_cur.getParent_id());
		String country_id = country_cur.getId();

		List<String> arrcity_id = new ArrayList<String>();
		arrcity_id.add(country_id);
		arrcity_id.add(province_id);
		arrcity_id.add(city_id);

		return arrcity_id;
	}

	/**
	 * Builds one CarType per body-type entry with ids 1, 2, 3 in key iteration order, the label as
	 * type, and an icon name from formatImageName(key). For example, key "Mini Van" gives icon
	 * "mini_van". Returns an empty list when the map is unset.
	 */
	public List<CarType> getCarTypeList() {

		List<CarType> arrcarTypes = new ArrayList<CarType>();
		if (car_body_types != null) {
			Set<String> set = car_body_types.keySet();

			if (set != null) {

				Iterator<String> it = set.iterator();

				String key = "";
				int id = 1;

				while (it.hasNext()) {
					key = it.next();

					CarType car_type = new CarType();
					car_type.setId(id);
					car_type.setKey(key);
					car_type.setType(car_body_types.get(key));
					car_type.setIcon(formatImageName(key));

					arrcarTypes.add(car_type);

					id += 1;
				}
			}
		}
		return arrcarTypes;
	}

	/**
	 * Returns the label for a body-type key, or the key itself when the map is unset or lacks it,
	 * so an unknown key still shows as text.
	 */
	public String getCarType(String key) {
		if (car_body_types != null && car_body_types.containsKey(key)) {
			return car_body_types.get(key);
		}

		return key;
	}

	/**
	 * Maps an id from getCarTypeList back to its key by rebuilding that list. Ids start at 1, so
	 * 0, or any id beyond the entry count, yields "Any".
	 */
	public String getCarTypeKey(int id) {
		String sReturn = "Any";

		List<CarType> carTypeList = getCarTypeList();

		if (carTypeList != null) {
			Iterator<CarType> typesIterator = carTypeList.iterator();
			while (typesIterator.hasNext()) {
				CarType type = typesIterator.next();
				if (type.getId() == id) {
					sReturn = type.getKey();
					break;
				}
			}
		}

		return sReturn;
	}

	/**
	 * Turns body types into HSGroupItem entries with the same 1-based ids and the label as name,
	 * plus two drawable names built from the icon. For icon "mini_van" these are
	 * "mini_van_nornmal" and "mini_van_press", spelled exactly as appended here.
	 */
	public ArrayList<HSGroupItem> getCarTypeImages() {
		List<CarType> carTypeList = getCarTypeList();

		ArrayList<HSGroupItem> arrimg = null;

		if (carTypeList != null) {
			arrimg = new ArrayList<HSGroupItem>();
			Iterator<CarType> typesIterator = carTypeList.iterator();
			while (typesIterator.hasNext()) {
				CarType type = typesIterator.next();
				HSGroupItem item = new HSGroupItem();
				item.setId(type.getId());
				item.setEmojiName(type.getType());
				item.setDrawable_nor_file_name(type.getIcon() + "_nornmal");
				item.setDrawable_sel_file_name(type.getIcon() + "_press");
				arrimg.add(item);
			}
		} else
			arrimg = new ArrayList<HSGroupItem>();

		return arrimg;
	}

	/**
	 * Writes formatImageName(producer name) into each make's icon on every call, then returns the
	 * stored list itself rather than a copy, or null when makes are unset. getCarMakeImages and
	 * getCarMakeWithId rely on this step having run.
	 */
	public List<CarMake> getCarMakeList() {

		if (carproducer != null)
			for (CarMake carMake : carproducer) {
				// For example, a producer name "Alpha Beta-Gamma" becomes "alpha_beta_gamma".
				String icontmp = formatImageName(carMake.getProducer_name());
				carMake.setProducer_icon(icontmp);

			}

		return carproducer;

	}

	/**
	 * Each item uses the make's producer id as id and its name as label. The drawable names add
	 * "_inactive" and "_active" to the icon that getCarMakeList set. Returns an empty list when
	 * makes are unset.
	 */
	public ArrayList<HSGroupItem> getCarMakeImages() {
		List<CarMake> carMakeList = getCarMakeList();

		ArrayList<HSGroupItem> arrimg = null;

		if (carMakeList != null) {
			arrimg = new ArrayList<HSGroupItem>();
			Iterator<CarMake> makesIterator = carMakeList.iterator();
			while (makesIterator.hasNext()) {
				CarMake make = makesIterator.next();
				HSGroupItem item = new HSGroupItem();
				item.setId(make.getProducer_id());
				item.setEmojiName(make.getProducer_name());
				item.setDrawable_nor_file_name(make.getProducer_icon()
						+ "_inactive");
				item.setDrawable_sel_file_name(make.getProducer_icon()
						+ "_active");
				arrimg.add(item);
			}
		} else
			arrimg = new ArrayList<HSGroupItem>();

		return arrimg;
	}

	/**
	 * Returns the first make whose producer id equals make_id, or null. Going through
	 * getCarMakeList also refreshes every make's icon as a side effect.
	 */
	public CarMake getCarMakeWithId(int make_id) {
		List<CarMake> arrMakers = getCarMakeList();

		if (arrMakers != null) {

			Iterator<CarMake> makersIterator = arrMakers.iterator();
			while (makersIterator.hasNext()) {
				CarMake make = makersIterator.next();

				if (make.getProducer_id() == make_id)
					return make;
			}

		}

		return null;
	}

	/**
	 * Lists the models of one make as items carrying the model id and name. An unknown make_id
	 * gives an empty list.
	 */
	public ArrayList<HSGroupItem> getCarMakeModelImages(int make_id) {
		ArrayList<HSGroupItem> arrimg = new ArrayList<HSGroupItem>();
		CarMake make = getCarMakeWithId(make_id);
		if (make != null) {

			List<CarMakeModel> carModelList = make.getModels();

			Iterator<CarMakeModel> modelsIterator = carModelList.iterator();
			while (modelsIterator.hasNext()) {
				CarMakeModel model = modelsIterator.next();
				HSGroupItem item = new HSGroupItem();
				item.setId(model.getModel_id());
				item.setEmojiName(model.getModel_name());
				// The drawable names are empty strings, so these items carry no icons.
				item.setDrawable_nor_file_name("");
				item.setDrawable_sel_file_name("");
				arrimg.add(item);
			}
		}

		return arrimg;
	}

	public CarRangePrice getCarRangePrice() {
		return carprices;
	}

	/**
	 * Returns the label for an interior color key. A missing key comes back as itself, except "0",
	 * which returns "" so a zero key shows blank. When the map is unset, even "0" comes back
	 * unchanged.
	 */
	public String getInteriorColor(String key) {
		String sReturn = key;
		if (car_interior_color_types != null) {
			if (car_interior_color_types.containsKey(key)) {
				sReturn = car_interior_color_types.get(key);
			} else if ("0".equals(key))
				sReturn = "";

		}
		return sReturn;
	}

	/**
	 * Reverse lookup that returns the key of the first entry whose label equals color. If two keys
	 * share a label, the first one in iteration order wins. With no match the label itself is
	 * returned, so the result may not be a key.
	 */
	public String getInteriorColorKey(String color) {
		String sReturn = color;
		if (car_interior_color_types != null) {

			@SuppressWarnings("rawtypes")
			Iterator it = car_interior_color_types.entrySet().iterator();
			while (it.hasNext()) {
				@SuppressWarnings("unchecked")
				Map.Entry<String, String> pair = (Map.Entry<String, String>) it
						.next();

				if (pair.getValue().equals(color)) {
					sReturn = pair.getKey();
					break;
				}
			}

		}
		return sReturn;
	}

	/**
	 * Items are numbered from 0 in iteration order, unlike body types, which start at 1. The label
	 * goes in name and the key in desc, so a caller reads the key back from desc.
	 */
	public ArrayList<HSGroupItem> getInColorGroup() {
		ArrayList<HSGroupItem> arritems = new ArrayList<HSGroupItem>();

		if (car_interior_color_types != null) {
			int id = 0;
			@SuppressWarnings("rawtypes")
			Iterator it = car_interior_color_types.entrySet().iterator();
			while (it.hasNext()) {
				@SuppressWarnings("unchecked")
				Map.Entry<String, String> pair = (Map.Entry<String, String>) it
						.next();

				HSGroupItem item = new HSGroupItem();
				item.setId(id);
				item.setEmojiName(pair.getValue());
				item.setEmojiDesc(pair.getKey());
				arritems.add(item);
				id += 1;
			}

		}
		return arritems;
	}

	/**
	 * Same rules as getInteriorColor, applied to the exterior table: a missing "0" gives "", and
	 * any other miss returns the key.
	 */
	public String getExteriorColor(String key) {
		String sReturn = key;
		if (car_exterior_color_types != null) {

			if (car_exterior_color_types.containsKey(key)) {
				sReturn = car_exterior_color_types.get(key);
			} else if ("0".equals(key))
				sReturn = "";
		}
		return sReturn;
	}

	/**
	 * Label-to-key scan with the same first-match and fall-back-to-input rules as
	 * getInteriorColorKey.
	 */
	public String getExteriorColorKey(String color) {
		String sReturn = color;
		if (car_exterior_color_types != null) {
			@SuppressWarnings("rawtypes")
			Iterator it = car_exterior_color_types.entrySet().iterator();
			while (it.hasNext()) {
				@SuppressWarnings("unchecked")
				Map.Entry<String, String> pair = (Map.Entry<String, String>) it
						.next();
				if (pair.getValue().equals(color)) {
					sReturn = pair.getKey();
					break;
				}
			}
		}
		return sReturn;
	}

	/**
	 * Exterior colors as 0-based items, with the label in name and the key in desc.
	 */
	public ArrayList<HSGroupItem> getExtColorGroup() {
		ArrayList<HSGroupItem> arritems = new ArrayList<HSGroupItem>();

		if (car_exterior_color_types != null) {
			int id = 0;
			@SuppressWarnings("rawtypes")
			Iterator it = car_exterior_color_types.entrySet().iterator();
			while (it.hasNext()) {
				@SuppressWarnings("unchecked")
				Map.Entry<String, String> pair = (Map.Entry<String, String>) it
						.next();

				HSGroupItem item = new HSGroupItem();
				item.setId(id);
				item.setEmojiName(pair.getValue());
				item.setEmojiDesc(pair.getKey());
				arritems.add(item);
				id += 1;
			}
		}
		return arritems;
	}

	/**
	 * Unlike the color lookups, there is no special case for "0": any key missing from the map is
	 * returned as is.
	 */
	public String getconditionType(String key) {
		String sReturn = key;

		if (car_condition_types != null) {
			if (car_condition_types.containsKey(key)) {
				sReturn = car_condition_types.get(key);
			}

		}
		return sReturn;
	}

	/**
	 * Returns the first key whose label equals name, or name itself when none does.
	 */
	public String getconditionKey(String name) {
		String sReturn = name;
		if (car_condition_types != null) {
			@SuppressWarnings("rawtypes")
			Iterator it = car_condition_types.entrySet().iterator();
			while (it.hasNext()) {
				@SuppressWarnings("unchecked")
				Map.Entry<String, String> pair = (Map.Entry<String, String>) it
						.next();

				if (pair.getValue().equals(name)) {
					sReturn = pair.getKey();
					break;
				}
			}
		}
		return sReturn;
	}

	/**
	 * Conditions as 0-based items, with the label in name and the key in desc.
	 */
	public ArrayList<HSGroupItem> getConditionGroup() {

		ArrayList<HSGroupItem> arritems = new ArrayList<HSGroupItem>();

		if (car_condition_types != null) {

			int id = 0;
			@SuppressWarnings("rawtypes")
			Iterator it = car_condition_types.entrySet().iterator();
			while (it.hasNext()) {
				@SuppressWarnings("unchecked")
				Map.Entry<String, String> pair = (Map.Entry<String, String>) it
						.next();

				HSGroupItem item = new HSGroupItem();
				item.setId(id);
				item.setEmojiName(pair.getValue());
				item.setEmojiDesc(pair.getKey());
				arritems.add(item);
				id += 1;
			}
		}
		return arritems;
	}

	/**
	 * Builds one SearchSortBy per sort entry, with ids from 0 in iteration order, keeping key and
	 * value and adding a localized label. Returns an empty list for an unset or empty map.
	 */
	public List<SearchSortBy> getSearchSortBy() {

		List<SearchSortBy> arritems = new ArrayList<SearchSortBy>();
		if (sortby != null && !sortby.isEmpty()) {
			int id = 0;
			Iterator<Map.Entry<String, String>> it = sortby.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, String> pair = it.next();

				SearchSortBy item = new SearchSortBy();
				item.setId(id);
				item.setKey(pair.getKey());
				item.setValue(pair.getValue());

				item.setSortLocalString(getSortByLocalString(pair.getKey()));
				arritems.add(item);
				id += 1;
			}
		}
		return arritems;
	}

	/**
	 * Static, so it reads strings through the application context rather than through an instance.
	 * Five keys map to string resources; for example, "car_price_desc" returns the Sort_PRICEH
	 * text. Any other key is returned unchanged and shown raw.
	 */
	public static String getSortByLocalString(String skey) {
		Context context = App.getInstance().getApplicationContext();
		String sReturn = skey;

		if (skey.equals("car_price_asc")) {
			sReturn = context.getString(R.string.Sort_PRICEL);
		} else if (skey.equals("car_price_desc")) {
			sReturn = context.getString(R.string.Sort_PRICEH);
		} else if (skey.equals("post_date_desc")) {
			sReturn = context.getString(R.string.Sort_DATE);
		} else if (skey.equals("car_mileage_asc")) {
			sReturn = context.getString(R.string.Sort_KM);
		} else if (skey.equals("car_year_desc")) {
			sReturn = context.getString(R.string.Sort_YEAR);
		}
		return sReturn;
	}

	/**
	 * Returns the label for a transmission key, or the key itself when it is not found. There is
	 * no "0" special case.
	 */
	public String getTransmissionType(String key) {
		String sReturn = key;
		if (car_transmission_types != null) {
			if (car_transmission_types.containsKey(key)) {
				sReturn = car_transmission_types.get(key);
			}

		}
		return sReturn;
	}

	/**
	 * Returns the first key whose label equals name, or name itself when none does.
	 */
	public String getTransmissionKey(String name) {
		String sReturn = name;
		if (car_transmission_types != null) {
			@SuppressWarnings("rawtypes")
			Iterator it = car_transmission_types.entrySet().iterator();
			while (it.hasNext()) {
				@SuppressWarnings("unchecked")
				Map.Entry<String, String> pair = (Map.Entry<String, String>) it
						.next();

				if (pair.getValue().equals(name)) {
					sReturn = pair.getKey();
					break;
				}
			}
		}

		return sReturn;
	}

	/**
	 * Transmissions as 0-based items, with the label in name and the key in desc.
	 */
	public ArrayList<HSGroupItem> getTransmissionGroup() {

		ArrayList<HSGroupItem> arritems = new ArrayList<HSGroupItem>();

		if (car_transmission_types != null) {
			int id = 0;
			@SuppressWarnings("rawtypes")
			Iterator it = car_transmission_types.entrySet().iterator();
			while (it.hasNext()) {
				@SuppressWarnings("unchecked")
				Map.Entry<String, String> pair = (Map.Entry<String, String>) it
						.next();

				HSGroupItem item = new HSGroupItem();
				item.setId(id);
				item.setEmojiName(pair.getValue());
				item.setEmojiDesc(pair.getKey());
				arritems.add(item);
				id += 1;
			}
		}
		return arritems;
	}

	/**
	 * Returns the label for a fuel key, falling back to the key.
	 */
	public String getFuelType(String key) {
		String sReturn = key;
		if (car_fuel_types != null) {
			if (car_fuel_types.containsKey(key)) {
				sReturn = car_fuel_types.get(key);
			}
		}
		return sReturn;
	}

	/**
	 * Reverse fuel lookup with the same first-match and fallback rules as the other key lookups.
	 */
	public String getFuelTypeKey(String tname) {
		String sReturn = tname;
		if (car_fuel_types != null) {
			@SuppressWarnings("rawtypes")
			Iterator it = car_fuel_types.entrySet().iterator();
			while (it.hasNext()) {
				@SuppressWarnings("unchecked")
				Map.Entry<String, String> pair = (Map.Entry<String, String>) it
						.next();

				if (pair.getValue().equals(tname)) {
					sReturn = pair.getKey();
					break;
				}
			}
		}
		return sReturn;
	}

	/**
	 * Fuel types as 0-based items, with the label in name and the key in desc.
	 */
	public ArrayList<HSGroupItem> getFuelTypeGroup() {
		ArrayList<HSGroupItem> arritems = new ArrayList<HSGroupItem>();

		if (car_fuel_types != null) {
			int id = 0;
			@SuppressWarnings("rawtypes")
			Iterator it = car_fuel_types.entrySet().iterator();
			while (it.hasNext()) {
				@SuppressWarnings("unchecked")
				Map.Entry<String, String> pair = (Map.Entry<String, String>) it
						.next();

				HSGroupItem item = new HSGroupItem();
				item.setId(id);
				item.setEmojiName(pair.getValue());
				item.setEmojiDesc(pair.getKey());
				arritems.add(item);
				id += 1;
			}
		}
		return arritems;
	}

	/**
	 * Turns a label into a drawable-style name: spaces and hyphens become underscores, then the
	 * text is lowercased. Null or empty input is returned unchanged.
	 */
	private String formatImageName(String name) {
		String ret = name;
		if (!TextUtils.isEmpty(name)) {
			ret = name.replace(" ", "_").replace("-", "_");
			ret = ret.toLowerCase();
		}

		return ret;
	}

	/**
	 * Returns the same field as getCarRangePrice.
	 */
	public CarRangePrice getCarprices() {
		return carprices;
	}

	public void setCarprices(CarRangePrice carprices) {
		this.carprices = carprices;
	}

	public Map<String, String> getCar_body_types() {
		return car_body_types;
	}

	/**
	 * Replacing the map changes every derived body-type list and id from the next call on.
	 */
	public void setCar_body_types(Map<String, String> car_body_types) {
		this.car_body_types = car_body_types;
	}

	public CarMileage getCarmileage() {
		return carmileage;
	}

	public void setCarmileage(CarMileage carmileage) {
		this.carmileage = carmileage;
	}

	public List<Map<String, Map<String, Object>>> getHigh_priority_advanced_options() {
		return high_priority_advanced_options;
	}

	public void setHigh_priority_advanced_options(
			List<Map<String, Map<String, Object>>> high_priority_advanced_options) {
		this.high_priority_advanced_options = high_priority_advanced_options;
	}

	public List<CarMake> getCarproducer() {
		return carproducer;
	}

	/**
	 * A new list gets its icons filled in on the next getCarMakeList call.
	 */
	public void setCarproducer(List<CarMake> carproducer) {
		this.carproducer = carproducer;
	}

	public Map<String, String> getCar_condition_types() {
		return car_condition_types;
	}

	public void setCar_condition_types(Map<String, String> car_condition_types) {
		this.car_condition_types = car_condition_types;
	}

	public Map<String, String> getCar_interior_color_types() {
		return car_interior_color_types;
	}

	public void setCar_interior_color_types(
			Map<String, String> car_interior_color_types) {
		this.car_interior_color_types = car_interior_color_types;
	}

	public Map<String, String> getCar_fuel_types() {
		return car_fuel_types;
	}

	public void setCar_fuel_types(Map<String, String> car_fuel_types) {
		this.car_fuel_types = car_fuel_types;
	}

	public Map<String, String> getCar_exterior_color_types() {
		return car_exterior_color_types;
	}

	public void setCar_exterior_color_types(
			Map<String, String> car_exterior_color_types) {
		this.car_exterior_color_types = car_exterior_color_types;
	}

	public Map<String, String> getCar_transmission_types() {
		return car_transmission_types;
	}

	public void setCar_transmission_types(
			Map<String, String> car_transmission_types) {
		this.car_transmission_types = car_transmission_types;
	}

	public List<City> getCities() {
		return cities;
	}

	/**
	 * Every city lookup reads this list directly, so the tree changes as soon as the list is
	 * replaced.
	 */
	public void setCities(List<City> cities) {
		this.cities = cities;
	}

	public List<Integer> getCar_door_number() {
		return car_door_number;
	}

	public void setCar_door_number(List<Integer> car_door_number) {
		this.car_door_number = car_door_number;
	}

	public CarYear getCaryear() {
		return caryear;
	}

	public void setCaryear(CarYear caryear) {
		this.caryear = caryear;
	}

	public CarSearchAdvancedOptions getAdvanced_options() {
		return advanced_options;
	}

	public void setAdvanced_options(
			CarSearchAdvancedOptions advanced_options) {
		this.advanced_options = advanced_options;
	}

	public Map<String, String> getSortby() {
		return sortby;
	}

	public void setSortby(Map<String, String> sortby) {
		this.sortby = sortby;
	}

	public String getMessage_number() {
		return message_number;
	}

	public void setMessage_number(String message_number) {
		this.message_number = message_number;
	}

}
