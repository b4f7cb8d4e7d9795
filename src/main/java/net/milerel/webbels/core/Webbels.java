/*
 * Main libGDX game object: create() loads the text bundle, reads the "test" system property to
 * pick a run mode, and builds the fonts, viewports, background stage, skin, shared ShapeRenderer
 * and the four screens. render() and resize() go either to the Animator, in "anim" mode, or to the
 * normal screen handling of Game. Helpers map fractions to the virtual 800x1280 space, create
 * padded text and image buttons with fixed preferred sizes, and route text entry on iOS and
 * Android through an input dialog. The button factories and drawBackground() use skin, sr and
 * bgStage, so they only work after create() has set these fields.
 */
package net.milerel.webbels.core;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.CountDownLatch;

public class Webbels extends Game
{
    //CONSTANTS
    static final String TITLE = "Webbels";
    /**
     * Virtual resolution shared by the FitViewport and by ftox() and ftoy().
     */
    static final int V_WIDTH = 800;
    static final int V_HEIGHT = 1280;
    static final double FONT_YFRAC = 0.062;
    /**
     * 0.062 * 0.12 = 0.00744 of the virtual height.
     */
    static final double FONT_YFUDGE = FONT_YFRAC * 0.12;
    /**
     * 0.1052631 * 1280 is about 134.7 units, the height passed for image buttons such as those in
     * TwoInfoDialog.
     */
    static final double GFX_BUTTON_YFRAC = 0.1052631;

    static String versionName = "2.5";
    static int versionCode = 30;

    static boolean DEBUG_TABLES = false;
    static boolean CAPTURE_PIXEL = false;

    //screen diagonal (inches) from which a device counts as large
    static final double LARGE_DIAGONAL = 5.5;
    boolean large;

    Storage storage;
    Animator animator;
    Platform platform;

    Skin skin;
    Stage bgStage;
    Viewport bgViewport;
    Camera camera;
    Viewport viewport;
    Texture bgTexture;
    Image bgImage;

    BitmapFont defFont;
    BitmapFont defFontSmall;
    //one renderer, made in create(), draws the gray overlay of every disabled image button
    ShapeRenderer sr;

    GameScreen gameScreen;
    SettingsScreen settingsScreen;
    AboutScreen aboutScreen;
    StatsScreen statsScreen;
    MyScreen currentScreen;
    ArrayList<MyScreen> screens = new ArrayList<MyScreen>();
    int deck;
    final static int undoMax = 2;
    String language;

    CountDownLatch launchLatch = new CountDownLatch(1);
    int dialogTick = 0;
    private I18NBundle bundle;
    /**
     * Id of the thread from the last checkThread() call; 0 means no call yet.
     */
    static long threadId;
    boolean useAnimator;

    /**
     * Parallel arrays read with the same index, e.g. index 2 gives 8, 5 and 5; create() asserts
     * that sizes and colorNums have equal length.
     */
    static final int[] sizes = { 6, 7, 8, 9, 10 };
    static final int[] colorNums = { 3, 4, 5, 5, 5 };
    static final int[] minBallNums = { 1, 3, 5, 3, 3 };

    /**
     * The assert only runs with assertions enabled, so fractions outside 0..1 are otherwise scaled
     * as well, e.g. 0.5 gives 400.
     */
    static float ftox(double xfrac) {
        assert (0 <= xfrac && xfrac <= 1);
        return (float)xfrac * V_WIDTH;
    }

    static float ftoy(double yfrac) {
        assert (0 <= yfrac && yfrac <= 1);
        return (float)yfrac * V_HEIGHT;
    }

    /**
     * PAD = 0.003 * 800 = 2.4 units and DIALOG_INPUT_WIDTH = 0.45 * 800 = 360 units.
     */
    static final float PAD             = ftox(0.003);
    static final float DIALOG_INPUT_WIDTH = ftox(0.45);

    //on android/ios the text is entered in an own input dialog instead of the onscreen keyboard
    public void setInput(final Label label, final TextField textField, final Stage stage) {
        switch(Gdx.app.getType()) {
            case iOS:
            case Android:
                textField.setOnscreenKeyboard(new TextField.OnscreenKeyboard() {
                    @Override
                    public void show(boolean visible) {
//show own keyboard in popup-dialog
                        new InputDialog(label.getText().toString(), DIALOG_INPUT_WIDTH, textField, stage, getThis());
                    }
                });

                break;

            default:
                break;
        }
    }

