/*
 * Binds a list of car listings, each a Gson JsonObject, to row views built from one of two
 * layouts. The coverflow layout shows every photo URL in a BannerRecyclerLayout, and the plain
 * layout shows one ImageView. getView is left to subclasses; getContentView fills a row with the
 * title, a description joined from colour, body, mileage and condition, the price, location, post
 * time, a like checkbox and a sold or featured flag. Display names come from the CarSearchOptions
 * in AppConfig, and the like state is matched against the AppConfig favourites list. Like clicks
 * and banner taps go to a CarDetailListEvent, and a new like first records the photo's drawable
 * and on-screen rect in AppConfig's static fields.
 */
package com.lorritix.autoapp.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorritix.autoapp.App;
import com.lorritix.autoapp.R;
import com.lorritix.autoapp.dataModel.CarSearchOptions;
import com.lorritix.autoapp.dataModel.City;
import com.lorritix.autoapp.ui.AccountActivity;
import com.lorritix.autoapp.ui.view.LinerLayoutForPosition;
import com.lorritix.autoapp.util.AppConfig;
import com.lorritix.autoapp.util.Strings;
import com.lorritix.autoapp.util.ToolsUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.util.Util;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.yyydjk.library.BannerRecyclerLayout;

import java.util.ArrayList;
import java.util.List;

public abstract class CarListAdapter extends BaseAdapter implements View.OnClickListener, BannerRecyclerLayout.OnBannerItemClickListener {

    protected Context context;
    /**
     * Row data. It may be null, in which case the list is empty.
     */
    protected List<JsonObject> dataArray;

    protected int layoutResId;
    /**
     * Screen size with the width at index 0; it is read only when the coverflow layout is chosen.
     */
    protected int[] screenSize;
    /**
     * Photo size in pixels. It is applied to every row's image view and passed to Glide as the
     * target size.
     */
    protected int w,h;
    /**
     * True only when layoutResId is the coverflow layout. It decides whether R.id.banner is a
     * BannerRecyclerLayout or an ImageView.
     */
    protected boolean isCoverflow;
    /**
     * Receives like and item taps. It may be null, in which case a logged-in like only toggles the
     * checkbox and banner taps do nothing.
     */
    protected CarDetailListEvent event;

    public CarListAdapter(Context context, List<JsonObject> dataArray, CarDetailListEvent event, int layoutResId, int[] screenSize) {
        this.context = context;
        this.dataArray = dataArray;
        this.event = event;
        this.layoutResId = layoutResId;
        this.screenSize = screenSize;

        if(layoutResId == R.layout.car_list_coverflow_item){
            isCoverflow = true;
            // Coverflow photos span the screen width less a margin on each side, with a height at
            // a 686:450 ratio. For example, a 1080 px width and a 32 px margin give w = 1016 and h
            // = 1016 * 450 / 686 = 666 after integer division. Multiplying before dividing leaves
            // the truncation to the last step.
            w = screenSize[0] - context.getResources().getDimensionPixelOffset(R.dimen.car_detail_list_margin) * 2;
            h = (screenSize[0] - context.getResources().getDimensionPixelOffset(R.dimen.car_detail_list_margin) * 2) * 450 / 686;
        }else{
            isCoverflow = false;
            // The plain layout uses fixed dimension resources instead.
            w = context.getResources().getDimensionPixelOffset(R.dimen.car_list_photo_w);
            h = context.getResources().getDimensionPixelOffset(R.dimen.car_list_photo_h);
        }
    }

    @Override
    public int getCount() {
        return dataArray == null ? 0 : dataArray.size();
    }

    @Override
    public Object getItem(int i) {
        return dataArray == null ? null : dataArray.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids are not stable when the data changes.
        return i;
    }

    /**
     * Fills the row for position i and returns the view to show, reusing view when the list hands
     * back a recycled row.
     */
    public View getContentView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        // On a row's first use: inflate it, cache its child views in a ViewHolder stored as the
        // view's tag, and size the photo once. Recycled rows take the holder back from the tag.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(layoutResId, null);

            viewHolder.flagImage = (ImageView) view.findViewById(R.id.flag);
            viewHolder.btnRadioLike = (CheckBox) view.findViewById(R.id.btn_like);
            viewHolder.tvTitle = (TextView) view.findViewById(R.id.title);
            viewHolder.tvDesc = (TextView) view.findViewById(R.id.desc);
            viewHolder.tvPrice = (TextView) view.findViewById(R.id.price);
            viewHolder.tvAddress = (TextView) view.findViewById(R.id.address);
            viewHolder.tvTime = (TextView) view.findViewById(R.id.time);

