/*
 * Looks up the privacy policy address for the current locale from the app's string resources, with
 * no caching or network access.
 */
package com.example.commondataprivacy.locale;

import android.content.Context;

import com.example.commondataprivacy.R;

public class PrivacyPolicy {
    /**
     * The address is the string resource privacy_policy_url, so a values-<lang> folder can give
     * each language its own page.
     */
    public static String getPrivacyPolicyUrl(Context context) {
        return context.getString(R.string.privacy_policy_url);
    }
}
