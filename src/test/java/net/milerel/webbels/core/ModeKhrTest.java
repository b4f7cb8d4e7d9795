/*
 * Mode "khr" must show the statistics screen right after start.
 */
package net.milerel.webbels.core;

import static net.milerel.webbels.core.GameRunner.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class ModeKhrTest {
	@Test public void khrOpensTheStatistics() throws Exception {
		start("khr");
		assertSame(app.statsScreen, app.currentScreen);
	}
}
