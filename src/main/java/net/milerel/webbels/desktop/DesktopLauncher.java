package net.milerel.webbels.desktop;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

import net.milerel.webbels.core.Webbels;

/** Desktop start. A test mode is given as -Dtest=..., which Webbels.create() reads. */
public class DesktopLauncher {
    public static void main(String[] args) {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Webbels");
        config.setWindowedMode(400, 640);
        new Lwjgl3Application(new Webbels(new PlatformDesktop()), config);
    }
}
