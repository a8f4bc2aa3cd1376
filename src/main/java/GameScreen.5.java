/*
 * Runs one game tick of every foe on this canvas: a patrolling boss that sprays five projectiles,
 * a boss2 that appears every 300 ticks above the player with shots and a sweeping beam, and four
 * foe arrays that shoot, chase, walk around map tiles, or hop from a home spot. Each update method
 * reads the shared player state, tests the player's attack through checkAttackHit, and tests hits
 * on the player through attackPlayerAt. Damage to a foe is levelThresholds[bonusCount] minus that
 * foe's defense for selectedIndex. Dead foes drop a pickup counted into slotCounts and respawn
 * only once wholly off screen. Every timer drops by one per call, so each method expects exactly
 * one call per tick, and midlet.tick sets the animation phases.
 */
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Image;

public final class GameScreen extends FullCanvas {
    private int screenHeight;
    private int screenWidth;
    private Image backgroundImage;
    private Image pauseImage;
    private Image background;
    private Image[] comboImages;
    /**
     * Foe driven by updateSpider: it patrols between minX and maxX, and its points array holds
     * five projectiles that share one attackTimer with the boss itself.
     */
    private Background boss;
    private Image[] bossFrames;
    /**
     * Second boss, null whenever none is on the field; updateBoss creates it every 300 ticks and
     * sets it back to null, together with bossFrames2, when an attack cycle ends while
     * player.locked is false.
     */
    private Boss boss2;
    private Image[] bossFrames2;
    private Image ballImage;
    private Image exitImage;
    private Image coinImage;
    private Image[] animImages;
    private Image arrowImage;
    private Enemy[] enemies;
    private BulletSprite[] bullets;
    private Ball[] balls;
    private Dasher[] items;
    private boolean running;
    public int state;
    private ElementMidlet midlet;
    /**
     * Shared player and session state that every update method reads and writes: position, attack
     * probe, damage table, drop counters and lives.
     */
    public GameState player;
    /**
     * Below 2, dead foes pass 120 to respawn; from 2 on they pass 240.
     */
    public int level;
    private Image cursorImage;
    private int idleTicks = 0;
    /**
     * Screen offset of world coordinates: a foe at world x is drawn at x + cameraX, which the
     * off-screen respawn tests use, and boss2 is pinned to the top of the screen by setting its y
     * to -cameraY.
     */
    private int cameraX;
    private int cameraY;

