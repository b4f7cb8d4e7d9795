/*
 * Base for the game's screens: each owns a scene2d Stage on the app's shared viewport, hands input
 * to that stage when shown, and renders in a fixed order that lets subclasses draw between
 * background and stage. Subclasses supply only myRender, because render, hide, pause and resume
 * are final. With CAPTURE_PIXEL on, each frame also outlines a small square and reads back one
 * framebuffer pixel into a static field shared by all screens.
 */
package net.milerel.webbels.core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.ScreenUtils;

public abstract class MyScreen implements Screen {
	protected final Webbels app;
	protected final Stage stage;
	int myWidth, myHeight;
	protected abstract void myRender(float delta);

	public MyScreen(Webbels app) {
		this.app = app;
		stage = new Stage(app.viewport);
	}

	public Stage getStage() {
		return stage;
	}

	@Override
	public final void render(float delta) {
		// Actors update first, using libGDX's own frame time rather than delta. Then the
		// background is drawn, the viewport is applied so myRender and the stage share its
		// projection, and the stage draws last so its widgets sit on top.
		stage.act();
		app.drawBackground();
		stage.getViewport().apply();
		myRender(delta);
		stage.draw();
		if (Webbels.CAPTURE_PIXEL) {
			// Debug: outline a small square and sample the pixel at its center
			float x = 0.65f;
			float y = 0.72f;
			float w = 0.03f;
			ShapeRenderer sr = new ShapeRenderer();
			SpriteBatch b = new SpriteBatch();
			b.setProjectionMatrix(app.camera.combined);
			sr.setProjectionMatrix(b.getProjectionMatrix());
			sr.begin(ShapeRenderer.ShapeType.Line);
			sr.setColor(Color.YELLOW);
			// Centred on (x, y): the corner is half a side back on each axis, e.g. 0.65 - 0.015 =
			// 0.635 horizontally.
			sr.rect(app.ftox(x-w*0.5), app.ftoy(y-w*0.5), app.ftox(w), app.ftox(w));
			sr.end();
			sr.dispose();
			b.dispose();
			// Converts world coordinates to window pixels so the one-pixel read hits the square's
			// centre; rounding picks the nearest pixel.
			Vector3 v = app.camera.project(new Vector3(app.ftox(x),app.ftoy(y),0));
			int xi = Math.round(v.x);
			int yi = Math.round(v.y);
			Pixmap pixmap = ScreenUtils.getFrameBufferPixmap(xi, yi, 1, 1);
			capturedColor = pixmap.getPixel(0, 0);
			pixmap.dispose();
		}

	}

	@Override
	public void resize(int width, int height) {
		myWidth = width;
		myHeight = height;
	}

	@Override
	public void show() {
		// Every show makes this stage the sole input processor, replacing the previous screen's.
		Gdx.input.setInputProcessor(stage);
	}

	@Override
	public final void hide() {
	}

	@Override
	public final void pause() {
	}

	@Override
	public final void resume() {
	}

	@Override
	public void dispose() {
		stage.dispose();
	}

	/**
	 * Last sampled pixel as packed by Pixmap.getPixel; static, so it holds whichever screen
	 * sampled last.
	 */
	static int capturedColor = 0x80808080;
}
