/*
 * Binds video posts, held as Gson JsonObjects, to list rows and handles each row's play button.
 * getContentView reads the duration, video URL and cover image either from top-level fields or
 * from meta_post_type.post_type_values, copying found values to the top level. It also writes
 * is_youtube, youtube_video_id and list_position onto the record. onClick is set on every play
 * button and reads that data back through the button's tag. YouTube records go to the
 * VideoPlayEvent callback, while others reveal the row's JCVideoPlayerStandard and start it. The
 * class is abstract and does not implement getView.
 */
package com.lorritix.autoapp.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorritix.autoapp.R;
import com.lorritix.autoapp.util.AppConfig;
import com.lorritix.autoapp.util.Strings;
import com.bumptech.glide.Glide;
import com.bumptech.glide.util.Util;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.util.List;

public abstract class VideoDetailAdapter extends BaseAdapter implements View.OnClickListener {

	protected Context context;
	protected List<JsonObject> dataArray;
	protected int layoutResId;
	protected int[] screenSize;
	protected VideoPlayEvent event;

	public VideoDetailAdapter(Context context, List<JsonObject> data,
			int layoutResId,VideoPlayEvent event, int[] screenSize) {
		this.context = context;
		this.dataArray = data;
		this.layoutResId = layoutResId;
		this.screenSize = screenSize;
		this.event = event;
	}

	@Override
	public int getCount() {
		return dataArray == null ? 0 : dataArray.size();
	}

	@Override
	public Object getItem(int position) {
		return dataArray == null ? null : dataArray.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("unchecked")
	public View getContentView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(layoutResId, null);
			viewHolder.videoplayer = (JCVideoPlayerStandard) convertView.findViewById(R.id.videoplayer);
			viewHolder.videoImage = (ImageView) convertView.findViewById(R.id.imageview);
			viewHolder.flagImage = (ImageView) convertView.findViewById(R.id.read_flag);
			viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			viewHolder.tvTime = (TextView) convertView.findViewById(R.id.time);
			viewHolder.coverView=(TextView)convertView.findViewById(R.id.read_cover);
			viewHolder.btnPlay = (ImageButton) convertView.findViewById(R.id.play);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
			// A recycled row may hold a child tagged youtube_player_layout, which is removed
			// before rebinding; the cast requires the row's root view to be a RelativeLayout.
			View view = convertView.findViewWithTag("youtube_player_layout");
			if(view != null){
				((RelativeLayout)convertView).removeView(view);
			}
		}

		JsonObject obj = (JsonObject) getItem(position);

		JsonObject subObj = obj.get("post").getAsJsonObject();
		JsonElement ele = subObj.get("post_title");
		viewHolder.tvTitle.setText(ele == null || TextUtils.isEmpty(ele.getAsString()) ? ""
								: ele.getAsString());

		long postId = subObj.get("ID").getAsLong();
		boolean isRead = false;
		List<Long> videoReadFlag = AppConfig.getVideoReadFlag();
		if (videoReadFlag != null) {
			isRead = videoReadFlag.contains(postId);
		}
		
		String videoPath = "";
		int duration = 0;
		String vieoConverImg="";
		
		// A top-level video_duration_second marks a record flattened by an earlier bind. If the
		// nested values lack that key, this nested path runs again on the next bind.
		if(!obj.has("video_duration_second")){
			ele = obj.get("meta_post_type");
			JsonObject metaObj = null;
			if(ele != null && !ele.isJsonNull()){
				metaObj = ele.getAsJsonObject();
			}
			
			JsonObject postTypeValues = null;
			if(metaObj != null){
				ele = metaObj.get("post_type_values");
				if(ele != null && !ele.isJsonNull()){
					postTypeValues = ele.getAsJsonObject();
				}
			}
			
			if(postTypeValues != null){
				ele = postTypeValues.get("video_duration_second");
				if(ele != null && !ele.isJsonNull()){
					duration = ele.getAsInt();
					// Copying the value to the top level lets later binds of the same record skip
					// the nested lookup.
					obj.addProperty("video_duration_second", duration);
				}
				
				ele = postTypeValues.get("video");
				if(ele != null && !ele.isJsonNull()){
					videoPath = ele.getAsString();
					obj.addProperty("video", videoPath);
				}
				
				ele = postTypeValues.get("video_cover_image");
				if(ele != null && !ele.isJsonNull()){
					vieoConverImg = ele.getAsString();
					obj.addProperty("video_cover_image", vieoConverImg);
				}
				
			}
			
		}else{
			// On this path the top-level duration must be numeric, because it is read without a
			// null check.
			duration = obj.get("video_duration_second").getAsInt();
			ele = obj.get("video");
			if(ele != null && !ele.isJsonNull()){
				videoPath = ele.getAsString();
			}
			
			ele = obj.get("video_cover_image");
			if(ele != null && !ele.isJsonNull()){
				vieoConverImg = ele.getAsString();
			}
		}
		
		// If no duration was found it stays 0, and the label reads "0".
		viewHolder.tvTime.setText(timeFormat(duration));
		
