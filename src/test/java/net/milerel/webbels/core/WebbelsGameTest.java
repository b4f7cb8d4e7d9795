/*
 * Builds small size-6 games with game(start): a fixed seed, makeFirstMove, then setStart with a
 * board of 6 cells per row, where '-' is empty and digits are colours. The string's last six cells
 * are row y = 0, so (0,0) is the bottom left. Tests make moves and read cells, score, history and
 * the current State. bestMove and playOut let the search pick every move, as the game screen's
 * hint does.
 */
package net.milerel.webbels.core;

import static org.junit.Assert.*;

import java.util.Random;

import org.junit.Test;

/** The rules, through WebbelsGame as GameScreen uses it. Boards list the top row first. */
public class WebbelsGameTest {
	/** Move (1,0) takes the three 1s: column 1 empties, column 2 keeps a 2 that falls. */
	static final String CLOSE_UP = "------------------------" + "312132" + "211323";
	/** One move, the two 1s at the right, ends the game. */
	static final String FINAL = "------------------" + "-----1" + "231231" + "123123";
	/** The two 1s at the bottom left empty two columns at once. */
	static final String TWO_EMPTY = "------------------------" + "--3232" + "112323";
	/** The boards of -Dtest=mic. */
	static final String MIC1 = "---------------------1---------1---4-----2---2----32--331---123-241---511-351---5345435--44154351352";
	static final String MIC2 = "-------32----32----13----13---121212";

	static WebbelsGame game(String start) {
		// Size 6, colours 1 to 3 and new columns of at least one ball, as
		// newColumnsHoldMinBallsToSizeBalls reads the arguments; seed 7 makes every run alike.
		WebbelsGame g = new WebbelsGame(6, 3, 1, 2, new Random(7));
		// makeFirstMove comes first and setStart then replaces the board, leaving history 2 before
		// any move.
		g.makeFirstMove();
		g.setStart(start);
		return g;
	}

	@Test public void moveScoresSquareBallsFallAndColumnsCloseUp() {
		WebbelsGame g = game(CLOSE_UP);
		// The 1s at (1,0), (2,0) and (1,1) touch, so the move scores 3*3 = 9.
		assertTrue(g.makeMove(1, 0));
		assertEquals(9, g.getCurrentScore());
		assertEquals(2, g.getCell(2, 0)); // fell from y = 1
		assertEquals(WebbelsGame.EMPTY, g.getCell(2, 1));
		assertEquals(2, g.getCell(1, 0)); // column 0 closed up to the right
		assertEquals(3, g.getCell(1, 1));
		// newColNum counts the columns that came in with this move: one here, two in TWO_EMPTY.
		assertEquals(1, g.getCurrentState().newColNum);
		assertNotEquals(WebbelsGame.EMPTY, g.getCell(0, 0)); // a new column came in at the left
		for (int x = 3; x < 6; x++) {
			assertNotEquals(WebbelsGame.EMPTY, g.getCell(x, 1));
			assertEquals(WebbelsGame.EMPTY, g.getCell(x, 2));
		}
	}

	@Test public void loneBallOrEmptyCellIsNoMove() {
		WebbelsGame g = game(CLOSE_UP);
		// A lone ball and an empty cell both return false and leave history and score as they
		// were.
		assertFalse(g.makeMove(0, 0));
		assertFalse(g.makeMove(0, 4));
		assertEquals(2, g.getHistLength());
		assertEquals(0, g.getCurrentScore());
	}

	@Test public void newColumnsHoldMinBallsToSizeBalls() {
		// Size 10, colours 1 to 5 and at least 3 balls per column; 2000 draws from seed 3 must hit
		// both 3 and 10 balls.
		WebbelsGame g = new WebbelsGame(10, 5, 3, 2, new Random(3));
		boolean sawMin = false, sawMax = false;
		for (int i = 0; i < 2000; i++) {
			byte[] col = g.rndColumn(false);
			int n = 0;
			while (n < col.length && col[n] != WebbelsGame.EMPTY) n++;
			for (int y = n; y < col.length; y++) assertEquals(WebbelsGame.EMPTY, col[y]);
			for (int y = 0; y < n; y++) assertTrue(col[y] >= 1 && col[y] <= 5);
			assertTrue(n >= 3 && n <= 10);
			sawMin |= n == 3;
			sawMax |= n == 10;
		}
		assertTrue(sawMin && sawMax);
	}

