/*
 * Sign-up entry screen offering email registration or Facebook or Google login, with two opt-in
 * checkboxes for purchase and newsletters. Tapping an opt-in row flips its checkbox and recolors
 * the label to match. Each route passes the checkboxes on as 1 (checked) or 0 flags. Create sends
 * them as Intent extras to LoginRegisterActivity under the keys RegisterFragment reads, while the
 * social buttons hand them to the host activity.
 */
package com.lorritix.autoapp.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorritix.autoapp.R;
import com.lorritix.autoapp.ui.AccountActivity;
import com.lorritix.autoapp.ui.LoginRegisterActivity;

public class SignUpFragment extends CCPFragment implements View.OnClickListener {
    private Button createBtn;
    private Button facebookBtn;
    private Button googleBtn;
    private LinearLayout protocolMonthBtn;
    private LinearLayout protocolReceiveBtn;
    private TextView monthCbLab;
    private TextView receiveCBLab;
    private CheckBox monthCheckbox;
    private CheckBox receiveCheckbox;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sign_up_fragment, null);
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

        protocolMonthBtn = (LinearLayout) view.findViewById(R.id.btn_sign_protocol_months);
        protocolMonthBtn.setOnClickListener(this);
        protocolReceiveBtn = (LinearLayout) view.findViewById(R.id.btn_sign_protocol_receive);
        protocolReceiveBtn.setOnClickListener(this);

        monthCheckbox = (CheckBox) view.findViewById(R.id.checkbox_month);
        receiveCheckbox = (CheckBox) view.findViewById(R.id.checkbox_receive);

        monthCbLab = (TextView) view.findViewById(R.id.protocolMonthLab);
        receiveCBLab = (TextView) view.findViewById(R.id.protocolReceiveLab);
        // The labels start in the color matching each checkbox's state from the layout: the
        // highlight color when checked, gray otherwise.
        monthCbLab.setTextColor(getActivity().getResources().getColor(monthCheckbox.isChecked() ?
                R.color.pullRefreshTextColor : R.color.font_gray));
        receiveCBLab.setTextColor(getActivity().getResources().getColor(receiveCheckbox.isChecked() ?
                R.color.pullRefreshTextColor : R.color.font_gray));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The extra names match the argument keys RegisterFragment reads; without them that
            // form falls back to 1 for both flags.
            case R.id.createBtn:
                Intent intent = new Intent(getActivity(), LoginRegisterActivity.class);
                intent.putExtra("checkbox_purchase", monthCheckbox.isChecked() ? 1 : 0);
                intent.putExtra("checkbox_newsletters", receiveCheckbox.isChecked() ? 1 : 0);
                startActivity(intent);
                break;
            // The cast requires the host to be AccountActivity; under any other activity it throws
            // ClassCastException.
            case R.id.facebookBtn:
                ((AccountActivity) getActivity()).onFbLogin(monthCheckbox.isChecked() ? 1 : 0,
                        receiveCheckbox.isChecked() ? 1 : 0);
                break;
            case R.id.googleBtn:
                ((AccountActivity) getActivity()).onGoogelLogin(monthCheckbox.isChecked() ? 1 : 0,
                        receiveCheckbox.isChecked() ? 1 : 0);
                break;
            // The row flips its checkbox, and the label is then recolored from the new state, so
            // color and check stay in step.
            case R.id.btn_sign_protocol_months:
                monthCheckbox.setChecked(monthCheckbox.isChecked() ? false : true);
                monthCbLab.setTextColor(getActivity().getResources().getColor(monthCheckbox.isChecked() ?
                        R.color.pullRefreshTextColor : R.color.font_gray));
                break;
            // Same toggle and recolor as the month row, applied to the receive checkbox and its
            // label.
            case R.id.btn_sign_protocol_receive:
                receiveCheckbox.setChecked(receiveCheckbox.isChecked() ? false : true);
                receiveCBLab.setTextColor(getActivity().getResources().getColor(receiveCheckbox.isChecked() ?
                        R.color.pullRefreshTextColor : R.color.font_gray));
                break;
            default:
                break;
        }
    }
}
