/*
 * Implements a same-color block removal puzzle on a square board of byte cells, where y = 0 is the
 * bottom row and colors run from 1 to numColors, with EMPTY as 0. Play runs through a history
 * deque of State snapshots: newGame leaves one empty state, and makeFirstMove fills every column.
 * Each makeMove then clones the last state, removes the block found by getBlock, drops cells down,
 * pushes columns right and refills the empty columns on the left. undo pops the last snapshot and
 * pushes its new columns onto newColStack, so the same move made again draws the same columns
 * instead of random ones. iddfs runs depth-limited dfs searches that walk the history with
 * makeMove and undo, caching per-board results in hashTable.
 */
package net.milerel.webbels.core;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Random;
import java.util.Stack;

public class WebbelsGame {

	/**
	 * When true, the initial fill uses a fixed stack of one-ball columns and rndColumn makes
	 * three-ball columns, giving a small board that dfs can search to the end.
	 */
	public static boolean TEST_ENDGAME = false;
	
	public WebbelsGame(int size, int numColors, int minBalls, int maxUndo, Random rng) {
		// block, blockVisited and blockStack are sized MAX_SIZE*MAX_SIZE, so a larger board would
		// overrun them.
		assert(size <= MAX_SIZE);
		this.size      = size;
		this.numColors = numColors;
		this.minBalls  = minBalls;
		this.maxUndo   = maxUndo;
		this.rng       = rng;
		newGame();
	}
	

	public void newGame() {
		// searchResult starts at -2, the same value as DFS_UNKNOWN.
		searchResult = FILL_MOVE;
		stateHist    = new ArrayDeque<State>();
		undos        = 0;
		State state0 = new State();
		state0.size  = size;
		state0.board = new byte[size*size];
		// The empty state stays first in the history; undo and canUndo require more than two
		// states, so neither it nor the fill state is ever removed.
		stateHist.addLast(state0);
		newColStack = new Stack<byte[]>();
	}
	
	
	/**
	 * Reads the string from the top row (y = size-1) down and left to right; '-' is EMPTY and a
	 * digit is a color. Example with size 2: "12-1" sets (0,1)=1, (1,1)=2, (0,0)=EMPTY and
	 * (1,0)=1. The board is filled by makeFirstMove first, so the history holds two states and the
	 * parsed cells overwrite the filled one.
	 */
	public void setStart(String start) {
		newGame();
		makeFirstMove();
		State state0 = getCurrentState();
		if (start.length() != size*size) Misc.err("illegal length: "+start);
		int k = 0;
		for (int y = size-1; y >= 0; y--) {
			for (int x = 0; x < size; x++) {
				char c = start.charAt(k++);
				if (c == '-') {
					state0.set(x, y, EMPTY);
				}
				else {
					int ci = c - '0';
					if (ci < 1 || ci > numColors) Misc.err("illegal cell: "+c);
					state0.set(x, y, ci);
				}
			}
		}
	}
	
	
	public int getSize() {
		return size;
	}
	
	
	public int getNumColors() {
		return numColors;
	}
	
	
	public int getCell(int x, int y) {
		return getCurrentState().get(x, y);
	}
	
	
	public Random getRNG() {
		return rng;
	}
	
	
	public Random setRNG(Random rng) {
		return this.rng = rng;
	}
	

	public void undo() {
		assert(stateHist.size() > 2);
		State st = getCurrentState();
		// Column 0 is pushed first and the highest index last, so it is popped first; makeMove
		// refills empty columns from the highest x downward, so a repeated move puts each column
		// back where it was.
		for (int i = 0; i < st.newColNum; i++) {
			newColStack.push(st.getColumn(i));
		}
		stateHist.removeLast();
	}
	
	
	/**
	 * Only the pending new columns are dropped, so moves after an undo draw fresh random columns;
	 * the state history is kept.
	 */
	public void clearHistory() {
		newColStack = new Stack<byte[]>();
	}


