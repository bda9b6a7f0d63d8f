/*
 * Shows a focusable popup that lists PopupMenuBase entries. The adapter holds the same sortlist
 * object as this class, so popupUpData refills it in place and notifies the adapter before showing
 * the popup. The popup appears either near the top-right corner or as a drop-down under an anchor.
 * Tapping a row runs that entry's action and then closes the popup.
 */
package com.lorritix.autoapp.ui.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorritix.autoapp.R;
import com.lorritix.autoapp.dataModel.PopupMenuBase;

import java.util.ArrayList;
import java.util.List;

public class PopupView {
    private PopupWindow popupWindow;
    private SpeedFunctionAdapter sortAdapter;                               //排序适配器
    /**
     * The adapter keeps this exact list object, so it must be changed in place and never
     * reassigned.
     */
    private List<PopupMenuBase> sortlist = new ArrayList<PopupMenuBase>();  //排序列表
    private ListView sortListView;

    public PopupView(Context context, int width) {

        LayoutInflater inflater = LayoutInflater.from(context);
        View popupWindow_view = inflater.inflate(R.layout.popup_member_act, null, false);

        sortAdapter = new SpeedFunctionAdapter(context, sortlist);
        sortListView = (ListView) popupWindow_view.findViewById(R.id.lv_coupon);
        sortListView.setAdapter(sortAdapter);


        // The width comes from the caller and the height wraps the list; the final true makes the
        // window focusable while it is shown.
        popupWindow = new PopupWindow(popupWindow_view,
                width, WindowManager.LayoutParams.WRAP_CONTENT, true);

        //点击外部popueWindow消失
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);

    }

    //添加列表数据
    public void popupUpData(View view, List<PopupMenuBase> list,int popXY) {
        // Copies the entries into the shared list, so later changes to the caller's list do not
        // appear until the next call.
        sortlist.clear();
        sortlist.addAll(list);
        sortAdapter.notifyDataSetChanged();
        showPop(view,popXY);
    }
    public void popupUpData(View view, List<PopupMenuBase> list) {
        sortlist.clear();
        sortlist.addAll(list);
        sortAdapter.notifyDataSetChanged();
        // The popup drops down below the anchor view, aligned with its left edge.
        popupWindow.showAsDropDown(view);
    }
    /**
     * 显示popupWindow
     */
    public void showPop(View view,int popXY) {
        // With RIGHT | TOP gravity the offsets count from the right and top edges: 2 px in from
        // the right and popXY px down.
        popupWindow.showAtLocation(view, Gravity.RIGHT | Gravity.TOP, 2, popXY);
    }

    private class SpeedFunctionAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        /**
         * The constructor replaces this initial list with the shared list it is given.
         */
        private List<PopupMenuBase> list = new ArrayList<PopupMenuBase>();

        public SpeedFunctionAdapter(Context ctx, List<PopupMenuBase> list) {

            this.inflater = LayoutInflater.from(ctx);
            this.list = list;

        }

        @Override
        public int getCount() {
            // A null list yields zero rows, and then getView is not called.
            return list != null ? list.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return list != null ? list.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {

            ViewHolder viewHolder = null;
            // A fresh row stores its holder in the tag, and a recycled row reads it back, which
            // skips the findViewById lookups.
            if (view == null) {
                view = inflater.inflate(R.layout.popup_list_item, null);
                viewHolder = new ViewHolder();

                viewHolder.itemLayout = (LinearLayout) view
                        .findViewById(R.id.itemLayout);
                viewHolder.ivImage = (ImageView) view.findViewById(R.id.ivImage);
                viewHolder.title = (TextView) view.findViewById(R.id.title);

                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            final PopupMenuBase menuItem = list.get(i);

            // An icon id of 0 skips setting the background.
            if(menuItem.getIcon()!=0) {
                viewHolder.ivImage.setBackgroundResource(menuItem.getIcon());
            }
            viewHolder.title.setText(menuItem.getItemTitle());

            // The listener is set on every bind, so a recycled row acts on the item now at this
            // position.
            viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    menuItem.action();
                    popupWindow.dismiss();
                }
            });
            return view;
        }
    }
    /**
     * Caches one row's child views, stored in and read from the row's tag.
     */
    public class ViewHolder {
        public TextView title;
        public ImageView ivImage;
        public LinearLayout itemLayout;
    }
}
