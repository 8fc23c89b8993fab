/*
 * Bound service that hands the system AccountManager the app's authenticator. onCreate builds one
 * Authenticator and every onBind returns its binder. Adding an account opens LoginActivity through
 * KEY_INTENT instead of creating one here. A token request answers straight from the account's
 * stored user data with no server call, and every other operation throws
 * UnsupportedOperationException.
 */
package com.cyrero.movetrack.sync;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.cyrero.movetrack.ui.user.LoginActivity;

/**
 * Authenticator of @string/account_type (res/xml/authenticator.xml). Accounts are added by
 * CommonUtil.saveLoginSession with addAccountExplicitly; the token is the stored "auth_token".
 */
public class AuthenticatorService extends Service {
    private Authenticator authenticator;

    @Override
    public void onCreate() {
        super.onCreate();
        // Built in onCreate so it exists before the first onBind.
        authenticator = new Authenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return authenticator.getIBinder();
    }

    private static class Authenticator extends AbstractAccountAuthenticator {
        private final Context context;

        Authenticator(Context context) {
            super(context);
            this.context = context;
        }

        /**
         * A new account comes from logging in.
         */
        @Override
        public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType, String[] requiredFeatures, Bundle options) {
            Bundle result = new Bundle();
            // With KEY_INTENT set, AccountManager starts LoginActivity for the user; the requested
            // type, features and options are not passed to it.
            result.putParcelable(AccountManager.KEY_INTENT, new Intent(context, LoginActivity.class));
            return result;
        }

        @Override
        public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
            Bundle result = new Bundle();
            // Name and type echo the requested account, returned alongside the token.
            result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
            result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
            // Every authTokenType gets the same stored "auth_token" value; nothing here refreshes
            // or checks it.
            result.putString(AccountManager.KEY_AUTHTOKEN, AccountManager.get(context).getUserData(account, "auth_token"));
            return result;
        }

        @Override
        public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
            throw new UnsupportedOperationException();
        }

        @Override
        public String getAuthTokenLabel(String authTokenType) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
            throw new UnsupportedOperationException();
        }
    }
}
