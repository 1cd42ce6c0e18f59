/*
 * Shows a loading screen while Assets queues and loads game resources. Each render frame draws a
 * background, a centred logo, a progress bar and a percentage label. The check on
 * Assets.isLoaded() also advances the loading, and once it reports done the skin is built and the
 * game switches to MainScreen. Every resource is created when the screen is constructed and
 * disposed when it is hidden.
 */
package com.telvodex.windrose.screens;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.telvodex.windrose.Main;
import com.telvodex.windrose.utility.Assets;

public class SplashScreen implements Screen {
    /**
     * These field initialisers create GL resources, so the screen must be constructed on the
     * rendering thread.
     */
    private Stage stage = new Stage();
    private BitmapFont font;
    private Label labelProgress;

    private SpriteBatch batch = new SpriteBatch();
    private ShapeRenderer shapeRenderer = new ShapeRenderer();
    private Texture bg = new Texture("graphics/start_bg.jpg");
    private Texture logo = new Texture("graphics/logo_splash.png");

    @Override
    public void show() {
        initFont(30);

        Label.LabelStyle labelStyle = new Label.LabelStyle(font, new Color(0, 0, 0, 1));
        labelProgress = new Label("", labelStyle);
        labelProgress.setBounds(0, Main.height / 5, Main.width, Main.width / 10);
        labelProgress.setAlignment(Align.center);

        stage.addActor(labelProgress);

        // A fresh manager is created before queuing, so each time the screen is shown loading
        // starts from an empty queue.
        Assets.resetManager();
        Assets.load();
    }

    private void initFont(int dp) {
        FreeTypeFontGenerator generator = new FreeTypeFontGenerator(Gdx.files.internal("fonts/AgencyFB.ttf"));
        FreeTypeFontGenerator.FreeTypeFontParameter parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
        // Scales the size by screen density, so 30 at density 2 gives a 60-pixel font.
        parameter.size = (int) (dp * Gdx.graphics.getDensity());
        font = generator.generateFont(parameter);
        generator.dispose();
    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // getProgress returns a value from 0 to 1, which is truncated here to a whole percent.
        int percent = (int)(Assets.manager.getProgress() * 100);
        labelProgress.setText(percent + " %");

        batch.begin();
        batch.draw(bg, 0, 0, Main.width, Main.height);
        // The logo is 80% of the screen width, with a height of 0.29 times the width, centred on
        // the screen. A width of 1080 gives 864 by 313.2.
        batch.draw(logo, Main.width / 2 - Main.width * 0.8f / 2, Main.height / 2 - Main.width * 0.29f / 2, Main.width * 0.8f, Main.width * 0.29f);
        batch.end();

        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        shapeRenderer.setColor(1, 1, 1, 1);
        // Draws a white track starting a tenth of the width from the left edge and spanning four
        // fifths of it. The coloured fill drawn next scales that span by progress, so half-loaded
        // on a 1080 width fills 432 pixels.
        shapeRenderer.rect(Main.width / 10, Main.height / 5, Main.width * 4 / 5, Main.width / 10);
        shapeRenderer.setColor(135f / 255, 190f / 255, 195f / 255, 1);
        shapeRenderer.rect(Main.width / 10, Main.height / 5, Main.width * 4 / 5 * Assets.manager.getProgress(), Main.width / 10);
        shapeRenderer.end();

        // The stage is drawn after the shapes so the percentage label appears on top of the bar.
        stage.act();
        stage.draw();

        // isLoaded calls manager.update, which advances loading by one step. Without this
        // per-frame call nothing would ever finish loading. setSkin needs the atlas, so it runs
        // only after loading completes.
        if (Assets.isLoaded()) {
            Assets.setSkin();
            ((Game) Gdx.app.getApplicationListener()).setScreen(new MainScreen(false));
        }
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
        // hide disposes every resource, so this instance cannot be shown again.
        dispose();
    }

    @Override
    public void dispose() {
        stage.dispose();
        font.dispose();
        batch.dispose();
        shapeRenderer.dispose();
        bg.dispose();
        logo.dispose();
    }
}
