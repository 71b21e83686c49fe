/*
 * Stand-in for the GCM client library's GCMRegistrar (the push service is not to be had). register
 * issues a registration id itself, keeps it in the app's SharedPreferences and hands it, as the push
 * service would, to the app's "<package>.GCMIntentService" in a REGISTRATION intent.
 */
package com.google.android.gcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.util.UUID;

public final class GCMRegistrar {
    static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    private static final String PREFERENCES = "com.google.android.gcm";
    private static final String REGISTRATION_ID = "regId";

    private GCMRegistrar() {
    }

    /** Every device can take part here: nothing to check. */
    public static void checkDevice(Context context) {
    }

    /** Throws IllegalStateException unless the manifest declares the service register() starts. */
    public static void checkManifest(Context context) {
        try {
            context.getPackageManager().getServiceInfo(new ComponentName(context, serviceName(context)), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("No service " + serviceName(context) + " in the manifest", e);
        }
    }

    /** The id kept by register, or "" when not registered. */
    public static String getRegistrationId(Context context) {
        return preferences(context).getString(REGISTRATION_ID, "");
    }

    public static void register(Context context, String... senderIds) {
        if (senderIds == null || senderIds.length == 0) throw new IllegalArgumentException("No sender id");
        String registrationId = "APA91-" + UUID.randomUUID();
        preferences(context).edit().putString(REGISTRATION_ID, registrationId).commit();
        context.startService(new Intent(ACTION_REGISTRATION).setClassName(context, serviceName(context))
                .putExtra("registration_id", registrationId));
    }

    static void forget(Context context) {
        preferences(context).edit().remove(REGISTRATION_ID).commit();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    private static String serviceName(Context context) {
        return context.getPackageName() + ".GCMIntentService";
    }
}
