/*
 * Lays out a title, a board area, a two-line score label and a row of icon buttons, then draws the
 * board of colored balls and turns touches into moves on a WebbelsGame. Each move goes through
 * internalMakeMove; with animation on, the game records where every ball came from, rendering
 * turns continuous, and drawAnimatedBoard slides the balls until all have arrived, then posts
 * afterMove. afterMove then either starts the timed auto-finish, shows the end dialog, or runs the
 * search whose best move, result and height feed the hint markers and score text. The flags
 * animationRunning, finishingGame and demoRunning gate touches, undo, settings and the demo steps
 * driven by act.
 */
package net.milerel.webbels.core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ScreenUtils;
import com.badlogic.gdx.utils.Timer;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Random;

public class GameScreen extends MyScreen {

	final boolean GRADIENT = true;
	final double TEXT_WIDTH_FRAC = 0.9;
	final double INPUT_WIDTH_FRAC = 0.5;
	
	private WebbelsGame game;
	private ShapeRenderer boardSr = new ShapeRenderer();
	private SpriteBatch boardBatch = new SpriteBatch(); 
	/**
	 * Indexed by cell content minus one, so a cell value of 0 means empty and values 1 to 6 pick
	 * these colors in order.
	 */
	Color[] ballColors = 
	{
			new Color(0, 0, 224f / 255f, 1f), 
			new Color(224f / 255f, 0, 0, 1f), 
			new Color(0, 224f / 255f, 0, 1f),
			new Color(64f / 255f, 64f / 255f, 64f / 255f, 1f), 
			new Color(224f / 255f, 224f / 255f, 0, 1f),
			new Color(0, 224f / 255f, 224f / 255f, 1f), 
		};
	Color[] borderColors = {
			new Color(192f / 255f, 192f / 255f, 192f / 255f, 1f), 
			new Color(1f, 0, 0, 1f), 
			new Color(0, 1f, 0, 1f), 
			new Color(0, 0, 1f, 1f),
			new Color(1f, 1f, 0, 1f), 
			new Color(0, 1f, 1f, 1f),
		};	

	private Table boardTable;
	/**
	 * Board geometry, recomputed by setBoardData on every frame and on resize; boardX0 and boardY0
	 * are the center of cell (0, 0), and boardDist is the pitch between centers.
	 */
	private float boardMargin;
	private float boardDist;
	private float boardBallRadius;
	private float boardX0;
	private float boardY0;
	private Color boardStop1Color;
	private boolean boardDrawCircles;
	/**
	 * True from a legal animated move until the frame where every ball has reached its cell; while
	 * set, touches, undo and random moves are ignored.
	 */
	private boolean animationRunning;
	/**
	 * True while the auto-finish timer task is playing the searched moves; cleared only by that
	 * task when the game is finished.
	 */
	private boolean finishingGame;
	boolean demoRunning;
	private long startTime;
	private long currentTime;
	private long timeDifference;	
	/**
	 * For each destination cell [x][y], the column and row its ball occupied before the last
	 * animated move, filled by the game's move methods.
	 */
	int[][] origLocsX;
	int[][] origLocsY;
	
	private Button settingsButton;
	private Button undoButton;
	private Label scoreLabel;
	private InfoDialog gameEndDialog;

