package com.nd.android.pandareader.zone.sessionmanage.task;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.widget.Toast;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.BaseBrowserActivity;
import com.nd.android.pandareader.ServerUrls;
import com.nd.android.pandareader.bookshelf.usergrade.UserGradeActivity;
import com.nd.android.pandareader.common.CommonUtils;
import com.nd.android.pandareader.download.DownloadManager;
import com.nd.android.pandareader.download.DownloadType;
import com.nd.android.pandareader.zone.sessionmanage.LoginParam;
import com.nd.android.pandareader.zone.sessionmanage.SessionManager;
import com.nd.android.pandareader_rmjdmm.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Signs an account in: asks the server for a session with the user name and the (encrypted)
 * password, the way the automatic sign-in asks with the device key (qt=601); the reply carries
 * the session as {@code <sessionid>…</sessionid>}. On success the user and session go to
 * SessionManager, the shop pages get the session cookie (and load again, as does the account
 * tab, when they show next), and the activity is closed — with
 * RESULT_OK and the given result data when there is some. A refusal shows the server's reason
 * as a toast (a generic message when the reply gives none).
 */
public final class LoginTask extends AsyncTask<String, Void, String> {
    static final String LOGIN_QUERY = "Service/GetResourceData.aspx?mt=4&qt=602";

    private final Activity activity;
    private final LoginParam param;
    private final Intent resultData;
    private final boolean finishOnSuccess;

    /**
     * Closes the activity with resultData once signed in, as RESULT_CANCELED: the screens that ask
     * for a login go on at result 0 (the login screen answers RESULT_OK when left without a user).
     */
    public LoginTask(Activity activity, LoginParam param, Intent resultData) {
        this.activity = activity;
        this.param = param;
        this.resultData = resultData;
        this.finishOnSuccess = true;
    }

    /** Closes the activity once signed in only when finishOnSuccess. */
    public LoginTask(Activity activity, LoginParam param, boolean finishOnSuccess) {
        this.activity = activity;
        this.param = param;
        this.resultData = null;
        this.finishOnSuccess = finishOnSuccess;
    }

    public static String buildUrl(LoginParam param) {
        return ServerUrls.baseUrl + LOGIN_QUERY + "&username=" + encode(param.getUserName()) + "&password="
                + encode(param.getPassword()) + "&autologin=" + param.getAutoLogin() + "&mobilekey="
                + encode(ApplicationInit.mobileKey);
    }

    /** The session id in a reply, null when it holds none. */
    public static String parseSessionId(String reply) {
        if (reply == null) {
            return null;
        }
        int start = reply.indexOf("<sessionid>");
        int end = reply.indexOf("</sessionid>");
        if (start < 0 || end < start) {
            return null;
        }
        String sessionId = reply.substring(start + "<sessionid>".length(), end).trim();
        return sessionId.length() == 0 ? null : sessionId;
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The server's reason in a refused reply ({@code resultState/description}), null when none. */
    static String parseDescription(String reply) {
        int start = reply == null ? -1 : reply.indexOf("<description>");
        int end = start < 0 ? -1 : reply.indexOf("</description>", start);
        String text = end < 0 ? "" : reply.substring(start + "<description>".length(), end).trim();
        return text.length() == 0 ? null : text;
    }

    @Override
    protected String doInBackground(String... params) {
        return DownloadManager.getInstance(DownloadType.get).fetch(buildUrl(param), -1);
    }

    @Override
    protected void onPostExecute(String reply) {
        String sessionId = parseSessionId(reply);
        if (TextUtils.isEmpty(sessionId)) {
            String reason = parseDescription(reply);
            if (reason != null) {
                Toast.makeText(activity, reason, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(activity, R.string.login_failed, Toast.LENGTH_SHORT).show();
            }
            return;
        }
        SessionManager.setUser(param.getUserName(), param);
        SessionManager.setSessionToken(sessionId);
        refresh(CommonUtils.getDomain(ServerUrls.baseUrl));
        UserGradeActivity.requestReloadOnResume();
        BaseBrowserActivity.notifySessionChanged();
        if (resultData != null) {
            activity.setResult(Activity.RESULT_CANCELED, resultData);
        } else if (finishOnSuccess) {
            activity.setResult(Activity.RESULT_OK);
        }
        if (finishOnSuccess) {
            activity.finish();
        }
    }

    /** Gives the pages of domain the current session as their "sessionid" cookie. */
    public static void refresh(String domain) {
        String sessionId = SessionManager.getSessionToken();
        if (TextUtils.isEmpty(domain) || TextUtils.isEmpty(sessionId)) {
            return;
        }
        CookieManager.getInstance().setCookie(domain, "sessionid=" + sessionId);
    }
}
