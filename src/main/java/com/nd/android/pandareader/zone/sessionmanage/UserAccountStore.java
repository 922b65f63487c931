/*
 * Keeps the saved accounts as one JSON array string under a single preferences key. Every read
 * parses the whole string into LoginParam objects, and every save loads that list, edits it and
 * writes it all back. saveAccount drops entries with the same name and appends the account, so the
 * array stays ordered by last use and loadLastUser returns its tail.
 */
package com.nd.android.pandareader.zone.sessionmanage;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.nd.android.pandareaderlib.util.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The accounts signed in on this device, kept in the "user_accounts" preferences, oldest first;
 * the last one is the account used most recently. Passwords are stored as they were sent
 * (encrypted).
 */
public final class UserAccountStore
{
    private static final String PREFS = "user_accounts";

    private static final String KEY_ACCOUNTS = "accounts";

    public static List<LoginParam> loadAccounts(Context context)
    {
        List<LoginParam> accounts = new ArrayList<LoginParam>();
        // A missing key gives null, which TextUtils.isEmpty treats like an empty string, so a
        // device with no saved accounts gets an empty list.
        String json = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_ACCOUNTS, null);
        if (TextUtils.isEmpty(json))
        {
            return accounts;
        }
        // A parse failure is logged and the entries read before it are still returned; a bad third
        // entry leaves the first two.
        try
        {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++)
            {
                JSONObject item = array.getJSONObject(i);
                LoginParam param = new LoginParam();
                // Missing names and passwords stay null, and missing numeric fields read as 0.
                param.setUserName(item.optString("userName", null));
                param.setPassword(item.optString("password", null));
                param.setAutoLogin(item.optInt("autoLogin"));
                param.setRememberFlag(item.optInt("rememberFlag"));
                param.setSource(item.optInt("source"));
                accounts.add(param);
            }
        }
        catch (Exception e)
        {
            Logger.error(e);
        }
        return accounts;
    }

    /**
     * The account used most recently, null when none was saved.
     */
    public static LoginParam loadLastUser(Context context)
    {
        List<LoginParam> accounts = loadAccounts(context);
        // The tail is the newest account because saveAccount always appends.
        return accounts.isEmpty() ? null : accounts.get(accounts.size() - 1);
    }

    /**
     * Stores the account as the most recent one, replacing an earlier entry of the same name.
     */
    public static void saveAccount(Context context, LoginParam param)
    {
        // Accounts without a name are not stored, since the name is what identifies duplicate
        // entries.
        if (param == null || TextUtils.isEmpty(param.getUserName()))
        {
            return;
        }
        List<LoginParam> accounts = loadAccounts(context);
        // Walks backwards so remove(i) does not shift entries that are not yet checked, and every
        // earlier entry with this name is dropped, not just the first.
        for (int i = accounts.size() - 1; i >= 0; i--)
        {
            if (param.getUserName().equals(accounts.get(i).getUserName()))
            {
                accounts.remove(i);
            }
        }
        // Appending makes this account the last one: saving B over [A, B, C] gives [A, C, B].
        accounts.add(param);
        JSONArray array = new JSONArray();
        try
        {
            for (LoginParam account : accounts)
            {
                JSONObject item = new JSONObject();
                item.put("userName", account.getUserName());
                item.put("password", account.getPassword());
                item.put("autoLogin", account.getAutoLogin());
                item.put("rememberFlag", account.getRememberFlag());
                item.put("source", account.getSource());
                array.put(item);
            }
        }
        catch (Exception e)
        {
            // Nothing is written on this path, so the stored list stays as it was.
            Logger.error(e);
            return;
        }
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        editor.putString(KEY_ACCOUNTS, array.toString());
        // commit writes synchronously and replaces the previous string in full.
        editor.commit();
    }
}