	public State getCurrentState() {
		return stateHist.getLast();
	}
	
	
	public int getHistLength() {
		return stateHist.size();
	}
	
	
	public int getCurrentScore() {
		return getCurrentState().score;
	}
	
	
	/*
	 * Computes total number of removed columns by summing over all moves
	 * and new column numbers. Subtracts size from this sum for initial fill.
	 */
	public int getRemovedColumnCount() {
		// Example: size 8, the fill adds 8 and two later moves add 1 and 2, giving 3.
		int count = -size;
		for (State s : stateHist) {
			count += s.newColNum;
		}	
		return count;
	}
	
	
	public int getGroupSizeTotal() {
		int count = 0;
		for (State s : stateHist) {
			count += s.groupSize;
		}		
		return count;
	}
	

	/**
	 * With unique false, a move exists when any orthogonal neighbour has the same color. With
	 * unique true, only the block's anchor counts: its first cell when scanning rows from y = 0
	 * upward, each row left to right, as dfs does, so each block is offered once.
	 */
	public boolean movePossible(int x, int y, boolean unique) {
		boolean sol  = false;
		State   st   = getCurrentState();
		int     col = st.get(x, y);
		if (col != EMPTY) {
			if (unique) {
				// only accept the cell if no same-colored neighbour lies to the left or below
				if (   (x - 1 < 0 || st.get(x - 1, y) != col)
					&& (y - 1 < 0 || st.get(x, y - 1) != col)
					&& (   (x + 1 < size && st.get(x + 1, y) == col)
						|| (y + 1 < size && st.get(x, y + 1) == col)) ) {
					// The neighbour test only rules out cells with a same-colored cell directly
					// left or below; getBlock then rejects the cell if any other block member lies
					// earlier in scan order.
					sol = getBlock(x, y, true) > 0;
				}
			}
			else {
				if      (x + 1 < size && st.get(x + 1, y) == col) sol = true;
				else if (x - 1 >= 0   && st.get(x - 1, y) == col) sol = true;
				else if (y + 1 < size && st.get(x, y + 1) == col) sol = true;
				else if (y - 1 >= 0   && st.get(x, y - 1) == col) sol = true;
			}		
	    }
		return sol;
	}
	
	
	/**
	 * When given, origLocsX and origLocsY must be size by size; afterwards each cell holds the
	 * coordinates it had before the move, or a negative x for a new column, -1 for the first one
	 * created.
	 */
	public boolean makeMove(int x0, int y0, int[][] origLocsX,
			                int[][] origLocsY, boolean unique) {
		assert(stateHist.size() > 0);
		// The fill passes FILL_MOVE (-2) for both coordinates; any other call must name a real
		// cell.
		assert(x0 == y0 || (x0 >= 0 && y0 >= 0));
		if (x0 == FILL_MOVE) {
			assert(x0 == y0);
			assert(stateHist.size() == 1);
			assert(isEmpty());
		}
		else {
			assert(stateHist.size() > 1);
			if (!movePossible(x0, y0, unique)) {
				return false;
			}
		}
		
		State st = getCurrentState();
		// Cloning leaves the previous snapshot unchanged, so undo only has to drop the last state.
		st = st.clone();
		stateHist.addLast(st);
		
		if (origLocsX != null) {
			for (int x = 0; x < size; x++) {
				for (int y = 0; y < size; y++) {
					origLocsX[x][y] = x;
					origLocsY[x][y] = y;
			     }
		     }
		}
		
		// perform move if applicable, set score
		int moveScore = 0;
		if (x0 != FILL_MOVE) {
			// getBlock leaves the block's encoded cells in block[0..pn-1].
			int pn = getBlock(x0, y0, false);
			assert(pn > 1);
			// Example: removing a block of 5 scores 25, more than two blocks of 2 and 3 (4 + 9).
			moveScore = pn*pn;
			st.groupSize = pn;
			for (int i = 0; i < pn; i++) {
				int px = Point.decodeX(block[i], size);
				int py = Point.decodeY(block[i], size);
				st.set(px, py, EMPTY);
		     }
			
			// compact columns
			for (int x = 0; x < size; x++) {
				// Packs each column toward y = 0 in order, e.g. bottom-up 1,EMPTY,2,EMPTY,3
				// becomes 1,2,3,EMPTY,EMPTY.
				int lowY;
				for (lowY = 0; lowY < size; lowY++) {
					if (st.get(x, lowY) == EMPTY) break;
			     }
				if (lowY < size) {
					for (int y = lowY + 1; y < size; y++) {
						if (st.get(x, y) != EMPTY) {
							st.set(x, lowY, st.get(x, y));
							st.set(x, y, EMPTY);
							if (origLocsX != null) {
								origLocsX[x][lowY] = origLocsX[x][y];
								origLocsY[x][lowY] = origLocsY[x][y];
						     }
							lowY++;
					     }
				     }
			     }
		     }
			
			
			// collapse empty columns
			for (int x = size-1; x > 0; x--) {
				// A column is empty when its bottom cell is, and non-empty columns shift right.
				// Example, size 4, bottom row A,-,B,-: B moves to x=3, then A to x=2, then at x=1
				// nothing is left to its left and the loop stops, leaving -,-,A,B.
				if (st.get(x, 0) == EMPTY) {
					int x2;
					for (x2 = x-1; x2 >= 0; x2--) {
						if (st.get(x2, 0) != EMPTY) {
							for (int y = 0; y < size; y++) {
								st.set(x, y, st.get(x2, y));
								st.set(x2, y, EMPTY);
								if (origLocsX != null) {
									origLocsX[x][y] = origLocsX[x2][y];
									origLocsY[x][y] = origLocsY[x2][y];
							     }
						     }
							break;
						}
					}
			  		// No non-empty column remains to the left, so every column from x down is
			  		// already empty.
			  		if (x2 < 0) break;
				}
			}
		}
		
		// in endgame test mode, prepare a fixed stack of new columns for the initial fill
		// this will be consumed until required number of columns has been created
		if (TEST_ENDGAME && x0 == FILL_MOVE) {
			// Example, size 3 with 2 colors: columns with bottom colors 1, 2, 2 are pushed, and
			// popping fills x = 2, 1, 0, so the bottom row reads 1 2 2 and only the right pair can
			// be removed.
			newColStack = new Stack<byte[]>();
			byte col = 1; 
			byte prevCol = 0;
			for (int i = 0; i < size; i++) {
				byte[] column = new byte[size];
				if (i < size-1) {
					column[0] = col;
					prevCol   = col;
					col++;
					if (col > getNumColors()) col = 1;
				} else {
					column[0] = prevCol;
				}
				newColStack.push(column);
			}
		}
		
		// create new columns
		st.newColNum = 0;
		// After the collapse all empty columns are on the left, so the first new column lands at x
		// = newColNum-1 and the last at x = 0; for the fill every column is empty and newColNum
		// becomes size.
		for (int x = size-1; x >= 0; x--) {
			if (st.get(x, 0) == EMPTY) {
				st.newColNum++;
				
				// new columns are consumed from newColStack or created randomly
				if (newColStack.empty()) {
					// full is true only for the initial fill, which gets complete columns.
					st.setColumn(x, rndColumn(x0 == FILL_MOVE));
				} else {
					st.setColumn(x, newColStack.pop());
				}

				if (origLocsX != null) {
					for (int y = 0; y < size; y++) {
						origLocsX[x][y] = -st.newColNum; // negative index marks a new column
						origLocsY[x][y] = y;
				     }
			     }
		     }
	     }
		
		// adjust overall score
		st.score += moveScore;
	   
		return true;
	}


