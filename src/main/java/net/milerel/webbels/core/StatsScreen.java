/*
 * Shows a statistics table with one row per board size (games played, best and average score)
 * below a header row, plus back and Reset buttons. Labels start empty and are filled by
 * updateStats, which the constructor calls once with null. Passing a finished game first records
 * its result in storage, then every label is refreshed from storage. Reset opens a confirmation
 * dialog whose confirm action clears all stored stats and refreshes the labels; either outcome
 * clears the visibility flag and requests a render.
 */
package net.milerel.webbels.core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import java.util.Locale;

public class StatsScreen extends MyScreen {
	private boolean twoInfoDialogVisible;
	private TwoInfoDialog twoInfoDialog;

	final double TEXT_WIDTH_FRAC = 0.9, INPUT_WIDTH_FRAC = 0.5;

	/**
	 * Parallel arrays indexed like Webbels.sizes: entry i holds the labels for size sizes[i].
	 */
	Label[] totalGamesPlayed = new Label[Webbels.sizes.length];
	Label[] bestScore = new Label[Webbels.sizes.length];
	Label[] averageScore = new Label[Webbels.sizes.length];

	public StatsScreen(final Webbels app) {
		super(app);

		Table table = new Table();
		table.setDebug(Webbels.DEBUG_TABLES);
		table.setFillParent(true);

		Table topTable = new Table();
		Label l = new Label(app.i18n("Statistics"), app.skin);
		l.setAlignment(Align.center);
		topTable.add(l).center().expandX().fillX();
		table.add(topTable).padBottom(Webbels.ftox(0.15)).fillX().expandX();
		table.row();
		
		Table midTable = new Table();
		midTable.center().pad(4 * Webbels.PAD);
		// One font scale for headers and cells alike.
		float fs = 0.75f;
		Label sizes = new Label(app.i18n("Size"), app.skin);
		sizes.setAlignment(Align.center);
		Label games = new Label(app.i18n("Games"), app.skin);
		games.setAlignment(Align.center);
		Label best = new Label(app.i18n("Best"), app.skin);
		best.setAlignment(Align.center);
		Label avg = new Label(app.i18n("Average"), app.skin);
		avg.setAlignment(Align.center);
		sizes.setFontScale(fs);
		games.setFontScale(fs);
		best.setFontScale(fs);
		avg.setFontScale(fs);
		
		midTable.add(sizes).pad(8 * Webbels.PAD);
		midTable.add(games).pad(8 * Webbels.PAD);
		midTable.add(best).pad(8 * Webbels.PAD);
		midTable.add(avg).pad(8 * Webbels.PAD);
		midTable.row();
		
		for (int i = 0; i < Webbels.sizes.length; i++) {
			Label sizePlayed = new Label("" + Webbels.sizes[i], app.skin);
			totalGamesPlayed[i] = new Label("", app.skin);
			bestScore[i] = new Label("", app.skin);
			averageScore[i] = new Label("", app.skin);
			sizePlayed.setFontScale(fs);
			totalGamesPlayed[i].setFontScale(fs);
			bestScore[i].setFontScale(fs);
			averageScore[i].setFontScale(fs);
			midTable.add(sizePlayed);
			midTable.add(totalGamesPlayed[i]);
			midTable.add(bestScore[i]);
			midTable.add(averageScore[i]);
			midTable.row();
		}

		table.add(midTable).align(Align.center).pad(4*Webbels.PAD).fillX().expandX();
		table.row();
		HorizontalGroup hg = new HorizontalGroup();
		table.add(hg).fillY().expandY();
		table.row();

		Table bottomTable = new Table();

		Texture exitTex = new Texture("images/icons/ic_arrow_back_black_48dp.png");
		bottomTable.add(app.newPaddedImageButton(exitTex, new ClickListener() {
			@Override
			public void clicked(InputEvent e, float x, float y) {
				app.mySetScreen(app.gameScreen);
			}}, 0.0f, Webbels.ftoy(Webbels.GFX_BUTTON_YFRAC), false)).padRight(24 * Webbels.PAD);

		bottomTable.add(app.newPaddedTextButton(app.i18n("Reset"), new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				String text = app.i18n("@@@_ARE_YOU_SURE?");
				// Confirm wipes stored stats for every size, then calls updateStats(null) so the
				// labels show zeros without recording a game.
				Runnable action = new Runnable() {
					@Override
					public void run() {
						app.storage.resetStats();
						updateStats(null);
						twoInfoDialogVisible = false;
						// With non-continuous rendering, the changed screen would otherwise not be
						// redrawn until the next input event.
						Gdx.graphics.requestRendering();
					}
				};
				Runnable cancel = new Runnable() {
					@Override
					public void run() {
						twoInfoDialogVisible = false;
						Gdx.graphics.requestRendering();
					}
				};
				// A new dialog is built on each click and given this screen's stage; the flag
				// marks it shown until one of the two actions runs.
				twoInfoDialog = new TwoInfoDialog(text, Webbels.ftoy(0.6), Webbels.ftoy(0.55), action, cancel, stage, app);
				twoInfoDialogVisible = true;
			}}, 0.0f, Webbels.ftoy(Webbels.GFX_BUTTON_YFRAC), false));

		table.add(bottomTable).padBottom(4 * Webbels.PAD);
		stage.addActor(table);
		updateStats(null);
	}

	// Here we update frequently changing stuff such as
	// highscore, total games played, etc.
	// Return true if new highscore was achieved,
	// otherwise false
	public boolean updateStats(WebbelsGame game) {
		boolean newHighScore = false;
		// A null or unfinished game records nothing; only the label refresh below runs.
		if (game != null && game.isFinished()) {
			int size = game.getSize();
			int score = game.getCurrentScore();
			int highScore = app.storage.getHighScore(size);
			int gamesPlayed = app.storage.getGamesPlayed(size);
			int totalScore = app.storage.getTotalScore(size);

			// Example: stored games 3, total 90 and best 35 with a finished score of 40 become
			// games 4, total 130 and best 40, and the method returns true.
			gamesPlayed += 1;

			if (score > highScore) {
				highScore = score;
				newHighScore = true;
			}
			totalScore += score;

			// Each setter flushes, so this writes the store three times.
			app.storage.setHighScore(size, highScore);
			app.storage.setGamesPlayed(size, gamesPlayed);
			app.storage.setTotalScore(size, totalScore);
		}

		for (int i = 0; i < Webbels.sizes.length; i++) {
			int size = Webbels.sizes[i];
			totalGamesPlayed[i].setText("" + app.storage.getGamesPlayed(size));
			bestScore[i].setText("" + app.storage.getHighScore(size));
			// Average is total / games, left at 0.0 when no games are stored to avoid dividing by
			// zero; e.g. 130 / 4 shows as 32.5, using the default locale's decimal separator.
			double avg = 0.0;
			int n = app.storage.getGamesPlayed(size);
			if (n > 0) {
				avg = (double)app.storage.getTotalScore(size) / n;
			}
			averageScore[i].setText(String.format(Locale.getDefault(), "%.1f", avg));
		}

		return newHighScore;
	}

	@Override
	protected void myRender(float delta) {
	}
}
