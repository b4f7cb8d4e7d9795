/*
 * Shares one desktop game and reaches the other screens as a player does, by tapping icons and
 * text buttons found in the stage. The tests then check the current screen, the values in
 * app.storage and the libGDX preferences, and the labels shown. Tests that leave the game screen
 * return through arrow_back, and the test that swaps the platform puts the desktop one back, so
 * later tests find the game screen.
 */
package net.milerel.webbels.core;

import static net.milerel.webbels.core.GameRunner.*;
import static org.junit.Assert.*;

import com.badlogic.gdx.Files.FileType;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3FileHandle;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Preferences;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.BeforeClass;
import org.junit.Test;

/** Settings, statistics, about, persistence and text entry in the running desktop game. */
public class ScreensTest {
	/** Three 1s at the right end the game with 9 points. */
	static final String FINAL9 = "------------" + "-----1" + "-----1" + "231231" + "123123";

	@BeforeClass public static void startGame() throws Exception {
		start(null);
	}

	@Test public void settingsStoreTheSizeAndBackStartsANewGameOfIt() throws Exception {
		WebbelsGame g = game(null);
		tap(icon("settings"));
		assertSame(app.settingsScreen, app.currentScreen);
		assertNull(button("Portrait")); // no orientation lock on the desktop
		tap(icon("arrow_back"));
		// Going back with the size unchanged keeps the same game object instead of starting a new
		// one.
		assertSame(g, game(null));
		tap(icon("settings"));
		// The size is stored at the tap, and going back shows a game of that size.
		tap(button("8"));
		assertEquals(8, app.storage.getSize());
		tap(icon("arrow_back"));
		assertSame(app.gameScreen, app.currentScreen);
		assertEquals(8, game(null).getSize());
		tap(icon("settings"));
		// Size 6 is set back for the other tests.
		tap(button("6"));
		tap(icon("arrow_back"));
		assertEquals(6, game(null).getSize());
	}

	@Test public void optionsAreStoredAndChangeTheBoard() throws Exception {
		game(null);
		tap(icon("settings"));
		// The current values are read first, so the toggles are checked as flips whatever earlier
		// tests left.
		boolean animation = app.storage.getAnimation(), squares = app.storage.getSquares();
		tap(button("Animation"));
		tap(button("Squares"));
		tap(button("Auto-Finish"));
		assertEquals(!animation, app.storage.getAnimation());
		assertEquals(!squares, app.storage.getSquares());
		// The raw "finish" preference is read directly, next to storage.getFinish(), and both
		// answers are checked.
		assertTrue(Gdx.app.getPreferences("Webbels").getBoolean("finish"));
		assertFalse(app.storage.getFinish());
		tap(icon("arrow_back"));
		// boardDrawCircles becomes the opposite of the stored squares option once the game screen
		// has redrawn.
		waitFor(() -> !(Boolean) field(app.gameScreen, "boardDrawCircles") == app.storage.getSquares());
		WebbelsGame g = game(WebbelsGameTest.CLOSE_UP);
		app.storage.setAnimation(false);
		touchCell(1, 0);
		assertEquals(9, g.getCurrentScore()); // at once, with no animation
	}

	@Test public void demoPlaysUntilATouchStartsAFreshGame() throws Exception {
		game(null);
		tap(icon("settings"));
		// The Demo button goes back to the game screen, which then plays moves by itself.
		tap(button("Demo"));
		assertSame(app.gameScreen, app.currentScreen);
		waitFor(() -> texts().contains("Touch to stop the demo"));
		waitFor(() -> currentGame().getHistLength() > 3);
		// (400, 1250) is in stage coordinates, which tap turns into screen coordinates.
		tap(400, 1250); // the title
		assertFalse(app.gameScreen.demoRunning);
		// A fresh game has history 2, and the same count 1.5 s later shows that no demo move is
		// still coming.
		assertEquals(2, game(null).getHistLength());
		Thread.sleep(1500);
		assertEquals(2, game(null).getHistLength());
	}

