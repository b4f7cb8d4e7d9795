/*
 * Persists settings and per-size statistics in a libGDX Preferences store, flushing after every
 * single write. Statistic keys are a prefix followed by the size, so each size gets its own three
 * entries. Getters fall back to defaults, and the size and orientation getters also replace an
 * illegal stored value with the default and write it back.
 */
package net.milerel.webbels.core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

class Storage {
	private Preferences prefs;
	public static final boolean AUTO_FINISH_ENABLED = false;

	private static String key(String prefix, int size) {
		return prefix + size;
	}

	/**
	 * Scans sizes from the end; i reaches -1 only when no entry matches.
	 */
	private boolean isSizeLegal(int size) {
		int i;
		for (i = Webbels.sizes.length - 1; i >= 0; i--) {
			if (size == Webbels.sizes[i]) break;
		}
		return i >= 0;
	}

	public Storage(String prefsName) {
		prefs = Gdx.app.getPreferences(prefsName);

		// We write everything back to prefs in order to know that
		// the keys exist.
		setSize(getSize());
		setAnimation(getAnimation());
		setFinish(getFinish());
		setSquares(getSquares());

		for (int s : Webbels.sizes) {
			setHighScore(s, getHighScore(s));
			setGamesPlayed(s, getGamesPlayed(s));
			setTotalScore(s, getTotalScore(s));
		}
		flush();
	}

	public void setSize(int size) {
		// The assert runs only with assertions enabled; otherwise any value is stored and getSize
		// later replaces it.
		assert isSizeLegal(size);
		prefs.putInteger("size", size);
		flush();
	}

	public int getSize() {
		// Default is the first entry of sizes; a stored value outside the list is replaced by it
		// and persisted.
		int def = Webbels.sizes[0];
		int s = prefs.getInteger("size", def);
		if (!isSizeLegal(s)) {
			s = def;
			setSize(s);
		}
		return s;
	}

	public void setAnimation(boolean f) {
		prefs.putBoolean("animation", f);
		flush();
	}

	public boolean getAnimation() {
		return prefs.getBoolean("animation", true);
	}

	public void setFinish(boolean f) {
		prefs.putBoolean("finish", f);
		flush();
	}

	public boolean getFinish() {
		// AUTO_FINISH_ENABLED is false, so this returns false whatever is stored; setFinish still
		// stores the flag.
		if (!AUTO_FINISH_ENABLED) {
			return false;
		}
		return prefs.getBoolean("finish", false);
	}

	public void setSquares(boolean f) {
		prefs.putBoolean("squares", f);
		flush();
	}

	public boolean getSquares() {
		return prefs.getBoolean("squares", false);
	}

	public void setHighScore(int size, int v) {
		prefs.putInteger(key("highScore", size), v);
		flush();
	}

	public int getHighScore(int size) {
		return prefs.getInteger(key("highScore", size), 0);
	}

	public void setGamesPlayed(int size, int v) {
		prefs.putInteger(key("gamesPlayed", size), v);
		flush();
	}

	public int getGamesPlayed(int size) {
		return prefs.getInteger(key("gamesPlayed", size), 0);
	}

	public void setTotalScore(int size, int s) {
		prefs.putInteger(key("totalScore", size), s);
		flush();
	}

	public int getTotalScore(int size) {
		return prefs.getInteger(key("totalScore", size), 0);
	}

	private boolean isOrientationLegal(String s) {
		return "none".equals(s) || "landscape".equals(s) || "portrait".equals(s);
	}

	public void setOrientation(String s) {
		assert isOrientationLegal(s);
		prefs.putString("orientation", s);
		flush();
	}

	public String getOrientation() {
		// Missing or unknown values become "none", which is written back.
		String s = prefs.getString("orientation", "none");
		if (!isOrientationLegal(s)) {
			s = "none";
			setOrientation(s);
		}
		return s;
	}

	/**
	 * Zeroes all three statistics per size; each setter flushes on its own.
	 */
	public void resetStats() {
		for (int s : Webbels.sizes) {
			setTotalScore(s, 0);
			setGamesPlayed(s, 0);
			setHighScore(s, 0);
		}
	}

	private void flush() {
		prefs.flush();
	}
}
