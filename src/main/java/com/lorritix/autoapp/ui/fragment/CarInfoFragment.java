/*
 * Shows the car held by the enclosing CarDetailActivity as a fixed 19-row ListView: section
 * headers, basic fields read from the car's "data" object, a collapsible block of advanced
 * details, the description and a horizontal "you may like" gallery. onCreateView calls initView,
 * which installs CarInfoAdapter and starts the similar-cars request. The response fills
 * mayLikeList, which GalleryAdapter reads directly, and notifying the outer adapter rebinds the
 * gallery row. Gallery taps either open another CarDetailActivity with that car's JSON or toggle
 * favorites through AppConfig, sending signed-out users to AccountActivity first. Every read of
 * car data casts getActivity() to CarDetailActivity, so the fragment must be hosted there.
 */
package com.lorritix.autoapp.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorritix.autoapp.App;
import com.lorritix.autoapp.R;
import com.lorritix.autoapp.dataModel.CarSearchOptions;
import com.lorritix.autoapp.network.HttpClient;
import com.lorritix.autoapp.ui.AccountActivity;
import com.lorritix.autoapp.ui.CarDetailActivity;
import com.lorritix.autoapp.ui.common.WrapLinearLayoutManager;
import com.lorritix.autoapp.ui.view.DescLinearLayout;
import com.lorritix.autoapp.ui.view.DetailLinearLayout;
import com.lorritix.autoapp.ui.view.HeadLinearLayout;
import com.lorritix.autoapp.ui.view.ItemLinearLayout;
import com.lorritix.autoapp.ui.view.YouLikeLinearLayout;
import com.lorritix.autoapp.util.AppConfig;
import com.lorritix.autoapp.util.BroadcastManager;
import com.lorritix.autoapp.util.LogUtil;
import com.lorritix.autoapp.util.SnackBarUtil;
import com.lorritix.autoapp.util.ToolsUtils;
import com.github.mrengineer13.snackbar.SnackBar;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Exposes its ListView through getScrollableView so the ScrollAbleFragment base can work with the
 * list that holds all rows.
 */
public class CarInfoFragment extends ScrollAbleFragment implements View.OnClickListener {

    private final String TAG = CarInfoFragment.class.getSimpleName();

    /**
     * Created in initView before the similar-cars request is sent, so the response always has an
     * adapter to notify.
     */
    private CarInfoAdapter adapter;

    /*
        You may like...
     */
    private List<JsonObject> mayLikeList = new ArrayList<>();

    /**
     * Container that both favorite snackbars in GalleryAdapter.onClick attach to.
     */
    private LinearLayout snckbarLy;
    private ListView scrollView;

    public CarInfoFragment() {}

    /**
     * Takes no arguments: every row reads the car from the hosting CarDetailActivity at bind time.
     */
    public static CarInfoFragment newInstance() {
        CarInfoFragment fragment = new CarInfoFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so layout_* attributes on the layout's root are not applied
        // against the container.
        View view = inflater.inflate(R.layout.car_info_fragment, null);
        initView(view);
        return view;
    }

