/*
 * Lets the user pick a car make and then one of its models from two icon grids, and reports the
 * chosen ids through CarMakeCallBack when the search button is pressed. The working selection
 * lives in a private RequestAdvancedSearchParam seeded from AppConfig, while makeItem and
 * makeModelItem hold the grid items whose names fill the labels and chips. Grid clicks update that
 * state, rebuild the model grid for the current make, and then call setFilterPanel to redraw the
 * removable chips. Tapping a chip clears that part of the selection and rebuilds the grid it
 * affects, and resetPanel throws away unsent changes by reloading from AppConfig.
 */
package com.lorritix.autoapp.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorritix.autoapp.R;
import com.lorritix.autoapp.dataModel.CarSearchOptions;
import com.lorritix.autoapp.dataModel.HSGroupItem;
import com.lorritix.autoapp.dataModel.RequestAdvancedSearchParam;
import com.lorritix.autoapp.util.AppConfig;
import com.lorritix.autoapp.util.DensityUtil;

import java.util.ArrayList;

import org.apmem.tools.layouts.FlowLayout;

public class SearchCarMakePanel extends AbstractSearchCarPanel implements View.OnClickListener{

    private HSGroupPanel carMakePanel;
    private HSGroupPanel carMakeModelPanel;
    /**
     * Working copy of the make and model ids, where 0 in either field is shown as "any"; only the
     * search button hands these ids out, through callBack.
     */
    private RequestAdvancedSearchParam advancedSearchParam;
    private FlowLayout makeFlowLayout;
    /**
     * Grid items named in the labels and chips; makeModelItem can be the synthetic "any" entry
     * with id 0, which setFilterPanel never turns into a chip.
     */
    private HSGroupItem makeItem;
    private HSGroupItem makeModelItem;
    private TextView tvMake;
    private TextView tvMakeModel;
    private LinearLayout modelLayout;

