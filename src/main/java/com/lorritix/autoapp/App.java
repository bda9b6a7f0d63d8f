package com.lorritix.autoapp;

import android.app.Application;
import android.content.SharedPreferences;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.anupcowkur.reservoir.Reservoir;
import com.lorritix.autoapp.dataModel.UserInfo;

/**
 * The application: holds the logged-in user and the one Volley queue that every request goes
 * through, tagged so a screen can cancel its own.
 */
public class App extends Application {

    /**
     * Fixed server addresses in the request URLs. When the system property autoapp.server is set
     * (e.g. http://127.0.0.1:8080), their scheme and host are replaced by it at request time.
     */
    private static final String[] SERVERS = {"https://www.carsite.example", "http://maps.googleapis.com"};

    private static App instance;
    private static RequestQueue requestQueue;

    /**
     * The logged-in user, null when logged out. Kept in memory only; the saved login in AppConfig
     * brings it back at start.
     */
    private UserInfo userInfo;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        try {
            // LauncherActivity reads the cache before any screen initialises it.
            Reservoir.init(this, 5120 * 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        requestQueue = Volley.newRequestQueue(this, new HurlStack(new HurlStack.UrlRewriter() {
            @Override
            public String rewriteUrl(String originalUrl) {
                String server = System.getProperty("autoapp.server");
                if (server != null && server.length() > 0) {
                    for (String s : SERVERS) {
                        if (originalUrl.startsWith(s + "/")) {
                            return server + originalUrl.substring(s.length());
                        }
                    }
                }
                return originalUrl;
            }
        }));
    }

    public SharedPreferences getSharePreference() {
        return getSharedPreferences("app_config", MODE_PRIVATE);
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public static <T> void addRequest(Request<T> request, String tag) {
        request.setTag(tag);
        requestQueue.add(request);
    }

    public static void cancelAllRequests(String tag) {
        requestQueue.cancelAll(tag);
    }
}
