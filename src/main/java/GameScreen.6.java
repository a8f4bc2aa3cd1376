/*
 * Runs the per-frame logic, saving and part of the HUD for a full-screen tile game. updateGame
 * moves a piece across the shared 40 by 40 byte grid ElementMidlet.tileGrid of 16-pixel tiles. It
 * stops the piece on tiles above hudValue, pushes objects whose tiles carry a +100 marker along
 * with their enemyPositions entry, and breaks blockedTile tiles into timed slots in
 * player.tileGrid that restore them later. The same call then ticks object timers, applies
 * pickups, and counts hits on collisionGrid entries before choosing player.lastKey. saveGame
 * writes fields of player to a record store, and drawHud paints lives and a slot bar from the same
 * state.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * FullCanvas from the Nokia UI API gives the whole display to painting, so screenWidth and
 * screenHeight here cover the full screen with no command bar.
 */
public final class GameScreen extends FullCanvas
{

    /**
     * Screen height in pixels; 640 - screenHeight is added to every y before dividing by 16,
     * mapping a screen y to a row of the 40-row grid, so on a 208-pixel screen y 0 lands on row
     * 432 / 16 = 27.
     */
    private int screenHeight;
    /**
     * Screen width, used the same way for columns; drawHud also restores the full-screen clip from
     * it.
     */
    private int screenWidth;
    private Image backgroundImage;
    private Image ballImage;
    private Image bulletImage;
    private Image comboImages[];
    private Boss boss;
    private Background background;
    private Image animImages[];
    private Image pauseImage;
    private Image arrowImage;
    private Image coinImage;
    private Image bossFrames[];
    private Image cursorImage;
    private Image fireImage;
    private Ball balls[];
    private Dasher dashers[];
    private Enemy enemies[];
    private BulletSprite bullets[];
    private boolean running;
    private Image exitImage;
    private Image hintIcon;
    public int state;
    /**
     * Tile threshold: a tile value above it stops the moving piece, and a value at or below it
     * lets a pushed object move onto that tile.
     */
    private int hudValue;
    private Image buttonImage;
    private ElementMidlet midlet;
    private Image fontImage;
    /**
     * Shared game state that every method here reads and changes.
     */
    public GameState player;
    private int attackMode;
    /**
     * Current level; it picks the lastKey mapping in updateGame and is the first int written by
     * saveGame.
     */
    public int level;
    private Image overlayImage;
    private int bossTimer;
    /**
     * Each entry is {x, y, hits}; hits count up to 3 as the moving piece touches it, and after
     * that a player overlap with gameOver set chooses the next lastKey.
     */
    private int collisionGrid[][];
    /**
     * Tile value that selectedIndex 1 can break; a broken tile is set to -1 and written back to
     * this value when its timer in player.tileGrid runs out.
     */
    private int blockedTile;
    /**
     * Each entry is {x, y, type, timer}. A timer of 200 or more means the object is parked on a
     * tile marked with +100; from 199 down it counts one per frame and can be collected, and 0
     * means inactive.
     */
    private int enemyPositions[][];


