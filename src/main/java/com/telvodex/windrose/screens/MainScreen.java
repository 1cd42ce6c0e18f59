/*
 * Runs the game's menu: a start page, a chapter list and a level grid, all built as scene2d actors
 * on one Stage that slide sideways by one screen width when the page changes. show builds every
 * table and attaches listeners, and render draws the background, a spinning sprite crossing the
 * start page, the stage and the popup shadows, then polls the Android back key. The page field
 * changes only in switchToPage, which does nothing while the error popup is up (errorStatus 1).
 * Unlock, star, sound and music state live in static fields of Main and are read when buttons are
 * built or refreshed. Picking an open level replaces this screen with a GameScreen.
 */
package com.telvodex.windrose.screens;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.telvodex.windrose.Main;
import com.telvodex.windrose.utility.Assets;

import java.util.ArrayList;
import java.util.Random;

public class MainScreen implements Screen {

	// MAIN SCREEN
	private boolean isSkipStart;
	private Stage stage;
	private Image title;
	private Button buttonStart;
	private Random random;
	private Label labelWelcome;
	private SpriteBatch batch;
	private Texture background;
	private TextureAtlas txtAtlas;
	private GlyphLayout glyphLayout;
	
	/**
	 * Direction of the current sprite trip: 0 rises from below, 1 falls from above, 2 moves right
	 * to left, 3 moves left to right. Each trip picks a value different from the previous one.
	 */
	private int dir;
	/**
	 * Bottom-left corner of the sprite in screen pixels, moved by Main.height / 40 each frame
	 * regardless of frame time.
	 */
	private int charX;
	private int charY;
	/**
	 * Rotation in degrees, stepped by 18 each frame and wrapped from 360 back to 0.
	 */
	private int charRotation;
	/**
	 * Set false once the sprite is half a screen width past the far edge, which makes the next
	 * moveChar call start a new trip.
	 */
	private boolean isCharMoving;
	
	// ASSETS
	private Music theme;
	private BitmapFont fontXLarge;
	private BitmapFont fontLarge;
	private BitmapFont fontMedium;
	private BitmapFont fontSmall;
	private Sound soundClickStart;
	private Sound soundClickForward;
	private Sound soundClickBackward;
	
	// CHAPTERS TABLE
	private Table tableChapters;
	private Label labelComingSoon;
	private Stack stackChapters;
	private TextButton buttonBackToStart;
	private int missingStars; // stars still missing to unlock the clicked chapter
	
	// LEVELS TABLE
	private Table tableLevels;
	private Stack stackLevels;
	/**
	 * Level buttons in level order, so updateButtonGraphic can restyle button i for whichever
	 * chapter is selected.
	 */
	private ArrayList<Button> levelButtons;
	private TextButton buttonBackToChapters;
	
	// FOOTER TABLE
	private Table tableFooter;
	private Button buttonRate;
	private Button buttonSound;
	private Button buttonMusic;
	
	// OTHER TABLES
	private Table tableRemoveAds;
	private Button buttonRemoveVerify;
	private Button buttonCancelRemoveAds;
	
	private Label labelError;
	private Table tableError;
	private Button buttonCancel;
	
	private int errorStatus; // 0 off 1 error
	private int page; // 0 = Start page; 1 = Chapter page; 2  = Levels page
	/**
	 * Frames left before another back-key press is handled. It counts down only on frames where
	 * the key is up, and resets to 10 after a handled press.
	 */
	private int backCount = 10;
	private int logoCount = 0;// counts taps on the logo
	/**
	 * Draws the filled shadow strips for the popup tables after the stage.
	 */
	private ShapeRenderer shapeRenderer;

	/**
	 * Only creates actors and fetches already-loaded assets from Assets.manager; sizes, children,
	 * positions and listeners are set in show. isSkipStart true opens straight onto the chapters
	 * page.
	 */
	public MainScreen(boolean isSkipStart) {
		this.isSkipStart = isSkipStart;

		stage = new Stage();
		title = new Image(Assets.skin, "logo");
		// The atlas supplies the spinning sprite region drawn in moveChar.
		txtAtlas = Assets.manager.get("graphics/WindrosePack.pack",	TextureAtlas.class);
		background = Assets.manager.get("graphics/start_bg.jpg",	Texture.class);

		random = new Random();
		buttonStart = new Button(Assets.skin, "button_start");
		batch = new SpriteBatch();
		glyphLayout = new GlyphLayout();
		
		// ASSETS
		fontXLarge = Assets.manager.get("fontXLarge.ttf", BitmapFont.class);
		fontLarge = Assets.manager.get("fontLarge.ttf", BitmapFont.class);
		fontMedium = Assets.manager.get("fontMedium.ttf", BitmapFont.class);
		fontSmall = Assets.manager.get("fontSmall.ttf", BitmapFont.class);

		// CHAPTERS/LEVELS SETUP
		tableChapters = new Table();
		stackChapters = new Stack();
		tableLevels = new Table();
		stackLevels = new Stack();
		levelButtons = new ArrayList<>();

		// MISC. SETUP
		tableFooter = new Table();
		buttonRate = new Button(Assets.skin, "button_rate");
		buttonMusic = new Button(Assets.skin, "button_music_off");
		buttonSound = new Button(Assets.skin, "button_snd_off");
		tableRemoveAds = new Table();
		buttonRemoveVerify = new Button(Assets.skin, "button_ok");
		buttonCancelRemoveAds = new Button(Assets.skin, "button_cancel");
		tableError = new Table();
		buttonCancel = new Button(Assets.skin, "button_cancel_wide");
		shapeRenderer = new ShapeRenderer();

		// BGM & SOUND EFFECTS
		theme = Assets.manager.get("sounds/theme.mp3", Music.class);
		soundClickStart = Assets.manager.get("sounds/click_start.wav", Sound.class);
		soundClickForward = Assets.manager.get("sounds/click_forward.wav", Sound.class);
		soundClickBackward = Assets.manager.get("sounds/click_backward.wav", Sound.class);
	}

