/*
 * Mode "end" must start a size-6 board whose bottom row is 1,2,3,1,2,2 with nothing above it, so
 * only the two 2s at the right touch.
 */
package net.milerel.webbels.core;

import static net.milerel.webbels.core.GameRunner.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class ModeEndTest {
	@Test public void endStartsWithOneBallColumnsAndOnePair() throws Exception {
		start("end");
		WebbelsGame g = game(null);
		int[] bottom = { 1, 2, 3, 1, 2, 2 };
		for (int x = 0; x < 6; x++) {
			assertEquals(bottom[x], g.getCell(x, 0));
			assertEquals(WebbelsGame.EMPTY, g.getCell(x, 1));
		}
	}
}
