/*
 * Entry point of the libGDX game: create loads saved progress and settings from the "levels"
 * preferences into static fields, then opens the splash screen. Those statics are the shared state
 * that GameWorld reads and changes, and the static update methods write each change back to
 * preferences and flush it at once. create must run before any update method, since they use the
 * preferences it opens.
 */
package com.telvodex.windrose;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.telvodex.windrose.screens.SplashScreen;
import com.telvodex.windrose.utility.IWindrose;

public class Main extends Game {

    public static final int LAUNCH_TYPE = 1;
    /**
     * 4 chapters of 16 levels make 64 levels, the length of the default levelStars string.
     */
    public static final int NUM_CHAPTERS = 4, NUM_LEVELS_PER_CHAPTER = 16;
    /**
     * Total stars needed for chapters 1, 2 and 3; GameWorld.endGame reads index i as the threshold
     * for chapter i + 1.
     */
    public static final int[] NUM_STARS_NEEDED_TO_UNLOCK_CHAPTERS = {42, 84, 126};
    public static final String[] END_GAME_MESSAGES = {"done!", "nice!", "well done!", "perfect!"};
    public static final String[] WELCOME_MESSAGES = {"hi there!", "how smart are you?", "welcome!", "hi!", "greetings!", "hello!", "hello there!"};
    /**
     * curLevel indexes levels across all chapters and selects a digit in levelStars.
     */
    public static int curChapter, curLevel, levelUnlocked, chapterUnlocked;
    public static String levelStars;
    public static boolean isSoundActive, isMusicActive, IS_PREMIUM = false;
    public static int width, height;

    private static Preferences prefs;
    /**
     * create calls this handler directly, so it must be set before create runs, as the
     * one-argument constructor does.
     */
    public static IWindrose androidHandler;
    public Main(){}
    public Main(IWindrose androidHandler){
        Main.androidHandler = androidHandler;
    }

    @Override
    public void create() {
        width = Gdx.graphics.getWidth();
        height = Gdx.graphics.getHeight();

        prefs = Gdx.app.getPreferences("levels");
        // One digit per level, all zero on first launch.
        levelStars = prefs.getString("levelStars", "0000000000000000000000000000000000000000000000000000000000000000");
        levelUnlocked = prefs.getInteger("levelUnlocked", 0);
        chapterUnlocked = prefs.getInteger("chapterUnlocked", 0);
        isMusicActive = prefs.getBoolean("isMusicActive", true);
        isSoundActive = prefs.getBoolean("isSoundActive", true);

        // A stored no-ads flag turns premium on; nothing in create turns it off.
        if(prefs.getBoolean("noads",false)==true){
            IS_PREMIUM=true;
        }

        androidHandler.hideBannerAds();
        setScreen(new SplashScreen());
    }

    /**
     * Sets the statics and stores them with a single flush.
     */
    public static void updateData(int chapterUnlocked, int levelUnlocked, String levelStars) {
        Main.chapterUnlocked = chapterUnlocked;
        prefs.putInteger("chapterUnlocked", Main.chapterUnlocked);
        Main.levelUnlocked = levelUnlocked;
        prefs.putInteger("levelUnlocked", Main.levelUnlocked);
        Main.levelStars = levelStars;
        prefs.putString("levelStars", Main.levelStars);
        prefs.flush();
    }

    public static void updateMusic(boolean music) {
        isMusicActive = music;
        prefs.putBoolean("isMusicActive", music);
        prefs.flush();
    }

    public static void updateSound(boolean sound) {
        isSoundActive = sound;
        prefs.putBoolean("isSoundActive", sound);
        prefs.flush();
    }

    public static void updatePremium(boolean noads) {
        prefs.putBoolean("noads", true);
        prefs.flush();
        IS_PREMIUM = noads;
    }

}
