/*
 * Drives a sign-in screen with two panels in one layout: an email and password login form, and a
 * forgot-password form that replaces it. Each field is validated when it loses focus, which stores
 * 1 or 0 in its status icon's tag, and the login button is shown only when both login tags add up
 * to 2. Login and password-reset requests go through HttpClient with Volley listeners, each
 * covered by a progress dialog until its callback runs. A successful login clears cached data when
 * the account differs from the saved one, saves the new account, publishes the user to App,
 * broadcasts success and opens MainTabActivity.
 */
package com.lorritix.autoapp.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.cloudist.acplibrary.ACProgressConstant;
import cc.cloudist.acplibrary.ACProgressFlower;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorritix.autoapp.App;
import com.lorritix.autoapp.R;
import com.lorritix.autoapp.dataModel.LoginResult;
import com.lorritix.autoapp.dataModel.LoginUserInfo;
import com.lorritix.autoapp.dataModel.UserInfo;
import com.lorritix.autoapp.network.HttpClient;
import com.lorritix.autoapp.ui.MainTabActivity;
import com.lorritix.autoapp.ui.dialog.ECAlertDialog;
import com.lorritix.autoapp.ui.view.ClearEditText;
import com.lorritix.autoapp.util.AppConfig;
import com.lorritix.autoapp.util.BroadcastManager;
import com.lorritix.autoapp.util.LogUtil;
import com.lorritix.autoapp.util.Strings;
import com.lorritix.autoapp.util.ToastUtil;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class LoginFragment extends CCPFragment implements View.OnFocusChangeListener,
        View.OnClickListener, TextView.OnEditorActionListener {
    final private String TAG = LoginFragment.class.getSimpleName();
    /**
     * Request tags handed to HttpClient, one for each kind of request this screen sends.
     */
    final private String requestTag = "login";
    final private String retrievePasswordTag = "retrievePassword";

    /**
     * 登录
     */
    private LinearLayout container;
    /**
     * The labels switch style and icon with their field's focus, and loginWarm shows the server's
     * login error text.
     */
    private TextView emailLab, pwdLab, loginWarm;
    /**
     * Each icon's tag holds 1 when its field last validated as non-empty and 0 otherwise, and
     * canShowButton reads both of these tags.
     */
    private ImageView userNameSts, pwdSts;
    private ClearEditText userNameEdit, pwdEdit;
    private TextView forgetBtn;
    /**
     * Starts login() when clicked; canShowButton decides whether it is visible.
     */
    private Button btnCreate;

    /**
     * 忘记密码
     */
    private LinearLayout loginLy, forgetLy;
    /**
     * Status icon, label and warning for the account field; this tag follows the same 1/0 rule but
     * is never summed.
     */
    private ImageView forgetSts;
    private TextView forgetLab,forgetWarm;
    private ClearEditText forgetEdit;
    private Button btnSend;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.login_fragment, null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        emailLab = (TextView) view.findViewById(R.id.emailLab);
        userNameEdit = (ClearEditText) view.findViewById(R.id.emailField);
        userNameSts = (ImageView) view.findViewById(R.id.emailStatus);
        // Setting the icon tags to 0 up front means canShowButton's Integer casts and sum work
        // even before both fields have been validated.
        userNameEdit.setTag("");
        userNameSts.setTag(0);
        // Focus changes are registered through ClearEditText's own setter, and onFocusChange casts
        // every view it receives to EditText.
        userNameEdit.setmOnFocusChangeListener(this);


        pwdLab = (TextView) view.findViewById(R.id.pwdLab);
        pwdEdit = (ClearEditText) view.findViewById(R.id.pwdField);
        pwdSts = (ImageView) view.findViewById(R.id.pwdStatus);
        pwdEdit.setTag("");
        pwdSts.setTag(0);
        pwdEdit.setmOnFocusChangeListener(this);
        // The editor action listener is set only on the last field of each panel, where the
        // keyboard's done key ends input.
        pwdEdit.setOnEditorActionListener(this);

        loginWarm = (TextView) view.findViewById(R.id.loginWarm);
        forgetBtn = (TextView) view.findViewById(R.id.forget);
        forgetBtn.setOnClickListener(this);
        btnCreate = (Button) view.findViewById(R.id.loginBtn);
        btnCreate.setOnClickListener(this);

        container = (LinearLayout) view.findViewById(R.id.container);
        // A touch anywhere on the background moves focus to the container, which takes focus away
        // from the active field so it is validated, and hides the soft keyboard.
        container.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        container.setFocusable(true);
                        container.setFocusableInTouchMode(true);
                        container.requestFocus();
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                                getActivity().INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(container.getWindowToken(), 0);
                        // Returning false leaves the touch unconsumed, so it still reaches normal
                        // handling.
                        return false;
                    }
        });

        forgetLab = (TextView) view.findViewById(R.id.userNameLab);
        forgetEdit = (ClearEditText) view.findViewById(R.id.userNameField);
        forgetSts = (ImageView) view.findViewById(R.id.userNmaeStatus);
        forgetEdit.setTag("");
        forgetSts.setTag(0);
        forgetEdit.setmOnFocusChangeListener(this);
        forgetEdit.setOnEditorActionListener(this);

        loginLy = (LinearLayout) view.findViewById(R.id.loginLy);
        forgetLy = (LinearLayout) view.findViewById(R.id.forgetLy);

        btnSend = (Button) view.findViewById(R.id.sendBtn);
        btnSend.setOnClickListener(this);

        forgetWarm = (TextView) view.findViewById(R.id.forgetWarm);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.loginBtn:
                login();
                break;
            case R.id.sendBtn:
                // Focus is cleared first so the field returns to its unfocused style;
                // validateAccount is then called directly because the focus-loss validation gives
                // no result back to this code.
                forgetEdit.clearFocus();
                if(validateAccount()){
                    retrievePassword();
                }
                break;
            case R.id.forget:
                // Switches panels; the login fields keep their text and tags while hidden.
                loginLy.setVisibility(View.GONE);
                forgetLy.setVisibility(View.VISIBLE);
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean result = false;
        // Only the done action is handled, and other actions return false so the default editor
        // handling still runs.
        if(actionId == EditorInfo.IME_ACTION_DONE){
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                    getActivity().INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(container.getWindowToken(), 0);
            // The field to unfocus depends on which panel is visible; losing focus is what runs
            // that field's validation.
            if(loginLy.getVisibility() == View.VISIBLE){
                pwdEdit.clearFocus();
            }else{
                forgetEdit.clearFocus();
            }
            result = true;
        }
        return result;
    }

    /**
     * 回调方法，焦点状态改变回调
     * @param v    改变焦点的视图
     * @param hasFocus  是否获得焦点
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        // Safe only because this listener is registered on ClearEditText fields alone.
        final EditText editText = (EditText) v;
        if( hasFocus )
        {
            // Focused fields align their text left and unfocused fields align it right; the labels
            // switch between the focus and normal styles and icons.
            editText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            if (editText == userNameEdit) {
                emailLab.setTextAppearance(getActivity(), R.style.login_label_focus_style);
                emailLab.setCompoundDrawablesWithIntrinsicBounds
                        (getActivity().getResources().getDrawable(R.drawable.guest_username_sel), null, null, null);
            }

            if (editText == pwdEdit) {
                pwdLab.setTextAppearance(getActivity(), R.style.login_label_focus_style);
                pwdLab.setCompoundDrawablesWithIntrinsicBounds
                        (getActivity().getResources().getDrawable(R.drawable.guest_password_sel), null, null, null);
            }

            if(editText == forgetEdit){
                forgetLab.setTextAppearance(getActivity(), R.style.login_label_focus_style);
                forgetLab.setCompoundDrawablesWithIntrinsicBounds
                        (getActivity().getResources().getDrawable(R.drawable.guest_username_sel), null, null, null);
            }
        }else
        {
            // Validation runs only here, on losing focus, so a field the user has not left yet has
            // no status icon.
            editText.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
            if(editText == userNameEdit){
                emailLab.setTextAppearance(getActivity(), R.style.login_label_style);
                emailLab.setCompoundDrawablesWithIntrinsicBounds
                        (getActivity().getResources().getDrawable(R.drawable.guest_username), null, null, null);
                validateUserName();
            }
            if(editText == pwdEdit){
                pwdLab.setTextAppearance(getActivity(), R.style.login_label_style);
                pwdLab.setCompoundDrawablesWithIntrinsicBounds
                        (getActivity().getResources().getDrawable(R.drawable.guest_password), null, null, null);
                validPwd();
            }

            if(editText == forgetEdit){
                forgetLab.setTextAppearance(getActivity(), R.style.login_label_style);
                forgetLab.setCompoundDrawablesWithIntrinsicBounds
                        (getActivity().getResources().getDrawable(R.drawable.guest_username), null, null, null);
                validateAccount();
            }
        }
    }

    private void validateUserName(){
        String userName = userNameEdit.getText().toString();
        // Valid means non-empty; there is no format check on the user name.
        boolean isValide = !Strings.isNullOrEmpty(userName) && (userName.length() > 0);
        userNameSts.setVisibility(View.VISIBLE);
        userNameSts.setImageResource(isValide ? R.drawable.guest_right : R.drawable.guest_false);
        userNameSts.setTag(isValide?1:0);
        canShowButton();
    }

    private void validPwd(){
        String pwd = pwdEdit.getText().toString();
        boolean isValide = !Strings.isNullOrEmpty(pwd) && (pwd.length() > 0);
        pwdSts.setVisibility(View.VISIBLE);
        pwdSts.setImageResource(isValide?R.drawable.guest_right:R.drawable.guest_false);
        pwdSts.setTag(isValide ? 1:0);
        canShowButton();
    }

    /**
     * 判断userNameSts 与 pwdSts 的 值
     */
    private void canShowButton(){
       // Example: a valid user name (1) and an empty password (0) add up to 1, so the button stays
       // invisible; only 1 + 1 = 2 shows it.
       if( (Integer)userNameSts.getTag() + (Integer)pwdSts.getTag() == 2){
           btnCreate.setVisibility(View.VISIBLE);
       }else{
           btnCreate.setVisibility(View.INVISIBLE);
       }
    }

    private void login() {
        // Clears any warning from an earlier attempt before the new request starts.
        loginWarm.setVisibility(View.GONE);

        final ACProgressFlower dialog = new ACProgressFlower.Builder(getActivity())
                .direction(ACProgressConstant.DIRECT_CLOCKWISE)
                .themeColor(Color.WHITE)
                .fadeColor(Color.DKGRAY)
                .text(getString(R.string.Common_loginstate))
                .build();
        dialog.show();
        // Credentials are read from the fields when the request is sent, and the password field is
        // read again in the success callback.
        HttpClient.getInstance().login(requestTag,userNameEdit.getText().toString(),pwdEdit.getText().toString(),
                new Response.Listener<LoginResult>() {
            @Override
            public void onResponse(LoginResult loginResult) {
                // Both a null result and a false login status fall through to the error branch.
                if(loginResult != null && loginResult.getLoginstatus()){
                    /**
                     * 判断用户是否与上次登陆的账号为同一个用户
                     *     不是，则重新清空缓存
                     *     是同一个，则不需要重新清空
                     */
                    LoginUserInfo info = AppConfig.getLoginUserInfo();
                    final UserInfo userInfo = loginResult.getUser_info();
                    // Cached data is reset only when a saved user exists and its id differs from
                    // the id the server returned; a first login keeps the cache.
                    if(info != null && info.getUser_id() != userInfo.getUser_id()){
                        AppConfig.resetCache();
                    }
                    /**
                     * 当前用户存入本地
                     */
                    LoginUserInfo current = new LoginUserInfo();
                    current.setUser_id(userInfo.getUser_id());
                    // The saved record combines the typed password with profile fields from the
                    // server's UserInfo.
                    current.setPassword(pwdEdit.getText().toString());
                    current.setUser_name(userInfo.getUser_name());
                    current.setUser_email(userInfo.getUser_email());
                    current.setUser_display_name(userInfo.getUser_display_name());
                    AppConfig.saveLoginUserInfo(current);
                    AppConfig.removeThirdLoginUserInfo();
                    /**
                     * 缓存用户信息
                     */
                    App.getInstance().setUserInfo(userInfo);
                    /**
                     * 发送登陆广播
                     */
                    BroadcastManager.broadCastLoginSuccess(getActivity());
                    // The progress dialog is dismissed before the new activity starts, so it does
                    // not stay on screen over it.
                    dialog.dismiss();
                    /**
                     * 跳转到主Actvitiy
                     */
                    Intent intent = new Intent(getActivity(),MainTabActivity.class);
                    // CLEAR_TOP removes activities above an existing MainTabActivity in the back
                    // stack instead of stacking another one on top.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }else{
                    /**
                     * 显示错误信息
                     */
                    dialog.dismiss();
                    // When the result is null the warning is shown with whatever text it already
                    // held.
                    if(loginResult != null){
                        loginWarm.setText(loginResult.getError_info());
                    }
                    loginWarm.setVisibility(View.VISIBLE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Every Volley error, not just a timeout, is logged and reported with the timeout
                // toast, and loginWarm stays hidden.
                LogUtil.e(TAG,"login,err:" + volleyError);
                dialog.dismiss();
                ToastUtil.showMessage(getString(R.string.Request_TimeOut));
            }
        });
    }

    /**
     * Returns whether the account field is non-empty, updating its icon and tag; the generic
     * validation message is set each time but shown only when the field is empty.
     */
    private boolean validateAccount(){
        String account = forgetEdit.getText().toString();
        boolean isValide = !Strings.isNullOrEmpty(account) && (account.length() > 0);
        forgetSts.setVisibility(View.VISIBLE);
        forgetSts.setImageResource(isValide?R.drawable.guest_right:R.drawable.guest_false);
        forgetSts.setTag(isValide?1:0);
        forgetWarm.setText(R.string.UserInfo_forgetvalid);
        forgetWarm.setVisibility(isValide?View.GONE:View.VISIBLE);
        return isValide;
    }

    public void retrievePassword(){
        // Disabling the button blocks a second request while one is running; both callbacks enable
        // it again.
        btnSend.setEnabled(false);

        final ACProgressFlower dialog = new ACProgressFlower.Builder(getActivity())
                .direction(ACProgressConstant.DIRECT_CLOCKWISE)
                .themeColor(Color.WHITE)
                .fadeColor(Color.DKGRAY)
                .build();
        dialog.show();

        HttpClient.getInstance().retrievePassword(retrievePasswordTag,forgetEdit.getText().toString(), new Response.Listener<JsonObject>() {
            @Override
            public void onResponse(JsonObject jsonObject) {
                btnSend.setEnabled(true);
                dialog.dismiss();
                // A non-null "errors" member marks a failed reset, and any other response counts
                // as success.
                JsonElement element = jsonObject.get("errors");
                String message = null;
                if(element != null && !element.isJsonNull()){
                    String title = getString(R.string.Common_Error);
                    // Reads "errors" as an object with a string "message", which is shown in
                    // forgetWarm in place of the generic message.
                    message = element.getAsJsonObject().get("message").getAsString();
                    forgetSts.setVisibility(View.VISIBLE);
                    forgetSts.setImageResource(R.drawable.guest_false);
                    // Marks the account as invalid, matching the server's rejection.
                    forgetSts.setTag(0);
                    forgetWarm.setText(message);
                    forgetWarm.setVisibility(View.VISIBLE);
                }else{
                    String title = getString(R.string.UserInfo_forgetSuccessTip);
                    message = String.format("%s\"%s\"%s",getString(R.string.UserInfo_forgetSuccessTipDetail1),
                            forgetEdit.getText().toString(),getString(R.string.UserInfo_forgetSuccessTipDetail2));
                    ECAlertDialog alertDialog = new ECAlertDialog(getActivity());
                    alertDialog.setTitle(title);
                    alertDialog.setMessage(message);
                    // The confirm button's listener is empty, so clicking it adds no action beyond
                    // the dialog's own handling.
                    alertDialog.setButton(2, R.string.dialog_btn_confim, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    });
                    alertDialog.show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // The button is enabled again on failure so the user can retry, and any error is
                // reported with the timeout toast.
                btnSend.setEnabled(true);
                dialog.dismiss();
                ToastUtil.showMessage(getString(R.string.Request_TimeOut));
            }
        });
    }

}
