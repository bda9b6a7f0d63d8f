/*
 * Shows the stored compare list as side-by-side car columns, each car getting an item view in
 * layout and a title view in layoutTv at the same index as in compareList. onActivityCreated fills
 * optionList once from the app's search options, and onResume uses canReload to compare stored car
 * IDs with the ones shown. When they differ, or nothing is shown, a message to mHander runs
 * initData, which rebuilds both layouts. toEdit and the delete dialog both rely on child i of
 * layout, child i of layoutTv and compareList entry i being the same car.
 */
package com.lorritix.autoapp.ui.fragment;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorritix.autoapp.App;
import com.lorritix.autoapp.R;
import com.lorritix.autoapp.dataModel.CarSearchOptions;
import com.lorritix.autoapp.ui.dialog.ECAlertDialog;
import com.lorritix.autoapp.util.AppConfig;
import com.lorritix.autoapp.util.BroadcastManager;
import com.lorritix.autoapp.util.ToolsUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.util.Util;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MyCompareFragment extends	LazyFragment implements  View.OnClickListener {

	private ScrollView scrollView;
	private LinearLayout layout,layoutTv;
	private Button btnLc;
	private boolean isPrepared;
	/**
	 * Mirrors the children of layout and layoutTv by position, so it must be cleared and refilled
	 * together with them.
	 */
	private List<JsonObject> compareList = new ArrayList<JsonObject>();
	/**
	 * The value maps of the high-priority advanced options, in search-option order. Entries 0 to 4
	 * decide the tick icons option1 to option5 of each column, matched by their "name".
	 */
	private List<Map<String, Object>> optionList= new ArrayList<Map<String,Object>>();
    
	/**
	 * Header labels get fixed strings in initView, while the ticks under them follow the order of
	 * optionList.
	 */
	private TextView option1;
	private TextView option2;
	private TextView option3;
	private TextView option4;
	private TextView option5;
	/***
     * 无数据提示布局
     */
    protected LinearLayout nothingLy;
    /***
     * 无数据提示标题
     */
    protected TextView noTitleView;
    /***
     * 无数据提示内容
     */
    protected TextView noTxtView;
    /***
     * 跳转搜索按钮
     */
    protected Button noBtn;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.my_compare_fragment, null);
		initView(view);
	
		isPrepared = true;
		return view;
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		CarSearchOptions carSearchOptions = AppConfig.getCarSearchOptions();
		// Filled only while empty, so a recreated view keeps the earlier list instead of adding
		// the options a second time. Entries are taken from each map in its iteration order.
		if(optionList.size()==0 && carSearchOptions!=null && carSearchOptions.getHigh_priority_advanced_options()!=null){
			List<Map<String,Map<String, Object>>> general = carSearchOptions.getHigh_priority_advanced_options();
			for (int i = 0; i < general.size(); i++) {
        		Map<String,Map<String, Object>> map = general.get(i);
        		Iterator<Map.Entry<String, Map<String, Object>>> it = map.entrySet().iterator();
        		while (it.hasNext()) {
        			Map.Entry<String, Map<String, Object>> entry = it
        						.next();
        			optionList.add(entry.getValue());
        		}
        	}
		}
	}
	
	/**
	 * Uses getActivity() and getString, so it needs the fragment attached, which onCreateView
	 * guarantees.
	 */
	private void initView(View view){
		scrollView=(ScrollView) view.findViewById(R.id.sv);
		layout=(LinearLayout) view.findViewById(R.id.layout);
		layoutTv=(LinearLayout) view.findViewById(R.id.layout_tv);
		btnLc = (Button) view.findViewById(R.id.button);
		
		option1 = (TextView) view.findViewById(R.id.option1);
		option2 = (TextView) view.findViewById(R.id.option2);
		option3 = (TextView) view.findViewById(R.id.option3);
		option4 = (TextView) view.findViewById(R.id.option4);
		option5 = (TextView) view.findViewById(R.id.option5);
		
		nothingLy = (LinearLayout) view.findViewById(R.id.nothing_ly);
        /***
	     * 无数据提示标题
	     */
	    noTitleView = (TextView) view.findViewById(R.id.no_title);
	    /***
	     * 无数据提示内容
	     */
	    noTxtView = (TextView) view.findViewById(R.id.no_txt);
	    /***
	     * 跳转搜索按钮
	     */
	    noBtn = (Button) view.findViewById(R.id.no_btn);

	    noTitleView.setText(getString(R.string.UserInfo_nocar));
	    noTxtView.setText(getString(R.string.UserInfo_searchcar));
	    noBtn.setOnClickListener(this);
	    
	    this.option1.setText(getActivity().getResources().getString(R.string.UserInfo_Wireless));
	    this.option2.setText(getActivity().getResources().getString(R.string.UserInfo_Push));
	    this.option3.setText(getActivity().getResources().getString(R.string.UserInfo_Power));
	    this.option4.setText(getActivity().getResources().getString(R.string.UserInfo_Heated));
	    this.option5.setText(getActivity().getResources().getString(R.string.UserInfo_Navigation));
	}
	
	@Override
    public void onResume() {
        super.onResume();
        
       
        List<JsonObject> objectList = AppConfig.getCarComparess();
        // A changed ID sequence, or an empty compareList, triggers a rebuild. That also lets an
        // empty store reach initData and show the empty-state layout.
        if(canReload(objectList) || compareList.size()<=0){
			// The rebuild runs from a message 10 ms later, not inside onResume itself.
			mHander.postDelayed(new Runnable() {  
	            @Override  
	            public void run() {  
	            	mHander.sendEmptyMessage(1);
	            }  
	        }, 10);  
        }
    }
	
	
	@Override
	protected void lazyLoad() {
		
	}
	
	@Override
	public View getScrollableView() {
		return scrollView;
	}
	
	// Compares the car IDs, in order, to detect a changed compare list
	private boolean canReload(List<JsonObject> objectList){
		// The IDs are joined in list order, e.g. IDs 3 and 5 give "3,5,", so any other set or
		// order of cars counts as changed. Every entry needs an "ID" readable as an int, and a
		// null objectList gives "".
		String oldC = "";
		String newC = "";
		for(int i=0;i<compareList.size();i++){
			oldC+=compareList.get(i).get("ID").getAsInt()+",";
		}
		for(int i=0; objectList!=null && i<objectList.size(); i++){
			newC+=objectList.get(i).get("ID").getAsInt()+",";
		}
		return !oldC.equals(newC);
	}
	
	/**
	 * Every message runs initData; the what value 1 sent from onResume is not checked.
	 */
	Handler mHander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			initData();
		};
	};
	/**
	 * Reads the compare list again, copies it into compareList and inflates one column and one
	 * title per car in list order. A missing or JSON-null field leaves that text view as the
	 * layout inflated it.
	 */
	private void initData(){
	
		List<JsonObject> objectList = AppConfig.getCarComparess();
		// With nothing stored, the columns and compareList of earlier cars are dropped and the
		// empty-state layout is shown.
		if(objectList==null || objectList.size()==0){
			nothingLy.setVisibility(View.VISIBLE);
			compareList.clear();
			layout.removeAllViews();
			layoutTv.removeAllViews();
			return;
		}
		nothingLy.setVisibility(View.GONE);
		compareList.clear();
		compareList.addAll(objectList);
		Resources resources = getResources();
		int w = resources.getDimensionPixelOffset(R.dimen.my_compare_photo_w);
		int h = resources.getDimensionPixelOffset(R.dimen.my_compare_photo_h);
		CarSearchOptions carSearchOptions = AppConfig.getCarSearchOptions();
		// Old columns go first so child indices start at zero and match compareList again.
		layout.removeAllViews();
		layout.removeAllViewsInLayout();
		layoutTv.removeAllViews();
		layoutTv.removeAllViewsInLayout();
		JsonObject dataObj = null;
		for (int i = 0; i < compareList.size(); i++) {
			View view = LayoutInflater.from(this.getActivity()).inflate(R.layout.my_compare_item, null);
			layout.addView(view);
			Button btnDel = (Button) view.findViewById(R.id.btn_del);
			btnDel.setOnClickListener(this);
			ImageView imageView = (ImageView) view.findViewById(R.id.imageview);
			TextView priceView = (TextView) view.findViewById(R.id.price);
			TextView conditionView = (TextView) view.findViewById(R.id.condition);
			TextView typeView = (TextView) view.findViewById(R.id.type);
			TextView engineView = (TextView) view.findViewById(R.id.engine);
			TextView fulTypeView = (TextView) view.findViewById(R.id.fuelType);
			TextView transmissionView = (TextView) view.findViewById(R.id.transmission);
			TextView kmView = (TextView) view.findViewById(R.id.km);
			TextView yearView = (TextView) view.findViewById(R.id.year);
			TextView ownerNumView = (TextView) view.findViewById(R.id.owner_number);
			
			ImageView optImg1 = (ImageView) view.findViewById(R.id.option1);
			ImageView optImg2 = (ImageView) view.findViewById(R.id.option2);
			ImageView optImg3 = (ImageView) view.findViewById(R.id.option3);
			ImageView optImg4 = (ImageView) view.findViewById(R.id.option4);
			ImageView optImg5 = (ImageView) view.findViewById(R.id.option5);
			
			JsonObject carInfo = compareList.get(i);
			// The delete button carries its car, so onClick can find the column's index through
			// compareList.indexOf.
			btnDel.setTag(carInfo);
			// dataObj is reused across cars and reassigned to nested objects further down, so it
			// is reset for each car.
			dataObj = null;
			if (carInfo != null && carInfo.has("data") && !carInfo.get("data").isJsonNull()) {
				dataObj = carInfo.get("data").getAsJsonObject();
			}
			JsonElement el = dataObj!=null? dataObj
					.get("car_price"):null;
			// Price stays 0 when missing or not readable as a long, and 0 is still formatted and
			// shown.
			long price = 0l;
			if (el != null && !el.isJsonNull()) {
				try {
					price = el.getAsLong();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			priceView.setText(ToolsUtils.moneyFormat(price));

			el = dataObj==null?null:dataObj
					.get("car_condition");
			if (el != null && !el.isJsonNull()) {
				// The stored condition code is turned into display text by the search options.
				conditionView.setText(carSearchOptions.getconditionType(el
						.getAsString()));
			}

			
			el = dataObj==null?null:dataObj.get("car_body");
			if (el != null && !el.isJsonNull()) {
				typeView.setText(carSearchOptions.getCarType(el.getAsString()));
			}

			el = dataObj==null?null:dataObj.get("car_engine_size");
			if (el != null && !el.isJsonNull()) {
				engineView.setText(carSearchOptions.getCarType(el.getAsString()));
			}

			el = dataObj==null?null:dataObj.get("car_engine_additional");

			if (el != null && !el.isJsonNull()) {
				// The additional engine value is appended after a space to whatever the engine
				// size set, or to the view's existing text if no size was given.
				engineView.setText(engineView.getText().toString() + " "
						+ carSearchOptions.getCarType(el.getAsString()));
			}

			el = dataObj==null?null:dataObj.get("car_fuel_type");
			if (el != null && !el.isJsonNull()) {
				fulTypeView.setText(el.getAsString());
			}

			el = dataObj==null?null:dataObj.get("car_transmission");
			if (el != null && !el.isJsonNull()) {
				transmissionView.setText(el.getAsString());
			}

			el = dataObj!=null?dataObj
					.get("car_mileage"):null;
			if (el != null && !el.isJsonNull()) {
				try {
					// Mileage must be a string holding a whole number. Anything else is logged,
					// and the km view keeps its layout text.
					kmView.setText(ToolsUtils.mileageFormat(Long.parseLong(el.getAsString())));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			el = dataObj!=null?dataObj
					.get("car_year"):null;
			if (el != null && !el.isJsonNull()) {
				yearView.setText(el.getAsString());
			}
			
			el = dataObj!=null?dataObj
					.get("car_owner_number"):null;
			if (el != null && !el.isJsonNull()) {
				ownerNumView.setText(el.getAsString());
			}

			// Thumbnails come from the car object itself, not from "data". Only the first one is
			// loaded, scaled to the w by h dimensions, with the default banner as placeholder.
			el = carInfo.get("photos_thumb");
			if (el != null && !el.isJsonNull()
					&& el.getAsJsonArray().size() != 0) {

				String url = el.getAsJsonArray().get(0).getAsString();
				// Glide is only called on the main thread; on any other thread the image view is
				// left untouched.
				if (Util.isOnMainThread()) {
					Glide.with(App.getInstance().getApplicationContext())
							.load(url)
							.placeholder(R.drawable.default_banner_bg)
							.override(w, h).into(imageView);
				}
			}else{
				imageView.setImageResource(R.drawable.default_banner_bg);
			}
			
			// "advanced" must be a JSON object, because an array is skipped. Then the keys of its
			// "General" object are collected. Option j gets a tick when its name is among them;
			// for example, if optionList entry 2 names a key in General, optImg3 shows
			// common_icon_choose.
			if (dataObj!= null && dataObj.has("advanced")
					&& !dataObj.get("advanced").isJsonNull()&& !dataObj.get("advanced").isJsonArray()) {
				dataObj = dataObj.get("advanced")
						.getAsJsonObject();
				if(dataObj!=null && dataObj.has("General") && !dataObj.get("General").isJsonNull()){
					dataObj = dataObj.get("General")
							.getAsJsonObject();
					List<String> dataList = new ArrayList<String>();
					Iterator<Map.Entry<String, JsonElement>>  it = dataObj.entrySet().iterator();
					while(it.hasNext()){
						dataList.add(it.next().getKey());
					}
					// Only positions 0 to 4 have icons; later options fall into default and are
					// ignored.
					for(int j=0;j<optionList.size();j++){
						Map<String,Object> optionMap = optionList.get(j);
						switch (j) {
						case 0:
							if(dataList.contains((String)optionMap.get("name"))){
								optImg1.setImageResource(R.drawable.common_icon_choose);
							}
							break;
						case 1:
							if(dataList.contains((String)optionMap.get("name"))){
								optImg2.setImageResource(R.drawable.common_icon_choose);
							}
							break;
						case 2:
							if(dataList.contains((String)optionMap.get("name"))){
								optImg3.setImageResource(R.drawable.common_icon_choose);
							}
							break;
						case 3:
							if(dataList.contains((String)optionMap.get("name"))){
								optImg4.setImageResource(R.drawable.common_icon_choose);
							}
							break;
						case 4:
							if(dataList.contains((String)optionMap.get("name"))){
								optImg5.setImageResource(R.drawable.common_icon_choose);
							}
							break;

						default:
							break;
						}
					}
				}
			  
			}
			View tpView = LayoutInflater.from(this.getActivity()).inflate(R.layout.my_compare_item_title, null);
			TextView titleView = (TextView) tpView.findViewById(R.id.title);
			// Every car needs a "post_title"; a JSON null one shows a blank title.
			titleView.setText(carInfo.get("post_title").isJsonNull() ? "" : carInfo.get("post_title").getAsString());
			layoutTv.addView(tpView);
			// Title rows alternate backgrounds: even positions (0, 2, …) get my_compare_bg and odd
			// ones white.
			if(i%2==0){
				tpView.setBackgroundColor(this.getActivity().getResources().getColor(R.color.my_compare_bg));
			}else{
				tpView.setBackgroundColor(this.getActivity().getResources().getColor(R.color.white));
			}
		}
	}
	
	/**
	 * In edit mode btnLc and each title's btn become INVISIBLE, keeping their space, and each
	 * column's delete button shows. Otherwise all of them are GONE. It assumes both layouts have
	 * the same child count, as initData builds them.
	 */
	public  void toEdit(boolean isEdit){
		btnLc.setVisibility(isEdit?View.INVISIBLE:View.GONE);;
		int count = layoutTv.getChildCount();
		for(int i=0;i<count;i++){
			View viewTitle = layoutTv.getChildAt(i);
			Button btn = (Button) viewTitle.findViewById(R.id.btn);
			btn.setVisibility(isEdit?View.INVISIBLE:View.GONE);
			viewTitle = layout.getChildAt(i);
			btn = (Button) viewTitle.findViewById(R.id.btn_del);
			btn.setVisibility(isEdit?View.VISIBLE:View.GONE);
		}
		
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.no_btn:
			// The empty-state button asks the main screen, by broadcast, to switch to tab 0.
			BroadcastManager.broadCastMainTabChane(this.getActivity(), 0);
			break;
		case R.id.btn_del:
			final JsonObject jsonObject = (JsonObject)view.getTag();
			// If the tagged car is no longer in compareList the index is -1 and nothing happens.
			final int index = compareList.indexOf(jsonObject);
			if(index!=-1){
				ECAlertDialog dialog = new ECAlertDialog(getActivity());
				dialog.setTitle(getString(R.string.UserInfo_remove));
				
				dialog.setMessage(getString(R.string.UserInfo_reove_desc));
				
				// Button 0 cancels with no listener, and button 2 deletes.
				dialog.setButton(0,
						R.string.UserInfo_cancel, null);
				dialog.setButton(2,
						R.string.UserInfo_delete, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								compareList.remove(jsonObject);
								// The index was taken when the dialog opened and is used for the
								// same position in both layouts, keeping them aligned with
								// compareList.
								layout.removeViewAt(index);
								layoutTv.removeViewAt(index);
								if(compareList.size()==0){
									nothingLy.setVisibility(View.VISIBLE);
								}
								// The stored compare list is updated only after the views, and
								// then a broadcast announces the removal.
								AppConfig.removeCompare(jsonObject);
								BroadcastManager.broadCastDelCompare(MyCompareFragment.this.getActivity());
							}
						});
				dialog.show();
			}
			break;
		}
		
	}
	/**
	 * Clearing compareList here makes the next onResume find it empty and rebuild the columns.
	 */
	@Override
	 public void onDestroyView() {
		layout.removeAllViews();
		layout.removeAllViewsInLayout();
		layoutTv.removeAllViews();
		layoutTv.removeAllViewsInLayout();
		compareList.clear();
		super.onDestroyView();
	}
}
