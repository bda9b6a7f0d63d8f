/*
 * Shows and toggles the agree flag of the PostCarEntity held by the hosting PostAdActivity; the
 * flag lives in that entity, not in this fragment. The check box and the label colour are set from
 * the flag when the view is built and after each tap, so they match the entity whenever the page
 * is shown again.
 */
package com.lorritix.autoapp.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorritix.autoapp.R;
import com.lorritix.autoapp.dataModel.PostCarEntity;
import com.lorritix.autoapp.ui.PostAdActivity;

public class PostAdConfirmFragment extends ScrollAbleFragment implements View.OnClickListener {

    private LinearLayout argeeLy;
    private CheckBox checkBox;
    private TextView postLab;

    public PostAdConfirmFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment PostAdConfirmFragment.
     */
    public static PostAdConfirmFragment newInstance() {
        PostAdConfirmFragment fragment = new PostAdConfirmFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.postad_confirm_fragment, null);
        initView(view);
        return view;
    }

    @Override
    public View getScrollableView() {
        // Returns no scrollable view to a container that asks for one.
        return null;
    }

    private void initView(View view){
        argeeLy = (LinearLayout) view.findViewById(R.id.btn_post);
        argeeLy.setOnClickListener(this);

        // Casts the host to PostAdActivity, so this fragment must be attached to that activity.
        PostCarEntity postcar = ((PostAdActivity)getActivity()).getPostCarEntity();
        checkBox = (CheckBox) view.findViewById(R.id.checkbox);
        postLab = (TextView) view.findViewById(R.id.postLab);
        checkBox.setChecked(postcar.isAgree());

        // Primary colour when agreed, grey otherwise.
        postLab.setTextColor(getActivity().getResources().getColor(checkBox.isChecked()?R.color.primary_color:R.color.font_gray));
    }

    @Override
    public void onClick(View view) {
        // Each click on the btn_post layout, the only view registered here, flips the entity's
        // flag; the check box and label are then set from the new value.
        PostCarEntity postcar = ((PostAdActivity)getActivity()).getPostCarEntity();
        postcar.setAgree(!postcar.isAgree());

        checkBox.setChecked(postcar.isAgree());

        postLab.setTextColor(getActivity().getResources().getColor(checkBox.isChecked()?R.color.primary_color:R.color.font_gray));
    }
}