	@Override
	public void show() {
		Main.androidHandler.hideBannerAds();
		// Every page is laid out at once: chapters, levels and footer wait one screen width to the
		// right (x starts at Main.width) and the popups one screen width to the left, so page
		// changes are pure horizontal slides. Main.width is integral (it is stored into an int
		// below), so terms like Main.width / 2 use integer division. The logo is 84% of the width,
		// centered above the start button, and switchToPage returns it to this same y.
		title.setBounds(Main.width / 2 - Main.width * 0.84f / 2,
				Main.height / 2 + Main.width * 3 / 10 + (Main.height - Main.width) / 10 - 10,
				Main.width * 0.84f, Main.width * 0.17f);
		// Start button is a square one third of the width, centered on the screen.
		buttonStart.setBounds(Main.width / 2 - Main.width / 6, Main.height / 2 - Main.width / 6, Main.width / 3, Main.width / 3);
		// The randomly chosen message is measured with glyphLayout so its label can be centered
		// horizontally by hand.
		String welcomeMessage = Main.WELCOME_MESSAGES[random.nextInt(Main.WELCOME_MESSAGES.length)];
		glyphLayout.setText(fontLarge, welcomeMessage);
		labelWelcome = new Label(welcomeMessage,
				new Label.LabelStyle(fontLarge, new Color(0.3137255f, 0.40784314f, 0.41568628f, 1.0f)));
		labelWelcome.setAlignment(Align.center);
		
		// Position/animate labelWelcome
		labelWelcome.setPosition(Main.width / 2 - glyphLayout.width / 2,
				Main.height / 2 - Main.width * 4 / 10 - Main.width * 12 / 125 - Main.width / 25);
		// Blinks forever with a one-second fade cycle; switchToPage clears this when leaving the
		// start page and adds a new one on return.
		labelWelcome.addAction(Actions.repeat(RepeatAction.FOREVER,
				Actions.sequence(Actions.fadeOut(0.5f), Actions.fadeIn(0.5f))));
		stage.addActor(title);
		stage.addActor(buttonStart);
		stage.addActor(labelWelcome);

		// Position buttonBackToStart
		TextButton.TextButtonStyle buttonBackToStartStyle = new TextButton.TextButtonStyle();
		buttonBackToStartStyle.font = fontMedium;
		buttonBackToStartStyle.fontColor = new Color(0.9019608f, 0.9019608f, 0.9019608f, 0.6f);
		buttonBackToStartStyle.downFontColor = new Color(0.9019608f, 0.9019608f, 0.9019608f, 1);
		buttonBackToStart = new TextButton("start", buttonBackToStartStyle);
		glyphLayout.setText(fontMedium, "start");
		buttonBackToStart.setBounds(Main.width + Main.width / 2 - Main.width * 10 / 44 - glyphLayout.width,
				Main.width + (Main.height - Main.width) / 2 - Main.width * 3 / 40 - Main.width * 100 / 530 * 3 / 5 + Main.width * 50 / 530
						- glyphLayout.height * 3 / 5, glyphLayout.width, glyphLayout.height);

		// Position/style tableChapters
		stackChapters.setBounds(Main.width + Main.width / 2 - Main.width * 10 / 44,
				Main.width + (Main.height - Main.width) / 2 - Main.width * 100 / 530, Main.width * 10 / 22,
				Main.width * 100 / 530);
		Label labelChapters = new Label("chapters",
				new Label.LabelStyle(fontLarge, new Color(1, 1, 1, 1)));
		labelChapters.setAlignment(Align.center);
		stackChapters.add(new Image(Assets.skin, "header_bg"));
		stackChapters.add(labelChapters);

		// Square table one screen wide, parked one screen width right and lowered by a sixth of
		// the width below the vertically centered square.
		tableChapters.setBounds(Main.width, (Main.height - Main.width) / 2 - Main.width / 6,
				Main.width, Main.width);
		tableChapters.setFillParent(false);
		stage.addActor(buttonBackToStart);
		stage.addActor(stackChapters);
		stage.addActor(tableChapters);

		// Add label to indicate that there will be more chapters coming soon
		labelComingSoon = new Label("more coming soon",
				new Label.LabelStyle(fontSmall, new Color(1, 1, 1, 1)));
		labelComingSoon.setAlignment(Align.center);
		labelComingSoon.setWrap(true);

		// Position buttonBackToChapters
		TextButton.TextButtonStyle buttonBackToChaptersStyle = new TextButton.TextButtonStyle();
		buttonBackToChaptersStyle.font = fontMedium;
		buttonBackToChaptersStyle.fontColor = new Color(0.9019608f, 0.9019608f, 0.9019608f, 0.6f);
		buttonBackToChaptersStyle.downFontColor = new Color(0.9019608f, 0.9019608f, 0.9019608f, 1);
		buttonBackToChapters = new TextButton("chapters", buttonBackToChaptersStyle);
		glyphLayout.setText(fontMedium, "chapters");
		buttonBackToChapters.setBounds(Main.width + Main.width / 2 - Main.width * 10 / 44 - glyphLayout.width,
				Main.width + (Main.height - Main.width) / 2 - Main.width * 100 / 530 + Main.width * 50 / 530 - glyphLayout.height * 3 / 5,
				glyphLayout.width, glyphLayout.height);

		// Position/style tableLevels
		stackLevels.setBounds(Main.width + Main.width / 2 - Main.width * 10 / 44,
				Main.width + (Main.height - Main.width) / 2 - Main.width * 100 / 530, Main.width * 10 / 22,
				Main.width * 100 / 530);

		Label labelLevels = new Label("levels",
				new Label.LabelStyle(fontLarge, new Color(1, 1, 1, 1)));
		labelLevels.setAlignment(Align.center);
		stackLevels.add(new Image(Assets.skin, "header_bg"));
		stackLevels.add(labelLevels);

		// Levels table sits higher than the chapter table (Main.width / 12 instead of Main.width /
		// 6 below center) and pads its top by a fifth of the spare vertical space.
		tableLevels.setBounds(Main.width, (Main.height - Main.width) / 2 - Main.width / 12,
				Main.width, Main.width);
		tableLevels.setFillParent(false);
		tableLevels.padTop((Main.height - Main.width) / 5);
		stage.addActor(buttonBackToChapters);
		stage.addActor(stackLevels);
		stage.addActor(tableLevels);

		// Position tableFooter
		tableFooter.setBounds(Main.width, 0, Main.width,
				(Main.height - Main.width)
						* 3 / 10);
		tableFooter.row().expandX();

		// Sub-footer for buttons relating to sound/music
		Table tableFooterRight = new Table();
		tableFooter.add(buttonRate).size(Main.width * 0.1f, Main.width * 0.1f).pad(Main.width / 15).left();
		tableFooterRight.add(buttonSound).size(Main.width * 0.1f, Main.width * 0.1f);
		tableFooterRight.add(buttonMusic).size(Main.width * 0.1f, Main.width * 0.1f)
				.padRight(Main.width / 15).padLeft(Main.width / 30);
		tableFooter.add(tableFooterRight).right();
		tableFooter.setFillParent(false);
		tableFooter.setVisible(false);

		// The constructor gives both toggles their off style; here they are matched to Main's
		// current flags before the first draw.
		if(Main.isSoundActive)
			buttonSound.setStyle(Assets.skin.get("button_snd_on", Button.ButtonStyle.class));
		else
			buttonSound.setStyle(Assets.skin.get("button_snd_off", Button.ButtonStyle.class));

		if(Main.isMusicActive)
			buttonMusic.setStyle(Assets.skin.get("button_music_on", Button.ButtonStyle.class));
		else
			buttonMusic.setStyle(Assets.skin.get("button_music_off", Button.ButtonStyle.class));

		stage.addActor(tableFooter);

		// Position tableError
		int tableEndSize = Main.width * 6 / 10;
		tableError.setBounds(-Main.width + Main.width / 2 - tableEndSize / 2,
				Main.height / 2 - tableEndSize / 2, tableEndSize, tableEndSize);
		tableError.setSkin(Assets.skin);
		tableError.setBackground("table_bg");
		tableError.setFillParent(false);
		labelError = new Label("", new Label.LabelStyle(fontLarge, new Color(1, 1, 1, 1)));
		labelError.setWrap(true);
		labelError.setAlignment(Align.center);
		tableError.row().expandX().fillX();
		// First row holds the wrapped message, second row the wide cancel button across the full
		// table width.
		tableError.add(labelError).size(tableEndSize * 4 / 5, Main.width * 10 / 25).fillX();
		tableError.row().expandY().fillX();
		tableError.add(buttonCancel).size(tableEndSize, tableEndSize * 7 / 20);
		stage.addActor(tableError);

		// Position tableRemoveAds
		tableRemoveAds.setBounds(-Main.width + Main.width / 2 - tableEndSize / 2,
				Main.height / 2 - tableEndSize / 2, tableEndSize, tableEndSize);
		tableRemoveAds.setSkin(Assets.skin);
		tableRemoveAds.setBackground("table_bg");
		tableRemoveAds.setFillParent(false);
		Label labelRemoveAds = new Label("Do you want to remove ads and get unlimited solutions?",
				new Label.LabelStyle(fontLarge, new Color(1, 1, 1, 1)));
		labelRemoveAds.setWrap(true);
		labelRemoveAds.setAlignment(Align.center);
		// colspan(2) lets the question span both buttons of the second row, which split the width
		// evenly.
		tableRemoveAds.row().colspan(2).expandX().fillX();
		tableRemoveAds.add(labelRemoveAds).size(tableEndSize * 4 / 5, Main.width * 10 / 25).fillX();
		tableRemoveAds.row().expandY().fillX();
		tableRemoveAds.add(buttonRemoveVerify).size(tableEndSize / 2, tableEndSize * 7 / 20);
		tableRemoveAds.add(buttonCancelRemoveAds).size(tableEndSize / 2, tableEndSize * 7 / 20);
		stage.addActor(tableRemoveAds);

		// Runs after the tables above exist, because initButtonListeners adds level and chapter
		// rows to them.
		initButtonListeners();

		// The stage receives touches, and catching the back key keeps Android from closing the app
		// so onBackPressed can handle it per page.
		Gdx.input.setInputProcessor(stage);
		Gdx.input.setCatchBackKey(true);
		
		// When skipping the start page, the chapter page opens at once and the theme is not
		// started here; otherwise the theme plays looping if music is enabled.
		if (isSkipStart)
			switchToPage(1);
		else if (Main.isMusicActive) {
			theme.play();
			theme.setLooping(true);
		}
	}

