/*
 * Starts the game on Android. onCreate gives a new PlatformAndroid this activity and passes it to
 * a Webbels that libGDX runs with its default Android configuration.
 */
package net.milerel.webbels;

import android.os.Bundle;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;

import net.milerel.webbels.core.Webbels;

/** Android start: the activity that runs the game. */
public class AndroidLauncher extends AndroidApplication {
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PlatformAndroid platform = new PlatformAndroid();
        // The platform needs the activity first. AndroidLauncherTest shows its setOrientation
        // changing this activity's requested orientation.
        platform.setActivity(this);
        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        initialize(new Webbels(platform), config);
    }
}
