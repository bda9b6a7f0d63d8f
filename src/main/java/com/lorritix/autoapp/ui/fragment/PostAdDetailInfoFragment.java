/*
 * Builds the detailed-options page of the ad-posting flow: six sections (general, powertrain, body
 * and exterior, safety, suspension, lighting and instrumentation), each a list of checkbox or
 * single-choice rows. Option definitions come from the search options cached in AppConfig, or are
 * fetched over HTTP when the advanced part is missing, and initData then flattens, orders and lays
 * out the rows. The user's picks live in the host PostAdActivity's detail selection list, with one
 * map per section at index 0 to 5. The row listeners edit those maps directly, and saveAndNext
 * later hands each map to the activity's PostCarEntity. Each section shows its first rows and puts
 * the rest in a collapsible layout that a "more" checkbox toggles.
 */
package com.lorritix.autoapp.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorritix.autoapp.R;
import com.lorritix.autoapp.dataModel.CarSearchAdvancedOptions;
import com.lorritix.autoapp.dataModel.CarSearchOptions;
import com.lorritix.autoapp.dataModel.HSGroupItem;
import com.lorritix.autoapp.dataModel.PostCarEntity;
import com.lorritix.autoapp.dataModel.SearchOptions;
import com.lorritix.autoapp.network.HttpClient;
import com.lorritix.autoapp.ui.PostAdActivity;
import com.lorritix.autoapp.ui.view.HSGroupGrid;
import com.lorritix.autoapp.ui.view.HSGroupPanel;
import com.lorritix.autoapp.util.AppConfig;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Implements both listener interfaces itself, so one onClick and one onCheckedChanged serve all
 * six sections by switching on the view id.
 */
