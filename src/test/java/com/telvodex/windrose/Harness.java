/*
 * Starts the game once for all test classes and gives them blocking helpers that run work on the
 * game thread, wait for frames or conditions, and inject touches, swipes and the BACK key. start()
 * must come first: it sets main and Gdx.app, which every other helper needs. Game calls go through
 * gl, which posts to the render loop and waits for the result. Host calls are appended to
 * hostCalls in call order, and preferences live in a fresh temporary folder so saved values can be
 * read back from disk.
 */
package com.telvodex.windrose;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.backends.lwjgl3.DefaultLwjgl3Input;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Input;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Window;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.telvodex.windrose.desktop.DesktopLauncher;
import com.telvodex.windrose.screens.GameScreen;
import com.telvodex.windrose.screens.MainScreen;
import com.telvodex.windrose.utility.Assets;
import com.telvodex.windrose.utility.IWindrose;
import com.telvodex.windrose.utility.Levels;
import com.telvodex.windrose.utility.VideoEventListener;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Runs the real game, configured as the launcher does, in a real window (one per test JVM), with
 * a host double that records what the game asks of it, preferences in a temporary folder, and a
 * device stand-in that feeds touches and the BACK key the desktop lacks.
 */
public class Harness {
    /**
     * A thread-safe list, since the game thread appends to it while test threads read and clear
     * it.
     */
    public static final List<String> hostCalls = new CopyOnWriteArrayList<>();
    public static Main main;
    public static Thread appThread;
    /**
     * Written by tests and read by DeviceInput on the game thread; volatile so each change reaches
     * the game.
     */
    public static volatile boolean backHeld;
    /**
     * A negative value means the real event time is used; swipe sets it to stamp its injected
     * events.
     */
    private static volatile long eventTime = -1;
    /**
     * Set by the game thread's uncaught-exception handler and attached as the cause of timeouts,
     * so a crash shows up as the reason a wait failed.
     */
    private static volatile Throwable crash;
    private static File prefsDir;
    /**
     * Captured when the game registers its listener; showRewardedVideoAd needs it set first.
     */
    private static VideoEventListener videoListener;

    /** Records every call; a rewarded video is always loaded and grants its reward when shown. */
    private static final IWindrose HOST = (IWindrose) Proxy.newProxyInstance(Harness.class.getClassLoader(),
            new Class<?>[]{IWindrose.class}, (proxy, method, args) -> {
                // Every method name is logged before it is handled, including the setter and the
                // video call.
                hostCalls.add(method.getName());
                if (method.getName().equals("setVideoEventListener")) videoListener = (VideoEventListener) args[0];
                // The reward is delivered inside the show call itself, so hint tests see its
                // effect without waiting.
                if (method.getName().equals("showRewardedVideoAd")) videoListener.onRewardedEvent("hint", 1);
                // hasVideoLoaded answers true; every other method returns null, which suits void
                // methods.
                return method.getName().equals("hasVideoLoaded") ? Boolean.TRUE : null;
            });

    private static class DeviceInput extends DefaultLwjgl3Input {
        DeviceInput(Lwjgl3Window window) {
            super(window);
        }

        @Override
        public boolean isKeyPressed(int key) {
            // The desktop keyboard has no BACK key, so its state comes from backHeld; all other
            // keys go to the real window input.
            return key == Input.Keys.BACK ? backHeld : super.isKeyPressed(key);
        }

        @Override
        public long getCurrentEventTime() {
            // GestureDetector measures fling speed from these times, so events sent within one
            // call can still be spaced apart in time.
            return eventTime >= 0 ? eventTime : super.getCurrentEventTime();
        }
    }

