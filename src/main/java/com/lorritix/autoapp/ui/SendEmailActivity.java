/*
 * Collects a sender email, name and message and hands them back to the caller as a RequestSendMail
 * under "sendmail"; nothing is sent from here. Each field is validated when it loses focus. The
 * result is stored as a 0 or 1 tag on that field's status icon, and canShowButton sums the two
 * tags to set canSubmit and colour the Send text. On Send, onClick rechecks any field still
 * focused, then either returns at once or, when the message is empty, asks for confirmation first.
 */
package com.lorritix.autoapp.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorritix.autoapp.App;
import com.lorritix.autoapp.R;
import com.lorritix.autoapp.dataModel.RequestSendMail;
import com.lorritix.autoapp.dataModel.UserInfo;
import com.lorritix.autoapp.ui.dialog.ECAlertDialog;
import com.lorritix.autoapp.ui.view.ClearEditText;
import com.lorritix.autoapp.util.Strings;
import com.lorritix.autoapp.util.ToolsUtils;

public class SendEmailActivity extends ECSuperActivity implements View.OnFocusChangeListener, View.OnClickListener, TextView.OnEditorActionListener {
    private final String TAG = SendEmailActivity.class.getSimpleName();
    private TextView emailLab;
    private TextView userNameLab;
    private TextView emailWarm;
    private TextView userNameWarm;
    private ClearEditText emailEdit;
    private ImageView emailSts;
    private ClearEditText userNameEdit;
    private ImageView userNameSts;
    private EditText contentEdit;
    private LinearLayout container;
    private boolean canSubmit = false;
    /**
     * Stays empty only when there is no intent. A missing "post_id" extra makes it null.
     */
    private String postId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getIntent() != null){
            postId = getIntent().getStringExtra("post_id");
        }
        getTopBarView().setTopBarToStatus(1,R.drawable.topbar_back_bt,getString(R.string.SendEmail_send),getString(R.string.SendEmail_sendanemail),this);
        getTopBarView().getRightText().setTextColor(getResources().getColor(R.color.font_gray));
        emailLab = (TextView)findViewById(R.id.emailLab);
        emailWarm = (TextView)findViewById(R.id.emailWarm);
        emailEdit = (ClearEditText)findViewById(R.id.emailField);
        emailSts = (ImageView)findViewById(R.id.emailStatus);
        emailEdit.setTag("");
        // Status tags start at 0, meaning not valid, so Send stays disabled until both fields
        // validate.
        emailSts.setTag(0);
        // Focus changes are registered through ClearEditText's setmOnFocusChangeListener and
        // arrive in onFocusChange below.
        emailEdit.setmOnFocusChangeListener(this);
        emailEdit.setOnEditorActionListener(this);
        userNameLab = (TextView)findViewById(R.id.userNameLab);
        userNameWarm = (TextView)findViewById(R.id.userNameWarm);
        userNameEdit = (ClearEditText)findViewById(R.id.userNameField);
        userNameSts = (ImageView)findViewById(R.id.userNmaeStatus);
        userNameEdit.setTag("");
        userNameSts.setTag(0);
        userNameEdit.setmOnFocusChangeListener(this);
        contentEdit = (EditText)findViewById(R.id.contentField);
        contentEdit.setOnEditorActionListener(this);
        container = (LinearLayout)findViewById(R.id.container);
        // Touching the background moves focus onto the container, so any focused field loses
        // focus. Returning false lets the touch go on to other handlers.
        container.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                container.setFocusable(true);
                container.setFocusableInTouchMode(true);
                container.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(container.getWindowToken(), 0);
                return false;
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_send_mail;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                finish();
                break;
            case R.id.text_right:
                // Send works only after email and name have both passed validation. A field still
                // being edited has not lost focus yet, so it is validated here. An empty message
                // asks for confirmation first.
                if(emailEdit.hasFocus())
                    validateUserEmail();
                if(userNameEdit.hasFocus())
                    validateUserName();
                // Only canShowButton sets canSubmit, so it reflects the latest validation of both
                // fields.
                if(canSubmit){
                    if(Strings.isNullOrEmpty(contentEdit.getText().toString())){
                        final ECAlertDialog dialog = new ECAlertDialog(SendEmailActivity.this);
                        dialog.setTitle(getString(R.string.SendEmail_emptymessage));
                        dialog.setMessage(getString(R.string.SendEmail_message));
                        // This button only refocuses the message box and leaves the screen open.
                        // The other button submits the empty body anyway.
                        dialog.setButton(0, R.string.SendEmail_addcontent, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                contentEdit.requestFocus();
                            }
                        });
                        dialog.setButton(2, R.string.SendEmail_send, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                sendEmail();
                            }
                        });
                        dialog.show();
                    }
                    else
                        sendEmail();
                }
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        // Handles both the IME Done action and a hardware Enter key. Only the email and content
        // fields lose focus here; the name field keeps its focus.
        if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(container.getWindowToken(), 0);
            emailEdit.clearFocus();
            contentEdit.clearFocus();
            handled = true;
        }
        return handled;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only the two ClearEditText fields register this listener, so v is always one of them.
        EditText editText = (EditText) v;
        if (hasFocus) {
            // Text is left-aligned while a field is being edited and right-aligned when it is
            // idle.
            editText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            if (editText == emailEdit) {
                emailLab.setTextAppearance(this,R.style.login_label_focus_style);
                emailLab.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.guest_email_sel), null, null, null);
            }
            if (editText == userNameEdit) {
                userNameLab.setTextAppearance(this,R.style.login_label_focus_style);
                userNameLab.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.guest_username_sel), null, null, null);
            }
        } else {
            editText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            if (editText == emailEdit) {
                emailLab.setTextAppearance(this,R.style.login_label_style);
                emailLab.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.guest_email), null, null, null);
                // Leaving a field is the moment it gets validated, which updates its status icon
                // and the Send state.
                validateUserEmail();
            }
            if (editText == userNameEdit) {
                userNameLab.setTextAppearance(this,R.style.login_label_style);
                userNameLab.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.guest_username), null, null, null);
                validateUserName();
            }
        }
    }

    /**
     * 验证用户邮箱
     */
    private void validateUserEmail(){
        String newVal = emailEdit.getText().toString();
        emailEdit.setTag(newVal);
        boolean isValide = ToolsUtils.validateEmail(newVal);
        // A valid address clears the warning text. An invalid one shows the SendEmail_yourmailwarm
        // message.
        setEmailStatus(isValide,isValide ? "" : getString(R.string.SendEmail_yourmailwarm));
    }

    /**
     * 验证用户名
     */
    private void validateUserName(){
        String newVal = userNameEdit.getText().toString();
        boolean isValide;
        // Any non-empty text passes, including text made only of spaces.
        if(newVal.length() > 0){
            isValide = true;
        }else{
            isValide = false;
        }
        setUserNameStatus(isValide,isValide ? "" : getString(R.string.SendEmail_yournamewarm));
    }

    private void setEmailStatus(boolean showIco,String tipMsg){
        // showIco true means valid: the warning is hidden, the check icon is shown and the tag is
        // 1. False shows the warning and the cross icon and sets the tag to 0. After the first
        // validation the icon is visible either way.
        emailWarm.setVisibility(showIco ? View.GONE : View.VISIBLE);
        emailWarm.setText(tipMsg);
        emailSts.setVisibility(View.VISIBLE);
        emailSts.setImageResource(showIco ? R.drawable.guest_right : R.drawable.guest_false);
        emailSts.setTag(showIco ? 1 : 0);
        canShowButton();
    }

    private void setUserNameStatus(boolean showIco,String tipMsg){
        userNameWarm.setVisibility(showIco ? View.GONE : View.VISIBLE);
        userNameWarm.setText(tipMsg);
        userNameSts.setVisibility(View.VISIBLE);
        userNameSts.setImageResource(showIco ? R.drawable.guest_right : R.drawable.guest_false);
        userNameSts.setTag(showIco ? 1 : 0);
        canShowButton();
    }

    private void canShowButton(){
        // Both tags are boxed Integers holding 0 or 1, so the sum is 2 only when both fields are
        // valid. For example, email 1 plus name 0 gives 1, which keeps Send gray.
        int validCount = (int)emailSts.getTag() + (int)userNameSts.getTag();
        if(validCount == 2){
            getTopBarView().getRightText().setTextColor(getResources().getColor(R.color.font_white));
            canSubmit = true;
        }else{
            getTopBarView().getRightText().setTextColor(getResources().getColor(R.color.font_gray));
            canSubmit = false;
        }
    }

    private void sendEmail(){
        // Reset so that a further Send tap does nothing until canShowButton sets it again.
        canSubmit = false;
        UserInfo userInfo = App.getInstance().getUserInfo();
        RequestSendMail sendMail = new RequestSendMail();
        sendMail.setEmail(emailEdit.getText().toString());
        sendMail.setName(userNameEdit.getText().toString());
        sendMail.setMessagebody(contentEdit.getText().toString());
        sendMail.setPost_id(postId);
        // A logged-out user sends a null user id. Otherwise the numeric id is sent as text.
        sendMail.setUser_id(userInfo == null?null:String.valueOf(userInfo.getUser_id()));
        Intent result = new Intent();
        // Only the built request is returned, under "sendmail", for the caller to use.
        result.putExtra("sendmail",sendMail);
        setResult(RESULT_OK,result);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back finishes without setResult, so the caller gets no "sendmail" data.
                finish();
                break;
            default:
                flag = super.onKeyDown(keyCode, event);
                break;
        }
        return flag;
    }
}