	/**
	 * Builds the widget tree top to bottom (title, expanding board space, score label, button
	 * row), starts a game of the stored size, then attaches the stage touch listener and the
	 * hidden end dialog.
	 */
	public GameScreen(final Webbels app) {
		super(app);		
	
		Table table = new Table();
		table.setDebug(Webbels.DEBUG_TABLES);
		table.setFillParent(true);
		
		Table topTable = new Table();
		topTable.left().pad(2*Webbels.PAD);
		Label titleLabel = new Label(Webbels.TITLE, app.skin);
		titleLabel.setAlignment(Align.center);
		topTable.add(titleLabel).center().expandX().fillX();
		table.add(topTable).fillX().expandX();
		table.row();
		HorizontalGroup group = new HorizontalGroup();		
		table.add(group).fillY().fillX().expand();
		table.row();
		Table scoreTable = new Table();
		scoreLabel = new Label("", app.skin);
		scoreLabel.setFontScale(0.8f);
		scoreLabel.setAlignment(Align.center);
	    scoreLabel.setWrap(true);
	    scoreTable.add(scoreLabel).pad(2*Webbels.PAD);
		table.add(scoreTable).height(Webbels.ftoy(0.15)).fillX().expandX();				
		table.row();
		
		Table buttonTable = new Table();
		float ptb = 4*Webbels.PAD;
		float plr = 10*Webbels.PAD;
		Texture settingsTex = new Texture("images/icons/ic_settings_black_48dp.png");
		settingsButton = app.newPaddedImageButton(settingsTex, new ClickListener() {
		    @Override
		    public void clicked(InputEvent event, float x, float y) {
		        app.mySetScreen(app.settingsScreen);
		    }
		}, 0, Webbels.ftoy(Webbels.GFX_BUTTON_YFRAC), false);
		buttonTable.add(settingsButton).pad(ptb, plr, ptb, plr);
		Texture helpTex = new Texture("images/icons/ic_info_black_48dp.png");
		buttonTable.add(app.newPaddedImageButton(helpTex, new ClickListener() {
		    @Override
		    public void clicked(InputEvent event, float x, float y) {
		        app.mySetScreen(app.aboutScreen);
		    }
		}, 0, Webbels.ftoy(Webbels.GFX_BUTTON_YFRAC), false)).pad(ptb, plr, ptb, plr);
		Texture statsTex = new Texture("images/icons/ic_assessment_black_48dp.png");
		buttonTable.add(app.newPaddedImageButton(statsTex, new ClickListener() {
		    @Override
		    public void clicked(InputEvent event, float x, float y) {
		        app.mySetScreen(app.statsScreen);
		    }
		}, 0, Webbels.ftoy(Webbels.GFX_BUTTON_YFRAC), false)).pad(ptb, plr, ptb, plr);
		Texture undoTex = new Texture("images/icons/ic_undo_black_48dp.png");
		undoButton = app.newPaddedImageButton(undoTex, new ClickListener() {
		    @Override
		    public void clicked(InputEvent event, float x, float y) {
		        anyTimeUndo();
		    }
		}, 0, Webbels.ftoy(Webbels.GFX_BUTTON_YFRAC), false);
		buttonTable.add(undoButton).pad(ptb, plr, ptb, plr);
		table.add(buttonTable).fillX().expandX();
		
		stage.addActor(table);

		newGameSize(app.storage.getSize());

	    // Any touch while the end dialog is hidden is tried as a board move, unchecks the demo
	    // button, and if a demo was running stops it and starts a fresh game of the stored size.
	    stage.addListener(new ClickListener() {
	        @Override
	        public boolean touchDown(InputEvent e, float x, float y, int pointer, int button) {
	        	if (!gameEndDialog.isDrawn()) {
	        		getThis().anyTimeTouchDown(x, y);
	                app.settingsScreen.demoButton.setChecked(false);
	        		if (demoRunning) {
	        			demoRunning = false;
	        			app.gameScreen.newGameSize(app.storage.getSize());
	        		}
	        	}
	            // Returning false leaves the event unhandled, so this listener gets no touchUp for
	            // it.
	            return false;
	        }
	    });		
	    
	    // Created with an empty action and hidden at once; finishDialog later supplies the real
	    // text and the new-game action.
	    gameEndDialog = new InfoDialog("INITIALIZED", Webbels.ftoy(0.12), Webbels.ftox(0.55), new Runnable() {
			@Override
			public void run() {
			}}, stage, this.app);
	    gameEndDialog.hide();
	}


	/**
	 * Needed inside the anonymous listener, where a bare this refers to the listener rather than
	 * the screen.
	 */
	private GameScreen getThis() {
		return this;
	}
	
	/**
	 * Undo is refused during auto-finish or animation; afterMove afterwards reruns the search so
	 * hints and score text match the restored board.
	 */
	private void anyTimeUndo() {
		if (finishingGame || animationRunning) {
			return;
		}
		game.checkedUndo();
		afterMove();
	}

	private boolean makeMove(int x, int y) {
		return internalMakeMove(x, y, false);
	}

	private boolean makeFirstMove() {
		return internalMakeMove(0, 0, true);
	}

