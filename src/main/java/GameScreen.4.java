/*
 * Runs one frame of a top-down tile game on a full-screen canvas. paint advances the game only
 * while state is 7, and on every call it draws the screen that state selects. The player object
 * carries a sub-state in energy: 8 is normal play, 9 is hurt, 13 is dying and 11 shows a dialog.
 * The labelled update block moves the player over ElementMidlet.tileMap, records a safe tile to
 * respawn on, applies hazards and level progression, and then updates the enemy groups before
 * anything is drawn. attackPlayerAt is the shared hit test that costs the player a life.
 */
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameScreen extends FullCanvas {

    private int screenHeight;

    private int screenWidth;

    private Image bulletImage2;

    private Image backgroundImage;

    private Image background;

    private Image[] comboImages;

    private Background boss;

    private Image[] bossFrames;

    private Boss boss2;

    private Image[] bossFrames2;

    private Image exitImage;

    private Image pauseImage;

    private Image[] animImages;

    private Image fontImage;

    private Enemy[] enemies;

    private BulletSprite[] bullets;

    private Ball[] balls;

    private Dasher[] items;

    private Image failImage;

    private boolean running;

    private Image cornerImage;

    private Image hintIcon1;

    private Image bulletImage;

    /**
     * Screen selector read by paint: 7 plays, 17 shows the level result and save prompt, 12 the
     * fail screen, 18 the ending text, 10 the intro and 16 the credits, while 6 and 19 draw
     * overlays on the HUD. paint itself moves the fail and ending screens on to 1.
     */
    public int state;

    private Image effectImage;

    private int hudValue;

    private Image coinImage;

    private int frameCount;

    private Image buttonImage;

    private Image footerImage;

    private Image menuImage;

    private ElementMidlet midlet;

    private Image fireImage;

    /**
     * Shared game state, read and written throughout paint. Its running, paused, dirty and hidden
     * flags act as the up, down, left and right movement inputs.
     */
    public GameState player;

    private Image imageBarFrame;

    /**
     * Reused as a cursor: 0 or 1 picks the highlighted answer on state 17, it indexes digitImages
     * on state 6, and it moves the 13-pixel selection box on state 19.
     */
    private int bossTimer;

    private Image[] digitImages;

    /**
     * Level index from 0 to 4. It is raised before showResult, so the result screen already sees
     * the next level number.
     */
    public int level;

    private Image cursorImage;

    private int attackMode;

    private int comboCount;

    /**
     * Frame counter for blink and bob timings. It advances only while state is 7.
     */
    private int tickCounter = 0;

    /**
     * Only column 2 of rows 0 to 4 is read here; once all five reach 3, the level counts as
     * cleared.
     */
    private int[][] collisionGrid;

    private Image attackSprite;

    private Image imageRetry;

    /**
     * Tile value that hurts the player when stood on and that is never recorded as a safe
     * position.
     */
    private int blockedTile;

    /**
     * Index of the last revealed character in the typewriter text of both the dialog box and the
     * ending screen.
     */
    private int scrollSpeed;

    /**
     * cameraX and cameraY are added to every player position when drawing.
     */
    private int cameraX;

    private int cameraY;

    /**
     * All game logic runs inside paint, so game speed follows how often the canvas is repainted.
     */
    protected final void paint(Graphics g) {
        // Font.getFont(0, 0, 8) is the system face, plain style, small size, and it is used for
        // every drawString below.
        g.setFont(Font.getFont(0, 0, 8));
        if (state == 7) {
            updateCamera();
            update:
            {
                // Any break update skips movement and updateGame for this frame, but the enemy
                // updates after the block still run.
                if (player.energy == 8) {
                    // Progression requires lives above 0, so a player at zero lives falls through
                    // to the death branch instead of finishing the level.
                    if (player.difficulty >= 0 && player.lives > 0) {
                        // Level 0 also needs player.victory, levels 1 and 2 advance at once, level
                        // 3 spawns a boss first, and level 4 waits for boss2 to be defeated.
                        if (collisionGrid[0][2] >= 3 && collisionGrid[1][2] >= 3 && collisionGrid[2][2] >= 3
                                && collisionGrid[3][2] >= 3 && collisionGrid[4][2] >= 3) {
                            player.allCleared = true;
                        }
                        if (player.allCleared) {
                            if (level == 0) {
                                if (player.victory) {
                                    level++;
                                    showResult();
                                    state = 17;
                                    break update;
                                }
                            } else {
                                if (level == 1 || level == 2) {
                                    level++;
                                    showResult();
                                    state = 17;
                                    break update;
                                }
                                if (level == 3) {
                                    // The first cleared frame on level 3 only creates the boss and
                                    // loads boss00.png and boss01.png, then play continues without
                                    // a break. A later frame advances once boss.defeated is set.
                                    if (boss == null) {
                                        boss = new Background(midlet);
                                        bossFrames = new Image[2];
                                        for (int i = 0; i < bossFrames.length; i++) {
                                            bossFrames[i] = ElementMidlet.loadImage("boss0" + i + ".png");
                                        }
                                    } else if (boss.defeated) {
                                        level++;
                                        showResult();
                                        state = 17;
                                        break update;
                                    }
                                } else if (level == 4 && boss2 != null && boss2.defeated) {
                                    // Level 4 ends: images are released, midlet.ticks restarts so
                                    // the ending text timing begins at zero, the victory image is
                                    // loaded, and state 18 shows the ending.
                                    releaseImages2();
                                    midlet.ticks = 0;
                                    imageRetry = ElementMidlet.loadImage("victory.png");
                                    state = 18;
                                    break update;
                                }
                            }
                        }
                    }
                    // Death setup: frame 21 is the death pose, and stateTimer 40 counts frames
                    // until the energy 13 branch chooses between a continue and failure.
                    if (player.lives <= 0) {
                        player.spriteFrame = 21;
                        player.frameIndex = 0;
                        player.stateTimer = 40;
                        player.stage = 0;
                        resetFlags();
                        player.energy = 13;
                    } else {
                        //记录安全位置
                        if ((player.playerX + 4) % 16 == 0 && (player.playerY + 16) % 16 == 0
                                && ElementMidlet.tileMap[(player.playerY + 16 + (640 - screenHeight)) / 16][(player.playerX + 4 + (640 - screenWidth)) / 16] != blockedTile
                                && ElementMidlet.tileMap[(player.playerY + 16 + (640 - screenHeight)) / 16][(player.playerX + 4 + (640 - screenWidth)) / 16] != -1) {
                            // A safe position is stored only when the 16x16 foot box at playerX+4,
                            // playerY+16 sits exactly on one tile whose value is neither
                            // blockedTile nor -1. The row is (playerY+16+640-screenHeight)/16; for
                            // example, screenHeight 208 and playerY 0 give row 28.
                            player.safeX = player.playerX;
                            player.safeY = player.playerY;
                        }
                        // Movement happens only while not attacking (stage 0). The first set flag
                        // of running, paused, dirty or hidden wins; it sets timer to the facing 0
                        // to 3 and steps 4 pixels.
                        if (player.stage == 0) {
                            if (player.running) {
                                player.timer = 0;
                                if ((player.playerY + 16) % 16 != 0
                                        || (player.playerY + 16 + (640 - player.rangeX)) / 16 >= 2
                                        && ((player.playerX + 4 + (640 - player.rangeY)) % 16 == 0
                                        ? ElementMidlet.tileMap[(player.playerY + 16 + (640 - player.rangeX)) / 16 - 1][(player.playerX + 4 + (640 - player.rangeY)) / 16] <= player.tickCount
                                        : ElementMidlet.tileMap[(player.playerY + 16 + (640 - player.rangeX)) / 16 - 1][(player.playerX + 4 + (640 - player.rangeY)) / 16] <= player.tickCount
                                        && ElementMidlet.tileMap[(player.playerY + 16 + (640 - player.rangeX)) / 16 - 1][(player.playerX + 4 + (640 - player.rangeY)) / 16 + 1] <= player.tickCount)) {
                                    // Moving up is free while the box is between tile rows. When
                                    // aligned, the row above must be at least row 1 and each tile
                                    // it overlaps must be at most player.tickCount, the passable
                                    // limit. If playerX+4 is not a multiple of 16, the box spans
                                    // two columns and both are tested.
                                    player.playerY -= 4;
                                }
                            } else if (player.paused) {
                                player.timer = 1;
                                if ((player.playerY + 32) % 16 != 0
                                        || (player.playerY + 32 + (640 - player.rangeX)) / 16 <= 39
                                        && ((player.playerX + 4 + (640 - player.rangeY)) % 16 == 0
                                        ? ElementMidlet.tileMap[(player.playerY + 32 + (640 - player.rangeX)) / 16][(player.playerX + 4 + (640 - player.rangeY)) / 16] <= player.tickCount
                                        : ElementMidlet.tileMap[(player.playerY + 32 + (640 - player.rangeX)) / 16][(player.playerX + 4 + (640 - player.rangeY)) / 16] <= player.tickCount
                                        && ElementMidlet.tileMap[(player.playerY + 32 + (640 - player.rangeX)) / 16][(player.playerX + 4 + (640 - player.rangeY)) / 16 + 1] <= player.tickCount)) {
                                    // Moving down tests the row under the box bottom at
                                    // playerY+32, which must be at most 39. Both columns are
                                    // checked when x is unaligned.
                                    player.playerY += 4;
                                }
                            } else if (player.dirty) {
                                player.timer = 2;
                                if ((player.playerX + 4) % 16 != 0
                                        || (player.playerX + 4 + (640 - player.rangeY)) / 16 - 1 >= 0
                                        && ((player.playerY + 16 + (640 - player.rangeX)) % 16 == 0
                                        ? ElementMidlet.tileMap[(player.playerY + 16 + (640 - player.rangeX)) / 16][(player.playerX + 4 + (640 - player.rangeY)) / 16 - 1] <= player.tickCount
                                        : ElementMidlet.tileMap[(player.playerY + 16 + (640 - player.rangeX)) / 16][(player.playerX + 4 + (640 - player.rangeY)) / 16 - 1] <= player.tickCount
                                        && ElementMidlet.tileMap[(player.playerY + 16 + (640 - player.rangeX)) / 16 + 1][(player.playerX + 4 + (640 - player.rangeY)) / 16 - 1] <= player.tickCount)) {
                                    // Moving left tests the column left of playerX+4, which must
                                    // be 0 or more, and both rows when y is unaligned. With
                                    // 4-pixel steps, alignment recurs every fourth step.
                                    player.playerX -= 4;
                                }
                            } else if (player.hidden) {
                                player.timer = 3;
                                if ((player.playerX + 20) % 16 != 0
                                        || (player.playerX + 20 + (640 - player.rangeY)) / 16 <= 39
                                        && ((player.playerY + 16 + (640 - player.rangeX)) % 16 == 0
                                        ? ElementMidlet.tileMap[(player.playerY + 16 + (640 - player.rangeX)) / 16][(player.playerX + 20 + (640 - player.rangeY)) / 16] <= player.tickCount
                                        : ElementMidlet.tileMap[(player.playerY + 16 + (640 - player.rangeX)) / 16][(player.playerX + 20 + (640 - player.rangeY)) / 16] <= player.tickCount
                                        && ElementMidlet.tileMap[(player.playerY + 16 + (640 - player.rangeX)) / 16 + 1][(player.playerX + 20 + (640 - player.rangeY)) / 16] <= player.tickCount)) {
                                    // Moving right tests the column at playerX+20, the right edge
                                    // of the box, up to 39.
                                    player.playerX += 4;
                                }
                            }
                        }

                        if (player.gameOver && !player.soundOn && player.stage == 0) {
                            // pickupCount climbs to at most 10 while gameOver is set and soundOn
                            // is not; attackPlayerAt resets it to 0 on a hit.
                            if (player.pickupCount < 10) {
                                player.pickupCount++;
                            }
                        }
                        if (player.running || player.paused || player.dirty || player.hidden) {
                            // Walking cycles four frames per facing: for example, timer 2 at ticks
                            // 5 gives frame 8 + 1 = 9. Standing shows the first frame of the
                            // facing.
                            player.spriteFrame = (player.timer << 2) + midlet.ticks % 4;
                        } else {
                            player.spriteFrame = player.timer << 2;
                        }
                        if (player.soundOn) {
                            if (player.pickupCount >= 7 && player.pickupCount <= 8) {
                                // With soundOn, a pickupCount of 7 or 8 swaps in frames 16 to 19,
                                // one per facing. A stage above 0 then overrides this with frame
                                // 20 and counts the attack down.
                                player.spriteFrame = player.timer + 16;
                            }
                        }
                        if (player.stage > 0) {
                            player.spriteFrame = 20;
                            player.stage--;
                        }
                        // Standing on blockedTile costs a life and enters the hurt state for 60
                        // frames. On level 2, tile 7 does the same when random(100) exceeds 90 and
                        // frameIndex is 0.
                        if (ElementMidlet.tileMap[(player.playerY + 16 + (640 - screenHeight)) / 16][(player.playerX + 4 + (640 - screenWidth)) / 16] == blockedTile) {
                            resetFlags();
                            player.stateTimer = 60;
                            player.frameIndex = 0;
                            player.lives--;
                            player.energy = 9;
                        } else if (level == 2 && ElementMidlet.random(100) > 90 && player.frameIndex == 0
                                && ElementMidlet.tileMap[(player.playerY + 16 + (640 - screenHeight)) / 16][(player.playerX + 4 + (640 - screenWidth)) / 16] == 7) {
                            resetFlags();
                            player.stateTimer = 60;
                            player.frameIndex = 0;
                            player.lives--;
                            player.energy = 9;
                        } else {
                            // frameIndex counts invulnerable frames: it counts down here, makes
                            // the sprite blink below, and blocks damage in attackPlayerAt while
                            // above 0.
                            if (player.frameIndex > 0) {
                                player.frameIndex--;
                            }
                            updateGame();
                        }
                    }
                } else if (player.energy == 9) { //受伤硬直
                    // Hurt stun: when stateTimer reaches 0, the player returns to the last safe
                    // position with 60 invulnerable frames. updateGame runs on every stun frame.
                    if (player.stateTimer > 0) {
                        player.stateTimer--;
                        if (player.stateTimer == 0) {
                            player.frameIndex = 60;
                            player.stage = 0;
                            player.playerX = player.safeX;
                            player.playerY = player.safeY;
                            player.energy = 8;
                        }
                    }
                    updateGame();
                } else if (player.energy == 13) { //死亡状态
                    // Dying: on the frame stateTimer reaches 0, difficulty acts as a continue
                    // count that restores 6 lives and 40 invulnerable frames. With none left,
                    // state 12 shows the fail screen and updateGame is skipped for that frame.
                    if (player.stateTimer > 0) {
                        player.stateTimer--;
                        if (player.stateTimer == 0) {
                            if (player.difficulty > 0) {
                                player.difficulty--;
                                player.frameIndex = 40;
                                player.lives = 6;
                                player.energy = 8;
                            } else {
                                tickCounter = 0;
                                midlet.ticks = 0;
                                releaseImages2();
                                failImage = ElementMidlet.loadImage("fail.png");
                                state = 12;
                            }
                        } else {
                            updateGame();
                        }
                    } else {
                        updateGame();
                    }
                } else {
                    updateGame();
                }
            }

            // Each enemy group updates only once its array exists, while level 4 always runs
            // updateBoss.
            if (enemies != null) {
                updateShooters();
            }
            if (bullets != null) {
                updateChasers();
            }
            if (balls != null) {
                updateWalkers();
            }
            if (items != null) {
                updateDashers();
            }
            if (boss != null) {
                updateSpider();
            }
            if (level == 4) {
                updateBoss();
            }
            tickCounter++;
            // The counter is reset when it reaches Integer.MAX_VALUE, so it never wraps negative
            // and the modulo timings stay non-negative.
            if (tickCounter >= Integer.MAX_VALUE) {
                tickCounter = 0;
            }
        }
        if (comboImages != null) {
            drawScene(g);
        }

        //黑屏
        if (state == 10) {
            // Intro flash: the screen is blacked out on two of every four ticks.
            if (midlet.ticks % 4 < 2) {
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, screenWidth, screenHeight);
            }
        }

        // Layers are drawn back to front, and the player is drawn after them so it covers enemies.
        paintEnemies(g);
        paintHunters(g);
        paintShots(g);
        paintItems(g);
        paintCompanion(g);
        paintBoss(g);

        if (state != 18) {
            // The companion is sorted by depth: it is drawn here, behind the player, when
            // spawnCount is at or above the player's feet (playerY+16), and after the player
            // otherwise. selectedIndex picks one of three images.
            if (player.soundOn && player.spawnCount <= player.playerY + 16) {
                if (player.selectedIndex == 0) {
                    paintPlayerEcho(g, cornerImage, 16, 16);
                } else if (player.selectedIndex == 1) {
                    paintPlayerEcho(g, hintIcon1, 16, 16);
                } else if (player.selectedIndex == 2) {
                    paintPlayerEcho(g, bulletImage, 16, 16);
                }
            }
            if (player.energy != 9) {
                if (player.victory) {
                    // The marker above the head bobs between playerY-16 and playerY-14 every three
                    // frames. Its 16-pixel cell is column checkpoint*2 or checkpoint*2+1; for
                    // example, checkpoint 1 shifts the image by 32 and then 48.
                    if (tickCounter % 6 < 3) {
                        g.setClip(player.playerX + 4 + cameraX, player.playerY - 16 + cameraY, 16, 16);
                        g.drawImage(bulletImage2, player.playerX + 4 - (player.checkpoint << 1 << 4) + cameraX, player.playerY - 16 + cameraY, 20);
                    } else {
                        g.setClip(player.playerX + 4 + cameraX, player.playerY - 14 + cameraY, 16, 16);
                        g.drawImage(bulletImage2, player.playerX + 4 - (((player.checkpoint << 1) + 1) << 4) + cameraX, player.playerY - 14 + cameraY, 20);
                    }
                }
                // The clip keeps one 24x32 cell, and the strip is shifted left by spriteFrame*24
                // to show that frame. While invulnerable, the body is skipped one frame in three
                // to blink.
                if (player.frameIndex <= 0 || tickCounter % 3 < 2) {
                    g.setClip(player.playerX + cameraX, player.playerY + cameraY, 24, 32);
                    g.drawImage(imageBarFrame, player.playerX - (player.spriteFrame * 24) + cameraX, player.playerY + cameraY, 20); //主角图像
                }
                if (player.stage > 0) {
                    g.setClip(player.playerX - 8 + cameraX, player.playerY - 8 + cameraY, 40, 48);
                    // The attack overlay uses 40x48 cells around the body, picking cell stage % 5.
                    g.drawImage(exitImage, player.playerX - 8 - (player.stage % 5) * 40 + cameraX, player.playerY - 8 + cameraY, 20); //主角攻击图像
                }
            } else if (player.energy == 9) { //受伤状态
                // Timers 59 and 58 are the first two frames after the hurt frame. They draw the
                // hazard sprite with only the top 16 rows of the body, then timers 57 and 56 use
                // the sprite's second 32-pixel cell and an 8-row body. On level 2, the remaining
                // frames show comboImages[3]; on other levels the player is not drawn.
                if (player.stateTimer == 59 || player.stateTimer == 58) {
                    g.setClip(player.playerX + cameraX, player.playerY + 24 + cameraY, 32, 16);
                    g.drawImage(attackSprite, player.playerX + cameraX, player.playerY + 24 + cameraY, 20);
                    g.setClip(player.playerX + cameraX, player.playerY + 16 + cameraY, 24, 16);
                    g.drawImage(imageBarFrame, player.playerX + cameraX - (player.spriteFrame * 24), player.playerY + 16 + cameraY, 20); //主角图像
                } else if (player.stateTimer == 57 || player.stateTimer == 56) {
                    g.setClip(player.playerX + cameraX, player.playerY + 16 + cameraY, 32, 16);
                    g.drawImage(attackSprite, player.playerX + cameraX - 32, player.playerY + 24 + cameraY, 20);
                    g.setClip(player.playerX + cameraX, player.playerY + 24 + cameraY, 24, 8);
                    g.drawImage(imageBarFrame, player.playerX + cameraX - (player.spriteFrame * 24), player.playerY + 24 + cameraY, 20); //主角图像
                } else if (level == 2) {
                    g.setClip(0, 0, screenWidth, screenHeight);
                    g.drawImage(comboImages[3], player.playerX + 4 + cameraX, player.playerY + 12 + cameraY, 20);
                }
            }
        }

        // Resetting the clip stops later drawing from being confined to the last sprite cell.
        g.setClip(0, 0, screenWidth, screenHeight);
        if (player.soundOn && player.spawnCount > player.playerY + 16) {
            if (player.selectedIndex == 0) {
                paintPlayerEcho(g, cornerImage, 16, 16);
            } else if (player.selectedIndex == 1) {
                paintPlayerEcho(g, hintIcon1, 16, 16);
            } else if (player.selectedIndex == 2) {
                paintPlayerEcho(g, bulletImage, 16, 16);
            }
        }
        g.setClip(0, 0, screenWidth, screenHeight);

        if (state == 7) {
            drawHud2(g);
            drawHud(g);
            // Dialog (energy 11): lastKey picks the speaker label and message. Keys 4 to 8 map to
            // messages 5 to 9, 10 shows dots, 15 uses message 16, and 1 switches between messages
            // 1 and 2 on animating. Other keys index messages directly, with key 14 using its own
            // label.
            if (player.energy == 11) {
                String mKeyText = null;
                String messageText = null;
                if (player.lastKey == 0) {
                    mKeyText = "村民：";
                    messageText = midlet.messages[0];
                } else if (player.lastKey == 1) {
                    mKeyText = "村长：";
                    if (!player.animating) {
                        messageText = midlet.messages[1];
                    } else {
                        messageText = midlet.messages[2];
                    }
                } else if (player.lastKey == 2) {
                    mKeyText = "村民：";
                    messageText = midlet.messages[3];
                } else if (player.lastKey == 3) {
                    mKeyText = "村民：";
                    messageText = midlet.messages[4];
                } else if (player.lastKey >= 4 && player.lastKey <= 8) {
                    mKeyText = "村民：";
                    messageText = midlet.messages[player.lastKey + 1];
                } else if (player.lastKey == 9) {
                    mKeyText = "村民：";
                    messageText = midlet.messages[10];
                } else if (player.lastKey == 10) {
                    mKeyText = "村民：";
                    messageText = "...........";
                } else if (player.lastKey == 15) {
                    mKeyText = "村民：";
                    messageText = midlet.messages[16];
                } else {
                    if (player.lastKey == 14) {
                        mKeyText = "国王：";
                    } else {
                        mKeyText = "村民：";
                    }
                    messageText = midlet.messages[player.lastKey];
                }
                // Typewriter: one more character every other tick. The box shows a page of up to
                // six characters from scrollSpeed/6*6 through scrollSpeed; for example,
                // scrollSpeed 14 shows characters 12 to 14.
                if (midlet.ticks % 2 == 1 && scrollSpeed < messageText.length() - 1) {
                    scrollSpeed++;
                }
                String visibleText = messageText.substring(scrollSpeed / 6 * 6, scrollSpeed + 1);
                // Anchor 36 is BOTTOM|LEFT, so the panel rests on the bottom edge. Anchor 20, used
                // elsewhere, is TOP|LEFT and 17 is TOP|HCENTER.
                g.drawImage(backgroundImage, 0, screenHeight, 36);
                g.setColor(255, 255, 255);
                g.drawString(mKeyText, 0 + 8, screenHeight - 22 - 8, 20);
                g.drawString(visibleText, 0 + 8 + 46, screenHeight - 22 - 8, 20);
            }
            // The footer is hidden one frame in six so it flickers.
            if (tickCounter % 6 < 5) {
                g.drawImage(footerImage, 0, screenHeight - 4, 36);
            }
        } else {
            if (state == 10) {
                drawIntro(g);
            } else {
                if (state == 16) {
                    drawCredits(g);
                } else {
                    if (state == 17) {
                        // Level result: the body clip at x 64 with the strip drawn at -416 shows
                        // columns 480 to 503, which is frame 20. The three icons come from columns
                        // 32, 80 and 96 of buttonImage.
                        g.setColor(0, 0, 0);
                        g.fillRect(0, 0, screenWidth, screenHeight);

                        g.setClip(64, 72, 24, 32);
                        g.drawImage(imageBarFrame, -(16 * 26), 72, 20);

                        g.setClip(112, 48, 16, 16);
                        g.drawImage(buttonImage, 80, 48, 20);
                        g.setClip(112, 88, 16, 16);
                        g.drawImage(buttonImage, 32, 88, 20);
                        g.setClip(112, 128, 16, 16);
                        g.drawImage(buttonImage, 16, 128, 20);
                        g.setClip(0, 0, screenWidth, screenHeight);

                        g.drawImage(cursorImage, 80, 16, 20);
                        g.setColor(52, 146, 236);
                        // The collected count, score and total of the three slotCounts are drawn
                        // beside the icons. bossTimer 0 highlights the yes answer in red and 1
                        // highlights no.
                        g.drawString(new StringBuffer().append("").append(player.collected).toString(), 144, 14 + 32, 20);
                        g.drawString(new StringBuffer().append("").append(player.score).toString(), 144, 14 + 72, 20);
                        g.drawString(new StringBuffer().append("").append(player.slotCounts[0] + player.slotCounts[1] + player.slotCounts[2]).toString(), 144, 14 + 112, 20);
                        g.drawString("存 储 记 录", screenWidth >> 1, 146 + 8, 17);
                        if (bossTimer == 0) {
                            g.setColor(196, 6, 4);
                        } else {
                            g.setColor(52, 146, 236);
                        }
                        g.drawString("是", (screenWidth >> 1) - 20, 160 + 16, 17);
                        if (bossTimer == 1) {
                            g.setColor(196, 6, 4);
                        } else {
                            g.setColor(52, 146, 236);
                        }
                        g.drawString("否", (screenWidth >> 1) + 20, 160 + 16, 17);

                    } else {
                        if (state == 12) {
                            g.setColor(0, 0, 0);
                            g.fillRect(0, 0, screenWidth, screenHeight);
                            // Fail screen: strip offset 504 selects frame 21, the death pose. Once
                            // midlet.ticks, which was reset to 0 on entry, reaches 50, state 1
                            // takes over.
                            g.drawImage(failImage, screenWidth >> 1, 48, 17);

                            g.setClip((screenWidth >> 1) - 12, 116, 24, 32);
                            g.drawImage(imageBarFrame, (screenWidth >> 1) - 504 - 12, 116, 20); //主角图像
                            if (midlet.ticks >= 50) {
                                state = 1;
                            }
                        } else {
                            if (state == 18) {
                                String text = "黑暗之王又被囚禁在拉雅山的山脉里，世界终于恢复了它本来的面目。安详平静的生活又开始了一天又一天的重复......";
                                // Ending: one character appears every fourth tick. On the last
                                // one, the "sot001" record store is deleted with failures only
                                // printed, and paint returns without drawing this frame.
                                if (midlet.ticks % 4 == 3) {
                                    if (scrollSpeed < text.length() - 1) {
                                        scrollSpeed++;
                                    }
                                    if (scrollSpeed == text.length() - 1) {
                                        try {
                                            RecordStore.deleteRecordStore("sot" + "001");
                                        } catch (Exception re) {
                                            re.printStackTrace();
                                        }
                                        state = 1;
                                        return;
                                    }
                                }
                                // Eight-character pages: (scrollSpeed/8)<<3 is the page start; for
                                // example, 19 shows characters 16 to 19.
                                String visibleText = text.substring((scrollSpeed / 8) << 3, scrollSpeed + 1);
                                g.setColor(0, 0, 0);
                                g.fillRect(0, 0, screenWidth, screenHeight);

                                g.drawImage(imageRetry, screenWidth >> 1, 48, 17); //结束界面

                                g.setColor(52, 146, 236);

                                g.drawString(visibleText, 5, 90, 20); //输出字符

                                g.setClip((screenWidth >> 1) - 12, screenHeight - 16 - 24, 24, 32);
                                // Offset 480 selects frame 20 of the strip.
                                g.drawImage(imageBarFrame, (screenWidth >> 1) - (30 * 16) - 12, screenHeight - 16 - 24, 20); //主角图像
                            } else {
                                if (state == 6) {
                                    drawHud(g);
                                    drawHud2(g);

                                    // Anchor 3 centres the digit both ways on the screen.
                                    g.drawImage(digitImages[bossTimer], screenWidth >> 1, screenHeight >> 1, 3);

                                } else {
                                    if (state == 19) {
                                        drawHud(g);
                                        drawHud2(g);

                                        g.drawImage(menuImage, 0, screenHeight - 4, 36);

                                        g.setColor(255, 255, 255);
                                        // A 50x13 outline moves down 13 pixels per bossTimer step
                                        // over the menu image.
                                        g.drawRect(2, screenHeight - 56 - 4 + (bossTimer * 13), 64 - 14, 13);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Tests the body centre (playerX+12, playerY+16) of the 24x32 sprite against the given box
     * using isWithin. Damage applies only when the player is not invulnerable, attacking or
     * stunned; it costs a life, grants 10 invulnerable frames and, without soundOn, resets
     * pickupCount. It returns true on any overlap, even when damage was blocked, so callers can
     * still react to contact.
     */
    private boolean attackPlayerAt(int worldX, int worldY, int sizeX, int sizeY) {
        if (isWithin(player.playerX + 12, player.playerY + 16, worldX, worldY, sizeX, sizeY)) {
            if (player.frameIndex == 0 && player.stage == 0 && player.stateTimer == 0) {
                player.lives--;
                player.frameIndex = 10;
                if (!player.soundOn) {
                    player.pickupCount = 0;
                }
            }
            return true;
        }
        return false;
    }
}
