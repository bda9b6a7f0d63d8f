/*
 * Builds its view in code, with no layout, as one center-cropped ImageView.
 */
package com.lorritix.autoapp.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * One guide page: shows the drawable given as the argument "imgId".
 */
public class LauncherImageFragment extends CCPFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageView imageView = new ImageView(getActivity());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Arguments must be set before the view is made: without them getArguments() is null, and
        // a missing key reads as 0.
        imageView.setImageResource(getArguments().getInt("imgId"));
        return imageView;
    }
}