	@Test public void finishedWhenNoTwoNeighboursMatch() {
		WebbelsGame g = game(FINAL);
		assertFalse(g.isFinished());
		// The 1s at (5,1) and (5,2) give 2*2 = 4. Column 5 keeps its 3, so no new column comes and
		// no two neighbours match.
		assertTrue(g.makeMove(5, 1));
		assertEquals(4, g.getCurrentScore());
		assertEquals(0, g.getCurrentState().newColNum);
		assertTrue(g.isFinished());
		try {
			// getRandomMove reports a finished board with an IllegalStateException that says so.
			g.getRandomMove(new Random(1), true);
			fail("a finished board has no random move");
		} catch (IllegalStateException e) {
			assertTrue(e.getMessage().contains("finished"));
		}
	}

	@Test public void undoAtMostTwiceInARow() {
		WebbelsGame g = game(MIC2);
		assertFalse(g.canUndo());
		State afterFirst = null;
		for (int i = 0; i < 3; i++) {
			bestMove(g);
			if (i == 0) afterFirst = g.getCurrentState();
		}
		// Two undos take back moves three and two; the third changes nothing.
		g.checkedUndo();
		g.checkedUndo();
		assertFalse(g.canUndo());
		g.checkedUndo();
		assertSame(afterFirst, g.getCurrentState());
		bestMove(g); // a move lets one more undo in
		assertTrue(g.canUndo());
		g.checkedUndo();
		assertFalse(g.canUndo());
	}

	/**
	 * iddfs sets bestX and bestY, makeMove plays them, and updateUndoAfterMove then lets the undo
	 * count see the move; undoAtMostTwiceInARow relies on this order.
	 */
	static void bestMove(WebbelsGame g) {
		g.iddfs(false);
		assertTrue(g.makeMove(g.bestX, g.bestY));
		g.updateUndoAfterMove();
	}

	@Test public void redoAfterUndoBringsTheSameNewColumns() {
		WebbelsGame g = game(TWO_EMPTY);
		// The 1s at (0,0) and (1,0) have nothing above them, so two columns empty at once.
		assertTrue(g.makeMove(0, 0));
		assertEquals(2, g.getCurrentState().newColNum);
		State first = g.getCurrentState().clone();
		g.checkedUndo();
		assertTrue(g.makeMove(0, 0));
		// The replayed move must give a state equal to the saved copy, new columns included.
		assertTrue(first.equals(g.getCurrentState()));
	}

	@Test public void searchFindsTheEndOrTheNextNewColumn() {
		WebbelsGame g = game(MIC2);
		// On MIC2 the search reaches the end and returns its final score, 24, the same that
		// playOut gets.
		assertEquals(24, g.iddfs(true));
		assertEquals(4, g.searchHeight);
		assertEquals(1, g.bestX);
		assertEquals(1, g.bestY);
		g = game(CLOSE_UP);
		// On CLOSE_UP no end is found: DFS_CANT_FINISH comes back with searchHeight 1.
		assertEquals(WebbelsGame.DFS_CANT_FINISH, g.iddfs(true));
		assertEquals(1, g.searchHeight);
	}

	@Test public void searchPlaysTheMicBoardsToTheirEnd() {
		// These are the scores 55 and 24 that ModeProcessTest expects from mode "mic", with the
		// sizes, colours and minimum balls given here.
		assertEquals(55, playOut(new WebbelsGame(10, 5, 2, 2, new Random(0)), MIC1));
		assertEquals(24, playOut(new WebbelsGame(6, 4, 4, 2, new Random(0)), MIC2));
	}

	static int playOut(WebbelsGame g, String board) {
		g.makeFirstMove();
		g.setStart(board);
		while (!g.isFinished()) bestMove(g);
		return g.getCurrentScore();
	}

	@Test public void setStartStopsOnWrongLengthOrCell() {
		WebbelsGame g = new WebbelsGame(6, 3, 1, 2, new Random(0));
		// A wrong length, colour 4 with only 3 colours, and '0' must each be refused with a
		// message starting "illegal".
		for (String bad : new String[] { "123", FINAL.replace('3', '4'), FINAL.replace('3', '0') }) {
			try {
				g.setStart(bad);
				fail("accepted " + bad);
			} catch (IllegalStateException e) {
				assertTrue(e.getMessage().startsWith("illegal"));
			}
		}
	}
}
