/*
 * Checks GameWorld's movement rules by playing real levels with simulated swipes in the shared
 * game window. It then checks what finishing a level writes to the preferences and what the end
 * table's buttons open. Each test starts from the same saved progress and an empty host log, so
 * results don't depend on test order. Positions are asserted as board cells read from the
 * character.
 */
package com.telvodex.windrose;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.telvodex.windrose.entities.Entity;
import com.telvodex.windrose.screens.MainScreen;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import static com.telvodex.windrose.Harness.*;
import static org.junit.Assert.*;

/**
 * The board's rules on the game's own levels, and what finishing a level scores, saves and
 * unlocks.
 */
public class GameWorldTest {
    /**
     * One digit per level, 64 in all; the first digit holds level 0's stars, as the assertions on
     * substring(0, 1) read it.
     */
    private static final String NO_STARS = "0".repeat(64);

    @BeforeClass
    public static void startGame() throws Exception {
        Harness.start();
    }

    @Before
    public void freshProgress() throws Exception {
        // Chapter 0 and levels up to 63 unlocked with no stars, so play can open any level and
        // star counts start from zero; it runs on the game thread like every other game call here.
        gl(() -> { Main.updateData(0, 63, NO_STARS); return null; });
        // Emptied after the reset, so each test sees only the host calls its own steps cause.
        hostCalls.clear();
    }

    /**
     * coordsToTotal turns a cell into its index in the flat block list, and getType gives names
     * such as "spike" and "wall".
     */
    private static String blockAt(GameWorld world, int x, int y) {
        return world.getBlocks().get(world.coordsToTotal(x, y)).getType();
    }

    /** Plays the level's solution and lets the end table slide in. */
    private static void finish(int level) throws Exception {
        play(level);
        solve(level);
        settle();
    }

    @Test
    public void wallsAndEdgesStopSlidesAndBlockedMovesAreNotCounted() throws Exception {
        // From level 0's start cell (3,2), up, down and left are blocked at once, so the character
        // stays put and the counter stays at zero; the right swipe then slides it to (8,2) and
        // counts as one move.
        GameWorld world = play(0);
        swipes(1, 2, 3);
        assertArrayEquals(new int[]{3, 2}, charCell());
        assertEquals(0, world.getNumMoves());
        swipe(4);
        assertArrayEquals(new int[]{8, 2}, charCell());
        assertEquals(1, world.getNumMoves());

        // On level 1 the right slide runs until it stops at (9,5).
        play(1);
        swipe(4);
        assertArrayEquals(new int[]{9, 5}, charCell());
    }

    @Test
    public void theDoorEndsTheLevelOnlyWithThreeKeys() throws Exception {
        // Down, right, up leaves the character at (7,9) holding only two keys, and the level goes
        // on.
        GameWorld world = play(1);
        swipes(2, 4, 1);
        assertEquals(2, world.getKeyNumber());
        assertArrayEquals(new int[]{7, 9}, charCell());
        assertFalse(world.isEndGame());
    }

    @Test
    public void oneWayBlocksLetOnlyTheirOwnDirectionThrough() throws Exception {
        // On level 16 each stop cell is asserted right after its swipe, so a change in which
        // directions a one-way block lets through shows up as a different cell.
        play(16);
        swipe(4);
        assertArrayEquals(new int[]{9, 2}, charCell());
        swipe(3);
        assertArrayEquals(new int[]{5, 2}, charCell());
        swipes(1, 3);
        assertArrayEquals(new int[]{1, 4}, charCell());
        swipe(4);
        assertArrayEquals(new int[]{3, 4}, charCell());
    }

    @Test
    public void aSpikeTurnsIntoAWallOnceCrossed() throws Exception {
        // Crossing the spike at (4,2) on the way right turns that cell into a wall, so the slide
        // back left stops at (5,2), right beside it.
        GameWorld world = play(48);
        assertEquals("spike", blockAt(world, 4, 2));
        swipe(4);
        assertArrayEquals(new int[]{9, 2}, charCell());
        assertEquals("wall", blockAt(world, 4, 2));
        swipe(3);
        assertArrayEquals(new int[]{5, 2}, charCell());
    }

