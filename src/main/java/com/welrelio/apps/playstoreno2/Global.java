/*
 * Holds a release flag that turns logging off when the class loads, and a helper that opens a URL
 * through ACTION_VIEW, falling back to the home link for empty text.
 */
package com.welrelio.apps.playstoreno2;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class Global {
    public static boolean IS_RELEASE = true;
    public static boolean IS_SHOW_LOG = true;

    static {
        // Runs once at class load, so setting IS_RELEASE later leaves IS_SHOW_LOG unchanged.
        if (IS_RELEASE) {
            IS_SHOW_LOG = false;
        } else {
            IS_SHOW_LOG = true;
        }
    }

    public static void goToPackageDetailURL(Context context, String url_link) {
        Intent intent = new Intent(Intent.ACTION_VIEW);

        // Only empty text picks the fallback; a null url_link throws here.
        if (url_link.isEmpty()) {
            intent.setData(Uri.parse(Constant.HOME_LINK));
        } else {
            intent.setData(Uri.parse(url_link));
        }
        context.startActivity(intent);
    }
}
