/*
 * Callback interface that passes on a pager's scroll state changes as an integer.
 */
package com.lorritix.autoapp.ui.common;

public interface ViewPagerStateListener {
	public void onPageScrollStateChanged(int state);
	
}
