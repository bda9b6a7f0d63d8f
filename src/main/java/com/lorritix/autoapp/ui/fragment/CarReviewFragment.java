/*
 * Lists the car's reviews from the comments array in the host CarDetailActivity's carInfo, under a
 * header row that shows their count. Row 0 is the header and row n shows comment n-1, so the
 * adapter count is always one more than the list size, and a car with no reviews still shows the
 * header. updateData refills the list from the activity and needs the adapter to be set first.
 */
package com.lorritix.autoapp.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorritix.autoapp.R;
import com.lorritix.autoapp.ui.CarDetailActivity;
import com.lorritix.autoapp.ui.view.HeadLinearLayout;
import com.lorritix.autoapp.ui.view.ItemLinearLayout;
import com.lorritix.autoapp.util.DateUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CarReviewFragment extends ScrollAbleFragment implements View.OnClickListener{
    private ListView scrollView;
    private CarCommentAdapter adapter;
    private final String TAG = CarReviewFragment.class
			.getSimpleName();
    /**
     * Filled only by updateData and read by the adapter.
     */
    private List<JsonObject> commentList=new ArrayList<JsonObject>();
    
    public static CarReviewFragment newInstance() {
    	CarReviewFragment fragment = new CarReviewFragment();
        return fragment;
    }

    public CarReviewFragment() {

    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.car_review_fragment, null);
        initView(view);
        return view;
    }
    private void initView(View view) {
        scrollView = (ListView)view.findViewById(R.id.sv);
		
		// The adapter is set before updateData, which calls notifyDataSetChanged on it.
		adapter=new CarCommentAdapter(getActivity());
		scrollView.setAdapter(adapter);
		updateData();
    }

	@Override
	public void onClick(View v) {

	}

	/**
	 * Expects the host activity's carInfo to be set. The list is cleared first so repeated calls
	 * do not duplicate comments. A comments value that is missing, null or not an array leaves the
	 * list empty, and each element must be an object.
	 */
	public void updateData() {
		commentList.clear();
		//comments
		JsonElement commentElment = ((CarDetailActivity)getActivity()).carInfo.get("comments");
		if(commentElment != null && !commentElment.isJsonNull() && commentElment.isJsonArray()){
			JsonArray jsonArray = commentElment.getAsJsonArray();
			for (int i=0;i<jsonArray.size();i++){
				commentList.add(jsonArray.get(i).getAsJsonObject());
			}
		}
		adapter.notifyDataSetChanged();
	}

	@Override
    public View getScrollableView() {
        return scrollView;
    }
    
    
    class CarCommentAdapter extends BaseAdapter{

    	private Context context;
    	private LayoutInflater inflater;
    	public CarCommentAdapter(Context context){
    		this.context=context;
    		inflater=LayoutInflater.from(context);
    	}
    	@Override
    	public int getCount() {
    		int reviewCount=commentList.size();
    		// One extra row for the header: 3 comments give 4 rows.
    		return reviewCount+1;
    	}

    	@Override
    	public Object getItem(int position) {
    		return null;
    	}

    	@Override
    	public long getItemId(int position) {
    		return 0;
    	}

    	@Override
    	public View getView(int position, View convertView, ViewGroup parent) {
    		if(position==0){
    			ViewHolderHead viewHolder=null;
    			// Both row kinds share one recycle pool, so a view is reused only if it is the
    			// right layout class and holds the matching holder; otherwise a fresh one is
    			// inflated.
    			if (convertView != null && (convertView instanceof HeadLinearLayout)
    					&& convertView.getTag() instanceof ViewHolderHead) {
    				viewHolder= (ViewHolderHead) convertView.getTag();
    			} else {
    				convertView = inflater.inflate(R.layout.car_detail_info_item_head, null);
    				viewHolder=new ViewHolderHead();
    				viewHolder.titleView = (TextView) convertView.findViewById(R.id.title);
    				viewHolder.imageView = (ImageView) convertView.findViewById(R.id.imageview);
    				convertView.setTag(viewHolder);
    			}
    			int headResId=R.drawable.search_reviews;
    			String titleStr= getString(R.string.CarBaseInfo_REVIEWS);
    			
    			int reviewCount=commentList.size();
    			// The count is appended in brackets, so 3 comments add (3).
    			titleStr+="("+reviewCount+")";
    			viewHolder.titleView.setText(titleStr);
    			viewHolder.imageView.setImageResource(headResId);
    		}else{
    			ViewHolder viewHolder=null;
    			if (convertView != null && (convertView instanceof ItemLinearLayout) 
    					&& convertView.getTag()instanceof ViewHolder) {
    				viewHolder= (ViewHolder) convertView.getTag();
    			} else {
    				convertView = inflater.inflate(R.layout.car_detail_review_item, null);
    				viewHolder=new ViewHolder();
    				viewHolder.titleView = (TextView) convertView.findViewById(R.id.title);
    				viewHolder.txtView = (TextView) convertView.findViewById(R.id.text);
    				viewHolder.lineView = (ImageView) convertView.findViewById(R.id.line);
    				convertView.setTag(viewHolder);
    			}
    			
    			// Shifted by one to skip the header row.
    			JsonObject jsonObject=commentList.get(position-1);
    			String title="";
    			String resultDate="";
    			String content="";
    			
    			// comment_author
    			JsonElement author = jsonObject.get("comment_author");
    			if(author != null && !author.isJsonNull()) {
    				title=author.getAsString();
    			}

    			JsonElement datetime = jsonObject.get("comment_date");
    			if(datetime != null && !datetime.isJsonNull()) {
    				String datetimeStr=datetime.getAsString();
    				try{
    					// Reformats from yyyy-MM-dd HH:mm:ss to MMM d , yyyy; a parse failure is
    					// printed and leaves the date empty.
    					Date oldDate=DateUtil.getDate(datetimeStr, "yyyy-MM-dd HH:mm:ss");
    					resultDate=DateUtil.strTimeFormat(oldDate,"MMM d , yyyy");
    				}catch(Exception e){
    					e.printStackTrace();
    				}
    			}

    			// comment_content
    			JsonElement detailEle = jsonObject.get("comment_content");
    			if(detailEle != null && !detailEle.isJsonNull()) {
    				content=detailEle.getAsString();
    			}

    			// A missing author or date leaves a blank in the text instead of failing.
    			String headStr = String.format("by %s  on  %s ", title, resultDate);
    			viewHolder.titleView.setText(headStr);

    			viewHolder.txtView.setText(content);

    			// Set on every bind because the view may be recycled.
    			viewHolder.lineView.setVisibility(View.VISIBLE);
    		}
    		return convertView;
    	}

    	class ViewHolderHead{
    		public TextView titleView;
    		public ImageView imageView;
    	}
    	
    	class ViewHolder{
    		public TextView titleView;
    		public TextView txtView;
    		public ImageView lineView;
    	}
    }
}
