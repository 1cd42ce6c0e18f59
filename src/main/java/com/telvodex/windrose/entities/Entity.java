/*
 * Represents one object on a square grid. The numeric id picks the object's type name and its
 * image file name. The constructor turns 1-based grid coordinates into a pixel position, with nine
 * tiles spanning the screen width and the board centred vertically.
 */
package com.telvodex.windrose.entities;

import com.telvodex.windrose.Main;

public class Entity {
    private int coordX;
    private int coordY;
    private int posX;
    private int posY;
    private int objSize;
    private String fileName;
    private String type;
    private int dir;
    private int rotation;

    public Entity(int id, int coordX, int coordY) {
        // Any id outside 0 to 9 leaves type null, while fileName is still built from the id.
        switch (id) {
            case 0: type = "character"; break;
            case 1: type = "door"; break;
            case 2: type = "key"; break;
            case 3: type = "wall"; break;
            case 4: type = "up"; break;
            case 5: type = "down"; break;
            case 6: type = "left"; break;
            case 7: type = "right"; break;
            case 8: type = "warp"; break;
            case 9: type = "spike"; break;
        }

        // Nine tiles span the screen width. For example, a width of 1080 gives tiles of 120
        // pixels, and integer division drops any remainder.
        objSize = Main.width / 9;

        fileName = "entity" + Integer.toString(id);

        this.coordX = coordX;
        this.coordY = coordY;
        // Coordinates are 1-based, so coordX 3 with 120-pixel tiles gives posX 240. The setters
        // for coordX and coordY change only the grid values and do not recompute posX or posY.
        posX = (coordX - 1) * objSize;
        // The board is centred vertically. With height 1920 and width 1080, the offset is 420, so
        // coordY 2 gives posY 540.
        posY = (Main.height - Main.width) / 2 + (coordY - 1) * objSize;
    }

    public int getCoordX() {
        return coordX;
    }

    public void setCoordX(int coordX) {
        this.coordX = coordX;
    }

    public int getCoordY() {
        return coordY;
    }

    public void setCoordY(int coordY) {
        this.coordY = coordY;
    }

    public int getDir() {
        return dir;
    }

    public void setDir(int dir) {
        this.dir = dir;
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public int getPosX() {
        return posX;
    }

    public void setPosX(int posX) {
        this.posX = posX;
    }

    public int getPosY() {
        return posY;
    }

    public void setPosY(int posY) {
        this.posY = posY;
    }

    public int getObjSize() {
        return objSize;
    }

    public String getType() {
        return type;
    }

    public String getFileName() {
        return fileName;
    }
}
