/*
 * Keeps one global AssetManager and Skin for the game. load queues the texture atlas, a
 * background, music, sound effects and six sizes of one TrueType font. isLoaded advances the queue
 * by one step per call. setSkin builds the skin from the loaded atlas. The calls must come in this
 * order: resetManager, load, isLoaded repeatedly until it returns true, then setSkin.
 */
package com.telvodex.windrose.utility;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGeneratorLoader;
import com.badlogic.gdx.graphics.g2d.freetype.FreetypeFontLoader;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.telvodex.windrose.Main;

public class Assets {
    /**
     * Reference screen heights in pixels used for size scaling.
     */
    private static final int HEIGHT_IPHONE_6S = 1334;
    private static final int HEIGHT_IPHONE_X = 2436;

    /**
     * resetManager replaces this field, so callers should read Assets.manager each time rather
     * than keep a reference to it.
     */
    public static AssetManager manager = new AssetManager();

    public static Skin skin;

    public static void load() {
        float sizeRatio;

        // average ratio
        sizeRatio = Main.height / (float) HEIGHT_IPHONE_6S * 4f/5;

        // sizeRatio is fixed at 1 here, so the font sizes below depend only on screen density.
        sizeRatio = 1.0f;

        // atlas
        manager.load("graphics/WindrosePack.pack", TextureAtlas.class);
        // This texture goes into the manager, separate from the copy SplashScreen loads for
        // itself.
        manager.load("graphics/start_bg.jpg", Texture.class);

        // soundtracks
        manager.load("sounds/theme.mp3", Music.class);

        // sfx
        manager.load("sounds/click_start.wav", Sound.class);
        manager.load("sounds/click_forward.wav", Sound.class);
        manager.load("sounds/click_backward.wav", Sound.class);
        manager.load("sounds/food1.wav", Sound.class);
        manager.load("sounds/food2.wav", Sound.class);
        manager.load("sounds/food3.wav", Sound.class);
        manager.load("sounds/star.wav", Sound.class);
        manager.load("sounds/level_completed.wav", Sound.class);
        manager.load("sounds/warp.wav", Sound.class);
        manager.load("sounds/spike.wav", Sound.class);

        // fonts
        FileHandleResolver resolver = new InternalFileHandleResolver();
        // The FreeType loaders must be registered before any BitmapFont with a .ttf key is queued.
        // The BitmapFont loader relies on the generator loader set on the line before.
        manager.setLoader(FreeTypeFontGenerator.class, new FreeTypeFontGeneratorLoader(resolver));
        // Keys such as fontSmall.ttf are labels rather than files. Their .ttf suffix selects this
        // loader, and fontFileName points each font at the real file.
        manager.setLoader(BitmapFont.class, ".ttf", new FreetypeFontLoader(resolver));

        FreetypeFontLoader.FreeTypeFontLoaderParameter fontSmall = new FreetypeFontLoader.FreeTypeFontLoaderParameter();
        fontSmall.fontFileName = "fonts/AgencyFB.ttf";
        // 15 at density 2 gives a 30-pixel font, and the cast truncates any fraction.
        fontSmall.fontParameters.size = (int) (15 * Gdx.graphics.getDensity() * sizeRatio);
        fontSmall.fontParameters.color = new Color(1, 1 ,1, 1);
        manager.load("fontSmall.ttf", BitmapFont.class, fontSmall);

        FreetypeFontLoader.FreeTypeFontLoaderParameter fontMedium = new FreetypeFontLoader.FreeTypeFontLoaderParameter();
        fontMedium.fontFileName = "fonts/AgencyFB.ttf";
        fontMedium.fontParameters.size = (int) (22 * Gdx.graphics.getDensity() * sizeRatio);
        fontMedium.fontParameters.color = new Color(1, 1 ,1, 1);
        manager.load("fontMedium.ttf", BitmapFont.class, fontMedium);

        FreetypeFontLoader.FreeTypeFontLoaderParameter fontLarge = new FreetypeFontLoader.FreeTypeFontLoaderParameter();
        fontLarge.fontFileName = "fonts/AgencyFB.ttf";
        fontLarge.fontParameters.size = (int) (25 * Gdx.graphics.getDensity() * sizeRatio);
        fontLarge.fontParameters.color = new Color(1, 1 ,1, 1);
        manager.load("fontLarge.ttf", BitmapFont.class, fontLarge);

        FreetypeFontLoader.FreeTypeFontLoaderParameter fontXLarge = new FreetypeFontLoader.FreeTypeFontLoaderParameter();
        fontXLarge.fontFileName = "fonts/AgencyFB.ttf";
        fontXLarge.fontParameters.size = (int) (35 * Gdx.graphics.getDensity() * sizeRatio);
        fontXLarge.fontParameters.color = new Color(1, 1 ,1, 1);
        manager.load("fontXLarge.ttf", BitmapFont.class, fontXLarge);

        FreetypeFontLoader.FreeTypeFontLoaderParameter fontXXLarge = new FreetypeFontLoader.FreeTypeFontLoaderParameter();
        fontXXLarge.fontFileName = "fonts/AgencyFB.ttf";
        fontXXLarge.fontParameters.size = (int) (40 * Gdx.graphics.getDensity() * sizeRatio);
        fontXXLarge.fontParameters.color = new Color(1, 1 ,1, 1);
        manager.load("fontXXLarge.ttf", BitmapFont.class, fontXXLarge);

        FreetypeFontLoader.FreeTypeFontLoaderParameter fontXXXLarge = new FreetypeFontLoader.FreeTypeFontLoaderParameter();
        fontXXXLarge.fontFileName = "fonts/AgencyFB.ttf";
        // The largest size, 68 at density 2, gives 136 pixels.
        fontXXXLarge.fontParameters.size = (int) (68 * Gdx.graphics.getDensity() * sizeRatio);
        fontXXXLarge.fontParameters.color = new Color(1, 1 ,1, 1);
        manager.load("fontXXXLarge.ttf", BitmapFont.class, fontXXXLarge);
    }

    public static void setSkin() {
        // Only the first call builds the skin, and later calls leave it unchanged.
        if (skin == null) {
            // The atlas must already be loaded, or AssetManager.get throws.
            skin = new Skin(Gdx.files.internal("graphics/skin.json"),
                    manager.get("graphics/WindrosePack.pack", TextureAtlas.class));
        }
    }

    public static boolean isLoaded() {
        // update processes queued loading work and returns true only once the whole queue has
        // finished, so it has to be called repeatedly.
        return manager.update();
    }

    public static void resetManager() {
        // Swaps in an empty manager, so a following load() queues everything again from scratch.
        manager = null;
        manager = new AssetManager();
    }
}
