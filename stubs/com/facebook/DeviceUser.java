// Part of the Facebook SDK stand-in (com.facebook): the Facebook user signed in on this device,
// made from the device's own identity (its id and its account's email), as Graph would give it.
package com.facebook;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.util.Objects;

public final class DeviceUser {

    public static String id(Context context) {
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return String.valueOf(100000000000000L + Math.abs((long) Objects.toString(device, Build.FINGERPRINT).hashCode()));
    }

    /** The device account's address, or null when the device has none. */
    public static String email(Context context) {
        for (Account account : AccountManager.get(context).getAccountsByType("com.google")) {
            if (account.name.contains("@")) {
                return account.name;
            }
        }
        return null;
    }

    public static String name(Context context) {
        String email = email(context);
        String id = id(context);
        return email != null ? email.substring(0, email.indexOf('@')) : "User " + id.substring(id.length() - 4);
    }
}
