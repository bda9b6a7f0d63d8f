/*
 * Collects the text of a review and hands it back to the starting activity as a result rather than
 * sending it anywhere itself. onCreate reads an optional "title" extra, sets up the top bar with a
 * back button and a Submit text, and attaches a text watcher that greys Submit while the field is
 * empty. Submitting empty text shows a prompt dialog. Otherwise sendReview packs the text and user
 * id into a RequestWriteReview, sets RESULT_OK with it under "write_review" and finishes.
 */
package com.lorritix.autoapp.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.lorritix.autoapp.App;
import com.lorritix.autoapp.R;
import com.lorritix.autoapp.dataModel.RequestWriteReview;
import com.lorritix.autoapp.dataModel.UserInfo;
import com.lorritix.autoapp.ui.dialog.ECAlertDialog;
import com.lorritix.autoapp.util.Strings;

public class WriteReviewActivity extends ECSuperActivity implements View.OnClickListener, TextView.OnEditorActionListener {
    private final String TAG = WriteReviewActivity.class.getSimpleName();

    private TextView tvTitle;
    private EditText contentEdit;

    /**
     * Replaced by the "title" extra whenever an intent is present.
     */
    private String title = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getIntent() != null){
            title = getIntent().getStringExtra("title");
        }

        getTopBarView().setTopBarToStatus(1, R.drawable.topbar_back_bt, getString(R.string.UserInfo_Submit), getString(R.string.CarDettail_Writeareview),this);
        // Submit starts grey because the text field starts empty; the text watcher changes the
        // colour from then on.
        getTopBarView().getRightText().setTextColor(getResources().getColor(R.color.font_gray));

        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(title);

        contentEdit = (EditText) findViewById(R.id.contentField);
        contentEdit.setOnEditorActionListener(this);
        // textWatcher is set in a field initializer, so it already exists when onCreate runs even
        // though it is declared below.
        contentEdit.addTextChangedListener(textWatcher);
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Only the colour changes here; Submit stays clickable, and the empty case is handled
            // in onClick.
            if(Strings.isNullOrEmpty(contentEdit.getText().toString())){
                getTopBarView().getRightText().setTextColor(getResources().getColor(R.color.font_gray));
            }else{
                getTopBarView().getRightText().setTextColor(getResources().getColor(R.color.font_white));
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_write_review;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_left:
                finish();
                break;
            case R.id.text_right:
                // Uses the same emptiness test as the text watcher, so a grey Submit leads to this
                // prompt instead of a result.
                if(Strings.isNullOrEmpty(contentEdit.getText().toString())){
                    ECAlertDialog dialog = new ECAlertDialog(this);
                    dialog.setMessage(getString(R.string.UserInfo_PleaseWrite));
                    dialog.getTitle().setGravity(Gravity.CENTER_HORIZONTAL);
                    dialog.setButton(0, R.string.dialog_btn_confim, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Confirm puts focus back on the text field so the user can type
                            // straight away.
                            contentEdit.requestFocus();
                        }
                    });
                    dialog.show();
                    // The title is hidden only after show() has been called, leaving the centred
                    // message and the confirm button.
                    dialog.setTitleVisibility(View.GONE);
                }else{
                    sendReview();
                }
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        boolean handled = false;

        // Handles both the IME Done action and a hardware Enter key. keyEvent is null for IME
        // actions, hence the null check.
        if (actionId == EditorInfo.IME_ACTION_DONE || (keyEvent != null && keyEvent.getKeyCode()
                == KeyEvent.KEYCODE_ENTER)) {
            //隐藏键盘
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
            contentEdit.clearFocus();
            // Returning true consumes the action, so the editor doesn't apply its own default
            // handling.
            handled = true;
        }
        return handled;
    }

    private void sendReview(){
        UserInfo userInfo = App.getInstance().getUserInfo();

        RequestWriteReview requestWriteReview = new RequestWriteReview();
        requestWriteReview.setComment_content(contentEdit.getText().toString());
        // A null user id is sent when nobody is logged in; otherwise the numeric id is turned into
        // a string.
        requestWriteReview.setUser_id(userInfo == null ? null : String.valueOf(userInfo.getUser_id()));

        Intent intent = new Intent();
        // The caller reads this extra in onActivityResult together with RESULT_OK.
        intent.putExtra("write_review", requestWriteReview);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            // Back finishes without setting a result, so the caller gets RESULT_CANCELED and no
            // review.
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
