package com.lorritix.autoapp.ui;

import android.support.v4.app.Fragment;

/**
 * Fragment of the post-ad tab (index 2). MainTabActivity never shows it: a tap on that tab restores
 * the previous tab and opens PostAdActivity instead.
 */
public class TabPostAdActivity extends Fragment {
}
