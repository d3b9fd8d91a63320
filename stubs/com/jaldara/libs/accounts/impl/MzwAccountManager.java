// Stand-in for the account sign-in library (com.jaldara.libs.accounts): a typed name is signed in
// on this device only, kept in shared preferences, until it is signed out.
package com.jaldara.libs.accounts.impl;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.jaldara.lib.datainterface.domain.User;

public class MzwAccountManager {
    public static final String ACTION_LOGIN = "com.jaldara.market.login.success";
    public static final String ACTION_LOGOUT = "com.jaldara.market.logout.success";
    private static final String PREFS = "mzw_account";
    private static final String KEY_NAME = "username";
    private static MzwAccountManager instance;

    public static synchronized MzwAccountManager getInstance() {
        if (instance == null) {
            instance = new MzwAccountManager();
        }
        return instance;
    }

    private SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public boolean isLogin(Context context) {
        return loadUser(context) != null;
    }

    /** The signed-in user, or null; the user id is derived from the name. */
    public User loadUser(Context context) {
        String name = context == null ? null : prefs(context).getString(KEY_NAME, null);
        if (name == null) {
            return null;
        }
        User user = new User();
        user.setUsername(name);
        user.setUserid(name.hashCode() & 0x7fffffff);
        user.setMail(name + "@localhost");
        return user;
    }

    public void login(Context context, String name) {
        prefs(context).edit().putString(KEY_NAME, name).commit();
        context.sendBroadcast(new Intent(ACTION_LOGIN));
    }

    public void logout(Context context) {
        prefs(context).edit().remove(KEY_NAME).commit();
        context.sendBroadcast(new Intent(ACTION_LOGOUT));
    }
}
