/*
 * Shows a price filter made of a list of preset price bands followed by a range seek bar, and
 * keeps the chosen low and high price in its own RequestAdvancedSearchParam. Tapping a band moves
 * the seek bar, marks that row and reports the band to the PricePanelCallBack at once. Dragging
 * the bar clears the row mark and only updates the stored range, which the search button reports
 * later. resetPanel reads the range back from AppConfig's shared search parameters and works out
 * which row, if any, matches it.
 */
package com.lorritix.autoapp.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorritix.autoapp.R;
import com.lorritix.autoapp.dataModel.CarRangePrice;
import com.lorritix.autoapp.dataModel.CarSearchOptions;
import com.lorritix.autoapp.dataModel.RequestAdvancedSearchParam;
import com.lorritix.autoapp.util.AppConfig;
import com.lorritix.autoapp.util.DensityUtil;
import com.lorritix.autoapp.util.ToolsUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchPricePanel extends AbstractSearchCarPanel implements CustRangeSeekBar.OnRangeSeekBarChangeListener, View.OnClickListener {
    private PriceRangeSeekBar rangeSeekBar;
    private ListView listview;
    private PriceAdapter priceAdapter;
    private PricePanelCallBack callBack;
    /**
     * Index into priceList of the marked row, or -1 when no row is marked; getView compares each
     * row position against it.
     */
    private int selectPosition = -1;
    private List<CarRangePrice> priceList;
    /**
     * Panel-local copy of the selected range; this class only reads AppConfig's parameters into it
     * in resetPanel and never writes it back to AppConfig.
     */
    private RequestAdvancedSearchParam advancedSearchParam;

    public SearchPricePanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public SearchPricePanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchPricePanel(Context context) {
        this(context, null);
    }

    private void init(Context context) {
        // Created first because the range check below writes the configured bounds into it.
        advancedSearchParam = new RequestAdvancedSearchParam();
        LayoutInflater.from(context).inflate(R.layout.search_price_choose, this);
        // Inflated with no parent so it can be added to the list as a footer below the price rows
        // instead of into this panel's own layout.
        View view = LayoutInflater.from(context).inflate(R.layout.price_range_seekbar, null);
        rangeSeekBar = (PriceRangeSeekBar) view.findViewById(R.id.price_seekbar);
        CarSearchOptions carSearchOptions = AppConfig.getCarSearchOptions();

        // Fallback bounds for the seek bar when the options carry no price range; in that case
        // advancedSearchParam keeps whatever low and high a new RequestAdvancedSearchParam starts
        // with.
        int minValue = 0;
        int maxValue = 300000;
        if (carSearchOptions.getCarRangePrice() != null) {
            minValue = carSearchOptions.getCarRangePrice().getMin_value();
            maxValue = carSearchOptions.getCarRangePrice().getMax_value();
            advancedSearchParam.setCarPriceLow(minValue);
            advancedSearchParam.setCarPriceHigh(maxValue);
        }
        rangeSeekBar.setRangeValues(new Integer(minValue), new Integer(maxValue));
        rangeSeekBar.setOnRangeSeekBarChangeListener(this);
        TextView divider = new TextView(context);
        divider.setBackgroundColor(getResources().getColor(R.color.search_filter_bg));
        divider.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(8)));
        listview = (ListView) findViewById(R.id.listview);
        // The divider and then the seek bar become footers after the price rows, so list positions
        // from priceList.size() upward belong to them.
        listview.addFooterView(divider);
        listview.addFooterView(view);
        priceData();
        priceAdapter = new PriceAdapter();
        listview.setAdapter(priceAdapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // footer views are not price items
                if (position >= priceList.size()) {
                    return;
                }
                // No header views are added, so the list position equals the priceList index.
                selectPosition = position;
                priceAdapter.notifyDataSetChanged();
                CarRangePrice rangePrice = priceList.get(position);
                rangeSeekBar.setSelectedMinValue(new Integer(rangePrice.getMin_value()));
                rangeSeekBar.setSelectedMaxValue(new Integer(rangePrice.getMax_value()));
                advancedSearchParam.setCarPriceLow(rangePrice.getMin_value());
                advancedSearchParam.setCarPriceHigh(rangePrice.getMax_value());
                // Unlike dragging the bar, choosing a row reports the band straight away, without
                // waiting for the search button.
                if (callBack != null) {
                    callBack.priceCallBack(rangePrice.getMin_value(), rangePrice.getMax_value());
                }
            }
        });
        Button button = (Button) findViewById(R.id.searchBtn);
        button.setOnClickListener(this);


    }

    public void setCallBack(PricePanelCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Builds nine rows: index 0 is "any", covering 0 to the maximum, then eight bands 10,000 wide.
     * For i=3 the band is 30001 to 40000, and after the "any" row is inserted at the front it sits
     * at index 4, the index resetPanel looks for.
     */
    private void priceData() {
        CarSearchOptions carSearchOptions = AppConfig.getCarSearchOptions();
        int maxValue = 300000;
        if (carSearchOptions.getCarRangePrice() != null) {
            maxValue = carSearchOptions.getCarRangePrice().getMax_value();
        }


        priceList = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            CarRangePrice price = new CarRangePrice();
            if (i == 0) {
                price.setMin_value(0);
            } else {
                // Lower bounds after the first band start one above the previous upper bound, so
                // bands never overlap; i=1 gives 10001 to 20000.
                price.setMin_value((i * 10000) + 1);
            }
            // The last band starts at 70001 and is capped by the configured maximum, not at 80000.
            if (i == 7) {
                price.setMax_value(maxValue);
            } else {

                price.setMax_value((i + 1) * 10000);
            }
            priceList.add(price);
        }
        CarRangePrice price = new CarRangePrice();
        price.setMin_value(0);
        price.setMax_value(maxValue);
        // Inserted last at index 0, so every band shifts up by one; resetPanel's index mapping and
        // the adapter's labels both rely on this order.
        priceList.add(0, price);

    }

    @Override
    public void onRangeSeekBarValuesChanged(CustRangeSeekBar bar, Number minValue, Number maxValue) {
        // A dragged range generally no longer equals a preset band, so the row mark is cleared;
        // the new range is only stored and reaches the callback when the search button is pressed.
        selectPosition = -1;
        priceAdapter.notifyDataSetChanged();
        advancedSearchParam.setCarPriceLow(minValue.intValue());
        advancedSearchParam.setCarPriceHigh(maxValue.intValue());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.searchBtn:
                if (callBack != null) {
                    callBack.priceCallBack(advancedSearchParam.getCarPriceLow(), advancedSearchParam.getCarPriceHigh());
                }
                break;
        }
    }

    @Override
    public void resetPanel() {

        // The shared parameters from AppConfig become the panel's range, and the row mark and seek
        // bar are rebuilt from them.
        RequestAdvancedSearchParam param = AppConfig.getAdvancedSearchParam();
        advancedSearchParam.setCarPriceLow(param.getCarPriceLow());
        advancedSearchParam.setCarPriceHigh(param.getCarPriceHigh());
        int minValue = advancedSearchParam.getCarPriceLow();
        int maxValue = advancedSearchParam.getCarPriceHigh();
        // Maps the range back to a row index matching priceData's layout. A zero lower bound picks
        // row 1 only when the upper bound is exactly 10000, and otherwise the "any" row whatever
        // the upper bound. Any lower bound above 70000 picks the last row without checking the
        // upper bound, and every other range marks no row.
        if(minValue==0){
             if (maxValue == 10000) {
                selectPosition = 1;
             }else{
                 selectPosition =0;
             }
        } else if (minValue == 10001 && maxValue == 20000) {
            selectPosition = 2;
        } else if (minValue == 20001 && maxValue == 30000) {
            selectPosition = 3;
        } else if (minValue == 30001 && maxValue == 40000) {
            selectPosition = 4;
        } else if (minValue == 40001 && maxValue == 50000) {
            selectPosition = 5;
        } else if (minValue == 50001 && maxValue == 60000) {
            selectPosition = 6;
        } else if (minValue == 60001 && maxValue == 70000) {
            selectPosition = 7;
        } else if (minValue > 70000) {
            selectPosition = 8;
        } else {
            selectPosition = -1;
        }
        priceAdapter.notifyDataSetChanged();

        // The seek bar thumbs are set to the restored range whether or not a row matched it.
        rangeSeekBar.setSelectedMinValue(new Integer(minValue));
        rangeSeekBar.setSelectedMaxValue(new Integer(maxValue));

    }

    /**
     * Receives the chosen low and high price, from a row tap or from the search button.
     */
    public interface PricePanelCallBack {
        public void priceCallBack(int minPrice, int maxPrice);
    }

    class PriceAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            return priceList == null ? 0 : priceList.size();
        }

        @Override
        public Object getItem(int position) {
            return priceList == null ? null : priceList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; clicks are handled by position, so ids are not used.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Only called for positions below getCount; the footer views are supplied by the
            // ListView itself, not by this adapter.
            CarRangePrice rangePrice = priceList.get(position);
            PriceAdapter.ViewHolder viewHolder = null;
            // Rows are recycled: a row is inflated and its views cached in a ViewHolder tag only
            // when no old row is handed back.
            if (convertView == null) {
                viewHolder = new PriceAdapter.ViewHolder();
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.city_list_item, parent, false);
                viewHolder.checkbox = (CheckBox) convertView.findViewById(R.id.textview);
                viewHolder.imageView = (ImageView) convertView.findViewById(R.id.imageview);
                convertView.setTag(viewHolder);

            } else {
                viewHolder = (PriceAdapter.ViewHolder) convertView.getTag();
            }
            // Row 0 shows the "any" label, and the last row an open-ended label built from its
            // lower bound alone, so the configured maximum is never printed; all other rows show
            // both bounds formatted by ToolsUtils.moneyFormat.
            if (position == 0) {
                viewHolder.checkbox.setText(getResources().getString(R.string.CarBaseInfo_ANY));
            } else if (position == priceList.size() - 1) {
                viewHolder.checkbox.setText(String.format("%s - and above", ToolsUtils.moneyFormat(rangePrice.getMin_value())));
            } else {
                viewHolder.checkbox.setText(String.format("%s - %s", ToolsUtils.moneyFormat(rangePrice.getMin_value()), ToolsUtils.moneyFormat(rangePrice.getMax_value())));
            }
            // Both branches set the checkbox and the marker image, since a recycled row may still
            // show the state of the row it displayed before.
            if (position == selectPosition) {
                viewHolder.imageView.setVisibility(View.VISIBLE);
                viewHolder.checkbox.setChecked(true);
            } else {
                viewHolder.imageView.setVisibility(View.INVISIBLE);
                viewHolder.checkbox.setChecked(false);
            }


            return convertView;
        }

        class ViewHolder {
            private CheckBox checkbox;
            private ImageView imageView;
        }
    }
}
