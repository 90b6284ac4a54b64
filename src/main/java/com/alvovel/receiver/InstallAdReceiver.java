/*
 * Handles package-added broadcasts and reports the installed app to the server through methods of
 * InstallAdActivity. If "Ad_Details" marks the install as coming from an ad (the "install" flag
 * written when the full-screen ad opens), the stored ad type picks the status code; otherwise the
 * app is reported by the package that owns the broadcast's UID.
 */
package com.alvovel.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.alvovel.BannerAds.InstallAdActivity;

public class InstallAdReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        // Any other broadcast, or a null intent, is ignored.
        if (intent == null || !Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences("My", Context.MODE_PRIVATE);
        String userId = sharedPreferences.getString("user_id","");
        String authToken = sharedPreferences.getString("AuthToken","");
        // Created with new and never started; it is only used to call its report methods.
        InstallAdActivity installAdActivity = new InstallAdActivity();
        SharedPreferences adDetails = context.getSharedPreferences("Ad_Details", Context.MODE_PRIVATE);
        String fromInstAllApp = adDetails.getString("from_instAllApp","");
        String adType = adDetails.getString("type","");
        Uri uri = intent.getData();
        String packageName = null;
        if(uri!=null){
            // For data "package:com.example.app" this gives "com.example.app".
            packageName = uri.getEncodedSchemeSpecificPart();
        }
        // Types map to codes: google 2, facebook 7, fullscreen 22, inmobi 10, facebooknative 13;
        // any other or empty type sends nothing.
        if(fromInstAllApp.equals("install")) {
            if (adType.equals("google")) {
               installAdActivity.reportAdInstall(context, "2",userId, authToken,packageName);
            } else if (adType.equals("facebook")) {
                installAdActivity.reportAdInstall(context, "7",userId, authToken,packageName);
            } else if (adType.equals("fullscreen")) {
                installAdActivity.reportAdInstall(context, "22",userId, authToken,packageName);
            } else if (adType.equals("inmobi")) {
                installAdActivity.reportAdInstall(context, "10",userId, authToken,packageName);
            }else if (adType.equals("facebooknative")) {
                installAdActivity.reportAdInstall(context, "13",userId, authToken,packageName);
            }
        }else{

            /*
             * Package name of the app owning the UID given in the intent extras.
             */
            if (intent.getExtras() == null || !intent.hasExtra(Intent.EXTRA_UID)) {
                return;
            }
            // The hasExtra check above means the default of 0 is never used.
            int UID=intent.getExtras().getInt(Intent.EXTRA_UID);
            String[] packages = context.getPackageManager().getPackagesForUid(UID);
            if (packages == null || packages.length == 0) {
                return;
            }
            // A shared UID can own several packages; only the first one returned is reported.
            String packageN=packages[0];

            installAdActivity.reportAppInstall(context, packageN,userId, authToken);
        }

    }
}
