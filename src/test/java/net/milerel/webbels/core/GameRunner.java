package net.milerel.webbels.core;

import static org.junit.Assert.fail;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.glutils.FileTextureData;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

import net.milerel.webbels.desktop.DesktopLauncher;

/** Test helper: the desktop game, started once a JVM through its launcher, and steps on its thread. */
class GameRunner {
	static Webbels app;
	static Throwable startFailure;
	static Thread thread;

	/** Starts the game with -Dtest=mode (none if null) and fresh preferences. */
	static Webbels start(String mode) throws Exception {
		System.setProperty("user.home", Files.createTempDirectory("webbels").toString());
		if (mode != null) System.setProperty("test", mode);
		else System.clearProperty("test"); // Surefire hands on its own -Dtest
		Thread t = thread = new Thread(() -> {
			try {
				DesktopLauncher.main(new String[0]);
			} catch (Throwable e) {
				startFailure = e;
			}
		});
		t.setDaemon(true);
		t.start();
		long end = System.currentTimeMillis() + 30000;
		while (Gdx.app == null && startFailure == null && System.currentTimeMillis() < end) Thread.sleep(20);
		app = on(() -> (Webbels) Gdx.app.getApplicationListener());
		return app;
	}

	/** Runs step on the game's thread, after create(), and hands back its result. */
	static <T> T on(Callable<T> step) throws Exception {
		if (Thread.currentThread() == thread) return step.call();
		CompletableFuture<T> f = new CompletableFuture<T>();
		Gdx.app.postRunnable(() -> {
			try {
				f.complete(step.call());
			} catch (Throwable e) {
				f.completeExceptionally(e);
			}
		});
		try {
			for (int i = 0; i < 3000 && startFailure == null; i++) {
				if (f.isDone()) return f.get();
				Thread.sleep(10);
			}
			throw new AssertionError("the game stopped or hangs", startFailure);
		} catch (ExecutionException e) {
			throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
		}
	}

	static void run(Runnable step) throws Exception {
		on(() -> {
			step.run();
			return null;
		});
	}

	/** Waits, frame by frame, until cond holds (such as a text that the next frame shows). */
	static void waitFor(Callable<Boolean> cond) throws Exception {
		long end = System.currentTimeMillis() + 60000;
		while (!on(cond)) {
			if (System.currentTimeMillis() > end) fail("timed out");
			Thread.sleep(20);
		}
	}

	/** A player's tap at a point of the current screen's stage, through the input processor. */
	static void tap(float x, float y) throws Exception {
		run(() -> {
			Vector2 v = app.currentScreen.getStage().stageToScreenCoordinates(new Vector2(x, y));
			InputProcessor p = Gdx.input.getInputProcessor();
			p.touchDown((int) v.x, (int) v.y, 0, 0);
			p.touchUp((int) v.x, (int) v.y, 0, 0);
		});
	}

	static void tap(Actor a) throws Exception {
		Vector2 v = on(() -> a.localToStageCoordinates(new Vector2(a.getWidth() / 2, a.getHeight() / 2)));
		tap(v.x, v.y);
	}

	/** Taps board cell (x, y) and waits until the move, its animation and the search are done. */
	static void tapCell(int x, int y) throws Exception {
		touchCell(x, y);
		idle();
	}

	static void touchCell(int x, int y) throws Exception {
		GameScreen s = app.gameScreen;
		float x0 = (Float) field(s, "boardX0"), y0 = (Float) field(s, "boardY0"), d = (Float) field(s, "boardDist");
		tap(x0 + x * d, y0 + y * d);
	}

	static void idle() throws Exception {
		waitFor(() -> !(Boolean) field(app.gameScreen, "animationRunning"));
		long frame = on(() -> Gdx.graphics.getFrameId()); // after the afterMove that the last frame posted
		waitFor(() -> Gdx.graphics.getFrameId() > frame + 1); // a whole frame drawn since
	}

	/** The game screen's game, after setStart(board) where board is not null. */
	static WebbelsGame game(String board) throws Exception {
		idle();
		WebbelsGame g = on(GameRunner::currentGame);
		if (board != null) run(() -> g.setStart(board));
		return g;
	}

	/** The game screen's game as it is now, with no waiting. */
	static WebbelsGame currentGame() throws Exception {
		return (WebbelsGame) field(app.gameScreen, "game");
	}

	static List<Actor> actors() throws Exception {
		return on(() -> {
			List<Actor> all = new ArrayList<Actor>();
			collect(app.currentScreen.getStage().getRoot(), all);
			return all;
		});
	}

	private static void collect(Actor a, List<Actor> all) {
		all.add(a);
		if (a instanceof Group) for (Actor c : ((Group) a).getChildren()) collect(c, all);
	}

	/** The image button on the current screen, dialogs included, that shows ic_NAME_black_48dp. */
	static ImageButton icon(String name) throws Exception {
		for (Actor a : actors()) {
			if (a instanceof ImageButton) {
				TextureRegionDrawable d = (TextureRegionDrawable) ((ImageButton) a).getStyle().imageUp;
				FileTextureData t = (FileTextureData) d.getRegion().getTexture().getTextureData();
				if (t.getFileHandle().name().equals("ic_" + name + "_black_48dp.png")) return (ImageButton) a;
			}
		}
		throw new AssertionError("no icon " + name);
	}

	static TextButton button(String text) throws Exception {
		for (Actor a : actors()) {
			if (a instanceof TextButton && ((TextButton) a).getText().toString().equals(text)) return (TextButton) a;
		}
		return null;
	}

	/** The texts of all labels on the current screen. */
	static String texts() throws Exception {
		StringBuilder sb = new StringBuilder();
		for (Actor a : actors()) if (a instanceof Label) sb.append(((Label) a).getText()).append('|');
		return sb.toString();
	}

	static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}
}
