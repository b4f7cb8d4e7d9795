/*
 * Game state snapshot: a square board of byte cells stored flat, plus score, group size and
 * newColNum. clone and copyTo give the target its own board array, copyTo reusing the target's
 * array when lengths match; equals compares every field and every cell.
 */
package net.milerel.webbels.core;

import java.util.Arrays;

// Arrays get passed around by reference in Java, therefore we have to
// copy the board array.

public class State {
	public int size;
	public byte[] board;
	public int score;
	public int groupSize;
	public short newColNum;

	public State () {
	}
	
	@Override
	public State clone() {
		State s = new State();
		s.size = size;
		s.score = score;
		s.newColNum = newColNum;
		s.groupSize = groupSize;
		s.board = board.clone();
		return s;
	}

	@Override
	public int hashCode() {
		int h = Arrays.hashCode(board);
		// Logs each hash it computes.
		Misc.msg("h=" + h);
		return h;
	}

	public void copyTo(State s) {
		s.size = size;
		s.score = score;
		s.newColNum = newColNum;
		s.groupSize = groupSize;
		if (s.board == null || s.board.length != board.length) {
			s.board = board.clone();
		}
		else {
			System.arraycopy(board, 0, s.board, 0, board.length);
		}
		
	}
	public byte get(int x, int y) {
		// Cell (x, y) sits at size * x + y; with size 8, cell (2, 3) is index 19.
		return board[size * x + y];		
	}

	public void set(int x, int y, int v) {
		board[size * x + y] = (byte)v;
	}

	byte[] getColumn(int x) {
		byte[] col = new byte[size];
		// Column x is stored contiguously, element y at board[size * x + y]
		for (int i = 0; i < size; i++) {
			col[i] = get(x, i);
		}
		return col;
	}

	void setColumn(int x, final byte[] col) {
		assert col.length == size;
		for (int i = 0; i < size; i++) {
			set(x, i, col[i]);
		}
	}

	public boolean equals(State s) {
		// Cheap field checks first; cells are compared only when all of them match.
		if (s != null && size == s.size && score == s.score && newColNum == s.newColNum && groupSize == s.groupSize
				&& board.length == s.board.length) {
			int n = size * size;
			for (int i = 0; i < n; i++) {
				if (board[i] != s.board[i]) return false;
			}
			return true;
		}
		else return false;
	}
}