    /**
     * Lets anonymous classes reach this game object, since "this" inside them names the anonymous
     * instance.
     */
    public Webbels getThis() {
        return this;
    }

    public void checkThread(String where) {
        // The first call only records the thread; later calls log when the calling thread differs
        // from the previous caller.
        if (threadId != 0 && threadId != Thread.currentThread().getId())
            Misc.msg("DIFFERENT THREAD: " + where);
        threadId = Thread.currentThread().getId();
    }

    class MyImageButton extends ImageButton
    {
        /**
         * A fixed preferred size; a value of 0 or less falls back to the size from the skin.
         */
        float w, h;

        MyImageButton(Skin skin, String toggle, float w, float h)
        {
            super(skin, toggle);
            this.w = w;
            this.h = h;
        }

        @Override
        public float getPrefWidth() {
            return w > 0 ? w:super.getPrefWidth();
        }

        @Override
        public float getPrefHeight() {
            return h > 0 ? h:super.getPrefHeight();
        }

        //a disabled button is covered with a half transparent gray rectangle
        @Override
        public void draw(Batch batch, float parentAlpha)
        {
            super.draw(batch, parentAlpha);

            if (isDisabled())
            {
                // The batch is ended before the ShapeRenderer begins, and begun again afterwards,
                // so the caller's batch is drawing again when this method returns.
                batch.end();
                checkThread("MyImageButton draw");

                // Resetting both matrices from the batch on each draw keeps the translate below
                // from adding up across frames; the translation lets the rectangle be drawn at (0,
                // 0).
                sr.setProjectionMatrix(batch.getProjectionMatrix());
                sr.setTransformMatrix(batch.getTransformMatrix());
                sr.translate(getX(), getY(), 0);
                // Blending must be on for the 0.5 alpha gray to let the button show through.
                Gdx.gl.glEnable(GL20.GL_BLEND);
                sr.begin(ShapeType.Filled);
                sr.setColor(0.5f, 0.5f, 0.5f, 0.5f);
                sr.rect(0,0, getWidth(), getHeight());
                sr.end();

                batch.begin();
            }
        }
    }

    public TextButton newPaddedTextButton(String text, InputListener il, final float w, final float h, boolean toggle) {
        String ts = toggle ? "toggle":"default";

        TextButton b;
        // Each anonymous subclass overrides only the dimensions given as positive, so the other
        // keeps the skin's preferred size.
        if (w > 0 && h > 0)
            b = new TextButton(text, skin, ts) { @Override public float getPrefWidth() { return  w; } @Override public float getPrefHeight() { return h; } };
        else if (w > 0)
            b = new TextButton(text, skin, ts) { @Override public float getPrefWidth() { return w; } };
        else if (h > 0)
            b = new TextButton(text, skin, ts) { @Override public float getPrefHeight() { return h; } };
        else
            b = new TextButton(text, skin, ts);

        if (il != null)
            b.addListener(il);

        Cell c = b.getLabelCell();
        // The label gets PAD above and below and 6 * PAD = 14.4 units on each side.
        c.pad(PAD, PAD * 6, PAD, PAD * 6);

        return b;
    }

    public ImageButton newPaddedImageButton(Texture tex, InputListener il, final float w, final float h, boolean toggle) {
        // Linear filtering keeps the icon smooth when it is scaled to the button size.
        tex.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        Image img = new Image(tex);
        final float tex_w = tex.getWidth();
        final float tex_h = tex.getHeight();
        final float whRatio = tex_w/tex_h;

        String ts = toggle ? "toggle":"default";

        //the missing dimension is derived from the texture's aspect ratio
        ImageButton b = null;
        // Exactly one of w and h must be positive, and the other is derived with PAD on both
        // sides: for a 2:1 texture and h = 100 the width is 4.8 + 95.2 * 2 = 195.2. Other sign
        // combinations are reported through Misc.err.
        if (w > 0 && h <= 0)
            b = new MyImageButton(skin, ts, w, PAD * 2 + (w - PAD * 2) / whRatio);
        else if (w <= 0 && h > 0)
            b = new MyImageButton(skin, ts, PAD * 2 + (h - PAD * 2) * whRatio, h);
        else {
            Misc.err("w,h sign equal");
        }

        ImageButton.ImageButtonStyle style = b.getStyle();
        // The style is copied, so the skin's shared style is left unchanged when the image is set.
        ImageButton.ImageButtonStyle bs = new ImageButton.ImageButtonStyle(style);
        // The same drawable for the up, down and checked states keeps the icon the same whatever
        // the button state.
        bs.imageDown = bs.imageUp = bs.imageChecked = img.getDrawable();
        b.setStyle(bs);

        Cell c = b.getImageCell();
        // This PAD around the image matches the 2 * PAD added to the derived size above.
        c.pad(PAD);
        c.expand().fill();

        if (il != null)
            b.addListener(il);

        return b;
    }

