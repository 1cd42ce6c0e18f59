/*
 * Plays levels in the shared game window by swiping, tapping corners and clicking the renderer's
 * buttons, then checks the board, the end table, hint panels and tutorials. Tests run in name
 * order and build on progress saved by earlier ones. hostCalls is cleared only in e_, so call
 * checks also see earlier calls. z_ writes new progress and settings, then runs main.create again
 * to show they are read back from preferences, and it leaves premium on.
 */
package com.telvodex.windrose;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.telvodex.windrose.screens.GameScreen;
import com.telvodex.windrose.screens.MainScreen;
import com.telvodex.windrose.utility.Assets;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import java.util.List;

import static com.telvodex.windrose.Harness.*;
import static org.junit.Assert.*;

/**
 * Playing levels: swipes, the end of a level, corner controls, hints, tutorials, and progress
 * read back at the next start. Runs in name order: the last test turns premium on.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {

    @BeforeClass
    public static void startGame() throws Exception {
        Harness.start();
    }

    @Test
    public void a_swipesSlideTheCharacterToTheDoor() throws Exception {
        // Opens level 0 the way a player does: chapters page, chapter 0, then the first level
        // button.
        MainScreen menu = showMenu(true);
        Table chapters = field(menu, "tableChapters");
        click(chapters.getCells().get(0).getActor());
        List<Actor> levels = field(menu, "levelButtons");
        click(levels.get(0));
        assertTrue(screen() instanceof GameScreen);
        GameWorld world = world();

        // The right slide ends at (8,2) with two keys picked up on the way; the up slide picks up
        // the third.
        swipe(4);
        assertArrayEquals(new int[]{8, 2}, charCell());
        assertEquals(2, world.getKeyNumber());
        swipe(1);
        assertArrayEquals(new int[]{8, 4}, charCell());
        assertEquals(3, world.getKeyNumber());
        assertEquals(2, world.getNumMoves());
        // The renderer shows the level number counting from 1.
        assertEquals("1", field(renderer(), "level"));
        // With three keys the left slide reaches the door and ends the level.
        swipe(3);
        assertTrue(world.isEndGame());
    }

    @Test
    public void b_finishingSavesTheStarsAndNextOpensTheNextLevel() throws Exception {
        play(0);
        solve(0);
        settle();
        // Solving level 0 with its solution saves 3 stars and unlocks level 1.
        assertEquals("3", saved("levelStars").substring(0, 1));
        assertEquals("1", saved("levelUnlocked"));
        GameRenderer renderer = renderer();
        assertEquals("perfect!", ((Label) field(renderer, "labelSuccess")).getText().toString());
        List<Image> stars = field(renderer, "stars");
        // All end-table stars are drawn filled.
        for (Image star : stars) assertSame(Assets.skin.getDrawable("star_filled"), star.getDrawable());

        click(field(renderer, "buttonTableNextLevel"));
        assertEquals(1, world().getLevelBeingPlayed());
        assertFalse(world().isEndGame());
        assertEquals("2", field(renderer, "level"));
        // Going from level 0 to level 1 asks for no interstitial.
        assertFalse(hostCalls.contains("showInterstitial"));
    }

    @Test
    public void c_cornerTapsResetAndGoHome() throws Exception {
        GameWorld world = play(0);
        swipe(4);
        // A tap in the top-right corner resets: moves, keys and the cell go back to the level's
        // start.
        touch(Main.width - 10, 10);
        assertEquals(0, world.getNumMoves());
        assertEquals(0, world.getKeyNumber());
        assertArrayEquals(new int[]{3, 2}, charCell());

        // A tap in the top-left corner goes home to the chapters page, page 1.
        touch(10, 10);
        assertTrue(screen() instanceof MainScreen);
        assertEquals(1, (int) (Integer) field(screen(), "page"));

        play(0);
        // BACK during play also returns to the menu.
        back();
        assertTrue(screen() instanceof MainScreen);
    }

    @Test
    public void d_hintShowsTheSolutionRowAndFlagsAWrongMove() throws Exception {
        play(1);
        GameRenderer renderer = renderer();
        Table prompt = field(renderer, "tableOpenHint"), hints = field(renderer, "tableHints");
        click(field(renderer, "buttonHint"));
        // The hint button first slides in a prompt; cancelling slides it off the left edge and
        // shows no hints.
        assertEquals(Main.width / 2 - Main.width * 6 / 20, prompt.getX(), 1);
        click(field(renderer, "buttonCancelOpenHint"));
        assertEquals(-Main.width, prompt.getX(), 1);
        assertFalse(hints.isVisible());

        click(field(renderer, "buttonHint"));
        // The recording host grants the reward inside showRewardedVideoAd, so the hint row is
        // visible right after the click.
        click(field(renderer, "buttonOpenHint"));
        assertTrue(hostCalls.contains("showRewardedVideoAd"));
        assertTrue(hints.isVisible());
        // Four arrows, one per move of level 1's solution.
        assertEquals(4, hints.getCells().size);
        swipe(1);
        // A matching first move switches its arrow to the _2 drawable while the next arrow keeps
        // _1.
        assertSame(Assets.skin.getDrawable("up_2"), ((Image) hints.getCells().get(0).getActor()).getDrawable());
        assertSame(Assets.skin.getDrawable("down_1"), ((Image) hints.getCells().get(1).getActor()).getDrawable());
        // A move off the solution clears the row and shows the wrong-move label.
        swipe(4);
        assertEquals(0, hints.getCells().size);
        assertTrue(((Label) field(renderer, "labelHintWrong")).isVisible());
    }

    @Test
    public void e_premiumPlayersSeeTheSolutionWithoutAVideo() throws Exception {
        // Set directly and reset in finally, so later tests run without premium.
        Main.IS_PREMIUM = true;
        try {
            play(1);
            // Cleared after play, so only the hint's own host calls are checked.
            hostCalls.clear();
            GameRenderer renderer = renderer();
            click(field(renderer, "buttonHint"));
            click(field(renderer, "buttonOpenHint"));
            assertTrue(((Table) field(renderer, "tableHints")).isVisible());
            assertFalse(hostCalls.contains("showRewardedVideoAd"));
        } finally {
            Main.IS_PREMIUM = false;
        }
    }

    @Test
    public void f_tutorialsShowOnTheirLevelsFadeAndComeBackOnReset() throws Exception {
        play(0);
        GameRenderer renderer = renderer();
        // Level 0 carries the swipe tutorial: a label and a pointer image.
        Label swipeToMove = field(renderer, "labelTutorial");
        assertEquals("swipe to move", swipeToMove.getText().toString());
        Image pointer = field(renderer, "tutorial1");
        assertTrue(pointer.isVisible());
        swipe(4);
        // settle after the swipe gives the pointer time to fade out.
        settle();
        assertFalse(pointer.isVisible());
        // A corner reset brings the tutorial back.
        touch(Main.width - 10, 10);
        settle();
        assertTrue(pointer.isVisible());

        String[] tutorials = {"tutorial4", "tutorial5", "tutorial6"};
        for (int chapter = 1; chapter < 4; chapter++) {
            // The first levels of chapters 1 to 3 attach tutorial4 to tutorial6 to the stage.
            play(chapter * 16);
            Image tutorial = field(renderer(), tutorials[chapter - 1]);
            assertNotNull(tutorial.getStage());
        }
    }

    @Test
    public void z_progressIsReadBackAtTheNextStart() throws Exception {
        gl(() -> {
            // Written through the update methods, so the values reach the preferences file.
            Main.updateData(1, 17, "3".repeat(14) + "0".repeat(50));
            Main.updateMusic(false);
            Main.updateSound(false);
            Main.updatePremium(true);
            // Clears the in-memory copies, so only a reload from preferences can restore them.
            Main.levelStars = null;
            Main.levelUnlocked = Main.chapterUnlocked = 0;
            Main.isMusicActive = Main.isSoundActive = true;
            Main.IS_PREMIUM = false;
            // create runs again on the game thread, reads the preferences and shows MainScreen
            // once more.
            main.create();
            return null;
        });
        waitFor(() -> main.getScreen() instanceof MainScreen);
        assertEquals("3".repeat(14) + "0".repeat(50), Main.levelStars);
        assertEquals(17, Main.levelUnlocked);
        assertEquals(1, Main.chapterUnlocked);
        assertFalse(Main.isMusicActive);
        assertFalse(Main.isSoundActive);
        assertTrue(Main.IS_PREMIUM);
    }
}
