package net.milerel.webbels.core;

import static net.milerel.webbels.core.GameRunner.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class ModeCaptureTest {
	@Test public void captureStoresTheHighScoreAndEndGamesKeepTheDialogColour() throws Exception {
		start("capture");
		assertTrue(Webbels.CAPTURE_PIXEL && WebbelsGame.TEST_ENDGAME);
		assertEquals(20000, app.storage.getHighScore(6));
		run(() -> app.storage.setAnimation(false));
		// the second end dialog's pixel was compared with the first's, and the dialog confirmed
		waitFor(() -> app.storage.getGamesPlayed(6) > 1 && currentGame().getHistLength() < 4);
	}
}