    public void drawBackground() {
        // The background stage uses its own viewport, so it must be applied before drawing; the
        // image is stretched to the full stage size each time.
        bgStage.getViewport().apply();
        bgImage.setPosition(0, 0);
        bgImage.setSize(bgStage.getWidth(), bgStage.getHeight());
        bgStage.draw();
    }

    public void mySetScreen(MyScreen myScreen) {
        setScreen(myScreen);
        // Rendering is requested because create() turns off continuous rendering, and the new
        // screen would not otherwise be drawn.
        Gdx.graphics.requestRendering();
        currentScreen = myScreen;
    }

    public Webbels(Platform platform) {
        this.platform = platform;
    }

    public double square(double v) {
        return v * v;
    }

    /**
     * bundle is only set in create(), so this is usable from then on.
     */
    public String i18n(String in, Object... args) {
        return bundle.format(in, args);
    }

    @Override
    public void create()
    {
        // The "test" system property picks a run mode; null or empty means normal play.
        String test = System.getProperty("test");
        assert (sizes.length == colorNums.length);

        // "de" forces the German bundle and clears test, so the rest of create() runs as in normal
        // play.
        if ("de".equals(test)) {
            bundle = I18NBundle.createBundle(Gdx.files.internal("i18n/bundle"), new Locale("de"));
            test = "";
        }
        else
            bundle = I18NBundle.createBundle(Gdx.files.internal("i18n/bundle"));

        // In "anim" mode only the Animator is created; no screens, skin or fonts are built, and
        // render() and resize() go to the Animator.
        if ("anim".equals(test)) {
            useAnimator = true;
            animator = new Animator();
            animator.create();
        }
        else {
            if ("end".equals(test))
                WebbelsGame.TEST_ENDGAME = true;

            // Frames are then drawn only on request, as in mySetScreen().
            Gdx.graphics.setContinuousRendering(false);

            storage = new Storage("Webbels");

            FreeTypeFontGenerator generator = new FreeTypeFontGenerator(Gdx.files.internal("fonts/DroidSans.ttf"));
            FreeTypeFontGenerator.FreeTypeFontParameter parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
            parameter.color = new Color(Color.BLACK);
            // 0.062 * 1280 = 79.36, rounded to 79 px. The small font is 0.7 of that, 0.0434 * 1280 =
            // 55.55, rounded to 56 px.
            parameter.size = Math.round(ftoy(FONT_YFRAC));

            defFont = generator.generateFont(parameter);
            defFont.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

            parameter.size = Math.round(ftoy(FONT_YFRAC * 0.7));
            defFontSmall = generator.generateFont(parameter);
            defFontSmall.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

            double dpi = Gdx.graphics.getPpiX();
            // Physical diagonal in inches from pixel size over pixel density: 1080x1920 at 400 ppi
            // gives sqrt(2.7² + 4.8²), about 5.51, which counts as large.
            large = Math.sqrt(square(Gdx.graphics.getWidth()/dpi) + square(Gdx.graphics.getHeight()/dpi)) >= LARGE_DIAGONAL;
            generator.dispose();         // Dont forget to dispose to avoid memory leaks!

            camera = new OrthographicCamera();
            // The FitViewport keeps the 800x1280 aspect for the screens, while the background uses
            // a StretchViewport in window pixels to cover the whole window.
            viewport = new FitViewport(V_WIDTH, V_HEIGHT, camera);

//create the bg stage
            bgViewport = new StretchViewport(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
            bgStage = new Stage(bgViewport);

            Group group = new Group();
            bgImage = new Image(new Texture(Gdx.files.internal("images/brushed-metal-1.jpg")));
            group.addActor(bgImage);
            bgStage.addActor(group);

//setup the skin we use in all our screens
            skin = new Skin();
            skin.addRegions(new TextureAtlas(Gdx.files.internal("uiskin.atlas")));
            // Both fonts are added before skin.load(), so the JSON can refer to them by name.
            skin.add("default-font", defFont);
            skin.add("default-font-small", defFontSmall);
            skin.load(Gdx.files.internal("uiskin.json"));
            sr = new ShapeRenderer();

            // The screens are built last because they receive this object with its skin, fonts and
            // storage already set.
            screens.add(gameScreen = new GameScreen(this));
            screens.add(settingsScreen = new SettingsScreen(this));
            screens.add(aboutScreen = new AboutScreen(this));
            screens.add(statsScreen = new StatsScreen(this));

            boolean autoForce = false;
            if (autoForce || "capture".equals(test)) {
                CAPTURE_PIXEL = true;
                WebbelsGame.TEST_ENDGAME = true;
                gameScreen.newGameSize(storage.getSize());
                storage.setHighScore(storage.getSize(), 20000);
            }

            if (autoForce || "capture".equals(test) || "auto".equals(test)) {
                // Starting after 0.1 s, gameScreen.act() is called every 0.2 s.
                Timer.schedule(new Timer.Task()
                {
                    @Override
                    public void run()
                    {
                        gameScreen.act();
                    }
                }, 0.1f, 0.2f);

                mySetScreen(gameScreen);
            }
            else if ("dialog".equals(test)) {
                //opens and closes an info dialog alternately
                Timer.schedule(new Timer.Task()
                {
                    InfoDialog dialog;

                    @Override
                    public void run()
                    {
                        // Even ticks open a dialog and odd ticks hide and free the one opened
                        // before. The timer fires every 0.02 s.
                        if ((dialogTick & 1) == 0)
                            dialog = new InfoDialog("TEST", Webbels.ftoy(0.1), ftox(0.5), null, gameScreen.getStage(), getThis());
                        else {
                            dialog.hide();
                            dialog.dispose();
                        }

                        // dialogTick counts the timer ticks; its parity above decides whether this
                        // tick opens or closes a dialog.
                        dialogTick++;
                        gameScreen.act();
                    }
                }, 0.1f, 0.02f);

                mySetScreen(gameScreen);
                // Returns early, so the final mySetScreen() call is not reached for this mode.
                return;
            }
            else if ("mic".equals(test)) {
    //test special game
                String board = "---------------------1---------1---4-----2---2----32--331---123-241---511-351---5345435--44154351352";
                // Each board is played to the end with the search: iddfs() leaves its choice in
                // bestX and bestY, which makeMove() then plays; Random(0) makes the runs
                // repeatable.
                WebbelsGame game = new WebbelsGame(10, 5, 2, undoMax, new Random(0));
                game.makeFirstMove();
                game.setStart(board);
                while (!game.isFinished()) {
                    game.printState();
                    game.iddfs(false);
                    game.makeMove(game.bestX, game.bestY);
                }
                game.printState();

                board = "-------32----32----13----13---121212";
                game = new WebbelsGame(6, 4, 4, undoMax, new Random(0));
                game.makeFirstMove();
                game.setStart(board);
                while (!game.isFinished()) {
                    game.printState();
                    game.iddfs(false);
                    game.makeMove(game.bestX, game.bestY);
                }
                game.printState();
                // Ends the process after both test games, so the game never starts in this mode.
                System.exit(0);
                return;
            }
            else if ("khr".equals(test)) {
                mySetScreen(statsScreen);
                return;
            }
            else if ("cal".equals(test)) {
                System.out.println("cal test.");
            }
            else if ("end".equals(test)) {
            }
            else if (test == null || "".equals(test)) {
            }
            else {
                // Any other value of test is reported as an error.
                Misc.err("illegal test option '" + test + "'");
            }

            // Every branch above that does not return or exit ends up on the game screen.
            mySetScreen(gameScreen);
        }
    }

    /**
     * A fresh String object serves only as the lock handed out by getMutex().
     */
    private Object lockObj = new String();

    public Object getMutex() {
        return lockObj;
    }

    @Override
    public void resize(int width, int height)
    {
        // The same mode flag as in create() decides where resizing goes; outside "anim" mode both
        // viewports are updated with a centered camera.
        if (useAnimator)
            animator.resize(width, height);
        else {
            super.resize(width, height);
            viewport.update(width, height, true);
            bgViewport.update(width, height, true);
        }
    }

    @Override
    public void render()
    {
        if (useAnimator)
            animator.render();
        else
            super.render();
    }

    @Override
    public void pause() {
        Misc.msg("PAUSE");
    }

    @Override
    public void resume() {
        Misc.msg("RESUME");
    }

    @Override
    public void dispose() {
        Misc.msg("DISPOSE");
    }
}
