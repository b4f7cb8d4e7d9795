package net.milerel.webbels.core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

/** InputDialog class. Dialog to enter (longer) text.
 * Keyboard is active.
 */
class InputDialog extends Dialog {

    /** Internal text field. */
    TextField internal;
    /** External text field. */
    TextField external;

    /** Initializes and shows text input dialog.
     * @param message Message label
     * @param width width of text area
     * @param external text field from main window
     * @param stage stage
     * @param game game object */
    InputDialog(String message, float width, TextField external,
            Stage stage, Webbels game) {
        super("Text Input", game.skin);

        this.external = external;
        Table contentTable = this.getContentTable();
        Table buttonTable = this.getButtonTable();
        contentTable.add(new Label(message, game.skin));
        // Edits a copy; the external field changes only when the dialog closes through Done.
        internal = new TextField(external.getText(), game.skin);
        // Password mode is mirrored so hidden text stays hidden while it is edited.
        internal.setPasswordMode(external.isPasswordMode());
        contentTable.add(internal).width(width);
        // Clear is added to the button table directly rather than through button(), so it neither
        // closes the dialog nor calls result().
        buttonTable.add(game.newPaddedTextButton("Clear",
            new ClickListener() {
                @Override public void clicked(InputEvent event, float x, float y) {
                    internal.setText("");
                }
        }, 0, 0, false));
        this.button(game.newPaddedTextButton("Done", null, 0, 0, false), "done");
        show(stage);
        // Positioned after show so getWidth and getHeight reflect the packed size; the top edge
        // sits 10 PAD below the stage top.
        setPosition(stage.getWidth() / 2f - getWidth() / 2f, stage.getHeight() -
                getHeight() - 10 * Webbels.PAD);
        stage.setKeyboardFocus(internal);
        Gdx.input.setOnscreenKeyboardVisible(true);
    }

    @Override protected void result(Object object) {
        // Hides the keyboard opened in the constructor before copying the text back.
        Gdx.input.setOnscreenKeyboardVisible(false);
        external.setText(internal.getText());
    }
}