	public boolean makeMove(int x, int y) {
		return makeMove(x, y, null, null, false);
	}
	
	
	public boolean makeFirstMove(int[][] origLocsX, int[][] origLocsY) {
		return makeMove(FILL_MOVE, FILL_MOVE, origLocsX, origLocsY, false);
	}
	
	
	public boolean makeFirstMove() {
		return makeFirstMove(null, null);
	}
	
	
	/**
	 * Returns an encoded cell, drawing uniformly at random until movePossible accepts one; after
	 * 10000 misses it checks isFinished, because on a finished board no draw would ever succeed.
	 */
	public int getRandomMove(Random moveRng, boolean unique) {
		final boolean STATS = false;
		int n = size*size;
		int count = 1;
		while (true) {
			int c = moveRng.nextInt(n);
			int x = Point.decodeX(c, size);
			int y = Point.decodeY(c, size);
		
			if (movePossible(x, y, unique)) {		
				if (STATS) {
					countTotal += count;
					countNum++;
					if (countNum % 100000 == 0) {
						System.out.println("count: "+(((double)countTotal)/countNum));
					}
			     }
				return c;
		     }
			
			count++;
			if (count == 10000) {
				if (isFinished()) Misc.err("game finished!");
		     }
	     }
    }
	

	public boolean canUndo() {
		// At most maxUndo undos may be outstanding at once.
		return stateHist.size() > 2 && undos < maxUndo;
	}


