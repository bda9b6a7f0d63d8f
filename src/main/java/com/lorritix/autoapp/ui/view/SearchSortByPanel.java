/*
 * Shows the sort options from AppConfig's search options as a list and stores the tapped option's
 * key in AppConfig's shared advanced search parameters. The panel keeps no selected index of its
 * own: the adapter marks whichever option's key equals the shared sortby value, so a tap followed
 * by notifyDataSetChanged moves the mark. The tapped SearchSortBy is then handed to the callback,
 * if one is set.
 */
package com.lorritix.autoapp.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;

import com.lorritix.autoapp.R;
import com.lorritix.autoapp.dataModel.CarSearchOptions;
import com.lorritix.autoapp.dataModel.SearchSortBy;
import com.lorritix.autoapp.util.AppConfig;

import java.util.List;

public class SearchSortByPanel extends AbstractSearchCarPanel {
    private ListView listview;
    private SortByAdapter sortByAdapter;
    /**
     * List taken as it is from the search options; the adapter shows zero rows while it is null.
     */
    private List<SearchSortBy> sortByList;
    private SortByPanelCallBack callBack;

    public SearchSortByPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public SearchSortByPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchSortByPanel(Context context) {
        this(context, null);
    }


    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.search_sortby_choose, this);
        CarSearchOptions carSearchOptions = AppConfig.getCarSearchOptions();
        sortByList = carSearchOptions.getSearchSortBy();
        listview = (ListView) findViewById(R.id.listview);
        sortByAdapter = new SortByAdapter();
        listview.setAdapter(sortByAdapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The shared parameter is written before the refresh because getView reads it to
                // decide which row is checked.
                AppConfig.getAdvancedSearchParam().setSortby(sortByList.get(position).getKey());
                sortByAdapter.notifyDataSetChanged();
                if (callBack != null) {
                    callBack.sortByCallBack(sortByList.get(position));
                }
            }
        });

    }
    public  void setCallBack(SortByPanelCallBack callBack){
        this.callBack=callBack;
    }
    /**
     * Left empty; since getView reads the sort key from AppConfig on each redraw, a list refresh
     * is enough to show a changed key.
     */
    @Override
    public void resetPanel() {

    }

    public interface SortByPanelCallBack {
        public void sortByCallBack(SearchSortBy sortBy);
    }


    class SortByAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            return sortByList == null ? 0 : sortByList.size();
        }

        @Override
        public Object getItem(int position) {
            return sortByList == null ? null : sortByList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; clicks are handled by position.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SearchSortBy sortBy = sortByList.get(position);
            ViewHolder viewHolder = null;
            // A row is inflated and its views cached in a ViewHolder tag only when no recycled row
            // is handed back.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.city_list_item, parent, false);
                viewHolder.checkbox = (CheckBox) convertView.findViewById(R.id.textview);
                viewHolder.imageView = (ImageView) convertView.findViewById(R.id.imageview);
                convertView.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.checkbox.setText(sortBy.getValue());
            // equals is called on the option's key, so every key must be non-null; a null shared
            // sortby value simply leaves all rows unchecked.
            if (sortBy.getKey().equals(AppConfig.getAdvancedSearchParam().getSortby())) {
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