    /**
     * Runs one frame in a fixed order: move the piece and resolve its leading tile, break a
     * blocked tile, tick restore timers, tick and collect objects, then test collisionGrid.
     * Direction is player.coinCount (0 up, 1 down, 2 left, 3 right, going by the neighbour row or
     * column each branch inspects), the steps are hitCount and comboCount, and pickupCount counts
     * the steps left.
     */
    private void updateGame() {
        // soundOn acts as the moving flag: the whole movement block runs only while it is set, and
        // it is cleared further down once pickupCount runs out.
        if (player.soundOn) {
            // Tile checks run only while more than one step remains, so a piece already told to
            // stop finishes its last steps without testing again.
            if (player.pickupCount > 1) {
                if (player.coinCount == 0) {
                    // Moving up, the top-left corner is the leading edge, so the row given by the
                    // division is the one tested.
                    if ((player.spawnCount + (640 - screenHeight)) / 16 >= 0) {
                        // selectedIndex 2 pushes objects: a tile above hudValue stops the piece,
                        // and a marked tile in front of free space shifts its object one tile.
                        if (player.selectedIndex == 2) {
                            if (ElementMidlet.tileGrid[(player.spawnCount + (640 - screenHeight)) / 16][(player.shieldCount + (640 - screenWidth)) / 16] > hudValue) {
                                // Setting 1 rather than 0 lets this frame's step and one more run
                                // before soundOn clears, as traced at the countdown below.
                                player.pickupCount = 1;
                            }
                            // A push needs a row above to move into, so row 0 is excluded before
                            // row - 1 is indexed.
                            if ((player.spawnCount + (640 - screenHeight)) / 16 >= 1) {
                                // Tile values of 100 or more carry an object marker added on top
                                // of the base tile value.
                                if (ElementMidlet.tileGrid[(player.spawnCount + (640 - screenHeight)) / 16][(player.shieldCount + (640 - screenWidth)) / 16] >= 100) {
                                    // The target tile must be at or below hudValue, which also
                                    // means it holds no marker yet.
                                    if (ElementMidlet.tileGrid[(player.spawnCount + (640 - screenHeight)) / 16 - 1][(player.shieldCount + (640 - screenWidth)) / 16] <= hudValue) {
                                        // Finds the first object whose tile matches the current
                                        // tile; break stops the scan so only one object and one
                                        // marker move.
                                        for (int i = 0; i < enemyPositions.length; i++) {
                                            if ((enemyPositions[i][0] + 640 - screenWidth) / 16 == (player.shieldCount + 640 - screenWidth) / 16 && (enemyPositions[i][1] + 640 - screenHeight) / 16 == (player.spawnCount + 640 - screenHeight) / 16) {
                                                // Moves the object one tile up in pixels, keeping
                                                // its y in step with the marker moved just below.
                                                enemyPositions[i][1] -= 16;
                                                byte[] tileRow1 = ElementMidlet.tileGrid[(player.spawnCount + (640 - screenHeight)) / 16];
                                                int col1 = (player.shieldCount + (640 - screenWidth)) / 16;
                                                // Byte arithmetic: subtracting 100 removes the
                                                // marker, e.g. 103 becomes 3, and the cast keeps the
                                                // result in the byte row.
                                                tileRow1[col1] = (byte) (tileRow1[col1] - 100);
                                                byte[] tileRow2 = ElementMidlet.tileGrid[(player.spawnCount + (640 - screenHeight)) / 16 - 1];
                                                int col2 = (player.shieldCount + (640 - screenWidth)) / 16;
                                                // Adds the marker on the target tile, e.g. 2 becomes
                                                // 102, so later pushes and the parked check in the
                                                // object loop find it there.
                                                tileRow2[col2] = (byte) (tileRow2[col2] + 100);
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            // In the other modes the blockedTile value does not stop the piece, so
                            // selectedIndex 1 can reach such a tile and break it below.
                            if (ElementMidlet.tileGrid[(player.spawnCount + (640 - screenHeight)) / 16][(player.shieldCount + (640 - screenWidth)) / 16] > hudValue) {
                                if (ElementMidlet.tileGrid[(player.spawnCount + (640 - screenHeight)) / 16][(player.shieldCount + (640 - screenWidth)) / 16] != blockedTile) {
                                    player.pickupCount = 1;
                                }
                            }
                            // selectedIndex 0 strips the marker from the tile it passes over; the
                            // object loop then finds that tile unmarked and starts the object's
                            // countdown.
                            if (player.selectedIndex == 0) {
                                if (ElementMidlet.tileGrid[(player.spawnCount + (640 - screenHeight)) / 16][(player.shieldCount + (640 - screenWidth)) / 16] >= 100) {
                                    ElementMidlet.tileGrid[(player.spawnCount + (640 - screenHeight)) / 16][(player.shieldCount + (640 - screenWidth)) / 16] -= 100;
                                }
                            }
                        }
                    }
                } else if (player.coinCount == 1) {
                    // Moving down, the piece overlaps the next row whenever spawnCount is not a
                    // multiple of 16, so the aligned case tests the current row and the other case
                    // tests row + 1; e.g. spawnCount 40 gives 40 % 16 = 8, so row + 1.
                    if (player.spawnCount % 16 == 0) {
                        // 39 is the last row of the 40-row grid.
                        if ((player.spawnCount + (640 - screenHeight)) / 16 <= 39) {
                            if (player.selectedIndex == 2) {
                                if (ElementMidlet.tileGrid[(player.spawnCount + (640 - screenHeight)) / 16][(player.shieldCount + (640 - screenWidth)) / 16] > hudValue) {
                                    player.pickupCount = 1;
                                }
                                // A push writes to row + 1, so the current row must be at most 38.
                                if ((player.spawnCount + (640 - screenHeight)) / 16 <= 38) {
                                    if (ElementMidlet.tileGrid[(player.spawnCount + (640 - screenHeight)) / 16][(player.shieldCount + (640 - screenWidth)) / 16] >= 100) {
                                        if (ElementMidlet.tileGrid[(player.spawnCount + (640 - screenHeight)) / 16 + 1][(player.shieldCount + (640 - screenWidth)) / 16] <= hudValue) {
                                            for (int i = 0; i < enemyPositions.length; i++) {
                                                if ((enemyPositions[i][0] + 640 - screenWidth) / 16 == (player.shieldCount + 640 - screenWidth) / 16 && (enemyPositions[i][1] + 640 - screenHeight) / 16 == (player.spawnCount + 640 - screenHeight) / 16) {
                                                    enemyPositions[i][1] += 16;
                                                    byte[] tileRow1 = ElementMidlet.tileGrid[(player.spawnCount + (640 - screenHeight)) / 16];
                                                    int col1 = (player.shieldCount + (640 - screenWidth)) / 16;
                                                    tileRow1[col1] = (byte) (tileRow1[col1] - 100);
                                                    byte[] tileRow2 = ElementMidlet.tileGrid[(player.spawnCount + (640 - screenHeight)) / 16 + 1];
                                                    int col2 = (player.shieldCount + (640 - screenWidth)) / 16;
                                                    tileRow2[col2] = (byte) (tileRow2[col2] + 100);
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                            } else {
                                if (ElementMidlet.tileGrid[(player.spawnCount + (640 - screenHeight)) / 16][(player.shieldCount + (640 - screenWidth)) / 16] > hudValue) {
                                    if (ElementMidlet.tileGrid[(player.spawnCount + (640 - screenHeight)) / 16][(player.shieldCount + (640 - screenWidth)) / 16] != blockedTile) {
                                        player.pickupCount = 1;
                                    }
                                }
                                if (player.selectedIndex == 0) {
                                    if (ElementMidlet.tileGrid[(player.spawnCount + (640 - screenHeight)) / 16][(player.shieldCount + (640 - screenWidth)) / 16] >= 100) {
                                        ElementMidlet.tileGrid[(player.spawnCount + (640 - screenHeight)) / 16][(player.shieldCount + (640 - screenWidth)) / 16] -= 100;
                                    }
                                }
                            }
                        }
                    } else {
                        // Unaligned, the leading row is row + 1, which must exist, hence the limit
                        // 38; a push from it targets row + 2, hence 37 below.
                        if ((player.spawnCount + (640 - screenHeight)) / 16 <= 38) {
                            if (player.selectedIndex == 2) {
                                if (ElementMidlet.tileGrid[(player.spawnCount + (640 - screenHeight)) / 16 + 1][(player.shieldCount + (640 - screenWidth)) / 16] > hudValue) {
                                    player.pickupCount = 1;
                                }
                                if ((player.spawnCount + (640 - screenHeight)) / 16 <= 37) {
                                    if (ElementMidlet.tileGrid[(player.spawnCount + (640 - screenHeight)) / 16 + 1][(player.shieldCount + (640 - screenWidth)) / 16] >= 100) {
                                        if (ElementMidlet.tileGrid[(player.spawnCount + (640 - screenHeight)) / 16 + 2][(player.shieldCount + (640 - screenWidth)) / 16] <= hudValue) {
                                            for (int i = 0; i < enemyPositions.length; i++) {
                                                // The object sought is the one on the leading row,
                                                // one below the piece's own row.
                                                if ((enemyPositions[i][0] + 640 - screenWidth) / 16 == (player.shieldCount + 640 - screenWidth) / 16 && (enemyPositions[i][1] + 640 - screenHeight) / 16 == (player.spawnCount + 640 - screenHeight) / 16 + 1) {
                                                    enemyPositions[i][1] += 16;
                                                    byte[] tileRow1 = ElementMidlet.tileGrid[(player.spawnCount + (640 - screenHeight)) / 16 + 1];
                                                    int col1 = (player.shieldCount + (640 - screenWidth)) / 16;
                                                    tileRow1[col1] = (byte) (tileRow1[col1] - 100);
                                                    byte[] tileRow2 = ElementMidlet.tileGrid[(player.spawnCount + (640 - screenHeight)) / 16 + 2];
                                                    int col2 = (player.shieldCount + (640 - screenWidth)) / 16;
                                                    tileRow2[col2] = (byte) (tileRow2[col2] + 100);
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                            } else {
                                if (ElementMidlet.tileGrid[(player.spawnCount + (640 - screenHeight)) / 16 + 1][(player.shieldCount + (640 - screenWidth)) / 16] > hudValue) {
                                    if (ElementMidlet.tileGrid[(player.spawnCount + (640 - screenHeight)) / 16 + 1][(player.shieldCount + (640 - screenWidth)) / 16] != blockedTile) {
                                        player.pickupCount = 1;
                                    }
                                }
                                if (player.selectedIndex == 0) {
                                    if (ElementMidlet.tileGrid[(player.spawnCount + (640 - screenHeight)) / 16 + 1][(player.shieldCount + (640 - screenWidth)) / 16] >= 100) {
                                        ElementMidlet.tileGrid[(player.spawnCount + (640 - screenHeight)) / 16 + 1][(player.shieldCount + (640 - screenWidth)) / 16] -= 100;
                                    }
                                }
                            }
                        }
                    }
                } else if (player.coinCount == 2) {
                    // Moving left mirrors moving up with columns: the current column leads, and a
                    // push moves the object's x by -16.
                    if ((player.shieldCount + (640 - screenWidth)) / 16 >= 0) {
                        if (player.selectedIndex == 2) {
                            if (ElementMidlet.tileGrid[(player.spawnCount + (640 - screenHeight)) / 16][(player.shieldCount + (640 - screenWidth)) / 16] > hudValue) {
                                player.pickupCount = 1;
                            }
                            // Column 0 has no column to its left to push into.
                            if ((player.shieldCount + (640 - screenWidth)) / 16 >= 1) {
                                if (ElementMidlet.tileGrid[(player.spawnCount + (640 - screenHeight)) / 16][(player.shieldCount + (640 - screenWidth)) / 16] >= 100) {
                                    if (ElementMidlet.tileGrid[(player.spawnCount + (640 - screenHeight)) / 16][(player.shieldCount + (640 - screenWidth)) / 16 - 1] <= hudValue) {
                                        for (int i = 0; i < enemyPositions.length; i++) {
                                            if ((enemyPositions[i][0] + 640 - screenWidth) / 16 == (player.shieldCount + 640 - screenWidth) / 16 && (enemyPositions[i][1] + 640 - screenHeight) / 16 == (player.spawnCount + 640 - screenHeight) / 16) {
                                                enemyPositions[i][0] -= 16;
                                                byte[] tileRow1 = ElementMidlet.tileGrid[(player.spawnCount + (640 - screenHeight)) / 16];
                                                int col1 = (player.shieldCount + (640 - screenWidth)) / 16;
                                                tileRow1[col1] = (byte) (tileRow1[col1] - 100);
                                                byte[] tileRow2 = ElementMidlet.tileGrid[(player.spawnCount + (640 - screenHeight)) / 16];
                                                int col2 = (player.shieldCount + (640 - screenWidth)) / 16 - 1;
                                                tileRow2[col2] = (byte) (tileRow2[col2] + 100);
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            if (ElementMidlet.tileGrid[(player.spawnCount + (640 - screenHeight)) / 16][(player.shieldCount + (640 - screenWidth)) / 16] > hudValue) {
                                if (ElementMidlet.tileGrid[(player.spawnCount + (640 - screenHeight)) / 16][(player.shieldCount + (640 - screenWidth)) / 16] != blockedTile) {
                                    player.pickupCount = 1;
                                }
                            }
                            if (player.selectedIndex == 0) {
                                if (ElementMidlet.tileGrid[(player.spawnCount + (640 - screenHeight)) / 16][(player.shieldCount + (640 - screenWidth)) / 16] >= 100) {
                                    ElementMidlet.tileGrid[(player.spawnCount + (640 - screenHeight)) / 16][(player.shieldCount + (640 - screenWidth)) / 16] -= 100;
                                }
                            }
                        }
                    }
                } else if (player.coinCount == 3) {
                    // Moving right mirrors moving down: an aligned shieldCount tests the current
                    // column, otherwise column + 1 is tested.
                    if (player.shieldCount % 16 == 0) {
                        if ((player.shieldCount + (640 - screenWidth)) / 16 <= 39) {
                            if (player.selectedIndex == 2) {
                                if (ElementMidlet.tileGrid[(player.spawnCount + (640 - screenHeight)) / 16][(player.shieldCount + (640 - screenWidth)) / 16] > hudValue) {
                                    player.pickupCount = 1;
                                }
                                if ((player.shieldCount + (640 - screenWidth)) / 16 <= 38) {
                                    if (ElementMidlet.tileGrid[(player.spawnCount + (640 - screenHeight)) / 16][(player.shieldCount + (640 - screenWidth)) / 16] >= 100) {
                                        if (ElementMidlet.tileGrid[(player.spawnCount + (640 - screenHeight)) / 16][(player.shieldCount + (640 - screenWidth)) / 16 + 1] <= hudValue) {
                                            for (int i = 0; i < enemyPositions.length; i++) {
                                                if ((enemyPositions[i][0] + 640 - screenWidth) / 16 == (player.shieldCount + 640 - screenWidth) / 16 && (enemyPositions[i][1] + 640 - screenHeight) / 16 == (player.spawnCount + 640 - screenHeight) / 16) {
                                                    enemyPositions[i][0] += 16;
                                                    byte[] tileRow1 = ElementMidlet.tileGrid[(player.spawnCount + (640 - screenHeight)) / 16];
                                                    int col1 = (player.shieldCount + (640 - screenWidth)) / 16;
                                                    tileRow1[col1] = (byte) (tileRow1[col1] - 100);
                                                    byte[] tileRow2 = ElementMidlet.tileGrid[(player.spawnCount + (640 - screenHeight)) / 16];
                                                    int col2 = (player.shieldCount + (640 - screenWidth)) / 16 + 1;
                                                    tileRow2[col2] = (byte) (tileRow2[col2] + 100);
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                            } else {
                                if (ElementMidlet.tileGrid[(player.spawnCount + (640 - screenHeight)) / 16][(player.shieldCount + (640 - screenWidth)) / 16] > hudValue) {
                                    if (ElementMidlet.tileGrid[(player.spawnCount + (640 - screenHeight)) / 16][(player.shieldCount + (640 - screenWidth)) / 16] != blockedTile) {
                                        player.pickupCount = 1;
                                    }
                                }
                                if (player.selectedIndex == 0) {
                                    if (ElementMidlet.tileGrid[(player.spawnCount + (640 - screenHeight)) / 16][(player.shieldCount + (640 - screenWidth)) / 16] >= 100) {
                                        ElementMidlet.tileGrid[(player.spawnCount + (640 - screenHeight)) / 16][(player.shieldCount + (640 - screenWidth)) / 16] -= 100;
                                    }
                                }
                            }
                        }
                    } else {
                        // Unaligned, the leading column is column + 1, and a push lands on column
                        // + 2.
                        if ((player.shieldCount + (640 - screenWidth)) / 16 <= 38) {
                            if (player.selectedIndex == 2) {
                                if (ElementMidlet.tileGrid[(player.spawnCount + (640 - screenHeight)) / 16][(player.shieldCount + (640 - screenWidth)) / 16 + 1] > hudValue) {
                                    player.pickupCount = 1;
                                }
                                if ((player.shieldCount + (640 - screenWidth)) / 16 <= 37) {
                                    if (ElementMidlet.tileGrid[(player.spawnCount + (640 - screenHeight)) / 16][(player.shieldCount + (640 - screenWidth)) / 16 + 1] >= 100) {
                                        if (ElementMidlet.tileGrid[(player.spawnCount + (640 - screenHeight)) / 16][(player.shieldCount + (640 - screenWidth)) / 16 + 2] <= hudValue) {
                                            for (int i = 0; i < enemyPositions.length; i++) {
                                                if ((enemyPositions[i][0] + 640 - screenWidth) / 16 == (player.shieldCount + 640 - screenWidth) / 16 + 1 && (enemyPositions[i][1] + 640 - screenHeight) / 16 == (player.spawnCount + 640 - screenHeight) / 16) {
                                                    byte[] tileRow1 = ElementMidlet.tileGrid[(player.spawnCount + (640 - screenHeight)) / 16];
                                                    int col1 = (player.shieldCount + (640 - screenWidth)) / 16 + 1;
                                                    tileRow1[col1] = (byte) (tileRow1[col1] - 100);
                                                    byte[] tileRow2 = ElementMidlet.tileGrid[(player.spawnCount + (640 - screenHeight)) / 16];
                                                    int col2 = (player.shieldCount + (640 - screenWidth)) / 16 + 2;
                                                    tileRow2[col2] = (byte) (tileRow2[col2] + 100);
                                                    // Here the x shift comes after the tile updates; the
                                                    // order has no effect because the tile indices do
                                                    // not read enemyPositions.
                                                    enemyPositions[i][0] += 16;
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                            } else {
                                if (ElementMidlet.tileGrid[(player.spawnCount + (640 - screenHeight)) / 16][(player.shieldCount + (640 - screenWidth)) / 16 + 1] > hudValue) {
                                    if (ElementMidlet.tileGrid[(player.spawnCount + (640 - screenHeight)) / 16][(player.shieldCount + (640 - screenWidth)) / 16 + 1] != blockedTile) {
                                        player.pickupCount = 1;
                                    }
                                }
                                if (player.selectedIndex == 0) {
                                    if (ElementMidlet.tileGrid[(player.spawnCount + (640 - screenHeight)) / 16][(player.shieldCount + (640 - screenWidth)) / 16 + 1] >= 100) {
                                        ElementMidlet.tileGrid[(player.spawnCount + (640 - screenHeight)) / 16][(player.shieldCount + (640 - screenWidth)) / 16 + 1] -= 100;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Break a blocked tile and remember it so it can be restored later
            if (player.pickupCount > 0 && player.selectedIndex == 1 && player.bonusCount == 0 && (player.spawnCount + (640 - screenHeight)) / 16 >= 0 && (player.spawnCount + (640 - screenHeight)) / 16 <= 39 && (player.shieldCount + (640 - screenWidth)) / 16 >= 0 && (player.shieldCount + (640 - screenWidth)) / 16 <= 39 && ElementMidlet.tileGrid[(player.spawnCount + (640 - screenHeight)) / 16][(player.shieldCount + (640 - screenWidth)) / 16] == blockedTile) {
                // Only selectedIndex 1 with bonusCount 0 breaks, and only inside the 40 by 40
                // bounds; -1 marks the gap.
                ElementMidlet.tileGrid[(player.spawnCount + (640 - screenHeight)) / 16][(player.shieldCount + (640 - screenWidth)) / 16] = -1;
                // Records the tile in the first free slot of player.tileGrid, a slot being free
                // while its timer [2] is 0; entries are {column, row, timer}.
                int i = 0;
                while (i < player.tileGrid.length) {
                    if (player.tileGrid[i][2] == 0) {
                        player.tileGrid[i][0] = (player.shieldCount + (640 - screenWidth)) / 16;
                        player.tileGrid[i][1] = (player.spawnCount + (640 - screenHeight)) / 16;
                        // The tile comes back once this timer reaches 1, which takes 59 updates.
                        player.tileGrid[i][2] = 60;
                        player.activeCount++;
                        break;
                    } else {
                        i++;
                    }
                }
                // Zero makes the else below clear soundOn in this same frame, so breaking a tile
                // ends the move.
                player.pickupCount = 0;
            }
            // The position step below runs on every frame that started with soundOn set, including
            // the one that clears it. E.g. from 1: this frame goes to 0 and steps, and the next
            // frame clears soundOn and steps once more.
            if (player.pickupCount > 0) {
                player.pickupCount--;
            } else {
                player.soundOn = false;
            }
            // hitCount and comboCount are the per-frame x and y steps for shieldCount and
            // spawnCount.
            player.shieldCount += player.hitCount;
            player.spawnCount += player.comboCount;
        }
        // With more than 12 broken tiles at once, every pending timer is cut to 2, so the
        // countdown just below restores all of them in this same update.
        if (player.activeCount > 12) {
            for (int i = 0; i < player.tileGrid.length; i++) {
                if (player.tileGrid[i][2] > 2) {
                    player.tileGrid[i][2] = 2;
                }
            }
        }
        // Count down broken tiles and restore them when their timer runs out
        for (int i = 0; i < player.tileGrid.length; i++) {
            // At 1 the tile is restored, and the next update takes the timer to 0 and frees the
            // slot, so a slot is reused one frame after its restore.
            if (player.tileGrid[i][2] > 0) {
                player.tileGrid[i][2]--;
                if (player.tileGrid[i][2] == 1) {
                    // The slot holds the column in [0] and the row in [1], so they are swapped
                    // here to index the grid.
                    ElementMidlet.tileGrid[player.tileGrid[i][1]][player.tileGrid[i][0]] = (byte) blockedTile;
                    // Balances the activeCount++ made when the tile broke.
                    player.activeCount--;
                }
            }
        }
        // Object timers: 0 inactive, 200 or more parked on a marked tile, 1 to 199 counting down.
        for (int i = 0; i < enemyPositions.length; i++) {
            if (enemyPositions[i][3] > 0) {
                if (enemyPositions[i][3] >= 200) {
                    // Once the marker under a parked object is gone, the object starts its
                    // countdown from 199.
                    if (ElementMidlet.tileGrid[(enemyPositions[i][1] + (640 - screenHeight)) / 16][(enemyPositions[i][0] + (640 - screenWidth)) / 16] < 100) {
                        enemyPositions[i][3] = 199;
                    }
                } else {
                    // Frames 199 and 198 are skipped, so collection starts at 197. The object
                    // center x + 8, y + 8 is tested against a point offset from playerX and
                    // velocityX within a 16 by 16 range.
                    if (enemyPositions[i][3] <= 197 && isWithin(enemyPositions[i][0] + 8, enemyPositions[i][1] + 8, player.playerX + 12, player.velocityX + 24, 16, 16)) {
                        if (enemyPositions[i][2] >= 0 && midlet.soundEnabled) {
                            // Every non-negative type plays the sound; types 4 and above 5 have no
                            // other effect below.
                            midlet.playSound("/res/sound/catch.mid", 1);
                        }
                        if (enemyPositions[i][2] == 0) {
                            // Type 0 raises threshold 0 by 20 and threshold 1 by 30 and then by
                            // 50, 80 in total, and sets stage to 8.
                            player.levelThresholds[0] += 20;
                            player.levelThresholds[1] += 30;
                            player.levelThresholds[1] += 50;
                            player.stage = 8;
                        } else if (enemyPositions[i][2] == 1 || enemyPositions[i][2] == 2) {
                            // Types 1 and 2 share a counter: every third pickup rolls it over and
                            // raises difficulty, e.g. rangeY 2 becomes 3, then 0 with difficulty
                            // one higher.
                            player.rangeY++;
                            if (player.rangeY >= 3) {
                                player.rangeY -= 3;
                                player.difficulty++;
                            }
                        } else if (enemyPositions[i][2] == 3) {
                            // Lives are capped at 6.
                            if (player.lives < 6) {
                                player.lives++;
                            }
                        } else if (enemyPositions[i][2] == 5) {
                            player.score++;
                        }
                        // Set to 1 so the decrement below leaves 0 and the collected object goes
                        // inactive.
                        enemyPositions[i][3] = 1;
                    }
                    // An object that is never collected reaches 0 after 199 frames and goes
                    // inactive.
                    enemyPositions[i][3]--;
                }
            }
        }

        // A collisionGrid entry takes three hits from the moving piece; only after that can a
        // player overlap choose the next lastKey.
        for (int i = 0; i < collisionGrid.length; i++) {
            if (collisionGrid[i][2] < 3) {
                // The piece center, shieldCount + 8 and spawnCount + 8, is tested against the
                // entry point within 20 by 20. A hit zeroes pickupCount, so the next frame clears
                // soundOn.
                if (player.soundOn && isWithin(player.shieldCount + 8, player.spawnCount + 8, collisionGrid[i][0] + 12, collisionGrid[i][1] + 14, 20, 20)) {
                    collisionGrid[i][2]++;
                    player.pickupCount = 0;
                }
            } else if (isWithin(player.playerX + 12, player.velocityX + 16, collisionGrid[i][0] + 12, collisionGrid[i][1] + 14, 20, 20) && player.gameOver) {
                // lastKey depends on level and the entry index i; e.g. level 2 with i = 3 gives 7,
                // and level 4 with i = 1 gives 12. Other levels leave lastKey unchanged but still
                // reset.
                if (level == 0) {
                    if (i == 1) {
                        // On level 0, entry 1 gives 0 once victory is set and 15 before.
                        if (player.victory) {
                            player.lastKey = 0;
                        } else {
                            player.lastKey = 15;
                        }
                    } else if (i == 4) {
                        player.lastKey = 1;
                    } else {
                        player.lastKey = 0;
                    }
                } else if (level == 1) {
                    if (i == 4) {
                        player.lastKey = 3;
                    } else {
                        player.lastKey = 2;
                    }
                } else if (level == 2) {
                    player.lastKey = 4 + i;
                } else if (level == 3) {
                    if (i == 4) {
                        player.lastKey = 9;
                    } else {
                        player.lastKey = 10;
                    }
                } else if (level == 4) {
                    player.lastKey = 11 + i;
                }
                // resetFlags and energy 0xb (11) run after every match, whatever the level.
                resetFlags();
                player.energy = 0xb;
            }
        }
    }


    /**
     * Stores progress as one record in the record store sot001, creating the store on first use.
     * The record is big-endian ints in this order: level, difficulty, lives, rangeY, score, each
     * slotCounts value, then each levelThresholds value. No lengths are stored, so a reader must
     * know both array sizes.
     */
    private void saveGame() {
        try {
            RecordStore rms5 = RecordStore.openRecordStore("sot001", true);
            byte[] data5 = null;
            try {
                ByteArrayOutputStream baos5 = new ByteArrayOutputStream();
                DataOutputStream dos5;
                (dos5 = new DataOutputStream(baos5)).writeInt(level);
                dos5.writeInt(player.difficulty);
                dos5.writeInt(player.lives);
                dos5.writeInt(player.rangeY);
                dos5.writeInt(player.score);
                for (int i = 0; i < player.slotCounts.length; i++) {
                    dos5.writeInt(player.slotCounts[i]);
                }
                for (int i = 0; i < player.levelThresholds.length; i++) {
                    dos5.writeInt(player.levelThresholds[i]);
                }
                // Each int takes 4 bytes; e.g. if both arrays held 3 values, 5 + 3 + 3 = 11 ints
                // make a 44-byte record.
                data5 = baos5.toByteArray();
                baos5.close();
                dos5.close();
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
            // A store that already holds exactly one record has it overwritten in place as id 1,
            // the first id RMS assigns; an empty store gets the record added.
            if (rms5.getNumRecords() != 1) {
                rms5.addRecord(data5, 0, data5.length);
            } else {
                rms5.setRecord(1, data5, 0, data5.length);
            }
            // Closes the store opened above; System.gc only asks the VM to reclaim the buffers.
            rms5.closeRecordStore();
            System.gc();
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }


    /**
     * Draws lives as icons and the current slot as a bar, in screen coordinates from the top-left
     * corner.
     */
    private void drawHud(Graphics g) {
        for (int i = 0; i < player.lives; i++) {
            // Each life shows a 16 by 16 window at x = i * 10, so icons overlap by 6 pixels.
            // Drawing the sheet at -48 puts its pixel columns 48 to 63 inside the window, and
            // anchor 20 is TOP | LEFT.
            g.setClip(i * 10, 0, 16, 16);
            g.drawImage(buttonImage, i * 10 - 48, 0, 20);
        }
        // Restores the full-screen clip so later drawing is not cut to the last icon.
        g.setClip(0, 0, screenWidth, screenHeight);
        // The bar color follows player.checkpoint: one color for 0, one for 1, and one for any
        // other value.
        if (player.checkpoint == 0) {
            g.setColor(0xf8, 0x42, 0x11);
        } else if (player.checkpoint == 1) {
            g.setColor(0xc, 0x7e, 0xf4);
        } else {
            g.setColor(0x84, 0x3a, 0xc);
        }
        // The width is slotCounts times 4 (a shift by 2), so a count of 10 fills the 40-pixel
        // outline drawn next; e.g. 7 gives 28 pixels.
        g.fillRoundRect(2, 16, player.slotCounts[player.checkpoint] << 2, 4, 4, 4);
        g.setColor(0xfc, 0xb2, 4);
        g.drawRoundRect(2, 16, 40, 4, 4, 4);
    }

}