	@Test public void statisticsCountGamesAndResetOnlyOnYes() throws Exception {
		// FINAL ends with 4 points and FINAL9 with 9, so for size 6 the row is 2 games, high 9 and
		// average (4+9)/2 = 6.5.
		finish(WebbelsGameTest.FINAL, 5, 1);
		finish(FINAL9, 5, 1);
		tap(icon("assessment"));
		assertSame(app.statsScreen, app.currentScreen);
		// The average is formatted in the default locale, as the label shows it, so the decimal
		// separator matches.
		String row = "|6|2|9|" + String.format(Locale.getDefault(), "%.1f", 6.5) + "|";
		assertTrue(texts().contains(row));
		tap(button("Reset"));
		waitFor(() -> texts().contains("Reset all statistics?"));
		// close declines the reset, so the row and the stored count stay.
		tap(icon("close"));
		assertTrue(texts().contains(row));
		assertEquals(2, app.storage.getGamesPlayed(6));
		tap(button("Reset"));
		// check confirms the reset: games, high score and average for size 6 drop to 0, 0 and 0.0.
		tap(icon("check"));
		assertTrue(texts().contains("|6|0|0|" + String.format(Locale.getDefault(), "%.1f", 0.0) + "|"));
		assertEquals(0, app.storage.getGamesPlayed(6) + app.storage.getHighScore(6) + app.storage.getTotalScore(6));
		tap(icon("arrow_back"));
	}

	/**
	 * Plays one ending move on board and confirms the end dialog, adding one finished game of size
	 * 6.
	 */
	private static void finish(String board, int x, int y) throws Exception {
		game(board);
		tapCell(x, y);
		waitFor(() -> ((InfoDialog) field(app.gameScreen, "gameEndDialog")).isDrawn());
		tap(icon("check"));
	}

	@Test public void aboutShowsTheVersionAndText() throws Exception {
		game(null);
		tap(icon("info"));
		// Labels are joined with |, so the heading and the first line of text must be neighbouring
		// labels.
		assertTrue(texts().contains("About Webbels 2.5.30|Tap a group"));
		tap(icon("arrow_back"));
		assertSame(app.gameScreen, app.currentScreen);
	}

	@Test public void settingsAndStatisticsAreOnDiskForTheNextStart() throws Exception {
		game(null);
		run(() -> {
			app.storage.setSquares(true);
			app.storage.setHighScore(9, 123);
		});
		// Reads the Webbels preferences file itself from .prefs in the temporary home, so equal
		// contents show that the values are on disk.
		Preferences disk = new Lwjgl3Preferences(new Lwjgl3FileHandle(".prefs/Webbels", FileType.External));
		assertEquals(Gdx.app.getPreferences("Webbels").get(), disk.get());
		// High scores are kept per size under highScore plus the size.
		assertEquals(123, disk.getInteger("highScore9"));
	}

	@Test public void badStoredValuesFallBack() throws Exception {
		run(() -> {
			Preferences prefs = Gdx.app.getPreferences("Webbels");
			prefs.putInteger("size", 5);
			prefs.putString("orientation", "sideways");
			// getSize replaces the unoffered 5 with 6 and also writes 6 back, as the next line
			// shows.
			assertEquals(6, app.storage.getSize());
			assertEquals(6, prefs.getInteger("size"));
			// An unknown orientation name reads as "none".
			assertEquals("none", app.storage.getOrientation());
		});
	}

	@Test public void orientationLockWhereThePlatformHasOne() throws Exception {
		List<String> calls = new ArrayList<String>();
		Platform desktop = app.platform;
		// This platform claims lock support and records each orientation it is asked for.
		app.platform = new Platform() {
			@Override public boolean supportsSetOrientation() { return true; }
			@Override public void setOrientation(String o) { calls.add(o); }
		};
		run(() -> app.storage.setOrientation("landscape"));
		// Building a SettingsScreen applies the stored orientation at once, so "landscape" is
		// recorded before any tap.
		SettingsScreen s = on(() -> new SettingsScreen(app));
		assertEquals("[landscape]", calls.toString());
		assertTrue(s.landscapeButton.isChecked());
		run(() -> app.mySetScreen(s));
		// The first Portrait tap locks portrait; the second unchecks it, which records and stores
		// "none".
		tap(button("Portrait"));
		tap(button("Portrait"));
		assertEquals("[landscape, portrait, none]", calls.toString());
		assertEquals("none", app.storage.getOrientation());
		// The desktop platform and the game screen are restored for the later tests.
		app.platform = desktop;
		run(() -> app.mySetScreen(app.gameScreen));
	}

	@Test public void inputDialogEditsACopyOfTheField() throws Exception {
		TextField field = on(() -> {
			TextField f = new TextField("old", app.skin);
			app.setInput(new Label("Name", app.skin), f, app.currentScreen.getStage());
			// The dialog edits a field of its own, so f keeps "old" until Done copies the text
			// back.
			new InputDialog("Name", 300, f, app.currentScreen.getStage(), app);
			return f;
		});
		tap(button("Clear"));
		// Keys typed through the input processor reach the dialog's field, not f.
		run(() -> "ab".chars().forEach(c -> Gdx.input.getInputProcessor().keyTyped((char) c)));
		assertEquals("old", field.getText());
		tap(button("Done"));
		assertEquals("ab", field.getText());
		waitFor(() -> button("Done") == null); // faded out
	}
}
