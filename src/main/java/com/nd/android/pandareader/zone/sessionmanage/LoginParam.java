package com.nd.android.pandareader.zone.sessionmanage;

import java.io.Serializable;

/**
 * One account as it is signed in with and remembered: the user name, the password (already
 * encrypted), whether to sign in automatically and to remember the password (1 yes, 0 no), and
 * where the account came from (0 the device's own account, 1 signed in by the user).
 */
public class LoginParam implements Serializable {
    private static final long serialVersionUID = 1L;

    private String userName;
    private String password;
    private int autoLogin;
    private int rememberFlag;
    private int source;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getAutoLogin() {
        return autoLogin;
    }

    public void setAutoLogin(int autoLogin) {
        this.autoLogin = autoLogin;
    }

    public int getRememberFlag() {
        return rememberFlag;
    }

    public void setRememberFlag(int rememberFlag) {
        this.rememberFlag = rememberFlag;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }
}
