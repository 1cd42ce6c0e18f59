/*
 * Runs one level of a sliding puzzle on a 9 by 9 grid: setupWorld builds the board from
 * Levels.levels, move starts a slide that ends at the grid edge or a blocking block, and update,
 * called each frame, animates the slide in half-cell steps and acts on the cell under the
 * character. Blocks live in a map keyed by cell index, while the character holds both grid
 * coordinates and a pixel position; move sets the coordinates at once and the pixel position
 * catches up over later frames. Keys, spikes, warps and the door act during the slide, and endGame
 * scores the move count, writes progress through Main and hands off to the renderer. setRenderer
 * must be called before the first move, since move calls the renderer unguarded.
 */
package com.telvodex.windrose;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.utils.Timer;
import com.telvodex.windrose.entities.Entity;
import com.telvodex.windrose.utility.Assets;
import com.telvodex.windrose.utility.Levels;

import java.util.ArrayList;
import java.util.HashMap;

public class GameWorld {

    /**
     * Blocks keyed by the cell index from coordsToTotal (1 to 81); a second entity at the same
     * cell replaces the first.
     */
    private HashMap<Integer, Entity> blocks = new HashMap<>();
    /**
     * Warp entities in the order the level lists them; only the first two are ever used as exits.
     */
    private ArrayList<Entity> warps = new ArrayList<>();
    private Entity character;
    /**
     * charCurPos and charTargetPos are grid values on the axis of the current slide (Y for dir 1
     * and 2, X for 3 and 4); charTargetRealPos is the pixel value on that axis where the slide
     * ends. numMoves counts slides that moved the character, not warp continuations.
     */
    private int charCurPos, charTargetPos, charTargetRealPos, numMoves, numKeys;
    /**
     * isTeleported marks a slide continued from a warp exit; isMoving stays true until the pixel
     * position reaches the target.
     */
    private boolean isTeleported, isMoving, isEndGame;

    private Timer timerHint = new Timer();

    /**
     * Sounds are fetched when the world is constructed, so Assets.manager must have loaded these
     * files by then.
     */
    private Sound soundFood1 = Assets.manager.get("sounds/food1.wav", Sound.class);
    private Sound soundFood2 = Assets.manager.get("sounds/food2.wav", Sound.class);
    private Sound soundFood3 = Assets.manager.get("sounds/food3.wav", Sound.class);
    private Sound soundWarp = Assets.manager.get("sounds/warp.wav", Sound.class);
    private Sound soundSpike = Assets.manager.get("sounds/spike.wav", Sound.class);
    private Sound soundLevelCompleted = Assets.manager.get("sounds/level_completed.wav", Sound.class);

    private GameRenderer renderer;
    /**
     * Level index last set up, -1 before any; it decides whether setupWorld shows the tutorial.
     */
    private int levelBeingPlayed = -1;
    /**
     * Move limits for 3, 2 and 1 stars, read from row 1 of the level.
     */
    private int[] stars = new int[3];

    /**
     * Resets counters and rebuilds the board from Levels.levels[level]: row 0 is the move sequence
     * that move compares against, row 1 the star limits, row 2 the character and every later row a
     * block, each row giving a type code followed by grid x and y.
     */
    public void setupWorld(int level) {

        blocks.clear();
        isEndGame = false;
        numMoves = 0;
        numKeys = 0;

        stars[0] = Levels.levels[level][1][0];
        stars[1] = Levels.levels[level][1][1];
        stars[2] = Levels.levels[level][1][2];

        isTeleported = false;
        warps.clear();

        character = new Entity(Levels.levels[level][2][0], Levels.levels[level][2][1], Levels.levels[level][2][2]);
        // Places the character's pixel position on its starting cell.
        updateCharPos();

        for (int i = 3; i < Levels.levels[level].length; i++) {
            Entity entity = new Entity(Levels.levels[level][i][0], Levels.levels[level][i][1], Levels.levels[level][i][2]);
            blocks.put(coordsToTotal(entity.getCoordX(), entity.getCoordY()), entity);
            // Type code 8 marks a warp; it also goes into the warps list so checkEntities can find
            // the other end.
            if (Levels.levels[level][i][0] == 8) {
                warps.add(entity);
            }
        }

        // show tutorial text at the first for each level.
        if (levelBeingPlayed != Main.curLevel && renderer != null) {
            // The check uses Main.curLevel, not the level argument; endGame advances
            // Main.curLevel, so the next level set up shows the tutorial while a replay of the
            // same level does not. A null renderer skips this.
            renderer.initTutorialGUI();
            renderer.showHintButton();
        }

        levelBeingPlayed = Main.curLevel;
    }