		// The adapter is the listener for every row's button; turning focus off keeps the button
		// from taking focus away from the row.
		viewHolder.btnPlay.setOnClickListener(this);
		viewHolder.btnPlay.setFocusable(false);
		// The button is made visible on every bind, because onClick hides it when the embedded
		// player starts.
		viewHolder.btnPlay.setVisibility(View.VISIBLE);
		
		if (isRead) {
			viewHolder.flagImage.setVisibility(View.VISIBLE);
			viewHolder.coverView.setVisibility(View.VISIBLE);
			viewHolder.tvTime.setTextColor(context.getResources().getColor(R.color.video_time_alaph_5));
		} else {
			viewHolder.flagImage.setVisibility(View.GONE);
			viewHolder.coverView.setVisibility(View.GONE);
			viewHolder.tvTime.setTextColor(context.getResources().getColor(R.color.video_time_alaph_0));
		}
	
		
		
		String imgUrl="";
		ele = obj.get("featured_image");
		if (ele != null && !ele.isJsonNull()) {
			imgUrl = ele.getAsString();
		}
		
		// When featured_image is missing or empty, the video cover image is shown instead.
		if(Strings.isNullOrEmpty(imgUrl)){
			imgUrl=vieoConverImg;
		}
		
		if(Util.isOnMainThread()) {
			Glide.with(context).load(imgUrl).placeholder(R.drawable.default_banner_bg).into(viewHolder.videoImage);
		}
		
		// The embedded player starts hidden on every bind; only onClick shows it.
		viewHolder.videoplayer.setVisibility(View.GONE);
		
		if(!TextUtils.isEmpty(videoPath) && videoPath.startsWith("https://www.youtube.com/watch?v=")){
			obj.addProperty("is_youtube", true);
			String videoId = videoPath.substring("https://www.youtube.com/watch?v=".length());
			obj.addProperty("youtube_video_id", videoId);
			viewHolder.btnPlay.setTag(obj);
		}else{
			// For any other path, including an empty one, the button tag holds the player and the
			// player tag holds the record. onClick uses this to tell the two cases apart.
			obj.addProperty("is_youtube", false);
			viewHolder.videoplayer.setUp(videoPath, viewHolder.tvTitle.getText().toString());
			viewHolder.btnPlay.setTag(viewHolder.videoplayer);
			viewHolder.videoplayer.setTag(obj);
		}
		
		// Rewritten on every bind, so it holds the last position at which this record was shown.
		obj.addProperty("list_position",position);
		return convertView;
	}
	
	/**
	 * Minutes and seconds are zero-padded. For example 3725 gives "1:02:05", 125 gives "02:05", and
	 * 60 or less gives bare seconds such as "60".
	 */
	private String timeFormat(int duration){
		String timeString = null;
		if (duration >= 3600) {
			int hourLong = duration / 3600;
			int minuteLong = (duration % 3600) / 60;
			int secondLong = duration % 60;
			timeString = String.format("%d:%02d:%02d", hourLong, minuteLong,
					secondLong);
		} else if (duration > 60) {
			// Because duration is below 3600 here, the minute part is 1 to 59.
			int minuteLong = (duration % 3600) / 60;
			int secondLong = duration % 60;
			timeString = String.format("%02d:%02d", minuteLong, secondLong);
		} else {
			timeString = String.format("%d", duration);
		}
		return timeString;
	}
	
	@Override
	public void onClick(View v) {
		if(v instanceof ImageButton){
			JsonObject tag = null;
			JCVideoPlayerStandard videoplayer = null;
			RelativeLayout parentRelativeLayout = null;
			Object tagObject= v.getTag();
			// A player tag marks a non-YouTube row, and its record is read from the player.
			// Otherwise the tag is the record itself, and the button's parent layout is handed to
			// the callback.
			if(tagObject instanceof JCVideoPlayerStandard){
				videoplayer = (JCVideoPlayerStandard)tagObject;
				tag =	(JsonObject)videoplayer.getTag();
			}else{
				tag = (JsonObject)tagObject;
				parentRelativeLayout = (RelativeLayout)v.getParent();
			}
			JsonElement ele = tag.get("is_youtube");
			// The layout stays null on the player path; only the YouTube branch passes it on.
			if(ele.getAsBoolean()){
				if(this.event != null){
					this.event.onPlayClick(tag,parentRelativeLayout);
				}
			}else{
				// The button is hidden and the player shown, then a click on its start button
				// begins playback.
				v.setVisibility(View.GONE);
				videoplayer.setVisibility(View.VISIBLE);
				videoplayer.startButton.performClick();			
			}
		}
	}
	
	/**
	 * Called when a YouTube row's play button is clicked, with the record, which carries
	 * youtube_video_id and list_position, and the button's parent layout.
	 */
	public interface VideoPlayEvent {

		public void onPlayClick(JsonObject source,View parentLayout);

	}

	class ViewHolder {
		public JCVideoPlayerStandard videoplayer;
		public ImageView videoImage;
		public ImageView flagImage;
		public TextView tvTitle;
		public TextView tvTime;
		public TextView coverView;
		public ImageButton btnPlay;
	}

}