	/**
	 * Returns false without touching the game when an animation runs or the game is over. In
	 * animated mode, afterMove is deferred until drawAnimatedBoard sees all balls arrive, so
	 * nothing happens here after an illegal move; in plain mode afterMove runs right away, legal
	 * or not. The undo record is only updated for a legal move.
	 */
	private boolean internalMakeMove(int x, int y, boolean first) {
		boolean legal = false;
		if (!animationRunning && !game.isFinished()) {
			if (app.storage.getAnimation()) {
				// Fresh size-by-size arrays each move, so drawAnimatedBoard always reads origins
				// for the current move.
				origLocsX = new int[game.getSize()][game.getSize()];
				origLocsY = new int[game.getSize()][game.getSize()];
				if (first) {
					legal = game.makeFirstMove(origLocsX, origLocsY);
				}
				else {
					legal = game.makeMove(x, y, origLocsX, origLocsY, false);
				}
				if (legal) {
					animationRunning = true;				
					Gdx.graphics.setContinuousRendering(true);
					startTime = System.currentTimeMillis();
				}
			}
			else {
				if (first) {
					legal = game.makeFirstMove();
				}
				else {
					legal = game.makeMove(x, y);
				}
				afterMove();
			}
			if (legal) {
				game.updateUndoAfterMove();
			}
		}
		return legal;
	}

	private Random moveRng = new Random();
	
	/**
	 * getRandomMove returns one encoded cell, which Point.decodeX and decodeY split back into
	 * column and row using the board size.
	 */
	private void anyTimeMakeRandomMove() {
		if (!finishingGame && !animationRunning && !game.isFinished()) {
			int c = game.getRandomMove(moveRng, true);
			makeMove(Point.decodeX(c, game.getSize()), Point.decodeY(c, game.getSize()));
		}
	}
	
	/**
	 * Maps stage coordinates to a cell. Since boardX0 equals margin plus radius, dx reduces to (x
	 * - margin/2)/boardDist; with margin 8 and pitch 100, x = 10 gives 0.06 (column 0) and x = 104
	 * gives exactly 1.0 (column 1).
	 */
	public void anyTimeTouchDown(float x, float y) {
		if (finishingGame || animationRunning) {
			return;
		}
		float dx = (x-boardX0+boardBallRadius+boardMargin*0.5f)/boardDist;
		float dy = (y-boardY0+boardBallRadius+boardMargin*0.5f)/boardDist;
		int size = game.getSize();
		// Touches outside the size-by-size grid are dropped before flooring, so negative fractions
		// never round to cell 0.
		if (dx < 0 || dx >= size || dy < 0 || dy >= size) {
			return; 
		}
		// A tap that is not a legal move falls back to the searched best move, but only while the
		// last search result is positive.
		if (!makeMove((int)Math.floor(dx), (int)Math.floor(dy)) && (game.searchResult > 0)) {
			makeMove(game.bestX, game.bestY);			
		}
	}

	/**
	 * Order matters: with auto-finish enabled and neither auto-finish nor demo running, autoFinish
	 * takes over; otherwise a finished game shows the dialog; otherwise iddfs refreshes
	 * searchResult, bestX, bestY and searchHeight for the next frame.
	 */
	private void afterMove() {
		Gdx.graphics.requestRendering();
		if (app.storage.getFinish() && !finishingGame && !demoRunning) {
			autoFinish();
		}
		else if (game.isFinished()) {
			finishDialog();
		}
		else {
			game.iddfs(true);
		}
	}

	/**
	 * Stats and the high-score line are only touched outside the demo; the dialog's action starts
	 * a new game of the same size.
	 */
	private void finishDialog() {
		String text = app.i18n("@@@_FORMAT_GAME_OVER", "" + game.getCurrentScore());
		if (!demoRunning) {
			if (app.statsScreen.updateStats(game)) {
				text += "\n" + app.i18n("@@@_NEW_HIGHSCORE");
			}
		}
		gameEndDialog.setData(text, 
				new Runnable() {
				@Override
				public void run() {
					newGameSize(game.getSize());
				}});
		gameEndDialog.show();
		Gdx.graphics.requestRendering();
	}

