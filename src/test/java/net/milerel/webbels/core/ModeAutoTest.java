/*
 * In mode "auto" the game plays itself; the test waits until one game has been counted and a fresh
 * one runs.
 */
package net.milerel.webbels.core;

import static net.milerel.webbels.core.GameRunner.*;

import org.junit.Test;

public class ModeAutoTest {
	@Test public void autoPlaysAGameAndConfirmsItsEnd() throws Exception {
		start("auto");
		run(() -> app.storage.setAnimation(false));
		waitFor(() -> app.storage.getGamesPlayed(6) > 0 && currentGame().getHistLength() < 4);
	}
}
