/*
 * My Garage tab that shows one of two child fragments, the logged-in one when App has user info
 * and the logged-out one otherwise. reset hides one child and adds or shows the other, looking
 * both up by tag in the child fragment manager. It runs on first view creation, whenever the tab
 * is shown again, and when a local broadcast reports login success or sign-out. The receiver is
 * registered in each onCreateView and unregistered in onDestroyView.
 */
package com.lorritix.autoapp.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorritix.autoapp.App;
import com.lorritix.autoapp.R;
import com.lorritix.autoapp.dataModel.UserInfo;
import com.lorritix.autoapp.ui.fragment.CCPFragment;
import com.lorritix.autoapp.ui.fragment.MyGarageLoginedFragment;
import com.lorritix.autoapp.ui.fragment.MyGarageNoLoginFragment;

public class TabMyGarageActivity extends CCPFragment implements View.OnClickListener {
    private View rootView;
    private ListenerReceiver receiver;
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if(rootView == null){
            rootView = inflater.inflate(R.layout.activity_tab_mygarage,null);
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        // A null receiver marks the first creation, so the children are set up once here; later
        // recreations rely on onHiddenChanged and broadcasts.
        if(receiver == null){
            reset();
            receiver = new ListenerReceiver();
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("n_login_success");
        intentFilter.addAction("n_singout_success");
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        broadcastManager.registerReceiver(receiver,intentFilter);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(!hidden){
            reset();
        }
    }

    /**
     * Tags used with findFragmentByTag must match those passed to add, or a second copy would be
     * created. commitAllowingStateLoss avoids the IllegalStateException that commit throws after
     * state has been saved, which matters because reset can run from a broadcast.
     */
    private void reset(){
        UserInfo user = App.getInstance().getUserInfo();
        FragmentManager fm = getChildFragmentManager();
        Fragment mLoginFragment = null;
        Fragment mNoLoginFragment = fm.findFragmentByTag("MyGarageNoLoginFragment");
        FragmentTransaction ft;
        if(user == null){
            mLoginFragment = fm.findFragmentByTag("MyGarageLoginFragment");
            if(mNoLoginFragment == null){
                mNoLoginFragment = new MyGarageNoLoginFragment(getChildFragmentManager());
            }
            ft = fm.beginTransaction();
            if(mLoginFragment != null && mLoginFragment.isAdded())
                ft.hide(mLoginFragment);
            if(!mNoLoginFragment.isAdded()){
                ft.add(R.id.container,mNoLoginFragment,"MyGarageNoLoginFragment");
            }else{
                ft.show(mNoLoginFragment);
            }

            ft.commitAllowingStateLoss();
        }else{
            mLoginFragment = fm.findFragmentByTag("MyGarageLoginFragment");
            if(mLoginFragment == null){
                mLoginFragment = new MyGarageLoginedFragment(getChildFragmentManager());
            }
            ft = fm.beginTransaction();
            if(mNoLoginFragment != null && mNoLoginFragment.isAdded())
                ft.hide(mNoLoginFragment);
            if(!mLoginFragment.isAdded()){
                ft.add(R.id.container,mLoginFragment,"MyGarageLoginFragment");
            }else{
                ft.show(mLoginFragment);
            }

            ft.commitAllowingStateLoss();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){

        }
    }


    /**
     * Ignores null intents and any action other than the two registered ones; either matching
     * action re-runs reset.
     */
    class ListenerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent != null){
                String action = intent.getAction();
                if ("n_login_success".equals(action)||"n_singout_success".equals(action)) {
                    reset();
                }
            }
        }
    }
}
