package net.milerel.webbels.core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

/**
 * Shown instead of the screens in test mode "anim". A column of balls falls as in
 * GameScreen.drawAnimatedBoard (displacement 7600*t^3, clamped at the target), over and over.
 */
public class Animator {
	static final int BALLS = 5;
	static final double SPEED = 7600;
	static final double PAUSE = 0.5; // s between the arrival and the next fall
	private ShapeRenderer sr;
	private Viewport viewport;
	private long startTime;

	public void create() {
		sr = new ShapeRenderer();
		viewport = new FitViewport(Webbels.V_WIDTH, Webbels.V_HEIGHT, new OrthographicCamera());
		startTime = System.currentTimeMillis();
	}

	public void resize(int width, int height) {
		viewport.update(width, height, true);
	}

	public void render() {
		double t = (System.currentTimeMillis() - startTime)*0.001;
		double amount = SPEED*t*t*t;
		float dist = Webbels.ftox(0.1);
		float radius = 0.45f*dist;
		float x = Webbels.ftox(0.5);
		float fall = Webbels.ftoy(0.5);
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		viewport.apply();
		sr.setProjectionMatrix(viewport.getCamera().combined);
		sr.begin(ShapeRenderer.ShapeType.Filled);
		for (int i = 0; i < BALLS; i++) {
			float y1 = Webbels.ftoy(0.27) + radius + i*dist;
			float y = (float)(y1 + fall - amount);
			if (y <= y1) y = y1;
			sr.setColor(i % 2 == 0 ? Color.BLUE : Color.RED);
			sr.circle(x, y, radius);
		}
		sr.end();
		// A new fall starts a pause after all balls have arrived.
		if (t > Math.cbrt(fall/SPEED) + PAUSE) {
			startTime = System.currentTimeMillis();
		}
	}
}