            if(isCoverflow){
                viewHolder.bannerLayout = (BannerRecyclerLayout) view.findViewById(R.id.banner);
                // The layout params object is changed in place to the size computed in the
                // constructor.
                ViewGroup.LayoutParams lp = viewHolder.bannerLayout.getLayoutParams();
                lp.width = w;
                lp.height = h;

            }else{
                viewHolder.photoImage = (ImageView) view.findViewById(R.id.banner);
                ViewGroup.LayoutParams lp = viewHolder.photoImage.getLayoutParams();
                lp.width = w;
                lp.height = h;
            }

            view.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder)view.getTag();
        }

        // Rows whose root is a LinerLayoutForPosition also record their position.
        if(view instanceof LinerLayoutForPosition){
            ((LinerLayoutForPosition)view).setPosition(i);
        }
        // Updated on every bind because recycled rows move between positions; onClick reads it to
        // find the row's data.
        viewHolder.position = i;

        CarSearchOptions carSearchOptions = AppConfig.getCarSearchOptions();

        JsonObject jsonObject = (JsonObject) getItem(i);
        // Writes the position into the data object itself, so the object handed to onItemClick
        // carries the row index.
        jsonObject.addProperty("position",i);

        JsonElement elment = jsonObject.get("photos_thumb");
        if(isCoverflow){
            // The banner's tag holds the row object, so onItemClick can pass it on without knowing
            // the position.
            viewHolder.bannerLayout.setOnBannerItemClickListener(this);
            viewHolder.bannerLayout.setTag(jsonObject);

            setBanners(elment != null && !elment.isJsonNull() ? elment.getAsJsonArray() : null, viewHolder.bannerLayout);
        }else {
            // The plain layout shows only the first thumbnail. A missing, null or empty array
            // shows the default background.
            if(elment != null && !elment.isJsonNull() && elment.getAsJsonArray().size() != 0){
                String url = elment.getAsJsonArray().get(0).getAsString();
                // Glide is started only on the main thread. The placeholder shows until the first
                // URL loads, scaled to w by h.
                if(Util.isOnMainThread()) {
                    Glide.with(context).load(url).placeholder(R.drawable.default_banner_bg).override(w, h).fitCenter().into(viewHolder.photoImage);
                }
            }else {
                viewHolder.photoImage.setImageResource(R.drawable.default_banner_bg);
            }
        }

        elment = jsonObject.get("post_title");
        viewHolder.tvTitle.setText(elment == null || elment.isJsonNull() || TextUtils.isEmpty(elment.getAsString()) ? "" : elment.getAsString());

        // Listing details live under "data"; when that key is absent, every field read below stays
        // null and is left out.
        JsonObject dataObj = jsonObject.get("data") == null ? null : jsonObject.get("data").getAsJsonObject();

        //desc
        StringBuilder desc = new StringBuilder();
        String year = null;
        String exteriorColor = null;
        String interiorColor = null;
        String bodyType = null;
        String distance = null;
        String condition = null;

        elment = dataObj != null ? dataObj.get("car_year") : null;
        if(elment == null || elment.isJsonNull()){

        }else{
            year = elment.getAsString();
        }

        elment = dataObj != null ? dataObj.get("car_interior_color") : null;
        if(elment == null || elment.isJsonNull()){

        }else{
            // Raw codes are turned into display names through CarSearchOptions.
            interiorColor = carSearchOptions.getInteriorColor(elment.getAsString());
        }

        elment = dataObj != null ? dataObj.get("car_exterior_color") : null;
        if(elment == null || elment.isJsonNull()){

        }else{
            exteriorColor = carSearchOptions.getExteriorColor(elment.getAsString());
        }

        elment = dataObj != null ? dataObj.get("car_body") : null;
        if(elment == null || elment.isJsonNull()){

        }else{
            bodyType = carSearchOptions.getCarType(elment.getAsString());
        }

        elment = dataObj != null ? dataObj.get("car_mileage") : null;
        if(elment == null || elment.isJsonNull()){

        }else{
            try {
                // Mileage must parse as a long; otherwise the exception is printed and mileage is
                // left out of the description.
                distance = ToolsUtils.mileageFormat(Long.parseLong(elment.getAsString()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        elment = dataObj != null ? dataObj.get("car_condition") : null;
        if(elment == null || elment.isJsonNull()){

        }else{
            condition = carSearchOptions.getconditionType(elment.getAsString());
        }

        // Builds the description from the parts that are present: the exterior colour, the
        // interior colour in brackets, then body, mileage and condition, each after " · ". For
        // example, White, Black, Sedan and Used with no mileage give "White(Black) · Sedan ·
        // Used"; without an exterior colour the text starts with "(Black)".
        if(Strings.isNullOrEmpty(exteriorColor)){
            exteriorColor = "";
        }
        desc.append(exteriorColor);
        if(Strings.isNullOrEmpty(interiorColor)){
            interiorColor = "";
        }else{
            interiorColor = "("+interiorColor+")";
        }
        desc.append(interiorColor);
        if(Strings.isNullOrEmpty(bodyType)){
            bodyType = "";
        }else{
            bodyType = " · " + bodyType;
        }
        desc.append(bodyType);
        if(Strings.isNullOrEmpty(distance)){
            distance = "";
        }else{
            distance = " · " + distance;
        }
        desc.append(distance);
        if(Strings.isNullOrEmpty(condition)){
            condition = "";
        }else{
            condition = " · " + condition;
        }
        desc.append(condition);

        viewHolder.tvDesc.setText(desc.toString());

        elment = dataObj != null ? dataObj.get("car_price") : null;
        // -1 marks a missing or unparsable price and leaves the price text empty.
        long carPrice = -1;
        if(elment != null && !elment.isJsonNull()){
            try {
                carPrice = elment.getAsLong();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        viewHolder.tvPrice.setText(carPrice == -1 ? "" : ToolsUtils.moneyFormat(carPrice));

        String province = null;
        String city = null;
        desc.setLength(0);
        // car_carlocation is an array whose index 1 is looked up as the province and index 2 as
        // the city. Index 0 is not used, and ids that getCityWithId doesn't find are skipped.
        elment = dataObj != null ? dataObj.get("car_carlocation") : null;
        if(elment == null || elment.isJsonNull()){

        }else{
            JsonArray carlacations = elment.getAsJsonArray();
            if(carlacations != null && carlacations.size() > 1){
                elment = carlacations.get(1);
                if(elment != null && !elment.isJsonNull()){
                    City cityWithId = AppConfig.getCarSearchOptions().getCityWithId(elment.getAsString());
                    if(cityWithId != null){
                        province = cityWithId.getName();
                    }
                }
            }

            if(carlacations != null && carlacations.size() > 2){
                elment = carlacations.get(2);
                if(elment != null && !elment.isJsonNull()){
                    City cityWithId = AppConfig.getCarSearchOptions().getCityWithId(elment.getAsString());
                    if(cityWithId != null){
                        city = cityWithId.getName();
                    }
                }
            }
        }

        // With both names the address reads "city,province", e.g. "Toronto,Ontario". With one name
        // it stands alone, and with neither the text is empty.
        if(!TextUtils.isEmpty(city) && !TextUtils.isEmpty(province)){
            viewHolder.tvAddress.setText(city+","+province);
        }else{
            viewHolder.tvAddress.setText((city == null ? "" : city)+(province == null ? "" : province));
        }
        elment = jsonObject.get("post_date");
        // The posted time is formatted by ToolsUtils from the raw post_date string.
        viewHolder.tvTime.setText(elment == null || elment.isJsonNull() ? "" : ToolsUtils.getPostedTimeWithStr(context, elment.getAsString()));
        viewHolder.btnRadioLike.setOnClickListener(this);
        // The tag points back to the row view, so onClick can reach its ViewHolder.
        viewHolder.btnRadioLike.setTag(view);

        // Cleared first because a recycled row may still show the previous car's checked state. It
        // is checked only when a user is logged in and a favourite has the same ID.
        viewHolder.btnRadioLike.setChecked(false);
        if(App.getInstance().getUserInfo() != null){
            List<JsonObject> carCollects = AppConfig.getCarFavorites();
            if(carCollects != null){
                // Each row and each favourite must carry an "ID" that reads as a long.
                long carId = jsonObject.get("ID").getAsLong();
                for(JsonObject jo : carCollects){
                    if(jo.get("ID").getAsLong() == carId){
                        viewHolder.btnRadioLike.setChecked(true);
                        break;
                    }
                }
            }
        }

        elment = dataObj == null ? null : dataObj.get("car_is_sold");
        // Sold takes precedence over featured. A missing or null flag counts as "0", and only the
        // string "1" shows a flag.
        if("1".equals(elment == null || elment.isJsonNull() ? "0" : elment.getAsString())){
            viewHolder.flagImage.setImageResource(R.drawable.sold);
            viewHolder.flagImage.setVisibility(View.VISIBLE);
        }else{
            elment = dataObj == null ? null : dataObj.get("car_is_featured");
            if("1".equals(elment == null || elment.isJsonNull() ? "0" : elment.getAsString())){
                viewHolder.flagImage.setImageResource(R.drawable.feature);
                viewHolder.flagImage.setVisibility(View.VISIBLE);
            }else {
                // INVISIBLE rather than GONE keeps the flag's space in the layout.
                viewHolder.flagImage.setVisibility(View.INVISIBLE);
            }
        }

        return view;
    }

    private void setBanners(JsonArray bannerUrls, BannerRecyclerLayout bannerLayout){

        // With no URLs the banner shows a single default drawable, so it is never empty.
        if(bannerUrls == null || bannerUrls.size() <= 0){
            List<Integer> bannerResources = new ArrayList<>();
            bannerResources.add(R.drawable.default_banner_bg);
            bannerLayout.setViewRes(bannerResources);
        }else {
            List<String> imagesUrl = new ArrayList<>();
            for (int i = 0; i < bannerUrls.size(); i++) {
                imagesUrl.add(bannerUrls.get(i).getAsString());
            }
            bannerLayout.setViewUrls(imagesUrl);
        }
    }

    @Override
    public void onClick(View v) {
        // A CheckBox has already flipped its state when this listener runs, so isChecked() gives
        // the new state.
        CheckBox radioButton = (CheckBox) v;
        if(App.getInstance().getUserInfo() == null){
            // When not logged in, the flip is undone and the account screen opens instead of
            // recording a like.
            radioButton.setChecked(!radioButton.isChecked());
            context.startActivity(new Intent(context, AccountActivity.class));
        }else{
            if(event != null){
                View view = (View) v.getTag();
                ViewHolder viewHolder = (ViewHolder) view.getTag();
                JsonObject jsonObject = dataArray.get(viewHolder.position);
                View zoomView = null;
                if(isCoverflow){
                    zoomView = viewHolder.bannerLayout;
                }else{
                    zoomView = viewHolder.photoImage;
                }
                // Only a new like, not an unlike, captures the photo's position before the event
                // fires.
                if(radioButton.isChecked()){
                    inHaleView(zoomView);
                }
                // The listener receives the row object and the new checked state.
                event.carLike(jsonObject, radioButton.isChecked());
            }
        }
    }

    @Override
    public void onItemClick(BannerRecyclerLayout bannerLayout, int position) {
        // Forwards the whole row object from the banner's tag; the page position is not passed on.
        if(event != null){
            JsonObject jsonObject = (JsonObject) bannerLayout.getTag();
            event.onItemClick(jsonObject);
        }
    }

    /**
     * Stores the shown drawable, its on-screen rect and the layout mode in AppConfig's static
     * fields for code elsewhere to read. For a banner, the drawable comes from getImageView().
     */
    private void inHaleView(Object obj){
        AppConfig.isCoverflow = isCoverflow;
        Rect rect;
        if(obj instanceof ImageView){
            ImageView imageView = (ImageView) obj;
            Drawable drawable = imageView.getDrawable();
            rect = photoRect(imageView);
            AppConfig.drawable = drawable;
            AppConfig.rect = rect;
        }else{
            BannerRecyclerLayout bannerRecyclerLayout = (BannerRecyclerLayout) obj;
            rect = photoRect(bannerRecyclerLayout);
            ImageView imageView = bannerRecyclerLayout.getImageView();
            Drawable drawable = imageView.getDrawable();
            AppConfig.drawable = drawable;
            AppConfig.rect = rect;
        }
    }

    private Rect photoRect(View view){
        Rect rectf = new Rect();
        // Fills the rect with the part of the view visible on screen, in root-view coordinates.
        view.getGlobalVisibleRect(rectf);
        return rectf;
    }

    /**
     * Child views of one row, cached in the row's tag. Only one of bannerLayout and photoImage is
     * set, depending on isCoverflow.
     */
    public class ViewHolder{
        public int position;

        public TextView tvTitle;
        public TextView tvDesc;
        public TextView tvPrice;
        public TextView tvAddress;
        public TextView tvTime;
        public ImageView flagImage;
        public CheckBox btnRadioLike;

        public BannerRecyclerLayout bannerLayout;
        public ImageView photoImage;
    }

    /**
     * Callback for row actions; both methods receive the row's JsonObject.
     */
    public interface CarDetailListEvent{
        void carLike(JsonObject jsonObjects, boolean like);
        void onItemClick(JsonObject jsonObject);
    }
}
