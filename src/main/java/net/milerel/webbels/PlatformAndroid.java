/*
 * Maps an orientation mode string to a requested screen orientation on the stored Activity;
 * setActivity must run before setOrientation, because the field starts null.
 */
package net.milerel.webbels;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import net.milerel.webbels.core.Platform;

public class PlatformAndroid implements Platform {

    private Activity activity;

    @Override public boolean supportsSetOrientation() {
        return true;
    }

    @Override public void setOrientation(String mode) {
        if ("landscape".equals(mode)) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if ("portrait".equals(mode)) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            // Any other mode, including null, falls back to the user's orientation preference.
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        }
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }
}
