package com.lorritix.autoapp.ui.fragment;

import android.support.v4.app.Fragment;

/**
 * Base of the app's fragments.
 */
public class CCPFragment extends Fragment {
}