    /**
     * Acts on the block under the character's current pixel position, found by posToTotal; it runs
     * on every animation step of a slide, so a block takes effect as soon as the pixel position
     * enters its cell.
     */
    private void checkEntities() {

        // Empty cells have no entry, so nothing happens.
        if (blocks.get(posToTotal(character.getPosX(), character.getPosY())) != null) {

            // food
            if (blocks.get(posToTotal(character.getPosX(), character.getPosY())).getType().equalsIgnoreCase("key")) {
                if (Main.isSoundActive) {
                    // The sound follows how many keys were already taken: 0, 1 or 2; a fourth key
                    // plays nothing.
                    if (numKeys == 0) {
                        soundFood1.play(0.2f);
                    } else if (numKeys == 1) {
                        soundFood2.play(0.2f);
                    } else if (numKeys == 2) {
                        soundFood3.play(0.2f);
                    }
                }
                // Removed so the same key is not counted again on a later step or slide.
                blocks.remove(posToTotal(character.getPosX(), character.getPosY()));
                numKeys++;
            }

            // door
            else if (blocks.get(posToTotal(character.getPosX(), character.getPosY())).getType().equalsIgnoreCase("door")) {
                // With fewer than three keys the door does nothing and the slide goes on past it.
                if (numKeys == 3) {
                    if (Main.isSoundActive) {
                        soundLevelCompleted.play(0.3f);
                    }
                    // endGame clears isMoving, so no further steps of this slide run.
                    endGame();
                }
            }

            // spike
            else if (blocks.get(posToTotal(character.getPosX(), character.getPosY())).getType().equalsIgnoreCase("spike")) {
                if (Main.isSoundActive) {
                    soundSpike.play(0.3f);
                }
                blocks.remove(posToTotal(character.getPosX(), character.getPosY()));
                // The spike is swapped for a new entity of type code 3 in the same cell; the cell
                // is rebuilt from the pixel position with the same formula as posToTotal.
                Entity entity = new Entity(3,
                        (character.getPosX() / character.getObjSize()) + 1,
                        ((character.getPosY() - ((Main.height - Main.width) / 2)) / character.getObjSize()) + 1);
                blocks.put(coordsToTotal(entity.getCoordX(), entity.getCoordY()), entity);
            }

            // warp
            else if (!isTeleported && blocks.get(posToTotal(character.getPosX(), character.getPosY())).getType().equalsIgnoreCase("warp")) {
                if (Main.isSoundActive) {
                    soundWarp.play(0.4f);
                }
                // Ends the current slide so that move accepts the continuation below.
                isMoving = false;

                // From warps[0] the exit is warps[1]; from any other warp it is warps[0]. The list
                // must hold at least two warps.
                if (blocks.get(posToTotal(character.getPosX(), character.getPosY())).getCoordX() == warps.get(0).getCoordX() &&
                        blocks.get(posToTotal(character.getPosX(), character.getPosY())).getCoordY() == warps.get(0).getCoordY()) {

                    character.setCoordX(warps.get(1).getCoordX());
                    character.setCoordY(warps.get(1).getCoordY());
                } else {
                    character.setCoordX(warps.get(0).getCoordX());
                    character.setCoordY(warps.get(0).getCoordY());
                }

                // Snaps the pixel position to the exit cell so the new slide is computed from
                // there.
                updateCharPos();

                // Set before move so the continued slide is not counted. It also stops the exit
                // warp, now under the character, from sending it back. A blocked exit starts no
                // slide, so finishMoving won't clear it.
                isTeleported = true;
                // Continues in the direction the character was already sliding.
                move(character.getDir());
                if (!isMoving) {
                    isTeleported = false;
                }
            }
        }
    }

