/*
 * Shows a paged list of cars from an advanced search as a fragment tab, with pull-to-refresh, a
 * footer that loads more rows, and four drop-down filter panels. All search criteria, including
 * the page index, live in the shared object returned by AppConfig.getAdvancedSearchParam(). Panel
 * callbacks and removable filter chips write into it, then setFilterPanel rebuilds the chips and
 * autoRefresh starts the pull frame, whose onRefreshBegin resets to page 1 and calls loadData.
 * Scrolling near the end raises the page index and loads again; responses append to dataArray,
 * while empty or failed pages roll the index back. A local receiver, registered in onCreateView
 * and unregistered in onDestroyView, reacts to tab visibility, login, favourite and review
 * broadcasts.
 */
package com.lorritix.autoapp.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorritix.autoapp.App;
import com.lorritix.autoapp.R;
import com.lorritix.autoapp.dataModel.RequestAdvancedSearchParam;
import com.lorritix.autoapp.dataModel.RequestEasySearchParam;
import com.lorritix.autoapp.dataModel.SearchSortBy;
import com.lorritix.autoapp.network.HttpClient;
import com.lorritix.autoapp.sqlite.CarCollectionManager;
import com.lorritix.autoapp.sqlite.DataBaseManager;
import com.lorritix.autoapp.sqlite.MySQLiteOpenHelper;
import com.lorritix.autoapp.ui.adapter.CarListAdapter;
import com.lorritix.autoapp.ui.fragment.CCPFragment;
import com.lorritix.autoapp.ui.view.AbstractSearchCarPanel;
import com.lorritix.autoapp.ui.view.LinerLayoutForPosition;
import com.lorritix.autoapp.ui.view.ScrollDirectionListView;
import com.lorritix.autoapp.ui.view.ScrollableLayout;
import com.lorritix.autoapp.ui.view.SearchCarMakePanel;
import com.lorritix.autoapp.ui.view.SearchDropDownMenu;
import com.lorritix.autoapp.ui.view.SearchOthersPanel;
import com.lorritix.autoapp.ui.view.SearchPricePanel;
import com.lorritix.autoapp.ui.view.SearchSortByPanel;
import com.lorritix.autoapp.ui.view.TopBarView;
import com.lorritix.autoapp.util.AppConfig;
import com.lorritix.autoapp.util.BroadcastManager;
import com.lorritix.autoapp.util.DensityUtil;
import com.lorritix.autoapp.util.DeviceUtil;
import com.lorritix.autoapp.util.LogUtil;
import com.lorritix.autoapp.util.Strings;
import com.lorritix.autoapp.util.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

import org.apmem.tools.layouts.FlowLayout;

/**
 * Serves as its own list click, scroll and scroll-direction listener, top bar click listener,
 * pull-to-refresh handler and CarListAdapter event target, so those views call straight back into
 * the methods below.
 */
public class TabSearchActivity extends CCPFragment implements AdapterView.OnItemClickListener, View.OnClickListener, AbsListView.OnScrollListener, CarListAdapter.CarDetailListEvent, ScrollDirectionListView.OnDetectScrollListener, PtrHandler {
    /**
     * Used both as the log tag and as the Volley request tag, so cancelAllRequests(TAG) drops any
     * list request still in flight from this screen.
     */
    private final String TAG = TabSearchActivity.class.getSimpleName();
    /**
     * Request code for CarDetailActivity, matched in onActivityResult.
     */
    private final int TO_DETAIL = 7;
    /**
     * Swapped between CoverFlowAdapter and ListingAdapter; both wrap the same dataArray, so
     * switching layouts keeps the loaded cars.
     */
    private BaseAdapter baseAdapter;
    private View rootView, contentView, loadingView, emptyView;
    private ScrollDirectionListView listview;
    private TopBarView topBarView;
    /**
     * True while the cover flow adapter is shown; onClick flips it together with the adapter and
     * the right button icon.
     */
    private boolean isConverflow = true;
    /**
     * Shared by both adapters and the broadcast receiver; a page 1 response clears it, and later
     * pages append to it.
     */
    private List<JsonObject> dataArray = new ArrayList<>();
    private SearchDropDownMenu mDropDownMenu;
    private List<String> tabsTitle = new ArrayList<>();
    /**
     * Must stay in the same order as tabsTitle (sort, make, price, filter), because
     * setDropDownMenu pairs them by index.
     */
    private List<AbstractSearchCarPanel> popupViews = new ArrayList<>();
    private ScrollableLayout mScrollLayout;
    private PtrClassicFrameLayout mPtrFrame;
    private FlowLayout flowLayout;
    private ListenerReceiver receiver;
    /**
     * Car count reported by the server in cars_total_number; while it is 0, onScrollStateChanged
     * never asks for another page.
     */
    private int totalNumber = 0;
    private TextView pageInfoView;

