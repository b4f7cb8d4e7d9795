package net.milerel.webbels.core;

import java.util.Arrays;

/** BoardKey class. Key for the transposition table. Only the
 * board-array is taken into account. */
class BoardKey {
    /** Board. */
    byte[] board;
    /** Sets board from state.
     * @param state state
     */
    public void fromState(State state) {
        // The board is cloned so later moves on the state cannot change a key already stored in
        // the table, which would change its hash.
        board = state.board.clone();
    }

    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof BoardKey)) {
            return false;
        }
        if (o == this) { // Not required.
            return true;
        }
        // Equality and hashCode use only the board contents, so states with equal boards share one
        // entry.
        return Arrays.equals(board, ((BoardKey) o).board);
    }

    @Override public int hashCode() {
        return Arrays.hashCode(board);
    }

}
