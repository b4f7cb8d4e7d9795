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

/** Information Dialog class. */
class InfoDialog extends Dialog {

    /** Text label. */
    private Label label;
    /** Runnable. */
    private Runnable runnable;
    /** We first draw an empty dialog. Set to true when something is drawn. */
    private boolean isDrawn = false;

    /** Button used as indicator.*/
    private Button myButton;
    /** myBackground. */
    Drawable myBackground;
    /** background texture. */
    Texture bgTex;
    /** check mark texture for button. */
    Texture checkTex;
    /** Top y-coordinate. Negative value to center dialog on screen. */
    private float topY;
    /** Stage. */
    private Stage stage;
    /** Inner width. */
    private float width;

    /** Initializes information dialog field.
     * @param message message to display
     * @param topY y coordinate of top frame
     * @param width width of inner area
     * @param runnable runnable that will be executed on exit
     * @param stage stage
     * @param game game */
    public InfoDialog(String message, float topY, float width, Runnable runnable,
            Stage stage, Webbels game) {
        // The title is empty; the message is shown in the label instead.
        super("", game.skin);
        this.runnable = runnable;
        this.stage = stage;
        this.topY = topY;
        this.width = width;
        myBackground = new Image(bgTex = new Texture(Gdx.files.internal(
                "images/brushed-metal-2.jpg"))).getDrawable();
        checkTex = new Texture(Gdx.files.internal(
                "images/icons/ic_check_black_48dp.png"));
        Table contentTable = this.getContentTable();
        Table buttonTable = this.getButtonTable();
        label = new Label(message, game.skin);
        label.setFontScale(0.8f);
        label.setAlignment(Align.center);
        label.setWrap(true);
        contentTable.add(label).width(width).pad(0, 6 * Webbels.PAD, 6 * Webbels.PAD, 6 * Webbels.PAD);
        myButton = game.newPaddedImageButton(checkTex,
                null, 0f, Webbels.ftoy(Webbels.GFX_BUTTON_YFRAC), false);
        // The result object is null; result() ignores it and always runs the current runnable.
        this.button(myButton, null);
        buttonTable.row();
        buttonTable.add(new HorizontalGroup()).height(4 * Webbels.PAD);
        // The dialog is shown as soon as it is built, so callers need not call show() themselves.
        show();
        this.setMovable(false);
        this.setResizable(false);
    }

    /** Is function that returns true iff this dialog is drawn.
     * @return true if and only if this dialog is drawn.
     */
    public boolean isDrawn() {
        return isDrawn;
    }

    @Override protected void drawBackground(Batch batch, float parentAlpha,
            float x, float y) {
        Color color = getColor();
        // parentAlpha is multiplied in so the background fades together with its parent.
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);

        myBackground.draw(batch, x, y, getWidth(), getHeight());
    }

    /** Shows the dialog. */
    public void show() {
        // Layout is redone first so the position below uses the size for the current message text.
        invalidate();
        pack();
        // A negative topY centres the dialog; otherwise topY is the gap between the stage top and
        // the dialog top.
        if (topY < 0) {
            setPosition(stage.getWidth() / 2f - getWidth() / 2f,
                    stage.getHeight() / 2f - getHeight() / 2f);
        } else {
            setPosition(stage.getWidth() / 2f - getWidth() / 2f, stage.getHeight()
                - topY - getHeight());
        }
        // A null action shows the dialog at once instead of fading it in.
        show(stage, null);
    }

    @Override public void hide() {
        hide(null);
        // Reset here so isDrawn turns true again only after the first draw following the next
        // show.
        isDrawn = false;
    }

    @Override public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        // Set after super.draw so isDrawn is true only once the dialog has actually been rendered.
        isDrawn = true;
    }

    /** Frees the textures of a dialog that is not shown again. */
    public void dispose() {
        bgTex.dispose();
        checkTex.dispose();
    }

    /** Simulate button push to make this button the active one. */
    public void pushButton() {
        myButton.toggle();
    }

    @Override protected void result(Object object) {
            runnable.run();
    }

    /** Sets data in the dialog.
     * @param message message to display
     * @param runnable runnable that will be executed on exit
     */
    public void setData(String message, Runnable runnable) {
        // Only the text and the callback change; call show() afterwards to lay out and position
        // the dialog for the new text.
        label.setText(message);
        this.runnable = runnable;
    }
}
