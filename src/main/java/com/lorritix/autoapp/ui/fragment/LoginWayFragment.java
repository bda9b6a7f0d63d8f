/*
 * Offers three ways to sign in: email login in LoginRegisterActivity, or Facebook and Google login
 * handled by the host activity. The host is cast to AccountActivity for the social buttons, so
 * this fragment must be placed in that activity, and the host finishes once email login reports
 * success.
 */
package com.lorritix.autoapp.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.lorritix.autoapp.R;
import com.lorritix.autoapp.ui.AccountActivity;
import com.lorritix.autoapp.ui.LoginRegisterActivity;

public class LoginWayFragment extends CCPFragment implements View.OnClickListener {
    private Button createBtn, facebookBtn, googleBtn;
    /**
     * Request code for the email login activity; onActivityResult checks it before finishing the
     * host.
     */
    private final int LOGIN_SUCCESS = 8;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.log_in_fragment, null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        createBtn = (Button) view.findViewById(R.id.createBtn);
        createBtn.setOnClickListener(this);

        facebookBtn = (Button) view.findViewById(R.id.facebookBtn);
        facebookBtn.setOnClickListener(this);
        googleBtn = (Button) view.findViewById(R.id.googleBtn);
        googleBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.createBtn:
                Intent intent = new Intent(getActivity(), LoginRegisterActivity.class);
                // The "isLogin" extra set to true is passed to LoginRegisterActivity along with
                // this request.
                intent.putExtra("isLogin", true);
                startActivityForResult(intent, LOGIN_SUCCESS);
                break;
            // Facebook and Google login are delegated to AccountActivity, which is cast directly,
            // so any other host activity makes these clicks throw ClassCastException.
            case R.id.facebookBtn:
                ((AccountActivity) getActivity()).onFbLogin(1, 1);
                break;
            case R.id.googleBtn:
                ((AccountActivity) getActivity()).onGoogelLogin(1, 1);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The host is finished only for RESULT_OK from the request started above; a cancel leaves
        // this screen open.
        if (resultCode == Activity.RESULT_OK && requestCode == LOGIN_SUCCESS) {
            getActivity().finish();
        }
    }
}
