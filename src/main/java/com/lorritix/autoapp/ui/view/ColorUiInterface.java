/*
 * Contract for views that apply a Resources.Theme and expose their View.
 */
package com.lorritix.autoapp.ui.view;

import android.content.res.Resources;
import android.view.View;

/**
 * ColorUi的接口
 */
public interface ColorUiInterface {

    void setTheme(Resources.Theme theme);

    View getView();
}