	/**
	 * A negative search result leaves normal play in place. Otherwise a timer fires after 0.5 s
	 * and then every second; ticks that land during an animation do nothing, so animated moves are
	 * never overlapped.
	 */
	private void autoFinish() {
		if (game.isFinished()) {
			finishDialog();
		}
		else {
			int search = game.iddfs(true);
			if (search < 0) {
				return;
			}
			Misc.msg("auto-finish!");
			assert (game.bestX >= 0) && (game.bestY >= 0);
			finishingGame = true;
			Timer.schedule(new Timer.Task()
			{
			    @Override
			    public void run()
			    {
					// The end dialog comes from afterMove, which every move still reaches; this
					// task only stops itself and clears finishingGame once the game is finished.
					if (!animationRunning) {
						if (game.isFinished()) {
							this.cancel();
							finishingGame = false;
							return;
						}
			    		boolean res = makeMove(game.bestX, game.bestY);
			    		assert res;
			    		Gdx.graphics.requestRendering();
						if (game.isFinished()) {
							this.cancel();
							finishingGame = false;
							return;
						}
						// Re-searches from the new position so the next tick has a fresh bestX and
						// bestY.
						game.iddfs(false);
						assert (game.bestX >= 0)&& (game.bestY >= 0);	    		
				    }
				}
			}, 0.5f, 1f);
		}
	}

	@Override
	protected void myRender(float delta) {
		if (animationRunning) {
			drawAnimatedBoard();
		}
		else {
			drawBoard();
		}
		updateScore();
		
		// The undo icon's look depends only on canUndo and auto-finish, while its touchability
		// also excludes animation and demo, so it can look active yet ignore touches during those.
		boolean enabled = (game.canUndo() && !finishingGame);
		undoButton.setDisabled(!enabled);
		enabled = (game.canUndo() && !finishingGame && !animationRunning && !demoRunning);
		undoButton.setTouchable(enabled ? Touchable.enabled : Touchable.disabled);
		enabled = !finishingGame;
		settingsButton.setDisabled(!enabled);
		enabled = (!finishingGame && !animationRunning && !demoRunning);
		settingsButton.setTouchable(enabled ? Touchable.enabled : Touchable.disabled);
	}

	/**
	 * The board spans the full width: the pitch is (1 - marginFrac)/size of it and the radius is
	 * half of pitch minus margin. For size 10 in circle mode, the pitch is ftox(0.09915), the
	 * margin ftox(0.0085), and boardX0 is margin plus radius. Square mode uses a wider margin, a
	 * darker gradient stop and no circle clipping.
	 */
	private void setBoardData() {
		int size = game.getSize();
		boardDrawCircles = true;
		float marginFrac = 0.0085f;
		boardStop1Color = new Color(192f / 255f, 192f / 255f, 192f / 255f, 1f);
		if (app.storage.getSquares()) {
			boardDrawCircles = false;
			marginFrac = 0.01f;
			boardStop1Color = new Color(152f / 255f, 152f / 255f, 152f / 255f, 1f);			
		}
		boardMargin = Webbels.ftox(marginFrac);
		boardDist = Webbels.ftox((1.0 - marginFrac)/size);
		boardBallRadius = 0.5f*(boardDist - boardMargin);
		boardX0 = boardMargin + boardBallRadius;
		// The board's bottom edge sits at ftoy(0.27), leaving room for the score and button rows
		// below.
		boardY0 = boardX0 + Webbels.ftoy(0.27);
	}