    private CarMakeCallBack callBack;
    public interface CarMakeCallBack{
        void carMakeCallBack(int make,int model);
    }
    public SearchCarMakePanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);

    }

    public SearchCarMakePanel(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    public SearchCarMakePanel(Context context) {
        this(context,null);
    }
    private void init(Context context) {
        // The views are looked up before getMakeList and getMakeModelList run, because both write
        // into tvMake and tvMakeModel while marking the stored selection.
        LayoutInflater.from(context).inflate(R.layout.search_carmake_choose,this);
        makeFlowLayout = (FlowLayout) findViewById(R.id.carMake_filter_ly);
        tvMake = (TextView) findViewById(R.id.make);
        tvMakeModel = (TextView) findViewById(R.id.makeModel);
        modelLayout = (LinearLayout) findViewById(R.id.model_ly);
        // Only the make and model ids are copied out of the AppConfig parameters, so grid clicks
        // change this panel's own object rather than the one AppConfig returns.
        advancedSearchParam = new RequestAdvancedSearchParam();
        RequestAdvancedSearchParam tempParams = AppConfig.getAdvancedSearchParam();
        advancedSearchParam.setModels(tempParams.getModels());
        advancedSearchParam.setCarMake(tempParams.getCarMake());
        carMakePanel = (HSGroupPanel) findViewById(R.id.makeLayout);
        carMakePanel.setItemList(getMakeList());
        // The make grid gets twice the row height used for the model grid below it.
        carMakePanel.setPanelHeight(getResources().getDimensionPixelOffset(R.dimen.kCarMakeViewH) * 2);
        carMakePanel.setTitle("");
        carMakePanel.setOnEmojiItemClickListener(mMakeItemClickListener);
        carMakePanel.onResume();

        carMakeModelPanel = (HSGroupPanel) findViewById(R.id.carMakeModelLayout);
        carMakeModelPanel.setItemList(getMakeModelList());
        carMakeModelPanel.setPanelHeight(getResources().getDimensionPixelOffset(R.dimen.kCarMakeViewH));
        carMakeModelPanel.setTitle("");
        carMakeModelPanel.setOnEmojiItemClickListener(mModelItemClickListener);
        carMakeModelPanel.onResume();


        Button searchBtn = (Button) findViewById(R.id.searchBtn);
        searchBtn.setOnClickListener(this);
    }
    public void setCallBack(CarMakeCallBack callBack) {
        this.callBack = callBack;
    }

    private HSGroupGrid.OnEmojiItemClickListener mMakeItemClickListener = new HSGroupGrid.OnEmojiItemClickListener() {

        @Override
        public void onEmojiItemClick(HSGroupItem emojisItem) {
            // The branch follows the item's own selected flag: when set, this make is taken; when
            // cleared, the panel falls back to any make and drops the model item as well.
            if(emojisItem.isSelected()){
                tvMake.setText(emojisItem.getEmojiName());
                advancedSearchParam.setCarMake(emojisItem.getId());
                makeItem = emojisItem;
            }else{
                tvMake.setText(getResources().getString(R.string.CarBaseInfo_ANY));
                advancedSearchParam.setCarMake(0);
                makeItem = null;
                makeModelItem = null;
            }
            // Every make change resets the model to 0, so getMakeModelList marks its prepended
            // "any" entry selected and writes that name into tvMakeModel; the model row is shown
            // only when the new make has models.
            advancedSearchParam.setModels(0);
            ArrayList<HSGroupItem> makeModelList = getMakeModelList();
            carMakeModelPanel.setItemList(makeModelList);
            carMakeModelPanel.onResume();
            modelLayout.setVisibility(makeModelList.size() > 0 ? VISIBLE : GONE);
            setFilterPanel();

        }

    };

    private HSGroupGrid.OnEmojiItemClickListener mModelItemClickListener = new HSGroupGrid.OnEmojiItemClickListener() {

        @Override
        public void onEmojiItemClick(HSGroupItem emojisItem) {

            if(emojisItem.isSelected()){
                tvMakeModel.setText(emojisItem.getEmojiName());
                advancedSearchParam.setModels(emojisItem.getId());
                makeModelItem = emojisItem;
            }else{
                tvMakeModel.setText(getResources().getString(R.string.CarBaseInfo_ANY));
                // Deselecting a model returns to id 0, the same id the "any" entry carries.
                advancedSearchParam.setModels(0);
                makeModelItem = null;
            }
            setFilterPanel();
        }

    };
    /**
     * Marks each make item selected only when its id equals the stored make, so a make id of 0
     * leaves every item unselected and tvMake unchanged. The flags are set on the items returned
     * by getCarMakeImages, and makeItem is updated as a side effect.
     */
    private ArrayList<HSGroupItem> getMakeList() {
        CarSearchOptions carSearchOptions = AppConfig.getCarSearchOptions();
        ArrayList<HSGroupItem> carMakeList = carSearchOptions.getCarMakeImages();
        int carMakeId =  advancedSearchParam.getCarMake();
        for(HSGroupItem item : carMakeList){
            if(item.getId() == carMakeId){
                item.setSelected(true);
                makeItem = item;
                tvMake.setText(item.getEmojiName());
            }else{
                item.setSelected(false);
            }
        }
        return carMakeList;
    }

    /***获取车型列表**/
    private ArrayList<HSGroupItem> getMakeModelList(){
        CarSearchOptions carSearchOptions = AppConfig.getCarSearchOptions();
        // A new list is built so the "any" entry inserted at index 0 goes into this list, not into
        // the one returned by getCarMakeModelImages.
        ArrayList<HSGroupItem> carMakeModelList = new ArrayList<HSGroupItem>();
        int makeId = advancedSearchParam.getCarMake();
        int modelId = advancedSearchParam.getModels();
        carMakeModelList.addAll(carSearchOptions.getCarMakeModelImages(makeId));
        // An empty model list is returned as is, with no "any" entry, and callers hide modelLayout
        // on size zero. Example: models with ids 5 and 7 and a stored model of 7 give [any(0), 5,
        // 7] with 7 selected and its name in tvMakeModel; a stored model of 0 selects the "any"
        // entry instead.
        if(carMakeModelList.size() > 0){
            for(HSGroupItem item : carMakeModelList){
                if(item.getId() == modelId){
                    item.setSelected(true);
                    tvMakeModel.setText(item.getEmojiName());
                    makeModelItem = item;
                }else{
                    item.setSelected(false);
                }
            }
            HSGroupItem item = new HSGroupItem();
            item.setId(0);
            item.setEmojiName(getResources().getString(R.string.CarBaseInfo_ANY));
            if(modelId == 0 ){
                item.setSelected(true);
                makeModelItem = item;
                tvMakeModel.setText(item.getEmojiName());
            }else{
                item.setSelected(false);
            }
            carMakeModelList.add(0, item);
        }
        return carMakeModelList;
    }

    /**
     * Rebuilds the chip row from the current ids. With both ids at 0 the row is hidden and both
     * labels read any; otherwise the make item gets a chip, and the model gets one only when its
     * id is non-zero, which keeps the "any" entry from becoming a chip.
     */
    private void setFilterPanel(){
        makeFlowLayout.removeAllViews();
        makeFlowLayout.removeAllViewsInLayout();
        int makeId = advancedSearchParam.getCarMake();
        int modelId = advancedSearchParam.getModels();
        if(makeId == 0 && modelId == 0){
            tvMake.setText(getResources().getString(R.string.CarBaseInfo_ANY));
            tvMakeModel.setText(getResources().getString(R.string.CarBaseInfo_ANY));
            makeFlowLayout.setVisibility(GONE);
            makeItem = null;
            makeModelItem = null;
        }else{
            makeFlowLayout.setVisibility(VISIBLE);
            if(makeItem != null){
                createOptionView(makeItem.getEmojiName());
            }
            if(makeModelItem != null && modelId != 0){
                createOptionView(makeModelItem.getEmojiName());
            }
        }
    }
    /**
     * Each chip is a clickable TextView with a close icon on its right, 3dp inner padding and
     * padding_12 margins on its left and top. Its text is the only link back to the option, since
     * optionClick reads the text to decide what to remove.
     */
    private void createOptionView(String option) {
        int margin = getResources().getDimensionPixelOffset(R.dimen.padding_12);
        int padding = DensityUtil.dip2px(3f);
        TextView child = new TextView(getContext());
        child.setTextAppearance(getContext(), R.style.search_filter_option_text_style);
        child.setBackgroundResource(R.drawable.search_filter_option_bg);
        Drawable rightDrawable = getResources().getDrawable(R.drawable.common_icon_close);
        child.setCompoundDrawablesWithIntrinsicBounds(null, null, rightDrawable, null);
        child.setCompoundDrawablePadding(padding);
        child.setPadding(padding, padding, padding, padding);
        child.setClickable(true);
        child.setText(option);
        FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = margin;
        params.topMargin = margin;
        child.setOnClickListener(optionClick);
        makeFlowLayout.addView(child, params);
    }

    private OnClickListener optionClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            TextView child = (TextView) v;
            String option = child.getText().toString();
            // The chip text is handed to the parameter object by name; the code after
            // setFilterPanel then reads the make id back to learn which part was cleared.
            advancedSearchParam.getOptionsArrWithRemoveName(option);
            setFilterPanel();
            // Once the make is cleared, the make grid is rebuilt so no item stays highlighted, and
            // the model row is hidden. With the make kept, the model grid is rebuilt so "any" is
            // chosen again.
            if(advancedSearchParam.getCarMake() == 0){
                carMakePanel.setItemList(getMakeList());
                carMakePanel.onResume();
                modelLayout.setVisibility(GONE);
            }else{
                carMakeModelPanel.setItemList(getMakeModelList());
                carMakeModelPanel.onResume();
            }
        }
    };

    @Override
    public void resetPanel() {
        makeItem = null;
        makeModelItem = null;
        // Unsent changes are discarded: the ids are read again from AppConfig, and the grids,
        // labels, model row and chips are rebuilt in the same order as in init.
        advancedSearchParam = new RequestAdvancedSearchParam();
        RequestAdvancedSearchParam tempParam = AppConfig.getAdvancedSearchParam();
        advancedSearchParam.setModels(tempParam.getModels());
        advancedSearchParam.setCarMake(tempParam.getCarMake());
        // Labels are set to any first because getMakeList and getMakeModelList write a label only
        // when they find a matching item.
        tvMake.setText(getResources().getString(R.string.CarBaseInfo_ANY));
        carMakePanel.setItemList(getMakeList());
        carMakePanel.onResume();

        tvMakeModel.setText(getResources().getString(R.string.CarBaseInfo_ANY));
        ArrayList<HSGroupItem> makeModelList = getMakeModelList();
        carMakeModelPanel.setItemList(makeModelList);
        carMakeModelPanel.onResume();
        modelLayout.setVisibility(makeModelList.size() > 0 ? VISIBLE : GONE);
        setFilterPanel();
    }

    @Override
    public void onClick(View v) {
        // Only the search button is handled; with no callback set the press does nothing, and
        // either id sent may be 0 for any make or model.
        switch (v.getId()){
            case R.id.searchBtn:
                if(callBack != null){
                    callBack.carMakeCallBack(advancedSearchParam.getCarMake(),advancedSearchParam.getModels());
                }
                break;
        }
    }
}
