/*
 * Builds a one-column settings layout containing board size buttons, toggles for animation,
 * squares and auto-finish, a demo launcher, an optional orientation lock and a back button. Each
 * toggle's click listener writes straight to storage, and the constructor finally checks buttons
 * to match stored values. A size click is also remembered in changedSize, reset on every show, so
 * leaving the screen or starting a demo can restart the game at the new size. Orientation controls
 * are added only when the platform reports it can set orientation.
 */
package net.milerel.webbels.core;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Timer;

public class SettingsScreen extends MyScreen {

	final double TEXT_WIDTH_FRAC = 0.9, INPUT_WIDTH_FRAC = 0.5;

	// size picked on this screen, -1 if none
	int changedSize = -1;

	/**
	 * Kept as fields because each listener reads its own button's checked state through them, and
	 * both orientation listeners read both lock buttons.
	 */
	TextButton animationButton, noLockButton, portraitButton, landscapeButton, finishButton, squaresButton, demoButton;

	@Override
	public void show() {
		super.show();
		// Cleared on every show so a size picked during an earlier visit does not restart the game
		// again when leaving this time.
		changedSize = -1;
	}

	public SettingsScreen(final Webbels app) {
		super(app);

		Table table = new Table();
		table.setDebug(Webbels.DEBUG_TABLES);
		table.setFillParent(true);

		Table topTable = new Table();
		Label l = new Label(app.i18n("Settings"), app.skin);
		l.setAlignment(Align.center);
		topTable.add(l).center().expandX().fillX();
		table.add(topTable).fillX().expandX();
		table.row();

		// Empty actor that expands vertically, sharing spare height between sections; vfill2,
		// vfill3 and vglue do the same.
		HorizontalGroup vfill1 = new HorizontalGroup();
		table.add(vfill1).fillY().expandY();
		table.row();

		table.add(new Label(app.i18n("Size"), app.skin));
		table.row();
		Table sizeTable = new Table();
		float buttonPadding = Webbels.ftox(0.02);
		float sizePad = Webbels.ftox(0.16);
		TextButton[] sizeButtons = new TextButton[Webbels.sizes.length];
		ButtonGroup<TextButton> sizeButtonGroup = new ButtonGroup<TextButton>();
		// Exactly one size is checked at all times: min and max counts are 1, and uncheckLast
		// makes a new click uncheck the previous button instead of being refused.
		sizeButtonGroup.setMinCheckCount(1);
		sizeButtonGroup.setMaxCheckCount(1);
		sizeButtonGroup.setUncheckLast(true);
		int i;
		for (i = 0; i < Webbels.sizes.length; i++) {
			final int size = Webbels.sizes[i];
			// Each listener captures its own size; a click stores it at once and records it in
			// changedSize for the exit and demo buttons.
			sizeButtons[i] = app.newPaddedTextButton("" + size, new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					app.storage.setSize(size);
					changedSize = size;
				}}, sizePad, 0, true);

