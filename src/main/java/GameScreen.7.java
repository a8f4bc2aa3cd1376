/*
 * Draws one frame of a scrolling level whose 40x40 grid of 16-pixel cells comes from the shared
 * ElementMidlet.tileMap, so a level is 640x640 pixels. A map pixel (x, y) lands on screen at
 * (tileWidth - 640 + x + scrollX, tileHeight - 640 + y + scrollY), and every draw call below uses
 * that transform. Most tile images are horizontal strips of 16-pixel frames: a cell is clipped to
 * 16x16 and the strip is shifted left so the frame picked by the cell value shows. Drawing also
 * changes game state: level 0 counts hits on a switch and edits tileMap, and level 3 adds or
 * removes 50 on gate cells to match their switch cells. Player markers, enemy shots and the
 * collisionGrid entries are painted last, over the tiles.
 */
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen Nokia canvas that holds the level images and the scroll and animation state that
 * drawScene reads each frame.
 */
public final class GameScreen extends FullCanvas {
    /**
     * Used as the screen height in pixels: culling tests compare against it, and the map's top
     * edge sits at tileHeight - 640 before scrolling.
     */
    private int tileHeight;
    /**
     * Used as the screen width in pixels: the level 2 fill covers 0..tileWidth, and column 0 sits
     * at screen x tileWidth - 640 before scrolling.
     */
    private int tileWidth;
    private Image frameImage;
    /**
     * Two 18-pixel frames for enemyBullets entries in states 198 to 200; state 200 shows the first
     * frame and 198 or 199 the second.
     */
    private Image background;
    /**
     * Per-level images picked by index. Some are 16-pixel frame strips indexed by cell value
     * (index 1 in levels 0, 1 and 4, index 0 in level 2, index 3 in level 3). Others are single
     * images placed at fixed map positions.
     */
    private Image[] levelImages;
    private Image panelImage;
    private Image[] iconImages;
    private Image markerImage;
    private Enemy[] enemies;
    private Sprite[] sprites;
    private boolean running;
    public int state;
    /**
     * Hit counter for the level 0 switch. It only moves upward from below 3, and the value 3 shows
     * the switch's second frame and opens its cell.
     */
    private int bottomY;
    /**
     * Strip of 18-pixel frames drawn over player.bulletCoords cells: frame 0 while the timer runs,
     * frame 1 when it reaches 1.
     */
    private Image bulletImg2;
    /**
     * Strip of 16-pixel frames for enemyBullets; element [2] of an entry selects the frame.
     */
    private Image btnImg2;
    /**
     * Strip of 24x32 frames for collisionGrid entries whose counter is 3 or more; odd and even
     * entries use different frames.
     */
    private Image fontImg1;
    /**
     * Shared game state. drawScene reads the player position, bulletCoords, soundOn and
     * selectedIndex from it, and resets battery when the level 0 switch is hit.
     */
    public GameState player;
    /**
     * Selects the branch of drawScene; levels 0 to 4 have their own layouts, and other values draw
     * only the shared layers.
     */
    public int level;
    /**
     * Screen-space x of the level 0 switch before scrollX is added; dividing (bctCount + 640 -
     * tileWidth) by 16 gives its map column.
     */
    private int bctCount;
    /**
     * Screen-space y of the level 0 switch before scrollY is added; dividing (bottomLeftX + 640 -
     * tileHeight) by 16 gives its map row.
     */
    private int bottomLeftX;
    /**
     * Animation counter read only through modulo tests here: % 4 drives tile and enemy blinking
     * and % 5 drives the player marker blink.
     */
    private int frameTick = 0;
    /**
     * List of [x, y, counter] records in screen space before scroll. A counter below 3 draws
     * flashImg, and 3 or more draws a fontImg1 frame.
     */
    private int[][] collisionGrid;
    /**
     * Whole image drawn for collisionGrid entries whose counter is below 3, clipped only to the
     * screen.
     */
    private Image flashImg;
    /**
     * Raw cell value that blinks in levels 0 and 4. It is also the frame used when a
     * player.bulletCoords marker blinks off in levels 0, 3 and 4.
     */
    private int hitBox5;
    /**
     * List of records [x, y, frame, state] in screen space before scroll. A state of 0 or less
     * hides the entry, and 198 to 200 select the background frames.
     */
    private int[][] enemyBullets;
    /**
     * Horizontal scroll added to every map position; its sign picks which end of the visible
     * column window is anchored to the player.
     */
    private int scrollX;
    /**
     * Vertical scroll added to every map position; its sign picks which end of the visible row
     * window is anchored to the player.
     */
    private int scrollY;