    /**
     * Derives the pixel position from grid coordinates; rows are shifted by half of height minus
     * width. Example: objSize 80, width 720, height 1280, cell (3, 2) gives x 160 and y 280 + 80 =
     * 360.
     */
    private void updateCharPos() {
        character.setPosX((character.getCoordX() - 1) * character.getObjSize());
        character.setPosY(((Main.height - Main.width) / 2) + (character.getCoordY() - 1) * character.getObjSize());
    }

    /**
     * dir 1 raises Y, 2 lowers Y, 3 lowers X and 4 raises X. Ignored while a slide runs or after
     * the level has ended.
     */
    public void move(int dir) {
        if (!isMoving && !isEndGame) {

            character.setDir(dir);
            charCurPos = dir == 1 || dir == 2 ? character.getCoordY() : character.getCoordX();
            // Moves the grid coordinates straight to the slide's end; the pixel position is left
            // behind for moveCharacter to animate.
            calculateNewCoords(dir);
            charTargetPos = dir == 1 || dir == 2 ? character.getCoordY() : character.getCoordX();
            // Pixel target on the slide's axis: Y carries the board offset, X does not. Example:
            // objSize 80, offset 280, target row 5 gives 280 + 320 = 600.
            charTargetRealPos = (dir == 1 || dir == 2) ? ((Main.height - Main.width) / 2) : 0;
            charTargetRealPos += character.getObjSize() * (charTargetPos - 1);

            // A blocked direction leaves the coordinates unchanged, so it starts no slide and is
            // not counted.
            if (charTargetPos - charCurPos != 0) {
                isMoving = true;
                // Warp continuations skip the renderer calls and the move count.
                if (!isTeleported) {
                    renderer.setMovingLeft(dir == 1 || dir == 3);
                    // Reports whether this move matches the level's sequence at the same index;
                    // moves beyond its length are counted but not reported.
                    if (numMoves < Levels.levels[Main.curLevel][0].length) {
                        if (Levels.levels[Main.curLevel][0][numMoves] == dir) {
                            renderer.moved(numMoves, true);
                        } else {
                            renderer.moved(numMoves, false);
                        }
                    }
                    numMoves++;
                }
            }
        }
    }

