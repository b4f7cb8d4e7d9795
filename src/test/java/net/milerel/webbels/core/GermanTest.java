/*
 * Starts the game in mode "de" and shows each screen of app.screens in turn, collecting every
 * label text. None may contain "@@@", and some known German lines must appear. The German bundle
 * must have exactly the keys of the base bundle, so no text lacks a translation.
 */
package net.milerel.webbels.core;

import static net.milerel.webbels.core.GameRunner.*;
import static org.junit.Assert.*;

import java.io.InputStream;
import java.util.Properties;

import org.junit.Test;

public class GermanTest {
	@Test public void everyScreenSpeaksGermanWithNoKeyShownRaw() throws Exception {
		start("de");
		game(null);
		String all = "";
		for (MyScreen s : app.screens) {
			run(() -> app.mySetScreen(s));
			all += texts();
		}
		assertFalse(all, all.contains("@@@"));
		for (String de : new String[] { "Punkte 0  Züge 0", "Einstellungen|Größe", "Auto-Ende", "Über Webbels 2.5.30", "Statistik" }) {
			assertTrue(de, all.contains(de));
		}
		assertEquals(load("i18n/bundle.properties").keySet(), load("i18n/bundle_de.properties").keySet());
	}

	/**
	 * Reads a bundle from the test class path; a missing file gives a null stream, which load
	 * rejects.
	 */
	static Properties load(String name) throws Exception {
		Properties p = new Properties();
		try (InputStream in = GermanTest.class.getClassLoader().getResourceAsStream(name)) {
			p.load(in);
		}
		return p;
	}
}
