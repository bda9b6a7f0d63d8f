package com.lorritix.autoapp.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.format.DateUtils;
import android.util.Patterns;

import com.lorritix.autoapp.App;

import java.text.NumberFormat;
import java.util.Locale;

public class ToolsUtils {

    /**
     * @return the drawable's id, or -1 when the app has no drawable of that name
     */
    public static int getDrawableIdentifier(String name) {
        App app = App.getInstance();
        int id = app.getResources().getIdentifier(name, "drawable", app.getPackageName());
        return id == 0 ? -1 : id;
    }

    /**
     * Applies the language flag (e.g. "en") to the resources of the context and of the app.
     */
    public static void switchLanguage(String flag, Context context) {
        Locale locale = new Locale(flag);
        Locale.setDefault(locale);
        for (Resources res : new Resources[]{context.getResources(), App.getInstance().getResources()}) {
            Configuration config = res.getConfiguration();
            config.locale = locale;
            res.updateConfiguration(config, res.getDisplayMetrics());
        }
    }

    public static String moneyFormat(long money) {
        return NumberFormat.getIntegerInstance(Locale.US).format(money);
    }

    public static String mileageFormat(long mileage) {
        return NumberFormat.getIntegerInstance(Locale.US).format(mileage) + " km";
    }

    /**
     * A server time "yyyy-MM-dd HH:mm:ss" as the time passed since, e.g. "3 days ago"; the text
     * itself when it cannot be read.
     */
    public static String getPostedTimeWithStr(Context context, String time) {
        try {
            long posted = DateUtil.getDate(time, "yyyy-MM-dd HH:mm:ss").getTime();
            return DateUtils.getRelativeTimeSpanString(posted, System.currentTimeMillis(),
                    DateUtils.MINUTE_IN_MILLIS).toString();
        } catch (Exception e) {
            return time;
        }
    }

    public static int getStatusBarHeight(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public static boolean validateEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean validatePassword(String password) {
        return password != null && password.length() >= 6;
    }

    /**
     * Empty, or a phone-style number: digits with spaces, dashes, dots, parentheses and a plus.
     */
    public static boolean validateNumberOrEmpty(String value) {
        return value == null || value.matches("[0-9 ()+.-]*");
    }
}
