/*
 * Draws one puzzle level every frame and runs the in-game interface around it. This covers the
 * board blocks and their shadows, the spinning, pulsing character with its particle trail, and the
 * chapter, level and move bands, plus a scene2d Stage that holds the home, reset and hint buttons
 * and the end-of-level and hint-offer panels. The constructor sets up the world for Main.curLevel,
 * builds the Stage, sends input to the Stage before a gesture handler, and fills the solution
 * strip. Button handlers change Main.curLevel and rebuild the world, the hint strip and the
 * tutorial overlays. Panels are parked one screen to the left, slide into the centre, then slide
 * out to the right. endGame reads the star count stored by setNumStars, so that must be set first.
 */
package com.telvodex.windrose;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Pools;
import com.telvodex.windrose.entities.Entity;
import com.telvodex.windrose.entities.Particle;
import com.telvodex.windrose.screens.MainScreen;
import com.telvodex.windrose.utility.Assets;
import com.telvodex.windrose.utility.InputHandler;
import com.telvodex.windrose.utility.Levels;
import com.telvodex.windrose.utility.VideoEventListener;

import java.util.ArrayList;
import java.util.Random;

/**
 * Owns its SpriteBatch, ShapeRenderer and Stage, which dispose releases; the atlas, fonts, sounds
 * and music come from Assets.manager and are not disposed here.
 */
public class GameRenderer {
    /**
     * Regions are looked up by name from this atlas on every frame in renderEntities and
     * renderGUI.
     */
    private TextureAtlas txtAtlas = Assets.manager.get("graphics/WindrosePack.pack", TextureAtlas.class);
    private SpriteBatch batch = new SpriteBatch();
    private ShapeRenderer shapeRenderer = new ShapeRenderer();
    private BitmapFont fontXXXLarge = Assets.manager.get("fontXXXLarge.ttf", BitmapFont.class);
    private BitmapFont fontXXLarge = Assets.manager.get("fontXXLarge.ttf", BitmapFont.class);
    private BitmapFont fontXLarge = Assets.manager.get("fontXLarge.ttf", BitmapFont.class);
    private BitmapFont fontLarge = Assets.manager.get("fontLarge.ttf", BitmapFont.class);
    private BitmapFont fontMedium = Assets.manager.get("fontMedium.ttf", BitmapFont.class);
    /**
     * Shared scratch layout for measuring text; each use sets the text right before its width or
     * height is read, so no measurement carries over between calls.
     */
    private GlyphLayout glyphLayout = new GlyphLayout();

    /**
     * Trail particles live here until their duration reaches zero; renderParticles adds three per
     * frame while the world reports movement and removes expired ones.
     */
    private ArrayList<Particle> particles = new ArrayList<Particle>();

    /**
     * Gets input first through the multiplexer built in initInputHandler and is acted and drawn
     * last in render, so its widgets sit above the board.
     */
    private Stage stage = new Stage();

    private Button buttonHome = new Button(Assets.skin, "button_home");
    private Button buttonReset = new Button(Assets.skin, "button_reset");

    private Table tableEndGame = new Table();

    private Button buttonTableHome = new Button(Assets.skin, "button_home");
    private Button buttonTableNextLevel = new Button(Assets.skin, "button_next2");
    private Button buttonTableReset = new Button(Assets.skin, "button_reset2");

    /**
     * The three top images of the end panel's star stacks; endGame swaps their drawable between
     * unfilled and filled and fades them in one after another.
     */
    private ArrayList<Image> stars = new ArrayList<Image>();
    private Label labelEndChapter, labelEndLevel;
    private Label labelSuccess;
    /**
     * Text drawn at the right of the chapter and level bands in renderGUI, rebuilt only when the
     * level changes rather than on every frame.
     */
    private String chapter;

    private String level;
    
    private Table tableOpenHint = new Table();
    private Button buttonOpenHint = new Button(Assets.skin, "button_ok");
    private Button buttonCancelOpenHint = new Button(Assets.skin, "button_cancel");
    private Button buttonHint;

    private Label labelTutorial;
    private Label labelHintWrong;
    private Table tableHints = new Table();

    private Table tableFooter = new Table();
    private Button buttonMusic = new Button(Assets.skin, "button_music_off");
    private Button buttonSound = new Button(Assets.skin, "button_snd_off");

    private Music theme = Assets.manager.get("sounds/theme.mp3", Music.class);
    private Sound soundClickForward = Assets.manager.get("sounds/click_forward.wav", Sound.class);
    private Sound soundClickBackward = Assets.manager.get("sounds/click_backward.wav", Sound.class);
    private Sound soundStar = Assets.manager.get("sounds/star.wav", Sound.class);

    /**
     * Created only by initTutorialGUI for levels 0, 16, 32 and 48 and null otherwise, so
     * resetTutorialGUI and endGame touch each one only for its matching level.
     */
    private Image tutorial1, tutorial2, tutorial3, tutorial4, tutorial5, tutorial6;

    private GameWorld gameWorld;
    /**
     * charSize is the drawn character size, which pulses each frame in renderEntities; nextSize is
     * the divisor of Main.width that sets the lower bound of the current shrink phase, picked from
     * 10 to 12.
     */
    private float charSize, nextSize;
    private int numStars;
    /**
     * Counts down the frames the back key has been up; onBackPressed acts on a press only once
     * this reaches zero.
     */
    private int backCount;
    /**
     * isHintActive is set once the solution strip is unlocked and cleared when moving to the next
     * level; isMoveWrong latches after the first wrong move while hints are shown, until
     * generateSolution clears it.
     */
    private boolean isHintActive, isCharacterGrowing, isMoveWrong;
    private boolean isMovingLeft;
    /**
     * spinRot is the number of degrees added to the character rotation each frame; setMovingLeft
     * raises it to 14 and renderEntities lowers it by one every 14 frames, back down to 6.
     * spinDuration is the frame countdown between those steps.
     */
    private int spinRot, spinDuration;
    private Random random;

    /**
     * Starting backCount at 10 means a back press has no effect until the key has been up for ten
     * frames, and the spin starts at its base speed of 6 degrees per frame.
     */
    public GameRenderer(GameWorld gameWorld) {
        this.backCount = 10;
        this.isMoveWrong = false;
        this.spinRot = 6;
        this.random = new Random();
        this.gameWorld = gameWorld;
        init();
    }

