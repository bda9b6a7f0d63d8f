/*
 * Page used in the garage tabs when no user is signed in: both its buttons open AccountActivity,
 * one with no extras and one with isLogin set to true. It exposes its ScrollView so the enclosing
 * scrollable layout can coordinate scrolling with it, and its lazy load step does nothing.
 */
package com.lorritix.autoapp.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorritix.autoapp.R;
import com.lorritix.autoapp.ui.AccountActivity;

public class NoLoginFavFragment extends LazyFragment implements View.OnClickListener {

    private Button createBtn;
    private TextView loginBtn;
    private ScrollView scrollView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; scrollView is set only in initView, so the scrollable view
        // exists only after this runs.
        View view = inflater.inflate(R.layout.nologin_favourite_fragment, null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        createBtn = (Button) view.findViewById(R.id.createBtn);
        createBtn.setOnClickListener(this);

        loginBtn = (TextView) view.findViewById(R.id.loginBtn);
        loginBtn.setOnClickListener(this);

        scrollView = (ScrollView) view.findViewById(R.id.sv);



    }

    @Override
    public View getScrollableView() {
        return this.scrollView;
    }

    @Override
    protected void lazyLoad() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.createBtn:
                startActivity(new Intent(getActivity(), AccountActivity.class));
                break;
            case R.id.loginBtn:
                Intent intent = new Intent(getActivity(), AccountActivity.class);
                intent.putExtra("isLogin", true);
                startActivity(intent);
                break;

        }
    }
}
