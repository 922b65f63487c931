package com.nd.android.pandareader.zone.sessionmanage.task;

import android.app.Activity;
import android.content.Intent;

import com.nd.android.pandareader.zone.sessionmanage.UserRegisterActivity;

/**
 * Opens the registration screen for request 1. With loginAtRegister the screen signs the new
 * account in itself; otherwise it hands account and password back ("GetResult", "GetPassword").
 */
public final class RegisterTask {
    /** The request code the registration screen answers. */
    public static final int REQUEST_REGISTER = 1;

    private final Activity activity;
    private final boolean loginAtRegister;

    public RegisterTask(Activity activity, boolean loginAtRegister) {
        this.activity = activity;
        this.loginAtRegister = loginAtRegister;
    }

    public void execute() {
        Intent intent = new Intent(activity, UserRegisterActivity.class);
        intent.putExtra("loginAtRegister", loginAtRegister);
        activity.startActivityForResult(intent, REQUEST_REGISTER);
    }
}