			sizeButtonGroup.add(sizeButtons[i]);
			sizeTable.add(sizeButtons[i]).pad(buttonPadding);
		}
		table.add(sizeTable).fillX().expandX().center();
		table.row();
		HorizontalGroup vfill2 = new HorizontalGroup();
		table.add(vfill2).fillY().expandY();
		table.row();

		// Options
		table.add(new Label(app.i18n("Options"), app.skin)).padTop(Webbels.ftoy(0.02));
		table.row();
		Table visualsTable = new Table();
		animationButton = app.newPaddedTextButton(app.i18n("Animation"), new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Button's own toggling listener runs before this one, so isChecked already holds
				// the new state.
				app.storage.setAnimation(animationButton.isChecked());
			}}, 0.0f, 0.0f, true);

		visualsTable.add(animationButton).pad(buttonPadding);
		squaresButton = app.newPaddedTextButton(app.i18n("Squares"), new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				app.storage.setSquares(squaresButton.isChecked());
			}}, 0.0f, 0.0f, true);

		visualsTable.add(squaresButton).pad(buttonPadding);
		table.add(visualsTable);
		table.row();
		Table playTable = new Table();
		finishButton = app.newPaddedTextButton(app.i18n("Auto-Finish"), new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				app.storage.setFinish(finishButton.isChecked());
			}}, 0.0f, 0.0f, true);

		demoButton = app.newPaddedTextButton(app.i18n("Demo"), new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// changedSize stays -1 when nothing was picked this visit, which fails the >= 6
				// test and falls back to the stored size.
				if (changedSize >= 6) {
					app.gameScreen.newGameSize(changedSize);
				} else {
					app.gameScreen.newGameSize(app.storage.getSize());
				}
				// The flag is set before the switch; the timer steps the game first after 0.3 s
				// and then every second until something clears demoRunning.
				app.gameScreen.demoRunning = true;
				app.mySetScreen(app.gameScreen);
				Timer.schedule(new Timer.Task() {
					@Override
					public void run() {
						// Checked on each tick so the task cancels itself once the demo has ended.
						if (!app.gameScreen.demoRunning) {
							cancel();
						}
						else {
							app.gameScreen.act();
						}
					}
				}, 0.3f, 1f);
			}}, 0.0f, 0.0f, false);

		playTable.add(finishButton).pad(buttonPadding);
		playTable.add(demoButton).pad(buttonPadding);
		table.add(playTable);
		table.row();

		// Orientation
		if (app.platform.supportsSetOrientation()) {
			// Option: Landscape/portrait
			HorizontalGroup vfill3 = new HorizontalGroup();
			table.add(vfill3).fillY().expandY();
			table.row();
			table.add(new Label(app.i18n("Orientation"), app.skin)).padTop(Webbels.ftoy(0.02));
			table.row();

			portraitButton = app.newPaddedTextButton(app.i18n("Portrait"), new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					String s = "portrait";
					// With min count 0 a checked lock button can be clicked off; when neither is
					// left checked the lock is released by storing "none".
					if (!portraitButton.isChecked() && !landscapeButton.isChecked()) {
						s = "none";
					}
					app.platform.setOrientation(s);
					app.storage.setOrientation(s);
				}}, 0.0f, 0.0f, true);
	
			landscapeButton = app.newPaddedTextButton(app.i18n("Landscape"), new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					String s =  "landscape";
					// Same rule as the portrait listener.
					if (!portraitButton.isChecked() && !landscapeButton.isChecked()) {
						s = "none";
					}
					app.platform.setOrientation(s);
					app.storage.setOrientation(s);
				}}, 0.0f, 0.0f, true);

			Table lockTable = new Table();
			ButtonGroup<TextButton> lockButtonGroup = new ButtonGroup<TextButton>();
			lockButtonGroup.setMinCheckCount(0);
			lockButtonGroup.setMaxCheckCount(1);
			lockButtonGroup.setUncheckLast(true);
			lockButtonGroup.add(portraitButton);
			lockButtonGroup.add(landscapeButton);

			if (!app.platform.supportsSetOrientation()) {
				portraitButton.setDisabled(true);
				landscapeButton.setDisabled(true);
			}

			// setChecked fires no listener, so the stored lock is also handed to the platform
			// here; "none" checks nothing and calls nothing.
			String o = app.storage.getOrientation();

			if (o.equals("portrait")) {
				portraitButton.setChecked(true);
				app.platform.setOrientation(o);
			} else if (o.equals("landscape")) {
				landscapeButton.setChecked(true);
				app.platform.setOrientation(o);
			}

			lockTable.add(portraitButton).pad(buttonPadding);
			lockTable.add(landscapeButton).pad(buttonPadding);
			table.add(lockTable);
			table.row();
		}

		HorizontalGroup vglue = new HorizontalGroup();
		table.add(vglue).fillY().expandY();
		table.row();

		// Vertical and horizontal padding of the back button, in multiples of the app's PAD unit.
		float ptb = 4f * Webbels.PAD, plr = 10f * Webbels.PAD;
		Texture exitTex = new Texture("images/icons/ic_arrow_back_black_48dp.png");
		table.add(app.newPaddedImageButton(exitTex, new ClickListener() {
			@Override
			public void clicked(InputEvent e, float x, float y) {
				// Only a size picked this visit restarts the game; otherwise the current game is
				// kept.
				if (changedSize > 0) {
					app.gameScreen.newGameSize(changedSize);
				}
				app.mySetScreen(app.gameScreen);
			}}, 0.0f, Webbels.ftoy(Webbels.GFX_BUTTON_YFRAC), false)).pad(ptb, plr, ptb, plr);
		
        // Activate selected size
        // getSize returns only a legal size, so exactly one button is checked. setChecked does not
        // fire the click listeners, so this neither writes to storage nor sets changedSize.
        for (i = 0; i < Webbels.sizes.length; i++) {
                if (app.storage.getSize() == Webbels.sizes[i]) {
                	sizeButtons[i].setChecked(true);
                }
        }

		animationButton.getLabel().setFontScale(0.95f);
		squaresButton.getLabel().setFontScale(0.95f);
		finishButton.getLabel().setFontScale(0.95f);
		demoButton.getLabel().setFontScale(0.95f);
		
		// As with the size buttons, setChecked fires no listener here, so nothing is written back
		// to storage.
		animationButton.setChecked(app.storage.getAnimation());
		finishButton.setChecked(app.storage.getFinish());
		squaresButton.setChecked(app.storage.getSquares());

		stage.addActor(table);
	}

	@Override
	protected void myRender(float delta) {
	}
}