	public void checkedUndo() {
		if (canUndo()) {
			undo();
			undos++;
	    }
    }


	public void updateUndoAfterMove() {
		// Each move gives back one undo credit, and undos never goes below zero.
		if (undos > 0) undos--;
	}

	
	/**
	 * Each height restarts dfs with a fresh hashTable, since a cached DFS_UNKNOWN from a lower
	 * height would cut off the deeper search. The loop stops on a finishing score or
	 * DFS_CANT_FINISH, and a timeout is returned as DFS_UNKNOWN. Without the time limit the budget
	 * is 10^9 ms.
	 */
	public int iddfs(boolean useTimeLimit) {
		if (isFinished() || stateHist.size() < 2) return DFS_UNKNOWN;
		int res;
		numNodes  = 0;
		int timeLimit = 100; // ms
		if (!useTimeLimit) timeLimit = 1000000000;
		maxTime = System.currentTimeMillis() + timeLimit;
		for (int height = 1; true; height++) {
			hashTable = new HashMap<BoardKey, Integer>();
			bestX = -1;
			bestY = -1;
			searchHeight = height;
			res = dfs(height, 0);
			searchResult = res;
			System.out.print("height: "+height+" nodes: "+numNodes+" ht: "+hashTable.size()+" : "+res);
			if (res > 0) System.out.print(" m: "+bestX+" "+bestY);
			System.out.println();
			if (res >= 0 || res == DFS_CANT_FINISH) break;
			if (res == DFS_TIMEOUT) {
				res = DFS_UNKNOWN;
				break;
			}
		}
		return res;
	}
	

