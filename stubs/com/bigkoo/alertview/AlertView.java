/*
 * The constructor builds the whole overlay once: a dimmed full-screen FrameLayout with the sheet
 * pinned to its bottom. show adds it to the content view of the context, which must be an
 * Activity, and dismiss removes it. Whether the sheet is showing is judged only by whether it has
 * a parent. A tap on the dimmed area closes the sheet only after setCancelable(true). A button
 * click dismisses the sheet before the listener runs.
 */
package com.bigkoo.alertview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for com.bigkoo.alertview.AlertView (not served): an action sheet laid over the
 * activity's content. Buttons are numbered from 0 through the destructive then the other labels;
 * cancel reports -1. Views are built in code.
 */
public class AlertView {

    /**
     * Only ActionSheet exists here, while the library's Style also has Alert.
     */
    public enum Style {
        ActionSheet
    }

    private final Context context;
    private final OnItemClickListener listener;
    private final FrameLayout rootView;
    private boolean cancelable;

    public AlertView(String title, String msg, String cancel, String[] destructive, String[] others,
                     Context context, Style style, OnItemClickListener listener) {
        this.context = context;
        this.listener = listener;
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (14 * density);

        rootView = new FrameLayout(context);
        rootView.setBackgroundColor(0x80000000);
        rootView.setClickable(true);
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelable) {
                    dismiss();
                }
            }
        });

        LinearLayout sheet = new LinearLayout(context);
        sheet.setOrientation(LinearLayout.VERTICAL);
        sheet.setPadding(pad / 2, pad / 2, pad / 2, pad / 2);
        sheet.setClickable(true);
        if (title != null) {
            sheet.addView(label(title, Color.DKGRAY, pad, false));
        }
        if (msg != null) {
            sheet.addView(label(msg, Color.GRAY, pad, false));
        }
        int position = 0;
        if (destructive != null) {
            for (String text : destructive) {
                sheet.addView(button(text, Color.RED, position++, pad));
            }
        }
        if (others != null) {
            for (String text : others) {
                sheet.addView(button(text, 0xFF1A73E8, position++, pad));
            }
        }
        if (cancel != null) {
            TextView cancelView = button(cancel, 0xFF1A73E8, -1, pad);
            cancelView.setTypeface(Typeface.DEFAULT_BOLD);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.topMargin = pad / 2;
            sheet.addView(cancelView, lp);
        }
        rootView.addView(sheet, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    private TextView label(String text, int color, int pad, boolean clickable) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(color);
        view.setGravity(Gravity.CENTER);
        view.setPadding(pad, pad, pad, pad);
        StateListDrawable background = new StateListDrawable();
        if (clickable) {
            background.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(Color.LTGRAY));
        }
        background.addState(new int[0], new ColorDrawable(Color.WHITE));
        view.setBackgroundDrawable(background);
        return view;
    }

    private TextView button(String text, int color, final int position, int pad) {
        TextView view = label(text, color, pad, true);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onItemClick(AlertView.this, position);
                }
            }
        });
        return view;
    }

    public AlertView setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public void show() {
        if (isShowing()) {
            return;
        }
        ViewGroup content = (ViewGroup) ((Activity) context).findViewById(android.R.id.content);
        content.addView(rootView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void dismiss() {
        if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }

    public boolean isShowing() {
        return rootView.getParent() != null;
    }
}
