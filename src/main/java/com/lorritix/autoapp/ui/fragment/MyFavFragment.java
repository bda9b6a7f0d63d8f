/*
 * Lists the stored favourite cars in a ListView through CarAdapter, which shares the dataArray
 * list. loadData copies AppConfig's favourites into dataArray and notifies the adapter. It runs
 * from lazyLoad after onActivityCreated, and on the local broadcasts "n_fav_event_refresh" and
 * "n_fav_event", which are registered in onCreateView and unregistered in onDestroyView. A row tap
 * opens CarDetailActivity with the car as a JSON string. carLike asks for confirmation before
 * removing a favourite from the list and from storage.
 */
package com.lorritix.autoapp.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorritix.autoapp.R;
import com.lorritix.autoapp.ui.CarDetailActivity;
import com.lorritix.autoapp.ui.adapter.CarListAdapter;
import com.lorritix.autoapp.ui.dialog.ECAlertDialog;
import com.lorritix.autoapp.util.AppConfig;
import com.lorritix.autoapp.util.BroadcastManager;
import com.lorritix.autoapp.util.DeviceUtil;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class MyFavFragment extends LazyFragment implements CarListAdapter.CarDetailListEvent, View.OnClickListener, AdapterView.OnItemClickListener{

	/***
	 * log tag
	 */
	protected static String TAG = MyFavFragment.class
			.getSimpleName();
	/***
	 * 数据对象
	 */
	protected List<JsonObject> dataArray = new ArrayList<JsonObject>();
	/***
	 * 车源列表
	 */
	protected ListView listview;
	/***
	 * 车源列表adapter
	 */
	protected BaseAdapter baseAdapter;
	
	/***
	 * 是否准备完成
	 */
	protected boolean isPrepared;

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
    
  
    /**
     * Created once and reused, but registered again in each onCreateView.
     */
    private ListenerBroadcastReceiver receiver;
    class ListenerBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent != null) {
				String action = intent.getAction();
				if ("n_fav_event_refresh".equals(action)
						|| "n_fav_event".equals(action)) {
					
					// loadData is posted to the receiving thread's looper instead of running
					// inside onReceive.
					Handler handler = new Handler();
					handler.post(new Runnable() {
						@Override
						public void run() {
							loadData();
						}
					});
				}
			}
		}
	}
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

    	View view = inflater.inflate(R.layout.my_favourite_fragment, null);
    	listview = (ListView) view.findViewById(R.id.sv);
    	listview.setOnItemClickListener(this);
    	nothingLy = (LinearLayout) view.findViewById(R.id.nothing_ly);
    	noTitleView = (TextView) view.findViewById(R.id.no_title);
	    /***
	     * 无数据提示内容
	     */
	    noTxtView = (TextView) view.findViewById(R.id.no_txt);
	    /***
	     * 跳转搜索按钮
	     */
	    noBtn = (Button) view.findViewById(R.id.no_btn);

	    noTitleView.setText(getActivity().getString(R.string.UserInfo_nofav));
	    noTxtView.setText(getActivity().getString(R.string.UserInfo_searchcar));
	    noBtn.setOnClickListener(this);

	    // The adapter must exist before any loadData call, because loadData notifies it.
	    baseAdapter = getAdapter();
	    
	    listview.setAdapter(baseAdapter);

        isPrepared = true;
        
		if (receiver == null)
			receiver = new ListenerBroadcastReceiver();
		LocalBroadcastManager manager = LocalBroadcastManager
				.getInstance(getActivity());
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("n_fav_event_refresh");
		intentFilter.addAction("n_fav_event");
		manager.registerReceiver(receiver, intentFilter);
        	
		return view;
    }

    @Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    	
    	// lazyLoad loads only when the view is prepared and the inherited isVisible flag is set.
    	lazyLoad();
    }
    
    /**
     * Protected so a subclass can supply another adapter. Whatever it returns is what loadData and
     * carLike notify.
     */
    protected BaseAdapter getAdapter(){
    	return new CarAdapter(getActivity(), dataArray, MyFavFragment.this,
				DeviceUtil.getScreenSize(getActivity()));
    }
    
	
	/**
	 * Rows use car_list_coverflow_item, and getView delegates every row to CarListAdapter's
	 * getContentView.
	 */
	class CarAdapter extends CarListAdapter{

		public CarAdapter(Context context, List<JsonObject> data,
				CarListAdapter.CarDetailListEvent event, int[] scremSize) {
			super(context, data, event, R.layout.car_list_coverflow_item, scremSize);
		}

		@Override
		public int getCount() {
			return super.getCount();
		}

		@Override
		public View getView(int i, View convertView, ViewGroup viewGroup) {
			return getContentView(i, convertView, viewGroup);
		}

	}

	@Override
	protected void lazyLoad() {
		if (!isPrepared || !isVisible) {
			return;
		}
		
		loadData();
	
	}
	
	@Override
	public View getScrollableView() {
		return listview;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
		// Position i indexes dataArray directly, and the car goes to the detail screen as its JSON
		// text under "car".
		if(dataArray.size()>0){
			JsonObject jsonObject = dataArray.get(i);
			if(jsonObject!=null){
				String carInfo = jsonObject.toString();
				Intent intent = new Intent(this.getActivity(),
						CarDetailActivity.class);
				intent.putExtra("car", carInfo);
				startActivity(intent);
			}
		}
		
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.no_btn:
			BroadcastManager.broadCastMainTabChane(this.getActivity(), 0);
			break;
		}
	}

	protected void loadData(){

		List<JsonObject> objectList = AppConfig
				.getCarFavorites();
		// With no favourites the rows are cleared and the empty-state layout is shown.
		if (objectList == null || objectList.size() == 0) {
			nothingLy.setVisibility(View.VISIBLE);
			dataArray.clear();
			baseAdapter.notifyDataSetChanged();
			return;
		}

		nothingLy.setVisibility(View.GONE);

		if (objectList == null) {
			dataArray.clear();
		} else {
			dataArray.clear();
			dataArray.addAll(objectList);
		}

		baseAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void carLike(final JsonObject jsonObject, boolean isFav) {
		ECAlertDialog dialog = new ECAlertDialog(
				getActivity());
		dialog.setTitle(getString(R.string.UserInfo_remove));
		dialog.setMessage(getString(R.string.UserInfo_reove_desc));
		dialog.setButton(0,
				R.string.UserInfo_cancel, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						baseAdapter.notifyDataSetChanged();
						
					}
				});
		dialog.setButton(2,
				R.string.UserInfo_delete, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						dataArray.remove(jsonObject);
						baseAdapter.notifyDataSetChanged();
						if(dataArray.size()==0){
							nothingLy.setVisibility(View.VISIBLE);
						}
						AppConfig.removeCarFavorite(jsonObject);
						BroadcastManager.broadCastFavEventRefresh(getActivity(), -1);
					}
				});
		dialog.show();
	}

	@Override
	 public void onDestroyView() {
		// Unregisters the receiver that onCreateView registered with the same manager.
		LocalBroadcastManager manager = LocalBroadcastManager.getInstance(getActivity());
	     if(receiver!=null) manager.unregisterReceiver(receiver);

		super.onDestroyView();
	}

	@Override
	public void onItemClick(JsonObject jsonObject) {
		if(jsonObject!=null){
			String carInfo = jsonObject.toString();
			Intent intent = new Intent(this.getActivity(),
					CarDetailActivity.class);
			intent.putExtra("car", carInfo);
			startActivity(intent);
		}
		
	}
}
