/*
 * Shows one car listing, passed in as JSON text under the "car" extra. It fills a header with
 * banner photos, title, description, price, location and posting time, then builds four tabs in a
 * pager under a scrollable header. Tab pages are built only after the dealer lookup for the post's
 * user_id answers, whether it succeeds or fails, and that lookup fills the public dealerInfoResult
 * used by the contact actions. The compare and favorite boxes mirror lists kept in AppConfig and
 * change them on click. Mail and review drafts returned by child screens are posted from here, and
 * a posted review is put at the front of carInfo's comments.
 */
package com.lorritix.autoapp.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.cloudist.acplibrary.ACProgressConstant;
import cc.cloudist.acplibrary.ACProgressFlower;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorritix.autoapp.App;
import com.lorritix.autoapp.R;
import com.lorritix.autoapp.dataModel.CarSearchOptions;
import com.lorritix.autoapp.dataModel.City;
import com.lorritix.autoapp.dataModel.DealerInfoResult;
import com.lorritix.autoapp.dataModel.RequestSendMail;
import com.lorritix.autoapp.dataModel.RequestWriteReview;
import com.lorritix.autoapp.network.HttpClient;
import com.lorritix.autoapp.ui.common.ViewPagerStateListener;
import com.lorritix.autoapp.ui.dialog.ECAlertDialog;
import com.lorritix.autoapp.ui.fragment.CarInfoFragment;
import com.lorritix.autoapp.ui.fragment.CarPhotoFragment;
import com.lorritix.autoapp.ui.fragment.CarReviewFragment;
import com.lorritix.autoapp.ui.fragment.CarSellerFragment;
import com.lorritix.autoapp.ui.fragment.ScrollAbleFragment;
import com.lorritix.autoapp.ui.view.ScrollableLayout;
import com.lorritix.autoapp.ui.view.SlidingTabLayout;
import com.lorritix.autoapp.util.AppConfig;
import com.lorritix.autoapp.util.BroadcastManager;
import com.lorritix.autoapp.util.SnackBarUtil;
import com.lorritix.autoapp.util.Strings;
import com.lorritix.autoapp.util.ToastUtil;
import com.lorritix.autoapp.util.ToolsUtils;
import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.github.mrengineer13.snackbar.SnackBar;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.yyydjk.library.BannerRecyclerLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own click and page-change listener: onClick dispatches by view id, and
 * onPageSelected keeps the scroll helper and the bottom buttons in step with the pager.
 */
