package com.nd.android.pandareader;

import android.text.TextUtils;

import com.nd.android.pandareaderlib.util.Logger;
import com.nd.android.pandareaderlib.util.file.BookFileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The developer account settings of this installation, read once from "account.properties" in
 * the app folder when that file exists: a fixed user name, test mode, logging of server replies,
 * a version to report instead of the installed one, skipping the once-a-day sign check, and the
 * interval of the reading reminder. Without the file every switch is off.
 */
public final class AccountManager {

    private static AccountManager instance;

    private final Properties properties = new Properties();

    private AccountManager() {
        File file = new File(BookFileUtils.getRootPath(), "account.properties");
        if (file.isFile()) {
            InputStream in = null;
            try {
                in = new FileInputStream(file);
                properties.load(in);
            } catch (IOException e) {
                Logger.error(e);
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        // already read
                    }
                }
            }
        }
    }

    public static synchronized AccountManager getInstance() {
        if (instance == null) {
            instance = new AccountManager();
        }
        return instance;
    }

    private boolean flag(String key) {
        return Boolean.parseBoolean(properties.getProperty(key, "false").trim());
    }

    /** The user name of the account set up in the file, or null. */
    public String getUserName() {
        String name = properties.getProperty("user_name");
        return TextUtils.isEmpty(name) ? null : name.trim();
    }

    public boolean isLogin() {
        return getUserName() != null;
    }

    /** Test mode offers short intervals in the settings, for trying them out. */
    public boolean isTestMode() {
        return flag("test_mode");
    }

    /** Whether the server's purchase replies are written to the log. */
    public boolean isLogEnabled() {
        return flag("log_enabled");
    }

    public boolean isOverrideVersion() {
        return !TextUtils.isEmpty(getOverrideVersion());
    }

    /** The version the update check reports instead of the installed one. */
    public String getOverrideVersion() {
        return properties.getProperty("override_version");
    }

    /** When set, signing in is offered whatever the date of the last sign. */
    public boolean isSignCheckSkipped() {
        return flag("skip_sign_check");
    }

    public boolean hasNotifyInterval() {
        return getNotifyInterval() > 0;
    }

    /** The interval of the reading reminder in milliseconds, 0 when not set. */
    public long getNotifyInterval() {
        try {
            return Long.parseLong(properties.getProperty("notify_interval", "0").trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }
}
