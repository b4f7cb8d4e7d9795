package net.milerel.webbels.desktop;

import net.milerel.webbels.core.Platform;

/** Desktop platform: the window has no orientation to lock. */
public class PlatformDesktop implements Platform {

    @Override public boolean supportsSetOrientation() {
        return false;
    }

    @Override public void setOrientation(String orientation) {
    }
}
