/*
 * Shows a dealer's profile as a fixed fourteen-row list inside a child ListFragment, with the
 * dealer data read once from the hosting CarDetailActivity. CarSellerAdapter picks each row's
 * layout by position: a company card, section headers, an embedded Google map, contact fields, a
 * description, and a horizontal strip of the dealer's cars filled by GalleryAdapter. Map rows add
 * their MapView to a shared list so the fragment can pass resume, pause and destroy on to them,
 * and a recycler listener blanks a map when its row scrolls off. Taps open the map screen, a car's
 * detail screen or the account screen, or toggle a favorite.
 */
package com.lorritix.autoapp.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.ListFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorritix.autoapp.App;
import com.lorritix.autoapp.R;
import com.lorritix.autoapp.dataModel.DealerInfo;
import com.lorritix.autoapp.dataModel.DealerInfoResult;
import com.lorritix.autoapp.dataModel.DealerPublishCar;
import com.lorritix.autoapp.ui.AccountActivity;
import com.lorritix.autoapp.ui.CarDetailActivity;
import com.lorritix.autoapp.ui.MapActivity;
import com.lorritix.autoapp.ui.common.WrapLinearLayoutManager;
import com.lorritix.autoapp.ui.view.DescLinearLayout;
import com.lorritix.autoapp.ui.view.HeadLinearLayout;
import com.lorritix.autoapp.ui.view.ItemLinearLayout;
import com.lorritix.autoapp.ui.view.ItemMapLinearLayout;
import com.lorritix.autoapp.ui.view.ItemSellerLinearLayout;
import com.lorritix.autoapp.ui.view.YouLikeLinearLayout;
import com.lorritix.autoapp.util.AppConfig;
import com.lorritix.autoapp.util.BroadcastManager;
import com.lorritix.autoapp.util.SnackBarUtil;
import com.lorritix.autoapp.util.ToolsUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.util.Util;
import com.github.mrengineer13.snackbar.SnackBar;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CarSellerFragment extends ScrollAbleFragment implements View.OnClickListener {
	private final String TAG = CarSellerFragment.class.getSimpleName();
	private CarSellerAdapter adapter;
	private ListFragment mList;
	private ListView scrollView;
	private LinearLayout snckbarLy;
	/**
	 * Shared by both adapters and read fresh on every bind, so a null here only yields empty text,
	 * zero counts and an empty gallery.
	 */
	private DealerInfoResult dealerInfoResult;
	/**
	 * Every MapView the map rows inflated; each is told of this fragment's resume and pause, and
	 * destroyed with its view.
	 */
	private List<MapView> mapViews = new ArrayList<>();

	public CarSellerFragment() {
	}

	public static CarSellerFragment newInstance() {
		CarSellerFragment fragment = new CarSellerFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.car_seller_fragment, null);
		initView(view);
		return view;
	}

	/**
	 * Must run inside onCreateView because the child ListFragment is looked up in the layout just
	 * inflated.
	 */
	private void initView(View view) {
		// The cast ties this fragment to CarDetailActivity as its host; any other activity fails
		// with a ClassCastException here.
		dealerInfoResult = ((CarDetailActivity) getActivity()).dealerInfoResult;
		snckbarLy = (LinearLayout) view.findViewById(R.id.snack_bar);
		FragmentManager fm = getChildFragmentManager();
		mList = (ListFragment) fm.findFragmentById(R.id.list);
		scrollView = mList.getListView();
		// Strips the list's own dividers, overscroll glow, selector highlight and scrollbar so the
		// rows' own layouts supply all the visuals.
		scrollView.setDivider(null);
		scrollView.setCacheColorHint(Color.TRANSPARENT);
		scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		scrollView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		scrollView.setVerticalScrollBarEnabled(false);
		adapter = new CarSellerAdapter(getActivity());
		mList.setListAdapter(adapter);
		// Without this listener a scrapped map row would keep its markers and tiles until it is
		// rebound.
		scrollView.setRecyclerListener(mRecycleListener);
	}

	private AbsListView.RecyclerListener mRecycleListener = new AbsListView.RecyclerListener() {
		@Override
		public void onMovedToScrapHeap(View view) {
			// Only map rows carry a ViewHolderMap tag; every other scrapped row is ignored. The
			// map may still be null if onMapReady has not fired yet.
			Object holder = view.getTag();
			if (holder != null && holder instanceof CarSellerAdapter.ViewHolderMap) {
				CarSellerAdapter.ViewHolderMap viewHolderMap = (CarSellerAdapter.ViewHolderMap) holder;
				if (null != viewHolderMap.map) {
					viewHolderMap.map.clear();// 清除已有的图层
					viewHolderMap.map.setMapType(GoogleMap.MAP_TYPE_NONE);// 设置部分属性，隐藏可见
				}
			}
		}
	};


	/**
	 * Hands the inner ListView to ScrollAbleFragment as the view that scrolls.
	 */
	@Override
	public View getScrollableView() {
		return scrollView;
	}

	@Override
	public void onResume() {
		// The fragment resumes first, then each registered map, mirroring the reverse order in
		// onPause.
		super.onResume();
		for (MapView mapView : mapViews) {
			mapView.onResume();
		}
	}

	@Override
	public void onPause() {
		// Maps are paused before the fragment itself pauses.
		for (MapView mapView : mapViews) {
			mapView.onPause();
		}
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		for (MapView mapView : mapViews) {
			mapView.onDestroy();
		}
		// Clearing the list lets a recreated view start with no stale MapViews.
		mapViews.clear();
		super.onDestroyView();
	}

	@Override
	public void onClick(View view) {

	}


	/**
	 * Feeds the horizontal car strip in the last row; a new instance is built on every bind of
	 * that row, so its list always reflects the current dealerInfoResult.
	 */
	class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder> implements View.OnClickListener {
		private List<JsonObject> list;
		private LayoutInflater mInflater;
        private int w, h;//进行缩放，优化显示
		public GalleryAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
            w = getResources().getDimensionPixelOffset(R.dimen.you_may_like_photo_w);
            h = getResources().getDimensionPixelOffset(R.dimen.you_may_like_photo_h);
			// The strip lists the dealer's published cars, capped at show_number when that is
			// positive.
			DealerPublishCar data  =dealerInfoResult == null ? null : dealerInfoResult.getDealer_publish_cars();
			list = data == null ? null : data.getUsercars_list();
			// Example: 12 cars with show_number 5 leaves subList(0, 5), five items; a null, zero
			// or negative show_number keeps the whole list.
			if (list != null && data.getShow_number() != null && data.getShow_number() > 0) {
				if (list.size() > data.getShow_number()) {
					list = list.subList(0, data.getShow_number());
				}
			}
		}

		@Override
		public int getItemCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
			View view = mInflater.inflate(R.layout.you_may_like_item, viewGroup, false);
			ViewHolder viewHolder = new ViewHolder(view);
			return viewHolder;
		}

		@Override
		public void onBindViewHolder(ViewHolder viewHolder, int i) {
			JsonObject data = list.get(i);
			// Writes the row index into the shared JsonObject itself, so the index travels with
			// the car when it is passed on by a tap.
			data.addProperty("position", i);
			// Image, title, price and checkbox all share this adapter as listener and carry the
			// same car object as tag, which onClick reads back.
			viewHolder.bannerView.setOnClickListener(this);
			viewHolder.bannerView.setTag(data);
			JsonElement photoElment = data.get("photos_thumb");
			// A missing, JSON null or empty photos_thumb array shows the default banner; otherwise
			// only the first thumbnail is loaded.
			if (photoElment == null || photoElment.isJsonNull() || photoElment.getAsJsonArray().size() == 0) {
				viewHolder.bannerView.setImageResource(R.drawable.default_banner_bg);
			} else {
				Context context = App.getInstance().getApplicationContext();
				String url = photoElment.getAsJsonArray().get(0).getAsString();
				Picasso.with(context).load(url).placeholder(R.drawable.default_banner_bg).resize(w, h).into(viewHolder.bannerView);
			}

			JsonElement titleElement = data.get("post_title");
			viewHolder.titleView.setOnClickListener(this);
			viewHolder.titleView.setTag(data);
			viewHolder.titleView.setText(titleElement == null || titleElement.isJsonNull() || TextUtils.isEmpty(titleElement.getAsString()) ? "" : titleElement.getAsString());
			// The price sits in a nested "data" object under car_price.
			JsonObject objParser = null;
			if (data.get("data") != null) {
				objParser = data.get("data").getAsJsonObject();
			}
			JsonElement priceElement = (objParser == null ? null : objParser.get("car_price"));
			// Stays 0 when the price is absent, JSON null or not readable as a long, so such a car
			// shows a formatted zero.
			long price = 0;
			if (priceElement != null && !priceElement.isJsonNull()) {
				try {
					price = priceElement.getAsLong();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			viewHolder.priceView.setOnClickListener(this);
			viewHolder.priceView.setTag(data);
			viewHolder.priceView.setText(ToolsUtils.moneyFormat(price));
			viewHolder.checkBox.setOnClickListener(this);
			viewHolder.checkBox.setTag(data);
			// Reset first because holders are reused; it is turned on only when a signed-in user's
			// favorites contain a car with the same ID.
			viewHolder.checkBox.setChecked(false);
			if (App.getInstance().getUserInfo() != null) {
				List<JsonObject> list = AppConfig.getCarFavorites();
				if (list != null) {
					long id = data.get("ID").getAsLong();
					for (JsonObject json : list) {
						if (json.get("ID").getAsLong() == id) {
							viewHolder.checkBox.setChecked(true);
							break;
						}
					}
				}
			}
		}

		/**
		 * Holds the four views of one strip item so binding skips repeated lookups.
		 */
		public class ViewHolder extends RecyclerView.ViewHolder {
			ImageView bannerView;
			TextView titleView;
			TextView priceView;
			CheckBox checkBox;

			public ViewHolder(View itemView) {
				super(itemView);
				bannerView = (ImageView) itemView.findViewById(R.id.banner);
				titleView = (TextView) itemView.findViewById(R.id.title);
				priceView = (TextView) itemView.findViewById(R.id.price);
				checkBox = (CheckBox) itemView.findViewById(R.id.btn_like);
			}
		}

		/**
		 * The like checkbox is handled apart from the other views; a tap anywhere else on an item
		 * opens that car.
		 */
		@Override
		public void onClick(View view) {
			if (view.getId() == R.id.btn_like) {
				CheckBox checkBox = (CheckBox) view;
				if (App.getInstance().getUserInfo() == null) {
					// The tap has already flipped the box, so flipping it back leaves it unchanged
					// while the user is sent to sign in.
					checkBox.setChecked(checkBox.isChecked() ? false : true);
					startActivity(new Intent(getActivity(), AccountActivity.class));
				} else {
					final JsonObject jsonObject = (JsonObject) view.getTag();
					if (checkBox.isChecked()) {
						// Only statuses 1 and 0 get feedback here; any other value leaves the box
						// checked with no message.
						int status = AppConfig.addCarFavorites(jsonObject);
						if (status == 1) {
							// Status 1 means the car was added; the undo bar removes it again and
							// rebinds the strip so its checkbox clears.
							SnackBarUtil.favUndoBar(getActivity(), snckbarLy,
									new SnackBar.OnMessageClickListener() {
										@Override
										public void onMessageClick(Parcelable token) {
											AppConfig.removeCarFavorite(jsonObject);
											GalleryAdapter.this.notifyDataSetChanged();
										}
									});
						} else if (status == 0) {
							// Status 0 unchecks the box; the bar's action finishes this screen and
							// broadcasts a switch to the favorites tab.
							checkBox.setChecked(false);
							SnackBarUtil.favEditBar(getActivity(), snckbarLy,
									new SnackBar.OnMessageClickListener() {
										@Override
										public void onMessageClick(Parcelable token) {
											getActivity().finish();
											BroadcastManager.broadCastMyFavTabChane(getActivity());
										}
									});
						}

					} else {
						// Unchecking removes the car from favorites with no prompt.
						AppConfig.removeCarFavorite(jsonObject);
					}
				}
			} else {
				// The car's JSON is sent as the "car" extra to a new CarDetailActivity, opened
				// with a slide-in animation; views without a car tag do nothing.
				JsonObject data = (JsonObject) view.getTag();
				if (data != null) {
					String car = data.toString();
					Intent intent = new Intent(getActivity(), CarDetailActivity.class);
					intent.putExtra("car", car);
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
				}

			}
		}

	}

	/**
	 * Serves a fixed sequence of rows whose kind depends only on position; getItem carries no
	 * data, as every row reads dealerInfoResult directly.
	 */
	class CarSellerAdapter extends BaseAdapter implements View.OnClickListener {
		private Context context;
		private LayoutInflater inflater;

		public CarSellerAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
		}


		@Override
		public int getCount() {
			// Row layout: 0 company card; 1, 3, 10, 12 section headers; 2 map; 4 to 9 contact
			// fields; 11 description; 13 car strip.
			return 14;
		}

		@Override
		public Object getItem(int i) {
			return null;
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			// With the default single view type, the ListView may hand any recycled row to any
			// position, so each branch reuses the view only when both its class and its tag match
			// that row's kind and inflates a fresh one otherwise.
			ViewHolder itemHolder = null;
			boolean itemHolderNew = false;

			ViewHolderHead headHolder = null;
			boolean headHolderNew = false;

			ViewHolderDesc descHolder = null;
			boolean descHolderNew = false;

			ViewHolderWeek weeklHolder = null;
			boolean weekHolderNew = false;

			ViewHolderMap mapHolder = null;
			boolean mapHolderNew = false;

			ViewHolderLike likeHolder = null;
			boolean likeHolderNew = false;


			if (i == 0) {
				if (view != null && view instanceof ItemSellerLinearLayout && view.getTag() instanceof ViewHolderWeek) {
					weeklHolder = (ViewHolderWeek) view.getTag();
				} else {
					view = inflater.inflate(R.layout.car_detail_seller_week_item, null);
					if (!weekHolderNew) {
						weeklHolder = new ViewHolderWeek();
					}
					weeklHolder.titleView = (TextView) view.findViewById(R.id.title);
					weeklHolder.imageView = (ImageView) view.findViewById(R.id.imageview);
					weeklHolder.txtView = (TextView) view.findViewById(R.id.text);
					view.setTag(weeklHolder);
				}
				// With no dealer info the card keeps whatever its layout or a recycled binding
				// left in it.
				DealerInfo info =  dealerInfoResult == null ? null : dealerInfoResult.getDealer_info();
				if (info != null) {
					// Glide is called only on the main thread; elsewhere the logo is skipped while
					// name and counts are still set.
					if (Util.isOnMainThread()) {
						Glide.with(getActivity()).load(info.getCompany_logo()).placeholder(R.drawable.default_banner_bg).into(weeklHolder.imageView);
					}
					weeklHolder.titleView.setText(info.getCompanyname());
					weeklHolder.txtView.setText(String.format("%d %s        %d %s", info.getUser_owned_cars_number(), getString(R.string.CarBaseInfo_Cars),
							info.getUser_featured_cars_number(), getString(R.string.CarBaseInfo_FeatureCars)));
				}
			} else if (i == 1 || i == 3 || i == 10 || i == 12) {
				// These four positions share one header layout and differ only in icon and title.
				if (view != null && view instanceof HeadLinearLayout && view.getTag() instanceof ViewHolderHead) {
					headHolder = (ViewHolderHead) view.getTag();
				} else {
					view = inflater.inflate(R.layout.car_detail_info_item_head, null);
					if (!headHolderNew) {
						headHolder = new ViewHolderHead();
					}
					headHolder.titleView = (TextView) view.findViewById(R.id.title);
					headHolder.imageView = (ImageView) view.findViewById(R.id.imageview);
					view.setTag(headHolder);
				}
				String txt = "";
				int imgId = -1;
				switch (i) {
					case 1:
						imgId = R.drawable.search_address;
						txt = getString(R.string.UserInfo_ADDRESS);
						break;
					case 3:
						imgId = R.drawable.search_phone;
						txt = getString(R.string.UserInfo_CONTACT);
						break;
					case 10:
						imgId = R.drawable.search_user;
						txt = getString(R.string.CarBaseInfo_DESCRIPTION);
						break;
					case 12:
						imgId = R.drawable.search_inventory;
						DealerPublishCar publishCar = dealerInfoResult == null ? null : dealerInfoResult.getDealer_publish_cars();
						// Example: a total of 37 gives the inventory title followed by "(37)";
						// with no publish data it reads "(0)".
						txt = getString(R.string.UserInfo_INVENTORY) + "(" + (publishCar == null ? "0" : publishCar.getUsercars_total_number()) + ")";
						break;
				}
				headHolder.titleView.setText(txt);
				headHolder.imageView.setImageResource(imgId);
			} else if (i == 2) {
				// The map row wires its MapView once, on inflation; reused views keep their
				// existing map.
				if (view != null && view instanceof ItemMapLinearLayout && view.getTag() instanceof ViewHolderMap) {
					mapHolder = (ViewHolderMap) view.getTag();
				} else {
					view = inflater.inflate(R.layout.car_detail_seller_map_item, null);
					if (!mapHolderNew) {
						mapHolder = new ViewHolderMap();
					}
					mapHolder.txtView = (TextView) view.findViewById(R.id.text);
					mapHolder.mapView = (MapView) view.findViewById(R.id.map);
					mapHolder.mapLy = (Button) view.findViewById(R.id.mapLy);
					view.setTag(mapHolder);
					// Called after the tag is set, so it runs only for a freshly inflated row.
					mapHolder.initializeMapView();
				}
				DealerInfo data = dealerInfoResult == null ? null : dealerInfoResult.getDealer_info();
				// The button's tag is the dealer info, possibly null, which onClick turns into the
				// map screen's extras.
				mapHolder.mapLy.setOnClickListener(this);
				mapHolder.mapLy.setTag(data);
				if (data != null) {
					// The MapView's tag is set only for non-null data, and onMapReady relies on it
					// to place the marker.
					mapHolder.mapView.setTag(data);
					mapHolder.txtView.setText(data.getLocation_address());
				}
				// Until onMapReady has run the map is null, and the location is applied there
				// instead.
				if (mapHolder.map != null) {
					setMapLocation(mapHolder.map, data);
				}
			} else if (i > 3 && i < 10) {
				// Positions 4 to 9 share one label/value layout; the divider line is always hidden
				// in these rows.
				if (view != null && view instanceof ItemLinearLayout && view.getTag() instanceof ViewHolder) {
					itemHolder = (ViewHolder) view.getTag();
				} else {
					view = inflater.inflate(R.layout.car_detail_info_item, null);
					if (!itemHolderNew) {
						itemHolder = new ViewHolder();
					}
					itemHolder.titleView = (TextView) view.findViewById(R.id.title);
					itemHolder.txtView = (TextView) view.findViewById(R.id.text);
					itemHolder.lineView = (ImageView) view.findViewById(R.id.line);
					view.setTag(itemHolder);
				}
				itemHolder.lineView.setVisibility(View.GONE);
				int resId = -1;
				String txt = "";
				DealerInfo info = dealerInfoResult == null ? null : dealerInfoResult.getDealer_info();
				switch (i) {
					case 4:
						resId = R.string.UserInfo_Phone;
						txt = (info == null ? "" : info.getPhone());
						break;
					case 5:
						resId = R.string.UserInfo_Mobile;
						txt = (info == null ? "" : info.getMobile());
						break;
					case 6:
						resId = R.string.UserInfo_Fax;
						txt = (info == null ? "" : info.getFax());
						break;
					case 7:
						resId = R.string.UserInfo_Wechat;
						txt = (info == null ? "" : info.getWechat());
						break;
					case 8:
						resId = R.string.UserInfo_Wesite;
						txt = (info == null ? "" : info.getUser_url());
						break;
					case 9:
						resId = R.string.UserInfo_Email;
						txt = info == null ? "" : info.getUser_email();
						break;
				}
				// resId is never left at -1, as the switch covers each of positions 4 to 9.
				itemHolder.titleView.setText(resId);
				itemHolder.txtView.setText(txt);
			} else if (i == 11) {
				if (view != null && view instanceof DescLinearLayout && view.getTag() instanceof ViewHolderDesc) {
					descHolder = (ViewHolderDesc) view.getTag();
				} else {
					view = inflater.inflate(R.layout.car_detail_info_item_desc, null);
					if (!descHolderNew) {
						descHolder = new ViewHolderDesc();
					}
					descHolder.txtView = (TextView) view.findViewById(R.id.text);
					view.setTag(descHolder);
				}

				DealerInfo info = dealerInfoResult == null ? null : dealerInfoResult.getDealer_info();
				String txt = info == null ? "" : info.getDescription();
				descHolder.txtView.setText(txt);
			} else if (i == 13) {
				// The last row gets a fresh horizontal layout manager and GalleryAdapter on every
				// bind, including reuse.
				if (view != null && view instanceof YouLikeLinearLayout && view.getTag() instanceof ViewHolderLike) {
					likeHolder = (ViewHolderLike) view.getTag();
				} else {
					view = inflater.inflate(R.layout.car_detail_info_item_youlike, null);
					if (!likeHolderNew) {
						likeHolder = new ViewHolderLike();
					}
					likeHolder.recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
					view.setTag(likeHolder);
				}
				WrapLinearLayoutManager linearLayoutManager = new WrapLinearLayoutManager(getActivity());
				linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
				likeHolder.recyclerView.setLayoutManager(linearLayoutManager);
				likeHolder.recyclerView.setHasFixedSize(false);
				GalleryAdapter mAdapter = new GalleryAdapter(getActivity());
				likeHolder.recyclerView.setAdapter(mAdapter);
			}

			return view;
		}

		/**
		 * Only the map button is handled; other ids fall through with no effect.
		 */
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
				case R.id.mapLy:
					DealerInfo data = (DealerInfo) view.getTag();
					JsonObject carInfo = ((CarDetailActivity) getActivity()).carInfo;
					// Any exception in building the extras, such as a null carInfo on the host, is
					// caught and the tap then opens nothing.
					try {
						Gson gson = new Gson();
						String dealerInfo = gson.toJson(data, DealerInfo.class);
						Intent intent = new Intent(getActivity(), MapActivity.class);
						intent.putExtra("car", carInfo.toString());
						intent.putExtra("dealerInfo", dealerInfo);
						startActivity(intent);
					} catch (Exception e) {

					}
					break;
			}
		}

		/**
		 * A null dealer or coordinates that fail to parse as doubles end here before the map is
		 * touched, so it stays as it was, possibly blank.
		 */
		private void setMapLocation(GoogleMap map, DealerInfo data) {
			double lat = 0;
			double lon = 0;
			try {
				lat = Double.parseDouble(data.getMap_latitude());
				lon = Double.parseDouble(data.getMap_longitude());
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			// The camera is moved, not animated, and one marker is dropped at the dealer's
			// coordinates.
			LatLng location = new LatLng(lat, lon);
			map.setTrafficEnabled(false);
			map.setMyLocationEnabled(false);
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 1f));// 改变地图缩放级别
			map.addMarker(new MarkerOptions().position(location));
			// Restores the normal map type that the recycler listener set to none when the row was
			// scrapped.
			map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		}


		class ViewHolderWeek {
			public TextView titleView;
			public ImageView imageView;
			public TextView txtView;
		}

		/**
		 * Holds the map row's views and receives the asynchronous map callback for its own
		 * MapView.
		 */
		class ViewHolderMap implements OnMapReadyCallback {
			GoogleMap map;
			public TextView txtView;
			public MapView mapView;
			public Button mapLy;

			/**
			 * Starts the MapView's lifecycle, requests its map, and registers the view so the
			 * fragment's later lifecycle calls reach it.
			 */
			public void initializeMapView() {
				if (mapView != null) {
					// A null bundle starts the MapView with no saved state.
					mapView.onCreate(null);
					mapView.getMapAsync(this);
					// A row inflated while the screen shows is resumed at once.
					mapViews.add(mapView);
					if (isResumed()) {
						mapView.onResume();
					}
				}
			}

			/**
			 * Stores the map for later binds of this row, hides zoom controls, then applies the
			 * location if getView already tagged the MapView with dealer info.
			 */
			@Override
			public void onMapReady(GoogleMap googleMap) {
				this.map = googleMap;
				try {
					MapsInitializer.initialize(getActivity());
				} catch (Exception e) {
					e.printStackTrace();
				}
				map.getUiSettings().setZoomControlsEnabled(false);
				if (mapView.getTag() != null) {
					DealerInfo data = (DealerInfo) mapView.getTag();
					setMapLocation(map, data);
				}
			}
		}

		class ViewHolderHead {
			public TextView titleView;
			public ImageView imageView;
		}

		class ViewHolder {
			public TextView titleView;
			public TextView txtView;
			public ImageView lineView;
		}

		class ViewHolderDesc {
			public TextView txtView;
		}

		class ViewHolderLike {
			public RecyclerView recyclerView;
		}

	}

}