    public static synchronized void start() throws Exception {
        // A later call from another test class returns at once, so every class in the JVM shares
        // one window and one Main; once the app has exited it is not started again.
        if (main != null) return;
        prefsDir = Files.createTempDirectory("windrose-prefs").toFile();
        Lwjgl3ApplicationConfiguration config = DesktopLauncher.configuration();
        // Keeps preferences in the temporary folder, so runs neither read nor leave progress in
        // the usual place, and saved knows where to find the file.
        config.setPreferencesConfig(prefsDir.getAbsolutePath(), com.badlogic.gdx.Files.FileType.Absolute);
        main = new Main(HOST);
        // Lwjgl3Application's constructor runs the whole render loop and returns only when the app
        // exits, so it gets its own thread; createInput is overridden to install DeviceInput.
        appThread = new Thread(() -> new Lwjgl3Application(main, config) {
            @Override
            public Lwjgl3Input createInput(Lwjgl3Window window) {
                return new DeviceInput(window);
            }
        });
        // Daemon, so a game still running doesn't keep the JVM alive after the tests.
        appThread.setDaemon(true);
        appThread.setUncaughtExceptionHandler((thread, e) -> crash = e);
        appThread.start();
        // Allows up to 60 s for the application to start, then waits for the loaded start screen.
        long end = System.currentTimeMillis() + 60000;
        while (Gdx.app == null && System.currentTimeMillis() < end) Thread.sleep(20);
        waitFor(() -> main.getScreen() instanceof MainScreen);
    }

    /** Runs the task on the game's thread, between frames, and returns its result. */
    public static <T> T gl(Callable<T> task) throws Exception {
        CompletableFuture<T> result = new CompletableFuture<>();
        // Exceptions thrown by the task reach the caller through the future, wrapped in an
        // ExecutionException by get.
        Gdx.app.postRunnable(() -> {
            try {
                result.complete(task.call());
            } catch (Throwable e) {
                result.completeExceptionally(e);
            }
        });
        try {
            return result.get(30, TimeUnit.SECONDS);
        } catch (java.util.concurrent.TimeoutException e) {
            // No answer within 30 s means the game thread has stopped or hangs; the recorded
            // crash, if any, becomes the cause.
            throw new AssertionError("the game stopped", crash);
        }
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        // The condition itself is evaluated on the game thread at each poll, so it reads game
        // state between frames.
        while (!gl(condition)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting", crash);
            Thread.sleep(10);
        }
    }

    public static void frames(int count) throws Exception {
        // Frame ids count rendered frames, so waiting for first + count means count renders ran
        // after this call.
        long first = gl(() -> Gdx.graphics.getFrameId());
        waitFor(() -> Gdx.graphics.getFrameId() >= first + count);
    }

    /** Lets the 0.2 s slides of tables and pages end: 24 frames at 60 fps, and more at any rate. */
    public static void settle() throws Exception {
        frames(24);
    }

