/*
 * Mode "anim" must use the Animator, create no game screen and keep drawing past 60 frames.
 */
package net.milerel.webbels.core;

import static net.milerel.webbels.core.GameRunner.*;
import static org.junit.Assert.*;

import com.badlogic.gdx.Gdx;

import org.junit.Test;

public class ModeAnimTest {
	@Test public void animShowsTheAnimatorInsteadOfTheScreens() throws Exception {
		start("anim");
		assertTrue(app.useAnimator);
		assertNull(app.gameScreen);
		waitFor(() -> Gdx.graphics.getFrameId() > 60);
	}
}