	@Override
	public void render(float delta) {
		// Draw order is background, sprite, stage, then popup shadows, so the sprite passes behind
		// the menu actors.
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		
		// Draw background image
		batch.disableBlending();
		batch.begin();
		batch.draw(background, 0, 0, Main.width, Main.height);
		batch.end();
		batch.enableBlending();
		
		// Move character entity across screen
		moveChar();

		stage.act();
		stage.draw();

		renderTableShadows();
		// The back key is polled each frame rather than handled through an input listener.
		onBackPressed();
	}
	
	/**
	 * Runs only on the start page. With no trip active it picks a new direction, never the
	 * previous one; since dir starts at 0, the first trip is 1, 2 or 3. The sprite starts one
	 * sprite size (Main.width / 9) outside the matching edge, at a random spot along that edge
	 * that keeps it within the screen's span.
	 */
	private void moveChar() {
		if (!isCharMoving && page == 0) {
			isCharMoving = true;
			int olddir = dir;
			while (dir == olddir)
				dir = random.nextInt(4);

			if (dir == 0) {
				charX = random.nextInt(Main.width - Main.width / 9);
				charY = -Main.width / 9;
			} else if (dir == 1) {
				charX = random.nextInt(Main.width - Main.width / 9);
				charY = Main.height;
			} else if (dir == 2) {
				charY = random.nextInt(Main.height - Main.width / 9);
				charX = Main.width;
			} else if (dir == 3) {
				charY = random.nextInt(Main.height - Main.width / 9);
				charX = -Main.width / 9;
			}
		}
		
		// Each frame moves the sprite Main.height / 40 pixels. For example, at 900 by 1600 a
		// bottom-to-top trip runs from y = -100 to 2050, 2150 pixels at 40 per frame, about 54
		// frames.
		if (page == 0) {
			if (dir == 0) {
				charY = charY + Main.height / 40;
				if (charY >= Main.height + Main.width / 2)
					isCharMoving = false;
			} else if (dir == 1) {
				charY = charY - Main.height / 40;
				if (charY <= -Main.width / 9 - Main.width / 2)
					isCharMoving = false;
			} else if (dir == 2) {
				charX = charX - Main.height / 40;
				if (charX <= -Main.width / 9 - Main.width / 2)
					isCharMoving = false;
			} else if (dir == 3) {
				charX = charX + Main.height / 40;
				if (charX >= Main.width + Main.width / 2)
					isCharMoving = false;
			}
			
			// Steps 0, 18, ..., 360, then back to 0.
			charRotation = (charRotation < 360) ? charRotation + 18 : 0;
			batch.begin();
			// The origin Main.width / 18 is half the drawn size Main.width / 9, so the sprite
			// spins about its center.
			batch.draw(txtAtlas.findRegion("entity0"),
					charX,
					charY,
					Main.width / 18.0f,
					Main.width / 18.0f,
					Main.width / 9,
					Main.width / 9,
					1.0f, 1.0f,
					charRotation);
			batch.end();
		}
	}