    /**
     * Order matters here. The world is set up before anything reads it, initGUI creates tableHints
     * and labelHintWrong, which generateSolution uses, and initInputHandler needs the Stage filled
     * by then.
     */
    private void init() {
        gameWorld.setupWorld(Main.curLevel);
        // Starts the character at its full pulse size, the same Main.width / 9 bound that
        // renderEntities grows it back to.
        this.charSize = Main.width / 9;
        initGUI();
        initInputHandler();
        generateSolution();
        this.chapter = Integer.toString(Main.curChapter + 1);
        // Gives the level number within the chapter, counting from 1: with N levels per chapter,
        // curLevel N + 2 in curChapter 1 gives N + 2 - N + 1 = 3.
        this.level = Integer.toString(Main.curLevel - (Main.curChapter * Main.NUM_LEVELS_PER_CHAPTER) + 1);
                
        // The reward callback unlocks hints the same way the premium path in buttonOpenHint does:
        // it hides the hint button, shows the strip, restarts the level from its first move and
        // parks the offer panel off screen to the left. The ad loaded and closed events take no
        // action here.
        Main.androidHandler.setVideoEventListener(new VideoEventListener() {
            @Override
            public void onRewardedEvent(String type, int amount) {
                isHintActive = true;
                buttonHint.setVisible(false);
                tableHints.setVisible(true);
                gameWorld.setupWorld(Main.curLevel);
                tableOpenHint.setX(-Main.width);
            }
            @Override
            public void onRewardedVideoAdLoadedEvent() {

            }
            @Override
            public void onRewardedVideoAdClosedEvent() {

            }
        });
    }


    /**
     * Sizes come from Main.width and from the vertical margin Main.height - Main.width left
     * outside the square board. On a 1080 by 1920 screen the margin is 840, so home and reset are
     * 70 pixels square and 105 pixels below the top; home sits about 15 pixels from the left edge
     * and reset 105 pixels from the right edge.
     */
    private void initGUI() {
        //SETUP HOME AND RESET BUTTONS
        buttonHome.setBounds((Main.height - Main.width) / 54, Main.height - (Main.height - Main.width) / 8, (Main.height - Main.width) / 12, (Main.height - Main.width) / 12);
        buttonReset.setBounds(Main.width - (Main.height - Main.width) / 8, Main.height - (Main.height - Main.width) / 8, (Main.height - Main.width) / 12, (Main.height - Main.width) / 12);
        // With touch disabled, taps reach these two buttons only through onPressed and
        // performClick, which fire events straight at the button instead of relying on Stage
        // hit-testing.
        buttonHome.setTouchable(Touchable.disabled);
        buttonReset.setTouchable(Touchable.disabled);

        //SETUP BUTTONS
        if (Main.IS_PREMIUM) {
            // Premium layout is a centred button two fifths of the screen wide, with a height of
            // one fifth of that width, placed a third of the margin above the bottom. The other
            // layout spans the full width at Main.width / 10 high, just under the board.
            buttonHint = new Button(Assets.skin, "button_hint_2");
            buttonHint.setBounds((Main.width / 2) - (Main.width / 5), (Main.height - Main.width) / 3, (Main.width * 2) / 5, ((Main.width * 2) / 5) * 0.2f);
        } else {
            buttonHint = new Button(Assets.skin, "button_hint");
            buttonHint.setBounds(0, (Main.height - Main.width) / 2 - Main.width / 8, Main.width, Main.width / 10);
        }
        stage.addActor(buttonHome);
        stage.addActor(buttonReset);
        stage.addActor(buttonHint);

        //SETUP END OF GAME TABLE
        int tableEndSize = (Main.width * 6) / 10;
        // The panel side is six tenths of the width, and x starts one full width to the left of
        // the centred position, so the panel stays off screen until an action slides it in. With
        // width 1080 the panel is 648 square and parked at x = -864.
        tableEndGame.setBounds(-Main.width + (Main.width / 2) - (tableEndSize / 2), Main.height / 2 - tableEndSize / 2, tableEndSize, tableEndSize);
        tableEndGame.setSkin(Assets.skin);
        tableEndGame.setBackground("table_end_bg");
        // Each star cell stacks a fixed unfilled image under a second image kept in stars, so
        // fading the top image never hides the empty outline.
        Table tableStars = new Table();
        for (int i = 0; i < 3; i++) {
            Stack stackStar = new Stack();
            stackStar.add(new Image(Assets.skin, "star_unfilled"));
            Image star = new Image(Assets.skin, "star_unfilled");
            stars.add(star);
            stackStar.add(star);
            tableStars.add(stackStar).width(tableEndSize / 6).height(tableEndSize / 6).pad(tableEndSize / 100);
        }
        labelSuccess = new Label("done!", new Label.LabelStyle(fontLarge, new Color(1, 1, 1, 1)));
        labelSuccess.setAlignment(Align.center);
        // Both titles are built from the starting level; the next-level handler rewrites their
        // text whenever the level advances.
        labelEndChapter = new Label("CHAPTER " + Integer.toString(Main.curChapter + 1), new Label.LabelStyle(fontXXLarge, new Color(1, 1, 1, 1)));
        labelEndLevel = new Label("LEVEL " + Integer.toString(Main.curLevel - (Main.curChapter * Main.NUM_LEVELS_PER_CHAPTER) + 1), new Label.LabelStyle(fontXXXLarge, new Color(1, 1, 1, 1)));
        
        // Each title row's height is fixed to the measured text height in its own font, which
        // keeps the two title rows tight whatever the font's line height.
        glyphLayout.setText(fontXXLarge, labelEndChapter.getText());
        tableEndGame.add(labelEndChapter).colspan(2).left().bottom().height(glyphLayout.height).padLeft(tableEndSize / 40).padTop(tableEndSize / 40).row();
        glyphLayout.setText(fontXXXLarge, labelEndLevel.getText());
        tableEndGame.add(labelEndLevel).colspan(2).align(Align.left).height(glyphLayout.height).padLeft(tableEndSize / 40).padTop(tableEndSize / 100);
        // The middle row takes the spare height: the stars get six tenths of the panel width and
        // the result message gets the remaining four tenths.
        tableEndGame.row().expandY();
        tableEndGame.add(tableStars).width((tableEndSize * 6) / 10);
        tableEndGame.add(labelSuccess).width((tableEndSize * 4) / 10);
        // The bottom row is 7/20 of the panel high and holds the reset and next-level buttons,
        // each half the panel wide.
        tableEndGame.row().height((tableEndSize * 7) / 20).bottom();
        Table tableEndGameButtons = new Table();
        tableEndGameButtons.add(buttonTableReset).size(tableEndSize / 2, (tableEndSize * 7) / 20);
        tableEndGameButtons.add(buttonTableNextLevel).size(tableEndSize / 2, (tableEndSize * 7) / 20);
        tableEndGame.add(tableEndGameButtons).colspan(2);
        stage.addActor(tableEndGame);

        //SETUP OPENHINT TABLE
        tableOpenHint.setBounds(-Main.width + (Main.width / 2) - (tableEndSize / 2), Main.height / 2 - tableEndSize / 2, tableEndSize, tableEndSize);
        tableOpenHint.setSkin(Assets.skin);
        tableOpenHint.setBackground("table_bg");
        tableOpenHint.setFillParent(false);
        // The wording depends on whether the solution costs a rewarded ad; the same premium flag
        // chooses the unlock path in buttonOpenHint.
        String s = "Do you want to see the solution?";
        if (!Main.IS_PREMIUM) {
            s = "Do you want to see the solution by watching an ad?";
        }
        Label labelOpenHint = new Label(s, new Label.LabelStyle(fontLarge, new Color(1, 1, 1, 1)));
        labelOpenHint.setWrap(true);
        labelOpenHint.setAlignment(Align.center);
        // The message spans both columns above the two half-width buttons, and wrapping relies on
        // its fixed cell width of four fifths of the panel.
        tableOpenHint.row().colspan(2).expandX().fillX();
        tableOpenHint.add(labelOpenHint).size((tableEndSize * 4) / 5, (Main.width * 10) / 25).fillX();
        tableOpenHint.row().expandY().fillX();
        tableOpenHint.add(buttonOpenHint).size(tableEndSize / 2, (tableEndSize * 7) / 20);
        tableOpenHint.add(buttonCancelOpenHint).size(tableEndSize / 2, (tableEndSize * 7) / 20);

        stage.addActor(tableOpenHint);
        
        //SETUP THE WRONG ANSWER LABEL
        labelHintWrong = new Label("incorrect move, reset to see the solution", new Label.LabelStyle(fontMedium, new Color(1, 1, 1, 1)));
        // Uses the same band as tableHints, just below the board, so the warning shows where the
        // strip was once the strip is emptied.
        labelHintWrong.setBounds(0, (Main.height - Main.width) / 2 - Main.width / 9, Main.width, Main.width / 9);
        labelHintWrong.setAlignment(Align.center);
        // Blinks by fading out and back in every 0.8 seconds for as long as it is visible.
        labelHintWrong.addAction(Actions.repeat(RepeatAction.FOREVER, Actions.sequence(Actions.fadeOut(0.4f), Actions.fadeIn(0.4f))));
        labelHintWrong.setVisible(false);
        stage.addActor(labelHintWrong);

        //SETUP THE HINTS TABLE
        tableHints.setBounds(0, (Main.height - Main.width) / 2 - Main.width / 9, Main.width, Main.width / 9);
        tableHints.setVisible(false);
        stage.addActor(tableHints);

        // Lets the renderer switch shape type inside a begin/end block, as the libGDX
        // ShapeRenderer allows once auto shape type is on.
        shapeRenderer.setAutoShapeType(true);
        initButtonListeners();
    }

