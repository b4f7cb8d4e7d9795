/*
 * Builds a static about screen on the inherited stage: a one-column table holding a heading with
 * the translated title and version, a wrapped translated body text, and a back button that returns
 * to the game screen. Nothing changes per frame, so rendering does no extra work.
 */
package net.milerel.webbels.core;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

/** AboutScreen class. Shows some information about the app. */
public class AboutScreen extends MyScreen {

    /** Text width as fraction of screen width. */
    final double TEXT_WIDTH_FRAC = 0.9;
    /** Input width as fraction of screen width. */
    final double INPUT_WIDTH_FRAC = 0.5;

    /** Builds the about screen.
     * @param game game */
    public AboutScreen(Webbels game) {
        super(game);
        Table table = new Table();
        table.setDebug(Webbels.DEBUG_TABLES);
        // Filling the parent makes the table span the whole stage, so the expandX and expand calls
        // below share out the full screen.
        table.setFillParent(true);
        Table topTable = new Table();
        topTable.left().pad(2 * Webbels.PAD);
        float labelSize = 0.87f;
        float inputSize = 4 * Webbels.PAD;
        Label aboutLabel = new Label(game.i18n("@@@_ABOUT_WEBBELS") + " "
                + Webbels.versionName + "." + Webbels.versionCode, game.skin);
        aboutLabel.setAlignment(Align.center);
        aboutLabel.setFontScale(labelSize);
        topTable.add(aboutLabel).center().expandX().fillX();
        table.add(topTable).fillX().expandX();
        table.row();

        Table aboutTable = new Table();
        final double ABOUT_FRAC = 0.9;
        Label aboutText =  new Label(game.i18n("@@@_ABOUT_TEXT"), game.skin);
        aboutText.setWrap(true);
        aboutText.setFontScale(0.74f);
        aboutText.setAlignment(Align.center);
        aboutTable.add(aboutText)
                .pad(5 * Webbels.PAD).center().width(Webbels.ftox(ABOUT_FRAC));
        // Expanding lets the body cell take the leftover space, pushing the back button down to
        // the bottom.
        table.add(aboutTable).fillY().expand();
        table.row();
        Texture backTex = new Texture("images/icons/ic_arrow_back_black_48dp.png");
        table.add(game.newPaddedImageButton(backTex,
                new ClickListener() {
                    @Override public void clicked(InputEvent event, float x,
                            float y) {
                        game.mySetScreen(game.gameScreen);
                    }
                }, 0f, Webbels.ftoy(Webbels.GFX_BUTTON_YFRAC), false)).padBottom(inputSize);
        stage.addActor(table);
    }

    @Override protected void myRender(float delta) {
        // Nothing to do
    }
}