    public static Screen screen() throws Exception {
        return gl(() -> main.getScreen());
    }

    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) throws Exception {
        // Walks up the superclass chain because getDeclaredField sees only one class's own fields;
        // setAccessible opens private ones.
        for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return (T) field.get(owner);
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** A touch down and up at a point of the window, y growing downward. */
    public static void touch(int x, int y) throws Exception {
        gl(() -> {
            // Calls the current input processor directly, skipping the window's event queue, so
            // the touch is handled within this task.
            InputProcessor input = Gdx.input.getInputProcessor();
            input.touchDown(x, y, 0, Input.Buttons.LEFT);
            return input.touchUp(x, y, 0, Input.Buttons.LEFT);
        });
    }

    /** Touches the middle of the actor, without waiting. */
    public static void tap(Actor actor) throws Exception {
        // Computed on the game thread; localToScreenCoordinates gives window coordinates with y
        // downward, matching touch.
        Vector2 point = gl(() -> actor.localToScreenCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2)));
        touch((int) point.x, (int) point.y);
    }

    public static void click(Actor actor) throws Exception {
        tap(actor);
        settle();
    }

    /** Holds BACK for a few frames, as a device's key press; the screens need it up for 10 first. */
    public static void back() throws Exception {
        // These frames first let the screen be up for the 10 frames it needs before BACK counts.
        frames(12);
        backHeld = true;
        // Held for 3 frames so a screen polling the key sees it down at least once.
        frames(3);
        backHeld = false;
        settle();
    }

    public static MainScreen showMenu(boolean isSkipStart) throws Exception {
        // Built and set on the game thread; settle lets its pages slide into place.
        MainScreen menu = gl(() -> new MainScreen(isSkipStart));
        gl(() -> { main.setScreen(menu); return null; });
        settle();
        return menu;
    }

    /** Opens GameScreen on the level, as a level button of the levels page does. */
    public static GameWorld play(int level) throws Exception {
        GameScreen screen = gl(() -> {
            // Set before GameScreen is made because its show reads Main.curLevel; the chapter is
            // the level's integer quotient by NUM_LEVELS_PER_CHAPTER.
            Main.curChapter = level / Main.NUM_LEVELS_PER_CHAPTER;
            Main.curLevel = level;
            GameScreen game = new GameScreen();
            main.setScreen(game);
            return game;
        });
        // Two frames let the new world update and draw before tests read it.
        frames(2);
        return field(screen, "gameWorld");
    }

    public static GameWorld world() throws Exception {
        return field(screen(), "gameWorld");
    }

    public static GameRenderer renderer() throws Exception {
        return world().getRenderer();
    }

    /**
     * A quick swipe across the board's middle (1 up, 2 down, 3 left, 4 right), then waits for the
     * slide to end.
     */
    public static void swipe(int dir) throws Exception {
        // 120 px along one axis, negative for up and left since y grows downward.
        int dx = dir == 3 ? -120 : dir == 4 ? 120 : 0, dy = dir == 1 ? -120 : dir == 2 ? 120 : 0;
        gl(() -> {
            InputProcessor input = Gdx.input.getInputProcessor();
            int x = Main.width / 2, y = Main.height / 2;
            // The event clock starts at now and advances 16 ms per step, so the 120 px stroke
            // takes 48 ms.
            eventTime = System.nanoTime();
            input.touchDown(x, y, 0, Input.Buttons.LEFT);
            for (int step = 1; step <= 3; step++) {
                eventTime += 16000000L;
                // Two drags at one and two thirds of the way, then the release at the full offset.
                if (step < 3) input.touchDragged(x + dx * step / 3, y + dy * step / 3, 0);
                else input.touchUp(x + dx, y + dy, 0, Input.Buttons.LEFT);
            }
            // Restores real event times for any later input.
            eventTime = -1;
            return null;
        });
        GameWorld world = world();
        // Waits for the slide to end, so the next swipe or assertion sees the final cell.
        waitFor(() -> !world.isMoving());
    }

    public static void swipes(int... dirs) throws Exception {
        for (int dir : dirs) swipe(dir);
    }

    public static void solve(int level) throws Exception {
        // Levels.levels[level][0] is an array of direction codes, passed whole to swipes.
        swipes(Levels.levels[level][0]);
    }

    public static int[] charCell() throws Exception {
        GameWorld world = world();
        // Read on the game thread so both coordinates come from the same moment.
        return gl(() -> new int[]{world.getCharacter().getCoordX(), world.getCharacter().getCoordY()});
    }

    /** A value as the preferences file on disk holds it. */
    public static String saved(String key) throws Exception {
        Properties properties = new Properties();
        // The file "levels" in prefsDir is the preference file the game writes; reading it from
        // disk shows the value was flushed, not only held in memory.
        try (FileInputStream in = new FileInputStream(new File(prefsDir, "levels"))) {
            properties.loadFromXML(in);
        }
        return properties.getProperty(key);
    }

    public static Button.ButtonStyle style(String name) {
        // Looks up a named button style in the shared skin so tests can compare it with
        // assertSame.
        return Assets.skin.get(name, Button.ButtonStyle.class);
    }
}
