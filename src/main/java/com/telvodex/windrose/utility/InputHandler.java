package com.telvodex.windrose.utility;

import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Vector2;
import com.telvodex.windrose.GameWorld;

/**
 * Board gestures: a fling moves the character, a tap is handed to the renderer's corner buttons.
 */
public class InputHandler implements GestureDetector.GestureListener {
    private GameWorld gameWorld;

    public InputHandler(GameWorld gameWorld) {
        this.gameWorld = gameWorld;
    }

    @Override
    public boolean touchDown(float x, float y, int pointer, int button) {
        return false;
    }

    @Override
    public boolean tap(float x, float y, int count, int button) {
        gameWorld.getRenderer().onPressed((int) x, (int) y);
        return true;
    }

    @Override
    public boolean longPress(float x, float y) {
        return false;
    }

    /**
     * Moves along the larger axis: 1 up, 2 down, 3 left, 4 right. Screen y grows downward, so a
     * negative velocityY is a swipe up.
     */
    @Override
    public boolean fling(float velocityX, float velocityY, int button) {
        if (Math.abs(velocityX) > Math.abs(velocityY)) {
            gameWorld.move(velocityX > 0 ? 4 : 3);
        } else if (velocityY != 0) {
            gameWorld.move(velocityY > 0 ? 2 : 1);
        }
        return true;
    }

    @Override
    public boolean pan(float x, float y, float deltaX, float deltaY) {
        return false;
    }

    @Override
    public boolean panStop(float x, float y, int pointer, int button) {
        return false;
    }

    @Override
    public boolean zoom(float initialDistance, float distance) {
        return false;
    }

    @Override
    public boolean pinch(Vector2 initialPointer1, Vector2 initialPointer2, Vector2 pointer1, Vector2 pointer2) {
        return false;
    }

    @Override
    public void pinchStop() {

    }
}
