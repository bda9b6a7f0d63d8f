/*
 * Supplies the pages of a launcher image pager. Each position becomes a new LauncherImageFragment
 * whose arguments carry the image resource id, the position and the total count. Because
 * getItemPosition returns POSITION_NONE, the pager drops its existing pages when
 * notifyDataSetChanged is called. clearCache removes every fragment the manager holds in one
 * transaction and applies it at once. Page titles are empty, and icon ids are 0.
 */
package com.lorritix.autoapp.ui.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;

import com.lorritix.autoapp.ui.fragment.LauncherImageFragment;
import com.viewpagerindicator.IconPagerAdapter;

import java.util.List;

public class LauncherImageAdapter extends FragmentPagerAdapter implements IconPagerAdapter{
	
	private List<Integer> imgIdList;
	private FragmentManager fm;
	public LauncherImageAdapter(FragmentManager fm,List<Integer> imgIdList) {
		super(fm);
		this.imgIdList=imgIdList;
		this.fm=fm;
	}

	@Override
	public Fragment getItem(int position) {
		LauncherImageFragment fragment=null;
		// With a null or empty list no fragment is built and null is returned.
		if(imgIdList!=null && imgIdList.size()>0){
			int imgId=imgIdList.get(position);
			Bundle bundle = new Bundle();
			bundle.putInt("imgId", imgId);
			bundle.putInt("position", position);
			bundle.putInt("count", imgIdList.size());
			fragment = new LauncherImageFragment();
			fragment.setArguments(bundle);
		}
		return fragment;

	}

	@Override
	public CharSequence getPageTitle(int position) {
		return "";
	}

	@Override
	public int getIconResId(int index) {
		return 0;
	}

	@Override
	public int getCount() {
		return imgIdList==null?0:imgIdList.size();
	}

	public void clearCache(){
		List<Fragment> list =fm.getFragments();
		if(list!=null){
			FragmentTransaction ft= fm.beginTransaction();  
			for(Fragment fragment:list){
				if(fragment!=null){
					ft.remove(fragment);
				}
			}
			// commitAllowingStateLoss lets the removal run even after state has been saved, and
			// executePendingTransactions applies it before clearCache returns.
			ft.commitAllowingStateLoss();
			fm.executePendingTransactions();
		}
	}
	
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;

	}
	

}
