/*
 * Shows a searchable list of cities from the app's car search options, marks the stored current
 * city, and lets the user pick one. Typing in the edit text rebuilds resultCitys from allCitys and
 * recomputes locPosition; the adapter draws rows from resultCitys and checks only the row at
 * locPosition. Tapping a row sets currCity and then clicks the top bar's left button, so the
 * save-and-close logic in onClick runs. The right top bar action opens the language screen and
 * passes along the picked city. A local "n_language_change" broadcast closes this screen.
 */
package com.lorritix.autoapp.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorritix.autoapp.R;
import com.lorritix.autoapp.dataModel.City;
import com.lorritix.autoapp.ui.view.ClearEditText;
import com.lorritix.autoapp.util.AppConfig;
import com.lorritix.autoapp.util.BroadcastManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The list of city.
 */
public class ChooseCityActivity extends ECSuperActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ClearEditText editText;
    private TextView tvLocView;
    private ListView listView;
    /**
     * Full, unfiltered city list; it stays the source for every filter pass.
     */
    private List<City> allCitys;
    /**
     * Rows currently shown. It starts as an empty list rather than null, so the adapter and filter
     * can use it at once.
     */
    private List<City> resultCitys = new ArrayList<>();
    private ListenerReceiver receiver;
    /**
     * Pending selection. It starts as the stored city and is saved only in the btn_left branch of
     * onClick.
     */
    private City currCity;
    /**
     * Indexes resultCitys, not allCitys, so it must be recomputed whenever the filter changes. It
     * is -1 when the selected city is not among the shown rows.
     */
    private int locPosition = -1; //当前选择的位置
    private CityAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String text = getResources().getString(R.string.Home_Language);
        getTopBarView().setTopBarToStatus(1, R.drawable.topbar_back_bt, text, "", this);
        getTopBarView().setRightTextDrawable(R.drawable.home_language_white);
        allCitys = AppConfig.getCarSearchOptions().getAllCity();
        // A missing list becomes empty, so the filter and search loops need no null checks.
        if (allCitys == null) {
            allCitys = new ArrayList<>();
        }
        resultCitys.addAll(allCitys);
        currCity = AppConfig.getCurrentCity();
        if (currCity != null) {
            // Matches by id to find the stored city's row among the full list before any filter is
            // applied.
            for (int i = 0; i < resultCitys.size(); i++) {
                if (currCity.getId().equals(resultCitys.get(i).getId())) {
                    locPosition = i;
                    break;
                }
            }
        }
        editText = (ClearEditText) findViewById(R.id.editText);
        editText.addTextChangedListener(new InputTextWatcher());
        tvLocView = (TextView) findViewById(R.id.tv_loc);
        listView = (ListView) findViewById(R.id.listview);
        listView.setOnItemClickListener(this);
        adapter = new CityAdapter();
        listView.setAdapter(adapter);
        // Runs only after tvLocView is assigned, since it writes into that view.
        setCurrCityName();
        receiver = new ListenerReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("n_language_change");
        LocalBroadcastManager local = LocalBroadcastManager.getInstance(this);
        // Registered here and unregistered in onDestroy.
        local.registerReceiver(receiver, filter);
    }

    private void setCurrCityName() {
        // With no city chosen, an empty name fills the placeholder of the format string.
        String name = getResources().getString(R.string.Home_Currentlocation, currCity == null ? "" : currCity.getName());
        tvLocView.setText(name);
    }

    @Override
    public int getLayoutId() {
        return R.layout.home_city_choose;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                City city = AppConfig.getCurrentCity();
                // Compares by name, not id. Saves and broadcasts only when a city is chosen and
                // nothing was stored yet or the name differs.
                if (currCity != null && (city == null || !city.getName().equals(currCity.getName()))) {
                    AppConfig.saveCurrentCity(currCity);
                    BroadcastManager.broadcastCityChange();
                }
                finish();
                break;
            case R.id.text_right:
                // Sends currCity, which may be an unsaved pick. The language screen stores it if
                // the language is then changed.
                Intent intent = new Intent(this, ChooseLanguageActivity.class);
                intent.putExtra("city", currCity);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Re-tapping the marked row skips the refresh but still goes through the close path below.
        if (position != locPosition) {
            locPosition = position;
            currCity = resultCitys.get(position);
            setCurrCityName();
            adapter.notifyDataSetChanged();
        }
        getTopBarView().getLeftButton().performClick();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Finishes without the btn_left save, so a pending pick is dropped.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }

    class CityAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return resultCitys == null ? 0 : resultCitys.size();
        }

        @Override
        public Object getItem(int position) {
            return resultCitys == null ? null : resultCitys.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; onItemClick relies on position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            City city = resultCitys.get(position);
            ViewHolder holder;
            // Inflates a row once and caches its views in the tag, so recycled rows skip the
            // findViewById lookups.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(ChooseCityActivity.this).inflate(R.layout.city_list_item, parent, false);
                holder.checkbox = (CheckBox) convertView.findViewById(R.id.textview);
                holder.imageView = (ImageView) convertView.findViewById(R.id.imageview);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.checkbox.setText(city.getName());
            // Both branches reset the check mark and the checkbox, because a recycled row may
            // still carry the state of the row it last showed.
            if (position == locPosition) {
                holder.imageView.setVisibility(View.VISIBLE);
                holder.checkbox.setChecked(true);
            } else {
                holder.imageView.setVisibility(View.INVISIBLE);
                holder.checkbox.setChecked(false);
            }
            return convertView;
        }

        class ViewHolder {
            private CheckBox checkbox;
            private ImageView imageView;
        }

    }


    class InputTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String str = s.toString();
            // Clears first so each edit filters from the full list rather than narrowing the
            // previous result.
            resultCitys.clear();
            if (TextUtils.isEmpty(str)) {
                resultCitys.addAll(allCitys);
            } else {
                // Case-sensitive substring match: typing "ng" keeps every city whose name contains
                // "ng" anywhere.
                for (City city : allCitys) {
                    String name = city.getName();
                    if (name.contains(str)) {
                        resultCitys.add(city);
                    }
                }
            }
            // Indices shift after filtering. For example, with allCitys [A, B, C], currCity C and
            // a filter keeping [B, C], the loop sets locPosition to 1.
            locPosition = -1;
            if (currCity != null) {
                for (int i = 0; i < resultCitys.size(); i++) {
                    City city = resultCitys.get(i);
                    if (currCity.getId().equals(city.getId())) {
                        locPosition = i;
                        break;
                    }
                }
            }
            adapter.notifyDataSetChanged();
        }
    }


    class ListenerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Reacts only to this action; other intents are ignored.
            if (intent != null && "n_language_change".equals(intent.getAction())) {
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate so the receiver does not outlive the activity.
        if (receiver != null) {
            LocalBroadcastManager local = LocalBroadcastManager.getInstance(this);
            local.unregisterReceiver(receiver);
        }
        super.onDestroy();
    }
}
