/*
 * Logs in again with the saved account and passes the result to the caller's Volley listeners. A
 * stored username and password take priority. Otherwise the saved third-party login details are
 * sent through the social registration call.
 */
package com.lorritix.autoapp.util;

import com.android.volley.Response;
import com.lorritix.autoapp.dataModel.LoginResult;
import com.lorritix.autoapp.dataModel.LoginUserInfo;
import com.lorritix.autoapp.dataModel.RequestSocial;
import com.lorritix.autoapp.network.HttpClient;

public class UserInfoManager {

    public static void reLoadUserInfo(Response.Listener<LoginResult> response,
                                      Response.ErrorListener errorListener) {
        LoginUserInfo loginUserInfo = AppConfig.getLoginUserInfo();
        RequestSocial socialUserInfo = AppConfig.getThirdLoginUserInfo();
        // The social branch runs whenever no password login is stored, even if no third-party info
        // is saved either.
        if (loginUserInfo != null) {
            String username = loginUserInfo.getUser_name();
            String pwd = loginUserInfo.getPassword();
            login(username, pwd, response,  errorListener);
        } else {
            login(socialUserInfo, response, errorListener);
        }
    }

    private static void login(String username, String pwd, Response.Listener<LoginResult> response,
                              Response.ErrorListener errorListener) {
        // The request tag and credentials go straight to the shared HttpClient, and its response
        // or error reaches the listeners given to reLoadUserInfo.
        HttpClient.getInstance().login("login", username, pwd,
                response, errorListener);
    }

    private static void login(RequestSocial socialUserInfo, Response.Listener<LoginResult> response,
                              Response.ErrorListener errorListener) {
        HttpClient.getInstance().socialRegister("socialRegister",
                socialUserInfo,1,1, response, errorListener);

    }
}