	/**
	 * Wires every button and builds the level grid and the chapter list. Main's unlock and star
	 * state is read here once, so chapter buttons show the state from when show ran.
	 */
	private void initButtonListeners() {
		// Title listener: after enough taps, opens code redemption
		title.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// logoCount never resets, so the 21st tap and every later one call reedemCode.
				logoCount++;
				if(logoCount > 20) {
					Main.androidHandler.reedemCode();
				}
			}
		});

		// START Screen Listener: Switches to Chapters Screen.
		buttonStart.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				switchToPage(1);
				if (Main.isSoundActive)
					soundClickStart.play(0.4f);
			}
		});
		
		

		// START Listener: Switches to Start Screen.
		buttonBackToStart.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				switchToPage(0);
				// The click sound is skipped while the error popup is up, since switchToPage
				// ignores the request then.
				if (Main.isSoundActive && errorStatus == 0)
					soundClickBackward.play(0.3f);
			}
		});

		// CHAPTER Listener: Switches to Chapters Screen.
		buttonBackToChapters.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				switchToPage(1);
				// Same rule as the start back button: no sound while the error popup blocks the
				// switch.
				if (Main.isSoundActive && errorStatus == 0)
					soundClickBackward.play(0.3f);
			}
		});

		// Rate Listener
		buttonRate.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Unlike the other clicks, this one plays at full volume.
				Main.androidHandler.rateApp();
				if (Main.isSoundActive)
					soundClickForward.play();
			}
		});

		// Remove Ads Button Listeners
		buttonRemoveVerify.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (Main.isSoundActive)
					soundClickForward.play(0.3f);
				// Slides the popup right past the screen over 0.2 s, then parks it at x =
				// -Main.width so it sits to the left again.
				tableRemoveAds.addAction(Actions.sequence(
						Actions.moveTo(Main.width + Main.width / 2 - Main.width * 6 / 20,
								tableRemoveAds.getY(), 0.2f),
						Actions.run(new Runnable() {
							@Override
							public void run() {
								tableRemoveAds.setX(-Main.width);
							}
						})));
			}
		});
		buttonCancelRemoveAds.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (Main.isSoundActive)
					soundClickBackward.play(0.3f);
				// Dismisses the popup exactly like the confirm button, but with the backward click
				// sound.
				tableRemoveAds.addAction(Actions.sequence(
						Actions.moveTo(Main.width + Main.width / 2 - Main.width * 6 / 20,
								tableRemoveAds.getY(), 0.2f),
						Actions.run(new Runnable() {
							@Override
							public void run() {
								tableRemoveAds.setX(-Main.width);
							}
						})));
			}
		});

		// Music/Sound Listeners
		buttonMusic.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (Main.isSoundActive)
					soundClickForward.play(0.3f);

				// If music is on --> off; else off --> on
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
		buttonSound.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// The click plays before the toggle and regardless of the sound flag, so switching
				// off and switching on are both heard.
				soundClickForward.play(0.3f);

				// If sound is on --> off; else off --> on
				if (Main.isSoundActive) {
					Main.updateSound(false);
					buttonSound.setStyle(Assets.skin.get("button_snd_off", Button.ButtonStyle.class));
				} else {
					Main.updateSound(true);
					buttonSound.setStyle(Assets.skin.get("button_snd_on", Button.ButtonStyle.class));
				}
			}
		});

		// Error Cancel Listener
		buttonCancel.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// showError(0) slides the popup out only when one is showing.
				showError(0);
				if (Main.isSoundActive)
					soundClickBackward.play(0.3f);
			}
		});

		// Level Buttons Listener
		for (int i = 0; i < Main.NUM_LEVELS_PER_CHAPTER; i++) {
			Button button = new Button(Assets.skin, "button_frame");
			Label labelLevel = new Label(Integer.toString(i + 1),
					new Label.LabelStyle(fontXLarge, new Color(0.08235294f, 0.1254902f, 0.13725491f, 1)));
			labelLevel.setAlignment(Align.center);
			button.setUserObject(labelLevel);
			button.stack(labelLevel).expand().fill();
			button.row();

			Table tableStars = new Table();
			tableStars.add(new Image(Assets.skin, "star_unfilled_lvl"))
					.width(Main.width / 32).height(Main.width / 32);
			tableStars
					.add(new Image(Assets.skin, "star_unfilled_lvl"))
					.width(Main.width / 32).height(Main.width / 32)
					.padLeft(Main.width / 100).padRight(Main.width / 100);
			tableStars.add(new Image(Assets.skin, "star_unfilled_lvl"))
					.width(Main.width / 32).height(Main.width / 32);
			tableStars.padBottom(Main.width / 25);
			button.add(tableStars).height(Main.width / 22);

			final int buttonLevel = i;
			button.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					if (Main.isSoundActive)
						soundClickForward.play(0.3f);

					// The level's global index is buttonLevel + curChapter *
					// NUM_LEVELS_PER_CHAPTER; for example, button 2 in chapter index 1 is index
					// NUM_LEVELS_PER_CHAPTER + 2 and opens only if that is at most levelUnlocked.
					// Setting the new screen hides this one, and hide disposes it.
					if (buttonLevel + Main.curChapter * Main.NUM_LEVELS_PER_CHAPTER <= Main.levelUnlocked) {
						Main.curLevel = Main.curChapter * Main.NUM_LEVELS_PER_CHAPTER + buttonLevel;
						((Game) Gdx.app.getApplicationListener()).setScreen(new GameScreen());
					}
				}
			});

			levelButtons.add(button);
			tableLevels.add(button).size(Main.width / 6, Main.width / 6)
					.pad(Main.width / 50);
			// A new row starts after every fourth button, so levels form a grid four wide.
			if ((i + 1) % 4 == 0)
				tableLevels.row();
		}

		// Chapter Buttons Listeners
		for (int i = 0; i < Main.NUM_CHAPTERS; i++) {
			// Adds the digit in levelStars for each level of chapter i; for example, digits 3, 2
			// and 0 give 5 stars.
			int chapterStar = 0;
			for (int j = i * Main.NUM_LEVELS_PER_CHAPTER;
					j <= i * Main.NUM_LEVELS_PER_CHAPTER + Main.NUM_LEVELS_PER_CHAPTER - 1; j++) {
				chapterStar += Character.getNumericValue(Main.levelStars.charAt(j));
			}
			Button button;
			// The chapter equal to chapterUnlocked, the newest open one, gets the frame3 style,
			// more top padding and a larger cell.
			if (i == Main.chapterUnlocked)
				button = new Button(Assets.skin, "button_frame3");
			else
				button = new Button(Assets.skin, "button_frame");
			button.top().padTop(Main.chapterUnlocked == i ? Main.width / 30 : Main.width / 100);
			String chapterText;
			// Open chapters show their number and earned stars over a fixed 48. Locked ones show a
			// lock and the threshold from NUM_STARS_NEEDED_TO_UNLOCK_CHAPTERS[i - 1]; that index
			// is valid only while chapterUnlocked is at least 0, which keeps chapter 0 open.
			if (Main.chapterUnlocked >= i) {
				Label labelChapter = new Label(Integer.toString(i + 1),
						new Label.LabelStyle(fontXLarge, new Color(0.08235294f, 0.1254902f, 0.13725491f, 1.0f)));
				labelChapter.setAlignment(Align.center);
				button.stack(labelChapter).size(Main.width / 12, Main.width / 12).colspan(2);
				chapterText = chapterStar + "/48";
			} else {
				button.stack(new Image(Assets.skin, "lock")).size(Main.width / 14, Main.width / 14 * 1.25f)
						.colspan(2)
						.padTop(Main.width / 45);
				chapterText = Integer.toString(Main.NUM_STARS_NEEDED_TO_UNLOCK_CHAPTERS[i - 1]);
			}

			button.row();
			Label labelChapter = new Label(chapterText,
					new Label.LabelStyle(fontSmall, new Color(1, 1, 1, 1)));
			button.add(new Image(Assets.skin, "star_filled_lvl")).size(Main.width / 30, Main.width / 30);
			button.add(labelChapter);

			final int buttonChapter = i;
			button.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					// Opening a chapter refreshes every level button for the new curChapter before
					// sliding to the level page.
					if (Main.chapterUnlocked >= buttonChapter) {
						Main.curChapter = buttonChapter;
						for (int i = 0; i < Main.NUM_LEVELS_PER_CHAPTER; i++)
							updateButtonGraphic(i);
						switchToPage(2);
						if (Main.isSoundActive)
							soundClickForward.play(0.3f);
					} else {
						// For a locked chapter, sums stars over all levels from the first chapter
						// through the clicked one, (buttonChapter + 1) * NUM_LEVELS_PER_CHAPTER
						// digits, and shows the gap to that chapter's threshold in the error
						// popup.
						int chapterStar = 0;
						for (int i = 0; i <= (buttonChapter + 1) * Main.NUM_LEVELS_PER_CHAPTER - 1; i++)
							chapterStar += Character.getNumericValue(Main.levelStars
									.charAt(i));
						missingStars = Main.NUM_STARS_NEEDED_TO_UNLOCK_CHAPTERS[buttonChapter - 1] - chapterStar;
						labelError.setText("You need " + missingStars
								+ " more stars to unlock this chapter.");
						showError(1);
						if (Main.isSoundActive)
							soundClickBackward.play(0.3f);
					}
				}
			});

			if (i == Main.chapterUnlocked)
				tableChapters.add(button).size(Main.width * 0.22f, Main.width * 0.22f)
						.pad(Main.width / 50);
			else
			tableChapters.add(button).size(Main.width * 0.18f, Main.width * 0.18f).pad(Main.width / 50);

			// Open chapters show an image named info_ch plus the 1-based chapter number.
			if (i <= Main.chapterUnlocked)
				tableChapters.add(
						new Image(Assets.skin, "info_ch" + (i + 1)))
						.size(Main.width * 0.6f, Main.width * 0.22f)
						.padLeft(Main.width / 100).row();
			else
				tableChapters
						.add(new Label("???", new Label.LabelStyle(fontLarge, new Color(1, 1, 1, 1))))
						.padLeft(Main.width / 60).row();
			
			// Add 'more coming soon' label below the last chapter
			if(i == Main.NUM_CHAPTERS - 1)
				tableChapters.add(labelComingSoon).colspan(2).size(Main.width/2, Main.width/40).pad(Main.width/100);
		}
	}

	/**
	 * Restyles level button i for curChapter. A level at or below levelUnlocked shows its number
	 * and stars, and the level equal to levelUnlocked with no stars yet gets frame2 as the next to
	 * play. Higher levels hide the number and stars and use the locked style.
	 */
	private void updateButtonGraphic(int i) {
		if (Main.curChapter * Main.NUM_LEVELS_PER_CHAPTER + i <= Main.levelUnlocked) {
			if (Main.curChapter * Main.NUM_LEVELS_PER_CHAPTER + i == Main.levelUnlocked
					&& Character.getNumericValue(Main.levelStars
							.charAt(Main.curChapter * Main.NUM_LEVELS_PER_CHAPTER + i)) == 0) {
				levelButtons.get(i).setStyle(
						Assets.skin.get("button_frame2", Button.ButtonStyle.class));
				((Label) levelButtons.get(i).getUserObject()).setColor(0.09019608f, 0.13333334f, 0.14901961f, 1);
			} else {
				levelButtons.get(i).setStyle(
						Assets.skin.get("button_frame", Button.ButtonStyle.class));
				((Label) levelButtons.get(i).getUserObject()).setColor(0.08235294f, 0.1254902f, 0.13725491f, 1);
			}
			
			((Label) levelButtons.get(i).getUserObject()).setVisible(true);
			levelButtons.get(i).getCells().get(1).getActor().setVisible(true);
			
			// All three stars are reset to unfilled first, because the button was last styled for
			// another chapter; then the first n are filled. Here n is the level's digit in
			// levelStars and must be 0 to 3, since the star table has three cells.
			for (int j = 0; j < 3; j++)
				((Image) ((Table) levelButtons.get(i).getCells()
						.get(1).getActor()).getCells().get(j).getActor())
						.setDrawable(Assets.skin.getDrawable("star_unfilled_lvl"));
			for (int j = 0;
					j < Character.getNumericValue(Main.levelStars
							.charAt(Main.curChapter * Main.NUM_LEVELS_PER_CHAPTER + i));
					j++)
				((Image) ((Table) levelButtons.get(i).getCells()
						.get(1).getActor()).getCells().get(j).getActor())
						.setDrawable(Assets.skin.getDrawable("star_filled_lvl"));
		} else {
			((Label) levelButtons.get(i).getUserObject()).setVisible(false);
			levelButtons.get(i).getCells().get(1).getActor().setVisible(false);
			levelButtons.get(i).setStyle(
					Assets.skin.get("level_locked",
							Button.ButtonStyle.class));
		}
	}

	/**
	 * Slides actors between pages, but only while no error popup is showing. Animations exist for
	 * 0 to 1, 1 to 0, 1 to 2 and 2 to 1: forward moves slide left and back moves slide right, and
	 * moveActor hides actors that leave.
	 */
	private void switchToPage(int newPage) {
		if (errorStatus == 0) {
			// Switch-screen animations between Start, Chapters and Levels pages
			if (page == 0 && newPage == 1) {
				title.addAction(Actions.moveTo(title.getX(),
								Main.width + (Main.height - Main.width) / 2 + (Main.height - Main.width) / 4
										- (Main.height - Main.width) / 10, 0.2f));
				// Once hidden after the fade, the start button no longer receives touches.
				buttonStart.addAction(Actions.sequence(Actions.fadeOut(0.2f), Actions.run(new Runnable() {
							@Override
							public void run() {
								buttonStart.setVisible(false);
							}
						})));
				moveActor(tableChapters, true, true);
				moveActor(stackChapters, true, true);
				moveActor(buttonBackToStart, true, true);
				moveActor(tableFooter, true, true);
				// clearActions stops the endless blink so that a later fade-in cannot override
				// this fade-out.
				labelWelcome.clearActions();
				labelWelcome.addAction(Actions.fadeOut(0.2f));
			} else if (page == 1 && newPage == 0) {
				title.addAction(Actions.moveTo(title.getX(),
						Main.height / 2 + Main.width * 3 / 10 + (Main.height - Main.width) / 10 - 10, 0.2f));
				buttonStart.setVisible(true);
				buttonStart.addAction(Actions.fadeIn(0.3f));
				moveActor(tableChapters, false, false);
				moveActor(stackChapters, false, false);
				moveActor(buttonBackToStart, false, false);
				moveActor(tableFooter, false, false);
				// The new cycle fades in first, because the label was left faded out.
				labelWelcome.addAction(Actions.repeat(RepeatAction.FOREVER, Actions.sequence(Actions.fadeIn(0.5f),
						Actions.fadeOut(0.5f))));
			} else if (page == 1 && newPage == 2) {
				moveActor(tableChapters, true, false);
				moveActor(stackChapters, true, false);
				moveActor(buttonBackToStart, true, false);
				moveActor(tableLevels, true, true);
				moveActor(stackLevels, true, true);
				moveActor(buttonBackToChapters, true, true);
			} else if (page == 2 && newPage == 1) {
				moveActor(tableLevels, false, false);
				moveActor(stackLevels, false, false);
				moveActor(buttonBackToChapters, false, false);
				moveActor(tableChapters, false, true);
				moveActor(stackChapters, false, true);
				moveActor(buttonBackToStart, false, true);
			}
			page = newPage;
		}
	}

	/**
	 * Shifts an actor one screen width from its current x over 0.2 s, left or right. An incoming
	 * actor is made visible before it slides, and an outgoing one is hidden only when the slide
	 * ends, so it stays drawn while moving. The target is computed from x at the moment of the
	 * call.
	 */
	private void moveActor(final Actor actor, boolean isDirectionLeft, final boolean isComing) {
		if (isComing)
			actor.setVisible(true);
		float x = actor.getX();
		actor.addAction(Actions.sequence(Actions.moveTo(
				(isDirectionLeft) ? -Main.width + x
						: Main.width + x,
				actor.getY(), 0.2f), Actions.run(new Runnable() {
			@Override
			public void run() {
				if (!isComing)
					actor.setVisible(false);
			}
		})));
	}

	/**
	 * Status 1 slides the error popup from the left to the center; status 0 slides it right off
	 * the screen, then parks it at x = -Main.width. A request for the status already set starts no
	 * animation, and errorStatus always takes the new value.
	 */
	private void showError(int status) {
		if (errorStatus == 0 && status == 1) {
			tableError.addAction(Actions.moveTo(Main.width / 2 - Main.width * 6 / 20,
							tableError.getY(), 0.2f));
		} else if (errorStatus == 1 && status == 0) {
			tableError.addAction(Actions.sequence(Actions.moveTo(
					Main.width + Main.width / 2 - Main.width * 6 / 20,
					tableError.getY(), 0.2f),
					Actions.run(new Runnable() {
						@Override
						public void run() {
							tableError.setX(-Main.width);
						}
					})));
		}
		errorStatus = status;
	}

	/**
	 * Shadows are drawn for both popups every frame; while a popup is off-screen, its strips are
	 * off-screen too.
	 */
	private void renderTableShadows() {
		shapeRenderer.begin(ShapeType.Filled);
		shapeRenderer.setColor(0, 0, 0, 1);
		renderShadow(tableError);
		renderShadow(tableRemoveAds);
		shapeRenderer.end();
	}

	/**
	 * Two black strips, each one thirtieth of the table width thick, lie along the left and bottom
	 * edges and are shifted down and left by that thickness. For a 540-pixel table the strips are
	 * 18 pixels thick.
	 */
	private void renderShadow(Actor actor) {
		shapeRenderer.rect(actor.getX() - actor.getWidth() / 30, actor.getY()
				- actor.getWidth() / 30, actor.getWidth() / 30,
				actor.getHeight());
		shapeRenderer.rect(actor.getX() - actor.getWidth() / 30, actor.getY()
				- actor.getWidth() / 30, actor.getWidth(), actor.getWidth() / 30);
	}

	/**
	 * With the key down and backCount at 0 or below, this goes back one page, or exits on the
	 * start page, then closes any error popup. switchToPage ignores requests while the popup is up
	 * and runs before showError(0), so with the popup open on the chapter page a press only closes
	 * it. Frames with the key up count backCount down, so about 10 must pass between handled
	 * presses.
	 */
	private void onBackPressed() {
		if (Gdx.input.isKeyPressed(Keys.BACK)) {
			if (backCount <= 0) {
				backCount = 10;
				if (page == 1)
					switchToPage(0);
				else if (page == 2)
					switchToPage(1);
				else if(page == 0)
					Gdx.app.exit();
				if (errorStatus != 0)
					showError(0);
				if (Main.isSoundActive)
					soundClickBackward.play(0.3f);
			}
		} else
			backCount--;
	}

	@Override
	public void resize(int width, int height) {
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}

	/**
	 * Disposes on hide, so this instance cannot be shown again; a later visit needs a new
	 * MainScreen.
	 */
	@Override
	public void hide() {
		dispose();
	}

	@Override
	public void dispose() {
		// Fonts, textures, sounds and music came from Assets.manager and are not disposed here.
		stage.dispose();
		batch.dispose();
		shapeRenderer.dispose();
	}

}
