/*
 * BaseAdapter that renders one page of HSGroupItem objects as icon-and-title cells from the
 * car_type_gridview_item layout. updateEmoji swaps in the page list and triggers a redraw; getView
 * reuses cells through a ViewHolder tag, colours the title by selection and, when images are on,
 * loads the selected or normal drawable, caching its resolved id in the item. release clears the
 * list and drops the inflater.
 */
package com.lorritix.autoapp.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorritix.autoapp.R;
import com.lorritix.autoapp.dataModel.HSGroupItem;
import com.lorritix.autoapp.util.ToolsUtils;

import java.util.ArrayList;

public class HSGroupGridApapter extends BaseAdapter {

    Context context;
    ArrayList<HSGroupItem> emojis;
    LayoutInflater mInflater;
    boolean showItemImage;

    public HSGroupGridApapter(Context context) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * true 显示表情图案
     *
     * @param show
     */
    public void setShowItemImage(boolean show) {
        showItemImage = show;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Null and empty lists both count as zero cells.
        return (emojis != null && emojis.size() > 0) ? emojis.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Positions past the end give null, and getView then returns the cell unchanged.
        return (emojis != null && position <= (emojis.size() - 1)) ? (emojis.get(position)) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        // A view without a holder tag is treated as new and inflated again, with no parent.
        if (convertView == null || convertView.getTag() == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.car_type_gridview_item, null);
            viewHolder.emoji_icon = (ImageView) convertView.findViewById(R.id.ivIcon);
            viewHolder.descView = (TextView) convertView.findViewById(R.id.tvTitle);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        HSGroupItem emoji = (HSGroupItem) getItem(position);

        if (emoji != null) {
            // An item with an empty name renders as a blank cell with no background, icon or text.
            if (TextUtils.isEmpty(emoji.getEmojiName())) {
                convertView.setBackgroundDrawable(null);
                viewHolder.emoji_icon.setImageDrawable(null);
                viewHolder.descView.setText("");
            } else {
                //将数据设置给emoji_icon
                viewHolder.emoji_icon.setTag(emoji);
                if (showItemImage) {
                    int id;
                    if (emoji.isSelected()) {
                        // An id of zero or below means not yet resolved: it is looked up from the
                        // file name and stored in the item, so later draws of that state reuse it.
                        if (emoji.getDrawable_sel_id() <= 0) {
                            id = ToolsUtils.getDrawableIdentifier(emoji.getDrawable_sel_file_name());
                            emoji.setDrawable_sel_id(id);
                        } else {
                            id = emoji.getDrawable_sel_id();
                        }
                    } else {
                        if (emoji.getDrawable_nor_id() <= 0) {
                            id = ToolsUtils.getDrawableIdentifier(emoji.getDrawable_nor_file_name());
                            emoji.setDrawable_nor_id(id);
                        } else {
                            id = emoji.getDrawable_nor_id();
                        }
                    }
                    viewHolder.emoji_icon.setImageResource(id);

                } else {
                    // Without an icon, the title gets padding_4 above and below.
                    viewHolder.descView.setPadding(0, context.getResources().getDimensionPixelOffset(R.dimen.padding_4), 0, context.getResources().getDimensionPixelOffset(R.dimen.padding_4));
                }
                if (emoji.isSelected()) {
                    viewHolder.descView.setTextColor(context.getResources().getColor(R.color.home_car_type_item_select));
                } else {
                    viewHolder.descView.setTextColor(context.getResources().getColor(R.color.home_car_type_item_normal));
                }
                viewHolder.emoji_icon.setVisibility(showItemImage ? View.VISIBLE : View.GONE);
                viewHolder.descView.setText(emoji.getEmojiName());


            }
        }
        return convertView;
    }


    /**
     * The list is cleared in place, emptying it for any other holder too; with the inflater gone,
     * getView cannot inflate new cells.
     */
    public void release() {
        if (emojis != null) {
            emojis.clear();
            emojis = null;
        }
        mInflater = null;
    }

    public void updateEmoji(ArrayList<HSGroupItem> emojis) {
        // Kept by reference; null becomes an empty list so getCount reports zero.
        this.emojis = emojis;
        if (this.emojis == null) {
            this.emojis = new ArrayList<HSGroupItem>();
        }
        notifyDataSetChanged();
    }

    class ViewHolder {
        public ImageView emoji_icon;
        public TextView descView;
    }
}
