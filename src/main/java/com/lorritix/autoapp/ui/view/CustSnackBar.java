/*
 * SnackBar subclass whose constructors pass straight to the library; getSnackBar returns this same
 * instance, so callers keep the subclass type.
 */
package com.lorritix.autoapp.ui.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.github.mrengineer13.snackbar.SnackBar;

public class CustSnackBar extends SnackBar {
    public CustSnackBar(Context context, View parentView) {
        super(context, parentView);
    }

    public CustSnackBar(Activity parentActivity) {
        super(parentActivity);
    }

    public CustSnackBar getSnackBar() {
        return this;
    }
}
