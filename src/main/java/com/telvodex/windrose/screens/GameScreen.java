package com.telvodex.windrose.screens;

import com.badlogic.gdx.Screen;
import com.telvodex.windrose.GameRenderer;
import com.telvodex.windrose.GameWorld;

/**
 * Plays Main.curLevel: the world is updated and then drawn every frame.
 */
public class GameScreen implements Screen {
    private GameWorld gameWorld;
    private GameRenderer renderer;

    @Override
    public void show() {
        gameWorld = new GameWorld();
        renderer = new GameRenderer(gameWorld);
        gameWorld.setRenderer(renderer);
        // The renderer set the level up before the world knew it, so setupWorld skipped the
        // tutorial of this first level.
        renderer.initTutorialGUI();
    }

    @Override
    public void render(float delta) {
        gameWorld.update();
        renderer.render();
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

    @Override
    public void hide() {
        dispose();
    }

    @Override
    public void dispose() {
        renderer.dispose();
    }
}