    /**
     * Steps one cell at a time until the grid edge (1 or 9) or a blocking neighbour. A wall blocks
     * every direction; each arrow block lets one direction through: up for dir 1, down for dir 2,
     * left for dir 3, right for dir 4. Empty cells and all other types are passed over.
     */
    private void calculateNewCoords(int dir) {
        if (dir == 1) {
            while (character.getCoordY() != 9 &&
                    (blocks.get(coordsToTotal(character.getCoordX(), character.getCoordY() + 1)) == null ||
                            !(blocks.get(coordsToTotal(character.getCoordX(), character.getCoordY() + 1)).getType().equalsIgnoreCase("wall") ||
                                    blocks.get(coordsToTotal(character.getCoordX(), character.getCoordY() + 1)).getType().equalsIgnoreCase("down") ||
                                    blocks.get(coordsToTotal(character.getCoordX(), character.getCoordY() + 1)).getType().equalsIgnoreCase("left") ||
                                    blocks.get(coordsToTotal(character.getCoordX(), character.getCoordY() + 1)).getType().equalsIgnoreCase("right")))) {
                character.setCoordY(character.getCoordY() + 1);
            }
        } else if (dir == 2) {
            while (character.getCoordY() != 1 &&
                    (blocks.get(coordsToTotal(character.getCoordX(), character.getCoordY() - 1)) == null ||
                            !(blocks.get(coordsToTotal(character.getCoordX(), character.getCoordY() - 1)).getType().equalsIgnoreCase("wall") ||
                                    blocks.get(coordsToTotal(character.getCoordX(), character.getCoordY() - 1)).getType().equalsIgnoreCase("up") ||
                                    blocks.get(coordsToTotal(character.getCoordX(), character.getCoordY() - 1)).getType().equalsIgnoreCase("left") ||
                                    blocks.get(coordsToTotal(character.getCoordX(), character.getCoordY() - 1)).getType().equalsIgnoreCase("right")))) {
                character.setCoordY(character.getCoordY() - 1);
            }
        } else if (dir == 3) {
            while (character.getCoordX() != 1 &&
                    (blocks.get(coordsToTotal(character.getCoordX() - 1, character.getCoordY())) == null ||
                            !(blocks.get(coordsToTotal(character.getCoordX() - 1, character.getCoordY())).getType().equalsIgnoreCase("wall") ||
                                    blocks.get(coordsToTotal(character.getCoordX() - 1, character.getCoordY())).getType().equalsIgnoreCase("up") ||
                                    blocks.get(coordsToTotal(character.getCoordX() - 1, character.getCoordY())).getType().equalsIgnoreCase("down") ||
                                    blocks.get(coordsToTotal(character.getCoordX() - 1, character.getCoordY())).getType().equalsIgnoreCase("right")))) {
                character.setCoordX(character.getCoordX() - 1);
            }
        } else if (dir == 4) {
            while (character.getCoordX() != 9 &&
                    (blocks.get(coordsToTotal(character.getCoordX() + 1, character.getCoordY())) == null ||
                            !(blocks.get(coordsToTotal(character.getCoordX() + 1, character.getCoordY())).getType().equalsIgnoreCase("wall") ||
                                    blocks.get(coordsToTotal(character.getCoordX() + 1, character.getCoordY())).getType().equalsIgnoreCase("up") ||
                                    blocks.get(coordsToTotal(character.getCoordX() + 1, character.getCoordY())).getType().equalsIgnoreCase("down") ||
                                    blocks.get(coordsToTotal(character.getCoordX() + 1, character.getCoordY())).getType().equalsIgnoreCase("left")))) {
                character.setCoordX(character.getCoordX() + 1);
            }
        }
    }

    /**
     * Advances the pixel position by half a cell per call and ends the slide once it reaches or
     * passes charTargetRealPos. Example: with objSize 80 a three-cell slide of 240 pixels takes
     * six calls.
     */
    private void moveCharacter() {
        if (isMoving) {
            if (character.getDir() == 1) {
                character.setPosY(character.getPosY() + (character.getObjSize() / 2));
                if (character.getPosY() >= charTargetRealPos) {
                    finishMoving();
                }
            } else if (character.getDir() == 2) {
                character.setPosY(character.getPosY() - (character.getObjSize() / 2));
                if (character.getPosY() <= charTargetRealPos) {
                    finishMoving();
                }
            } else if (character.getDir() == 3) {
                character.setPosX(character.getPosX() - (character.getObjSize() / 2));
                if (character.getPosX() <= charTargetRealPos) {
                    finishMoving();
                }
            } else if (character.getDir() == 4) {
                character.setPosX(character.getPosX() + (character.getObjSize() / 2));
                if (character.getPosX() >= charTargetRealPos) {
                    finishMoving();
                }
            }
            // Runs after every step, including the one that ended the slide, so the final cell is
            // checked too.
            checkEntities();
        }
    }

    /**
     * Also clears isTeleported so a later warp can fire, and snaps the pixel position to the grid
     * to absorb any overshoot.
     */
    private void finishMoving() {
        isMoving = false;
        isTeleported = false;
        updateCharPos();
    }

    public void update() {
        // Does nothing unless a slide is running.
        moveCharacter();
    }

