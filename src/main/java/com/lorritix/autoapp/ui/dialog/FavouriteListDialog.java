/*
 * Shows a full-screen dialog listing up to six of the user's saved favourite cars, which are read
 * from AppConfig as JSON objects, with the total favourite count in a header. The constructor
 * makes the window full-screen, attaches the layout and then builds six row views, filling them
 * from the favourites in a fixed slot order. Each filled row carries its JSON object as its view
 * tag. A click on a view with id fav_ly turns that tag into the "car" extra for CarDetailActivity,
 * and every click ends by dismissing the dialog.
 */
package com.lorritix.autoapp.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorritix.autoapp.App;
import com.lorritix.autoapp.R;
import com.lorritix.autoapp.dataModel.CarSearchOptions;
import com.lorritix.autoapp.ui.CarDetailActivity;
import com.lorritix.autoapp.util.AppConfig;
import com.lorritix.autoapp.util.ToolsUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.util.Util;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class FavouriteListDialog extends Dialog implements View.OnClickListener {
    public final String TAG = "FavouriteListDialog";

    private int size;
    /**
     * Six pre-inflated row views; this length caps how many favourites are shown, and slots with
     * no favourite get no listener or tag.
     */
    private View[] lstView = new View[6];

    public FavouriteListDialog(Context context) {
        super(context, R.style.FavListDialogAct);
        // Window flags are set before the content view is attached.
        applyCompat();
        super.setContentView(R.layout.car_like_fav_panel);
        initView();
    }

    private void initView() {
        setCancelable(true);
        // The back key can close the dialog, but a touch outside it does not.
        setCanceledOnTouchOutside(false);
        setTitle("");

        RelativeLayout loveLy = (RelativeLayout) findViewById(R.id.loveLy);
        // loveLy shares the dialog's onClick, and its id is not fav_ly, so a click on it only
        // dismisses.
        loveLy.setOnClickListener(this);

        LinearLayout container = (LinearLayout) findViewById(R.id.list);
        TextView tvCountView = (TextView) findViewById(R.id.fav_count);
        // Counts every favourite, so the number can exceed the six rows shown.
        tvCountView.setText(AppConfig.getCarFavorites().size() + "");

        LayoutInflater inflater = LayoutInflater.from(getContext());

        for (int i = 0; i < lstView.length; i++) {
            View view = inflater.inflate(R.layout.car_like_listing_item, null);
            lstView[i] = view;
            container.addView(view);
        }

        // 数据填充
        size = getContext().getResources().getDimensionPixelOffset(R.dimen.car_like_list_photo_size);
        List<JsonObject> favList = AppConfig.getCarFavorites();

        // Favourites fill slots in the order 2, 3, 1, 4, 0, 5, so the first two land in the middle
        // rows and later ones spread outward; with three favourites, slots 1 to 3 are filled and
        // 0, 4 and 5 stay empty.
        for (int i = 0; i < favList.size() && i < lstView.length; i++) {
            if (i == 0) {
                genData(lstView[2], favList.get(i));
            } else if (i == 1) {
                genData(lstView[3], favList.get(i));
            } else if (i == 2) {
                genData(lstView[1], favList.get(i));
            } else if (i == 3) {
                genData(lstView[4], favList.get(i));
            } else if (i == 4) {
                genData(lstView[0], favList.get(i));
            } else if (i == 5) {
                genData(lstView[5], favList.get(i));
            }
        }

    }

    /**
     * Binds one favourite to a row: sets the listener and the tag that onClick reads, shows the
     * photo instead of the df view, and fills the title and a description line.
     */
    private void genData(View view, JsonObject jsonObject) {
        view.setOnClickListener(this);
        view.setTag(jsonObject);
        CircleImageView imageView = (CircleImageView) view.findViewById(R.id.imageview);
        TextView dfView = (TextView) view.findViewById(R.id.df);
        TextView titleView = (TextView) view.findViewById(R.id.title);
        TextView desView = (TextView) view.findViewById(R.id.desc);

        dfView.setVisibility(View.GONE);
        imageView.setVisibility(View.VISIBLE);

        JsonElement elment = jsonObject.get("photos_thumb");
        // Only the first thumbnail URL is used; a missing, null or empty photos_thumb shows the
        // default image instead.
        if ((elment != null) && (!elment.isJsonNull()) && elment.getAsJsonArray().size() != 0) {
            String url = elment.getAsJsonArray().get(0).getAsString();
            // Glide is started only on the main thread; off it, the image view is left as it was.
            if (Util.isOnMainThread()) {
                Glide.with(App.getInstance().getApplicationContext())
                        .load(url)
                        .placeholder(R.drawable.default_banner_bg)
                        .override(size, size)
                        .dontAnimate()
                        .into(imageView);
            }
        } else {
            imageView.setImageResource(R.drawable.default_banner_bg);
        }

        elment = jsonObject.get("post_title");
        titleView.setText((elment != null && !elment.isJsonNull() && !TextUtils.isEmpty(elment.getAsString())) ? elment.getAsString() : "");

        JsonObject dataObj = null;
        if (jsonObject.get("data") != null) {
            dataObj = jsonObject.get("data").getAsJsonObject();
        }

        // The description joins year, body type and formatted price with two spaces, skipping
        // absent or null fields; for example, a car with year 2015 and a price but no body gives
        // "2015", two spaces, then the formatted price.
        StringBuilder builder = new StringBuilder();

        elment = dataObj != null ? dataObj.get("car_year") : null;
        if (elment != null && !elment.isJsonNull()) {
            builder.append(elment.getAsString());
        }

        CarSearchOptions carSearchOptions = AppConfig.getCarSearchOptions();
        elment = dataObj != null ? dataObj.get("car_body") : null;
        if (elment != null && !elment.isJsonNull()) {
            if (builder.length() > 0) {
                builder.append("  ");
            }
            // The raw body value is turned into a display name through the search options.
            builder.append(carSearchOptions.getCarType(elment.getAsString()));
        }

        elment = dataObj != null ? dataObj.get("car_price") : null;
        if (elment != null && !elment.isJsonNull()) {
            if (builder.length() > 0) {
                builder.append("  ");
            }

            // A price that cannot be read as a long is logged and left out.
            try {
                builder.append(ToolsUtils.moneyFormat(elment.getAsLong()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        desView.setText(builder.toString());
    }

    private void applyCompat() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.fav_ly) {
            JsonObject jsonObject = (JsonObject) v.getTag();
            if (jsonObject != null) {
                String json = jsonObject.toString();
                Intent intent = new Intent(getContext(), CarDetailActivity.class);
                // The detail screen receives the whole favourite as a JSON string under the "car"
                // key.
                intent.putExtra("car", json);
                getContext().startActivity(intent);
            }
        }
        // Runs for every click, whether or not a detail screen was opened.
        dismiss();
    }
}
