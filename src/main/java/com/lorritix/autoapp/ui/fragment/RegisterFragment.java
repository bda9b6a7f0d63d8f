/*
 * Runs an account-creation form with four fields: email, user name, password and repeat password.
 * Each field is checked when it loses focus, and the create button shows only when all four status
 * icons are marked valid. Email and user name are checked by tagged Volley requests to the server,
 * while the two password checks run locally. Each edit field's tag holds the last value checked,
 * so unchanged text is not checked again, and each status icon's tag holds 1 or 0 for
 * canShowButton to add up. Create sends the registration with the purchase and newsletter flags
 * from the arguments; on success it starts a background login with the same credentials and opens
 * the success screen.
 */
package com.lorritix.autoapp.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.lorritix.autoapp.ui.RegisterSuccessActivity;
import com.lorritix.autoapp.ui.view.ClearEditText;
import com.lorritix.autoapp.util.AppConfig;
import com.lorritix.autoapp.util.BroadcastManager;
import com.lorritix.autoapp.util.LogUtil;
import com.lorritix.autoapp.util.Strings;
import com.lorritix.autoapp.util.ToastUtil;
import com.lorritix.autoapp.util.ToolsUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class RegisterFragment extends CCPFragment implements View.OnFocusChangeListener, View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, TextView.OnEditorActionListener {
    /**
     * Prefix for the error line logged when the follow-up login fails.
     */
    private final String TAG = RegisterFragment.class.getSimpleName();
    private TextView emailLab, userNameLab, pwdLab, pwdReLab;
    private ClearEditText emailEdit, userNameEdit, pwdEdit, pwdReEdit;
    private ImageView emailSts, userNameSts, pwdSts, pwdReSts;
    private CheckBox pwdCB, pwdReCB;
    private TextView emailWarm, userNameWarm, pwdWarm, pwdReWarm;
    private Button btnCreate;

    /**
     * Opt-in flags sent with the registration, 1 or 0; both stay 1 when the fragment has no
     * arguments or a key is missing.
     */
    private int purchase = 1;
    private int newsletters = 1;
    private LinearLayout container;
    /**
     * Progress dialog built anew on each register call; it is dismissed when the reply arrives, or
     * in onDestroyView.
     */
    private ACProgressFlower dialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keys match the Intent extras that SignUpFragment puts before opening
        // LoginRegisterActivity.
        Bundle bundle = getArguments();
        if (bundle != null) {
            purchase = bundle.getInt("checkbox_purchase", 1);
            newsletters = bundle.getInt("checkbox_newsletters", 1);

        }
        View view = inflater.inflate(R.layout.register_fragment, null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        emailLab = (TextView) view.findViewById(R.id.emailLab);
        emailWarm = (TextView) view.findViewById(R.id.emailWarm);
        emailEdit = (ClearEditText) view.findViewById(R.id.emailField);
        emailSts = (ImageView) view.findViewById(R.id.emailStatus);
        // The tag is the last value checked, starting at "". A field that is left empty is never
        // checked, because "" equals the tag, so its status stays 0 and the button stays hidden.
        emailEdit.setTag("");
        // A status tag of 0 means not valid; canShowButton reads it as an int, so it must always
        // hold an Integer.
        emailSts.setTag(0);
        emailEdit.setmOnFocusChangeListener(this);

        userNameLab = (TextView) view.findViewById(R.id.userNameLab);
        userNameWarm = (TextView) view.findViewById(R.id.userNameWarm);
        userNameEdit = (ClearEditText) view.findViewById(R.id.userNameField);
        userNameSts = (ImageView) view.findViewById(R.id.userNmaeStatus);
        userNameEdit.setTag("");
        userNameSts.setTag(0);
        userNameEdit.setmOnFocusChangeListener(this);

        pwdLab = (TextView) view.findViewById(R.id.pwdLab);
        pwdWarm = (TextView) view.findViewById(R.id.pwdWarm);
        pwdEdit = (ClearEditText) view.findViewById(R.id.pwdField);
        pwdSts = (ImageView) view.findViewById(R.id.pwdStatus);
        pwdCB = (CheckBox) view.findViewById(R.id.showPwdBtn);
        pwdEdit.setTag("");
        pwdSts.setTag(0);
        pwdEdit.setmOnFocusChangeListener(this);
        pwdCB.setOnCheckedChangeListener(this);
        // The checkbox carries the field it controls, which onCheckedChanged reads back, so one
        // handler serves both show-password toggles.
        pwdCB.setTag(pwdEdit);

        pwdReLab = (TextView) view.findViewById(R.id.pwdReLab);
        pwdReWarm = (TextView) view.findViewById(R.id.pwdReWarm);
        pwdReEdit = (ClearEditText) view.findViewById(R.id.pwdReField);
        pwdReSts = (ImageView) view.findViewById(R.id.pwdReStatus);
        pwdReCB = (CheckBox) view.findViewById(R.id.showPwdReBtn);
        pwdReEdit.setTag("");
        // Only the repeat field handles the keyboard's Done action, as the last field of the form.
        pwdReEdit.setOnEditorActionListener(this);
        pwdReSts.setTag(0);
        pwdReEdit.setmOnFocusChangeListener(this);
        pwdReCB.setOnCheckedChangeListener(this);
        pwdReCB.setTag(pwdReEdit);

        btnCreate = (Button) view.findViewById(R.id.createBtn);
        btnCreate.setOnClickListener(this);

        container = (LinearLayout) view.findViewById(R.id.container);
        // Making the container focusable and giving it focus pulls focus off the active field,
        // which runs that field's blur check; the keyboard is then hidden. Returning false leaves
        // the touch to other handlers.
        container.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                container.setFocusable(true);
                container.setFocusableInTouchMode(true);
                container.requestFocus();
                InputMethodManager imm = (InputMethodManager) getActivity()
                        .getSystemService(getActivity().INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(container.getWindowToken(), 0);
                return false;
            }
        });
    }

    /**
     * A checked box shows the password as plain text and labels itself "hide"; unchecked masks it
     * again and offers "show".
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        CheckBox cb = (CheckBox) compoundButton;
        EditText editText = (EditText) cb.getTag();
        editText.setTransformationMethod(isChecked ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
        cb.setText(getString(isChecked ? R.string.UserInfo_hide : R.string.UserInfo_show));
    }

    /**
     * On Done, hides the keyboard and clears focus from the repeat field, so its blur check in
     * onFocusChange runs. True consumes the action; any other action returns false and gets
     * default handling.
     */
    @Override
    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        if (i == EditorInfo.IME_ACTION_DONE) {
            InputMethodManager imm = (InputMethodManager) getActivity()
                    .getSystemService(getActivity().INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(container.getWindowToken(), 0);
            pwdReEdit.clearFocus();

            return true;
        }

        return false;
    }

    /**
     * Gaining focus left-aligns the text and switches the label to its highlighted style and icon.
     * Losing focus right-aligns the text, restores the label and runs that field's check.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        EditText editText = (EditText) view;
        if (hasFocus) {
            editText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            if (editText == emailEdit) {
                emailLab.setTextAppearance(getContext(), R.style.login_label_focus_style);
                emailLab.setCompoundDrawablesWithIntrinsicBounds(getActivity().getResources().getDrawable(R.drawable.guest_email_sel), null, null, null);
            }
            if (editText == userNameEdit) {
                userNameLab.setTextAppearance(getContext(), R.style.login_label_focus_style);
                userNameLab.setCompoundDrawablesWithIntrinsicBounds(getActivity().getResources().getDrawable(R.drawable.guest_username_sel), null, null, null);
            }
            if (editText == pwdEdit) {
                pwdLab.setTextAppearance(getContext(), R.style.login_label_focus_style);
                pwdLab.setCompoundDrawablesWithIntrinsicBounds(getActivity().getResources().getDrawable(R.drawable.guest_password_sel), null, null, null);
            }

            if (editText == pwdReEdit) {
                pwdReLab.setTextAppearance(getContext(), R.style.login_label_focus_style);
                pwdReLab.setCompoundDrawablesWithIntrinsicBounds(getActivity().getResources().getDrawable(R.drawable.guest_password_sel), null, null, null);
            }

        } else {
            editText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            if (editText == emailEdit) {
                emailLab.setTextAppearance(getContext(), R.style.login_label_style);
                emailLab.setCompoundDrawablesWithIntrinsicBounds(getActivity().getResources().getDrawable(R.drawable.guest_email), null, null, null);
                validateUserEmail();
            }
            if (editText == userNameEdit) {
                userNameLab.setTextAppearance(getContext(), R.style.login_label_style);
                userNameLab.setCompoundDrawablesWithIntrinsicBounds(getActivity().getResources().getDrawable(R.drawable.guest_username), null, null, null);
                validateUserName();
            }
            if (editText == pwdEdit) {
                pwdLab.setTextAppearance(getContext(), R.style.login_label_style);
                pwdLab.setCompoundDrawablesWithIntrinsicBounds(getActivity().getResources().getDrawable(R.drawable.guest_password), null, null, null);
                validPwd();
            }

            if (editText == pwdReEdit) {
                pwdReLab.setTextAppearance(getContext(), R.style.login_label_style);
                pwdReLab.setCompoundDrawablesWithIntrinsicBounds(getActivity().getResources().getDrawable(R.drawable.guest_password), null, null, null);
                validRePwd();
            }
        }

        // Runs for both focus states: while a password field is focused its show/hide toggle
        // replaces its status icon, and on blur the icon returns.
        if (editText == pwdEdit) {
            pwdSts.setVisibility(hasFocus ? View.GONE : View.VISIBLE);
            pwdCB.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
        }
        if (editText == pwdReEdit) {
            pwdReSts.setVisibility(hasFocus ? View.GONE : View.VISIBLE);
            pwdReCB.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
        }
    }

    // ///////////////////邮箱验证///////////////////////////////
    private void validateUserEmail() {
        // The check runs only when the text differs from the tag. The tag is updated at once, the
        // button is hidden until a status setter recomputes it, and earlier requests tagged
        // "validateUserEmail" are cancelled so a late reply can't overwrite the newer status.
        final String newVal = emailEdit.getText().toString();
        String oldVal = (String) emailEdit.getTag();
        if (!oldVal.equals(emailEdit.getText().toString())) {
            emailEdit.setTag(newVal);
            btnCreate.setVisibility(View.INVISIBLE);
            App.cancelAllRequests("validateUserEmail");

            // A badly formed address is rejected locally with no request. The tag already holds
            // it, so the same text is not checked again until it changes.
            if (!ToolsUtils.validateEmail(newVal)) {
                setEmailStatus(false, getString(R.string.UserInfo_warm_Email));
                return;
            }

            HttpClient.getInstance().validateUserEmali("validateUserEmail", newVal, new Response.Listener<JsonObject>() {
                @Override
                public void onResponse(JsonObject jsonObject) {
                    // A reply carrying an "errors" object means the address is refused, and its
                    // "message" becomes the warning. Any other reply counts as valid with an empty
                    // message.
                    JsonElement errors = jsonObject.get("errors");
                    boolean isValide = true;
                    String msg = "";
                    if (errors != null && !errors.isJsonNull() && errors.isJsonObject()) {
                        isValide = false;
                        msg = errors.getAsJsonObject().get("message").getAsString();
                    }
                    setEmailStatus(isValide, msg);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // On a network error the result falls back to the local format check alone.
                    boolean isValide = ToolsUtils.validateEmail(newVal);
                    setEmailStatus(isValide, isValide ? "" : getString(R.string.UserInfo_warm_Email));
                }
            });
        }
    }

    /**
     * Uses the same change test and cancel step as the email check, but with no local check, so
     * any text, even empty, is sent to the server once it differs from the tag.
     */
    private void validateUserName() {
        final String newVal = userNameEdit.getText().toString();
        String oldVal = (String) userNameEdit.getTag();
        if (!oldVal.equals(userNameEdit.getText().toString())) {
            userNameEdit.setTag(newVal);
            btnCreate.setVisibility(View.INVISIBLE);
            App.cancelAllRequests("validateUserName");
            HttpClient.getInstance().validateUserName("validateUserName", newVal, new Response.Listener<JsonObject>() {
                @Override
                public void onResponse(JsonObject jsonObject) {
                    JsonElement errors = jsonObject.get("errors");
                    boolean isValide = true;
                    String msg = "";
                    if (errors != null && !errors.isJsonNull() && errors.isJsonObject()) {
                        isValide = false;
                        msg = errors.getAsJsonObject().get("message").getAsString();
                    }
                    setUserNameStatus(isValide, msg);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // On a network error any non-empty name is accepted, with no warning text.
                    boolean isValide = newVal.length() > 0;
                    setUserNameStatus(isValide, "");
                }
            });
        }
    }

    /**
     * Shows the warning only when the field is invalid and always shows the icon. It stores 1 or 0
     * in the icon's tag and then recomputes the button.
     */
    private void setEmailStatus(boolean valide, String msg) {
        emailWarm.setVisibility(valide ? View.GONE : View.VISIBLE);
        emailWarm.setText(msg);
        emailSts.setVisibility(View.VISIBLE);
        emailSts.setImageResource(valide ? R.drawable.guest_right : R.drawable.guest_false);
        emailSts.setTag(valide ? 1 : 0);
        canShowButton();
    }

    /**
     * Same steps as setEmailStatus, applied to the user-name warning, icon and tag.
     */
    private void setUserNameStatus(boolean valide, String msg) {
        userNameWarm.setVisibility(valide ? View.GONE : View.VISIBLE);
        userNameWarm.setText(msg);
        userNameSts.setVisibility(View.VISIBLE);
        userNameSts.setImageResource(valide ? R.drawable.guest_right : R.drawable.guest_false);
        userNameSts.setTag(valide ? 1 : 0);

        canShowButton();
    }

    /**
     * The password is valid when it is non-empty and passes ToolsUtils.validatePassword. The
     * warning text is always set but shown only on failure. The repeat field is then checked
     * again, since a match depends on both values.
     */
    private void validPwd() {
        String newVal = pwdEdit.getText().toString();

        boolean isValide = true;
        if (Strings.isNullOrEmpty(newVal) || newVal.length() <= 0 || !ToolsUtils.validatePassword(newVal)) {
            isValide = false;
        }
        pwdWarm.setVisibility(isValide ? View.GONE : View.VISIBLE);
        pwdWarm.setText(getString(R.string.UserInfo_warm));
        pwdSts.setVisibility(View.VISIBLE);
        pwdSts.setImageResource(isValide ? R.drawable.guest_right : R.drawable.guest_false);
        pwdSts.setTag(isValide ? 1 : 0);

        validRePwd();
    }

    /**
     * If the password and the repeat are both empty, only the icon is marked invalid and the
     * warning is left unchanged. Otherwise the two must be equal: for example, "abc" against "" or
     * "abd" is invalid and shows the warning, while "abc" against "abc" passes.
     */
    private void validRePwd() {
        String pwd = pwdEdit.getText().toString();
        String rePwd = pwdReEdit.getText().toString();

        boolean isValide = true;
        if (Strings.isNullOrEmpty(pwd) && Strings.isNullOrEmpty(rePwd)) {
            isValide = false;
            pwdReSts.setVisibility(View.VISIBLE);
            pwdReSts.setImageResource(isValide ? R.drawable.guest_right : R.drawable.guest_false);
            pwdReSts.setTag(isValide ? 1 : 0);
        } else {
            if (!pwd.equals(rePwd)) {
                isValide = false;
            }
            pwdReWarm.setVisibility(isValide ? View.GONE : View.VISIBLE);
            pwdReWarm.setText(getString(R.string.UserInfo_warm_Password));
            pwdReSts.setVisibility(View.VISIBLE);
            pwdReSts.setImageResource(isValide ? R.drawable.guest_right : R.drawable.guest_false);
            pwdReSts.setTag(isValide ? 1 : 0);
        }

        canShowButton();
    }

    /**
     * Adds up the four status tags, so the button shows only at a sum of 4. For example, tags 1,
     * 1, 1, 0 give 3 and keep it hidden.
     */
    private void canShowButton() {
        // each status tag holds 1 once its field is valid
        int val = (int) emailSts.getTag() + (int) userNameSts.getTag() + (int) pwdSts.getTag() + (int) pwdReSts.getTag();
        if (val == 4) {
            btnCreate.setVisibility(View.VISIBLE);
        } else {
            btnCreate.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows a progress dialog, then sends email, user name, password and the two opt-in flags
     * under the tag "register".
     */
    private void register() {
        dialog = new ACProgressFlower.Builder(getActivity())
                .direction(ACProgressConstant.DIRECT_CLOCKWISE)
                .themeColor(Color.WHITE)
                .fadeColor(Color.DKGRAY)
                .text(getString(R.string.Common_registerstate)).build();
        dialog.show();
        HttpClient.getInstance().register("register", emailEdit.getText().toString(), userNameEdit.getText().toString(),
                pwdEdit.getText().toString(), purchase, newsletters, new Response.Listener<JsonObject>() {
                    @Override
                    public void onResponse(JsonObject jsonObject) {
                        dialog.dismiss();
                        String resultMsg = "";
                        // A reply without "errors" counts as success. The "succeed.message" is
                        // toasted if present, the background login starts, and the success screen
                        // opens without waiting for it.
                        if (jsonObject != null && !jsonObject.has("errors")) {
                            JsonObject success = jsonObject.get("succeed").getAsJsonObject();
                            if (success != null && success.has("message") && !success.get("message").isJsonNull()) {
                                resultMsg = success.get("message").getAsString();
                            }
                            login();
                            Intent intent = new Intent(getActivity(), RegisterSuccessActivity.class);
                            startActivity(intent);
                        } else {
                            // On failure the server's error message is toasted.
                            resultMsg = jsonObject.get("errors").getAsJsonObject().get("message").getAsString();
                        }

                        if (!Strings.isNullOrEmpty(resultMsg)) {
                            ToastUtil.showMessage(resultMsg);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        dialog.dismiss();
                        // Any Volley error is shown to the user as the timeout message.
                        ToastUtil.showMessage(getString(R.string.Request_TimeOut));
                    }
                });
    }

    /**
     * Logs in with the user name, not the email, and the password just registered. On success it
     * stores a login record that mixes the server's user info with the password typed here, and
     * then tells listeners by broadcast. Failures are only logged.
     */
    private void login() {

        HttpClient.getInstance().login("login", userNameEdit.getText().toString(),
                pwdEdit.getText().toString(), new Response.Listener<LoginResult>() {
                    @Override
                    public void onResponse(LoginResult loginResult) {
                        if (loginResult != null && loginResult.getLoginstatus()) {

                            AppConfig.getLoginUserInfo();
                            UserInfo userInfo = loginResult.getUser_info();

                            LoginUserInfo _loginUser = new LoginUserInfo();

                            _loginUser.setUser_id(userInfo.getUser_id());
                            _loginUser.setPassword(pwdEdit.getText().toString());
                            _loginUser.setUser_name(userInfo.getUser_name());
                            _loginUser.setUser_email(userInfo.getUser_email());
                            _loginUser.setUser_display_name(userInfo.getUser_display_name());

                            // The cache is reset and any third-party login record is removed, so
                            // the saved login is the account just created.
                            AppConfig.resetCache();
                            AppConfig.saveLoginUserInfo(_loginUser);
                            AppConfig.removeThirdLoginUserInfo();

                            // Sets the app-wide user before the broadcast, so receivers of the
                            // login-success broadcast can read it.
                            App.getInstance().setUserInfo(userInfo);
                            BroadcastManager.broadCastLoginSuccess(getActivity());
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        LogUtil.e(TAG, "login,err:" + volleyError);
                    }
                });
    }

    /**
     * Only the create button is routed here; it is visible only when all four fields are valid.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.createBtn:
                register();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        // Pending check replies would otherwise call the status setters on views that are being
        // torn down.
        App.cancelAllRequests("validateUserEmail");
        App.cancelAllRequests("validateUserName");
        // A reply after this would reach a detached fragment; its progress dialog goes with the view.
        App.cancelAllRequests("register");
        if (dialog != null) {
            dialog.dismiss();
        }
        super.onDestroyView();
    }
}
