/*
 * play starts a new java process with this JVM's java, the same class path, the given mode and a
 * new temporary home. It reads all merged output until the stream closes, then requires the
 * process to end within 60 seconds with the expected exit code, showing the output if not.
 */
package net.milerel.webbels.core;

import static org.junit.Assert.*;

import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import net.milerel.webbels.desktop.DesktopLauncher;

import org.junit.Test;

/** Modes that end the program, each in a program of its own. */
public class ModeProcessTest {
	static String play(String mode, int exit) throws Exception {
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Dtest=" + mode,
				"-Duser.home=" + Files.createTempDirectory("webbels"), "-cp", System.getProperty("java.class.path"),
				DesktopLauncher.class.getName()).redirectErrorStream(true).start();
		// The output is read to its end before waitFor, so the child never blocks on a full pipe.
		String out = new String(p.getInputStream().readAllBytes());
		assertTrue(p.waitFor(60, TimeUnit.SECONDS));
		assertEquals(out, exit, p.exitValue());
		return out;
	}

	@Test public void micSolvesBothBoardsAndExits() throws Exception {
		// (?s) lets .* cross lines; both scores must appear in this order, each ending its line.
		assertTrue(play("mic", 0).matches("(?s).*score: 55\n.*score: 24\n.*"));
	}

	@Test public void unknownModeStopsNamingIt() throws Exception {
		assertTrue(play("bogus", 1).contains("illegal test option 'bogus'"));
	}
}