    private void initButtonListeners() {
        //BUTTON HOME CLICK EVENT
        buttonHome.addListener(new ClickListener () {
            // Leaves the level by giving the running Game a new MainScreen.
            public void clicked(InputEvent event, float x, float y) {
                if (Main.isSoundActive) {
                    soundClickBackward.play(0.3f);
                }
                ((Game)Gdx.app.getApplicationListener()).setScreen(new MainScreen(true));
            }
        });

        //BUTTON RESET CLICK EVENT
        buttonReset.addListener(new ClickListener () {
            // After a finish, the end panel first slides out to the right and the world is rebuilt
            // only when that move ends, so the panel is already off screen when the board changes.
            public void clicked(InputEvent event, float x, float y) {
                if (Main.isSoundActive) {
                    soundClickBackward.play(0.3f);
                }
                if (gameWorld.isEndGame()) {
                    tableEndGame.addAction(Actions.sequence(Actions.moveTo(Main.width + (Main.width / 2) - (Main.width * 6 / 20), tableEndGame.getY(), 0.2f), Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            // A curLevel above getLevelBeingPlayed() is stepped back by one, so
                            // the level just played is set up again; at level 63 the level is
                            // reloaded without the step. In every other case nothing is rebuilt.
                            if (Main.curLevel > gameWorld.getLevelBeingPlayed() || Main.curLevel == 63) {
                                Main.curLevel -= (Main.curLevel == 63) ? 0 : 1;
                                gameWorld.setupWorld(Main.curLevel);
                                generateSolution();
                                resetTutorialGUI();
                            }
                        }
                    })));
                } else {
                    // A mid-level reset rebuilds the same level, the solution strip (which also
                    // clears the wrong-move latch) and any tutorial overlays.
                    gameWorld.setupWorld(Main.curLevel);
                    generateSolution();
                    resetTutorialGUI();
                }
            }
        });

        //BUTTON MUSIC CLICK EVENT
        buttonMusic.addListener(new ClickListener () {
            public void clicked(InputEvent event, float x, float y) {
                if (Main.isSoundActive) {
                    soundClickForward.play(0.3f);
                }
                // Toggles the stored music setting through Main.updateMusic, starts or stops the
                // looping theme, and swaps the button style to match.
                if (Main.isMusicActive) {
                    Main.updateMusic(false);
                    theme.stop();
                    buttonMusic.setStyle(Assets.skin.get("button_music_off", Button.ButtonStyle.class));
                } else {
                    Main.updateMusic(true);
                    theme.play();
                    theme.setLooping(true);
                    buttonMusic.setStyle(Assets.skin.get("button_music_on", Button.ButtonStyle.class));
                }

            }
        });

        //BUTTON SOUND CLICK EVENT
        buttonSound.addListener(new ClickListener () {
            public void clicked(InputEvent event, float x, float y) {
                // Here the click sound plays whatever the current sound setting is, before that
                // setting is toggled.
                soundClickForward.play(0.3f);
                if (Main.isSoundActive) {
                    Main.updateSound(false);
                    buttonSound.setStyle(Assets.skin.get("button_snd_off", Button.ButtonStyle.class));
                } else {
                    Main.updateSound(true);
                    buttonSound.setStyle(Assets.skin.get("button_snd_on", Button.ButtonStyle.class));
                }
            }
        });

        //BUTTON HINT CLICK EVENT
        buttonHint.addListener(new ClickListener () {
            public void clicked(InputEvent event, float x, float y) {
                if (Main.isSoundActive) {
                    soundClickForward.play(0.3f);
                }
                // Ignored once the level is finished. buttonOpenHint queries hasVideoLoaded again
                // before showing an ad, and toFront keeps the offer panel above later-added actors
                // while it slides to the centre over 0.2 seconds.
                if (!gameWorld.isEndGame()) {
                    Main.androidHandler.hasVideoLoaded();
                    tableOpenHint.toFront();
                    tableOpenHint.addAction(Actions.moveTo((Main.width / 2) - (Main.width * 6 / 20), tableOpenHint.getY(), 0.2f));
                }
            }
        });

        // BUTTON TABLE HOME CLICK EVENT
        buttonTableHome.addListener(new ClickListener () {
            public void clicked(InputEvent event, float x, float y) {
                if (Main.isSoundActive) {
                    soundClickBackward.play(0.3f);
                }
                // Slides the panel to the centre rather than off screen, then switches to the main
                // screen.
                tableEndGame.addAction(Actions.sequence(Actions.moveTo((Main.width / 2) - (Main.width * 6 / 20), tableEndGame.getY(), 0.2f), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        ((Game)Gdx.app.getApplicationListener()).setScreen(new MainScreen(true));
                    }
                })));
            }
        });

        // BUTTON TABLE NEXT LEVEL CLICK EVENT
        buttonTableNextLevel.addListener(new ClickListener () {
            public void clicked(InputEvent event, float x, float y) {
                if (Main.isSoundActive) {
                    soundClickForward.play(0.3f);
                }
                tableEndGame.addAction(Actions.sequence(Actions.moveTo(Main.width + (Main.width / 2) - (Main.width * 6 / 20), tableEndGame.getY(), 0.2f), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // Advances only when curLevel is already above the level just played;
                        // otherwise the handler returns to the main screen. The new level clears
                        // isHintActive and hides the strip, so hints must be unlocked again.
                        if (Main.curLevel > gameWorld.getLevelBeingPlayed()) {
                            isHintActive = false;
                            gameWorld.setupWorld(Main.curLevel);
                            generateSolution();

                            chapter = Integer.toString(Main.curChapter + 1);
                            level = Integer.toString(Main.curLevel - (Main.curChapter * Main.NUM_LEVELS_PER_CHAPTER) + 1);
                            labelEndChapter.setText("CHAPTER " + Integer.toString(Main.curChapter + 1));
                            labelEndLevel.setText("LEVEL " + Integer.toString(Main.curLevel - (Main.curChapter * Main.NUM_LEVELS_PER_CHAPTER) + 1));
                            tableHints.setVisible(false);

                            // For non-premium players an interstitial is shown on level indexes
                            // above 5 that are multiples of 3, such as 6, 9 and 12; index 3 shows
                            // none.
                            if (!Main.IS_PREMIUM) {
                                if (Main.curLevel > 5) {
                                    if ((Main.curLevel % 3) == 0) {
                                        Main.androidHandler.showInterstitial();
                                    }
                                }
                            }
                        } else {
                            ((Game)Gdx.app.getApplicationListener()).setScreen(new MainScreen(true));
                        }
                    }
                })));
            }
        });

        // BUTTON TABLE RESET CLICK EVENT
        buttonTableReset.addListener(new ClickListener () {
            public void clicked(InputEvent event, float x, float y) {
                if (Main.isSoundActive) {
                soundClickBackward.play(0.3f);
                }
                tableEndGame.addAction(Actions.sequence(Actions.moveTo(Main.width + (Main.width / 2) - (Main.width * 6 / 20), tableEndGame.getY(), 0.2f), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // Applies the same replay rule as the top reset button once the level is
                        // finished.
                        if ((Main.curLevel > gameWorld.getLevelBeingPlayed())||(Main.curLevel == 63)) {
                            Main.curLevel -= (Main.curLevel == 63) ? 0 : 1;
                            gameWorld.setupWorld(Main.curLevel);
                            generateSolution();
                            resetTutorialGUI();
                        }
                    }
                })));
            }
        });

        // BUTTON OPEN HINT CLICK EVENT
        buttonOpenHint.addListener(new ClickListener () {
            public void clicked(InputEvent event, float x, float y) {
                if (Main.isSoundActive) {
                    soundClickForward.play(0.3f);
                }
                tableOpenHint.addAction(Actions.sequence(Actions.moveTo(Main.width + (Main.width / 2) - (Main.width * 6 / 20), tableOpenHint.getY(), 0.2f), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // Premium unlocks hints at once. Otherwise the rewarded ad is shown if one
                        // is loaded, and unlocking waits for onRewardedEvent, registered in init;
                        // if no ad is loaded, the panel has only slid off to the right.
                        if (Main.IS_PREMIUM) {
                            isHintActive = true;
                            buttonHint.setVisible(false);
                            tableHints.setVisible(true);
                            // Restarting the world makes the strip start from the first move,
                            // since moved marks cells by move number.
                            gameWorld.setupWorld(Main.curLevel);
                            tableOpenHint.setX(-Main.width);
                        } else {
                            if (Main.androidHandler.hasVideoLoaded()) {
                                Main.androidHandler.showRewardedVideoAd();
                            }
                        }
                    }
                })));
            }
        });

        //BUTTON CANCEL OPEN HINT CLICK EVENT
        buttonCancelOpenHint.addListener(new ClickListener () {
            public void clicked(InputEvent event, float x, float y) {
                if (Main.isSoundActive) {
                    soundClickBackward.play(0.3f);
                }
                tableOpenHint.addAction(Actions.sequence(Actions.moveTo(Main.width + (Main.width / 2) - (Main.width * 6 / 20), tableOpenHint.getY(), 0.2f), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // Parks the panel back on the left, so the next offer slides in from the
                        // same side.
                        tableOpenHint.setX(-Main.width);
                    }
                })));
            }
        });
    }

    private void initInputHandler() {
        // The Stage is added first, so the multiplexer does not pass on a touch the Stage handles;
        // touches it leaves unhandled fall through to InputHandler for gestures.
        InputMultiplexer multiplexer = new InputMultiplexer();
        multiplexer.addProcessor(stage);
        multiplexer.addProcessor( new GestureDetector(new InputHandler(gameWorld)));
        
        Gdx.input.setInputProcessor(multiplexer);
        // Catching the back key keeps Android from handling it, and render polls the key through
        // onBackPressed instead.
        Gdx.input.setCatchBackKey(true);
    }

    /**
     * Rebuilds the hint strip from the first entry of the current level's data, adding one small
     * arrow per direction code 1 to 4 in move order, so a cell's index equals its move number. It
     * also clears the wrong-move latch and hides the warning.
     */
    public void generateSolution() {
        tableHints.reset();
        labelHintWrong.setVisible(false);
        isMoveWrong = false;
        for (int i = 0; i < Levels.levels[Main.curLevel][0].length; i++) {
            int dir = Levels.levels[Main.curLevel][0][i];
            String dirName = "";
            switch (dir) {
                case 1: dirName = "up_1"; break;
                case 2: dirName = "down_1"; break;
                case 3: dirName = "left_1"; break;
                case 4: dirName = "right_1"; break;
                default: break;
            }
            // Each arrow is Main.width / 20 square with Main.width / 120 padding; at width 1080
            // that is 54 pixels with 9 on each side.
            tableHints.add(new Image(Assets.skin, dirName)).size(Main.width / 20, Main.width / 20).pad(Main.width / 120);
        }
    }

    /**
     * Adds the tutorial overlays for levels 0, 16, 32 and 48, placed relative to the character and
     * to blocks found through coordsToTotal. The world must already be set up for Main.curLevel,
     * and each call adds new actors to the Stage.
     */
    public void initTutorialGUI() {
        if (Main.curLevel == 0) {
            labelTutorial = new Label("swipe to move", new Label.LabelStyle(fontXLarge, new Color(1, 1, 1, 1)));
            // The label sits in the board area at seven ninths of its height, one ninth of the
            // width tall.
            labelTutorial.setBounds(0, (Main.height - Main.width) / 2 + Main.width * 7 / 9, Main.width, Main.width / 9);
            labelTutorial.setAlignment(Align.center);
            labelTutorial.addAction(Actions.repeat(RepeatAction.FOREVER, Actions.sequence(Actions.fadeOut(0.4f), Actions.fadeIn(0.4f))));
            stage.addActor(labelTutorial);

            tutorial1 = new Image(Assets.skin, "tutorial1");

            // The arrow sits up and to the right of the character by three quarters of its size,
            // and measures 0.26 by 0.09 of the width.
            tutorial1.setBounds(gameWorld.getCharacter().getPosX() + (gameWorld.getCharacter().getObjSize() * 3 / 4), gameWorld.getCharacter().getPosY() + (gameWorld.getCharacter().getObjSize() * 3 / 4), Main.width * 0.26f, Main.width * 0.09f);

            tutorial2 = new Image(Assets.skin, "tutorial2");
            tutorial2.setBounds(gameWorld.getBlocks().get(gameWorld.coordsToTotal(5, 2)).getPosX() + (gameWorld.getCharacter().getObjSize() * 2 / 3), gameWorld.getBlocks().get(gameWorld.coordsToTotal(5, 2)).getPosY() - (gameWorld.getCharacter().getObjSize() * 2 / 3), Main.width * 0.41f, Main.width * 0.1f);

            tutorial3 = new Image(Assets.skin, "tutorial3");
            tutorial3.setBounds(gameWorld.getBlocks().get(gameWorld.coordsToTotal(4, 4)).getPosX() - (gameWorld.getCharacter().getObjSize() * 1.8f), gameWorld.getBlocks().get(gameWorld.coordsToTotal(4, 4)).getPosY() + (gameWorld.getCharacter().getObjSize() * 3 / 4), Main.width * 0.22f, Main.width * 0.09f);

            stage.addActor(tutorial1);
            stage.addActor(tutorial2);
            stage.addActor(tutorial3);

        } else if (Main.curLevel == 16) {
            tutorial4 = new Image(Assets.skin, "tutorial4");
            tutorial4.setBounds(gameWorld.getBlocks().get(gameWorld.coordsToTotal(4, 4)).getPosX() - (gameWorld.getCharacter().getObjSize() / 3), gameWorld.getBlocks().get(gameWorld.coordsToTotal(4, 4)).getPosY() + (gameWorld.getCharacter().getObjSize()), Main.width * 0.47f, Main.width * 0.18f);
            stage.addActor(tutorial4);
        } else if (Main.curLevel == 32) {
            tutorial5 = new Image(Assets.skin, "tutorial5");
            tutorial5.setBounds(gameWorld.getBlocks().get(gameWorld.coordsToTotal(3, 4)).getPosX() + (gameWorld.getCharacter().getObjSize() / 2), gameWorld.getBlocks().get(gameWorld.coordsToTotal(3, 4)).getPosY() + (gameWorld.getCharacter().getObjSize()), Main.width * 0.4f, Main.width * 0.16f);
            stage.addActor(tutorial5);
        } else if (Main.curLevel == 48) {
            tutorial6 = new Image(Assets.skin, "tutorial6");
            tutorial6.setBounds(gameWorld.getBlocks().get(gameWorld.coordsToTotal(4, 4)).getPosX() + (gameWorld.getCharacter().getObjSize() / 3), gameWorld.getBlocks().get(gameWorld.coordsToTotal(4, 4)).getPosY() + (gameWorld.getCharacter().getObjSize()), Main.width * 0.36f, Main.width * 0.16f);
            stage.addActor(tutorial6);
        }
    }

    /**
     * Brings back overlays hidden during play when the level restarts. It dereferences the images
     * for its level, so initTutorialGUI must have created them; clearActions drops any fade still
     * queued on the label before its blink restarts.
     */
    private void resetTutorialGUI() {
        if (Main.curLevel == 0) {
            tutorial1.setVisible(true);
            tutorial2.setVisible(true);
            tutorial3.setVisible(true);
            tutorial1.addAction(Actions.fadeIn(0.2f));
            tutorial2.addAction(Actions.fadeIn(0.2f));
            tutorial3.addAction(Actions.fadeIn(0.2f));

            labelTutorial.clearActions();
            labelTutorial.addAction(Actions.repeat(RepeatAction.FOREVER, Actions.sequence(Actions.fadeOut(0.4f), Actions.fadeIn(0.4f))));
            labelTutorial.setVisible(true);
        } else if (Main.curLevel == 16) {
            // A zero-length fadeIn restores full alpha after an earlier fadeOut left the image
            // transparent.
            tutorial4.addAction(Actions.fadeIn(0.0f));
            tutorial4.setVisible(true);
        } else if (Main.curLevel == 32) {
            tutorial5.addAction(Actions.fadeIn(0.0f));
            tutorial5.setVisible(true);
        } else if (Main.curLevel == 48) {
            tutorial6.addAction(Actions.fadeIn(0.0f));
            tutorial6.setVisible(true);
        }
    }

    /**
     * Called with each move's index and whether the move matched. On level 0, the first two
     * tutorial arrows fade out and hide. With hints on, a correct move turns that move's cell into
     * the highlighted arrow, while the first wrong move empties the strip and shows the warning.
     * The latch then keeps later moves, even correct ones, from indexing cells that no longer
     * exist.
     */
    public void moved(final int moveNumber, boolean isCorrect) {
        if (Main.curLevel == 0) {
            tutorial1.addAction(Actions.sequence(Actions.fadeOut(0.2f), Actions.run(new Runnable() {
                @Override
            public void run() {
                    tutorial1.setVisible(false);
                }
            })));

            tutorial2.addAction(Actions.sequence(Actions.fadeOut(0.2f), Actions.run(new Runnable() {
                @Override
            public void run() {
                    tutorial2.setVisible(false);
                }
            })));
        }
        if (isHintActive) {
            String dirName= "";
            if (!isCorrect || isMoveWrong) {
                tableHints.reset();
                labelHintWrong.setVisible(true);
                isMoveWrong = true;
            } else {
                // For example, if entry 2 of the solution is 3, move number 2 turns cell 2 into
                // left_2.
                switch (Levels.levels[Main.curLevel][0][moveNumber]) {
                    case 1: dirName = "up_2"; break;
                    case 2: dirName = "down_2"; break;
                    case 3: dirName = "left_2"; break;
                    case 4: dirName = "right_2"; break;
                    default: break;
                }
                ((Image) tableHints.getCells().get(moveNumber).getActor()).setDrawable(Assets.skin.getDrawable(dirName));
            }
        }
    }

    /**
     * The level checks are one above those in initTutorialGUI (1, 17, 33, 49), matching the
     * handlers that find curLevel above the level being played after a finish; the last tutorial
     * overlay and the level 0 label fade out here. numStars must index Main.END_GAME_MESSAGES and
     * be at most 3 for the star loop.
     */
    public void endGame() {
        // Resets the spin to its base speed before the next level.
        spinRot = 6;
        if (Main.curLevel == 1) {
            tutorial3.addAction(Actions.sequence(Actions.fadeOut(0.2f), Actions.run(new Runnable() {
                @Override
            public void run() {
                    tutorial3.setVisible(false);
                }
            })));

            labelTutorial.addAction(Actions.sequence(Actions.fadeOut(0.2f), Actions.run(new Runnable() {
                @Override
            public void run() {
                    labelTutorial.setVisible(false);
                }
            })));
        } else if (Main.curLevel == 17) {
            tutorial4.addAction(Actions.sequence(Actions.fadeOut(0.2f), Actions.run(new Runnable() {
                @Override
            public void run() {
                    tutorial4.setVisible(false);
                }
            })));
        } else if (Main.curLevel == 33) {
            tutorial5.addAction(Actions.sequence(Actions.fadeOut(0.2f), Actions.run(new Runnable() {
                @Override
            public void run() {
                    tutorial5.setVisible(false);
                }
            })));
        } else if (Main.curLevel == 49) {
            tutorial6.addAction(Actions.sequence(Actions.fadeOut(0.2f), Actions.run(new Runnable() {
                @Override
            public void run() {
                    tutorial6.setVisible(false);
                }
            })));
        }

        labelSuccess.setText(Main.END_GAME_MESSAGES[numStars]);
        // All three top images are reset to unfilled and made transparent before the first
        // numStars are filled, so stars from an earlier result never carry over.
        for (int i = 0; i < 3; i++) {
            stars.get(i).setDrawable(Assets.skin.getDrawable("star_unfilled"));
            stars.get(i).addAction(Actions.fadeOut(0));
        }
        for (int i = 0; i < numStars; i++) {
            stars.get(i).setDrawable(Assets.skin.getDrawable("star_filled"));
        }

        // Brought to the front, the panel slides to the centre from wherever it was left. The
        // stars then fade in one at a time, each 0.2-second fade starting the next, with a star
        // sound for each if sound is on; with numStars 2 the chain stops after the second star.
        tableEndGame.toFront();
        tableEndGame.addAction(Actions.sequence(Actions.moveTo((Main.width / 2) - (Main.width * 6 / 20), tableEndGame.getY(), 0.2f), Actions.run(new Runnable() {
            @Override
            public void run() {
                if (numStars >= 1) {
                    if (Main.isSoundActive) {
                        soundStar.play(0.4f);
                    }
                    stars.get(0).addAction(Actions.sequence(Actions.fadeIn(0.2f), Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            if (numStars >= 2) {
                                if (Main.isSoundActive) {
                                    soundStar.play(0.4f);
                                }
                                stars.get(1).addAction(Actions.sequence(Actions.fadeIn(0.2f), Actions.run(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (numStars >= 3) {
                                            if (Main.isSoundActive) {
                                                soundStar.play(0.4f);
                                            }
                                            stars.get(2).addAction(Actions.fadeIn(0.2f));
                                        }
                                    }
                                })));
                            }
                        }
                    })));
                }
            }
        })));
    }

    /**
     * Draw order sets the layering: clear to the background colour, block shadows, blocks and
     * character, trail particles, header bands and text, panel shadows, and the Stage last on top.
     * The back key is polled once per frame after drawing.
     */
    public void render() {
        Gdx.gl.glClearColor(37/255f, 52/255f, 55/255f, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        renderEntityShadows();
        renderEntities();
        renderParticles();
        renderGUI();
        renderTableShadows();
        stage.act();
        stage.draw();

        onBackPressed();
    }

    private void renderEntityShadows() {
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        shapeRenderer.setColor(24/255f, 34/255f, 37/255f, 1);
        // Blocks are looked up by indexes 1 to 81, and null entries are skipped; only wall blocks
        // and the four direction types cast shadows.
        for (int i = 1; i <= 81; i++) {
            if (gameWorld.getBlocks().get(i) != null) {
                if (gameWorld.getBlocks().get(i).getType().equalsIgnoreCase("wall")||gameWorld.getBlocks().get(i).getType().equalsIgnoreCase("up")||gameWorld.getBlocks().get(i).getType().equalsIgnoreCase("down")||gameWorld.getBlocks().get(i).getType().equalsIgnoreCase("left")||gameWorld.getBlocks().get(i).getType().equalsIgnoreCase("right")) {
                    renderShadow(gameWorld.getBlocks().get(i));
                }
            }
        }
        shapeRenderer.end();
    }

    /**
     * Shadow strips are one twelfth of the block size thick and offset that much left and down. up
     * gets only the left strip, and right away from coordY 1 gets only the bottom strip. Every
     * other case gets the left strip plus the bottom strip, and the bottom strip is dropped when
     * coordY is 1. With size 120, each strip is 10 pixels thick.
     */
    private void renderShadow(Entity entity) {
        if (entity.getType().equalsIgnoreCase("up")) {
            shapeRenderer.rect(entity.getPosX() - (entity.getObjSize() / 12), entity.getPosY() - (entity.getObjSize() / 12), entity.getObjSize() / 12, entity.getObjSize());
        } else if (entity.getType().equalsIgnoreCase("right")&&entity.getCoordY() != 1) {
            shapeRenderer.rect(entity.getPosX() - (entity.getObjSize() / 12), entity.getPosY() - (entity.getObjSize() / 12), entity.getObjSize(), entity.getObjSize() / 12);
        } else {
            shapeRenderer.rect(entity.getPosX() - (entity.getObjSize() / 12), entity.getPosY() - (entity.getObjSize() / 12), entity.getObjSize() / 12, entity.getObjSize());
            if (entity.getCoordY()!=1) {
                shapeRenderer.rect(entity.getPosX() - (entity.getObjSize() / 12), entity.getPosY() - (entity.getObjSize() / 12), entity.getObjSize(), entity.getObjSize() / 12);
            }
        }
    }

    /**
     * Spawns three particles at the character's centre on each frame while the world is moving,
     * then ages every particle by one frame.
     */
    private void renderParticles() {
        if (gameWorld.isMoving()) {
            for (int i = 0; i < 3; i++) {
                Particle particle = new Particle(gameWorld.getCharacter().getPosX() + (gameWorld.getCharacter().getObjSize() / 2), gameWorld.getCharacter().getPosY() + (gameWorld.getCharacter().getObjSize() / 2), gameWorld.getCharacter().getDir());
                particles.add(particle);
            }
        }

        for (int i = 0; i < particles.size(); i++) {
            // Stepping i back after a removal stops the element shifted into slot i from being
            // skipped.
            if (particles.get(i).getDuration() <= 0) {
                particles.remove(i);
                i--;
            } else {
                particles.get(i).setDuration(particles.get(i).getDuration() - 1);
                particles.get(i).setOpacity(particles.get(i).getOpacity() - 1);
                // Each particle moves relative to the character's current position, size and
                // movement flag on every frame.
                particles.get(i).moveParticle(gameWorld.getCharacter().getPosX(), gameWorld.getCharacter().getPosY(), gameWorld.getCharacter().getObjSize(), gameWorld.isMoving());
            }
        }

        // Blending is on only for this pass, so the alpha of opacity / 20 fades particles; a
        // particle with opacity 10 draws at half alpha.
        Gdx.gl.glEnable(GL20.GL_BLEND);
        Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        for (Particle particle : particles) {
            shapeRenderer.setColor(particle.getColor().r, particle.getColor().g, particle.getColor().b, (float) particle.getOpacity() / 20);
            shapeRenderer.rect(particle.getX(), particle.getY(), particle.getR(), particle.getR());
        }
        shapeRenderer.end();
        Gdx.gl.glDisable(GL20.GL_BLEND);
    }

    /**
     * Blocks are drawn first in one batch, then the character, which is drawn only while the level
     * is not finished.
     */
    private void renderEntities() {
        batch.begin();
        for (int i = 1; i <= 81; i++) {
            if (gameWorld.getBlocks().get(i) != null) {
                if (gameWorld.getBlocks().get(i).getType().equalsIgnoreCase("door")) {
                    // The door uses region entity11 when getKeyNumber() returns 3 and entity1
                    // otherwise.
                    if (gameWorld.getKeyNumber() == 3) {
                        batch.draw(txtAtlas.findRegion("entity11"), gameWorld.getBlocks().get(i).getPosX(), gameWorld.getBlocks().get(i).getPosY(), gameWorld.getBlocks().get(i).getObjSize(), gameWorld.getBlocks().get(i).getObjSize());
                    } else {
                        batch.draw(txtAtlas.findRegion("entity1"), gameWorld.getBlocks().get(i).getPosX(), gameWorld.getBlocks().get(i).getPosY(), gameWorld.getBlocks().get(i).getObjSize(), gameWorld.getBlocks().get(i).getObjSize());
                    }
                } else if (gameWorld.getBlocks().get(i).getType().equalsIgnoreCase("warp")) {
                    // Warp blocks drop 3 degrees per frame, and once the angle is below zero it
                    // jumps back to 360; they are drawn rotated about their centre.
                    gameWorld.getBlocks().get(i).setRotation(gameWorld.getBlocks().get(i).getRotation() < 0 ? 360 : gameWorld.getBlocks().get(i).getRotation() - 3);
                    batch.draw(txtAtlas.findRegion(gameWorld.getBlocks().get(i).getFileName()), gameWorld.getBlocks().get(i).getPosX(), gameWorld.getBlocks().get(i).getPosY(), gameWorld.getBlocks().get(i).getObjSize() / 2.0f, gameWorld.getBlocks().get(i).getObjSize() / 2.0f, gameWorld.getBlocks().get(i).getObjSize(), gameWorld.getBlocks().get(i).getObjSize(), 1, 1, gameWorld.getBlocks().get(i).getRotation());
                } else {
                    batch.draw(txtAtlas.findRegion(gameWorld.getBlocks().get(i).getFileName()), gameWorld.getBlocks().get(i).getPosX(), gameWorld.getBlocks().get(i).getPosY(), gameWorld.getBlocks().get(i).getObjSize(), gameWorld.getBlocks().get(i).getObjSize());
                }
            }
        }

        if(!gameWorld.isEndGame())
        {
        //ANIMATE CHAR
        if (isCharacterGrowing) {
            // The pulse grows by Main.width / 1400 a frame until the size passes Main.width / 9,
            // then picks a divisor from 10 to 12 and shrinks to Main.width / divisor. With width
            // 1400 that is 1 pixel a frame, between about 156 and 140, 127 or 117. On the first
            // frame nextSize is still 0, so the float division gives infinity and growth begins at
            // once.
            if (charSize <= Main.width / 9) {
                charSize += Main.width / 1400f;
            } else {
                isCharacterGrowing = false;

                nextSize = random.nextInt(3) + 10;
            }
        } else {
            if (charSize >= Main.width / nextSize) {
                charSize -= Main.width / 1400f;
            } else {
                isCharacterGrowing = true;
            }
        }

        //SPIN CHAR
        if (spinDuration < 0) {
            // Every 14 frames, as the countdown runs from 12 to -1, the spin slows by one degree
            // per frame until it is back to 6.
            spinDuration = 12;
            if (spinRot > 6) {
                spinRot--;
            }
        } else {
            spinDuration--;
        }
        // Rotation grows while moving left and shrinks otherwise; only growth wraps, going from
        // 360 or more back to 0.
        gameWorld.getCharacter().setRotation((gameWorld.getCharacter().getRotation() >= 360) ? 0 : gameWorld.getCharacter().getRotation() + spinRot * ((isMovingLeft) ? 1 : -1));
        // The shadow and the sprite share size and rotation, and both are centred in a Main.width
        // / 9 cell at the character position, where Main.width / 18 is half a cell. The shadow's
        // origin is shifted by one twelfth of the object size, so it turns about a slightly offset
        // point.
        batch.draw(txtAtlas.findRegion("char_shadow"), gameWorld.getCharacter().getPosX() + (Main.width / 18) - (charSize / 2), gameWorld.getCharacter().getPosY() +  (Main.width / 18) - (charSize / 2), (charSize / 2) - (gameWorld.getCharacter().getObjSize() / 12), (charSize / 2) - (gameWorld.getCharacter().getObjSize() / 12), charSize, charSize, 1, 1, gameWorld.getCharacter().getRotation());
        batch.draw(txtAtlas.findRegion(gameWorld.getCharacter().getFileName()), gameWorld.getCharacter().getPosX() + (Main.width / 18) - (charSize / 2), gameWorld.getCharacter().getPosY() + (Main.width / 18) - (charSize / 2), charSize / 2, charSize / 2, charSize, charSize, 1, 1, gameWorld.getCharacter().getRotation());
        }
        batch.end();
    }

    /**
     * The header bands start at the board top, (H - W) / 2 + W, and step up by 2/18 of the margin
     * while each is 3/18 high, so each band overlaps the one below by 1/18 and is drawn over it;
     * the footer band is 4/18 high. With a margin of 840, a step is about 93 pixels and a band
     * about 140.
     */
    private void renderGUI() {
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        // MOVES
        shapeRenderer.setColor(234/255f, 74/255f, 94/255f, 1);
        shapeRenderer.rect(0, (Main.height - Main.width) / 2 + Main.width, Main.width, (Main.height - Main.width) * 3 / 18);
        // LEVEL
        shapeRenderer.setColor(245 / 255f, 132 / 255f, 121 / 255f, 1);
        shapeRenderer.rect(0, (Main.height - Main.width) / 2 + Main.width + (Main.height - Main.width) * 2 / 18, Main.width, (Main.height - Main.width) * 3 / 18);
        // CHAPTER
        shapeRenderer.setColor(252 / 255f, 208 / 255f, 173 / 255f, 1);
        shapeRenderer.rect(0, (Main.height - Main.width) / 2 + Main.width + (Main.height - Main.width) * 4 / 18, Main.width, (Main.height - Main.width) * 3 / 18);
        // FOOTER
        shapeRenderer.setColor(149 / 255f, 186 / 255f, 153 / 255f, 1);
        shapeRenderer.rect(0, (Main.height - Main.width) / 2 + Main.width + (Main.height - Main.width) * 6 / 18, Main.width, (Main.height - Main.width) * 4 / 18);
        shapeRenderer.end();

        batch.begin();
        glyphLayout.setText(fontXLarge, "CHAPTER");
        // Names sit at the left and values at the right, both inset by half the gap between a 2/18
        // slot and the text height. Each is drawn from the top of its visible band, moved down by
        // that inset.
        fontXLarge.draw(batch, "CHAPTER", (((Main.height - Main.width) * 2 / 18 - glyphLayout.height) / 2), (Main.height - Main.width) / 2 + Main.width + (Main.height - Main.width) * 6 / 18 - (((Main.height - Main.width) * 2 / 18 - glyphLayout.height) / 2));
        glyphLayout.setText(fontXLarge, "LEVEL");
        fontXLarge.draw(batch, "LEVEL", (((Main.height - Main.width) * 2 / 18 - glyphLayout.height) / 2), (Main.height - Main.width) / 2 + Main.width + (Main.height - Main.width) * 4 / 18 - (((Main.height - Main.width) * 2 / 18 - glyphLayout.height) / 2));
        glyphLayout.setText(fontXLarge, "MOVES");
        fontXLarge.draw(batch, "MOVES", (((Main.height - Main.width) * 2 / 18 - glyphLayout.height) / 2), (Main.height - Main.width) / 2 + Main.width + (Main.height - Main.width) * 2 / 18 - (((Main.height - Main.width) * 2 / 18 - glyphLayout.height) / 2));
        glyphLayout.setText(fontXLarge, chapter);
        fontXLarge.draw(batch, chapter, Main.width - (((Main.height - Main.width) * 2 / 18 - glyphLayout.height) / 2) - glyphLayout.width, (Main.height - Main.width) / 2 + Main.width + (Main.height - Main.width) * 6 / 18 - (((Main.height - Main.width) * 2 / 18 - glyphLayout.height) / 2));
        glyphLayout.setText(fontXLarge, level);
        fontXLarge.draw(batch, level, Main.width - (((Main.height - Main.width) * 2 / 18 - glyphLayout.height) / 2) - glyphLayout.width, (Main.height - Main.width) / 2 + Main.width + (Main.height - Main.width) * 4 / 18 - (((Main.height - Main.width) * 2 / 18 - glyphLayout.height) / 2));
        glyphLayout.setText(fontXLarge, String.valueOf(gameWorld.getNumMoves()));
        fontXLarge.draw(batch, String.valueOf(gameWorld.getNumMoves()), Main.width - (((Main.height - Main.width) * 2 / 18 - glyphLayout.height) / 2) - glyphLayout.width, (Main.height - Main.width) / 2 + Main.width + (Main.height - Main.width) * 2 / 18 - (((Main.height - Main.width) * 2 / 18 - glyphLayout.height) / 2));
        // Edge strips Main.width / 25 tall are drawn just inside the board's top edge and just
        // below its bottom edge.
        batch.draw(txtAtlas.findRegion("table_up"), 0, (Main.height - Main.width) / 2 + Main.width - (Main.width / 25), Main.width, Main.width / 25);
        batch.draw(txtAtlas.findRegion("table_down"), 0, (Main.height - Main.width) / 2 - (Main.width / 25), Main.width, Main.width / 25);
        batch.end();
    }

    /**
     * Both panels get a black shadow on every frame, even while parked off screen, so each shadow
     * follows its panel as it slides.
     */
    private void renderTableShadows() {
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        shapeRenderer.setColor(0, 0, 0, 1);
        renderShadow(tableEndGame);
        renderShadow(tableOpenHint);
        shapeRenderer.end();
    }

    private void renderShadow(Actor actor) {
        // The strips are one thirtieth of the actor width thick and run along its left and bottom
        // edges, offset outward by the same amount.
        shapeRenderer.rect(actor.getX() - (actor.getWidth() / 30), actor.getY() - (actor.getWidth() / 30), actor.getWidth() / 30, actor.getHeight());
        shapeRenderer.rect(actor.getX() - (actor.getWidth() / 30), actor.getY() - (actor.getWidth() / 30), actor.getWidth(), actor.getWidth() / 30);
    }

    /**
     * Shows the hint button with a half-second fade unless hints are already unlocked.
     */
    public void showHintButton() {
        if (buttonHint != null) {
            if (!isHintActive) {
                buttonHint.setVisible(true);
                buttonHint.addAction(Actions.fadeIn(0.5f));
            }
        }
    }

    public void hideHintButton() {
        if (buttonHint != null) {
            buttonHint.setVisible(false);
            // A zero-length fadeOut leaves the alpha at zero, so the next showHintButton fades the
            // button in from transparent.
            buttonHint.addAction(Actions.fadeOut(0.0f));
        }
    }

    /**
     * Releases only the objects this class created; assets taken from Assets.manager stay loaded.
     */
    public void dispose() {
        batch.dispose();
        stage.dispose();
        shapeRenderer.dispose();
    }

    // Back key returns to the main screen, but only once it has been released for a few frames
    private void onBackPressed() {
        // Holding the key keeps the count where it is, and a navigation restarts it at 10, so
        // another screen change needs ten more frames with the key up.
        if (Gdx.input.isKeyPressed(Input.Keys.BACK)) {
            if (backCount <= 0) {
                backCount = 10;
                if (Main.isSoundActive) {
                    soundClickBackward.play(0.3f);
                }
                ((Game)Gdx.app.getApplicationListener()).setScreen(new MainScreen(true));
            }
        } else {
            backCount--;
        }

    }

    /**
     * Simulates a tap by firing a touchDown and then a touchUp with the left button at the button,
     * so its listeners get a press and a release. The finally block returns the pooled event and
     * cancels any touch focus left by the touchDown, even if a listener throws.
     */
    private void performClick(Button button) {
        InputEvent inputEvent = Pools.obtain(InputEvent.class);
        inputEvent.reset();
        inputEvent.setButton(Input.Buttons.LEFT);
        inputEvent.setRelatedActor(button);

        try {
            inputEvent.setType(InputEvent.Type.touchDown);
            button.fire(inputEvent);
            inputEvent.setType(InputEvent.Type.touchUp);
            button.fire(inputEvent);
        } finally {
            Pools.free(inputEvent);
            this.stage.cancelTouchFocus();
        }
    }

    /**
     * Hit-tests two corner regions, each (Main.height - Main.width) / 6 deep, using the
     * coordinates as given: the left region is (Main.height - Main.width) / 7 wide and fires home,
     * and the right region is Main.width / 7 wide and fires reset.
     */
    public void onPressed(int x, int y) {
        if (x < (Main.height - Main.width) / 7 && y < (Main.height - Main.width) / 6) {
            performClick(buttonHome);
        } else if (x > Main.width - Main.width / 7 && y < (Main.height - Main.width) / 6) {
            performClick(buttonReset);
        }
    }

    /**
     * Sets the spin direction and kicks the spin to 14 degrees per frame, which renderEntities
     * then decays back to 6.
     */
    public void setMovingLeft(boolean isMovingLeft) {
        this.isMovingLeft = isMovingLeft;
        spinRot = 14;
    }

    /**
     * endGame reads this value for the message index and for the number of filled stars.
     */
    public void setNumStars(int numStars) {
        this.numStars = numStars;
    }
}