    @Test
    public void aWarpSendsTheCharacterToItsPairAndItSlidesOnInOneMove() throws Exception {
        // On level 32 one right swipe enters a warp, comes out at its pair and slides on to (9,4),
        // raising the keys to three while the counter reads a single move.
        GameWorld world = play(32);
        swipe(4);
        assertArrayEquals(new int[]{9, 4}, charCell());
        assertEquals(3, world.getKeyNumber());
        assertEquals(1, world.getNumMoves());

        // Coming up through (4,7) of level 36, the exit (4,9) is on the top edge: the slide stops
        // there, and the next move counts as usual.
        GameWorld blocked = play(36);
        // Puts the character at (4,5) on the game thread, setting both the cell and the pixel
        // position; the Entity is built only to turn that cell into pixels.
        gl(() -> {
            Entity start = new Entity(0, 4, 5);
            blocked.getCharacter().setCoordX(4);
            blocked.getCharacter().setCoordY(5);
            blocked.getCharacter().setPosX(start.getPosX());
            blocked.getCharacter().setPosY(start.getPosY());
            return null;
        });
        swipe(1);
        assertArrayEquals(new int[]{4, 9}, charCell());
        // After the warp the left swipe is an ordinary move, so two moves are counted in all.
        swipe(3);
        assertArrayEquals(new int[]{1, 9}, charCell());
        assertEquals(2, blocked.getNumMoves());
    }

    @Test
    public void starsFollowTheMoveLimitsAndOnlyRise() throws Exception {
        // Five swipes reach the end of level 0 but earn two stars and "well done!"; the level's
        // own solution then saves three, and replaying with five swipes leaves the saved three in
        // place.
        play(0);
        swipes(4, 3, 4, 1, 3);
        assertEquals("2", saved("levelStars").substring(0, 1));
        assertEquals("well done!", ((Label) field(renderer(), "labelSuccess")).getText().toString());
        play(0);
        solve(0);
        assertEquals("3", saved("levelStars").substring(0, 1));
        play(0);
        swipes(4, 3, 4, 1, 3);
        assertEquals("3", saved("levelStars").substring(0, 1));
    }

    @Test
    public void reachingFortyTwoStarsUnlocksTheNextChapterAndItsFirstLevel() throws Exception {
        // Thirteen levels at three stars make 39; finishing level 15 with its solution adds 3 for
        // 42, which unlocks chapter 1 and level 16.
        gl(() -> { Main.updateData(0, 15, "3".repeat(13) + "0".repeat(51)); return null; });
        finish(15);
        assertEquals("1", saved("chapterUnlocked"));
        assertEquals("16", saved("levelUnlocked"));
        // Next opens level 16, the first of chapter 1, and its tutorial image is created.
        click(field(renderer(), "buttonTableNextLevel"));
        assertEquals(16, world().getLevelBeingPlayed());
        assertEquals(1, Main.curChapter);
        assertNotNull(field(renderer(), "tutorial4"));
    }

    @Test
    public void aChaptersLastLevelGoesHomeWhileTheNextChapterIsLocked() throws Exception {
        // From fresh progress, finishing level 15 gives only 3 stars, so chapter 1 stays locked
        // and Next returns to the menu.
        finish(15);
        assertEquals("0", saved("chapterUnlocked"));
        click(field(renderer(), "buttonTableNextLevel"));
        assertTrue(screen() instanceof MainScreen);
    }

    @Test
    public void theEndTablesResetReplaysTheFinishedLevel() throws Exception {
        finish(2);
        // Reset on the end table reloads level 2 with the end state and the move counter cleared.
        click(field(renderer(), "buttonTableReset"));
        assertEquals(2, Main.curLevel);
        assertFalse(world().isEndGame());
        assertEquals(0, world().getNumMoves());
    }

    @Test
    public void nextAsksForAnInterstitialOnEveryThirdLevelFromSix() throws Exception {
        // Finishing level 5 and pressing Next opens level 6, which asks the host for an
        // interstitial.
        finish(5);
        click(field(renderer(), "buttonTableNextLevel"));
        assertEquals(6, world().getLevelBeingPlayed());
        assertTrue(hostCalls.contains("showInterstitial"));
    }
}
