/*
 * Shows a yes/no dialog with a wrapped header text above a check button and a close button on a
 * brushed-metal background. The constructor lays out the content, places and opens the dialog on
 * the given stage by itself, so callers do not call show(). When a button is clicked, result()
 * runs runnable1 for the check button or runnable2 for the close button. Hiding the dialog frees
 * the three textures it loaded, so a hidden dialog cannot be shown again.
 */
package net.milerel.webbels.core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;

class TwoInfoDialog extends Dialog
{
    Stage stage;
    float topY;
    float width;
    Runnable runnable1;
    Runnable runnable2;
    Button myButtonYes;
    Button myButtonNo;
    Drawable myBackground;
    /**
     * Owned by this dialog: created in the constructor and disposed in hide().
     */
    Texture bgTex, checkTex, closeTex;

    public TwoInfoDialog(String header, float topY, float width, Runnable runnable1, Runnable runnable2, Stage stage, Webbels app)
    {
        super("", app.skin);

        this.runnable1 = runnable1;
        this.runnable2 = runnable2;
        this.stage = stage;
        this.topY = topY;
        this.width = width;
        // The assignment inside the expression keeps the background texture in bgTex so that
        // hide() can dispose it.
        myBackground = new Image(bgTex = new Texture(Gdx.files.internal("images/brushed-metal-3.jpg"))).getDrawable();

        Table ct = getContentTable();
        Table bt = getButtonTable();
        Label label = new Label(header, app.skin);
        label.setFontScale(0.8f);
        label.setAlignment(Align.center);
        label.setWrap(true);
        ct.add(label).width(width).pad(0, 6 * Webbels.PAD, 0, 6 * Webbels.PAD);

        checkTex = new Texture("images/icons/ic_check_black_48dp.png");
        closeTex = new Texture("images/icons/ic_close_black_48dp.png");

        // Passing the button to button() makes a click on it call result(); the object is null, so
        // result() tells the buttons apart with isPressed().
        button(myButtonYes = app.newPaddedImageButton(checkTex, null, 0, Webbels.ftoy(Webbels.GFX_BUTTON_YFRAC), false), null);
        // Empty spacer between the two buttons, 20 * PAD = 48 units wide.
        bt.add(new HorizontalGroup()).width(20 * Webbels.PAD);
        button(myButtonNo = app.newPaddedImageButton(closeTex, null, 0, Webbels.ftoy(Webbels.GFX_BUTTON_YFRAC), false), null);
        bt.row();
        // Empty row of 4 * PAD = 9.6 units below the buttons.
        bt.add(new HorizontalGroup()).height(4 * Webbels.PAD);

        show();

        setMovable(false);
        setResizable(false);
    }

    //draws only the own background image over the whole dialog area
    @Override
    protected void drawBackground (Batch batch, float parentAlpha, float x, float y) {
        Color color = getColor();
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
        myBackground.draw(batch, x, y, getWidth(), getHeight());
    }

    public void show()
    {
        // invalidate() and pack() size the dialog to its content first, so getWidth() and
        // getHeight() are correct for the position below.
        invalidate();
        pack();
        // A negative topY centers the dialog vertically; otherwise its top edge sits topY below
        // the stage top, e.g. stage height 1280, topY 128 and dialog height 300 give y = 852.
        if (topY < 0)
            setPosition(stage.getWidth() / 2 - getWidth() / 2, stage.getHeight() / 2 - getHeight() / 2);
        else
            setPosition(stage.getWidth() / 2 - getWidth() / 2, stage.getHeight() - topY - getHeight());

        show(stage, null);
    }

    @Override
    public void hide() {
        // Passing null skips the default hide action. A hidden dialog is not shown again, so its
        // textures are freed here.
        hide(null);
        bgTex.dispose();
        checkTex.dispose();
        closeTex.dispose();
    }

    @Override
    protected void result(Object object)
    {
        // Both runnables must be non-null, because each is run without a check.
        if (myButtonYes.isPressed())
            runnable1.run();

        if (myButtonNo.isPressed())
            runnable2.run();
    } // result()

}
