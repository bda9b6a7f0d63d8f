/*
 * Binds deal records, held as Gson JsonObjects, to list rows. getContentView inflates a row or
 * reuses a recycled one, keeping its child views in a ViewHolder stored as the view tag. It then
 * loads the featured image with Glide, sets the title, and shows or hides the read flag and cover
 * by checking the post ID against AppConfig's list of read deals. The class is abstract and does
 * not supply getView, so a concrete subclass must implement it and can pass row building on to
 * getContentView.
 */
package com.lorritix.autoapp.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorritix.autoapp.R;
import com.lorritix.autoapp.util.AppConfig;
import com.bumptech.glide.Glide;
import com.bumptech.glide.util.Util;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

public abstract class DealsDetailAdapter extends BaseAdapter {

	protected Context context;
	protected List<JsonObject> dataArray;
	protected int layoutResId;
	protected int[] screenSize;

	public DealsDetailAdapter(Context context, List<JsonObject> data,
			int layoutResId, int[] screenSize) {
		this.context = context;
		this.dataArray = data;
		this.layoutResId = layoutResId;
		this.screenSize = screenSize;
	}

	@Override
	public int getCount() {
		return dataArray == null ? 0 : dataArray.size();
	}

	@Override
	public Object getItem(int position) {
		// A non-null list does not guard the index, so position must be below getCount().
		return dataArray == null ? null : dataArray.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position serves as the item id, so an item's id changes when items before it are
		// added or removed.
		return position;
	}

	public View getContentView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// With no recycled row, the layout is inflated and its children are looked up once; later
		// binds of that row fetch them back from the tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(layoutResId,
					null);
			viewHolder.dealImage = (ImageView) convertView
					.findViewById(R.id.imageview);
			viewHolder.flagImage = (ImageView) convertView
					.findViewById(R.id.read_flag);
			viewHolder.tvTitle = (TextView) convertView
					.findViewById(R.id.title);
			viewHolder.coverView=(TextView)convertView.findViewById(R.id.read_cover);
			convertView.setTag(viewHolder);
		} else {

			viewHolder = (ViewHolder) convertView.getTag();

		}

		AppConfig.getCarSearchOptions();

		JsonObject obj = (JsonObject) getItem(position);

		JsonElement ele = obj.get("featured_image");
		// No image load starts when featured_image is absent or JSON null, or when the call is not
		// on the main thread.
		if (ele != null && !ele.isJsonNull()) {
			if (Util.isOnMainThread()) {
				Glide.with(context).load(ele.getAsString())
						.placeholder(R.drawable.default_banner_bg)
						.into(viewHolder.dealImage);
			}
		}

		// Each record must hold a post object with an ID field; a missing or empty post_title
		// shows as an empty title.
		JsonObject subObj = obj.get("post").getAsJsonObject();
		ele = subObj.get("post_title");
		viewHolder.tvTitle
				.setText(ele == null || TextUtils.isEmpty(ele.getAsString()) ? ""
						: ele.getAsString());

		long dealId = subObj.get("ID").getAsLong();
		boolean isRead = false;
		
		List<Long> dealsReadFlag = AppConfig.getDealsReadFlag();
		// A deal counts as read only when the stored list exists and contains this ID; otherwise
		// the flag and cover are set to GONE, which also clears them on a recycled row.
		if (dealsReadFlag != null) {
			isRead = dealsReadFlag.contains(dealId);
		}
		if (isRead) {
			viewHolder.flagImage.setVisibility(View.VISIBLE);
			viewHolder.coverView.setVisibility(View.VISIBLE);
		} else {
			viewHolder.flagImage.setVisibility(View.GONE);
			viewHolder.coverView.setVisibility(View.GONE);
		}

		return convertView;
	}

	class ViewHolder {
		public ImageView dealImage;
		public ImageView flagImage;
		public TextView tvTitle;
		public TextView coverView;
	}

}
