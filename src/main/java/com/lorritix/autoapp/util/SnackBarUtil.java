/*
 * Shows a styled snackbar for four favorite and compare prompts, each with a caller-supplied click
 * listener on its action label. Every method builds the bar the same way: INFO style, shared text
 * and background colors, and a 3500 ms duration. Each then shows the bar and decorates its message
 * text with a leading icon. The methods differ only in message, action label and icon, so a style
 * change must be repeated in all four.
 */
package com.lorritix.autoapp.util;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.lorritix.autoapp.R;
import com.github.mrengineer13.snackbar.SnackBar;

public class SnackBarUtil {
    /**
     * Undo prompt for favorites: the favorite undo tip with the undo action label and the like
     * icon.
     */
    public static void favUndoBar(Activity activity, View view, SnackBar.OnMessageClickListener onMessageClickListener) {
        // withDuration takes a short, so 3500 is cast; it fits, since a short holds values up to
        // 32767.
        SnackBar.Builder builder = new SnackBar.Builder(activity, view)
                .withOnClickListener(onMessageClickListener)
                .withMessage(activity.getString(R.string.Favorite_undotip))
                .withActionMessage(activity.getString(R.string.Favorite_UNDO))
                .withStyle(SnackBar.Style.INFO)
                .withTextColorId(R.color.textcolor_fav_act_selector)
                .withBackgroundColorId(R.color.snackBar_bg)
                .withDuration((short) 3500);
        // The message TextView is found in the shown bar's container by the snackMessage id, then
        // given the icon on its left, vertical centering, and padding from the padding_4 dimension
        // between icon and text.
        SnackBar snackBar = builder.show();
        View container = snackBar.getContainerView();
        TextView textView = (TextView) container.findViewById(R.id.snackMessage);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(R.drawable.common_icon_like),null,null,null);
        textView.setCompoundDrawablePadding(activity.getResources().getDimensionPixelOffset(R.dimen.padding_4));
    }

    /**
     * Same as favUndoBar except that the message and action label are the edit variants.
     */
    public static void favEditBar(Activity activity, View view, SnackBar.OnMessageClickListener onMessageClickListener) {
        SnackBar.Builder builder = new SnackBar.Builder(activity, view)
                .withOnClickListener(onMessageClickListener)
                .withMessage(activity.getString(R.string.Favorite_edittip))
                .withActionMessage(activity.getString(R.string.Favorite_EDIT))
                .withStyle(SnackBar.Style.INFO)
                .withTextColorId(R.color.textcolor_fav_act_selector)
                .withBackgroundColorId(R.color.snackBar_bg)
                .withDuration((short) 3500);




        SnackBar snackBar = builder.show();
        View container = snackBar.getContainerView();
        TextView textView = (TextView) container.findViewById(R.id.snackMessage);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(R.drawable.common_icon_like),null,null,null);
        textView.setCompoundDrawablePadding(activity.getResources().getDimensionPixelOffset(R.dimen.padding_4));

    }

    /**
     * Uses the compare tip with the favorite undo label, and the compare icon instead of the like
     * icon.
     */
    public static void compareUndoBar(Activity activity, View view, SnackBar.OnMessageClickListener onMessageClickListener) {
        SnackBar.Builder builder = new SnackBar.Builder(activity, view)
                .withOnClickListener(onMessageClickListener)
                .withMessage(activity.getString(R.string.Compare_undotip))
                .withActionMessage(activity.getString(R.string.Favorite_UNDO))
                .withStyle(SnackBar.Style.INFO)
                .withTextColorId(R.color.textcolor_fav_act_selector)
                .withBackgroundColorId(R.color.snackBar_bg)
                .withDuration((short) 3500);
        SnackBar snackBar = builder.show();
        View container = snackBar.getContainerView();
        TextView textView = (TextView) container.findViewById(R.id.snackMessage);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(R.drawable.common_icon_compare),null,null,null);
        textView.setCompoundDrawablePadding(activity.getResources().getDimensionPixelOffset(R.dimen.padding_4));
    }

    /**
     * Edit counterpart of compareUndoBar, again using the favorite edit label for the action.
     */
    public static void compareEditBar(Activity activity, View view, SnackBar.OnMessageClickListener onMessageClickListener) {
        SnackBar.Builder builder = new SnackBar.Builder(activity, view)
                .withOnClickListener(onMessageClickListener)
                .withMessage(activity.getString(R.string.Compare_edittip))
                .withActionMessage(activity.getString(R.string.Favorite_EDIT))
                .withStyle(SnackBar.Style.INFO)
                .withTextColorId(R.color.textcolor_fav_act_selector)
                .withBackgroundColorId(R.color.snackBar_bg)
                .withDuration((short) 3500);
        SnackBar snackBar = builder.show();
        View container = snackBar.getContainerView();
        TextView textView = (TextView) container.findViewById(R.id.snackMessage) ;
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(R.drawable.common_icon_compare),null,null,null);
        textView.setCompoundDrawablePadding(activity.getResources().getDimensionPixelOffset(R.dimen.padding_4));

    }

}
