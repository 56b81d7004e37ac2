/*
 * Lazily created single instance that writes the account's id, name and session id to the default
 * preferences in one apply.
 */
package org.telneza.moepad.util;

import org.telneza.moepad.MoepadApplication;

/**
 * The logged-in wiki account, kept in the default preferences.
 */
public class AccountManager {
    private static AccountManager instance;

    public static AccountManager getInstance() {
        if (instance == null) {
            instance = new AccountManager();
        }
        return instance;
    }

    public void saveAccount(int userId, String userName, String sessionId) {
        // apply returns before the disk write, but the values can be read from the same
        // preferences at once.
        MoepadApplication.getDefaultPreferences().edit()
                .putInt("account_user_id", userId)
                .putString("account_user_name", userName)
                .putString("account_session_id", sessionId)
                .apply();
    }
}
