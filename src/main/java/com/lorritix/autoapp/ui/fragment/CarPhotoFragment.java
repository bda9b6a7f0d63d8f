/*
 * Shows the car's thumbnail photos, taken from the host CarDetailActivity's carInfo, as a grid of
 * square cells sized to fit four per row, with Glide loading each image. Tapping a cell opens
 * AtlasShowActivity with the whole photos_main array as a JSON string and the tapped grid
 * position.
 */
package com.lorritix.autoapp.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.lorritix.autoapp.App;
import com.lorritix.autoapp.R;
import com.lorritix.autoapp.ui.AtlasShowActivity;
import com.lorritix.autoapp.ui.CarDetailActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.util.Util;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class CarPhotoFragment extends ScrollAbleFragment implements AdapterView.OnItemClickListener {
    private GridView scrollView;

	private List<String> photoList=new ArrayList<String>();
	
    public static CarPhotoFragment newInstance() {
        return new CarPhotoFragment();
    }

    public CarPhotoFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.car_photo_fragment, null);
        initView(view);
        return view;
    }

    /**
     * Cell height is set equal to the computed width, so the cells are square.
     */
    private int thumbHeight;
    private void initView(View view) {
        scrollView = (GridView)view.findViewById(R.id.sv);
		CarDetailActivity act = (CarDetailActivity) getActivity();
		// Four cells and three gaps of padding_4 share the screen width: at 1080 px with an 8 px
		// gap, each cell is (1080-24)/4 = 264 px.
		int width = (CarDetailActivity.screenWidth-getResources().getDimensionPixelOffset(R.dimen.padding_4)*3)/4;
		thumbHeight= width;
		JsonObject jsonObject = ((CarDetailActivity)getActivity()).carInfo;
		JsonElement jsonElement = jsonObject==null ?null:jsonObject.get("photos_thumb");
		// A recreated view fills the list afresh.
		photoList.clear();
		// A missing or JSON-null photos_thumb leaves the grid empty.
		if(jsonElement != null && !jsonElement.isJsonNull()) {
			JsonArray jsonArray = jsonElement.getAsJsonArray();
			if(jsonArray != null){
				for (int i=0;i<jsonArray.size();i++){
					photoList.add(jsonArray.get(i).getAsString());
				}
			}
		}

		GridAdapter adapter = new GridAdapter();
        scrollView.setAdapter(adapter);
        scrollView.setOnItemClickListener(this);
    }
    
    /**
     * Passes the grid index as position. Any failure, such as photos_main not being an array, is
     * only printed.
     */
    @Override
 	public void onItemClick(AdapterView<?> parent, View view, int position,
 			long id) {
 		try{
 			Gson gson = new Gson();
 			JsonObject jsonObject = ((CarDetailActivity)getActivity()).carInfo;
 			JsonElement jsonElement = jsonObject==null ?null:jsonObject.get("photos_main");
 			if(jsonElement != null && !jsonElement.isJsonNull()) {
 				JsonArray jsonArray = jsonElement.getAsJsonArray();
 				String atlas = jsonArray.toString();
 				Intent intent = new Intent(getActivity(),AtlasShowActivity.class);
 				intent.putExtra("position", position);
 				intent.putExtra("atlas", atlas);
 				startActivity(intent);
 			}
 		}catch(Exception e){
 			e.printStackTrace();
 		}
 	}

    @Override
    public View getScrollableView() {
        return scrollView;
    }
    
	/**
	 * Reads photoList directly. getItem returns null and the id is the position, so callers work
	 * from the position.
	 */
	class GridAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return photoList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder viewHolder=null;
			if (convertView == null){
				viewHolder=new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.car_detail_photo_item, null);
				viewHolder.imageView = (ImageView) convertView.findViewById(R.id.imageview);
				// The height is set only when a cell is inflated; recycled cells keep it.
				android.view.ViewGroup.LayoutParams params = viewHolder.imageView.getLayoutParams();
				params.height=thumbHeight;
				
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder)convertView.getTag();
			}
			
			// Glide is called only on the main thread, with the application context, so the loads
			// are not tied to this fragment's lifecycle.
			if (Util.isOnMainThread()) {
				Glide.with(App.getInstance().getApplicationContext()).load(photoList.get(position)).placeholder(R.drawable.default_banner_bg).fitCenter().into(viewHolder.imageView);
			}
		
			return convertView;
		}
		
		class ViewHolder{
			public ImageView imageView;
		}
		
	}
}
