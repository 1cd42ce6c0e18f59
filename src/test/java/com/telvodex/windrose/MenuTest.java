/*
 * Drives MainScreen through clicks and the BACK key in the shared game window, checking page
 * numbers, panel positions, button styles and label texts against progress set with
 * Main.updateData. Tests run in name order and share state: progress and switches set by one test
 * stay for the next. z_ closes the application, after which the window is not started again. This
 * class never clears Harness.hostCalls, so a call check also finds calls made by earlier tests.
 */
package com.telvodex.windrose;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.telvodex.windrose.Harness.*;
import static org.junit.Assert.*;

/**
 * The start, chapters and levels pages, their panels and footer, and the host actions they ask
 * for. Runs in name order: the last test ends the game.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {

    @BeforeClass
    public static void startGame() throws Exception {
        Harness.start();
    }

    private static int page(MainScreen menu) throws Exception {
        // Read on the game thread; page 0 is the start page, 1 the chapters and 2 the levels, as
        // the clicks in b_ show.
        return gl(() -> (Integer) field(menu, "page"));
    }

    private static Button chapterButton(MainScreen menu, int chapter) throws Exception {
        Table chapters = field(menu, "tableChapters");
        // Chapter buttons sit at even cells of tableChapters; the odd cells between them hold
        // other actors, such as the Image at cell 1 and the "???" label at cell 3.
        return (Button) chapters.getCells().get(chapter * 2).getActor();
    }

    private static List<String> texts(Actor actor) {
        List<String> texts = new ArrayList<>();
        if (actor instanceof Label) texts.add(((Label) actor).getText().toString());
        // Depth-first, so texts come out in the order their labels are nested in the actor tree.
        if (actor instanceof Group) for (Actor child : ((Group) actor).getChildren()) texts.addAll(texts(child));
        return texts;
    }

    private static Music theme() {
        // The same Music instance the game plays, taken from the asset manager, so isPlaying
        // reflects the game's theme.
        return Assets.manager.get("sounds/theme.mp3", Music.class);
    }

    @Test
    public void a_startLoadsEverythingAndShowsTheStartPage() throws Exception {
        // The first host call after start hides banner ads; this reads the log as start left it.
        assertEquals("hideBannerAds", hostCalls.get(0));
        MainScreen menu = (MainScreen) screen();
        // Progress 1 means the asset manager finished loading before the start page was shown.
        assertEquals(1f, Assets.manager.getProgress(), 0f);
        assertEquals(0, page(menu));
        Label welcome = field(menu, "labelWelcome");
        assertTrue(Arrays.asList(Main.WELCOME_MESSAGES).contains(welcome.getText().toString()));
        assertTrue(gl(() -> theme().isPlaying()));
    }

    @Test
    public void b_pagesFollowTheirButtonsAndBack() throws Exception {
        // false shows the start page; true, used by the later tests, opens on the chapters page.
        MainScreen menu = showMenu(false);
        click(field(menu, "buttonStart"));
        assertEquals(1, page(menu));
        click(field(menu, "buttonBackToStart"));
        assertEquals(0, page(menu));
        click(field(menu, "buttonStart"));
        click(chapterButton(menu, 0));
        assertEquals(2, page(menu));
        click(field(menu, "buttonBackToChapters"));
        assertEquals(1, page(menu));
        click(chapterButton(menu, 0));
        // BACK on the levels page goes up to the chapters, and from the chapters to the start
        // page.
        back();
        assertEquals(1, page(menu));
        back();
        assertEquals(0, page(menu));
    }

    @Test
    public void c_lockedChapterShowsHowManyStarsItNeeds() throws Exception {
        MainScreen menu = showMenu(true);
        Table chapters = field(menu, "tableChapters");
        // Chapter 0 shows its number and its stars out of 48, three for each of its levels.
        assertEquals(Arrays.asList("1", "0/48"), texts(chapterButton(menu, 0)));
        assertTrue(chapters.getCells().get(1).getActor() instanceof Image);
        // A locked chapter shows only the stars it needs, 42 with no stars saved.
        assertEquals(Arrays.asList("42"), texts(chapterButton(menu, 1)));
        assertEquals(Arrays.asList("???"), texts(chapters.getCells().get(3).getActor()));

        Table error = field(menu, "tableError");
        click(chapterButton(menu, 1));
        assertEquals("You need 42 more stars to unlock this chapter.", texts(error).get(0));
        // The slid-in position of the panel; cancelling parks it at -Main.width, off the left
        // edge.
        assertEquals(Main.width / 2 - Main.width * 6 / 20, error.getX(), 1);
        click(field(menu, "buttonCancel"));
        assertEquals(-Main.width, error.getX(), 1);

        // The threshold counts the stars of every level up to the clicked chapter's end.
        gl(() -> { Main.updateData(0, 2, "2" + "0".repeat(20) + "3" + "0".repeat(42)); return null; });
        // Levels 0 and 21 hold 2 + 3 = 5 stars, and chapter 2 asks for 79 more, so its threshold
        // is 84.
        menu = showMenu(true);
        error = field(menu, "tableError");
        click(chapterButton(menu, 2));
        assertEquals("You need 79 more stars to unlock this chapter.", texts(error).get(0));
        // BACK closes the error panel first and leaves the chapters page open.
        back();
        assertEquals(-Main.width, error.getX(), 1);
        assertEquals(1, page(menu));
    }

    @Test
    public void d_levelsPageOpensOnlyUnlockedLevels() throws Exception {
        // Levels 0 to 2 unlocked; level 0 holds 3 stars and level 1 holds 1.
        gl(() -> { Main.updateData(0, 2, "31" + "0".repeat(62)); return null; });
        MainScreen menu = showMenu(true);
        click(chapterButton(menu, 0));
        List<Button> levels = field(menu, "levelButtons");
        // button_frame marks level 0 and button_frame2 level 2, the highest unlocked; level 3 is
        // locked.
        assertSame(style("button_frame"), levels.get(0).getStyle());
        assertSame(style("button_frame2"), levels.get(2).getStyle());
        assertSame(style("level_locked"), levels.get(3).getStyle());
        // Cell 1 of a level button holds its star row; level 1's single star shows as a filled
        // first star and an unfilled second.
        Table stars = (Table) levels.get(1).getCells().get(1).getActor();
        assertSame(Assets.skin.getDrawable("star_filled_lvl"), ((Image) stars.getCells().get(0).getActor()).getDrawable());
        assertSame(Assets.skin.getDrawable("star_unfilled_lvl"), ((Image) stars.getCells().get(1).getActor()).getDrawable());

        // Clicking a locked level leaves the menu in place, while an unlocked one opens GameScreen
        // on it.
        click(levels.get(3));
        assertSame(menu, screen());
        click(levels.get(2));
        assertTrue(screen() instanceof GameScreen);
        assertEquals(2, Main.curLevel);
    }

    @Test
    public void e_musicAndSoundSwitchesToggleAndAreSaved() throws Exception {
        MainScreen menu = showMenu(true);
        Button music = field(menu, "buttonMusic"), sound = field(menu, "buttonSound");
        // Each click flips the flag, writes it to the saved file, swaps the button style and stops
        // or restarts the theme.
        click(music);
        assertFalse(Main.isMusicActive);
        assertEquals("false", saved("isMusicActive"));
        assertSame(style("button_music_off"), music.getStyle());
        assertFalse(gl(() -> theme().isPlaying()));
        click(music);
        assertTrue(Main.isMusicActive);
        assertEquals("true", saved("isMusicActive"));
        assertSame(style("button_music_on"), music.getStyle());
        assertTrue(gl(() -> theme().isPlaying()));

        click(sound);
        assertFalse(Main.isSoundActive);
        assertEquals("false", saved("isSoundActive"));
        assertSame(style("button_snd_off"), sound.getStyle());
        click(sound);
        assertTrue(Main.isSoundActive);
        assertSame(style("button_snd_on"), sound.getStyle());
    }

    @Test
    public void f_rateAsksTheHost() throws Exception {
        MainScreen menu = showMenu(true);
        // Rate only forwards to the host.
        click(field(menu, "buttonRate"));
        assertTrue(hostCalls.contains("rateApp"));
    }

    @Test
    public void g_titleTappedMoreThanTwentyTimesAsksToRedeemACode() throws Exception {
        MainScreen menu = showMenu(false);
        Actor title = field(menu, "title");
        // tap doesn't settle, so these taps arrive in quick succession; twenty are not enough to
        // ask for a code.
        for (int i = 0; i < 20; i++) tap(title);
        frames(2);
        assertFalse(hostCalls.contains("reedemCode"));
        tap(title);
        frames(2);
        assertTrue(hostCalls.contains("reedemCode"));
        // The recording host grants nothing, so premium stays off.
        assertFalse(Main.IS_PREMIUM);
    }

    @Test
    public void z_backOnTheStartPageExits() throws Exception {
        showMenu(false);
        // Held and never released: on the start page BACK ends the application, whose render loop
        // then returns and lets appThread finish within the 30 s join.
        backHeld = true;
        appThread.join(30000);
        assertFalse(appThread.isAlive());
    }
}