	private void drawBoard() {
		boardBatch.setProjectionMatrix(app.camera.combined);
		boardSr.setProjectionMatrix(boardBatch.getProjectionMatrix());

		setBoardData();
		
		boardSr.begin(ShapeRenderer.ShapeType.Filled);
		boardSr.setColor(Color.BLACK);
		// Black square the width of the screen, its bottom at the board's lower margin edge.
		boardSr.rect(0, boardY0-boardX0, Webbels.ftox(1), Webbels.ftox(1));
		boardSr.end();
		// Circle mode clears depth and writes only depth for the circles (color writes off), so
		// the later EQUAL test lets the gradient squares through only where a circle was drawn.
		if (boardDrawCircles) {
		    Gdx.gl.glClearDepthf(1f);
		    Gdx.gl.glClear(GL20.GL_DEPTH_BUFFER_BIT);
		    Gdx.gl.glDepthFunc(GL20.GL_LESS);
		    Gdx.gl.glEnable(GL20.GL_DEPTH_TEST);
			Gdx.gl.glDepthMask(true);	
			Gdx.gl.glColorMask(false, false, false, false);
			Gdx.gl.glClear(Gdx.graphics.getBufferFormat().coverageSampling?GL20.GL_COVERAGE_BUFFER_BIT_NV:0);			
		}
		boardSr.begin(ShapeRenderer.ShapeType.Filled);
		boardSr.setColor(1, 0, 0, 0.5f);
		for (int y = game.getSize()-1; y >= 0; y--) {
			for (int x = 0; x < game.getSize(); x++) {
				int cont = game.getCell(x, y);
				if (cont != 0) {
					boardSr.setColor(ballColors[cont-1]);
					boardSr.circle(boardX0 + x*boardDist, boardY0 + y*boardDist, boardBallRadius);
				}
			}
		}
		boardSr.end();
		// Color writes come back on; EQUAL passes only pixels whose depth the circles already set,
		// clipping each square to its circle. In square mode depth testing stays off and full
		// squares show.
		if (boardDrawCircles) {
			Gdx.gl.glColorMask(true, true, true, true);			
		    Gdx.gl.glEnable(GL20.GL_DEPTH_TEST);
		    Gdx.gl.glDepthFunc(GL20.GL_EQUAL);
		}
		boardSr.begin(ShapeRenderer.ShapeType.Filled);
		Color mid = new Color();
		for (int y = game.getSize()-1; y >= 0; y--) {
			for (int x = 0; x < game.getSize(); x++) {
				int cont = game.getCell(x, y);
				if (cont != 0) {
					Color col = ballColors[cont-1];
					// Midpoint of ball and stop colors; for the first ball color and the gray
					// stop, the channels are (96, 96, 208)/255.
					mid.set(0.5f*(col.r+boardStop1Color.r), 0.5f*(col.g+boardStop1Color.g), 0.5f*(col.b+boardStop1Color.b), 1);
					// Corner colors run bottom-left, bottom-right, top-right, top-left, giving a
					// diagonal gradient from the stop color at the top-left to the ball color at
					// the bottom-right.
					boardSr.rect(boardX0 - boardBallRadius + x*boardDist, boardY0 - boardBallRadius + y*boardDist, 
							2*boardBallRadius, 2*boardBallRadius, 
							mid, col, mid, boardStop1Color);
				}
			}
		}
		boardSr.end();
		if (boardDrawCircles) {
		    Gdx.gl.glDisable(GL20.GL_DEPTH_TEST);
		}
		// Hint: a small black square, a tenth of the radius across, on each cell of the block that
		// getBlock reports for the searched best move; getBlock returns the count and fills
		// game.block with encoded cells.
		if (!game.isFinished() && (game.searchResult > 0)) {
			assert (game.bestX >= 0) && (game.bestY >= 0);
			boardSr.begin(ShapeRenderer.ShapeType.Filled);	
			float markerSize = 0.1f*boardBallRadius;
			int pn = game.getBlock(game.bestX, game.bestY, false);
			for (int i = 0; i < pn; i++) {
    			boardSr.setColor(Color.BLACK);
				int px = Point.decodeX(game.block[i], game.getSize());
    			int py = Point.decodeY(game.block[i], game.getSize());
    			boardSr.rect(boardX0 - markerSize + px*boardDist, boardY0 - markerSize + py*boardDist, 2*markerSize, 2*markerSize);
			}
			boardSr.end();
		}
	}

