/*
 * Shows toasts from any thread by posting to the main looper. One shared Toast is reused, so a new
 * message replaces the current text instead of queuing behind it. Both text and resource-id
 * messages default to a short duration.
 */
package com.lorritix.autoapp.util;

import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

import com.lorritix.autoapp.App;

public class ToastUtil {

    /**
     * Bound to the main looper, so each posted body runs on the UI thread whatever thread called.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());
    private static Toast toast = null;
    /**
     * Lock guarding creation and reuse of the shared toast.
     */
    private static Object synObj = new Object();

    /**
     * 短时间显示Toast
     *
     * @param message
     * content:要显示的字符串
     */
    public static void showMessage(final String message) {
        showMessage(message, Toast.LENGTH_SHORT);
    }

    /**
     * 短时间显示Toast
     *
     * @param message
     * 显示资源ID
     */
    public static void showMessage(int message) {
        showMessage(message, Toast.LENGTH_SHORT);
    }

    /**
     * @param message
     * @param duration
     * 时间 显示时长
     */
    public static void showMessage(final CharSequence message, final int duration) {
        // Null or empty text is logged and dropped; the resource-id overload has no such check.
        if (message != null && !message.equals("")) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    synchronized (synObj) {
                        // A reused toast is recentred, but the first toast created here keeps the
                        // default placement.
                        if (toast != null) {
                            toast.setText(message);
                            toast.setDuration(duration);
                            toast.setGravity(Gravity.CENTER, 0,0);
                        } else {
                            toast = Toast.makeText(
                                    App.getInstance().getApplicationContext(), message,
                                    duration);
                        }
                        toast.show();
                    }

                }
            });
        } else {
            LogUtil.w("[ToastUtil] response message is null.");
        }

    }

    /**
     * @param message
     * @param duration
     * 时间 显示时长
     */
    public static void showMessage(final int message, final int duration) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                synchronized (synObj) {
                    // Reuse path like the text overload, but without changing gravity.
                    if (toast != null) {
                        toast.setText(message);
                        toast.setDuration(duration);
                    } else {
                        toast = Toast.makeText(
                                App.getInstance().getApplicationContext(), message,
                                duration);
                    }
                    toast.show();
                }

            }
        });

    }

}
