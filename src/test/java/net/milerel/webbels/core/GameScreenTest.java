/*
 * Drives one desktop game, started once for the class, through its game screen. Each test sets a
 * board with game(board), taps cells or icons in the stage, and waits for the animation and a
 * later frame. It then checks the WebbelsGame's cells, score and history, the labels shown and the
 * stored statistics. The tests share that game and its storage, so the test that changes the size
 * sets it back to 6.
 */
package net.milerel.webbels.core;

import static net.milerel.webbels.core.GameRunner.*;
import static org.junit.Assert.*;

import com.badlogic.gdx.Gdx;

import org.junit.BeforeClass;
import org.junit.Test;

/** New game, moves, hint, undo and game over in the running desktop game, with the stored settings as a new player has them. */
public class GameScreenTest {
	/** After the 3s at (1,1) go, only the 2s at the bottom are left, and they empty two columns. */
	static final String NEW_COLUMN = "------------------" + "-3----" + "-3----" + "122313";
	/** Each column is of one colour, so a tap at (5,0) always takes a whole column. */
	static final String STRIPES = "123123123123123123123123123123123123";

	/**
	 * start(null) clears any -Dtest so the normal screens run, and it gives fresh preferences in a
	 * temporary home.
	 */
	@BeforeClass public static void startGame() throws Exception {
		start(null);
	}

	@Test public void newGameAtTheStoredSize() throws Exception {
		WebbelsGame g = game(null);
		assertEquals(6, g.getSize());
		assertEquals(3, g.getNumColors());
		run(() -> app.storage.setSize(8));
		run(() -> app.gameScreen.newGameSize(app.storage.getSize()));
		g = game(null);
		assertEquals(8, g.getSize());
		assertEquals(5, g.getNumColors());
		assertEquals(5, field(g, "minBalls"));
		// Two history entries are what a new game holds before any player move, as in
		// WebbelsGameTest after makeFirstMove.
		assertEquals(2, g.getHistLength());
		for (int x = 0; x < 8; x++) for (int y = 0; y < 8; y++) assertTrue(g.getCell(x, y) >= 1 && g.getCell(x, y) <= 5);
		// 5 is not an offered size, so Misc.err throws an IllegalStateException that GameRunner.on
		// rethrows here on the test thread.
		try {
			run(() -> app.gameScreen.newGameSize(5));
			fail("size 5 is not offered");
		} catch (IllegalStateException e) {
			assertEquals("illegal size : 5", e.getMessage());
		}
		// Storage and board go back to size 6 so that the other tests start from it.
		run(() -> app.storage.setSize(6));
		run(() -> app.gameScreen.newGameSize(6));
	}

	@Test public void tapRemovesAGroupForSquarePointsAndBallsFallAnimated() throws Exception {
		WebbelsGame g = game(WebbelsGameTest.CLOSE_UP);
		// Move (1,0) takes the three 1s: two at the bottom of columns 1 and 2 and one above in
		// column 1.
		tapCell(0, 0); // a lone ball
		assertEquals(2, g.getHistLength());
		// touchCell does not wait, so the next check sees the fall still running, with continuous
		// rendering on only while it lasts.
		touchCell(1, 0);
		assertTrue(on(() -> (Boolean) field(app.gameScreen, "animationRunning") && Gdx.graphics.isContinuousRendering()));
		idle();
		assertFalse(on(() -> Gdx.graphics.isContinuousRendering()));
		// Three balls give 3*3 = 9 points.
		assertEquals(9, g.getCurrentScore());
		assertEquals(2, g.getCell(2, 0));
		assertEquals(2, g.getCell(1, 0));
		assertEquals(3, g.getCell(1, 1));
		assertNotEquals(WebbelsGame.EMPTY, g.getCell(0, 0));
		// The label changes on a later frame, hence waitFor rather than an assert.
		waitFor(() -> texts().contains("Score 9  Moves 1"));
	}

	@Test public void hintTellsTheEndOrTheNextColumnAndPlaysTheBestMove() throws Exception {
		WebbelsGame g = game(NEW_COLUMN);
		tapCell(1, 1);
		// Taking the two 3s gives 2*2 = 4 points. The search then finds no end, only the next new
		// column.
		waitFor(() -> texts().contains("New column in 1"));
		tapCell(0, 0); // no move, and no finishing line known
		assertEquals(4, g.getCurrentScore());
		// On MIC2 the search does find the end, so the label counts the moves to it.
		g = game(WebbelsGameTest.MIC2);
		tapCell(1, 1);
		waitFor(() -> texts().contains("Score 4  Moves 1\nGame end in 2"));
		tapCell(0, 0); // no move: the suggested one is played
		// 4 + 16 = 20: the played move takes a group of four, 4*4 = 16.
		assertEquals(20, g.getCurrentScore());
	}

	@Test public void undoTakesBackAtMostTwoMoves() throws Exception {
		WebbelsGame g = game(STRIPES);
		// Undo starts disabled, because no move has been made on the new board.
		waitFor(() -> icon("undo").isDisabled());
		// Each tap takes the rightmost one-colour column of six for 36 points and adds one history
		// entry: 2 + 3 = 5.
		for (int i = 0; i < 3; i++) tapCell(5, 0);
		assertEquals(5, g.getHistLength());
		waitFor(() -> !icon("undo").isDisabled());
		// The third undo is refused, so one move is left: history 3 and 36 points.
		for (int i = 0; i < 3; i++) {
			tap(icon("undo"));
			idle();
		}
		assertEquals(3, g.getHistLength());
		assertEquals(36, g.getCurrentScore());
		waitFor(() -> icon("undo").isDisabled());
	}

	@Test public void gameOverShowsTheScoreCountsTheGameAndStartsANewOne() throws Exception {
		// The count is read before the end, so it is checked as one more whatever earlier tests
		// did.
		int played = app.storage.getGamesPlayed(6);
		WebbelsGame g = game(WebbelsGameTest.FINAL);
		tapCell(5, 1);
		InfoDialog dialog = (InfoDialog) field(app.gameScreen, "gameEndDialog");
		waitFor(() -> dialog.isDrawn());
		waitFor(() -> texts().contains("Game over\nScore: 4\nNew high score!"));
		assertEquals(played + 1, app.storage.getGamesPlayed(6));
		assertEquals(4, app.storage.getHighScore(6));
		// The statistics screen's first total already shows the new count without being opened.
		assertEquals("" + (played + 1), on(() -> app.statsScreen.totalGamesPlayed[0].getText().toString()));
		// Confirming the dialog starts a new game at the stored size 6 with no score.
		tap(icon("check"));
		g = game(null);
		assertFalse(dialog.isDrawn());
		assertEquals(6, g.getSize());
		assertEquals(2, g.getHistLength());
		assertEquals(0, g.getCurrentScore());
	}
}