	/**
	 * Returns the best final score reachable within height moves, DFS_UNKNOWN if some line runs
	 * out of height, DFS_CANT_FINISH if a move brings in a new column, or DFS_TIMEOUT. Each
	 * successful makeMove is paired with undo, so the history is restored on return.
	 */
	public int dfs(int height, int depth) {
		int res;
		numNodes++;
		// The clock is read every 50 nodes, so the limit can be overrun by up to 49 nodes.
		if (numNodes % 50 == 0) {
			if (System.currentTimeMillis() > maxTime) {
				return DFS_TIMEOUT;
			}
		}
		if (isFinished()) {
			res = getCurrentScore();
		}
		else if (height <= 0) {
			res = DFS_UNKNOWN;
		}
		else {
			
			BoardKey bk = new BoardKey();
			bk.fromState(getCurrentState());
			// Cached values are score gains from this board, not totals: a cached 30 on a board
			// reached with score 12 gives 42. Negative codes are returned as they are.
			final Integer v = hashTable.get(bk);
			if (v != null) {
				if (v < 0) {
					res = v;
				}
				else {
					res = getCurrentState().score + v;
				}
			}
	
			else {
				// best starts at -1, so a DFS_UNKNOWN (-2) result never replaces it.
				int best = -1;
				boolean foundUnknown = false;
				for (int y = 0; y < size; y++) {
					for (int x = 0; x < size; x++) {
						if (makeMove(x, y, null, null, true)) { // unique: each block is tried only once
							State state = getCurrentState();
							// New columns are random, so nothing past this move can be predicted,
							// and the whole search gives up.
							if (state.newColNum > 0) {
								undo();
								return DFS_CANT_FINISH;
						     }
							res = dfs(height - 1, depth + 1);
							if (best < res) {
								best = res;
								if (depth == 0) {
									bestX = x;
									bestY = y;
							     }
						     }
							undo();
							if (res == DFS_TIMEOUT || res == DFS_CANT_FINISH) return res;
							if (res == DFS_UNKNOWN) {
								foundUnknown = true;
						     }
					     }
				     }
			     }
				if (foundUnknown) {
					if (hashTable.size() < HASHTAB_MAX) {
						hashTable.put(bk, DFS_UNKNOWN);
				     }
					res = DFS_UNKNOWN;
			     }
				else {
					if (hashTable.size() < HASHTAB_MAX) {
						if (best > 0) {
							// A finishing line removes at least one block of 2 or more, so the
							// gain is at least 4.
							final int sdiff = best - getCurrentState().score;
							assert(sdiff > 0);
							hashTable.put(bk, sdiff);
					     }
						else {
							hashTable.put(bk, best);
					     }
				     }				
					res = best;
			     }
		     }
	     }
		return res;
    }
	
	
	/**
	 * True once the board is filled and no cell has a same-colored right or upper neighbour; each
	 * column is scanned from the bottom up to its first EMPTY, since cells are packed down.
	 */
	public boolean isFinished() {
		boolean sol = false;
		if (stateHist.size() > 1) {
			sol = true;
			State state = getCurrentState();
			for (int x = 0; x < size; x++) {
				for (int y = 0; y < size; y++) {
					int color = state.get(x, y);
					if (color == EMPTY) break;
					if (   (x < size-1 && color == state.get(x + 1, y))
						|| (y < size-1 && color == state.get(x, y + 1)) ) {
						sol = false;
						break;
				     }
			     }
				if (!sol) break;
			 }
	     }
		return sol;
    }

	
	public boolean isEmpty() {
		State state = getCurrentState();
		for (int y = 0; y < size; y++) {
			for (int x = 0; x < size; x++) {
				if (state.get(x, y) != EMPTY) return false;
		     }
	     }
		return true;
	}
	
	
	/**
	 * Fills the lowest n cells with colors 1..numColors and leaves the rest EMPTY. n lies in
	 * minBalls..size, e.g. size 10 and minBalls 3 give nextInt(8)+3, which is 3 to 10; full forces
	 * size and TEST_ENDGAME forces 3.
	 */
	byte[] rndColumn(boolean full) {
		assert(minBalls > 0);
		byte[] col = new byte[size];
		int n = rng.nextInt(size - minBalls + 1) + minBalls;
		if (full) n = size;
		if (TEST_ENDGAME) n = 3;
		int i = 0;
		while (i < n) {
			col[i] = (byte)(rng.nextInt(numColors) + 1);
			i++;
	    }
		while (i < size) {
			col[i] = EMPTY;
			i++;
	     }
		return col;
	}
	
	
	/**
	 * Iterative flood fill over the four neighbours that stores the block in block and returns its
	 * size, or 0 for an EMPTY cell. Visited marks carry the generation number blockGC, so the
	 * array is cleared only when the counter passes blockGCMax, which stays below the short limit.
	 * With unique set, it returns 0 as soon as a member lies earlier in scan order than (x, y).
	 */
	public int getBlock(int x, int y, boolean unique) {
		State state = stateHist.getLast();
		int bp = 0; // block pointer
		int sp = 0; // stack pointer
		final int colxy = state.get(x, y);
		if (colxy == EMPTY) {
			bp = 0;
	    }
		else { // colxy != EMPTY
			blockGC++;
			if (blockGC > blockGCMax) {
				Arrays.fill(blockVisited, (short)0);
				blockGC = 1;
		     }
			int c = Point.encode(x, y, size);
			block[bp++] = c;
			blockStack[sp++] = c;
			blockVisited[c] = blockGC;
			while (sp > 0) {
				c = blockStack[--sp];
				final int xn = Point.decodeX(c, size);
				final int yn = Point.decodeY(c, size);
				final int[] dx = new int[]{0, 1, 0, -1};
				final int[] dy = new int[]{1, 0, -1, 0};
				for (int i = 0; i < 4; i++) {
					final int x2 = xn + dx[i];
					final int y2 = yn + dy[i];
					if (x2 < 0 || x2 >= size || y2 < 0 || y2 >= size) continue;
					if (blockVisited[Point.encode(x2, y2, size)] != blockGC) {
						if (state.get(x2, y2) == colxy) {
							if (unique && (y2 < y || (y2 == y && x2 < x))) return 0;
							int nc = Point.encode(x2, y2, size);
							block[bp++] = nc;
							blockVisited[nc] = blockGC;
							blockStack[sp++] = nc;
					     }
				     }
			     }
		     }
	     }
	    return bp;
    }
	
	
	public void test() {
		System.out.println("WebbelsGame.java test.");
		System.out.println("size: "+size);
		System.out.println("numColors: "+numColors);
		System.out.println("maxUndo: "+maxUndo);
		System.out.println("rng: "+rng);
		System.out.println("undos: "+undos);
	}
	
	
	/**
	 * Prints the top row first, the same order setStart reads.
	 */
	public void printState() {
		State st = getCurrentState();
		System.out.println("printState - i="+stateHist.size()+" score: "+st.score);
		for (int y = size-1; y >= 0; y--) {
			for (int x = 0; x < size; x++) {
				System.out.print(st.get(x, y)+" ");
		     }
			System.out.println();
	     }
		System.out.println();
	}
	
	
	/**
	 * Lists every column created, the initial fill included, in the order makeMove created them
	 * within each state.
	 */
	public ArrayList<byte[]> collectColumns() {
		ArrayList<byte[]> allCols = new ArrayList<byte[]>();
		for (State s : stateHist) {
			for (int i = s.newColNum-1; i >= 0; i--) {
				allCols.add(s.getColumn(i));
		     }
	     }
		return allCols;
    }
	

