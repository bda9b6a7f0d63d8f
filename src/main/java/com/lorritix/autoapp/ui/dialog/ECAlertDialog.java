/*
 * A Dialog with its own layout. The constructor drops the window title, inflates ec_alert_dialog
 * and keeps its four views. Each setter fills one view and makes it visible, so a part that is
 * never set keeps whatever visibility the layout gives it. buildAlert puts these together into a
 * one-button alert.
 */
package com.lorritix.autoapp.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.lorritix.autoapp.R;

/**
 * The app's alert: an optional title, a message and up to two buttons, 0 on the left (cancel)
 * and 2 on the right (confirm). A button runs its listener, if any, and closes the dialog.
 */
public class ECAlertDialog extends Dialog {

    private final TextView mTitle;
    private final TextView mMessage;
    private final Button mLeftButton;
    private final Button mRightButton;

    public ECAlertDialog(Context context) {
        super(context);
        // Must come before setContentView, which would otherwise make the request fail.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ec_alert_dialog);
        mTitle = (TextView) findViewById(R.id.ec_dialog_title);
        mMessage = (TextView) findViewById(R.id.ec_dialog_message);
        mLeftButton = (Button) findViewById(R.id.ec_dialog_btn_left);
        mRightButton = (Button) findViewById(R.id.ec_dialog_btn_right);
    }

    /**
     * A one-button alert whose button must be pressed to go on.
     */
    public static ECAlertDialog buildAlert(Context context, int message, int button, OnClickListener listener) {
        ECAlertDialog dialog = new ECAlertDialog(context);
        dialog.setMessage(context.getString(message));
        // 2 selects the right button; any value other than 0 would.
        dialog.setButton(2, button, listener);
        // Back and outside taps don't close it; only the button does.
        dialog.setCancelable(false);
        return dialog;
    }

    @Override
    public void setTitle(CharSequence title) {
        // Overridden so the text goes to the layout's own title view, because the window title was
        // removed.
        mTitle.setText(title);
        mTitle.setVisibility(View.VISIBLE);
    }

    @Override
    public void setTitle(int titleId) {
        // Goes through the CharSequence overload, so styled resource text keeps its styling.
        setTitle(getContext().getText(titleId));
    }

    public TextView getTitle() {
        return mTitle;
    }

    public void setMessage(String message) {
        mMessage.setText(message);
        mMessage.setVisibility(View.VISIBLE);
    }

    /**
     * Lets a caller hide the title again after setTitle has shown it.
     */
    public void setTitleVisibility(int visibility) {
        mTitle.setVisibility(visibility);
    }

    public void setMessageVisibility(int visibility) {
        mMessage.setVisibility(visibility);
    }

    public void setButton(int which, int textId, OnClickListener listener) {
        setButton(which, getContext().getString(textId), listener);
    }

    public void setButton(final int which, String text, final OnClickListener listener) {
        // 0 picks the left button and every other value picks the right one, yet the listener
        // still receives which exactly as it was given.
        Button button = which == 0 ? mLeftButton : mRightButton;
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        // Calling again for the same button replaces its click handler.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // For buildAlert this receives 2. dismiss runs after the listener, and also
                    // when there is no listener.
                    listener.onClick(ECAlertDialog.this, which);
                }
                dismiss();
            }
        });
    }
}
