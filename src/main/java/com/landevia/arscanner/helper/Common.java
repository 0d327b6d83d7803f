package com.landevia.arscanner.helper;

import android.content.Context;
import android.content.pm.PackageManager;

public class Common {
    /**
     * Set when a scene is downloaded, so the scanning screen reloads its targets when it resumes.
     */
    public static boolean bNeedReloadTargets = false;

    /**
     * The app's versionCode from the manifest, 0 if the package cannot be read.
     */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }
}