    /**
     * Reports whether the player's current attack reaches a target and uses that attack up. A hit
     * sets pickupCount to 1, and every call needs pickupCount above 1, so later calls return false
     * until pickupCount is raised again; one attack therefore damages at most one foe even when
     * several overlap. The probe point comes from shieldCount and spawnCount: with bonusCount 0,
     * shieldCount 100 and spawnCount 50, isWithin compares (108, 58) with the target using the
     * caller's width and height.
     */
    private boolean checkAttackHit(int x, int y, int width, int height) {
        if (!player.soundOn) {
            return false;
        }

        if (player.pickupCount <= 1) {
            return false;
        }

        // With bonusCount 0 the caller's box size applies; with bonusCount 1 the box is always 24
        // by 24; any other bonusCount never hits.
        if (player.bonusCount == 0) {
            if (isWithin(player.shieldCount + 8, player.spawnCount + 8, x, y, width, height)) {
                player.pickupCount = 1;
                return true;
            }

            return false;
        }

        // With bonusCount 1, coinCount moves the probe from the centred (+8, +8) offset: 0 gives 8
        // less in y, 1 gives 8 more in y, 2 gives 8 less in x, and 3 gives 8 more in x. Any other
        // coinCount never hits.
        if (player.bonusCount == 1) {
            if (player.coinCount == 0) {
                if (isWithin(player.shieldCount + 8, player.spawnCount, x, y, 24, 24)) {
                    player.pickupCount = 1;
                    return true;
                } else {
                    return false;
                }
            } else if (player.coinCount == 1) {
                if (isWithin(player.shieldCount + 8, player.spawnCount + 16, x, y, 24, 24)) {
                    player.pickupCount = 1;
                    return true;
                } else {
                    return false;
                }
            } else if (player.coinCount == 2) {
                if (isWithin(player.shieldCount, player.spawnCount + 8, x, y, 24, 24)) {
                    player.pickupCount = 1;
                    return true;
                } else {
                    return false;
                }
            } else if (player.coinCount == 3) {
                if (isWithin(player.shieldCount + 16, player.spawnCount + 8, x, y, 24, 24)) {
                    player.pickupCount = 1;
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Switches to the result view. Images are released before loadStage runs, and result.png is
     * loaded into cursorImage. Setting midlet.tick to 0 restarts every tick-based phase, so the
     * next boss2 spawn in updateBoss comes at tick 299.
     */
    private void showResult() {
        releaseImages2();

        loadStage();
        idleTicks = 0;
        midlet.tick = 0;
        cursorImage = ElementMidlet.loadImage("result.png");
    }

    /**
     * Clears six player flags, soundOn among them; with soundOn false, checkAttackHit returns
     * false until the flag is set again.
     */
    private void resetFlags() {
        player.gameOver = false;
        player.debugMode = false;
        player.paused = false;
        player.dirty = false;
        player.hidden = false;
        player.soundOn = false;
    }

    /**
     * One tick of the spider boss. While attackTimer is under 52, including idle at 0, it walks 4
     * px per tick and turns at minX or maxX. When idle, and the player passes the 80 by 80 range
     * test around its centre, it starts a 60-tick attack. Player hits are applied every tick, even
     * during an attack, and a kill returns before the attack step runs.
     */
    private void updateSpider() {
        if (boss.dead)
            return;
        if (boss.flashTimer > 0)
            boss.flashTimer--;
        // A 60-tick attack holds the boss still only for its first 8 ticks (59 down to 52); from
        // 51 down it walks again while its projectiles fly.
        if (boss.attackTimer < 52) {
            if (boss.x <= boss.minX) {
                boss.moveDir = 0;
            } else if (boss.x >= boss.maxX) {
                boss.moveDir = 1;
            }
            if (boss.moveDir == 0) {
                // Frames 3 and 4 are used walking towards maxX and frames 5 and 6 towards minX,
                // switching each tick by the parity of tick.
                boss.frame = 3 + boss.midlet.tick % 2;
                boss.x += 4;
            } else {
                boss.frame = 5 + boss.midlet.tick % 2;
                boss.x -= 4;
            }
        }

        // player.velocityX is paired with playerX in every test here as the player's vertical
        // coordinate.
        if (boss.attackTimer == 0 && isWithin(boss.x + 24, boss.y + 20, player.playerX, player.velocityX, 80, 80)) {
            boss.attackTimer = 60;
        }
        if (checkAttackHit(boss.x + 24, boss.y + 20, 20, 20)) {
            // Damage is levelThresholds[bonusCount] minus defense[selectedIndex]; for example, a
            // threshold of 10 against a defense of 4 removes 6 hp.
            boss.hp -= player.levelThresholds[player.bonusCount] - boss.defense[player.selectedIndex];
            boss.flashTimer = 10;
            if (boss.hp <= 0) {
                boss.dead = true;
                return;
            }
        }
        // The timer is decremented before the phase tests, so the first tick after a trigger of 60
        // sees 59.
        if (boss.attackTimer > 0) {
            boss.attackTimer--;

            if (boss.attackTimer > 10) {
                // Wind-up shows frame 0 at 59 and 58, frame 1 at 57 to 55, and frame 2 at 54 to
                // 52. At 52 all five points gather at the boss centre (x + 24, y + 20).
                if (boss.attackTimer >= 58) {
                    boss.frame = 0;
                } else if (boss.attackTimer >= 55 && boss.attackTimer <= 57) {
                    boss.frame = 1;
                } else if (boss.attackTimer >= 52 && boss.attackTimer <= 54) {
                    boss.frame = 2;
                    if (boss.attackTimer == 52) {
                        for (int i = 0; i < boss.points.length; i++) {
                            boss.points[i][0] = boss.x + 24;
                            boss.points[i][1] = boss.y + 20;
                        }
                    }
                } else if (boss.attackTimer > 10) {
                    // From 51 down to 11 the points spread 3 px per tick: point 0 goes left, 1
                    // down-left, 2 down, 3 down-right and 4 right. Over those 41 ticks each point
                    // moves 123 px along every axis it travels.
                    boss.points[0][0] -= 3;
                    boss.points[1][0] -= 3;
                    boss.points[1][1] += 3;
                    boss.points[2][1] += 3;
                    boss.points[3][0] += 3;
                    boss.points[3][1] += 3;
                    boss.points[4][0] += 3;
                }
                // Each point tests a 12 by 12 box, offset by 12, against the player. From 10 down
                // to 0 nothing fires, and once the timer reaches 0 the attack can trigger again.
                if (boss.attackTimer < 52) {
                    for (int i = 0; i < boss.points.length; i++) {
                        attackPlayerAt(boss.points[i][0] + 12, boss.points[i][1] + 12, 12, 12);
                    }
                }
            }
        }
    }

    /**
     * With no boss2, it waits for tick % 300 == 299 and then spawns one with an 80-tick attack
     * timer. A live boss2 stays above the player: x copies playerX, y is pinned at -cameraY and
     * bobs 4 px every 3 ticks, and frame cycles 0 to 3 every 12 ticks. Once hp reaches 0 it is
     * marked dead, and from then on the method returns at the top, so that boss2 is neither
     * removed nor replaced.
     */
    private void updateBoss() {
        if (boss2 != null) {
            if (boss2.dead)
                return;
            if (boss2.flashTimer > 0)
                boss2.flashTimer--;

            boss2.x = this.player.playerX; // 取得角色的 x 座標
            if (midlet.tick % 6 < 3) {
                boss2.y = -cameraY;
            } else {
                boss2.y = -cameraY + 4;
            }

            if (boss2.midlet.tick % 12 < 3) {
                boss2.frame = 0;
            } else if (boss2.midlet.tick % 12 < 6) {
                boss2.frame = 1;
            } else if (boss2.midlet.tick % 12 < 9) {
                boss2.frame = 2;
            } else {
                if ((boss2.midlet.tick % 12 <= 11))
                    boss2.frame = 3;
            }

            if (boss2.attackTimer > 0) {
                boss2.attackTimer--;
                // At 70 the five shots gather at (x + 24, y + 20), and the beam starts 80 px left
                // of x and 50 px below y. Ticks 79 to 71 are a pause.
                if (boss2.attackTimer == 70) {
                    for (int i = 0; i < boss2.shots.length; i++) {
                        boss2.shots[i][0] = boss2.x + 24;
                        boss2.shots[i][1] = boss2.y + 20;
                        boss2.beamX = boss2.x - 80;
                        boss2.beamY = boss2.y + 50;
                    }
                }
                // From 69 down to 41 the shots spread 3 px per tick in the same five directions as
                // the spider's points. From 49 down to 41 the beam also sweeps 8 px right, 72 px
                // in all, ending 8 px left of where boss2 stood at tick 70.
                if (boss2.attackTimer < 70 && boss2.attackTimer > 40) {
                    boss2.shots[0][0] -= 3;
                    boss2.shots[1][0] -= 3;
                    boss2.shots[1][1] += 3;
                    boss2.shots[2][1] += 3;
                    boss2.shots[3][0] += 3;
                    boss2.shots[3][1] += 3;
                    boss2.shots[4][0] += 3;
                    if (boss2.attackTimer < 50) {
                        boss2.beamX += 8;
                    }
                }

            }
            // Player collision runs while attackTimer is above 40 and phaseTimer is under 70; this
            // method never changes phaseTimer. The beam box (beamX + 44, beamY + 32, size 20)
            // counts only from 49 down.
            if (boss2.attackTimer > 40 && boss2.phaseTimer < 70) {
                for (int i = 0; i < boss2.shots.length; i++) {
                    attackPlayerAt(boss2.shots[i][0] + 4, boss2.shots[i][1] + 4, 12, 12);
                }
                if (boss2.attackTimer < 50) {
                    attackPlayerAt(boss2.beamX + 44, boss2.beamY + 32, 20, 20);
                }
            }
            if (checkAttackHit(boss2.x + 24, boss2.y + 28, 20, 20)) {
                boss2.hp -= player.levelThresholds[player.bonusCount] - boss2.defense[player.selectedIndex];
                boss2.flashTimer = 10;
                if (boss2.hp <= 0) {
                    boss2.dead = true;
                }
            }

            // attack over: start again while the player is locked, else remove the boss
            if (boss2.attackTimer == 0) {
                // An attack ends 80 ticks after it was set; while player.locked is true it
                // restarts at 80.
                if (player.locked) {
                    boss2.attackTimer = 80;
                } else {
                    // The boss and each frame slot are cleared before System.gc, so this class no
                    // longer refers to them. The 300 ms sleep blocks whatever thread calls this
                    // update.
                    boss2 = null;
                    for (int i = 0; i < bossFrames2.length; i++) {
                        bossFrames2[i] = null;
                    }
                    bossFrames2 = null;
                    System.gc();
                    try {
                        Thread.sleep(300);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            }

        } else {
            // Spawning happens only while no boss2 exists; boss10.png, boss11.png and boss12.png
            // are loaded into three frame slots.
            if (midlet.tick % 300 == 299) {
                boss2 = new Boss(midlet);
                bossFrames2 = new Image[3];
                for (int i = 0; i < bossFrames2.length; i++) {
                    bossFrames2[i] = ElementMidlet.loadImage("boss1" + i + ".png");
                }
                boss2.attackTimer = 80;

            }

        }
    }

    /**
     * Each enemy alternates between two spots. When idle, and the player passes the 100 by 100
     * range test, it jumps to the other spot, turns towards the player and runs a 40-tick shooting
     * cycle counted by timer. It can be hurt only while that timer is above 0. Dead enemies reuse
     * timer as a pickup countdown and respawn once fully off screen.
     */
    private void updateShooters() {
        for (int i = 0; i < enemies.length; i++) {
            if (enemies[i].dead) {
                // A dead enemy with timer above 0 still has its drop on the ground. Touching the
                // drop adds one to slotCounts[dropType], capped at 10, and ends the countdown even
                // when the cap blocks the increase.
                if (enemies[i].timer > 0) {
                    enemies[i].timer--;
                    if (isWithin(enemies[i].x + 8, enemies[i].y + 8, player.playerX + 12, player.velocityX + 16, 12,
                            16)) {
                        if (player.slotCounts[enemies[i].dropType] < 10) {
                            player.slotCounts[enemies[i].dropType]++;
                        }
                        enemies[i].timer = 0;

                    }
                } else {

                    // The sprite is treated as 24 px square. Respawn waits until it lies wholly
                    // outside the screen after cameraX and cameraY are added, so no foe reappears
                    // in view.
                    if (enemies[i].x + cameraX + 24 <= 0 || enemies[i].x + cameraX >= screenWidth
                            || enemies[i].y + cameraY + 24 <= 0 || enemies[i].y + cameraY >= screenHeight) {
                        if (this.level < 2) {
                            enemies[i].respawn(120); // 重生時間
                        } else {
                            enemies[i].respawn(240);
                        }

                    }
                }
                continue;
            }

            // 降低閃爍計時
            if (enemies[i].flashTimer > 0)
                enemies[i].flashTimer--;

            // attack allert
            if (enemies[i].timer == 0 && isWithin(enemies[i].x, enemies[i].y, player.playerX, player.velocityX, 100, 100)) {
                enemies[i].timer = 40;
                // spot toggles between the pairs spots[0..1] and spots[2..3], so each alert moves
                // the enemy to its other position.
                if (enemies[i].spot == 0) {
                    enemies[i].x = enemies[i].spots[0];
                    enemies[i].y = enemies[i].spots[1];
                    enemies[i].spot = 1;
                } else {
                    enemies[i].x = enemies[i].spots[2];
                    enemies[i].y = enemies[i].spots[3];
                    enemies[i].spot = 0;
                }
                // face the player along the longer axis
                if (Math.abs(player.playerX - enemies[i].x) < Math.abs(player.velocityX - enemies[i].y)) {
                    // facing is 0 when the player is above, 1 below, 2 to the left and 3 to the
                    // right.
                    enemies[i].facing = enemies[i].y > player.velocityX ? 0 : 1;
                } else {
                    enemies[i].facing = enemies[i].x > player.playerX ? 2 : 3;
                }
            }

            if (enemies[i].timer > 0) {
                enemies[i].timer--;
                // After the decrement, the cycle shows frame 9 at 39 to 37 (frame 8 when facing is
                // 2), frame facing*2 at 36 and 35, frame facing*2+1 at 34 and 33, and the firing
                // pose from 32 to 3. From 2 down to 0 it shows frame 9 or 8 again.
                if (enemies[i].timer >= 37) {
                    if (enemies[i].facing != 2) {
                        enemies[i].frame = 9;
                    } else
                        enemies[i].frame = 8;
                } else if (enemies[i].timer >= 35) {
                    enemies[i].frame = (enemies[i].facing << 1);
                } else if (enemies[i].timer >= 33) {
                    enemies[i].frame = (enemies[i].facing << 1) + 1;
                    // At 33 the shot spawns just outside the sprite on the facing side and moves 3
                    // px per tick along that axis.
                    if (enemies[i].timer == 33) {
                        if (enemies[i].facing == 0) {
                            enemies[i].shotDx = 0;
                            enemies[i].shotDy = -3;
                            enemies[i].shotX = enemies[i].x + 8;
                            enemies[i].shotY = enemies[i].y - 8;
                        } else if (enemies[i].facing == 1) {
                            enemies[i].shotDx = 0;
                            enemies[i].shotDy = 3;
                            enemies[i].shotX = enemies[i].x + 8;
                            enemies[i].shotY = enemies[i].y + 16;
                        } else if (enemies[i].facing == 2) {
                            enemies[i].shotDx = -3;
                            enemies[i].shotDy = 0;
                            enemies[i].shotX = enemies[i].x - 8;
                            enemies[i].shotY = enemies[i].y + 8;
                        } else {
                            enemies[i].shotDx = 3;
                            enemies[i].shotDy = 0;
                            enemies[i].shotX = enemies[i].x + 24;
                            enemies[i].shotY = enemies[i].y + 8;
                        }
                    }
                } else if (enemies[i].timer >= 3) {
                    // The shot flies from 32 down to 11, 22 ticks or 66 px. A hit on the player
                    // sets timer to 10, which stops the shot and skips the cycle to its last
                    // ticks.
                    if (enemies[i].timer > 10) {
                        enemies[i].shotX += enemies[i].shotDx;
                        enemies[i].shotY += enemies[i].shotDy;
                        if (attackPlayerAt(enemies[i].shotX + 4, enemies[i].shotY + 4, 10, 10)) {
                            enemies[i].timer = 10;
                        }
                    }
                    enemies[i].frame = (enemies[i].facing << 1);
                } else {
                    if (enemies[i].facing != 2) {
                        enemies[i].frame = 9;
                    } else
                        enemies[i].frame = 8;
                }
            }

            // check if player is attacking
            if (enemies[i].timer > 0 && checkAttackHit(enemies[i].x + 12, enemies[i].y + 12, 10, 10)) {
                enemies[i].flashTimer = 10;
                enemies[i].hp -= player.levelThresholds[player.bonusCount] - enemies[i].defense[player.selectedIndex];
                if (enemies[i].hp <= 0) {
                    enemies[i].kill(player.selectedIndex);
                    enemies[i].flashTimer = 0;
                }
            }
        }
    }

    /**
     * Bullets chase the player while inside the 100 by 100 range test, stepping 3 px on both axes
     * every third tick. They test a hit on the player every tick they chase. Out of range they
     * stay put with their flash cleared. Dead bullets drop a pickup and respawn off screen as the
     * shooters do.
     */
    private void updateChasers() {
        for (int i = 0; i < bullets.length; i++) {
            if (bullets[i].dead) {
                if (bullets[i].timer > 0) {
                    bullets[i].timer--;
                    if (isWithin(bullets[i].x + 8, bullets[i].y + 8, player.playerX + 12, player.velocityX + 16, 12,
                            16)) {
                        if (player.slotCounts[bullets[i].dropType] < 10) {
                            player.slotCounts[bullets[i].dropType]++;
                        }
                        bullets[i].timer = 0;
                    }
                } else if (bullets[i].x + cameraX + 24 <= 0 || bullets[i].x + cameraX >= screenWidth
                        || bullets[i].y + cameraY + 24 <= 0 || bullets[i].y + cameraY >= screenHeight) {
                    if (this.level < 2) {
                        bullets[i].respawn(120); // 重生時間
                    } else {
                        bullets[i].respawn(240);
                    }
                }
                continue;
            }

            bullets[i].chasing = isWithin(bullets[i].x, bullets[i].y, player.playerX, player.velocityX, 100, 100);

            if (bullets[i].chasing) {
                // facing is 0 when the bullet is left of the player and 2 otherwise; for form 0,
                // frames facing and facing+1 alternate every 3 ticks.
                bullets[i].facing = bullets[i].x < player.playerX ? 0 : 2;

                if (midlet.tick % 3 == 2) {
                    // Equal coordinates fall into the else case, so a bullet level with the player
                    // still steps 3 px and oscillates around it.
                    if (bullets[i].x > player.playerX) {
                        bullets[i].x = bullets[i].x - 3;

                    } else
                        bullets[i].x = bullets[i].x + 3;
                    if (bullets[i].y > player.velocityX) {
                        bullets[i].y = bullets[i].y - 3;

                    } else
                        bullets[i].y = bullets[i].y + 3;
                }
                if (bullets[i].form == 0) {
                    if (midlet.tick % 6 < 3) {
                        bullets[i].frame = bullets[i].facing;
                    } else {
                        bullets[i].frame = bullets[i].facing + 1;
                    }
                } else {
                    if (midlet.tick % 6 < 3) {
                        bullets[i].frame = 0;
                    } else {
                        bullets[i].frame = 1;
                    }
                }
                // form << 2 grows the box by 4 px once form is 1: offset (12, 16) and size 12 by
                // 16, instead of (8, 12) and 8 by 12. The same box is used for the player test
                // below.
                if (checkAttackHit(bullets[i].x + 8 + (bullets[i].form << 2), bullets[i].y + 12 + (bullets[i].form << 2),
                        8 + (bullets[i].form << 2), 12 + (bullets[i].form << 2))) {
                    // With selectedIndex 0, a hit only switches the bullet to form 1 and deals no
                    // damage; other indexes apply the usual damage.
                    if (player.selectedIndex == 0) {
                        bullets[i].form = 1;
                    } else {
                        bullets[i].hp -= player.levelThresholds[player.bonusCount] - bullets[i].defense[player.selectedIndex];
                        bullets[i].flashTimer = 10;
                        if (bullets[i].hp <= 0) {
                            bullets[i].kill(player.selectedIndex);
                            bullets[i].flashTimer = 0;
                        }
                    }
                }
                attackPlayerAt(bullets[i].x + 8 + (bullets[i].form << 2), bullets[i].y + 12 + (bullets[i].form << 2),
                        8 + (bullets[i].form << 2), 12 + (bullets[i].form << 2));
                if (bullets[i].flashTimer > 0)
                    bullets[i].flashTimer--;
            } else {
                bullets[i].flashTimer = 0;
            }
        }
    }

    /**
     * Walkers move towards the player, 2 px per axis per tick, while inside the 80 by 80 range
     * test. Map tiles whose value exceeds passLimit block them. Once touching the player they show
     * attack frames and can cost a life. Dead walkers drop pickups and respawn as the other foes
     * do.
     */
    private void updateWalkers() {
        for (int i = 0; i < balls.length; i++) {
            if (balls[i].dead) {
                if (balls[i].timer > 0) {
                    balls[i].timer--;
                    if (isWithin(balls[i].x + 8, balls[i].y + 8, player.playerX + 12, player.velocityX + 16, 12, 16)) {
                        if (player.slotCounts[balls[i].dropType] < 10) {
                            player.slotCounts[balls[i].dropType]++;
                        }
                        balls[i].timer = 0;
                    }
                } else if (balls[i].x + cameraX + 24 <= 0 || balls[i].x + cameraX >= screenWidth
                        || balls[i].y + cameraY + 24 <= 0 || balls[i].y + cameraY >= screenHeight) {
                    if (this.level < 2) {
                        balls[i].respawn(120); // 重生時間
                    } else {
                        balls[i].respawn(240);
                    }
                }
                continue;
            }

            balls[i].inRange = isWithin(balls[i].x, balls[i].y, player.playerX, player.velocityX, 80, 80);

            if (balls[i].inRange) {
                balls[i].touching = isWithin(balls[i].x + 12, balls[i].y + 12, player.playerX + 12, player.velocityX + 16, 12,
                        14);
                if (!balls[i].touching) {
                    balls[i].facing = balls[i].direction(player.playerX, player.velocityX + 8); // 算出方向
                    balls[i].frame = 2 * balls[i].facing + (balls[i].midlet.tick % 2); // 算出圖片
                    if (balls[i].x > player.playerX) {
                        // Map tiles are 16 px, and adding 640 - offsetX converts to map pixels.
                        // The tile test runs only when the leading edge, x + 4 when moving left,
                        // sits on a tile boundary; between boundaries the walker moves freely. The
                        // first lookup always uses the row of y + 8. The second uses the next row
                        // when y + 8 is unaligned, so both rows the walker spans must pass. For
                        // example, with offsetX 640 and x 12: x + 4 = 16, so column 0 is checked;
                        // column -1 would fail the >= 0 guard.
                        if (((balls[i].x + 4) % 16 == 0)) {
                            if (((balls[i].x + 4 + (640 - balls[i].offsetX)) / 16 - 1 >= 0)
                                    && ((((balls[i].y + 8 + (640 - balls[i].offsetY)) % 16 == 0)
                                            ? (ElementMidlet.map[(balls[i].y + 8 + (640 - balls[i].offsetY)) / 16][(balls[i].x + 4
                                                    + (640 - balls[i].offsetX)) / 16 - 1])
                                            : (ElementMidlet.map[(balls[i].y + 8 + (640 - balls[i].offsetY)) / 16][(balls[i].x + 4
                                                    + (640 - balls[i].offsetX)) / 16 - 1])) <= balls[i].passLimit)
                                    && ((((balls[i].y + 8 + (640 - balls[i].offsetY)) % 16 == 0)
                                            ? (ElementMidlet.map[(balls[i].y + 8 + (640 - balls[i].offsetY)) / 16][(balls[i].x + 4
                                                    + (640 - balls[i].offsetX)) / 16 - 1])
                                            : (ElementMidlet.map[(balls[i].y + 8 + (640 - balls[i].offsetY)) / 16
                                                    + 1][(balls[i].x + 4 + (640 - balls[i].offsetX)) / 16 - 1])) <= balls[i].passLimit)) {
                                balls[i].x = balls[i].x - 2;
                            }
                        } else {
                            balls[i].x = balls[i].x - 2;
                        }
                    } else {
                        if (((balls[i].x + 20) % 16 == 0)) {
                            // Moving right tests the column holding x + 20; columns above 39 are
                            // refused, so the map is taken as 40 columns wide.
                            if (((balls[i].x + 20 + (640 - balls[i].offsetX)) / 16 <= 39)
                                    && ((((balls[i].y + 8 + (640 - balls[i].offsetY)) % 16 == 0)
                                            ? (ElementMidlet.map[(balls[i].y + 8 + (640 - balls[i].offsetY)) / 16][(balls[i].x + 20
                                                    + (640 - balls[i].offsetX)) / 16])
                                            : (ElementMidlet.map[(balls[i].y + 8 + (640 - balls[i].offsetY)) / 16][(balls[i].x + 20
                                                    + (640 - balls[i].offsetX)) / 16])) <= balls[i].passLimit)
                                    && ((((balls[i].y + 8 + (640 - balls[i].offsetY)) % 16 == 0)
                                            ? (ElementMidlet.map[(balls[i].y + 8 + (640 - balls[i].offsetY)) / 16][(balls[i].x + 20
                                                    + (640 - balls[i].offsetX)) / 16])
                                            : (ElementMidlet.map[(balls[i].y + 8 + (640 - balls[i].offsetY)) / 16
                                                    + 1][(balls[i].x + 20 + (640 - balls[i].offsetX)) / 16])) <= balls[i].passLimit)) {
                                balls[i].x = balls[i].x + 2;
                            }
                        } else {
                            balls[i].x = balls[i].x + 2;
                        }

                    }
                    if (balls[i].y > player.velocityX + 8) {
                        if (((balls[i].y + 8) % 16 == 0)) {
                            // Moving up tests the row above y + 8 and needs that row index to be
                            // at least 2, so row 0 is never entered. The column at x + 4 must
                            // pass, and so must the next column when that one is unaligned.
                            if (((balls[i].y + 8 + (640 - balls[i].offsetY)) / 16 >= 2)
                                    && ((((balls[i].x + 4 + (640 - balls[i].offsetX)) % 16 == 0)
                                            ? (ElementMidlet.map[(balls[i].y + 8 + (640 - balls[i].offsetY)) / 16 - 1][(balls[i].x + 4
                                                    + (640 - balls[i].offsetX)) / 16])
                                            : (ElementMidlet.map[(balls[i].y + 8 + (640 - balls[i].offsetY)) / 16 - 1][(balls[i].x + 4
                                                    + (640 - balls[i].offsetX)) / 16])) <= balls[i].passLimit)
                                    && ((((balls[i].x + 4 + (640 - balls[i].offsetX)) % 16 == 0)
                                            ? (ElementMidlet.map[(balls[i].y + 8 + (640 - balls[i].offsetY)) / 16 - 1][(balls[i].x + 4
                                                    + (640 - balls[i].offsetX)) / 16])
                                            : (ElementMidlet.map[(balls[i].y + 8 + (640 - balls[i].offsetY)) / 16 - 1][(balls[i].x
                                                    + 4 + (640 - balls[i].offsetX)) / 16 + 1])) <= balls[i].passLimit)) {
                                balls[i].y = balls[i].y - 2;
                            }
                        } else {
                            balls[i].y = balls[i].y - 2;
                        }
                    } else {
                        if (((balls[i].y + 24) % 16 == 0)) {
                            // Moving down tests the row at y + 24, for rows up to 39.
                            if (((balls[i].y + 24 + (640 - balls[i].offsetY)) / 16 <= 39)
                                    && ((((balls[i].x + 4 + (640 - balls[i].offsetX)) % 16 == 0)
                                            ? (ElementMidlet.map[(balls[i].y + 24 + (640 - balls[i].offsetY)) / 16][(balls[i].x + 4
                                                    + (640 - balls[i].offsetX)) / 16])
                                            : (ElementMidlet.map[(balls[i].y + 24 + (640 - balls[i].offsetY)) / 16][(balls[i].x + 4
                                                    + (640 - balls[i].offsetX)) / 16])) <= balls[i].passLimit)
                                    && ((((balls[i].x + 4 + (640 - balls[i].offsetX)) % 16 == 0)
                                            ? (ElementMidlet.map[(balls[i].y + 24 + (640 - balls[i].offsetY)) / 16][(balls[i].x + 4
                                                    + (640 - balls[i].offsetX)) / 16])
                                            : (ElementMidlet.map[(balls[i].y + 24 + (640 - balls[i].offsetY)) / 16][(balls[i].x + 4
                                                    + (640 - balls[i].offsetX)) / 16 + 1])) <= balls[i].passLimit)) {
                                balls[i].y = balls[i].y + 2;
                            }
                        } else {
                            balls[i].y = balls[i].y + 2;
                        }

                    }

                } else {
                    // While touching, direction gets velocityX without the +8, and frames shift by
                    // 8 to the attack set.
                    balls[i].facing = balls[i].direction(player.playerX, player.velocityX); // 算出方向
                    balls[i].frame = 2 * balls[i].facing + (balls[i].midlet.tick % 2) + 8; // 算出圖片
                    // A life is taken only when frameIndex, stage and player.idleTicks are all 0.
                    // Setting frameIndex to 10 keeps this branch from taking another life until
                    // frameIndex is back at 0.
                    if (player.frameIndex == 0 && player.stage == 0 && player.idleTicks == 0) {
                        player.lives--;
                        player.frameIndex = 10;

                        // pickupCount is cleared only when soundOn is false.
                        if (!player.soundOn) {
                            player.pickupCount = 0;
                        }
                    }
                }

                if (checkAttackHit(balls[i].x + 12, balls[i].y + 12, 12, 12)) {
                    balls[i].hp -= player.levelThresholds[player.bonusCount] - balls[i].defense[player.selectedIndex];
                    balls[i].flashTimer = 10;
                    if (balls[i].hp <= 0) {
                        balls[i].kill(player.selectedIndex);
                        balls[i].flashTimer = 0;
                    }
                }
                if (balls[i].flashTimer > 0)
                    balls[i].flashTimer--;
            } else {
                balls[i].flashTimer = 0;
            }
        }
    }

    /**
     * Dashers wait at homeX and homeY. When no cooldown runs and the player's centre passes the 32
     * by 32 range test around home, they snap home and make a 20-tick hop, during which they can
     * hurt and be hurt. After the hop, a cooldown drawn from ElementMidlet.random(50) delays the
     * next one. Dead dashers use actionTimer as their drop countdown and respawn once their 32 px
     * sprite is off screen.
     */
    private void updateDashers() {
        for (int i = 0; i < items.length; i++) {
            if (items[i].dead) {
                if (items[i].actionTimer > 0) {
                    items[i].actionTimer--;
                    if (isWithin(items[i].x + 8, items[i].y + 8, player.playerX + 12, player.velocityX + 16, 12, 16)) {
                        if (player.slotCounts[items[i].dropType] < 10) {
                            player.slotCounts[items[i].dropType]++;
                        }
                        items[i].actionTimer = 0;
                    }
                } else if (items[i].x + cameraX + 32 <= 0 || items[i].x + cameraX >= screenWidth
                        || items[i].y + cameraY + 32 <= 0 || items[i].y + cameraY >= screenHeight) {
                    if (level < 2) {
                        items[i].respawn(120); // 重生時間
                    } else {
                        items[i].respawn(240);
                    }
                }
                continue;
            }
            if (items[i].actionTimer == 0 && items[i].cooldown == 0) {
                if (isWithin(player.playerX + 12, player.velocityX + 16, items[i].homeX + 16, items[i].homeY + 16, 32, 32)) {
                    items[i].x = items[i].homeX;
                    items[i].y = items[i].homeY;
                    items[i].actionTimer = 20;
                }
            }
            // Timer values 20 to 11 move up 3 and right 2, 30 px up and 20 px right in all; values
            // 10 to 1 move down 3 and right 2. A hop therefore ends 40 px right of home at home
            // height, and the next trigger snaps it back. Frames show 0 then 1 on each half.
            if (items[i].actionTimer > 10) {
                items[i].y = items[i].y - 3;
                items[i].x = items[i].x + 2;
                if (items[i].actionTimer > 15) {
                    items[i].frame = 0;
                } else {
                    items[i].frame = 1;
                }
            } else if (items[i].actionTimer > 0) {
                items[i].y = items[i].y + 3;
                items[i].x = items[i].x + 2;
                if (items[i].actionTimer > 5) {
                    items[i].frame = 0;
                } else {
                    items[i].frame = 1;
                }
            }
            if (items[i].actionTimer > 0) {
                items[i].actionTimer--;
                attackPlayerAt(items[i].x + 16, items[i].y + 16, 16, 16);
                if (checkAttackHit(items[i].x + 16, items[i].y + 16, 16, 16)) {
                    items[i].flashTimer = 10;
                    items[i].hp -= player.levelThresholds[player.bonusCount] - items[i].defense[player.selectedIndex];
                    if (items[i].hp <= 0) {
                        items[i].kill(player.selectedIndex);
                    }
                }
                if (items[i].actionTimer == 0) {
                    // The cooldown is also decremented on this same tick, so when the drawn value
                    // is above 0 the wait is one tick shorter than that value.
                    items[i].cooldown = ElementMidlet.random(50);
                }
            }
            if (items[i].cooldown > 0) {
                items[i].cooldown--;
            }
            if (items[i].flashTimer > 0)
                items[i].flashTimer--;
        }
    }
}
