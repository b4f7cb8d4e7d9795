/*
 * Mode "dialog" must tick app.dialogTick past 20 while the game screen stays the current one.
 */
package net.milerel.webbels.core;

import static net.milerel.webbels.core.GameRunner.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class ModeDialogTest {
	@Test public void dialogOpensAndClosesInTurn() throws Exception {
		start("dialog");
		waitFor(() -> app.dialogTick > 20);
		assertSame(app.gameScreen, app.currentScreen);
	}
}
