/*
 * Lists the configured languages and marks the stored one, falling back to the first entry when
 * none is stored. Picking a different row saves at once through saveChange. saveChange stores the
 * optional city passed in the intent and the language, switches the app language, shows a spinner,
 * broadcasts the change and finishes. The top bar left button saves only a changed language. The
 * right button asks for confirmation first. The intent extras "city" and "show_location_link"
 * decide what city is saved and whether the right action is shown.
 */
package com.lorritix.autoapp.ui;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;

import cc.cloudist.acplibrary.ACProgressConstant;
import cc.cloudist.acplibrary.ACProgressFlower;

import com.anupcowkur.reservoir.Reservoir;
import com.lorritix.autoapp.R;
import com.lorritix.autoapp.dataModel.City;
import com.lorritix.autoapp.dataModel.Language;
import com.lorritix.autoapp.ui.dialog.ECAlertDialog;
import com.lorritix.autoapp.util.AppConfig;
import com.lorritix.autoapp.util.BroadcastManager;
import com.lorritix.autoapp.util.ToolsUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The list of language.
 */
public class ChooseLanguageActivity extends ECSuperActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ListView listView;

    private List<Language> allLanguages;
    private Language currLanguage;
    private int locPosition = -1; //当前选择的位置
    private LanguageAdapter adapter;
    private ACProgressFlower dialog;
    private City currCity;
    /**
     * Defaults to true and keeps that value when the intent lacks the extra.
     */
    private boolean showLocationLink = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Opens the Reservoir cache with a size of 5,120,000 bytes. A failure is only printed,
            // so the screen still loads.
            Reservoir.init(this, 5120 * 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (getIntent() != null) {
            currCity = getIntent().getParcelableExtra("city");
            showLocationLink = getIntent().getBooleanExtra("show_location_link", showLocationLink);
        }
        String text = getResources().getString(R.string.Home_Location);
        // Without the link, the right title is null and no right drawable is set.
        if (showLocationLink) {
            getTopBarView().setTopBarToStatus(1, R.drawable.topbar_back_bt, text, "", this);
            getTopBarView().setRightTextDrawable(R.drawable.home_location);
        } else {
            getTopBarView().setTopBarToStatus(1, R.drawable.topbar_back_bt, null, "", this);
        }
        allLanguages = AppConfig.getLanguages();
        if (allLanguages == null) {
            allLanguages = new ArrayList<>();
        }
        currLanguage = AppConfig.getCurrentLanguage();
        // If the stored language's id is absent from the list, locPosition stays -1 and no row is
        // marked, although currLanguage keeps the stored value.
        if (currLanguage != null) {
            for (int i = 0; i < allLanguages.size(); i++) {
                if (currLanguage.getId() == allLanguages.get(i).getId()) {
                    locPosition = i;
                    break;
                }
            }
        } else if (allLanguages.size() > 0) {
            currLanguage = allLanguages.get(0);
            locPosition = 0;
        }
        listView = (ListView) findViewById(R.id.listview);
        listView.setOnItemClickListener(this);
        adapter = new LanguageAdapter();
        listView.setAdapter(adapter);
    }

    @Override
    public int getLayoutId() {
        return R.layout.home_language_choose;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                Language language = AppConfig.getCurrentLanguage();
                // Saves only if a language is chosen and nothing was stored or the id differs;
                // otherwise just closes.
                if (currLanguage != null && (language == null || language.getId() != currLanguage.getId())) {
                    saveChange();
                } else {
                    finish();
                }
                break;
            case R.id.text_right:
                Language savedLanguage = AppConfig.getCurrentLanguage();
                if (currLanguage != null && (savedLanguage == null || savedLanguage.getId() != currLanguage.getId())) {
                    // Cancel discards the pending change and closes; confirm runs saveChange.
                    ECAlertDialog dialog = new ECAlertDialog(this);
                    dialog.setMessage(getString(R.string.save_setting));
                    dialog.setButton(0, R.string.dialog_btn_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                    dialog.setButton(2, R.string.dialog_btn_confim, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            saveChange();
                        }
                    });
                    dialog.show();
                } else {
                    finish();
                }
                break;

        }
    }

    /**
     * Needs a non-null currLanguage. Every caller either checks it or sets it from the list first.
     */
    private void saveChange() {
        if (currCity != null) {
            AppConfig.saveCurrentCity(currCity);
        }
        // Values are saved before the language switch and the broadcast, so both happen with the
        // new settings already stored.
        AppConfig.saveCurrentLanguage(currLanguage);
        ToolsUtils.switchLanguage(currLanguage.getFlag(), this);
        // Kept in a field so onDestroy can dismiss it after the finish() below.
        dialog = new ACProgressFlower.Builder(this)
                .direction(ACProgressConstant.DIRECT_CLOCKWISE)
                .themeColor(Color.WHITE).fadeColor(Color.DKGRAY).build();
        dialog.show();
        BroadcastManager.broadCastLanguageChange(ChooseLanguageActivity.this);
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping the already-marked row does nothing, so an unchanged language is never saved
        // again.
        if (position != locPosition) {
            locPosition = position;
            currLanguage = allLanguages.get(position);
            adapter.notifyDataSetChanged();
            saveChange();
        }
    }

    class LanguageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return allLanguages == null ? 0 : allLanguages.size();
        }

        @Override
        public Object getItem(int position) {
            return allLanguages == null ? null : allLanguages.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; onItemClick uses position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Language language = allLanguages.get(position);
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                // Reuses the city row layout, so the same checkbox and image ids apply.
                convertView = LayoutInflater.from(ChooseLanguageActivity.this).inflate(R.layout.city_list_item, parent, false);
                holder.checkbox = (CheckBox) convertView.findViewById(R.id.textview);
                holder.imageView = (ImageView) convertView.findViewById(R.id.imageview);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.checkbox.setText(language.getName());
            // Both branches set the row state, because recycled views keep whatever state they
            // showed last.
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

    @Override
    protected void onDestroy() {
        // Dismisses the spinner from saveChange, so it does not stay on screen after the activity
        // ends.
        if (dialog != null)
            dialog.dismiss();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Closes without saving, discarding any pending choice.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }
}