	@SuppressWarnings("all")
	private void drawAnimatedBoard() {
		assert animationRunning;
		// Seconds since the move started; a moved ball travels 7600·t³ along +x and −y, so after
		// 0.1 s it has moved 7.6 units and after 0.3 s 205.2 units.
		double t = (System.currentTimeMillis() - startTime)*0.001;
		FPoint[][] loc = new FPoint[game.getSize()][game.getSize()];
		boolean allArrived = true;
		for (int x = 0; x < game.getSize(); x++) {
			for (int y = 0; y < game.getSize(); y++) {
				int cont = game.getCell(x, y);
				if (cont != 0) {
					float x0 = boardX0 + origLocsX[x][y]*boardDist;
					float y0 = boardY0 + origLocsY[x][y]*boardDist;
					float x1 = boardX0 + x*boardDist;
					float y1 = boardY0 + y*boardDist;					
					FPoint pt = new FPoint(x1, y1);
					float dx = x1 - x0;
					float dy = y1 - y0;
					if ((origLocsX[x][y] != x) || (origLocsY[x][y] != y)) {
						double speed = 7600;
						double amount = speed*t*t*t;
						pt.x = (float)(x0 + amount);
						// Each axis is clamped to the target on its own, so a ball that only falls
						// stops moving in x at once; the clamps assume the origin never lies at a
						// smaller x or larger y than the target.
						if (pt.x >= x1) pt.x = x1;
						pt.y = (float)(y0 - amount);
						if (pt.y <= y1) pt.y = y1;
						// One ball still short of its target keeps the animation running for
						// another frame.
						if ((pt.x < x1) || (pt.y > y1)) allArrived = false;
					}
					loc[x][y] = pt;
				}
			}
		}
		boardBatch.setProjectionMatrix(app.camera.combined);
		boardSr.setProjectionMatrix(boardBatch.getProjectionMatrix());

		setBoardData();
		
		boardSr.begin(ShapeRenderer.ShapeType.Filled);
		boardSr.setColor(Color.BLACK);
		boardSr.rect(0, boardY0-boardX0, Webbels.ftox(1), Webbels.ftox(1));
		boardSr.end();
		if (boardDrawCircles) {
		    Gdx.gl.glClearDepthf(1f);
		    Gdx.gl.glClear(GL20.GL_DEPTH_BUFFER_BIT);
		    Gdx.gl.glDepthFunc(GL20.GL_LESS);
		    Gdx.gl.glEnable(GL20.GL_DEPTH_TEST);
			Gdx.gl.glDepthMask(true);	
			Gdx.gl.glColorMask(false, false, false, false);
			Gdx.gl.glClear(Gdx.graphics.getBufferFormat().coverageSampling?GL20.GL_COVERAGE_BUFFER_BIT_NV:0);			
		}
		boardSr.begin(ShapeRenderer.ShapeType.Filled);
		boardSr.setColor(1, 0, 0, 0.5f);
		for (int y = game.getSize()-1; y >= 0; y--) {
			for (int x = 0; x < game.getSize(); x++) {
				int cont = game.getCell(x, y);
				if (cont != 0) {
					boardSr.setColor(ballColors[cont-1]);
					boardSr.circle(loc[x][y].x, loc[x][y].y, boardBallRadius);
				}
			}
		}
		boardSr.end();

		if (boardDrawCircles) {
			Gdx.gl.glColorMask(true, true, true, true);			
		    Gdx.gl.glEnable(GL20.GL_DEPTH_TEST);
		    Gdx.gl.glDepthFunc(GL20.GL_EQUAL);
		}

		boardSr.begin(ShapeRenderer.ShapeType.Filled);
		Color mid = new Color();
		for (int y = game.getSize()-1; y >= 0; y--) {
			for (int x = 0; x < game.getSize(); x++) {
				int cont = game.getCell(x, y);
				if (cont != 0) {
					Color col = ballColors[cont-1];
					mid.set(0.5f*(col.r+boardStop1Color.r), 0.5f*(col.g+boardStop1Color.g), 0.5f*(col.b+boardStop1Color.b), 1);
					boardSr.rect(loc[x][y].x - boardBallRadius, loc[x][y].y - boardBallRadius, 
							2*boardBallRadius, 2*boardBallRadius, 
							mid, col, mid, boardStop1Color);
				}
			}
		}
		boardSr.end();
		
		if (boardDrawCircles) {
		    Gdx.gl.glDisable(GL20.GL_DEPTH_TEST);
		}
		// The flag is cleared at once so the next frame draws the static board; switching back to
		// on-demand rendering and running afterMove are posted to run after this frame.
		if (allArrived) {
			this.animationRunning = false;
			Gdx.app.postRunnable(new Runnable() {
				@Override
				public void run() {
					Gdx.graphics.setContinuousRendering(false);
					afterMove();
				}});
		}
	}
	
	private void updateScore() {
		// Moves are shown as the history length minus 2.
		String text = app.i18n("Score") + " " + game.getCurrentScore() + "  " + app.i18n("Moves") + " " + (game.getHistLength()-2);
		// Every branch appends a second line, possibly empty, so the label always holds two lines
		// of text; the demo notice outranks the auto-finish notices, which outrank the end and
		// new-column hints.
		if (demoRunning) {
			text += "\n" + app.i18n("@@@_TOUCH_TO_STOP_DEMO");
		}
		else if (app.storage.getFinish()) {
			if (finishingGame) {
				text += "\n" + app.i18n("@@@_AUTOMATIC_FINISH"); 
			}
			else if (game.searchResult == -1) {
				text += "\n" + app.i18n("@@@_NEW_COLUMN_IN") + " " + game.searchHeight;
			}
			else {
				text += "\n";
			}
		}
		else if (game.isFinished()) {
			text += "\n";
		}
		else if (game.searchResult > 0) {
			text += "\n" + app.i18n("@@@_GAME_END_IN") + " " + game.searchHeight;
		}
		else if (game.searchResult == -1) {
			text += "\n" + app.i18n("@@@_NEW_COLUMN_IN") + " " + game.searchHeight;
		}
		else {
			text += "\n";
		}
		scoreLabel.setText(text);
	}
	