    /**
     * Tapping a chip passes the chip's text to getOptionsArrWithRemoveName and rebuilds the chips
     * from the list it returns, which also starts a refresh.
     */
    View.OnClickListener optionClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only createOptionView attaches this listener, and it does so only to TextViews, so
            // the cast holds.
            TextView textView = (TextView) v;
            //remove option
            RequestAdvancedSearchParam requestPageParam = AppConfig.getAdvancedSearchParam();
            List<String> list = requestPageParam.getOptionsArrWithRemoveName(textView.getText().toString());
            setFilterPanel(list);
        }
    };
    /**
     * Sets the sort tab's label to the chosen order and refreshes at once; it leaves the chip row
     * untouched.
     */
    SearchSortByPanel.SortByPanelCallBack sortByPanelCallBack = new SearchSortByPanel.SortByPanelCallBack() {
        @Override
        public void sortByCallBack(SearchSortBy sortModel) {
            mDropDownMenu.setTabText(sortModel.getSortLocalString());
            mDropDownMenu.closeMenu();
            autoRefresh();
        }
    };
    /**
     * Writes make and model into the shared search parameters, then rebuilds the chips, which also
     * triggers the refresh.
     */
    SearchCarMakePanel.CarMakeCallBack carMakeCallBack = new SearchCarMakePanel.CarMakeCallBack() {
        @Override
        public void carMakeCallBack(int carMake, int carMakeModel) {
            mDropDownMenu.closeMenu();
            AppConfig.getAdvancedSearchParam().setCarMake(carMake);
            AppConfig.getAdvancedSearchParam().setModels(carMakeModel);
            RequestAdvancedSearchParam requestPageParam = AppConfig.getAdvancedSearchParam();
            List<String> list = requestPageParam.getOptionsArrWithRemoveName("");
            setFilterPanel(list);
        }
    };
    /**
     * Writes the chosen price range into the shared parameters, then rebuilds the chips and
     * refreshes, in the same way as the make callback.
     */
    SearchPricePanel.PricePanelCallBack pricePanelCallBack = new SearchPricePanel.PricePanelCallBack() {
        @Override
        public void priceCallBack(int low, int higt) {
            mDropDownMenu.closeMenu();
            AppConfig.getAdvancedSearchParam().setCarPriceLow(low);
            AppConfig.getAdvancedSearchParam().setCarPriceHigh(higt);
            RequestAdvancedSearchParam requestPageParam = AppConfig.getAdvancedSearchParam();
            List<String> list = requestPageParam.getOptionsArrWithRemoveName("");
            setFilterPanel(list);
        }
    };
    /**
     * Copies the panel's fields one by one into the shared parameters rather than replacing the
     * object, so make, model and price set by the other panels stay in place.
     */
    SearchOthersPanel.FilterOtherCallBack filterOtherCallBack = new SearchOthersPanel.FilterOtherCallBack() {
        @Override
        public void filterCallBack(RequestAdvancedSearchParam requestPageParam) {
            mDropDownMenu.closeMenu();
            RequestAdvancedSearchParam advancedSearchParam = AppConfig.getAdvancedSearchParam();
            advancedSearchParam.setCarType(requestPageParam.getCarType());

            advancedSearchParam.setMileage_low(requestPageParam.getMileage_low());
            advancedSearchParam.setMileage_high(requestPageParam.getMileage_high());

            advancedSearchParam.setCondition(requestPageParam.getCondition());

            advancedSearchParam.setYear_low(requestPageParam.getYear_low());
            advancedSearchParam.setYear_high(requestPageParam.getYear_high());

            advancedSearchParam.setCity(requestPageParam.getCity());

            advancedSearchParam.setTransmission(requestPageParam.getTransmission());
            advancedSearchParam.setFuel_type(requestPageParam.getFuel_type());
            advancedSearchParam.setExterior_color(requestPageParam.getExterior_color());
            advancedSearchParam.setInterior_color(requestPageParam.getInterior_color());
            advancedSearchParam.setDoors_count(requestPageParam.getDoors_count());

            List<String> list = advancedSearchParam.getOptionsArrWithRemoveName("");
            setFilterPanel(list);
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.activity_tab_search, null);
            // The kept view keeps its menu, panels and adapter, so they are built only once.
            initViews();
        }

        // The kept rootView may still be attached to the container of an earlier view; detaching
        // it first avoids Android's IllegalStateException for adding a child that already has a
        // parent.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        // The receiver object is made once, but it is registered on every onCreateView;
        // onDestroyView unregisters it, so each registration matches one view lifetime.
        if (receiver == null) {
            receiver = new ListenerReceiver();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("n_main_tab_visibility");
        filter.addAction("n_login_success");
        filter.addAction("n_singout_success");
        filter.addAction("n_fav_event_refresh");
        filter.addAction("n_review_send_refresh");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);

        // The flag is set when the home page sends the user here. In that case the easy search
        // criteria are applied; otherwise a reload happens only when the list is empty, so
        // returning to the tab keeps earlier results.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        boolean isFromHome = sp.getBoolean("k_home_to_search_tab", false);
        if (isFromHome) {
            fromHomePageSearch();
        } else {
            if (dataArray.size() == 0) {
                autoRefresh();
            }
        }

        return rootView;
    }

    /**
     * Builds the whole view tree once per kept rootView. The order matters: the list must exist
     * before the scroll layout is given it, and baseAdapter must exist before loadingShowCtr runs,
     * because that method reads the adapter's count.
     */
    private void initViews() {
        topBarView = (TopBarView) rootView.findViewById(R.id.innser_topBar);
        // The right button starts with the list icon, which matches isConverflow starting true and
        // the cover flow adapter set below.
        topBarView.setTopBarToStatus(1, -1, R.drawable.topbar_list_list_bt, "", this);

        mScrollLayout = (ScrollableLayout) rootView.findViewById(R.id.scrollableLayout);
        mDropDownMenu = (SearchDropDownMenu) rootView.findViewById(R.id.dropDownMenu);

        // Inflated on its own because mDropDownMenu takes it as the content shown under its tabs.
        contentView = LayoutInflater.from(getActivity()).inflate(R.layout.search_car_content, null);

        listview = (ScrollDirectionListView) contentView.findViewById(R.id.pull_list_view);
        listview.setOnItemClickListener(this);
        listview.setOnScrollListener(this);
        listview.setOnDetectScrollListener(this);
        mScrollLayout.getHelper().setCurrentScrollableContainer(listview);

        flowLayout = (FlowLayout) contentView.findViewById(R.id.filter_ly);
        pageInfoView = (TextView) contentView.findViewById(R.id.page_ly);

        emptyView = contentView.findViewById(R.id.empty_ly);

        // The loading row stays attached as the list footer for the life of the view;
        // loadingShowCtr hides it by setting GONE and a negative padding rather than removing it.
        loadingView = LayoutInflater.from(getActivity()).inflate(R.layout.circle_loading_footer, null);
        loadingView.setOnClickListener(this);
        listview.addFooterView(loadingView);

        // REFRESH mode gives pull-down only. With pull-to-refresh off, a refresh starts on release
        // past 1.2 times the header height, and the header stays visible until refreshComplete is
        // called.
        mPtrFrame = (PtrClassicFrameLayout) contentView.findViewById(R.id.pull_layout);
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.setMode(PtrFrameLayout.Mode.REFRESH);
        mPtrFrame.setResistance(1.7f);
        mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
        mPtrFrame.setDurationToClose(200);
        mPtrFrame.setDurationToCloseHeader(1000);
        mPtrFrame.setPullToRefresh(false);
        mPtrFrame.setKeepHeaderWhenRefresh(true);
        mPtrFrame.setPtrHandler(this);

        // The order of these titles must match the order of popupViews.
        tabsTitle.add(getString(R.string.CarBaseInfo_SORTBY));
        tabsTitle.add(getString(R.string.CarBaseInfo_MAKE));
        tabsTitle.add(getString(R.string.CarBaseInfo_PRICE));
        tabsTitle.add(getString(R.string.CarBaseInfo_FILTER));

        SearchSortByPanel sortByView = genSortByPanel();
        SearchCarMakePanel makeView = genCarMakePanel();
        SearchPricePanel priceView = genCarPricePanel();
        SearchOthersPanel filterView = genCarFilterPanel();

        popupViews.add(sortByView);
        popupViews.add(makeView);
        popupViews.add(priceView);
        popupViews.add(filterView);
        mDropDownMenu.setDropDownMenu(tabsTitle, popupViews, contentView);

        // Starts in cover flow mode, consistent with isConverflow being true.
        baseAdapter = new CoverFlowAdapter(getActivity(), dataArray, this, DeviceUtil.getScreenSize(getActivity()));
        listview.setAdapter(baseAdapter);

        loadingShowCtr(false);
    }

    /**
     * The label is fixed text here; while rows exist, the adapters' getView methods rewrite it.
     */
    private void showEmptyView(boolean isShow) {
        emptyView.setVisibility(isShow ? View.VISIBLE : View.GONE);
        if (isShow) {
            pageInfoView.setText("0 found,viewing 1-10");
        }
    }

    /**
     * Hides the footer with GONE plus a negative top and bottom padding of twice padding_12 plus
     * its height, so it takes no room. For example, with padding_12 at 36 px and a 100 px footer,
     * both paddings become -172. Before the first layout, getHeight is 0 and only the padding term
     * applies. When the footer, at position count, is the last visible row, the selection moves to
     * count + 1 so the list stays at its end.
     */
    private void loadingShowCtr(boolean isShow) {
        loadingView.setVisibility(isShow ? View.VISIBLE : View.GONE);
        int padding_12 = getResources().getDimensionPixelOffset(R.dimen.padding_12);
        int height = loadingView.getHeight();
        if (isShow) {
            loadingView.setPadding(0, padding_12, 0, padding_12);
        } else {
            loadingView.setPadding(0, -(padding_12 * 2 + height), 0, -(padding_12 * 2 + height));
        }
        int count = baseAdapter.getCount();
        if (count == listview.getLastVisiblePosition()) {
            listview.setSelection(count + 1);
        }
    }

    /**
     * Each gen method builds one panel and links it to the matching callback field. Those
     * callbacks use mDropDownMenu, which initViews sets before the menu can open.
     */
    private SearchSortByPanel genSortByPanel() {
        SearchSortByPanel sortByView = new SearchSortByPanel(getActivity());
        sortByView.setCallBack(sortByPanelCallBack);
        return sortByView;
    }

    private SearchCarMakePanel genCarMakePanel() {
        //init Make View
        SearchCarMakePanel makeView = new SearchCarMakePanel(getActivity());
        makeView.setCallBack(carMakeCallBack);
        return makeView;
    }

    private SearchPricePanel genCarPricePanel() {
        //init price view
        SearchPricePanel pricePanel = new SearchPricePanel(getActivity());
        pricePanel.setCallBack(pricePanelCallBack);
        return pricePanel;
    }

    private SearchOthersPanel genCarFilterPanel() {
        //init filter view
        SearchOthersPanel filterPanel = new SearchOthersPanel(getActivity());
        filterPanel.setCallBack(filterOtherCallBack);
        return filterPanel;
    }

    /**
     * Creates a fresh adapter of the other type on the same dataArray and sets it on the list;
     * onClick keeps isConverflow and the icon in step with it.
     */
    public void showCoverFlowChoose() {
        if (baseAdapter instanceof CoverFlowAdapter) {
            baseAdapter = new ListingAdapter(getActivity(), dataArray, this, DeviceUtil.getScreenSize(getActivity()));
            listview.setAdapter(baseAdapter);
        } else {
            baseAdapter = new CoverFlowAdapter(getActivity(), dataArray, this, DeviceUtil.getScreenSize(getActivity()));
            listview.setAdapter(baseAdapter);
        }
    }

    /**
     * Returns true only when the drop-down menu was open and this call closed it.
     */
    public boolean dissPopWindow() {
        boolean isShow = false;
        if (mDropDownMenu.isShowing()) {
            mDropDownMenu.closeMenu();
            isShow = true;
        }
        return isShow;
    }

    /**
     * Every pull or autoRefresh starts again from page 1, and the response handler then clears the
     * existing rows.
     */
    @Override
    public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
        AppConfig.getAdvancedSearchParam().setPageIndex(1);
        loadData();
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // A pull is allowed only when the scrollable layout allows it and the list content is at
        // its top.
        return mScrollLayout.isCanPullToRefresh() ? PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header) : false;
    }

    @Override
    public void onClick(View v) {
        // btn_left exists only while the home-page back button is shown (see onHiddenChanged) and
        // broadcasts a switch to main tab 0. btn_right toggles the layout. A tap on the loading
        // footer lands in default and does nothing.
        switch (v.getId()) {
            case R.id.btn_left:
                BroadcastManager.broadCastMainTabChane(getActivity(), 0);
                break;
            case R.id.btn_right:
                // Blocks further taps on the toggle for 500 ms, so rapid taps cannot swap adapters
                // back to back.
                topBarView.getRightButton().setEnabled(false);
                if (isConverflow) {
                    isConverflow = false;
                    topBarView.setRightButtonRes(R.drawable.topbar_converflow_bt);
                } else {
                    isConverflow = true;
                    topBarView.setRightButtonRes(R.drawable.topbar_list_list_bt);
                }
                showCoverFlowChoose();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        topBarView.getRightButton().setEnabled(true);
                    }
                }, 500);
                break;
            default:
                //footer loading
                break;
        }
    }

    /**
     * Jumps to the first row, then starts the frame's refresh 200 ms later on its message queue;
     * the frame in turn calls onRefreshBegin.
     */
    private void autoRefresh() {
        listview.setSelection(0);
        mPtrFrame.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPtrFrame.autoRefresh();
            }
        }, 200);
    }

    /**
     * Always ends with a refresh, so any change to criteria reloads page 1. A null or empty list
     * hides the chip row.
     */
    private void setFilterPanel(List<String> list) {
        flowLayout.removeAllViews();
        flowLayout.removeAllViewsInLayout();

        if (list != null && list.size() != 0) {
            flowLayout.setVisibility(View.VISIBLE);
            for (String name : list) {
                createOptionView(name);
            }
        } else {
            flowLayout.setVisibility(View.GONE);
        }
        autoRefresh();
    }

    /**
     * Builds one removable chip with a close icon on its right. Its text must stay the exact
     * option name, because optionClick passes the text back to getOptionsArrWithRemoveName.
     */
    private void createOptionView(String name) {
        int padding_12 = getResources().getDimensionPixelOffset(R.dimen.padding_12);
        int padding_3 = DensityUtil.dip2px(3);
        TextView textView = new TextView(getActivity());

        textView.setTextAppearance(getActivity(), R.style.search_filter_option_text_style);
        textView.setBackgroundResource(R.drawable.search_filter_option_bg);
        textView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.common_icon_close), null);
        textView.setCompoundDrawablePadding(padding_3);
        textView.setPadding(padding_3, padding_3, padding_3, padding_3);
        textView.setClickable(true);
        textView.setText(name);
        FlowLayout.LayoutParams flParam = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
        flParam.leftMargin = padding_12;
        flParam.topMargin = padding_12;
        textView.setOnClickListener(optionClick);
        flowLayout.addView(textView, flParam);
    }

    /**
     * Returns null when the response is null, lacks advancedlist, or holds an empty array; in
     * those cases totalNumber keeps its current value. For example,
     * {"advancedlist":[a,b],"cars_total_number":25} yields [a,b] and sets totalNumber to 25. A
     * non-empty list expects cars_total_number next to it.
     */
    private List<JsonObject> parseJson(JsonObject jsonObject) {
        JsonArray jsonArray = null;
        if (jsonObject != null) {
            JsonElement jsonElement = jsonObject.get("advancedlist");
            if (jsonElement != null) {
                jsonArray = jsonElement.getAsJsonArray();
            }
        }
        List<JsonObject> carList = null;
        if (jsonArray != null && jsonArray.size() > 0) {
            totalNumber = jsonObject.get("cars_total_number").getAsInt();
            carList = new ArrayList<>();
            for (int i = 0; i < jsonArray.size(); i++) {
                JsonObject descendJson = jsonArray.get(i).getAsJsonObject();
                carList.add(descendJson);
            }
        }
        return carList;
    }

    private void loadData() {
        // Drops any earlier list request first, so only the response for the latest page index
        // reaches the handlers below.
        App.cancelAllRequests(TAG);
        HttpClient.getInstance().reqAdvancedCarList(TAG,
                AppConfig.getAdvancedSearchParam(),
                new Response.Listener<JsonObject>() {
                    @Override
                    public void onResponse(JsonObject jsonObject) {
                        RequestAdvancedSearchParam requestPageParam = AppConfig.getAdvancedSearchParam();
                        // On page 1 the old rows and total are cleared, so a refresh replaces the
                        // list; later pages append to it.
                        if (requestPageParam.getPageIndex() == 1) {
                            if (dataArray != null) {
                                dataArray.clear();
                            }
                            totalNumber = 0;
                        }
                        List<JsonObject> nodeJsons = parseJson(jsonObject);
                        // An empty page moves the index back one step, so the next scroll retries
                        // the same page. For example, page 3 with no cars resets the index to 2,
                        // and the next load-more asks for 3 again; page 1 stays at 1.
                        int refreshPage = requestPageParam.getPageIndex();
                        // Closes the pull header and hides the footer on every response, whichever
                        // kind of load started it.
                        mPtrFrame.refreshComplete();
                        loadingShowCtr(false);
                        if (nodeJsons == null || nodeJsons.size() == 0) {
                            if (refreshPage > 1) {
                                refreshPage--;
                            }
                            requestPageParam.setPageIndex(refreshPage);
                        } else {
                            dataArray.addAll(nodeJsons);
                        }
                        baseAdapter.notifyDataSetChanged();
                        showEmptyView((dataArray == null || dataArray.size() == 0));
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        LogUtil.e(TAG, "reqAdvancedCarList,err" + volleyError);
                        int refreshPage = AppConfig.getAdvancedSearchParam().getPageIndex();
                        RequestAdvancedSearchParam requestPageParam = AppConfig.getAdvancedSearchParam();
                        if (refreshPage > 1) {
                            refreshPage--;
                        }
                        requestPageParam.setPageIndex(refreshPage);
                        mPtrFrame.refreshComplete();
                        loadingShowCtr(false);
                        showEmptyView((dataArray == null || dataArray.size() == 0));
                        ToastUtil.showMessage(getString(R.string.Request_TimeOut));
                    }
                });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (dataArray.size() > 0) {
            JsonObject jsonObject = dataArray.get(position);
            if (jsonObject != null) {
                String json = jsonObject.toString();
                Intent detailIntent = new Intent(getActivity(), CarDetailActivity.class);
                detailIntent.putExtra("car", json);
                startActivityForResult(detailIntent, TO_DETAIL);
            }
        }
    }

    @Override
    public void carLike(JsonObject jsonObject, boolean isLike) {
        BroadcastManager.broadCastFavEvent(getActivity(), jsonObject, isLike);
    }

    @Override
    public void onItemClick(JsonObject jsonObject) {
        if (jsonObject != null) {
            String json = jsonObject.toString();
            Intent detailIntent = new Intent(getActivity(), CarDetailActivity.class);
            detailIntent.putExtra("car", json);
            startActivityForResult(detailIntent, TO_DETAIL);
        }
    }

    @Override
    public void onUpScrolling() {

    }

    @Override
    public void onDownScrolling() {

    }

    /**
     * Index of the last visible list row, set in onScroll; it starts at -1 and can point at the
     * footer.
     */
    private int lastItemIndex = -1;
    /**
     * Value of lastItemIndex at the previous idle state, used to tell downward from upward
     * scrolling.
     */
    private int preLastItemIndex = 0;

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        LogUtil.d("===onScrollStateChanged===", lastItemIndex + ";" + preLastItemIndex + ";" + baseAdapter.getCount());
        if (scrollState == SCROLL_STATE_IDLE) {//停止滑动
            int detect = 3;
            if (detect >= baseAdapter.getCount() - 1 - lastItemIndex && preLastItemIndex <= lastItemIndex) {//最后出现的位置小于符合要求的个数
                // A visible footer means a page load is already running, so it also works as a
                // guard against a second request.
                if (totalNumber > 0 && baseAdapter.getCount() < totalNumber && loadingView.getVisibility() != View.VISIBLE) {
                    AppConfig.getAdvancedSearchParam().setPageIndex(AppConfig.getAdvancedSearchParam().getPageIndex() + 1);
                    loadingShowCtr(true);
                    loadData();
                }
            }
            preLastItemIndex = lastItemIndex;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Counts header and footer positions too, so reaching the footer gives an index equal to
        // the adapter count.
        lastItemIndex = firstVisibleItem + visibleItemCount - 1;
    }

    /**
     * The detail screen may return the position of a changed row. Only that visible row's like
     * button is updated when possible; otherwise the whole list is redrawn on the next loop.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == TO_DETAIL && data != null) {
                final int position = data.getIntExtra("position", -1);
                if (position == -1 || !updateSingleRow(position)) {
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            baseAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        }
    }

    /**
     * Opens the favourites database through the shared DataBaseManager, checks the car's ID and
     * closes it again. It runs on the calling thread.
     */
    private boolean isExistsFav(JsonObject model) {
        MySQLiteOpenHelper openHelper = MySQLiteOpenHelper.getInstance(App.getInstance().getApplicationContext(), 1);
        DataBaseManager manager = DataBaseManager.getInstance(openHelper);
        SQLiteDatabase database = manager.openDatabase();
        boolean isExists = CarCollectionManager.existsFavorite(database, model.get("ID").getAsInt());
        manager.closeDatabase();
        return isExists;
    }

    /**
     * Called as the tab is shown or hidden. Hiding clears the home flag, so the next show does not
     * apply the home search again, and it removes the back button.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
            sp.edit().remove("k_home_to_search_tab").commit();
            topBarView.setLeftButtonRes(-1);
        } else {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
            boolean isFromHome = sp.getBoolean("k_home_to_search_tab", false);

            // The back button appears only after a home-page search and is routed to onClick's
            // btn_left case.
            if (isFromHome) {
                topBarView.setLeftButtonRes(isFromHome ? R.drawable.topbar_back_bt : -1);
                topBarView.getLeftButton().setOnClickListener(this);
            } else {
                topBarView.setLeftButtonRes(-1);
            }

            if (isFromHome) {
                fromHomePageSearch();
            } else {
                if (dataArray.size() == 0) {
                    autoRefresh();
                }
            }
        }
    }

    /**
     * Copies the home page's easy search into the advanced parameters. City is copied only when
     * non-empty, so an existing city survives; type, make and both price bounds are always
     * overwritten, and model is left as it was. Rebuilding the chips then triggers the refresh.
     */
    private void fromHomePageSearch() {
        RequestAdvancedSearchParam advancedSearchParam = AppConfig.getAdvancedSearchParam();
        RequestEasySearchParam easySearchParam = AppConfig.getEasySearchParam();
        if (!Strings.isNullOrEmpty(easySearchParam.getCity())) {
            advancedSearchParam.setCity(easySearchParam.getCity());
        }
        advancedSearchParam.setCarType(easySearchParam.getCarType());
        advancedSearchParam.setCarMake(easySearchParam.getCarMake());

        advancedSearchParam.setCarPriceLow(easySearchParam.getCarPriceLow());
        advancedSearchParam.setCarPriceHigh(easySearchParam.getCarPriceHigh());
        List<String> list = advancedSearchParam.getOptionsArrWithRemoveName("");
        setFilterPanel(list);
    }

    @Override
    public void onDestroyView() {
        App.cancelAllRequests(TAG);
        if (receiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        }
        super.onDestroyView();
    }

    /**
     * Scans only the row views now on screen. A row matches when its LinerLayoutForPosition
     * position equals the target and its tag is a CarListAdapter.ViewHolder; its like button is
     * then set from the database. For example, position 5 shown on screen returns true, while
     * position 40 off screen or any position at or past dataArray.size() returns false, and
     * callers fall back to a full redraw.
     */
    private boolean updateSingleRow(int refreshPosition) {
        boolean isUpdate = false;
        if (listview != null && baseAdapter != null) {
            if (refreshPosition >= dataArray.size()) {
                return isUpdate;
            }

            for (int i = 0; i < listview.getChildCount(); i++) {
                View root = listview.getChildAt(i);
                if ((root instanceof LinerLayoutForPosition)) {
                    LinerLayoutForPosition itemRoot = (LinerLayoutForPosition) root;
                    int position = itemRoot.getPosition();
                    if (position == refreshPosition) {
                        Object object = root.getTag();
                        if (object instanceof CarListAdapter.ViewHolder) {
                            JsonObject model = dataArray.get(position);
                            CarListAdapter.ViewHolder holder = (CarListAdapter.ViewHolder) object;
                            holder.btnRadioLike.setChecked(isExistsFav(model));
                            isUpdate = true;
                            break;
                        }
                    }
                }
            }
        }
        return isUpdate;
    }

    /**
     * Besides building the row, each getView call rewrites the shared page label from the row
     * position. For example, with pageSize 10, position 23 and totalNumber 25, the page index is 2
     * and the end is 30, which is capped to 25, giving "25 found,viewing 21-25".
     */
    class CoverFlowAdapter extends CarListAdapter {

        public CoverFlowAdapter(Context context, List<JsonObject> data, CarDetailListEvent event, int[] arrHW) {
            super(context, data, event, R.layout.car_list_coverflow_item, arrHW);
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            int pageSize = AppConfig.getAdvancedSearchParam().getPageSize();
            int currentPageIndex = (position / pageSize);
            int endIndex = (currentPageIndex * pageSize + pageSize);
            String text = String.format("%d found,viewing %d-%d",
                    totalNumber, currentPageIndex * pageSize + 1, (endIndex > totalNumber ? totalNumber : endIndex));
            pageInfoView.setText(text);
            View root = getContentView(position, convertView, parent);
            return root;
        }

    }

    /**
     * Uses the same page label calculation as CoverFlowAdapter and differs only in the row layout
     * passed to CarListAdapter.
     */
    class ListingAdapter extends CarListAdapter {

        public ListingAdapter(Context context, List<JsonObject> data, CarDetailListEvent event, int[] arrHW) {
            super(context, data, event, R.layout.car_list_listing_item, arrHW);
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            int pageSize = AppConfig.getAdvancedSearchParam().getPageSize();
            int currentPageIndex = (position / pageSize);
            int endIndex = (currentPageIndex * pageSize + pageSize);
            String text = String.format("%d found,viewing %d-%d",
                    totalNumber, currentPageIndex * pageSize + 1, (endIndex > totalNumber ? totalNumber : endIndex));
            pageInfoView.setText(text);
            View root = getContentView(position, convertView, parent);
            return root;
        }
    }

    /**
     * Handles the five actions registered in onCreateView; any other intent is ignored.
     */
    class ListenerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            String action = intent.getAction();
            if ("n_main_tab_visibility".equals(action)) {
                // visible defaults to true and is passed on inverted. When the main tab bar is
                // hidden, touch interception is disallowed and the layout scrolls to its maximum;
                // when the bar is shown, the layout scrolls back to the top.
                boolean value = intent.getBooleanExtra("visible", true);
                mScrollLayout.requestScrollableLayoutDisallowInterceptTouchEvent(!value);
                if (value) {
                    mScrollLayout.scrollTo(0, 0);
                } else {
                    mScrollLayout.scrollTo(0, mScrollLayout.getMaxY());
                }
            } else if ("n_login_success".equals(action) || "n_singout_success".equals(action)) {
                // Login state affects how rows draw, so the whole list is redrawn on the next
                // loop.
                if (baseAdapter != null) {
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            baseAdapter.notifyDataSetChanged();
                        }
                    });
                }
            } else if ("n_fav_event_refresh".equals(action)) {
                // Uses the same single-row update with full-redraw fallback as onActivityResult.
                final int position = intent.getIntExtra("position", -1);
                if (position == -1 || !updateSingleRow(position)) {
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            baseAdapter.notifyDataSetChanged();
                        }
                    });
                }
            } else if ("n_review_send_refresh".equals(action)) {
                // The comment extra is a JSON object string. The car whose ID equals post_id gets
                // a new comments array with the new comment first and the old ones after it, so
                // [c1, c2] becomes [new, c1, c2]. Parse or lookup errors are caught and only
                // printed.
                final int postId = intent.getIntExtra("post_id", -1);
                final String comment = intent.getStringExtra("comment");
                if (postId == -1 || Strings.isNullOrEmpty(comment) || dataArray == null) {
                    return;
                }
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Gson gson = new Gson();
                            JsonObject returnData = gson.fromJson(comment, new TypeToken<JsonObject>() {
                            }.getType());
                            JsonObject dataObject = null;
                            for (int i = 0; i < dataArray.size(); i++) {
                                if (dataArray.get(i).get("ID").getAsInt() == postId) {
                                    dataObject = dataArray.get(i);
                                    break;
                                }
                            }
                            if (dataObject != null) {
                                JsonElement ele = dataObject.get("comments");
                                dataObject.remove("comments");
                                JsonArray newArray = new JsonArray();
                                newArray.add(returnData);
                                if (ele != null && !ele.isJsonNull() && ele.isJsonArray()) {
                                    newArray.addAll(ele.getAsJsonArray());
                                }
                                dataObject.add("comments", newArray);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }
}