public class PostAdDetailInfoFragment extends LazyFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * For each section, the show layout holds the rows that are always on screen. The hide layout
     * holds the overflow rows, and its visibility follows the section's checkbox in
     * onCheckedChanged.
     */
    private LinearLayout generalShowLy, generalHideLy;
    private LinearLayout powertrainShowLy, powertrainHideLy;
    private LinearLayout bodyShowLy, bodyHideLy;
    private LinearLayout safetyShowLy, safetyHideLy;
    private LinearLayout suspensionShowLy, suspensionHideLy;
    private LinearLayout lightingShowLy, lightingHideLy;

    /**
     * Tappable containers around each section's expand control; onClick turns a tap on one into a
     * toggle of the matching checkbox.
     */
    private LinearLayout generalMore, powertrainMore, bodyMore, safetyMOre, suspensionMore, lightingMore;
    /**
     * Expand/collapse checkboxes, one per section. initData makes one visible only when its
     * section has more rows than the show layout takes, and the checked state decides whether the
     * hide layout is shown.
     */
    private CheckBox gereralCb, pwertrainCb, bodyCb, safetyCb, suspensionCb, lightingCb;

    public static PostAdDetailInfoFragment newInstance() {
        return new PostAdDetailInfoFragment();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.postad_detailinfo_fragment, null);
        initView(view);
        return view;
    }

    /**
     * Looks up every section's layouts and controls by id. initData and all listeners use these
     * fields, so this must run in onCreateView before onActivityCreated builds any rows.
     */
    private void initView(View view) {
        this.generalShowLy = (LinearLayout) view.findViewById(R.id.general_show);
        this.generalHideLy = (LinearLayout) view.findViewById(R.id.general_hide);

        this.powertrainShowLy = (LinearLayout) view.findViewById(R.id.powertrain_show);
        this.powertrainHideLy = (LinearLayout) view.findViewById(R.id.powertrain_hide);


        this.bodyShowLy = (LinearLayout) view.findViewById(R.id.body_show);
        this.bodyHideLy = (LinearLayout) view.findViewById(R.id.body_hide);



        this.safetyShowLy = (LinearLayout) view.findViewById(R.id.safety_show);
        this.safetyHideLy = (LinearLayout) view.findViewById(R.id.safety_hide);


        this.suspensionShowLy = (LinearLayout) view.findViewById(R.id.suspension_show);
        this.suspensionHideLy = (LinearLayout) view.findViewById(R.id.suspension_hide);

        this.lightingShowLy = (LinearLayout) view.findViewById(R.id.lighting_show);
        this.lightingHideLy = (LinearLayout) view.findViewById(R.id.lighting_hide);

        this.generalMore = (LinearLayout) view.findViewById(R.id.general_more);
        this.powertrainMore = (LinearLayout) view.findViewById(R.id.powertrain_more);
        this.bodyMore = (LinearLayout) view.findViewById(R.id.body_more);
        this.safetyMOre = (LinearLayout) view.findViewById(R.id.safety_more);
        this.suspensionMore = (LinearLayout) view.findViewById(R.id.suspension_more);
        this.lightingMore = (LinearLayout) view.findViewById(R.id.lighting_more);

        generalMore.setOnClickListener(this);
        powertrainMore.setOnClickListener(this);
        bodyMore.setOnClickListener(this);
        safetyMOre.setOnClickListener(this);
        suspensionMore.setOnClickListener(this);
        lightingMore.setOnClickListener(this);

        this.gereralCb = (CheckBox) view.findViewById(R.id.btn_general_more);
        this.pwertrainCb = (CheckBox) view.findViewById(R.id.btn_powertrain_more);
        this.bodyCb = (CheckBox) view.findViewById(R.id.btn_body_more);
        this.safetyCb = (CheckBox) view.findViewById(R.id.btn_safety_more);
        this.suspensionCb = (CheckBox) view.findViewById(R.id.btn_suspension_more);
        this.lightingCb = (CheckBox) view.findViewById(R.id.btn_lighting_more);


        // A setChecked call made from onClick also lands here, so a tap on the container and a tap
        // on the box itself both end in onCheckedChanged.
        gereralCb.setOnCheckedChangeListener(this);
        pwertrainCb.setOnCheckedChangeListener(this);
        bodyCb.setOnCheckedChangeListener(this);
        safetyCb.setOnCheckedChangeListener(this);
        suspensionCb.setOnCheckedChangeListener(this);
        lightingCb.setOnCheckedChangeListener(this);
    }

    /**
     * Builds the rows from cached options when AppConfig already holds the advanced part, and
     * otherwise requests them and builds from the response. The layouts looked up in initView
     * already exist by this point in the lifecycle.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        CarSearchOptions options = AppConfig.getCarSearchOptions();
        CarSearchAdvancedOptions advanced_options = options.getAdvanced_options();
        // Only the advanced part is checked for null; the cached options object itself is
        // dereferenced directly, so AppConfig must hold one before this page opens.
        if (advanced_options == null) {
            HttpClient.getInstance().reqAdvancedSearchOptions("reqAdvancedSearchOptions", null, new Response.Listener<CarSearchOptions>() {

                @Override
                public void onResponse(CarSearchOptions response) {
                    if (response != null) {
                        // The response is stored before the rows are built because
                        // convertHighPrioritySearchOptions reads the high-priority list back from
                        // AppConfig, not from this response. Rows are built only while the
                        // fragment is still in its activity (the user may have left).
                        AppConfig.saveCarSearchOptions(response);
                        if (isAdded()) {
                            PostAdDetailInfoFragment.this.initData(response.getAdvanced_options());
                        }
                    }

                }
            }, new Response.ErrorListener() {
                // A failed request is ignored: nothing is saved and initData never runs, so the
                // sections keep their inflated layout with no option rows.
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });

        } else {
            initData(advanced_options);
        }
    }


    /**
     * Flattens the high-priority definitions stored in AppConfig into SearchOptions. The stored
     * value is a list of maps, and each inner field map is read by the string keys name, checkbox,
     * textinput, description, type and select. The result follows list order, and within one map
     * its key-iteration order. The result is empty when no high-priority list is stored.
     */
    private List<SearchOptions> convertHighPrioritySearchOptions() {
        List<SearchOptions> searchOptionsList = new ArrayList<>();
        CarSearchOptions options = AppConfig.getCarSearchOptions();
        List<Map<String, Map<String, Object>>> maps = options.getHigh_priority_advanced_options();
        if (maps != null) {

            for (int i = 0; i < maps.size(); i++) {
                Map<String, Map<String, Object>> tmpMap = maps.get(i);
                Iterator it = tmpMap.keySet().iterator();
                while (it.hasNext()) {
                    Map<String, Object> dic = tmpMap.get(it.next());
                    SearchOptions op = new SearchOptions();
                    op.setName((String) dic.get("name"));
                    op.setCheckbox((String) dic.get("checkbox"));
                    op.setTextinput((String) dic.get("textinput"));
                    op.setDescription((String) dic.get("description"));
                    op.setType((String) dic.get("type"));
                    // select is present only for choice options. Without it the option's select
                    // list is never set, and selectItem then builds a panel with no items when
                    // that list is null.
                    if (dic.containsKey("select")) {
                        op.setSelect((List<String>) dic.get("select"));
                    }
                    searchOptionsList.add(op);
                }
            }
        }

        return searchOptionsList;
    }

    /**
     * Rebuilds all six sections from the given definitions, and every section takes the same path.
     * convertOptions turns the section's data map into a list with select-type options first. The
     * first initCount rows go into the show layout and the rest into the hide layout. Each row
     * reads and writes the selection map at its section's index, so the activity's detail
     * selection list must hold at least six maps: general, powertrain, body, safety, suspension
     * and lighting.
     */
    private void initData(CarSearchAdvancedOptions advanced_options) {
        List<SearchOptions> highPriorityOptions = convertHighPrioritySearchOptions();
        List<SearchOptions> generalOptions = this.convertOptions(advanced_options.getGeneral().getData());
        // High-priority options go at the top of General, so any general option with the same name
        // is dropped here to avoid a second row for it. Example: 2 high-priority and 7 general
        // options, one sharing a name, give 2 + 6 = 8 rows.
        generalOptions = this.deleteOptions(highPriorityOptions, generalOptions);

        List<SearchOptions> tmpGeneralOptions = new ArrayList<>();
        tmpGeneralOptions.addAll(highPriorityOptions);

        tmpGeneralOptions.addAll(generalOptions);
        // Only empties the list returned by deleteOptions; the merged list already holds the same
        // element references, so the rows about to be built are unaffected.
        generalOptions.clear();
        generalOptions = tmpGeneralOptions;

        List<Map<String, String>> options = ((PostAdActivity) getActivity()).getDetailSelectedList();
        // General shows at least 3 rows up front, or every high-priority row if there are more.
        // Example: with 5 high-priority options, rows 0 to 4 are shown and the rest start
        // collapsed.
        int initCount = 3;
        if (highPriorityOptions.size() > initCount) {
            initCount = highPriorityOptions.size();
        }
        // Clearing is safe here because initCount was taken from the size first and the merged
        // list keeps its own references to the elements.
        highPriorityOptions.clear();
        // Both layouts are emptied before rows are added, so a repeated call replaces the rows
        // rather than appending a second set.
        generalShowLy.removeAllViews();
        generalShowLy.removeAllViewsInLayout();
        generalHideLy.removeAllViews();
        generalHideLy.removeAllViewsInLayout();
        // One layout parameter object is shared by every divider line: full width, with the height
        // of the divider dimension.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelOffset(R.dimen.divider_line_height));
        for (int i = 0; i < generalOptions.size(); i++) {
            SearchOptions op = generalOptions.get(i);
            LinearLayout tmpLy;
            if (i < initCount) {
                // Shown rows get a divider only between rows, so the first has none. Every hidden
                // row gets one above it, including the first, because on screen it follows the
                // last shown row.
                if (i > 0) {
                    ImageView line = new ImageView(getActivity());
                    line.setBackgroundResource(R.drawable.line);
                    generalShowLy.addView(line, lp);
                }
                tmpLy = generalShowLy;


            } else {
                ImageView line = new ImageView(getActivity());
                line.setBackgroundResource(R.drawable.line);
                generalHideLy.addView(line, lp);
                tmpLy = generalHideLy;
                // The section's expand control is revealed as soon as any row overflows into the
                // hide layout.
                gereralCb.setVisibility(View.VISIBLE);
            }
            View view;
            // Only type "checkbox" builds a toggle row; any other type, "select" included, builds
            // a single-choice row. Index 0 picks General's selection map and is also stored as the
            // row's id, which is how the listeners find that map again.
            if (op.getType().equals("checkbox")) {
                view = checkboxItem(op, options.get(0), 0);
            } else {
                view = selectItem(op, options.get(0), 0);
            }
            tmpLy.addView(view);
        }

        /*
       Powertrain:下表中不含1表示没有;
         */
        List<SearchOptions> powertrainOptions = this.convertOptions(advanced_options.getPowertrain().getData());
        // The other five sections always show 3 rows before collapsing, since no high-priority
        // list applies to them. Each one uses its own selection-map index, 1 here for powertrain.
        initCount = 3;
        powertrainShowLy.removeAllViews();
        powertrainShowLy.removeAllViewsInLayout();
        powertrainHideLy.removeAllViews();
        powertrainHideLy.removeAllViewsInLayout();

        for (int i = 0; i < powertrainOptions.size(); i++) {
            SearchOptions op = powertrainOptions.get(i);
            LinearLayout tmpLy;
            if (i < initCount) {
                if (i > 0) {
                    ImageView line = new ImageView(getActivity());
                    line.setBackgroundResource(R.drawable.line);
                    powertrainShowLy.addView(line, lp);
                }
                tmpLy = powertrainShowLy;
            } else {
                ImageView line = new ImageView(getActivity());
                line.setBackgroundResource(R.drawable.line);
                powertrainHideLy.addView(line, lp);
                tmpLy = powertrainHideLy;
                pwertrainCb.setVisibility(View.VISIBLE);
            }
            View view;
            if (op.getType().equals("checkbox")) {
                view = checkboxItem(op, options.get(1), 1);
            } else {
                view = selectItem(op, options.get(1), 1);
            }
            tmpLy.addView(view);
        }


        /*Body & Exterior：下表中不含1表示没有*/
        List<SearchOptions> bodyOptions = this.convertOptions(advanced_options.getBodyexterior().getData());
        initCount = 3;
        bodyShowLy.removeAllViews();
        bodyShowLy.removeAllViewsInLayout();
        bodyHideLy.removeAllViews();
        bodyHideLy.removeAllViewsInLayout();

        for (int i = 0; i < bodyOptions.size(); i++) {
            SearchOptions op = bodyOptions.get(i);
            LinearLayout tmpLy;
            if (i < initCount) {
                if (i > 0) {
                    ImageView line = new ImageView(getActivity());
                    line.setBackgroundResource(R.drawable.line);
                    bodyShowLy.addView(line, lp);
                }
                tmpLy = bodyShowLy;

            } else {
                ImageView line = new ImageView(getActivity());
                line.setBackgroundResource(R.drawable.line);
                bodyHideLy.addView(line, lp);
                tmpLy = bodyHideLy;
                bodyCb.setVisibility(View.VISIBLE);
            }
            View view;
            if (op.getType().equals("checkbox")) {
                view = checkboxItem(op, options.get(2), 2);
            } else {
                view = selectItem(op, options.get(2), 2);
            }
            tmpLy.addView(view);
        }

        /*Safety：下表中不含1表示没有*/
        List<SearchOptions> safetyOptions = this.convertOptions(advanced_options.getSafety().getData());
        initCount = 3;
        safetyShowLy.removeAllViews();
        safetyShowLy.removeAllViewsInLayout();
        safetyHideLy.removeAllViews();
        safetyHideLy.removeAllViewsInLayout();
        for (int i = 0; i < safetyOptions.size(); i++) {
            SearchOptions op = safetyOptions.get(i);
            LinearLayout tmpLy;
            if (i < initCount) {
                if (i > 0) {
                    ImageView line = new ImageView(getActivity());
                    line.setBackgroundResource(R.drawable.line);
                    safetyShowLy.addView(line, lp);
                }
                tmpLy = safetyShowLy;
            } else {
                ImageView line = new ImageView(getActivity());
                line.setBackgroundResource(R.drawable.line);
                safetyHideLy.addView(line, lp);
                tmpLy = safetyHideLy;
                safetyCb.setVisibility(View.VISIBLE);
            }
            View view;
            if (op.getType().equals("checkbox")) {
                view = checkboxItem(op, options.get(3), 3);
            } else {
                view = selectItem(op, options.get(3), 3);
            }
            tmpLy.addView(view);
        }


        /*Suspension：下表中不含1表示没有*/
        List<SearchOptions> suspensionOptions = this.convertOptions(advanced_options.getSuspension().getData());
        initCount = 3;
        suspensionShowLy.removeAllViews();
        suspensionShowLy.removeAllViewsInLayout();
        suspensionHideLy.removeAllViews();
        suspensionHideLy.removeAllViewsInLayout();
        for (int i = 0; i < suspensionOptions.size(); i++) {
            SearchOptions op = suspensionOptions.get(i);
            LinearLayout tmpLy;
            if (i < initCount) {
                if (i > 0) {

                    ImageView line = new ImageView(getActivity());
                    line.setBackgroundResource(R.drawable.line);
                    suspensionShowLy.addView(line, lp);
                }
                tmpLy = suspensionShowLy;
            } else {

                ImageView line = new ImageView(getActivity());
                line.setBackgroundResource(R.drawable.line);
                suspensionHideLy.addView(line, lp);
                tmpLy = suspensionHideLy;
                suspensionCb.setVisibility(View.VISIBLE);
            }
            View view;
            if (op.getType().equals("checkbox")) {
                view = checkboxItem(op, options.get(4), 4);
            } else {
                view = selectItem(op, options.get(4), 4);
            }
            tmpLy.addView(view);
        }

        /*Lighting & Instrumentation：下表中不含1表示没有*/
        List<SearchOptions> lightingInstrumentationOptions = this.convertOptions(advanced_options.getLightinginstrumentation().getData());
        initCount = 3;
        lightingShowLy.removeAllViews();
        lightingShowLy.removeAllViewsInLayout();
        lightingHideLy.removeAllViews();
        lightingHideLy.removeAllViewsInLayout();
        for (int i = 0; i < lightingInstrumentationOptions.size(); i++) {
            SearchOptions op = lightingInstrumentationOptions.get(i);
            LinearLayout tmpLy;
            if (i < initCount) {
                if (i > 0) {
                    ImageView line = new ImageView(getActivity());
                    line.setBackgroundResource(R.drawable.line);
                    lightingShowLy.addView(line, lp);
                }
                tmpLy = lightingShowLy;
            } else {
                ImageView line = new ImageView(getActivity());
                line.setBackgroundResource(R.drawable.line);
                lightingHideLy.addView(line, lp);
                tmpLy = lightingHideLy;
                lightingCb.setVisibility(View.VISIBLE);
            }
            View view;
            if (op.getType().equals("checkbox")) {
                view = checkboxItem(op, options.get(5), 5);
            } else {
                view = selectItem(op, options.get(5), 5);
            }
            tmpLy.addView(view);
        }
    }


    /**
     * Builds one toggle row. Its HSGroupItem tag carries the section index as id and the option
     * name as both name and desc; the click listener uses the id to pick the section map and the
     * desc as its key. The row starts checked when that map already has the option name as a key,
     * whatever the stored value.
     */
    private View checkboxItem(SearchOptions op, Map<String, String> select, int tag) {
        HSGroupItem item = new HSGroupItem();
        item.setId(tag);
        item.setEmojiName(op.getName());
        item.setEmojiDesc(op.getName());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.postad_checbox_item, null);
        // The listener is attached to the whole row view; it reads the box's current state and
        // flips the box itself.
        view.setOnClickListener(checkBoxItemOnClick);
        view.setTag(item);
        boolean isSel = false;
        if (select.containsKey(op.getName())) {
            isSel = true;
        }
        CheckBox cb = (CheckBox) view.findViewById(R.id.checkbox);
        TextView tv = (TextView) view.findViewById(R.id.postLab);
        tv.setText(op.getName());
        cb.setChecked(isSel);
        // The label is coloured from the box's state: primary when checked, gray otherwise.
        // checkBoxItemOnClick repeats this after each toggle.
        tv.setTextColor(getActivity().getResources().getColor(cb.isChecked() ? R.color.primary_color : R.color.font_gray));
        return view;
    }


    /**
     * Toggles a checkbox row and its stored value together. Unchecking removes the option name
     * from the section map, and checking stores it with the value "1". The map is changed before
     * setChecked because the branch must read the state as it was before the flip.
     */
    private View.OnClickListener checkBoxItemOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            HSGroupItem item = (HSGroupItem) view.getTag();
            List<Map<String, String>> dict = ((PostAdActivity) getActivity()).getDetailSelectedList();
            Map<String, String> tempDict = dict.get(item.getId());
            CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);
            TextView tv = (TextView) view.findViewById(R.id.postLab);
            if (checkBox.isChecked()) {
                tempDict.remove(item.getEmojiDesc());
            } else {
                tempDict.put(item.getEmojiDesc(), "1");
            }
            checkBox.setChecked(!checkBox.isChecked());
            tv.setTextColor(getActivity().getResources().getColor(checkBox.isChecked() ? R.color.primary_color : R.color.font_gray));
        }
    };

    /**
     * Receives picks from a choice row's panel. The item's object is the row view set in
     * selectItem, which is how its label is reached. A selected item stores option name to chosen
     * value in the section map and shows that value; a deselected one removes the key and shows
     * the Select One prompt.
     */
    private HSGroupGrid.OnEmojiItemClickListener mPanelItemClickListener = new HSGroupGrid.OnEmojiItemClickListener() {
        @Override
        public void onEmojiItemClick(HSGroupItem item) {

            List<Map<String, String>> dict = ((PostAdActivity) getActivity()).getDetailSelectedList();
            Map<String, String> tempDict = dict.get(item.getId());
            TextView labView = (TextView) ((View) item.getObject()).findViewById(R.id.label);
            if (item.isSelected()) {
                tempDict.put(item.getEmojiDesc(), item.getEmojiName());
                labView.setText(item.getEmojiName());
            } else {

                tempDict.remove(item.getEmojiDesc());
                labView.setText(getResources().getString(R.string.POSTAD_Select_One));
            }
        }
    };

    /**
     * Builds one single-choice row: a tip with the option name, a label for the current choice,
     * and an HSGroupPanel with one item per allowed value. Each item carries the section index,
     * the value as name, the option name as desc, and the row view, which is all
     * mPanelItemClickListener needs to update the map and the label.
     */
    private View selectItem(SearchOptions op, Map<String, String> select, int tag) {
        ArrayList<HSGroupItem> itemList = new ArrayList<HSGroupItem>();
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.postad_select_item, null);
        TextView tvView = (TextView) view.findViewById(R.id.label);
        TextView tipView = (TextView) view.findViewById(R.id.tips_tv);
        tipView.setText(op.getName());
        List<String> temp = op.getSelect();
        if (temp != null) {
            for (String str : temp) {
                HSGroupItem item = new HSGroupItem();
                item.setId(tag);
                item.setEmojiName(str);
                item.setEmojiDesc(op.getName());
                item.setObject(view);
                itemList.add(item);
                // Restores a saved pick. The item whose value equals the stored one starts
                // selected, and its value goes into the label; for example, a stored "B" among
                // ["A", "B"] marks the second item. With no stored key, no item is selected and
                // the label keeps its layout text.
                if (select.containsKey(op.getName())) {
                    String name = select.get(op.getName());
                    if (name.equals(str)) {
                        item.setSelected(true);
                        tvView.setText(str);
                    }
                }
            }
        }

        //通过panel还原
        HSGroupPanel panel = (HSGroupPanel) view.findViewById(R.id.panelLayout);
        panel.setItemList(itemList);
        panel.setPanelHeight(getResources().getDimensionPixelOffset(R.dimen.kSearchCharViewH));
        panel.setTitle("");
        panel.setOnEmojiItemClickListener(mPanelItemClickListener);
        panel.onResume();
        return view;
    }


    /**
     * Collects the values of a section's data map in the map's iteration order and drops the keys,
     * then reorders the list with sortOptions.
     */
    private List<SearchOptions> convertOptions(Map<String, SearchOptions> map) {
        List<SearchOptions> searchOptionsList = new ArrayList<>();
        Iterator it = map.keySet().iterator();
        while (it.hasNext()) {
            searchOptionsList.add(map.get(it.next()));
        }
        return sortOptions(searchOptionsList);
    }

    /**
     * Stable partition by type: all "select" options come first, then every other type, and each
     * group keeps its input order. Example: [checkbox A, select B, checkbox C, select D] becomes
     * [B, D, A, C]. This is why choice rows sit above toggle rows in each section.
     */
    private List<SearchOptions> sortOptions(List<SearchOptions> options) {

        List<SearchOptions> selectList = new ArrayList<>();

        List<SearchOptions> settbodyList = new ArrayList<>();
        for (SearchOptions op : options) {
            if (op.getType().equals("select")) {
                selectList.add(op);
            } else {
                settbodyList.add(op);
            }
        }

        List<SearchOptions> li = new ArrayList<>();
        li.addAll(selectList);
        li.addAll(settbodyList);
        selectList.clear();
        settbodyList.clear();
        return li;
    }

    /**
     * Returns a new list holding list2 minus every entry whose name equals the name of any entry
     * in list1, and leaves both inputs unchanged. Removal uses the element taken from list2, so if
     * several list1 entries match the same name, the later matches find nothing left to remove.
     */
    private List<SearchOptions> deleteOptions(List<SearchOptions> list1, List<SearchOptions> list2) {
        List<SearchOptions> list = new ArrayList<>();
        list.addAll(list2);
        for (SearchOptions op1 : list2) {
            for (SearchOptions op2 : list1) {
                if (op2.getName().equals(op1.getName())) {
                    list.remove(op1);
                }
            }
        }
        return list;
    }

    @Override
    public View getScrollableView() {
        return null;
    }

    /**
     * Nothing is deferred to this hook; the rows are built from onActivityCreated.
     */
    @Override
    protected void lazyLoad() {

    }

    /**
     * A tap on a section's container only flips the matching checkbox. The visual change happens
     * in onCheckedChanged, which that flip triggers.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.general_more:
                gereralCb.setChecked(!gereralCb.isChecked());
                break;
            case R.id.powertrain_more:
                pwertrainCb.setChecked(!pwertrainCb.isChecked());
                break;
            case R.id.body_more:
                bodyCb.setChecked(!bodyCb.isChecked());
                break;
            case R.id.safety_more:
                safetyCb.setChecked(!safetyCb.isChecked());
                break;
            case R.id.suspension_more:
                suspensionCb.setChecked(!suspensionCb.isChecked());
                break;
            case R.id.lighting_more:
                lightingCb.setChecked(!lightingCb.isChecked());
                break;
            default:
                break;
        }
    }

    /**
     * Shows or hides the section's overflow layout to match the checkbox, then relabels that box:
     * Show Less with the less icon while expanded, and More with the more icon while collapsed.
     * The relabelling runs for every id, the default branch included.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

        CheckBox cb = (CheckBox) compoundButton;
        switch (cb.getId()) {
            case R.id.btn_general_more:
                generalHideLy.setVisibility(isChecked ? LinearLayout.VISIBLE : LinearLayout.GONE);
                break;
            case R.id.btn_powertrain_more:
                powertrainHideLy.setVisibility(isChecked ? LinearLayout.VISIBLE : LinearLayout.GONE);
                break;

            case R.id.btn_body_more:

                bodyHideLy.setVisibility(isChecked ? LinearLayout.VISIBLE : LinearLayout.GONE);
                break;

            case R.id.btn_safety_more:
                safetyHideLy.setVisibility(isChecked ? LinearLayout.VISIBLE : LinearLayout.GONE);
                break;

            case R.id.btn_suspension_more:
                suspensionHideLy.setVisibility(isChecked ? LinearLayout.VISIBLE : LinearLayout.GONE);
                break;

            case R.id.btn_lighting_more:
                lightingHideLy.setVisibility(isChecked ? LinearLayout.VISIBLE : LinearLayout.GONE);
                break;

            default:
                break;
        }

        cb.setText(isChecked ? R.string.POSTAD_Show_Less : R.string.POSTAD_More);
        cb.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(isChecked ? R.drawable.common_less : R.drawable.common_more), null);
    }


    /**
     * Hands each section's selection map to the activity's PostCarEntity, index by index. The page
     * is never rejected, because the method always returns true.
     */
    public boolean saveAndNext() {
        List<Map<String, String>> dict = ((PostAdActivity) getActivity()).getDetailSelectedList();
        for (int i = 0; i < dict.size(); i++) {
            setData(i);
        }
        return true;
    }

    /**
     * Maps a section index to its PostCarEntity setter in the same order initData uses, from 0 for
     * general to 5 for lighting. Any index past 5 matches no case and has no effect.
     */
    private void setData(int tag) {
        List<Map<String, String>> dict = ((PostAdActivity) getActivity()).getDetailSelectedList();
        Map<String, String> tempDict = dict.get(tag);
        PostCarEntity data = ((PostAdActivity) getActivity()).getPostCarEntity();
        switch (tag) {
            case 0:
                data.setGeneral(tempDict);
                break;

            case 1:
                data.setPowertrain(tempDict);
                break;

            case 2:
                data.setBodyexterior(tempDict);
                break;

            case 3:
                data.setSafety(tempDict);
                break;

            case 4:
                data.setSuspension(tempDict);
                break;

            case 5:
                data.setLightinginstrumentation(tempDict);
                break;


        }
    }
}
