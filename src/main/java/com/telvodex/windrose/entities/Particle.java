/*
 * Creates one coloured dot that travels along one of four directions toward a character. The
 * constructor picks a random palette colour, shifts the start by up to one step across the path,
 * and sets a random speed. moveParticle then advances the dot once per call until it reaches its
 * stop point. The caller reads and writes duration and opacity, and the dot's duration drops to
 * zero only when it has arrived and the character is still.
 */
package com.telvodex.windrose.entities;

import com.badlogic.gdx.graphics.Color;
import com.telvodex.windrose.Main;

import java.util.Random;

public class Particle {
    private float x;
    private float y;
    private int dir;
    private float r;
    private int duration;
    private float dirX;
    private float dirY;
    private Color color;
    private int opacity;

    public Particle(float x, float y, int dir) {
        // Main.width is an int, so the division truncates before conversion to float. A width of
        // 1080 gives a radius of 10.
        r = Main.width / 100;
        this.x = x;
        this.y = y;
        this.dir = dir;

        Random genRand = new Random();

        // nextInt(4) returns 0 to 3, so the switch always assigns a colour.
        int randColor = genRand.nextInt(4);
        switch (randColor) {
            case 0: color = new Color(149f / 255, 186f / 255, 153f / 255, 1); break;
            case 1: color = new Color(252f / 255, 208f / 255, 173f / 255, 1); break;
            case 2: color = new Color(245f / 255, 132f / 255, 121f / 255, 1); break;
            case 3: color = new Color(234f / 255, 74f / 255, 94f / 255, 1); break;
        }

        int randShift;

        // Directions 1 and 2 travel along y, so the jitter moves x by minus one, zero or plus one
        // step of width/100. Directions 3 and 4 jitter y instead. Any other dir gets no jitter and
        // no speed, so the particle never moves.
        if (dir == 1 || dir == 2) {
            randShift = genRand.nextInt(3) - 1;
            this.x += Main.width / 100 * randShift;
        } else if (dir == 3 || dir == 4) {
            randShift = genRand.nextInt(3) - 1;
            this.y += Main.width / 100 * randShift;
        }

        // Both values start at 20, and nothing in this class lowers them.
        duration = 20;
        opacity = 20;

        if (dir == 1) {
            dirX = 0;
            // The speed falls between width/300 and width/300 + width/200 - 1. A width of 1080
            // gives nextInt(5) + 3, so 3 to 7 pixels per call. A width below 200 makes nextInt(0)
            // throw.
            dirY = genRand.nextInt(Main.width / 200) + (Main.width / 300);
        } else if (dir == 2) {
            dirX = 0;
            dirY = -genRand.nextInt(Main.width / 200) - (Main.width / 300);
        } else if (dir == 3) {
            dirX = -genRand.nextInt(Main.width / 200) - (Main.width / 300);
            dirY = 0;
        } else if (dir == 4) {
            dirX = genRand.nextInt(Main.width / 200) + (Main.width / 300);
            dirY = 0;
        }
    }

    /**
     * Each direction has its own stop line. Direction 1 stops at charY, direction 2 at the
     * character's vertical middle, direction 3 at its horizontal middle, and direction 4 at charX.
     * Past that line the particle stays still, and its duration is zeroed only while isCharMoving
     * is false.
     */
    public void moveParticle(int charX, int charY, int charSize, boolean isCharMoving) {
        if (dir == 1) {
            if (y < charY) {
                y += dirY;
            } else {
                if (!isCharMoving) {
                    duration = 0;
                }
            }
        } else if (dir == 2) {
            if (y > charY + (charSize / 2)) {
                y += dirY;
            } else {
                if (!isCharMoving) {
                    duration = 0;
                }
            }
        } else if (dir == 3) {
            if (x > charX + (charSize / 2)) {
                x += dirX;
            } else {
                if (!isCharMoving) {
                    duration = 0;
                }
            }
        } else if (dir == 4) {
            if (x < charX) {
                x += dirX;
            } else {
                if (!isCharMoving) {
                    duration = 0;
                }
            }
        }
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getDuration() {
        return duration;
    }

    public void setOpacity(int opacity) {
        this.opacity = opacity;
    }

    public int getOpacity() {
        return opacity;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getR() {
        return r;
    }

    public Color getColor() {
        return color;
    }
}