    /**
     * Paints the level in layers: base tiles, then level-specific strips and fixed decorations,
     * then player markers (levels 0, 3 and 4 only), enemy shots and collisionGrid entries, each
     * over the one before. The clip is changed many times; it is reset to the map rectangle
     * between layers and is left that way on return. Cells are read as tileMap[row][col], and
     * drawing only loops over the visible window. Side effects on bottomY, player.battery and
     * tileMap happen during drawing, so they depend on this method being called each frame.
     */
    private void drawScene(Graphics gfx) {
        int firstCol = 0;
        int lastCol;
        int firstRow = 0, lastRow = 0;
        // Visible column range of the 40x40 tile map
        if (scrollX > 0) {
            // The column comes from player.playerY, offset by 640 - tileWidth to turn screen space
            // into map space. Example: tileWidth 176 and playerY 100 give (100 + 464) / 16 = 35,
            // so firstCol = 27 and lastCol = min(43, 39) = 39. Near the right edge this branch
            // covers fewer than 17 columns.
            firstCol = firstCol = (player.playerY + (640 - tileWidth)) / 16 - 8 > 0 ? (player.playerY + (640 - tileWidth)) / 16 - 8 : 0;
            if (firstCol + 16 < 39) {
                lastCol = firstCol + 16;
            } else {
                lastCol = 39;
            }
        } else {
            // This branch anchors the last column instead. With the same numbers, lastCol =
            // min(43, 39) = 39 and firstCol = 39 - 16 = 23, keeping a full 17-column window at the
            // edge. The clamps keep both indices inside 0..39.
            lastCol = lastCol = (player.playerY + (640 - tileWidth)) / 16 + 8 < 39 ? (player.playerY + (640 - tileWidth)) / 16 + 8 : 39;
            if (lastCol - 16 > 0) {
                firstCol = lastCol - 16;
            } else {
                firstCol = 0;
            }
        }
        // Visible row range of the tile map
        if (scrollY > 0) {
            // Rows follow player.playerX with a half-span of 10 and a window of 22 rows. Example:
            // tileHeight 208 and playerX 50 give (50 + 432) / 16 = 30, so firstRow = 20 and
            // lastRow = min(41, 39) = 39.
            firstRow = firstRow = (player.playerX + (640 - tileHeight)) / 16 - 10 > 0 ? (player.playerX + (640 - tileHeight)) / 16 - 10 : 0;
            if (firstRow + 21 < 39) {
                lastRow = firstRow + 21;
            } else {
                lastRow = 39;
            }
        } else {
            // This branch anchors the last row, so a clamped window stays 22 rows tall (for
            // example rows 18..39) when the bottom of the map is in view.
            lastRow = lastRow = (player.playerX + (640 - tileHeight)) / 16 + 10 < 39 ? (player.playerX + (640 - tileHeight)) / 16 + 10 : 39;
            if (lastRow - 21 > 0) {
                firstRow = lastRow - 21;
            } else {
                firstRow = 0;
            }
        }
        // Level 2 skips this pass: it paints a white background and uses levelImages[0] as a frame
        // strip instead of a whole tile.
        if (level != 2) {
            for (int col = firstCol; col <= lastCol; col++) {
                for (int row = firstRow; row <= lastRow; row++) {
                    // Testing value % 50 == 0 means cells holding 0, 50, 100 and so on all draw
                    // the plain tile. The 50 offset written by the switch and gate logic never
                    // changes how a cell looks.
                    if (((ElementMidlet.tileMap[row])[col]) % 50 == 0) {
                        // Screen position of a cell. For example, column 3 lands at tileWidth -
                        // 640 + 48 + scrollX; the shift by 4 multiplies by 16.
                        gfx.drawImage(levelImages[0], (tileWidth - 640) + (col << 4) + scrollX, (tileHeight - 640) + (row << 4) + scrollY, Graphics.LEFT|Graphics.TOP);
                    }
                }
            }
        }
        //--------------------------绘制背景--------------------------
        if (level == 0) {
            for (int col = firstCol; col <= lastCol; col++) {
                for (int row = firstRow; row <= lastRow; row++) {
                    // Level 0 draws cells whose value % 50 lies in 1..31 from the levelImages[1]
                    // strip.
                    if (((ElementMidlet.tileMap[row])[col]) % 50 > 0 && ((ElementMidlet.tileMap[row])[col]) % 50 < 32) {
                        // Clipping to the single cell stops the rest of the shifted strip from
                        // spilling into neighbouring cells.
                        gfx.setClip((tileWidth - 640) + (col << 4) + scrollX, (tileHeight - 640) + (row << 4) + scrollY, 16, 16);
                        // Compares the raw value, not value % 50, so a cell only blinks when its
                        // stored number equals hitBox5 exactly. On two of every four ticks it
                        // shows frame v instead of v - 1; for v = 5 this means frames 4 and 5
                        // alternate.
                        if (((ElementMidlet.tileMap[row])[col]) == hitBox5 && frameTick % 4 >= 2) {
                            gfx.drawImage(levelImages[1], (tileWidth - 640) + (col << 4) + scrollX - (((ElementMidlet.tileMap[row])[col]) % 50 << 4), (tileHeight - 640) + (row << 4) + scrollY, Graphics.LEFT|Graphics.TOP);
                        } else {
                            // Frame v - 1 of the strip: value 1 uses offset 0, and value 31 shifts
                            // the strip 480 pixels left.
                            gfx.drawImage(levelImages[1], (tileWidth - 640) + (col << 4) + scrollX - ((((ElementMidlet.tileMap[row])[col]) % 50 - 1) << 4), (tileHeight - 640) + (row << 4) + scrollY, Graphics.LEFT|Graphics.TOP);
                        }
                    }
                }
            }
            // Restores the map rectangle so the fixed decorations are clipped only by the visible
            // map, not by the last cell.
            gfx.setClip(tileWidth - 640, tileHeight - 640, 640, 640);
            // Culls each 48x48 decoration unless it overlaps the screen. The first one sits at map
            // pixel (240, 144), which is column 15, row 9.
            if ((scrollX + 240 + (tileWidth - 640)) + 48 > 0 && (scrollX + 240 + (tileWidth - 640)) < tileWidth && (scrollY + 144 + (tileHeight - 640)) + 48 > 0 && (scrollY + 144 + (tileHeight - 640)) < tileHeight) {
                gfx.drawImage(levelImages[2], scrollX + 240 + (tileWidth - 640), scrollY + 144 + (tileHeight - 640), Graphics.LEFT|Graphics.TOP);
            }
            if ((scrollX + 576 + (tileWidth - 640)) + 48 > 0 && (scrollX + 576 + (tileWidth - 640)) < tileWidth && (scrollY + 176 + (tileHeight - 640)) + 48 > 0 && (scrollY + 176 + (tileHeight - 640)) < tileHeight) {
                gfx.drawImage(levelImages[2], scrollX + 576 + (tileWidth - 640), scrollY + 176 + (tileHeight - 640), Graphics.LEFT|Graphics.TOP);
            }
            if ((scrollX + 384 + (tileWidth - 640)) + 48 > 0 && (scrollX + 384 + (tileWidth - 640)) < tileWidth && (scrollY + 352 + (tileHeight - 640)) + 48 > 0 && (scrollY + 352 + (tileHeight - 640)) < tileHeight) {
                gfx.drawImage(levelImages[2], scrollX + 384 + (tileWidth - 640), scrollY + 352 + (tileHeight - 640), Graphics.LEFT|Graphics.TOP);
            }
            if ((scrollX + 336 + (tileWidth - 640)) + 48 > 0 && (scrollX + 336 + (tileWidth - 640)) < tileWidth && (scrollY + 400 + (tileHeight - 640)) + 48 > 0 && (scrollY + 400 + (tileHeight - 640)) < tileHeight) {
                gfx.drawImage(levelImages[2], scrollX + 336 + (tileWidth - 640), scrollY + 400 + (tileHeight - 640), Graphics.LEFT|Graphics.TOP);
            }
            if ((scrollX + 32 + (tileWidth - 640)) + 48 > 0 && (scrollX + 32 + (tileWidth - 640)) < tileWidth && (scrollY + 416 + (tileHeight - 640)) + 48 > 0 && (scrollY + 416 + (tileHeight - 640)) < tileHeight) {
                gfx.drawImage(levelImages[2], scrollX + 32 + (tileWidth - 640), scrollY + 416 + (tileHeight - 640), Graphics.LEFT|Graphics.TOP);
            }
            if ((scrollX + 112 + (tileWidth - 640)) + 48 > 0 && (scrollX + 112 + (tileWidth - 640)) < tileWidth && (scrollY + 576 + (tileHeight - 640)) + 48 > 0 && (scrollY + 576 + (tileHeight - 640)) < tileHeight) {
                gfx.drawImage(levelImages[2], scrollX + 112 + (tileWidth - 640), scrollY + 576 + (tileHeight - 640), Graphics.LEFT|Graphics.TOP);
            }
            // The switch uses a 24x22 cell that starts 4 pixels left of and 3 pixels above its
            // 16x16 tile.
            gfx.setClip(bctCount + scrollX - 4, bottomLeftX + scrollY - 3, 24, 22);
            // Frame 0 is shown before the third hit, and frame 1 (24 pixels along) once bottomY
            // reaches 3.
            if (bottomY < 3) {
                gfx.drawImage(levelImages[3], bctCount + scrollX - 4, bottomLeftX + scrollY - 3, Graphics.LEFT|Graphics.TOP);
            } else {
                gfx.drawImage(levelImages[3], bctCount + scrollX - 4 - 24, bottomLeftX + scrollY - 3, Graphics.LEFT|Graphics.TOP);
            }
            // Third hit opens the tile under the switch
            if (bottomY < 3 && player.soundOn && player.selectedIndex == 0 && isWithin(player.playerBottom + 8, player.bottomTop + 8, bctCount + 8, bottomLeftX + 8, 16, 16)) {
                // Each qualifying frame counts one hit and resets player.battery. The bottomY < 3
                // guard stops counting at 3.
                bottomY++;
                player.battery = 0;
                // The cell is found by inverting the screen transform. With tileHeight 208 and
                // bottomLeftX -80, the row is (-80 + 432) / 16 = 22. The edit runs only on the
                // step that takes bottomY to 3, so 50 is subtracted once.
                if (bottomY == 3) {
                    (ElementMidlet.tileMap[(bottomLeftX + (640 - tileHeight)) / 16])[(bctCount + 640 - tileWidth) / 16] -= 50;
                }
            }
            // Widens the clip to the whole screen for the rest of the level 0 branch.
            gfx.setClip(0, 0, tileWidth, tileHeight);
        } else if (level == 1) {
            for (int col = firstCol; col <= lastCol; col++) {
                for (int row = firstRow; row <= lastRow; row++) {
                    // Level 1 draws cells whose value % 50 lies in 1..10 from the levelImages[1]
                    // strip, frame v - 1.
                    if (((ElementMidlet.tileMap[row])[col]) % 50 > 0 && ((ElementMidlet.tileMap[row])[col]) % 50 < 11) {
                        gfx.setClip((tileWidth - 640) + (col << 4) + scrollX, (tileHeight - 640) + (row << 4) + scrollY, 16, 16);
                        gfx.drawImage(levelImages[1], (tileWidth - 640) + (col << 4) + scrollX - ((((ElementMidlet.tileMap[row])[col]) % 50 - 1) << 4), (tileHeight - 640) + (row << 4) + scrollY, Graphics.LEFT|Graphics.TOP);
                    }
                }
            }
            gfx.setClip(tileWidth - 640, tileHeight - 640, 640, 640);

            // These levelImages[3] decorations are culled with a 24x32 box, while the
            // levelImages[2] ones further down use 48x48.
            if ((scrollX + 96 + (tileWidth - 640)) + 24 > 0 && (scrollX + 96 + (tileWidth - 640)) < tileWidth && (scrollY + 32 + (tileHeight - 640)) + 32 > 0 && (scrollY + 32 + (tileHeight - 640)) < tileHeight) {
                gfx.drawImage(levelImages[3], scrollX + 96 + (tileWidth - 640), scrollY + 32 + (tileHeight - 640), Graphics.LEFT|Graphics.TOP);
            }
            if ((scrollX + 128 + (tileWidth - 640)) + 24 > 0 && (scrollX + 128 + (tileWidth - 640)) < tileWidth && (scrollY + 32 + (tileHeight - 640)) + 32 > 0 && (scrollY + 32 + (tileHeight - 640)) < tileHeight) {
                gfx.drawImage(levelImages[3], scrollX + 128 + (tileWidth - 640), scrollY + 32 + (tileHeight - 640), Graphics.LEFT|Graphics.TOP);
            }
            if ((scrollX + 464 + (tileWidth - 640)) + 24 > 0 && (scrollX + 464 + (tileWidth - 640)) < tileWidth && (scrollY + 16 + (tileHeight - 640)) + 32 > 0 && (scrollY + 16 + (tileHeight - 640)) < tileHeight) {
                gfx.drawImage(levelImages[3], scrollX + 464 + (tileWidth - 640), scrollY + 16 + (tileHeight - 640), Graphics.LEFT|Graphics.TOP);
            }
            if ((scrollX + 560 + (tileWidth - 640)) + 24 > 0 && (scrollX + 560 + (tileWidth - 640)) < tileWidth && (scrollY + 32 + (tileHeight - 640)) + 32 > 0 && (scrollY + 32 + (tileHeight - 640)) < tileHeight) {
                gfx.drawImage(levelImages[3], scrollX + 560 + (tileWidth - 640), scrollY + 32 + (tileHeight - 640), Graphics.LEFT|Graphics.TOP);
            }
            if ((scrollX + 352 + (tileWidth - 640)) + 24 > 0 && (scrollX + 352 + (tileWidth - 640)) < tileWidth && (scrollY + 64 + (tileHeight - 640)) + 32 > 0 && (scrollY + 64 + (tileHeight - 640)) < tileHeight) {
                gfx.drawImage(levelImages[3], scrollX + 352 + (tileWidth - 640), scrollY + 64 + (tileHeight - 640), Graphics.LEFT|Graphics.TOP);
            }
            if ((scrollX + 400 + (tileWidth - 640)) + 24 > 0 && (scrollX + 400 + (tileWidth - 640)) < tileWidth && (scrollY + 96 + (tileHeight - 640)) + 32 > 0 && (scrollY + 96 + (tileHeight - 640)) < tileHeight) {
                gfx.drawImage(levelImages[3], scrollX + 400 + (tileWidth - 640), scrollY + 96 + (tileHeight - 640), Graphics.LEFT|Graphics.TOP);
            }
            if ((scrollX + 272 + (tileWidth - 640)) + 24 > 0 && (scrollX + 272 + (tileWidth - 640)) < tileWidth && (scrollY + 208 + (tileHeight - 640)) + 32 > 0 && (scrollY + 208 + (tileHeight - 640)) < tileHeight) {
                gfx.drawImage(levelImages[3], scrollX + 272 + (tileWidth - 640), scrollY + 208 + (tileHeight - 640), Graphics.LEFT|Graphics.TOP);
            }
            if ((scrollX + 304 + (tileWidth - 640)) + 24 > 0 && (scrollX + 304 + (tileWidth - 640)) < tileWidth && (scrollY + 208 + (tileHeight - 640)) + 32 > 0 && (scrollY + 208 + (tileHeight - 640)) < tileHeight) {
                gfx.drawImage(levelImages[3], scrollX + 304 + (tileWidth - 640), scrollY + 208 + (tileHeight - 640), Graphics.LEFT|Graphics.TOP);
            }
            if ((scrollX + 32 + (tileWidth - 640)) + 24 > 0 && (scrollX + 32 + (tileWidth - 640)) < tileWidth && (scrollY + 240 + (tileHeight - 640)) + 32 > 0 && (scrollY + 240 + (tileHeight - 640)) < tileHeight) {
                gfx.drawImage(levelImages[3], scrollX + 32 + (tileWidth - 640), scrollY + 240 + (tileHeight - 640), Graphics.LEFT|Graphics.TOP);
            }
            if ((scrollX + 224 + (tileWidth - 640)) + 24 > 0 && (scrollX + 224 + (tileWidth - 640)) < tileWidth && (scrollY + 400 + (tileHeight - 640)) + 32 > 0 && (scrollY + 400 + (tileHeight - 640)) < tileHeight) {
                gfx.drawImage(levelImages[3], scrollX + 224 + (tileWidth - 640), scrollY + 400 + (tileHeight - 640), Graphics.LEFT|Graphics.TOP);
            }
            if ((scrollX + 320 + (tileWidth - 640)) + 24 > 0 && (scrollX + 320 + (tileWidth - 640)) < tileWidth && (scrollY + 400 + (tileHeight - 640)) + 32 > 0 && (scrollY + 400 + (tileHeight - 640)) < tileHeight) {
                gfx.drawImage(levelImages[3], scrollX + 320 + (tileWidth - 640), scrollY + 400 + (tileHeight - 640), Graphics.LEFT|Graphics.TOP);
            }
            if ((scrollX + 352 + (tileWidth - 640)) + 24 > 0 && (scrollX + 352 + (tileWidth - 640)) < tileWidth && (scrollY + 416 + (tileHeight - 640)) + 32 > 0 && (scrollY + 416 + (tileHeight - 640)) < tileHeight) {
                gfx.drawImage(levelImages[3], scrollX + 352 + (tileWidth - 640), scrollY + 416 + (tileHeight - 640), Graphics.LEFT|Graphics.TOP);
            }
            if ((scrollX + 576 + (tileWidth - 640)) + 24 > 0 && (scrollX + 576 + (tileWidth - 640)) < tileWidth && (scrollY + 480 + (tileHeight - 640)) + 32 > 0 && (scrollY + 480 + (tileHeight - 640)) < tileHeight) {
                gfx.drawImage(levelImages[3], scrollX + 576 + (tileWidth - 640), scrollY + 480 + (tileHeight - 640), Graphics.LEFT|Graphics.TOP);
            }
            if ((scrollX + 224 + (tileWidth - 640)) + 24 > 0 && (scrollX + 224 + (tileWidth - 640)) < tileWidth && (scrollY + 592 + (tileHeight - 640)) + 32 > 0 && (scrollY + 592 + (tileHeight - 640)) < tileHeight) {
                gfx.drawImage(levelImages[3], scrollX + 224 + (tileWidth - 640), scrollY + 592 + (tileHeight - 640), Graphics.LEFT|Graphics.TOP);
            }
            // A y offset of 0 puts this decoration on the top row of the map.
            if ((scrollX + 176 + (tileWidth - 640)) + 48 > 0 && (scrollX + 176 + (tileWidth - 640)) < tileWidth && (scrollY + (tileHeight - 640)) + 48 > 0 && (scrollY + (tileHeight - 640)) < tileHeight) {
                gfx.drawImage(levelImages[2], scrollX + 176 + (tileWidth - 640), scrollY + (tileHeight - 640), Graphics.LEFT|Graphics.TOP);
            }
            if ((scrollX + 224 + (tileWidth - 640)) + 48 > 0 && (scrollX + 224 + (tileWidth - 640)) < tileWidth && (scrollY + (tileHeight - 640)) + 48 > 0 && (scrollY + (tileHeight - 640)) < tileHeight) {
                gfx.drawImage(levelImages[2], scrollX + 224 + (tileWidth - 640), scrollY + (tileHeight - 640), Graphics.LEFT|Graphics.TOP);
            }
            if ((scrollX + 496 + (tileWidth - 640)) + 48 > 0 && (scrollX + 496 + (tileWidth - 640)) < tileWidth && (scrollY + (tileHeight - 640)) + 48 > 0 && (scrollY + (tileHeight - 640)) < tileHeight) {
                gfx.drawImage(levelImages[2], scrollX + 496 + (tileWidth - 640), scrollY + (tileHeight - 640), Graphics.LEFT|Graphics.TOP);
            }
            if ((scrollX + (tileWidth - 640)) + 48 > 0 && (scrollX + (tileWidth - 640)) < tileWidth && (scrollY + 144 + (tileHeight - 640)) + 48 > 0 && (scrollY + 144 + (tileHeight - 640)) < tileHeight) {
                gfx.drawImage(levelImages[2], scrollX + (tileWidth - 640), scrollY + 144 + (tileHeight - 640), Graphics.LEFT|Graphics.TOP);
            }
            if ((scrollX + 528 + (tileWidth - 640)) + 48 > 0 && (scrollX + 528 + (tileWidth - 640)) < tileWidth && (scrollY + 304 + (tileHeight - 640)) + 48 > 0 && (scrollY + 304 + (tileHeight - 640)) < tileHeight) {
                gfx.drawImage(levelImages[2], scrollX + 528 + (tileWidth - 640), scrollY + 304 + (tileHeight - 640), Graphics.LEFT|Graphics.TOP);
            }

            if ((scrollX + 160 + (tileWidth - 640)) + 48 > 0 && (scrollX + 160 + (tileWidth - 640)) < tileWidth && (scrollY + 352 + (tileHeight - 640)) + 48 > 0 && (scrollY + 352 + (tileHeight - 640)) < tileHeight) {
                gfx.drawImage(levelImages[2], scrollX + 160 + (tileWidth - 640), scrollY + 352 + (tileHeight - 640), Graphics.LEFT|Graphics.TOP);
            }
            if ((scrollX + 176 + (tileWidth - 640)) + 48 > 0 && (scrollX + 176 + (tileWidth - 640)) < tileWidth && (scrollY + 576 + (tileHeight - 640)) + 48 > 0 && (scrollY + 576 + (tileHeight - 640)) < tileHeight) {
                gfx.drawImage(levelImages[2], scrollX + 176 + (tileWidth - 640), scrollY + 576 + (tileHeight - 640), Graphics.LEFT|Graphics.TOP);
            }
        } else if (level == 2) {
            // Fills the whole screen white because level 2 skipped the plain-tile pass, so any
            // cell without a strip frame stays white.
            gfx.setColor(255, 255, 255);
            gfx.fillRect(0, 0, tileWidth, tileHeight);
            for (int col = firstCol; col <= lastCol; col++) {
                for (int row = firstRow; row <= lastRow; row++) {
                    // Level 2 draws cells whose value % 50 lies in 1..19 from the levelImages[0]
                    // strip.
                    if (((ElementMidlet.tileMap[row])[col]) % 50 > 0 && ((ElementMidlet.tileMap[row])[col]) % 50 < 20) {
                        gfx.setClip((tileWidth - 640) + (col << 4) + scrollX, (tileHeight - 640) + (row << 4) + scrollY, 16, 16);
                        gfx.drawImage(levelImages[0], (tileWidth - 640) + (col << 4) + scrollX - ((((ElementMidlet.tileMap[row])[col]) % 50 - 1) << 4), (tileHeight - 640) + (row << 4) + scrollY, Graphics.LEFT|Graphics.TOP);
                    }
                }
            }
            gfx.setClip(tileWidth - 640, tileHeight - 640, 640, 640);

            // Three 48x48 decorations are culled against the screen; the levelImages[1] images
            // after them are drawn without culling and are limited only by the map clip.
            if ((scrollX + 208 + (tileWidth - 640)) + 48 > 0 && (scrollX + 208 + (tileWidth - 640)) < tileWidth && (scrollY + 32 + (tileHeight - 640)) + 48 > 0 && (scrollY + 32 + (tileHeight - 640)) < tileHeight) {
                gfx.drawImage(levelImages[2], scrollX + 208 + (tileWidth - 640), scrollY + 32 + (tileHeight - 640), Graphics.LEFT|Graphics.TOP);
            }
            if ((scrollX + 64 + (tileWidth - 640)) + 48 > 0 && (scrollX + 64 + (tileWidth - 640)) < tileWidth && (scrollY + 160 + (tileHeight - 640)) + 48 > 0 && (scrollY + 160 + (tileHeight - 640)) < tileHeight) {
                gfx.drawImage(levelImages[2], scrollX + 64 + (tileWidth - 640), scrollY + 160 + (tileHeight - 640), Graphics.LEFT|Graphics.TOP);
            }
            if ((scrollX + 496 + (tileWidth - 640)) + 48 > 0 && (scrollX + 496 + (tileWidth - 640)) < tileWidth && (scrollY + 528 + (tileHeight - 640)) + 48 > 0 && (scrollY + 528 + (tileHeight - 640)) < tileHeight) {
                gfx.drawImage(levelImages[2], scrollX + 496 + (tileWidth - 640), scrollY + 528 + (tileHeight - 640), Graphics.LEFT|Graphics.TOP);
            }
            // Fixed placements in map pixels. For example, (32, 16) is column 2, row 1.
            gfx.drawImage(levelImages[1], scrollX + (tileWidth - 640), scrollY + 16 + (tileHeight - 640), Graphics.LEFT|Graphics.TOP);
            gfx.drawImage(levelImages[1], scrollX + 32 + (tileWidth - 640), scrollY + 16 + (tileHeight - 640), Graphics.LEFT|Graphics.TOP);
            gfx.drawImage(levelImages[1], scrollX + 176 + (tileWidth - 640), scrollY + 48 + (tileHeight - 640), Graphics.LEFT|Graphics.TOP);
            gfx.drawImage(levelImages[1], scrollX + 576 + (tileWidth - 640), scrollY + 16 + (tileHeight - 640), Graphics.LEFT|Graphics.TOP);
            gfx.drawImage(levelImages[1], scrollX + 608 + (tileWidth - 640), scrollY + 16 + (tileHeight - 640), Graphics.LEFT|Graphics.TOP);
            gfx.drawImage(levelImages[1], scrollX + 32 + (tileWidth - 640), scrollY + 176 + (tileHeight - 640), Graphics.LEFT|Graphics.TOP);
            gfx.drawImage(levelImages[1], scrollX + 192 + (tileWidth - 640), scrollY + 384 + (tileHeight - 640), Graphics.LEFT|Graphics.TOP);
            gfx.drawImage(levelImages[1], scrollX + 224 + (tileWidth - 640), scrollY + 384 + (tileHeight - 640), Graphics.LEFT|Graphics.TOP);
            gfx.drawImage(levelImages[1], scrollX + 336 + (tileWidth - 640), scrollY + 416 + (tileHeight - 640), Graphics.LEFT|Graphics.TOP);
            gfx.drawImage(levelImages[1], scrollX + 544 + (tileWidth - 640), scrollY + 368 + (tileHeight - 640), Graphics.LEFT|Graphics.TOP);
            gfx.drawImage(levelImages[1], scrollX + 112 + (tileWidth - 640), scrollY + 464 + (tileHeight - 640), Graphics.LEFT|Graphics.TOP);
            gfx.drawImage(levelImages[1], scrollX + 144 + (tileWidth - 640), scrollY + 464 + (tileHeight - 640), Graphics.LEFT|Graphics.TOP);
            gfx.drawImage(levelImages[1], scrollX + 176 + (tileWidth - 640), scrollY + 464 + (tileHeight - 640), Graphics.LEFT|Graphics.TOP);
            gfx.drawImage(levelImages[1], scrollX + 208 + (tileWidth - 640), scrollY + 464 + (tileHeight - 640), Graphics.LEFT|Graphics.TOP);
            gfx.drawImage(levelImages[1], scrollX + 240 + (tileWidth - 640), scrollY + 464 + (tileHeight - 640), Graphics.LEFT|Graphics.TOP);
            gfx.drawImage(levelImages[1], scrollX + 272 + (tileWidth - 640), scrollY + 464 + (tileHeight - 640), Graphics.LEFT|Graphics.TOP);
            gfx.drawImage(levelImages[1], scrollX + 304 + (tileWidth - 640), scrollY + 448 + (tileHeight - 640), Graphics.LEFT|Graphics.TOP);
            gfx.drawImage(levelImages[1], scrollX + 544 + (tileWidth - 640), scrollY + 544 + (tileHeight - 640), Graphics.LEFT|Graphics.TOP);
            gfx.drawImage(levelImages[1], scrollX + 576 + (tileWidth - 640), scrollY + 544 + (tileHeight - 640), Graphics.LEFT|Graphics.TOP);
            gfx.drawImage(levelImages[1], scrollX + 608 + (tileWidth - 640), scrollY + 544 + (tileHeight - 640), Graphics.LEFT|Graphics.TOP);
            gfx.drawImage(levelImages[1], scrollX + 368 + (tileWidth - 640), scrollY + 608 + (tileHeight - 640), Graphics.LEFT|Graphics.TOP);
            gfx.drawImage(levelImages[1], scrollX + 400 + (tileWidth - 640), scrollY + 608 + (tileHeight - 640), Graphics.LEFT|Graphics.TOP);
            gfx.drawImage(levelImages[1], scrollX + 432 + (tileWidth - 640), scrollY + 608 + (tileHeight - 640), Graphics.LEFT|Graphics.TOP);
        } else if (level == 3) {
            for (int col = firstCol; col <= lastCol; col++) {
                for (int row = firstRow; row <= lastRow; row++) {
                    // Level 3 uses separate whole images for values 1 and 2, with no clip, then a
                    // strip for 3..27.
                    if (((ElementMidlet.tileMap[row])[col]) % 50 == 1) {
                        gfx.drawImage(levelImages[1], (tileWidth - 640) + (col << 4) + scrollX, (tileHeight - 640) + (row << 4) + scrollY, Graphics.LEFT|Graphics.TOP);
                    }
                }
            }
            for (int col = firstCol; col <= lastCol; col++) {
                for (int row = firstRow; row <= lastRow; row++) {
                    if (((ElementMidlet.tileMap[row])[col]) % 50 == 2) {
                        gfx.drawImage(levelImages[2], (tileWidth - 640) + (col << 4) + scrollX, (tileHeight - 640) + (row << 4) + scrollY, Graphics.LEFT|Graphics.TOP);
                    }
                }
            }
            for (int col = firstCol; col <= lastCol; col++) {
                for (int row = firstRow; row <= lastRow; row++) {
                    // Value 3 is frame 0 of the levelImages[3] strip because the offset subtracts
                    // 3. Value 27 is frame 24.
                    if (((ElementMidlet.tileMap[row])[col]) % 50 > 2 && ((ElementMidlet.tileMap[row])[col]) % 50 < 28) {
                        gfx.setClip((tileWidth - 640) + (col << 4) + scrollX, (tileHeight - 640) + (row << 4) + scrollY, 16, 16);
                        gfx.drawImage(levelImages[3], (tileWidth - 640) + (col << 4) + scrollX - ((((ElementMidlet.tileMap[row])[col]) % 50 - 3) << 4), (tileHeight - 640) + (row << 4) + scrollY, Graphics.LEFT|Graphics.TOP);
                    }
                }
            }

            // levelImages[7] objects use a 16x24 clip. Outer pieces such as x 160 and 192 at y 24
            // show frame 0, and the piece between them at x 176, y 32 shows frame 1 through the
            // extra 16-pixel shift.
            if ((scrollX + 160 + (tileWidth - 640)) + 16 > 0 && (scrollX + 160 + (tileWidth - 640)) < tileWidth && (scrollY + 24 + (tileHeight - 640)) + 24 > 0 && (scrollY + 24 + (tileHeight - 640)) < tileHeight) {
                gfx.setClip(scrollX + 160 + (tileWidth - 640), scrollY + 24 + (tileHeight - 640), 16, 24);
                gfx.drawImage(levelImages[7], scrollX + 160 + (tileWidth - 640), scrollY + 24 + (tileHeight - 640), Graphics.LEFT|Graphics.TOP);
            }
            if ((scrollX + 192 + (tileWidth - 640)) + 16 > 0 && (scrollX + 192 + (tileWidth - 640)) < tileWidth && (scrollY + 24 + (tileHeight - 640)) + 24 > 0 && (scrollY + 24 + (tileHeight - 640)) < tileHeight) {
                gfx.setClip(scrollX + 192 + (tileWidth - 640), scrollY + 24 + (tileHeight - 640), 16, 24);
                gfx.drawImage(levelImages[7], scrollX + 192 + (tileWidth - 640), scrollY + 24 + (tileHeight - 640), Graphics.LEFT|Graphics.TOP);
            }
            if ((scrollX + 176 + (tileWidth - 640)) + 16 > 0 && (scrollX + 176 + (tileWidth - 640)) < tileWidth && (scrollY + 32 + (tileHeight - 640)) + 24 > 0 && (scrollY + 32 + (tileHeight - 640)) < tileHeight) {
                gfx.setClip(scrollX + 176 + (tileWidth - 640), scrollY + 32 + (tileHeight - 640), 16, 24);
                gfx.drawImage(levelImages[7], scrollX + 176 + (tileWidth - 640) - 16, scrollY + 32 + (tileHeight - 640), Graphics.LEFT|Graphics.TOP);
            }
            if ((scrollX + 512 + (tileWidth - 640)) + 16 > 0 && (scrollX + 512 + (tileWidth - 640)) < tileWidth && (scrollY + 24 + (tileHeight - 640)) + 24 > 0 && (scrollY + 24 + (tileHeight - 640)) < tileHeight) {
                gfx.setClip(scrollX + 512 + (tileWidth - 640), scrollY + 24 + (tileHeight - 640), 16, 24);
                gfx.drawImage(levelImages[7], scrollX + 512 + (tileWidth - 640), scrollY + 24 + (tileHeight - 640), Graphics.LEFT|Graphics.TOP);
            }
            if ((scrollX + 544 + (tileWidth - 640)) + 16 > 0 && (scrollX + 544 + (tileWidth - 640)) < tileWidth && (scrollY + 24 + (tileHeight - 640)) + 24 > 0 && (scrollY + 24 + (tileHeight - 640)) < tileHeight) {
                gfx.setClip(scrollX + 544 + (tileWidth - 640), scrollY + 24 + (tileHeight - 640), 16, 24);
                gfx.drawImage(levelImages[7], scrollX + 544 + (tileWidth - 640), scrollY + 24 + (tileHeight - 640), Graphics.LEFT|Graphics.TOP);
            }
            if ((scrollX + 528 + (tileWidth - 640)) + 16 > 0 && (scrollX + 528 + (tileWidth - 640)) < tileWidth && (scrollY + 32 + (tileHeight - 640)) + 24 > 0 && (scrollY + 32 + (tileHeight - 640)) < tileHeight) {
                gfx.setClip(scrollX + 528 + (tileWidth - 640), scrollY + 32 + (tileHeight - 640), 16, 24);
                gfx.drawImage(levelImages[7], scrollX + 528 + (tileWidth - 640) - 16, scrollY + 32 + (tileHeight - 640), Graphics.LEFT|Graphics.TOP);
            }
            if ((scrollX + 112 + (tileWidth - 640)) + 16 > 0 && (scrollX + 112 + (tileWidth - 640)) < tileWidth && (scrollY + 392 + (tileHeight - 640)) + 24 > 0 && (scrollY + 392 + (tileHeight - 640)) < tileHeight) {
                gfx.setClip(scrollX + 112 + (tileWidth - 640), scrollY + 392 + (tileHeight - 640), 16, 24);
                gfx.drawImage(levelImages[7], scrollX + 112 + (tileWidth - 640), scrollY + 392 + (tileHeight - 640), Graphics.LEFT|Graphics.TOP);
            }
            if ((scrollX + 144 + (tileWidth - 640)) + 16 > 0 && (scrollX + 144 + (tileWidth - 640)) < tileWidth && (scrollY + 392 + (tileHeight - 640)) + 24 > 0 && (scrollY + 392 + (tileHeight - 640)) < tileHeight) {
                gfx.setClip(scrollX + 144 + (tileWidth - 640), scrollY + 392 + (tileHeight - 640), 16, 24);
                gfx.drawImage(levelImages[7], scrollX + 144 + (tileWidth - 640), scrollY + 392 + (tileHeight - 640), Graphics.LEFT|Graphics.TOP);
            }
            if ((scrollX + 128 + (tileWidth - 640)) + 16 > 0 && (scrollX + 128 + (tileWidth - 640)) < tileWidth && (scrollY + 400 + (tileHeight - 640)) + 24 > 0 && (scrollY + 400 + (tileHeight - 640)) < tileHeight) {
                gfx.setClip(scrollX + 128 + (tileWidth - 640), scrollY + 400 + (tileHeight - 640), 16, 24);
                gfx.drawImage(levelImages[7], scrollX + 128 + (tileWidth - 640) - 16, scrollY + 400 + (tileHeight - 640), Graphics.LEFT|Graphics.TOP);
            }
            if ((scrollX + 416 + (tileWidth - 640)) + 16 > 0 && (scrollX + 416 + (tileWidth - 640)) < tileWidth && (scrollY + 392 + (tileHeight - 640)) + 24 > 0 && (scrollY + 392 + (tileHeight - 640)) < tileHeight) {
                gfx.setClip(scrollX + 416 + (tileWidth - 640), scrollY + 392 + (tileHeight - 640), 16, 24);
                gfx.drawImage(levelImages[7], scrollX + 416 + (tileWidth - 640), scrollY + 392 + (tileHeight - 640), Graphics.LEFT|Graphics.TOP);
            }
            if ((scrollX + 448 + (tileWidth - 640)) + 16 > 0 && (scrollX + 448 + (tileWidth - 640)) < tileWidth && (scrollY + 392 + (tileHeight - 640)) + 24 > 0 && (scrollY + 392 + (tileHeight - 640)) < tileHeight) {
                gfx.setClip(scrollX + 448 + (tileWidth - 640), scrollY + 392 + (tileHeight - 640), 16, 24);
                gfx.drawImage(levelImages[7], scrollX + 448 + (tileWidth - 640), scrollY + 392 + (tileHeight - 640), Graphics.LEFT|Graphics.TOP);
            }
            if ((scrollX + 432 + (tileWidth - 640)) + 16 > 0 && (scrollX + 432 + (tileWidth - 640)) < tileWidth && (scrollY + 400 + (tileHeight - 640)) + 24 > 0 && (scrollY + 400 + (tileHeight - 640)) < tileHeight) {
                gfx.setClip(scrollX + 432 + (tileWidth - 640), scrollY + 400 + (tileHeight - 640), 16, 24);
                gfx.drawImage(levelImages[7], scrollX + 432 + (tileWidth - 640) - 16, scrollY + 400 + (tileHeight - 640), Graphics.LEFT|Graphics.TOP);
            }

            // Resets the clip left by the last levelImages[7] object before the unclipped
            // levelImages[5] placements.
            gfx.setClip(tileWidth - 640, tileHeight - 640, 640, 640);

            // Drawn without culling; the map clip bounds them.
            gfx.drawImage(levelImages[5], scrollX + 320 + (tileWidth - 640), scrollY + 16 + (tileHeight - 640), Graphics.LEFT|Graphics.TOP);
            gfx.drawImage(levelImages[5], scrollX + 400 + (tileWidth - 640), scrollY + 16 + (tileHeight - 640), Graphics.LEFT|Graphics.TOP);

            gfx.drawImage(levelImages[5], scrollX + 64 + (tileWidth - 640), scrollY + 144 + (tileHeight - 640), Graphics.LEFT|Graphics.TOP);

            gfx.drawImage(levelImages[5], scrollX + 272 + (tileWidth - 640), scrollY + 192 + (tileHeight - 640), Graphics.LEFT|Graphics.TOP);
            gfx.drawImage(levelImages[5], scrollX + 448 + (tileWidth - 640), scrollY + 192 + (tileHeight - 640), Graphics.LEFT|Graphics.TOP);

            gfx.drawImage(levelImages[5], scrollX + 272 + (tileWidth - 640), scrollY + 256 + (tileHeight - 640), Graphics.LEFT|Graphics.TOP);
            gfx.drawImage(levelImages[5], scrollX + 288 + (tileWidth - 640), scrollY + 256 + (tileHeight - 640), Graphics.LEFT|Graphics.TOP);

            gfx.drawImage(levelImages[5], scrollX + 608 + (tileWidth - 640), scrollY + 304 + (tileHeight - 640), Graphics.LEFT|Graphics.TOP);

            gfx.drawImage(levelImages[5], scrollX + 304 + (tileWidth - 640), scrollY + 384 + (tileHeight - 640), Graphics.LEFT|Graphics.TOP);

            // Gates blocking tiles while their switch tile is not set
            if ((ElementMidlet.tileMap[11])[29] < 100) {
                // Gate 1 is controlled by cell [11][29]. The switch image below sits at map pixel
                // (464, 176), which is exactly column 29, row 11. While that cell stays below 100,
                // cells [11][22] and [12][22] carry an extra 50. The < 50 guard adds it once
                // instead of every frame.
                if ((ElementMidlet.tileMap[11])[22] < 50) {
                    (ElementMidlet.tileMap[11])[22] += 50;
                    (ElementMidlet.tileMap[12])[22] += 50;

                }

                // First frame of levelImages[6] on the controlling cell, clipped to 16x16.
                gfx.setClip(scrollX + 464 + (tileWidth - 640), scrollY + 176 + (tileHeight - 640), 16, 16);
                gfx.drawImage(levelImages[6], scrollX + 464 + (tileWidth - 640), scrollY + 176 + (tileHeight - 640), Graphics.LEFT|Graphics.TOP);

                gfx.setClip(tileWidth - 640, tileHeight - 640, 640, 640);
                // Gate image at (352, 176), which is column 22, row 11, the top of the two cells
                // that carry the extra 50.
                gfx.drawImage(levelImages[4], scrollX + 352 + (tileWidth - 640), scrollY + 176 + (tileHeight - 640), Graphics.LEFT|Graphics.TOP);
            } else {

                // Once the switch cell reaches 100 or more, the extra 50 is removed once, the gate
                // image is no longer drawn, and the switch shows its second frame.
                if ((ElementMidlet.tileMap[11])[22] >= 50) {
                    (ElementMidlet.tileMap[11])[22] -= 50;
                    (ElementMidlet.tileMap[12])[22] -= 50;
                }
                gfx.setClip(scrollX + 464 + (tileWidth - 640), scrollY + 176 + (tileHeight - 640), 16, 16);
                // The -16 shift exposes frame 1 of levelImages[6] inside the same 16x16 clip.
                gfx.drawImage(levelImages[6], scrollX + 464 + (tileWidth - 640) - 16, scrollY + 176 + (tileHeight - 640), Graphics.LEFT|Graphics.TOP);

            }
            // Gate 2 works the same way: cell [3][3] controls cells [23][17] and [24][17].
            if ((ElementMidlet.tileMap[3])[3] < 100) {
                if ((ElementMidlet.tileMap[23])[17] < 50) {
                    (ElementMidlet.tileMap[23])[17] += 50;
                    (ElementMidlet.tileMap[24])[17] += 50;
                }
                // Restores the map clip, which the first gate's cell clip may have narrowed,
                // before drawing the second gate.
                gfx.setClip(tileWidth - 640, tileHeight - 640, 640, 640);
                // (272, 368) is column 17, row 23, matching the guarded cells.
                gfx.drawImage(levelImages[4], scrollX + 272 + (tileWidth - 640), scrollY + 368 + (tileHeight - 640), Graphics.LEFT|Graphics.TOP);
            } else {
                if ((ElementMidlet.tileMap[23])[17] >= 50) {
                    (ElementMidlet.tileMap[23])[17] -= 50;
                    (ElementMidlet.tileMap[24])[17] -= 50;
                }
            }

        } else if (level == 4) {

            for (int col = firstCol; col <= lastCol; col++) {
                for (int row = firstRow; row <= lastRow; row++) {
                    // Level 4 draws cells whose value % 50 lies in 1..18 from levelImages[1], with
                    // the same hitBox5 blink as level 0.
                    if (((ElementMidlet.tileMap[row])[col]) % 50 > 0 && ((ElementMidlet.tileMap[row])[col]) % 50 < 19) {
                        gfx.setClip((tileWidth - 640) + (col << 4) + scrollX, (tileHeight - 640) + (row << 4) + scrollY, 16, 16);

                        if (((ElementMidlet.tileMap[row])[col]) == hitBox5 && frameTick % 4 >= 2) {
                            gfx.drawImage(levelImages[1], (tileWidth - 640) + (col << 4) + scrollX - (((ElementMidlet.tileMap[row])[col]) % 50 << 4), (tileHeight - 640) + (row << 4) + scrollY, Graphics.LEFT|Graphics.TOP);
                        } else {
                            gfx.drawImage(levelImages[1], (tileWidth - 640) + (col << 4) + scrollX - ((((ElementMidlet.tileMap[row])[col]) % 50 - 1) << 4), (tileHeight - 640) + (row << 4) + scrollY, Graphics.LEFT|Graphics.TOP);
                        }
                    }
                }
            }

            gfx.setClip(tileWidth - 640, tileHeight - 640, 640, 640);
            // Level 4 decorations are drawn without culling at fixed map pixels; for example, (16,
            // 112) is column 1, row 7.
            gfx.drawImage(levelImages[2], scrollX + 16 + (tileWidth - 640), scrollY + 112 + (tileHeight - 640), Graphics.LEFT|Graphics.TOP);
            gfx.drawImage(levelImages[2], scrollX + 32 + (tileWidth - 640), scrollY + 112 + (tileHeight - 640), Graphics.LEFT|Graphics.TOP);
            gfx.drawImage(levelImages[2], scrollX + 144 + (tileWidth - 640), scrollY + (tileHeight - 640), Graphics.LEFT|Graphics.TOP);
            gfx.drawImage(levelImages[2], scrollX + 544 + (tileWidth - 640), scrollY + (tileHeight - 640), Graphics.LEFT|Graphics.TOP);

            gfx.drawImage(levelImages[2], scrollX + 384 + (tileWidth - 640), scrollY + 80 + (tileHeight - 640), Graphics.LEFT|Graphics.TOP);

            gfx.drawImage(levelImages[2], scrollX + 128 + (tileWidth - 640), scrollY + 144 + (tileHeight - 640), Graphics.LEFT|Graphics.TOP);

            gfx.drawImage(levelImages[2], scrollX + 16 + (tileWidth - 640), scrollY + 240 + (tileHeight - 640), Graphics.LEFT|Graphics.TOP);

            gfx.drawImage(levelImages[2], scrollX + 432 + (tileWidth - 640), scrollY + 256 + (tileHeight - 640), Graphics.LEFT|Graphics.TOP);

            gfx.drawImage(levelImages[2], scrollX + (tileWidth - 640), scrollY + 576 + (tileHeight - 640), Graphics.LEFT|Graphics.TOP);
            gfx.drawImage(levelImages[2], scrollX + 96 + (tileWidth - 640), scrollY + 592 + (tileHeight - 640), Graphics.LEFT|Graphics.TOP);

            gfx.drawImage(levelImages[2], scrollX + 560 + (tileWidth - 640), scrollY + 576 + (tileHeight - 640), Graphics.LEFT|Graphics.TOP);
        }
        // This rectangle runs from tileWidth - 640 to tileWidth (and likewise vertically). It
        // always ends at the screen's right and bottom edges and covers the whole screen whenever
        // the screen is no more than 640 pixels in each direction.
        gfx.setClip(tileWidth - 640, tileHeight - 640, 640, 640);
        // Only levels whose tile pass uses hitBox5 frames (0 and 4) or the level 3 strip draw the
        // player markers, because the blink branch needs those strips.
        if (level == 0 || level == 3 || level == 4) {


            // Each bulletCoords entry is [col, row, timer] in cells. Its screen position uses the
            // same cell transform as the tiles, with an 18x18 clip.
            for (int index = 0; index < player.bulletCoords.length; index++) {
                // Above 30 the marker shows steadily; from 30 down to 2 it blinks; at 1 it shows
                // its last frame; at 0 or below nothing is drawn.
                if ((player.bulletCoords[index])[2] > 30) {
                    gfx.setClip((tileWidth - 640) + ((player.bulletCoords[index])[0] << 4) + scrollX, (tileHeight - 640) + ((player.bulletCoords[index])[1] << 4) + scrollY, 18, 18);
                    gfx.drawImage(bulletImg2, (tileWidth - 640) + ((player.bulletCoords[index])[0] << 4) + scrollX, (tileHeight - 640) + ((player.bulletCoords[index])[1] << 4) + scrollY, Graphics.LEFT|Graphics.TOP);
                } else if ((player.bulletCoords[index])[2] > 1) {
                    gfx.setClip((tileWidth - 640) + ((player.bulletCoords[index])[0] << 4) + scrollX, (tileHeight - 640) + ((player.bulletCoords[index])[1] << 4) + scrollY, 18, 18);

                    // Blink cycle of 5 ticks: 3 ticks show the marker and 2 show the hitBox5 tile
                    // frame in its place.
                    if (frameTick % 5 < 3) {
                        gfx.drawImage(bulletImg2, (tileWidth - 640) + ((player.bulletCoords[index])[0] << 4) + scrollX, (tileHeight - 640) + ((player.bulletCoords[index])[1] << 4) + scrollY, Graphics.LEFT|Graphics.TOP);
                    } else if (level == 0 || level == 4) {
                        // Offset (hitBox5 - 1) * 16 picks the same frame the level 0 and 4 tile
                        // pass uses for value hitBox5.
                        gfx.drawImage(levelImages[1], (tileWidth - 640) + ((player.bulletCoords[index])[0] << 4) + scrollX - ((hitBox5 - 1) << 4), (tileHeight - 640) + ((player.bulletCoords[index])[1] << 4) + scrollY, Graphics.LEFT|Graphics.TOP);
                    } else if (level == 3) {
                        // Level 3's strip starts at value 3, so the offset subtracts 3. The clip
                        // narrows to 16 because that strip's frames are 16 pixels wide.
                        gfx.setClip((tileWidth - 640) + ((player.bulletCoords[index])[0] << 4) + scrollX, (tileHeight - 640) + ((player.bulletCoords[index])[1] << 4) + scrollY, 16, 16);
                        gfx.drawImage(levelImages[3], (tileWidth - 640) + ((player.bulletCoords[index])[0] << 4) + scrollX - ((hitBox5 - 3) << 4), (tileHeight - 640) + ((player.bulletCoords[index])[1] << 4) + scrollY, Graphics.LEFT|Graphics.TOP);
                    }
                } else if ((player.bulletCoords[index])[2] == 1) {
                    gfx.setClip((tileWidth - 640) + ((player.bulletCoords[index])[0] << 4) + scrollX, (tileHeight - 640) + ((player.bulletCoords[index])[1] << 4) + scrollY, 18, 18);
                    // The -18 shift shows the second 18-pixel frame of bulletImg2 on the final
                    // tick.
                    gfx.drawImage(bulletImg2, (tileWidth - 640) + ((player.bulletCoords[index])[0] << 4) + scrollX - 18, (tileHeight - 640) + ((player.bulletCoords[index])[1] << 4) + scrollY, Graphics.LEFT|Graphics.TOP);
                }
                // Reset after every entry so the next entry's clip starts from the map rectangle.
                gfx.setClip(tileWidth - 640, tileHeight - 640, 640, 640);
            }
        }

        // Plain aliases of gfx and this; they do not change what is drawn.
        Graphics g = gfx;
        GameScreen game = this;
        for (int index = 0; index < game.enemyBullets.length; index++) {
            // Enemy shots are positioned with scroll only, without the tileWidth - 640 offset the
            // tiles use. An entry is skipped unless its state is positive and its 18x18 box
            // overlaps the screen.
            if ((game.enemyBullets[index])[3] > 0 && game.scrollX + (game.enemyBullets[index])[0] + 18 > 0 && game.scrollX + (game.enemyBullets[index])[0] < game.tileWidth && game.scrollY + (game.enemyBullets[index])[1] + 18 > 0 && game.scrollY + (game.enemyBullets[index])[1] < game.tileHeight) {
                // State 200 shows background frame 0.
                if ((game.enemyBullets[index])[3] == 200) {
                    g.setClip((game.enemyBullets[index])[0] + game.scrollX, (game.enemyBullets[index])[1] + game.scrollY, 18, 18);
                    g.drawImage(game.background, (game.enemyBullets[index])[0] + game.scrollX, (game.enemyBullets[index])[1] + game.scrollY, Graphics.LEFT|Graphics.TOP);
                } else if ((game.enemyBullets[index])[3] < 198 || (game.enemyBullets[index])[3] > 199) {
                    if ((game.enemyBullets[index])[2] < 0) {
                        continue;
                    }
                    // Above 30 the shot shows steadily using frame [2] of btnImg2. At 30 or below
                    // it is visible 3 ticks out of every 4.
                    if ((game.enemyBullets[index])[3] > 30) {
                        g.setClip((game.enemyBullets[index])[0] + game.scrollX, (game.enemyBullets[index])[1] + game.scrollY, 16, 16);
                        g.drawImage(game.btnImg2, game.scrollX + (game.enemyBullets[index])[0] - ((game.enemyBullets[index])[2] << 4), game.scrollY + (game.enemyBullets[index])[1], Graphics.LEFT|Graphics.TOP);
                    } else if (game.frameTick % 4 < 3) {
                        g.setClip((game.enemyBullets[index])[0] + game.scrollX, (game.enemyBullets[index])[1] + game.scrollY, 16, 16);
                        g.drawImage(game.btnImg2, game.scrollX + (game.enemyBullets[index])[0] - ((game.enemyBullets[index])[2] << 4), game.scrollY + (game.enemyBullets[index])[1], Graphics.LEFT|Graphics.TOP);
                    }
                } else {
                    // States 198 and 199 show background frame 1, shifted 18 pixels.
                    g.setClip((game.enemyBullets[index])[0] + game.scrollX, (game.enemyBullets[index])[1] + game.scrollY, 18, 18);
                    g.drawImage(game.background, (game.enemyBullets[index])[0] + game.scrollX - 18, (game.enemyBullets[index])[1] + game.scrollY, Graphics.LEFT|Graphics.TOP);
                }
            }
        }
        gfx.setClip(tileWidth - 640, tileHeight - 640, 640, 640);

        g = gfx;
        game = this;
        // collisionGrid entries are not culled; each is drawn every frame at its position plus
        // scroll.
        for (int index = 0; index < game.collisionGrid.length; index++) {
            if ((game.collisionGrid[index])[2] < 3) {
                // Counter below 3: flashImg is drawn whole, clipped only by the screen.
                g.setClip(0, 0, game.tileWidth, game.tileHeight);
                g.drawImage(game.flashImg, (game.collisionGrid[index])[0] + game.scrollX, (game.collisionGrid[index])[1] + game.scrollY, Graphics.LEFT|Graphics.TOP);
            } else {
                // Counter 3 or more: a 24x32 cell of fontImg1, with frame 0 for even entries and
                // frame 1 for odd ones.
                g.setClip((game.collisionGrid[index])[0] + game.scrollX, (game.collisionGrid[index])[1] + game.scrollY, 24, 32);
                g.drawImage(game.fontImg1, (game.collisionGrid[index])[0] + game.scrollX - (index % 2) * 24, (game.collisionGrid[index])[1] + game.scrollY, Graphics.LEFT|Graphics.TOP);
            }
        }
        // Leaves the clip set to the map rectangle for whatever the caller draws next.
        gfx.setClip(tileWidth - 640, tileHeight - 640, 640, 640);
    }

}
