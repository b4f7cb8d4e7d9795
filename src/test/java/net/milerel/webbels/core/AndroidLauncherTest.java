/*
 * Checks the Android start under Robolectric. Building the activity must give a Webbels listener
 * whose platform is a PlatformAndroid, and that platform must lock orientation on the same
 * activity. The app name, the translation bundle, the font and the skin files must all be readable
 * through the activity's resources and assets. A shadow of AndroidGraphics answers the GL check so
 * that initialize() gets past it.
 */
package net.milerel.webbels.core;

import static org.junit.Assert.*;

import android.content.pm.ActivityInfo;

import com.badlogic.gdx.backends.android.AndroidGraphics;

import java.io.InputStream;
import java.util.Properties;

import net.milerel.webbels.AndroidLauncher;
import net.milerel.webbels.PlatformAndroid;
import net.milerel.webbels.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The Android start under Robolectric. Its GL surface never appears here, so Webbels.create() is not reached. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AndroidLauncherTest.ShadowAndroidGraphics.class)
public class AndroidLauncherTest {

	/** Robolectric's JVM has no OpenGL ES 2.0 for libGDX's check to find. */
	@Implements(AndroidGraphics.class)
	public static class ShadowAndroidGraphics {
		@Implementation protected boolean checkGL20() {
			return true;
		}
	}

	@Test public void launcherStartsTheGameWithItsPlatform() {
		// create() runs onCreate, which calls initialize(); the listener handed to it is read back
		// on the next line.
		AndroidLauncher launcher = Robolectric.buildActivity(AndroidLauncher.class).create().get();
		Webbels game = (Webbels) launcher.getApplicationListener();
		assertTrue(game.platform instanceof PlatformAndroid);
		// Unlike PlatformDesktop, this platform reports that it can lock the orientation.
		assertTrue(game.platform.supportsSetOrientation());
		game.platform.setOrientation("portrait");
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, launcher.getRequestedOrientation());
		game.platform.setOrientation("landscape");
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, launcher.getRequestedOrientation());
		// "none" maps to SCREEN_ORIENTATION_USER, so the user's preferred orientation applies
		// again instead of a fixed one.
		game.platform.setOrientation("none");
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER, launcher.getRequestedOrientation());
	}

	@Test public void resourcesAndAssetsAreReadThroughAndroid() throws Exception {
		AndroidLauncher launcher = Robolectric.buildActivity(AndroidLauncher.class).create().get();
		// The app name comes from the Android string resources, not from the game's bundle.
		assertEquals("Webbels", launcher.getString(R.string.app_name));
		Properties bundle = new Properties();
		try (InputStream in = launcher.getAssets().open("i18n/bundle.properties")) {
			bundle.load(in);
		}
		assertEquals("Score", bundle.getProperty("Score"));
		// Reading one byte shows each asset is packed and not empty, since read() gives -1 at once
		// on an empty stream.
		for (String asset : new String[] { "fonts/DroidSans.ttf", "uiskin.json", "uiskin.atlas", "uiskin.png" }) {
			try (InputStream in = launcher.getAssets().open(asset)) {
				assertTrue(asset, in.read() >= 0);
			}
		}
	}
}
