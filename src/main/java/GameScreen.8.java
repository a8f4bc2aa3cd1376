/*
 * Draws three kinds of game screen on a full-screen canvas: a HUD with two counters in the
 * bottom-right corner, a scrolling text crawl, and a timed attack effect. The effect is driven by
 * player.effectTimer, which counts down once per drawIntro call, and player.mode picks its
 * animation. When the timer reaches zero, the effect hits every enemy, bullet, ball, item, marked
 * map tile, background and boss that overlaps the screen. It then frees its images and sets
 * gameState to 7. The crawl and the effect share creditsY and scrollY, and cameraX/cameraY turn
 * world positions into screen positions for every visibility test.
 */
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends FullCanvas {

   private int screenHeight;
   private int screenWidth;
   private Image bossImage;
   private Image[] bossFrames;
   private Background background;
   private Image[] bossFrames2;
   private Boss boss;
   private Image[] animImages;
   private Image bossImage2;
   private Image[] comboImages;
   private Image arrowImage;
   private Enemy[] enemies;
   private BulletSprite[] bullets;
   private Ball[] balls;
   private Dasher[] items;
   /**
    * Set to 7 by drawIntro once the attack effect has been applied.
    */
   public int gameState;
   private int hudValue;
   private Image buttonImage;
   private Image exitImage;
   public GameState player;
   private Image[] bossHitImages;
   /**
    * Horizontal draw position of the effect's main sprite; scrollY bobs vertically beside it
    * during the effect.
    */
   private int scrollX;
   private int scrollY;
   /**
    * Shared offset: drawCredits scrolls it upward, mode 2 of the effect pushes it downward, and
    * the end of the effect resets it to 0.
    */
   private int creditsY;
   /**
    * Each row holds x in [0], y in [1] and a marker in [3]; rows marked 150 lower a map tile when
    * a mode 0 effect ends.
    */
   private int[][] enemyPositions;
   /**
    * Added to world x/y to get screen x/y, so an object is visible when its shifted box overlaps
    * 0..screenWidth by 0..screenHeight.
    */
   private int cameraX;
   private int cameraY;

   private void drawHud2(Graphics g) {
      // Each 16x16 clip acts as a window onto one region of buttonImage. Anchor 0x24 is
      // BOTTOM|LEFT, so the image's bottom edge sits at screenHeight-4 and the window shows its
      // bottom 16 rows. The image is shifted 64 px left of the window, so the region shown starts
      // 64 px in.
      g.setClip(screenWidth - 80, screenHeight - 16 - 4, 16, 16);
      g.drawImage(buttonImage, screenWidth - 80 - 64, screenHeight - 4, 0x24);
      // Same window technique, but the image is shifted 80 px left, so this icon shows the region
      // starting 80 px in.
      g.setClip(screenWidth - 40, screenHeight - 16 - 4, 16, 16);
      g.drawImage(buttonImage, screenWidth - 40 - 80, screenHeight - 4, 0x24);
      // Resets the clip to the full screen; otherwise the counters would be clipped to the last
      // icon window.
      g.setClip(0, 0, screenWidth, screenHeight);
      g.setColor(0);
      // Each counter is drawn twice, 1 px apart, to thicken the text; both are centred about 12 px
      // right of their icon.
      g.drawString("" + player.hudCountLeft, screenWidth - 52, screenHeight - 12 - 10, Graphics.TOP | Graphics.HCENTER);
      g.drawString("" + player.hudCountLeft, screenWidth - 51, screenHeight - 12 - 10, Graphics.TOP | Graphics.HCENTER);
      g.drawString("" + player.hudCountRight, screenWidth - 12, screenHeight - 12 - 10, Graphics.TOP | Graphics.HCENTER);
      g.drawString("" + player.hudCountRight, screenWidth - 11, screenHeight - 12 - 10, Graphics.TOP | Graphics.HCENTER);
   }
   
   private void drawCredits(Graphics g) {
      String[] credits = {"在漫长的年代更替", "中，黑暗之王被沙", "约尔.弗尔施法囚", "禁在他的山脉监狱", "中。他渴望逃脱，", "并且把所有从他手", "心逃掉的家伙全部", "杀掉......", "终于有一天，他逃", "脱了。他的爪牙在", "大陆上开始暗中破", "坏、操纵并用其它", "方法促成他邪恶的", "愿望。一个国王的", "孩子，安特，对于", "他来说，宫殿外的", "事情一无所知。但", "是当他的父王神秘", "失踪，国家变得面", "目全非时，使他看", "到了正在逼近的邪", "恶。安特和他的伙", "伴决定出发去寻求", "拯救世界的办法，", "寻找他的父王...", };

      g.setColor(0);
      g.fillRect(0, 0, screenWidth, screenHeight);
      g.setColor(52, 146, 236);

      // Lines are spaced 20 px apart, so the 25 lines span 500 px below creditsY.
      for (int i = 0; i < credits.length; i++) {
         g.drawString(credits[i], 16, creditsY + i * 20, Graphics.LEFT | Graphics.TOP);
      }
      // Moves up 2 px per frame and stops once creditsY is no longer above -300; from 0 that takes
      // 150 frames.
      if (creditsY > -300)
         creditsY -= 2;

   }
   
   private void drawIntro(final Graphics g) {
      // Every effect position below is relative to (32, 56).
      g.translate(32, 56);

      // The timer is decremented before any test, so the branches below see values one lower than
      // on entry; a timer already at 0 draws nothing.
      if (player.effectTimer > 0) {
         player.effectTimer--;

         if (player.mode == 1) {
            if (player.effectTimer <= 40 && player.effectTimer > 20) {
               g.setClip(32, 9, 32, 32);
               // The window shows frame (40 - t) / 2 of a horizontal strip of 32 px frames, so
               // each frame holds for two ticks. For example, t = 36 gives 2, a shift of 64 px and
               // the third frame.
               g.drawImage(bossHitImages[1], 32 - ((40 - player.effectTimer) / 2 << 5), 9, 20);
               g.setClip(118, 7, 32, 32);
               g.drawImage(bossHitImages[1], 118 - ((40 - player.effectTimer) / 2 << 5), 7, 20);
               g.setClip(74, 65, 32, 32);
               g.drawImage(bossHitImages[1], 74 - ((40 - player.effectTimer) / 2 << 5), 65, 20);
               g.setClip(7, 103, 32, 32);
               g.drawImage(bossHitImages[1], 7 - ((40 - player.effectTimer) / 2 << 5), 103, 20);
               g.setClip(130, 103, 32, 32);
               g.drawImage(bossHitImages[1], 130 - ((40 - player.effectTimer) / 2 << 5), 103, 20);
               g.setClip(65, 162, 32, 32);
               g.drawImage(bossHitImages[1], 65 - ((40 - player.effectTimer) / 2 << 5), 162, 20);
            } else if (player.effectTimer <= 20) {
               g.setClip(64, 81, 32, 32);
               // Second burst at six other spots, with frames counted from 20 so the strip
               // restarts.
               g.drawImage(bossHitImages[1], 64 - ((20 - player.effectTimer) / 2 << 5), 81, 20);
               g.setClip(37, 32, 32, 32);
               g.drawImage(bossHitImages[1], 37 - ((20 - player.effectTimer) / 2 << 5), 32, 20);
               g.setClip(18, 87, 32, 32);
               g.drawImage(bossHitImages[1], 18 - ((20 - player.effectTimer) / 2 << 5), 87, 20);
               g.setClip(61, 123, 32, 32);
               g.drawImage(bossHitImages[1], 61 - ((20 - player.effectTimer) / 2 << 5), 123, 20);
               g.setClip(112, 92, 32, 32);
               g.drawImage(bossHitImages[1], 112 - ((20 - player.effectTimer) / 2 << 5), 92, 20);
               g.setClip(99, 37, 32, 32);
               g.drawImage(bossHitImages[1], 99 - ((20 - player.effectTimer) / 2 << 5), 37, 20);
            }
         } else if (player.mode == 2 && player.effectTimer <= 20) {
            // Mode 2 reuses creditsY as a falling offset, 6 px per tick, for three staggered rows
            // of four sprites 32 px apart.
            creditsY += 6;
            g.setClip(0, 0, screenWidth, screenHeight);
            for (int y = 0; y <= 3; y++) {
               g.drawImage(bossHitImages[1], (y << 5) + 32, creditsY - 16, 20);
               g.drawImage(bossHitImages[1], (y << 5) + 16, creditsY + 16, 20);
               g.drawImage(bossHitImages[1], (y << 5) + 32, creditsY + 48, 20);
            }
         }

         // While t is 40 or more the sprite sinks 4 px per tick. At exactly 40 the camera jumps
         // down 12 px, and the next tick (t = 39) moves it back, giving a one-frame shake.
         if (player.effectTimer >= 40) {
            scrollY += 4;
            if (player.effectTimer == 40)
               cameraY += 12;

            // Mode 0 steps through a 40 px wide strip: offset 0 for three ticks, then 40, then 80.
            if (player.mode == 0 && player.effectTimer >= 40 && player.effectTimer <= 42) {
               for (int y = 0; y <= 3; y++) {
                  g.setClip(y * 45, 16, 40, 32);
                  g.drawImage(bossHitImages[1], y * 45, 16, 20);
                  g.setClip(y * 45, 70, 40, 32);
                  g.drawImage(bossHitImages[1], y * 45, 70, 20);
                  g.setClip(y * 45, 135, 40, 32);
                  g.drawImage(bossHitImages[1], y * 45, 135, 20);
               }
            }
         } else if (player.effectTimer > 20) {
            if (player.effectTimer == 39)
               cameraY -= 12;

            // From 39 down to 21 the sprite rises 3 px per tick.
            scrollY -= 3;
            if (player.mode == 0) {
               if (player.effectTimer >= 37 && player.effectTimer <= 39) {
                  for (int y = 0; y <= 3; y++) {
                     g.setClip(y * 45, 16, 40, 32);
                     g.drawImage(bossHitImages[1], y * 45 - 40, 16, 20);
                     g.setClip(y * 45, 70, 40, 32);
                     g.drawImage(bossHitImages[1], y * 45 - 40, 70, 20);
                     g.setClip(y * 45, 135, 40, 32);
                     g.drawImage(bossHitImages[1], y * 45 - 40, 135, 20);
                  }
               } else if (player.effectTimer >= 34 && player.effectTimer <= 36) {
                  for (int y = 0; y <= 3; y++) {
                     g.setClip(y * 45, 16, 40, 32);
                     g.drawImage(bossHitImages[1], y * 45 - 80, 16, 20);
                     g.setClip(y * 45, 70, 70, 32);
                     g.drawImage(bossHitImages[1], y * 45 - 80, 70, 20);
                     g.setClip(y * 45, 135, 40, 32);
                     g.drawImage(bossHitImages[1], y * 45 - 80, 135, 20);
                  }
               }
            }
         } else {
            // From 20 to 1 the sprite sinks 3 px per tick; the camera shakes again at t = 9 and is
            // restored at t = 7.
            scrollY += 3;

            if (player.effectTimer == 9)
               cameraY += 12;
            else if (player.effectTimer == 7)
               cameraY -= 12;

            if (player.mode == 0) {
               if (player.effectTimer >= 7 && player.effectTimer <= 9) {
                  for (int y = 0; y <= 3; y++) {
                     g.setClip(y * 45, 16, 40, 32);
                     g.drawImage(bossHitImages[1], y * 45, 16, 20);
                     g.setClip(y * 45, 70, 40, 32);
                     g.drawImage(bossHitImages[1], y * 45, 70, 20);
                     g.setClip(y * 45, 135, 40, 32);
                     g.drawImage(bossHitImages[1], y * 45, 135, 20);
                  }
               } else if (player.effectTimer >= 4 && player.effectTimer <= 6) {
                  for (int y = 0; y <= 3; y++) {
                     g.setClip(y * 45, 16, 40, 32);
                     g.drawImage(bossHitImages[1], y * 45 - 40, 16, 20);
                     g.setClip(y * 45, 70, 40, 32);
                     g.drawImage(bossHitImages[1], y * 45 - 40, 70, 20);
                     g.setClip(y * 45, 135, 40, 32);
                     g.drawImage(bossHitImages[1], y * 45 - 40, 135, 20);
                  }
               } else if (player.effectTimer >= 1 && player.effectTimer <= 3) {
                  for (int y = 0; y <= 3; y++) {
                     g.setClip(y * 45, 16, 40, 32);
                     g.drawImage(bossHitImages[1], y * 45 - 80, 16, 20);
                     g.setClip(y * 45, 70, 40, 32);
                     g.drawImage(bossHitImages[1], y * 45 - 80, 70, 20);
                     g.setClip(y * 45, 135, 40, 32);
                     g.drawImage(bossHitImages[1], y * 45 - 80, 135, 20);
                  }
               }
            }
            // Undoes the translate from the start of the method on this branch.
            g.translate(-32, -56);

            // the effect has ended: apply it to everything visible on screen
            if (player.effectTimer == 0) {
               scrollY = 0;
               creditsY = 0;
               // Each box test uses the object's size, 24 px here, so an enemy partly on screen
               // still counts. Dead or zero-health enemies are skipped.
               for (int i = 0; i < enemies.length; i++) {
                  if (!enemies[i].dead && enemies[i].health > 0 && enemies[i].x + cameraX + 24 > 0
                        && enemies[i].x + cameraX < screenWidth && enemies[i].y + cameraY + 24 > 0
                        && enemies[i].y + cameraY < screenHeight) {
                     enemies[i].update(player.mode);

                  }
               }


               // Bullets are only affected in modes other than 0, and only when the array exists.
               if (player.mode != 0 && bullets != null)
                  for (int i = 0; i < bullets.length; i++)
                     if (!bullets[i].dead && bullets[i].x + cameraX + 16 > 0
                           && bullets[i].x + cameraX < screenWidth && bullets[i].y + cameraY + 24 > 0
                           && bullets[i].y + cameraY < screenHeight)
                        bullets[i].update(player.mode);


               if (balls != null)
                  for (int i = 0; i < balls.length; i++)
                     if (!balls[i].dead && balls[i].x + cameraX + 24 > 0
                           && balls[i].x + cameraX < screenWidth && balls[i].y + cameraY + 24 > 0
                           && balls[i].y + cameraY < screenHeight)
                        balls[i].update(player.mode);


               if (items != null) {
                  for (int i = 0; i < items.length; i++) {
                     if (!items[i].dead && items[i].health > 0 && items[i].x + cameraX + 32 > 0
                           && items[i].x + cameraX < screenWidth && items[i].y + cameraY + 32 > 0
                           && items[i].y + cameraY < screenHeight) {
                        items[i].update(player.mode);

                     }
                  }
               }

               // lower the map tile under each visible position marked 150
               if (player.mode == 0)
                  for (int i = 0; i < enemyPositions.length; i++) {
                     // World position maps to a tile as ((y + 640 - screenHeight) / 16, (x + 640 -
                     // screenWidth) / 16). For example, on a 176x208 screen, x = 100 and y = 100
                     // give row 532/16 = 33 and column 564/16 = 35.
                     if (enemyPositions[i][3] == 150 && enemyPositions[i][0] + cameraX + 16 > 0
                           && enemyPositions[i][0] + cameraX < screenWidth
                           && enemyPositions[i][1] + cameraY + 16 > 0
                           && enemyPositions[i][1] + cameraY < screenHeight)
                        ElementMidlet.mapData[(enemyPositions[i][1] + (640 - screenHeight)) / 16][(enemyPositions[i][0] + 640 - screenWidth) / 16] -= 100;
                  }


               if (background != null && !background.dead && background.x + cameraX + 48 > 0
                     && background.x + cameraX < screenWidth && background.y + cameraY + 40 > 0
                     && background.y + cameraY < screenHeight) {
                  // Damage per hit is the player's power at the current attack level minus this
                  // target's entry for the current character. For example, power 30 against a
                  // table value of 10 removes 20.
                  background.health -= player.attackPowers[player.attackLevel]
                        - background.damageTable[player.characterIndex];

                  if (background.health <= 0)
                     background.dead = true;
               }

               // The boss uses the same 48x40 box and damage rule as the background.
               if (boss != null && !boss.dead && boss.x + cameraX + 48 > 0 && boss.x + cameraX < screenWidth
                     && boss.y + cameraY + 40 > 0 && boss.y + cameraY < screenHeight) {
                  boss.health -= player.attackPowers[player.attackLevel] - boss.damageTable[player.characterIndex];

                  if (boss.health <= 0)
                     boss.dead = true;
               }

               // Releases the effect images so they can be reclaimed; bossHitImages must be
               // reassigned before drawIntro runs again.
               bossHitImages[0] = null;
               bossHitImages[1] = null;
               bossHitImages = null;
               gameState = 7;
               // Returning here skips the final sprite draw on the tick the effect ends.
               return;
            }
         }

         g.setClip(0, 0, screenWidth, screenHeight);
         // The main sprite, drawn as a triangle of three copies that follows scrollX/scrollY and
         // bobs with the scrollY changes above.
         g.drawImage(bossHitImages[0], scrollX, scrollY, 20);
         g.drawImage(bossHitImages[0], scrollX - 40, scrollY + 60, 20);
         g.drawImage(bossHitImages[0], scrollX + 35, scrollY + 60, 20);
      }
   }
}