    private void initView(View view){
        snckbarLy = (LinearLayout) view.findViewById(R.id.snack_bar);
        scrollView = (ListView) view.findViewById(R.id.sv);
        adapter = new CarInfoAdapter(getActivity());
        scrollView.setAdapter(adapter);
        // Runs on every view creation, so a recreated view requests similar cars again.
        loadMayLike();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){

        }
    }

    @Override
    public View getScrollableView() {
        return scrollView;
    }


    /*
            Load you may like data.
         */
    private void loadMayLike() {
        // With no car loaded the request is still sent, with id 0.
        JsonObject carInfo = ((CarDetailActivity) getActivity()).carInfo;
        int carId = carInfo == null ? 0 : carInfo.get("ID").getAsInt();
        // The request is asynchronous; the list stays empty and the gallery row shows nothing
        // until onResponse fills it.
        HttpClient.getInstance().reqSimilarCars("loadMayLike", carId, new Response.Listener<JsonObject>() {
            @Override
            public void onResponse(JsonObject jsonObject) {
                // Items replace those in mayLikeList (a recreated view loads them again). The
                // outer notify makes row 18 bind again, which builds a new GalleryAdapter over the
                // shared list. An absent or null list leaves the gallery unchanged, and errors are
                // only logged.
                if (jsonObject != null && jsonObject.has("similar_cars_list")) {
                    JsonElement element = jsonObject.get("similar_cars_list");
                    // A key that is present with a JSON null value is handled like a missing one;
                    // any other value must be an array, or getAsJsonArray throws.
                    if (!element.isJsonNull()) {
                        JsonArray array = element.getAsJsonArray();
                        mayLikeList.clear();
                        for (int i = 0; i < array.size(); i++) {
                            // Each array element must be a JSON object, since the gallery reads
                            // fields such as "ID" and "photos_thumb" from it.
                            mayLikeList.add(array.get(i).getAsJsonObject());
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Failures are only logged, so the gallery keeps whatever items it already had.
                LogUtil.e(TAG, "reqSimilarCars,err:" + volleyError);
            }
        });
    }

    /**
     * Picks the row kind from the position alone: 0, 13, 15 and 17 are headers, 1–12 are field
     * rows, 14 holds the advanced details, 16 the description and 18 the gallery. It also listens
     * to the More/Less box of row 14.
     */
    class CarInfoAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener {

        private LayoutInflater inflater;
        private Context context;

        public CarInfoAdapter(Context context){
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Fixed at 19 rows (positions 0–18) whatever the car data holds; rows without data
            // show empty text.
            return 19;
        }

        @Override
        public Object getItem(int i) {
            // No item objects exist; getView builds each row from the activity's carInfo instead.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            // 标题
            if(position == 0 || position == 13 || position == 15 || position == 17){
                ViewHolderHead holderHead = null;
                // getViewTypeCount is not overridden, so ListView may offer a recycled view from
                // any row kind. The root-class and tag-type checks throw away a mismatched view
                // and inflate the header layout again.
                if (convertView == null || !(convertView instanceof HeadLinearLayout) || !(convertView.getTag() instanceof ViewHolderHead)) {
                    convertView = inflater.inflate(R.layout.car_detail_info_item_head, null);
                    holderHead = new ViewHolderHead();

                    holderHead.titleView = (TextView) convertView.findViewById(R.id.title);
                    holderHead.imageView = (ImageView) convertView.findViewById(R.id.imageview);

                    convertView.setTag(holderHead);
                } else {
                    holderHead = (ViewHolderHead) convertView.getTag();
                }
                int resId = -1;
                int descId = -1;
                switch (position){
                    case 0 :
                        resId = R.drawable.search_baseinfo;
                        descId = R.string.POSTAD_BASIC_INFORMATION;
                        break;
                    case 13 :
                        resId = R.drawable.common_detail;
                        descId = R.string.POSTAD_DETAILS;
                        break;
                    case 15 :
                        resId = R.drawable.common_description;
                        descId = R.string.CarBaseInfo_DESCRIPTION;
                        break;
                    case 17 :
                        resId = R.drawable.search_like;
                        descId = R.string.CarBaseInfo_YOUMAYLIKE;
                        break;
                }
                holderHead.titleView.setText(descId);
                holderHead.imageView.setImageResource(resId);
            }
            // 基本信息项
            else if(position < 13){
                ViewHolder holder = null;
                if (convertView == null || !(convertView instanceof ItemLinearLayout) || !(convertView.getTag() instanceof ViewHolder)) {
                    convertView = inflater.inflate(R.layout.car_detail_info_item, null);
                    holder = new ViewHolder();

                    holder.titleView = (TextView) convertView.findViewById(R.id.title);
                    holder.txtView = (TextView) convertView.findViewById(R.id.text);
                    holder.lineView = (ImageView) convertView.findViewById(R.id.line);

                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                // Only the price row (position 3) shows its divider line; the visibility is set
                // both ways because the view may be reused from another position.
                if(position == 3) holder.lineView.setVisibility(View.VISIBLE);
                else holder.lineView.setVisibility(View.GONE);

                int titleId = -1;
                String text = "";
                // Maps the stored codes for condition, body type and colors to display labels.
                CarSearchOptions searchOptions = AppConfig.getCarSearchOptions();
                JsonObject carInfo = ((CarDetailActivity) getActivity()).carInfo;
                JsonObject data = null;
                // When the car or its "data" object is missing, data stays null and every case
                // below leaves the text empty.
                if (carInfo != null && carInfo.has("data") && !carInfo.get("data").isJsonNull()) {
                    data = carInfo.get("data").getAsJsonObject();
                }
                switch (position){
                    case 1:
                        titleId = R.string.CarBaseInfo_Status;
                        JsonElement carStatus = data == null ? null : data.get("car_condition");
                        if (carStatus != null && !carStatus.isJsonNull()) {
                            text = searchOptions.getconditionType(carStatus.getAsString());
                        }
                        break;
                    case 2:
                        titleId = R.string.CarBaseInfo_Kilometres;
                        JsonElement km = data == null ? null : data.get("car_mileage");
                        if (km != null && !km.isJsonNull()) {
                            try {
                                // Mileage arrives as a string and is parsed to long before
                                // formatting, for example "120000" becomes mileageFormat(120000).
                                // Text that does not parse leaves the row empty and only prints
                                // the stack trace.
                                text = ToolsUtils.mileageFormat(Long.parseLong(km.getAsString()));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    case 3:
                        titleId = R.string.CarBaseInfo_Price;
                        JsonElement carPrice = data == null ? null : data.get("car_price");
                        // Unlike the other rows, a missing or unreadable price still shows text:
                        // moneyFormat(0).
                        long price = 0;
                        if (carPrice != null && !carPrice.isJsonNull()) {
                            try {
                                price = carPrice.getAsLong();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        text = ToolsUtils.moneyFormat(price);
                        break;
                    case 4:
                        titleId = R.string.CarBaseInfo_Make;
                        JsonElement make = data == null ? null : data.get("car_producer");
                        if (make != null && !make.isJsonNull()) {
                            // car_producer holds "make/model"; for "X/Y" this row shows "X" and
                            // row 5 shows "Y".
                            String[] m = make.getAsString().split("/");
                            if (m.length > 0) {
                                text = m[0];
                            }
                        }
                        break;
                    case 5:
                        titleId = R.string.CarBaseInfo_Model;
                        JsonElement model = data == null ? null : data.get("car_producer");
                        if (model != null && !model.isJsonNull()) {
                            String[] m = model.getAsString().split("/");
                            // A value with no slash splits into a single part, so the model row
                            // stays empty while the make row shows the whole value.
                            if (m.length > 1) {
                                text = m[1];
                            }
                        }
                        break;
                    case 6:
                        titleId = R.string.CarBaseInfo_Year;
                        JsonElement year = data == null ? null : data.get("car_year");
                        if (year != null && !year.isJsonNull()) {
                            text = year.getAsString();
                        }
                        break;
                    case 7:
                        titleId = R.string.CarBaseInfo_Type;
                        JsonElement ct = data == null ? null : data.get("car_body");
                        if (ct != null && !ct.isJsonNull()) {
                            text = searchOptions.getCarType(ct.getAsString());
                        }
                        break;
                    case 8:
                        titleId = R.string.CarBaseInfo_ExteriorColor;
                        JsonElement exteriorColor = data == null ? null : data.get("car_exterior_color");
                        if (exteriorColor != null && !exteriorColor.isJsonNull()) {
                            text = searchOptions.getExteriorColor(exteriorColor.getAsString());
                        }
                        break;
                    case 9:
                        titleId = R.string.CarBaseInfo_InteriorColor;
                        JsonElement interiorColor = data == null ? null : data.get("car_interior_color");
                        if (interiorColor != null && !interiorColor.isJsonNull()) {
                            text = searchOptions.getInteriorColor(interiorColor.getAsString());
                        }
                        break;
                    case 10:
                        titleId = R.string.CarBaseInfo_Transmission;
                        JsonElement trans = data == null ? null : data.get("car_transmission");
                        if (trans != null && !trans.isJsonNull()) {
                            text = trans.getAsString();
                            // A stored "0" means no value and is shown as empty text; row 11 does
                            // the same for fuel type.
                            if ("0".equals(text)) {
                                text = "";
                            }
                        }
                        break;
                    case 11:
                        titleId = R.string.CarBaseInfo_FuelType;
                        JsonElement fuelType = data == null ? null : data.get("car_fuel_type");
                        if (fuelType != null && !fuelType.isJsonNull()) {
                            text = fuelType.getAsString();
                            if ("0".equals(text)) {
                                text = "";
                            }
                        }
                        break;
                    case 12:
                        titleId = R.string.CarBaseInfo_VIN;
                        JsonElement vin = data == null ? null : data.get("car_vin");
                        if (vin != null && !vin.isJsonNull()) {
                            text = vin.getAsString();
                        }
                        break;
                }

                // titleId is always set here, because the switch covers every position from 1 to
                // 12.
                holder.titleView.setText(titleId);
                holder.txtView.setText(text);
            }
            // 更多信息
            else if(position == 14){
                ViewHolderDetail holder = null;
                // Same reuse check as the header row, applied to the details layout and its holder
                // type.
                if (convertView == null || !(convertView instanceof DetailLinearLayout) || !(convertView.getTag() instanceof ViewHolderDetail)) {
                    convertView = inflater.inflate(R.layout.car_detail_info_item_details, null);
                    holder = new ViewHolderDetail();

                    holder.layout = (LinearLayout) convertView.findViewById(R.id.advance_ly);
                    holder.checkBox = (CheckBox) convertView.findViewById(R.id.btn_more);

                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolderDetail) convertView.getTag();
                }

                // A reused view still holds the previous bind's detail rows, so they are cleared
                // before new ones are added.
                holder.layout.removeAllViews();
                holder.layout.removeAllViewsInLayout();

                // setChecked(false) runs before the listener is set again. On a reused view the
                // old listener (this adapter) fires, but the layout is already empty, so it only
                // resets the text to "More". Every bind therefore starts collapsed.
                holder.checkBox.setChecked(false);
                holder.checkBox.setText(getResources().getString(R.string.Common_More));
                holder.checkBox.setCompoundDrawablesWithIntrinsicBounds(null, null,getResources().getDrawable(R.drawable.common_more), null);
                holder.checkBox.setOnCheckedChangeListener(this);
                // onCheckedChanged finds the layout to expand through this tag.
                holder.checkBox.setTag(holder);
                // Hidden by default; it stays hidden unless "advanced" is an object with more than
                // two entries.
                holder.checkBox.setVisibility(View.GONE);

                // feed data
                JsonObject carInfo = ((CarDetailActivity) getActivity()).carInfo;
                if (carInfo != null && carInfo.has("data") && !carInfo.get("data").isJsonNull()) {
                    JsonObject data = carInfo.get("data").getAsJsonObject();
                    JsonElement advanced = data.get("advanced");
                    if (advanced != null && !advanced.isJsonNull()) {
                        // Only an object is used; an "advanced" value that is an array produces no
                        // rows and keeps the box hidden.
                        if (!advanced.isJsonArray()) {
                            List<Map.Entry<String, JsonElement>> detaildsList = new ArrayList<>();
                            Set<Map.Entry<String, JsonElement>> map = advanced.getAsJsonObject().entrySet();
                            Iterator<Map.Entry<String, JsonElement>> iter = map.iterator();
                            while (iter.hasNext()) {
                                detaildsList.add(iter.next());
                            }
                            // 大于两项才显示
                            holder.checkBox.setVisibility(detaildsList.size() > 2 ? View.VISIBLE : View.GONE);
                            // Example: four entries give four rows; the first two are visible, the
                            // other two hidden, and the box appears to reveal them.
                            initCarAdvancenInfo(holder.layout, detaildsList);
                        }
                    }
                }
            }
            // 描述信息
            else if(position == 16){
                ViewHolderDesc holder = null;
                if (convertView == null || !(convertView instanceof DescLinearLayout) || !(convertView.getTag() instanceof ViewHolderDesc)) {
                    convertView = inflater.inflate(R.layout.car_detail_info_item_desc, null);
                    holder = new ViewHolderDesc();

                    holder.txtView = (TextView) convertView.findViewById(R.id.text);

                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolderDesc) convertView.getTag();
                }

                // feed data
                String description = "";
                JsonObject carInfo = ((CarDetailActivity) getActivity()).carInfo;
                // The description comes from the top-level "post_excerpt", not from the "data"
                // object the other rows use.
                JsonElement comment = carInfo != null && carInfo.has("post_excerpt") ? carInfo.get("post_excerpt") : null;
                if (comment != null && !comment.isJsonNull()) {
                    description = comment.getAsString();
                }
                holder.txtView.setText(description);
            }
            // 推荐项
            else if(position == 18){
                ViewHolderLike holder = null;
                // Same reuse check for the gallery row.
                if (convertView == null || !(convertView instanceof YouLikeLinearLayout) || !(convertView.getTag() instanceof ViewHolderLike)) {
                    convertView = inflater.inflate(R.layout.car_detail_info_item_youlike, null);
                    holder = new ViewHolderLike();

                    holder.recyclerView = (RecyclerView) convertView.findViewById(R.id.recyclerview);

                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolderLike) convertView.getTag();
                }

                // you may like
                WrapLinearLayoutManager linearLayoutManager = new WrapLinearLayoutManager(getActivity());
                // Lays the similar cars out in one horizontal strip inside this list row.
                linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                holder.recyclerView.setLayoutManager(linearLayoutManager);
                holder.recyclerView.setHasFixedSize(false);

                // A new adapter is attached on every bind. Because it reads mayLikeList live,
                // calling notifyDataSetChanged on the outer adapter after the response is enough
                // to show the new items.
                GalleryAdapter mAdapter = new GalleryAdapter(getActivity());
                holder.recyclerView.setAdapter(mAdapter);
            }

            return convertView;
        }

        /**
         * Adds one row per entry, with the entry's key as the title and advanceDetail's text as
         * the value. Rows from index 2 onward start hidden, which matches the range that
         * onCheckedChanged toggles.
         */
        private void initCarAdvancenInfo(LinearLayout layout, List<Map.Entry<String, JsonElement>> detaildsList) {
            for (int i = 0; i < detaildsList.size(); i++) {
                Map.Entry<String, JsonElement> map = detaildsList.get(i);
                View view = inflater.inflate(R.layout.car_detail_info_item, null);
                TextView titleView = (TextView) view.findViewById(R.id.title);
                TextView txtView = (TextView) view.findViewById(R.id.text);
                ImageView lineView = (ImageView) view.findViewById(R.id.line);

                titleView.setText(map.getKey());
                txtView.setText(advanceDetail(map.getValue()));
                // 大于两项<再显示，默认隐藏
                if (i > 1) {
                    view.setVisibility(View.GONE);
                }
                layout.addView(view);
            }
        }

        /**
         * Expects an object. It writes each key on its own line and appends ":value" unless the
         * value is null or the string "1". For example {"A":"1","B":"x"} gives "A\nB:x". Values
         * are read with getAsString, so they are expected to be primitives.
         */
        private String advanceDetail(JsonElement ele) {
            if (ele == null) {
                // A null entry value shows as empty text.
                return "";

            }
            StringBuilder builder = new StringBuilder();
            Set<Map.Entry<String, JsonElement>> map = ele.getAsJsonObject().entrySet();
            Iterator<Map.Entry<String, JsonElement>> iter = map.iterator();
            while (iter.hasNext()) {
                Map.Entry<String, JsonElement> node = iter.next();
                JsonElement value = node.getValue();
                if (builder.length() > 0) {
                    builder.append("\n");
                }
                builder.append(node.getKey());
                if (value != null && !value.isJsonNull() && !"1".equals(value.getAsString())) {
                    builder.append(":").append(value.getAsString());
                }
            }
            return builder.toString();
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
            // The holder comes from the tag set in getView. Children 0 and 1 always stay visible,
            // and every row after them follows the box's state.
            CheckBox checkBox = (CheckBox) compoundButton;
            ViewHolderDetail holder = (ViewHolderDetail) checkBox.getTag();
            int childCount = holder.layout.getChildCount();
            for (int i = 2; i < childCount; i++) {
                holder.layout.getChildAt(i).setVisibility(checked ? View.VISIBLE : View.GONE);
            }
            // The label and end icon swap together between "Less" when expanded and "More" when
            // collapsed.
            checkBox.setText(checked ? R.string.Common_Less : R.string.Common_More);
            checkBox.setCompoundDrawablesWithIntrinsicBounds(null, null,getResources().getDrawable(checked ? R.drawable.common_less : R.drawable.common_more), null);
        }

        /**
         * Each holder caches the views of one row layout and is stored as that row's tag; getView
         * checks the tag's type before reusing a view.
         */
        class ViewHolderHead {
            public TextView titleView;
            public ImageView imageView;
        }

        class ViewHolder {
            public TextView titleView;
            public TextView txtView;
            public ImageView lineView;
        }

        class ViewHolderDetail {
            public CheckBox checkBox;
            public LinearLayout layout;
        }

        class ViewHolderDesc {
            public TextView txtView;
        }

        class ViewHolderLike {
            public RecyclerView recyclerView;
        }
    }

    /**
     *  you may like
     */
    class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder> implements View.OnClickListener {

        /**
         * Inflates the items; w and h are the pixel size that Picasso resizes thumbnails to.
         */
        private LayoutInflater mInflater;
        private int w;
        private int h;

        public GalleryAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
            w  = getResources().getDimensionPixelOffset(R.dimen.you_may_like_photo_w);
            h = getResources().getDimensionPixelOffset(R.dimen.you_may_like_photo_h);
        }

        @Override
        public int getItemCount() {
            // Read live from the fragment's list, so the count follows the latest response without
            // copying.
            return mayLikeList.size();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View root = mInflater.inflate(R.layout.you_may_like_item, viewGroup, false);
            ViewHolder viewHolder = new ViewHolder(root);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int i) {
            final JsonObject jsonObject = mayLikeList.get(i);
            // Writes the index into the shared JSON object itself. The object is then used as the
            // click tag, so its "position" property is also carried into the Intent's "car"
            // string.
            jsonObject.addProperty("position", i);
            //set banner
            viewHolder.bannerView.setOnClickListener(this);
            viewHolder.bannerView.setTag(jsonObject);
            JsonElement img = jsonObject.get("photos_thumb");
            // Loads only the first thumbnail URL, with a placeholder while it loads. A missing or
            // empty "photos_thumb" shows the default banner instead.
            if(img != null && !img.isJsonNull() && img.getAsJsonArray().size() != 0){
                String imgUrl = img.getAsJsonArray().get(0).getAsString();

                Picasso.with(App.getInstance().getApplicationContext())
                        .load(imgUrl)
                        .placeholder(R.drawable.default_banner_bg)
                        .resize(w, h)
                        .into(viewHolder.bannerView);
            }else{
                viewHolder.bannerView.setImageResource(R.drawable.default_banner_bg);
            }
            //set title
            JsonElement ele = jsonObject.get("post_title");
            viewHolder.titleView.setOnClickListener(this);
            viewHolder.titleView.setTag(jsonObject);
            viewHolder.titleView.setText(ele != null && !ele.isJsonNull() && !TextUtils.isEmpty(ele.getAsString()) ? ele.getAsString() : "");
            //set price
            JsonObject data = null;
            if (jsonObject.get("data") != null && !jsonObject.get("data").isJsonNull()) {
                data = jsonObject.get("data").getAsJsonObject();
            }
            JsonElement carPrice = data != null ? data.get("car_price") : null;
            // A missing or unreadable price shows moneyFormat(0).
            long priceLong = 0;
            if (carPrice != null && !carPrice.isJsonNull()) {
                try {
                    priceLong = carPrice.getAsLong();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            viewHolder.priceView.setOnClickListener(this);
            viewHolder.priceView.setTag(jsonObject);
            viewHolder.priceView.setText(ToolsUtils.moneyFormat(priceLong));
            //set like
            viewHolder.checkBox.setOnClickListener(this);
            viewHolder.checkBox.setTag(jsonObject);
            // Reset first because holders are recycled; the box ends up checked only for a
            // signed-in user whose favorites contain an entry with the same "ID".
            viewHolder.checkBox.setChecked(false);
            if (App.getInstance().getUserInfo() != null) {
                List<JsonObject> favList = AppConfig.getCarFavorites();
                if (favList != null) {
                    // Both this item and every favorite are expected to carry a numeric "ID";
                    // favorites are matched by that value.
                    long carId = jsonObject.get("ID").getAsLong();
                    for (JsonObject e : favList) {
                        if (e.get("ID").getAsLong() == carId) {
                            viewHolder.checkBox.setChecked(true);
                            break;
                        }
                    }
                }
            }
        }

        public class ViewHolder extends RecyclerView.ViewHolder{
            ImageView bannerView;
            TextView titleView;
            TextView priceView;
            CheckBox checkBox;
            public ViewHolder(View view){
                super(view);
                this.bannerView = (ImageView) view.findViewById(R.id.banner);
                this.titleView = (TextView) view.findViewById(R.id.title);
                this.priceView =(TextView) view.findViewById(R.id.price);
                this.checkBox = (CheckBox) view.findViewById(R.id.btn_like);
            }
        }

        @Override
        public void onClick(View view) {
            // The like box toggles a favorite; every other tagged view falls through to open the
            // car's details.
            if (view.getId() == R.id.btn_like) {
                CheckBox checkBox = (CheckBox)view;
                if (App.getInstance().getUserInfo() == null) {
                    // The click has already flipped the box, so a signed-out user gets it flipped
                    // back before being sent to AccountActivity.
                    checkBox.setChecked(checkBox.isChecked() ? false : true);
                    startActivity(new Intent(getActivity(), AccountActivity.class));
                    return;
                }
                final JsonObject jsonObject = (JsonObject) view.getTag();
                if (checkBox.isChecked()) {
                    // A result of 1 means the car was added and offers an undo that removes it
                    // again. A result of 0 unchecks the box and offers a snackbar that finishes
                    // the activity and broadcasts the favorites tab change. Any other result
                    // changes nothing more.
                    int rs = AppConfig.addCarFavorites(jsonObject);
                    if (rs == 1) {
                        SnackBarUtil.favUndoBar(getActivity(), snckbarLy, new SnackBar.OnMessageClickListener() {
                            @Override
                            public void onMessageClick(Parcelable token) {
                                AppConfig.removeCarFavorite(jsonObject);
                                // Rebinding re-reads the favorites list, which unchecks this
                                // item's box after the undo.
                                notifyDataSetChanged();
                            }
                        });
                    } else if (rs == 0) {
                        checkBox.setChecked(false);
                        SnackBarUtil.favEditBar(getActivity(), snckbarLy, new SnackBar.OnMessageClickListener() {
                            @Override
                            public void onMessageClick(Parcelable token) {
                                getActivity().finish();
                                BroadcastManager.broadCastMyFavTabChane(getActivity());
                            }
                        });
                    }
                } else {
                    // Unchecking removes the car from favorites straight away, with no snackbar.
                    AppConfig.removeCarFavorite(jsonObject);
                }
                return;
            }
            // Opens a new CarDetailActivity with the tagged JSON passed as a string extra under
            // "car"; a view without a tag does nothing.
            JsonObject jsonObject = (JsonObject)view.getTag();
            if (jsonObject != null) {
                String carJson = jsonObject.toString();
                Intent intent = new Intent(getActivity(), CarDetailActivity.class);
                intent.putExtra("car", carJson);
                startActivity(intent);
                // Slides the new detail screen in from the right.
                getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            }
        }
    }
}