	/**
	 * Set by iddfs: the height of the last iteration, its result, and the best first move found at
	 * depth 0.
	 */
	public int   searchHeight;
	public int   searchResult;
	public int   bestX, bestY;
	
	public int   getBlockNum;
	public int   popNum;
	
	private final int blockGCMax = 30000;
	private short[]   blockVisited = new short[MAX_SIZE*MAX_SIZE];
	private short     blockGC  = 1;

	/**
	 * Holds the cells of the last block found by getBlock; only as many entries as that call
	 * returned are valid.
	 */
	public int[] block = new int[MAX_SIZE*MAX_SIZE];
	
	
	private ArrayDeque<State> stateHist;
	private Stack<byte[]>     newColStack;
	
	private int               size;
	private int               numColors;
	private int               minBalls;
	private int               maxUndo;
	private int               undos;
	private Random            rng;
	
	private int               numNodes;
	/**
	 * Maps a board to a negative dfs code or to the score gain from it; no entries are added once
	 * it reaches HASHTAB_MAX.
	 */
	HashMap<BoardKey, Integer> hashTable;
	final int HASHTAB_MAX = 100000;
	private long maxTime;
	

	private static final int MAX_SIZE  = 10;
	public static final int EMPTY     = 0;
	
	public static final int DFS_CANT_FINISH = -1;
	public static final int DFS_UNKNOWN    = -2;
	public static final int DFS_TIMEOUT    = -3;
	
	/**
	 * Passed as both coordinates to makeMove to request the initial fill.
	 */
	private static final int FILL_MOVE = -2;
	
	
	private int[] blockStack = new int[MAX_SIZE*MAX_SIZE];

	
	/**
	 * Running totals for getRandomMove's statistics, which are off while STATS is false.
	 */
	int countTotal, countNum;
}