    /**
     * Scores the level, records progress through Main and picks the next level.
     */
    private void endGame() {

        isEndGame = true;
        isMoving = false;

        // update info, store data in the phone
        int numStars = 0;
        // Example: limits {5, 7, 9} and 6 moves give 2 stars; more than 9 moves give 0.
        if (numMoves <= stars[0]) numStars = 3;
        else if (numMoves <= stars[1]) numStars = 2;
        else if (numMoves <= stars[2]) numStars = 1;

        // levelStars holds one digit per level, indexed by level number; a stored score is only
        // ever raised.
        StringBuilder newLevelStars = new StringBuilder(Main.levelStars);
        if (numStars > Character.getNumericValue(Main.levelStars.charAt(Main.curLevel))) {
            newLevelStars.setCharAt(Main.curLevel, Character.forDigit(numStars, 10));
        }

        int newChapterUnlocked, curTotalStars = 0;
        // Totals the stars across all levels, this result included.
        for (char c : newLevelStars.toString().toCharArray()) {
            curTotalStars += Character.getNumericValue(c);
        }
        newChapterUnlocked = Main.chapterUnlocked;
        // Searches from the highest threshold down; index i unlocks chapter i + 1. Example: 90
        // stars pass 84 at index 1, giving 2. Below 42 the stored value is kept.
        for (int i = Main.NUM_STARS_NEEDED_TO_UNLOCK_CHAPTERS.length - 1; i >= 0; i--) {
            if (curTotalStars >= Main.NUM_STARS_NEEDED_TO_UNLOCK_CHAPTERS[i]) {
                newChapterUnlocked = i + 1;
                break;
            }
        }

        // Advances within the chapter unless this is the last level of a chapter ((level + 1) a
        // multiple of 16) or of the game; in that case it moves into the next chapter only when
        // newChapterUnlocked exceeds curChapter.
        if (Main.curLevel < (Main.NUM_CHAPTERS * Main.NUM_LEVELS_PER_CHAPTER) - 1 &&
                (Main.curLevel + 1) % Main.NUM_LEVELS_PER_CHAPTER != 0) {
            Main.curLevel++;
        } else {
            if (Main.curChapter < newChapterUnlocked) {
                Main.curLevel++;
                Main.curChapter++;
            }
        }

        int newLevelUnlocked = Main.levelUnlocked;
        // The unlocked level is raised to at least the first level of the highest unlocked chapter
        // (chapter times 16) and to at least the level now selected.
        if (newLevelUnlocked < newChapterUnlocked * Main.NUM_LEVELS_PER_CHAPTER) {
            newLevelUnlocked = newChapterUnlocked * Main.NUM_LEVELS_PER_CHAPTER;
        }
        if (newLevelUnlocked < Main.curLevel) {
            newLevelUnlocked = Main.curLevel;
        }
        
        // Persists all three values before the renderer shows the result.
        Main.updateData(newChapterUnlocked, newLevelUnlocked, newLevelStars.toString());

        renderer.setNumStars(numStars);

        renderer.endGame();
    }

    public GameRenderer getRenderer() {
        return renderer;
    }

    public void setRenderer(GameRenderer renderer) {
        this.renderer = renderer;
    }

    /**
     * Maps 1-based grid coordinates to a row-major cell index, 9 per row: (1, 1) is 1, (3, 2) is
     * 12, (9, 9) is 81.
     */
    public int coordsToTotal(int x, int y) {
        return ((y - 1) * 9) + x;
    }

    /**
     * Same index from a pixel position, floored to the cell containing it. Example: objSize 80,
     * offset 280, pixel (200, 400) gives column 3, row 2, index 12.
     */
    private int posToTotal(int x, int y) {
        int fx = (x / character.getObjSize()) + 1;
        int fy = ((y - ((Main.height - Main.width) / 2)) / character.getObjSize()) + 1;
        return ((fy - 1) * 9) + fx;
    }

    public Entity getCharacter() {
        return character;
    }

    public int getKeyNumber() {
        return numKeys;
    }

    public boolean isEndGame() {
        return isEndGame;
    }

    public boolean isMoving() {
        return isMoving;
    }

    /**
     * Returns the live map, so changes made by callers affect the game.
     */
    public HashMap<Integer, Entity> getBlocks() {
        return blocks;
    }

    public int getLevelBeingPlayed() {
        return levelBeingPlayed;
    }

    public int getNumMoves() {
        return numMoves;
    }
}