	@Override
	public void resize(int width, int height) {
		super.resize(width, height);

		// Board geometry depends on screen size, so it is recomputed here as well as every frame.
		setBoardData();
	}
	
	private static final float COLOR_SCALE = 1f/255f;
	/**
	 * Marker meaning no dialog color has been sampled yet; lastDialogPixel keeps the capturedColor
	 * seen at the previous dialog press.
	 */
	private int lastDialogPixel0 = 0x80808080;
	private int lastDialogPixel= lastDialogPixel0;

	/**
	 * One demo step: unless auto-finish is running, it presses the end dialog when shown, which
	 * starts a new game through its action, or else makes a random move.
	 */
	public void act() {
		if (!finishingGame) {
			if (gameEndDialog.isDrawn()) {
		    	int color = capturedColor;
		    	// After the first sample, a change in capturedColor between dialog presses saves
		    	// one screenshot and logs both values.
		    	if ((lastDialogPixel != lastDialogPixel0) && (color != lastDialogPixel)) {
		    		// save a screenshot under the first unused file name
		    		for (int i = 0; true; i++) {
			    		try {
			    			String path = Gdx.files.getLocalStoragePath()+"screenshot"+i+".png";
			    			FileHandle fh = new FileHandle(path);
			    			if (fh.exists()) {
			    				continue;
			    			}
			    		    int w = Gdx.graphics.getWidth(), h = Gdx.graphics.getHeight();

			    			Pixmap pixmap = ScreenUtils.getFrameBufferPixmap(0, 0, w, h);

			    		    ByteBuffer pixels = pixmap.getPixels();

			    		    // Four bytes per pixel, matching the RGBA8888 pixmap read from the
			    		    // frame buffer.
			    		    int numBytes = w * h * 4;

			    		    byte[] lines = new byte[numBytes];

			    		    int numBytesPerLine = w * 4;

			    		    // flip the image vertically
			    		    for (int line = 0; line < h; line++) 
			    		    {
			    		      ((Buffer) pixels).position((h - line - 1) * numBytesPerLine);
			    		      // Copies the rows in reverse order; with w = 2 and h = 3, output row
			    		      // 0 reads from byte 16, the last row of the pixmap.
			    		      pixels.get(lines, line * numBytesPerLine, numBytesPerLine);
			    		    }

			    		    ((Buffer) pixels).clear();
			    		    // clear resets position to 0, so the reversed rows overwrite the
			    		    // pixmap's buffer from the start.
			    		    pixels.put(lines);
			            
			                PixmapIO.writePNG(fh, pixmap);
			                pixmap.dispose();
			    		}
			    		catch (Exception e) {
			    		}
			    		// Existing names are skipped by continue; the first free name is tried
			    		// once and the loop ends whether or not the write threw.
			    		break;
		    		}
					Misc.err("oops - dialog background different: " + color + " was " + lastDialogPixel);
		    	}
		    	lastDialogPixel = color;
				gameEndDialog.pushButton();
			}
			else if (!game.isFinished()) {
				anyTimeMakeRandomMove();
			}
		}
	}

	@SuppressWarnings("all")
	public void newGameSize(int size) {
		for(int i = 0; i < Webbels.sizes.length; i++) {
			if (Webbels.sizes[i] != size) {
				continue;
			}
			// Cancels any running animation so the new game starts from a static board with
			// on-demand rendering.
			animationRunning = false;
			Gdx.graphics.setContinuousRendering(false);
			int col = Webbels.colorNums[i];
			int min = Webbels.minBallNums[i];
			game =  new WebbelsGame(size, col, min, Webbels.undoMax, new Random());
			makeFirstMove();
			Gdx.graphics.requestRendering();
			return;
		}
		Misc.err("illegal size : " + size);
	}

	/**
	 * Mutable pair of float coordinates holding one ball's interpolated center during an animation
	 * frame.
	 */
	class FPoint {
		public float x;
		public float y;

		public FPoint(float x, float y) {
			this.x = x;
			this.y = y;
		}
	}
}