public class CarDetailActivity extends ECSuperActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    private final String TAG = TabSearchActivity.class.getSimpleName();

    /**
     * Filled in onCreate; the adapter reads titles by the same index as tabsFragment.
     */
    private List<String> tabsTitle;
    /**
     * Stays empty until initViewPager runs after the dealer request, so pager callbacks that index
     * it come after that.
     */
    private List<ScrollAbleFragment> tabsFragment;

    /**
     * Rebuilt on every tap of the contact button, so the call label shows the dealer phone known
     * at that moment.
     */
    private AlertView contactAction;
    /**
     * Shared by sendMail and sendReview; starting a second request replaces the reference, and the
     * callbacks dismiss whichever dialog it then holds.
     */
    private ACProgressFlower dialog;

    private LinearLayout loadingLy;
    private LinearLayout snckBarLy;

    /**
     * Null when the "car" extra is missing or cannot be parsed; setCarInfo and onResume then skip
     * all of their work.
     */
    public JsonObject carInfo;
    /**
     * Stays null if the dealer request fails or its response has no "dealer_info" key; the phone
     * lookups then fall back to an empty string.
     */
    public DealerInfoResult dealerInfoResult;

    //toolbar
    private Button btnLeft;
    private Button contactBtn;
    private Button reviewBtn;
    private CheckBox compareCb;
    private CheckBox collectionCb;

    private TextView titleView;

    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult.
     */
    private final int TO_SENDEMAIL = 6;
    private final int TO_WRITEREVIEW = 7;


    public BannerRecyclerLayout bannerLayout;
    public TextView tvTitle;
    public TextView tvDesc;
    public TextView tvPrice;
    public TextView tvAddress;
    public TextView tvTime;

    private SlidingTabLayout slidingTab;
    private ViewPager pager;
    private ScrollableLayout mScrollLayout;

    /**
     * The lists are created here, before onCreate runs, so onCreate can add titles straight away.
     */
    public CarDetailActivity() {
        tabsTitle = new ArrayList<>();
        tabsFragment = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base top bar is hidden because this layout has its own back button and title view.
        getTopBarView().setVisibility(View.GONE);

        if(getIntent() != null) {
            // A missing extra gives null, which Gson turns into a null result; malformed text
            // throws and is caught. Either way carInfo ends up null.
            String str = getIntent().getStringExtra("car");

            try {
                Gson gson = new Gson();
                carInfo = gson.fromJson(str, new TypeToken<JsonObject>(){}.getType());
            } catch(Exception e) {
                e.printStackTrace();
            }
        }

        // Title order must match the fragment order in initViewPager (info, photos, reviews,
        // seller); buttonVisibility treats index 2 as the review tab.
        tabsTitle.add(getString(R.string.CarBaseInfo_INFO));
        tabsTitle.add(getString(R.string.CarBaseInfo_PHOTO));
        tabsTitle.add(getString(R.string.CarBaseInfo_REVIEW));
        tabsTitle.add(getString(R.string.CarBaseInfo_SELLER));


        loadingLy = (LinearLayout)findViewById(R.id.loading_ly);
        snckBarLy = (LinearLayout)findViewById(R.id.snack_bar);

        //top bar init
        btnLeft = (Button)findViewById(R.id.btn_back);
        btnLeft.setOnClickListener(this);

        contactBtn = (Button)findViewById(R.id.contactBtn);
        contactBtn.setOnClickListener(this);

        reviewBtn = (Button)findViewById(R.id.reviewBtn);
        reviewBtn.setOnClickListener(this);

        compareCb = (CheckBox)findViewById(R.id.btn_compare);
        collectionCb = (CheckBox)findViewById(R.id.btn_collection);
        compareCb.setOnClickListener(this);
        collectionCb.setOnClickListener(this);

        titleView = (TextView)findViewById(R.id.top_title);

        //child view initial
        bannerLayout = (BannerRecyclerLayout)findViewById(R.id.banner);
        // The banner spans the screen width minus the side margin on each side, and its height
        // keeps a 686:450 ratio. Example: screenWidth 1080 and margin 32 give bw 1016 and bh
        // 1016*450/686 = 666 by integer division.
        int bw = screenWidth - getResources().getDimensionPixelOffset(R.dimen.car_detail_list_margin) * 2;
        // Multiplying before dividing keeps integer precision; dividing 450/686 first would give
        // 0.
        int bh = (screenWidth - getResources().getDimensionPixelOffset(R.dimen.car_detail_list_margin) * 2) * 450 / 686;
        ViewGroup.LayoutParams layoutParams = bannerLayout.getLayoutParams();
        layoutParams.width  = bw;
        layoutParams.height =  bh;

        tvTitle = (TextView)findViewById(R.id.title);
        tvDesc = (TextView)findViewById(R.id.desc);
        tvPrice = (TextView)findViewById(R.id.price);
        tvAddress = (TextView)findViewById(R.id.address);
        tvTime = (TextView)findViewById(R.id.time);

        mScrollLayout = (ScrollableLayout)findViewById(R.id.scrollableLayout);

        slidingTab = (SlidingTabLayout)findViewById(R.id.tabs);
        slidingTab.setSelectTextColor(getResources().getColor(R.color.primary_color));
        slidingTab.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        pager = (ViewPager) findViewById(R.id.pager);

        // Runs last because it writes into every view looked up above.
        setCarInfo();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_car_detail;
    }


    /**
     * Returning to this screen clears both boxes, then re-checks them from the stored lists, so a
     * car removed on another screen shows unticked.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so at start the boxes are set here as well as
        // in setCarInfo.
        if(carInfo != null) {
            collectionCb.setChecked(false);
            compareCb.setChecked(false);
            List<JsonObject> comparess = AppConfig.getCarComparess();
            if(comparess != null) {
                // Cars are matched by their numeric "ID", so carInfo and every stored entry must
                // carry one.
                long thisid = carInfo.get("ID").getAsLong();
                for(JsonObject car : comparess) {
                    if(car.get("ID").getAsLong() == thisid) {
                        compareCb.setChecked(true);
                        break;
                    }
                }
            }
            // Favorites count only for a logged-in user. Without one, the collection box stays
            // clear.
            if(App.getInstance().getUserInfo() != null) {
                List<JsonObject> favorites = AppConfig.getCarFavorites();
                if(favorites != null) {
                    long thisid = carInfo.get("ID").getAsLong();
                    for(JsonObject car : favorites) {
                        if(car.get("ID").getAsLong() == thisid) {
                            collectionCb.setChecked(true);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Fills the header from carInfo and starts the dealer request; missing or JSON-null fields
     * leave their text empty instead of failing.
     */
    private void setCarInfo() {

        if(carInfo != null) {
            CarSearchOptions carSearchOptions = AppConfig.getCarSearchOptions();
            JsonElement element = carInfo.get("photos_thumb");
            // A missing or null "photos_thumb" gives the default banner image in setBanners.
            setBanners(element != null && !element.isJsonNull() ? element.getAsJsonArray() : null, bannerLayout);

            element = carInfo.get("post_title");
            tvTitle.setText(element != null && !element.isJsonNull() && !TextUtils.isEmpty(element.getAsString()) ? element.getAsString() : "");
            // The top bar repeats the title, and onClick later sends that same text to the review
            // screen.
            titleView.setText(tvTitle.getText().toString());

            // Most car fields live in the nested "data" object; each lookup below checks baseInfo
            // for null first.
            JsonObject baseInfo = carInfo.get("data") != null ? carInfo.get("data").getAsJsonObject() : null;

            StringBuilder descStb = new StringBuilder();
            element = baseInfo != null ? baseInfo.get("car_year") : null;
            String year = element != null && !element.isJsonNull() ? element.getAsString() : null;
            element = baseInfo != null ? baseInfo.get("car_interior_color") : null;
            // Colour, body and condition are stored as codes and turned into display labels
            // through CarSearchOptions.
            String interiorC = element != null && !element.isJsonNull() ? carSearchOptions.getInteriorColor(element.getAsString()) : null;
            element = baseInfo != null ? baseInfo.get("car_exterior_color") : null;
            String exteriorC = element != null && !element.isJsonNull() ? carSearchOptions.getExteriorColor(element.getAsString()) : null;
            element = baseInfo != null ? baseInfo.get("car_body") : null;
            String body = element != null && !element.isJsonNull() ? carSearchOptions.getCarType(element.getAsString()) : null;
            element = baseInfo != null ? baseInfo.get("car_mileage") : null;
            String mileage = null;
            if(element != null && !element.isJsonNull()) {
                try {
                    // Mileage must be numeric text; anything else throws, is caught, and leaves
                    // mileage null so that part is left out.
                    mileage = ToolsUtils.mileageFormat(Long.parseLong(element.getAsString()));
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
            element = baseInfo != null ? baseInfo.get("car_condition") : null;
            String condition = element != null && !element.isJsonNull() ? carSearchOptions.getconditionType(element.getAsString()) : null;

            // Parts are joined in a fixed order. Example: exterior "White", interior "Black", body
            // "SUV", no mileage, condition "Used" gives "White(Black) · SUV · Used".
            descStb.append(Strings.isNullOrEmpty(exteriorC) ? "" : exteriorC);
            descStb.append(Strings.isNullOrEmpty(interiorC) ? "" : ("(" + interiorC + ")"));
            descStb.append(Strings.isNullOrEmpty(body) ? "" : " · " + body);
            descStb.append(Strings.isNullOrEmpty(mileage) ? "" : " · " + mileage);
            descStb.append(Strings.isNullOrEmpty(condition) ? "" : " · " + condition);

            tvDesc.setText(descStb.toString());

            element = baseInfo != null ? baseInfo.get("car_price") : null;
            // -1 marks "no price" and makes the price text empty below; a value that cannot be
            // read as a long keeps it.
            long price = -1;
            if(element != null && !element.isJsonNull()) {

                try {
                    price = element.getAsLong();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            tvPrice.setText(price == -1 ? "" : ToolsUtils.moneyFormat(price));
            String address = null;
            String state = null;

            descStb.setLength(0);

            element = baseInfo != null ? baseInfo.get("car_carlocation") : null;
            if(element != null && !element.isJsonNull()) {
                // The location array is read by position: index 1 gives the state and index 2 the
                // address. Each is resolved by id through getCityWithId, and only when the array
                // is long enough.
                JsonArray tmpLocalArr = element.getAsJsonArray();
                if(tmpLocalArr != null && tmpLocalArr.size() > 1) {
                    element = tmpLocalArr.get(1);
                    City tmpCity = element != null && !element.isJsonNull() ? AppConfig.getCarSearchOptions().getCityWithId(element.getAsString()) : null;
                    state = tmpCity != null ? tmpCity.getName() : null;
                }

                if(tmpLocalArr != null && tmpLocalArr.size() > 2) {
                    element = tmpLocalArr.get(2);
                    City tmpCity = element != null && !element.isJsonNull() ? AppConfig.getCarSearchOptions().getCityWithId(element.getAsString()) : null;
                    address = tmpCity != null ? tmpCity.getName() : null;
                }
            }

            // With both parts, address comes first with a comma, so "A" and "B" give "A,B".
            // Otherwise only the part that exists is shown, or nothing.
            if(!Strings.isNullOrEmpty(address) && !Strings.isNullOrEmpty(state)) {
                tvAddress.setText(address + "," + state);
            } else {
                tvAddress.setText((address == null ? "" : address) + (state == null ? "" : state));
            }

            element = carInfo.get("post_date");
            // post_date is turned into a relative posted-time text by ToolsUtils.
            tvTime.setText(element != null && !element.isJsonNull() ? ToolsUtils.getPostedTimeWithStr(this, element.getAsString()) : "");

            // Same marking as in onResume, so the boxes are correct even before the first resume.
            collectionCb.setChecked(false);
            compareCb.setChecked(false);
            List<JsonObject> comparess = AppConfig.getCarComparess();
            if(comparess != null) {
                long thisid = carInfo.get("ID").getAsLong();
                for(JsonObject car : comparess) {
                    if(car.get("ID").getAsLong() == thisid) {
                        compareCb.setChecked(true);
                        break;
                    }
                }
            }

            if(App.getInstance().getUserInfo() != null) {
                List<JsonObject> favorites = AppConfig.getCarFavorites();
                if(favorites != null) {
                    long thisid = carInfo.get("ID").getAsLong();
                    for(JsonObject car : favorites) {
                        if(car.get("ID").getAsLong() == thisid) {
                            collectionCb.setChecked(true);
                            break;
                        }
                    }
                }
            }

            // The post's user_id names the dealer; the tabs are built only after this request
            // answers.
            reqDealerInfo(carInfo.get("user_id").getAsString());
        }
    }

    private void createActionSheet() {
        // Dismisses any sheet still open before a new one replaces it.
        if(contactAction != null) {
            contactAction.dismiss();
        }

        // Prefers the landline and falls back to the mobile number when it is empty.
        String phone = dealerInfoResult == null ? "" : dealerInfoResult.getDealer_info().getPhone();
        if(Strings.isNullOrEmpty(phone)) {
            phone = dealerInfoResult == null ? "" : dealerInfoResult.getDealer_info().getMobile();
        }

        // Item positions 0, 1 and 2 map to call, email and message. Cancel is its own button, so
        // it does not pass through this switch.
        contactAction = new AlertView(null, null, getString(R.string.UserInfo_cancel), null, new String[]{getString(R.string.UserInfo_Conatct_Call) + " " + phone, getString(R.string.UserInfo_Email), getString(R.string.UserInfo_Message)}, this, AlertView.Style.ActionSheet, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                switch(position) {
                    case 0:
                        toCall();
                        break;
                    case 1:
                        toEmail();
                        break;
                    case 2:
                        toMessage();
                        break;
                }
            }
        }).setCancelable(true);
    }

    private void toCall() {
        // Uses the same phone-then-mobile choice as the action sheet, so the number dialed matches
        // the one shown.
        String phone = dealerInfoResult == null ? "" : dealerInfoResult.getDealer_info().getPhone();
        if(Strings.isNullOrEmpty(phone)) {
            phone = dealerInfoResult == null ? "" : dealerInfoResult.getDealer_info().getMobile();
        }

        // With no number at all, a toast is shown and no dialog opens.
        if(Strings.isNullOrEmpty(phone)) {
            ToastUtil.showMessage(getString(R.string.UserInfo_Phone_null));
            return;
        }

        // Dashes are stripped only for the tel: URI, so "555-0100" dials "5550100" while the title
        // still shows "555-0100".
        final String mobile = phone.replace("-", "");

        ECAlertDialog dialog = new ECAlertDialog(this);
        dialog.setTitle(getString(R.string.UserInfo_Conatct_Call) + "\n" + phone);

        TextView tv = dialog.getTitle();
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        tv.setTextColor(getResources().getColor(R.color.blue));
        // Adds padding_4 pixels of extra spacing and a 1.1 multiplier between the label line and
        // the number line.
        tv.setLineSpacing(getResources().getDimensionPixelOffset(R.dimen.padding_4), 1.1f);

        // Button index 0 is cancel and has an empty handler; index 2 places the call.
        dialog.setButton(0, getString(R.string.Common_Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });

        dialog.setButton(2, getString(R.string.UserInfo_Conatct_Call), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // ACTION_CALL dials at once rather than opening the dialer, and Android requires
                // the CALL_PHONE permission for it.
                Intent phoneIntent = new Intent(Intent.ACTION_CALL);
                Uri data = Uri.parse("tel:" + mobile);
                phoneIntent.setData(data);
                startActivity(phoneIntent);
            }
        });

        dialog.show();
        dialog.setMessageVisibility(View.GONE);

    }

    private void toEmail() {
        Intent intent = new Intent(this, SendEmailActivity.class);
        // The post id goes as the string form of the numeric ID; the draft comes back in
        // onActivityResult under TO_SENDEMAIL.
        intent.putExtra("post_id", String.valueOf(carInfo.get("ID").getAsLong()));
        startActivityForResult(intent, TO_SENDEMAIL);
    }

    private void toMessage() {
        // The SMS goes to the message number from the search options, not to the dealer's phone;
        // an empty number shows a toast instead.
        CarSearchOptions carSearchOptions = AppConfig.getCarSearchOptions();
        if(Strings.isNullOrEmpty(carSearchOptions.getMessage_number())) {
            ToastUtil.showMessage(getString(R.string.UserInfo_Phone_null));
            return;
        }

        Uri uri = Uri.parse("smsto:" + carSearchOptions.getMessage_number());
        Intent it = new Intent(Intent.ACTION_SENDTO, uri);
        // Opens the messaging app with an empty body for the user to fill in.
        it.putExtra("sms_body", "");
        startActivity(it);
    }

    private void setBanners(JsonArray bannerArr, BannerRecyclerLayout bannerLayout) {
        // Each array element is read as a URL string. A null or empty array shows a single default
        // drawable instead.
        if(bannerArr != null && bannerArr.size() > 0) {
            List<String> urls = new ArrayList<>();
            for(int i = 0; i < bannerArr.size(); ++i) {
                urls.add(bannerArr.get(i).getAsString());
            }

            bannerLayout.setViewUrls(urls);
        } else {
            List<Integer> drawbleRes = new ArrayList<>();
            drawbleRes.add(R.drawable.default_banner_bg);
            bannerLayout.setViewRes(drawbleRes);
        }
    }


    private void reqDealerInfo(String userId) {
        // Both outcomes hide the loading layout and build the pager, so the screen never waits on
        // a failed dealer request. A response without "dealer_info", or one that fails to parse,
        // leaves dealerInfoResult null.
        HttpClient.getInstance().reqDealerInfo("reqDealerInfo", userId, new Response.Listener<JsonObject>() {
            @Override
            public void onResponse(JsonObject response) {
                loadingLy.setVisibility(View.GONE);
                if(response != null && response.has("dealer_info")) {
                    try {
                        Gson gson = new Gson();
                        dealerInfoResult = gson.fromJson(response, new TypeToken<DealerInfoResult>() {
                        }.getType());
                    } catch(Exception ex) {
                        ex.printStackTrace();
                    }
                }
                initViewPager();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingLy.setVisibility(View.GONE);
                initViewPager();
            }
        });
    }

    private void initViewPager() {
        // Fragments are added in the same order as tabsTitle, since the adapter pairs them by
        // index.
        ViewPagerFragmentAdapter adapter = new ViewPagerFragmentAdapter(getSupportFragmentManager());

        CarInfoFragment carInfoFragment = CarInfoFragment.newInstance();
        CarPhotoFragment carPhotoFragment = CarPhotoFragment.newInstance();
        CarReviewFragment carReviewFragment = CarReviewFragment.newInstance();
        CarSellerFragment carSellerFragment = CarSellerFragment.newInstance();
        tabsFragment.add(carInfoFragment);
        tabsFragment.add(carPhotoFragment);
        tabsFragment.add(carReviewFragment);
        tabsFragment.add(carSellerFragment);

        // The first page is made the scroll container before any page is selected, so the header
        // scrolls with the info tab from the start.
        mScrollLayout.getHelper().setCurrentScrollableContainer(tabsFragment.get(0));
        // Setting the offscreen limit to the page count keeps all four fragments alive while
        // switching tabs.
        pager.setOffscreenPageLimit(tabsFragment.size());
        pager.setAdapter(adapter);

        // This listener's state callback has an empty body.
        ViewPagerStateListener viewpagerStateListener = new ViewPagerStateListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        };
        // This activity is handed to the tab strip as its page listener before the pager is
        // attached.
        slidingTab.setOnPageChangeListener(this);
        slidingTab.setViewPagerStateListener(viewpagerStateListener);
        slidingTab.setViewPager(pager);
        pager.setCurrentItem(0);
        // Page 0 is shown, so the contact button starts visible and the review button hidden.
        buttonVisibility();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_compare:
                addCompare();
                break;
            case R.id.btn_collection:
                addCollection();
                break;
            case R.id.contactBtn:
                // A fresh sheet is built on every tap so it picks up the dealer info, which may
                // have arrived since the last tap.
                createActionSheet();
                contactAction.show();
                break;
            case R.id.reviewBtn:
                // Writing a review needs a logged-in user; without one the account screen opens
                // and nothing is returned here.
                if(App.getInstance().getUserInfo() == null){
                    startActivity(new Intent(this, AccountActivity.class));
                }else{
                    Intent intent = new Intent(this, WriteReviewActivity.class);
                    intent.putExtra("title", titleView.getText().toString());
                    startActivityForResult(intent, TO_WRITEREVIEW);
                }
                break;
        }
    }

    @Override
    public void finish() {
        // The result is always RESULT_OK. "position" is taken from carInfo, or -1 when it has no
        // such key, and the extra is left off entirely when carInfo is null.
        Intent data = new Intent();
        if(carInfo != null) {
            data.putExtra("position", carInfo.has("position") ? carInfo.get("position").getAsInt() : -1);
        }
        setResult(RESULT_OK, data);

        super.finish();
    }


    private void addCollection() {
        // The click has already toggled the box. Without a user it is unticked again and the login
        // screen opens.
        if(App.getInstance().getUserInfo() == null) {
            collectionCb.setChecked(false);
            startActivity(new Intent(this, AccountActivity.class));
        } else {
            if (collectionCb.isChecked()) {
                // A result of 1 means the car was added, and the snack bar offers undo. A result
                // of 0 unticks the box and offers a way to the favorites list. Any other value
                // changes nothing here.
                int res = AppConfig.addCarFavorites(carInfo);
                if(res == 1) {
                    SnackBarUtil.favUndoBar(this, snckBarLy, new SnackBar.OnMessageClickListener() {
                        @Override
                        public void onMessageClick(Parcelable token) {
                            AppConfig.removeCarFavorite(carInfo);
                            collectionCb.setChecked(false);
                        }
                    });
                } else if(res == 0) {
                    collectionCb.setChecked(false);
                    SnackBarUtil.favEditBar(this, snckBarLy, new SnackBar.OnMessageClickListener() {
                        @Override
                        public void onMessageClick(Parcelable token) {
                            // Closes this screen and broadcasts that the favorites tab should be
                            // shown.
                            finish();
                            BroadcastManager.broadCastMyFavTabChane(CarDetailActivity.this);
                        }
                    });
                }
            } else {
                AppConfig.removeCarFavorite(carInfo);
            }
        }
    }

    private void addCompare() {

        if (compareCb.isChecked()) {
            // Same pattern as addCollection but with no login check: 1 means added with undo, and
            // 0 unticks the box and offers the compare list.
            int res = AppConfig.addCarCompare(carInfo);
            if(res == 1) {
                SnackBarUtil.compareUndoBar(this, snckBarLy, new SnackBar.OnMessageClickListener() {
                    @Override
                    public void onMessageClick(Parcelable token) {
                        AppConfig.removeCompare(carInfo);
                        compareCb.setChecked(false);
                    }
                });
            } else if(res == 0) {
                compareCb.setChecked(false);
                SnackBarUtil.compareEditBar(this, snckBarLy, new SnackBar.OnMessageClickListener() {
                    @Override
                    public void onMessageClick(Parcelable token) {
                        // Closes this screen and broadcasts that the compare tab should be shown.
                        finish();
                        BroadcastManager.broadCastCompareTabChane(CarDetailActivity.this);
                    }
                });
            }
        } else {
            AppConfig.removeCompare(carInfo);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through finish() so the result intent is always set, and returning true
        // consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return false;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The scroll helper follows the selected fragment so the header's scrolling works with
        // that page's content.
        mScrollLayout.getHelper().setCurrentScrollableContainer(tabsFragment.get(position));
        buttonVisibility();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled; canceled child screens are ignored.
        if(resultCode == RESULT_OK) {
            if(requestCode == TO_SENDEMAIL) {
                RequestSendMail requeset = data.getParcelableExtra("sendmail");
                if(requeset != null) {
                    sendMail(requeset);
                }
            } else if(requestCode == TO_WRITEREVIEW) {
                RequestWriteReview requeset = data.getParcelableExtra("write_review");
                if(requeset != null) {
                    // The review is a top-level comment (parent "0") attached to this car's ID
                    // before it is sent.
                    requeset.setComment_parent("0");
                    requeset.setComment_post_ID("" + carInfo.get("ID").getAsLong());
                    sendReview(requeset);
                }
            }
        }
    }

    private void buttonVisibility(){
        // Index 2 is the review tab, which shows the review button in place of the contact button.
        if (pager.getCurrentItem() == 2) {
            reviewBtn.setVisibility(View.VISIBLE);
            contactBtn.setVisibility(View.GONE);
        }else{
            reviewBtn.setVisibility(View.GONE);
            contactBtn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private void sendMail(RequestSendMail requestSendMail) {
        // A spinner covers the screen until either callback dismisses it.
        dialog = new ACProgressFlower.Builder(this)
                .direction(ACProgressConstant.DIRECT_CLOCKWISE)
                .themeColor(Color.WHITE)
                .fadeColor(Color.DKGRAY).build();
        dialog.show();

        HttpClient.getInstance().reqSendEmail("sendEmail", requestSendMail, new Response.Listener<JsonObject>() {
            @Override
            public void onResponse(JsonObject jsonObject) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                // An "errors" key that is present and not null counts as failure; anything else
                // counts as sent.
                if (jsonObject.has("errors") && !jsonObject.get("errors").isJsonNull()) {
                    ToastUtil.showMessage(getString(R.string.Tip_SendFail));
                } else {

                    ToastUtil.showMessage(getString(R.string.Tip_Posted));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                ToastUtil.showMessage(getString(R.string.Tip_SendFail));
            }
        });
    }

    private void sendReview(RequestWriteReview requeset) {
        dialog = new ACProgressFlower.Builder(this)
                .direction(ACProgressConstant.DIRECT_CLOCKWISE)
                .themeColor(Color.WHITE)
                .fadeColor(Color.DKGRAY).build();
        dialog.show();

        // Uses the same spinner handling as sendMail.
        HttpClient.getInstance().reqCommentInfo("sendReview", requeset, new Response.Listener<JsonObject>() {
            @Override
            public void onResponse(JsonObject jsonObject) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                // Here any "errors" key counts as failure, even one with a null value.
                if (jsonObject.has("errors")) {
                    ToastUtil.showMessage(getString(R.string.Tip_PostFail));
                } else {
                    // On success, the new comment from succeed.new_comment goes first and the
                    // existing comments follow. Example: comments [c1, c2] become [new, c1, c2].
                    JsonElement ele = jsonObject.get("succeed");
                    if(ele != null && !ele.isJsonNull()) {
                        JsonObject suc = ele.getAsJsonObject();
                        JsonElement element = suc.get("new_comment");
                        JsonElement commentele = carInfo.get("comments");
                        carInfo.remove("comments");
                        JsonArray arr = new JsonArray();
                        arr.add(element);
                        if(commentele != null && !commentele.isJsonNull() && commentele.isJsonArray()) {
                            arr.addAll(commentele.getAsJsonArray());
                        }
                        carInfo.add("comments", arr);

                        // Only the visible page is refreshed, and only when it is the review tab;
                        // other pages are not told.
                        ScrollAbleFragment fragment = tabsFragment.get(pager.getCurrentItem());
                        if(fragment instanceof CarReviewFragment) {
                            ((CarReviewFragment)fragment).updateData();
                        }

                        // Broadcasts the car ID and the new comment as JSON text so other screens
                        // can refresh their copies.
                        BroadcastManager.broadCastCommentRefresh(CarDetailActivity.this, carInfo.get("ID").getAsInt(), element.toString());
                    }

                    ToastUtil.showMessage(getString(R.string.Tip_Posted));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                ToastUtil.showMessage(getString(R.string.Tip_PostFail));
            }
        });
    }

    /**
     * Pages come from tabsFragment and titles from tabsTitle by the same index, so both lists must
     * keep the same length and order.
     */
    class ViewPagerFragmentAdapter extends FragmentPagerAdapter {

        public ViewPagerFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the same instances stored in tabsFragment, so onPageSelected and sendReview
            // work on the pages the pager shows.
            return tabsFragment.get(position);
        }

        @Override
        public int getCount() {
            return tabsFragment.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabsTitle.get(position);
        }
    }
}
