/*
 * Handles the game's full-screen canvas: key input, camera offsets and freeing of large resources.
 * The public int state picks a screen, and keyPressed routes each key by it: 19 is the four-entry
 * menu, 6 the sound toggle, 7 play, 16 a screen that fire or the left soft key closes, and 17 a
 * two-choice save prompt. During play, keyPressed sets player flags and keyReleased clears them,
 * so each press needs its release. The private bossTimer field is reused as the cursor on the
 * menu, sound and save screens. The running flag lets a fire press that closes a screen swallow
 * its own release.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Image;

public final class GameScreen extends FullCanvas {
	private int screenHeight;
	private int screenWidth;
	private Image backgroundImage;
	private Image[] comboImages;
	private Background boss;
	private Image[] bossFrames;
	private Boss boss2;
	private Image[] bossFrames2;
	private Image ballImage;
	private Enemy[] enemies;
	private BulletSprite[] bullets;
	private Ball[] balls;
	private Dasher[] items;
	private boolean running;
	public int state;
	private Image menuImage;
	private ElementMidlet midlet;
	public GameState player;
	private int bossTimer;
	private Image[] digitImages;
	public int level;
	private Image cursorImage;
	private Image[] bossHitImages;
	private int creditsY;
	private int scrollSpeed;
	private int cameraX;
	private int cameraY;

	/**
	 * Clears each array slot and then the array, calling System.gc between groups so memory is
	 * freed in steps. It runs from menu entry 3 just before state becomes 1.
	 */
	private void releaseImages2() {
		if (boss != null) {
			this.boss = null;
			for (int i = 0; i < bossFrames.length; i++) {
				bossFrames[i] = null;
			}
			bossFrames = null;
		}
		if (boss2 != null) {
			this.boss2 = null;
			for (int i = 0; i < bossFrames2.length; i++) {
				bossFrames2[i] = null;
			}
			bossFrames2 = null;
		}
		System.gc();
		if (enemies != null) {
			for (int i = 0; i < enemies.length; i++) {
				enemies[i] = null;
			}
			enemies = null;
		}
		System.gc();
		if (bullets != null) {
			for (int i = 0; i < bullets.length; i++) {
				bullets[i] = null;
			}
			bullets = null;
		}
		System.gc();
		if (balls != null) {
			for (int i = 0; i < balls.length; i++) {
				balls[i] = null;
			}
			balls = null;
		}
		System.gc();
		if (items != null) {
			for (int i = 0; i < items.length; i++) {
				items[i] = null;
			}
			items = null;
		}
		System.gc();
		if (comboImages != null) {
			for (int i = 0; i < comboImages.length; i++) {
				comboImages[i] = null;
			}
			comboImages = null;
		}
		System.gc();
	}

	// Keeps the player centred while clamping the view to the 640x640 map
	private void updateCamera() {
		// The player's vertical coordinate is read from velocityX. With screenWidth 176 the bounds
		// are 88 and 264 - 640 = -376. A playerX of 100 gives 0, playerX -100 gives 188, and -400
		// gives 640 - 176 = 464, so cameraX stays within 0 to 464.
		if (player.playerX >= screenWidth / 2) {
			this.cameraX = 0;
		} else if (player.playerX < screenWidth / 2 && player.playerX > 3 * screenWidth / 2 - 640) {
			this.cameraX = screenWidth / 2 - player.playerX;
		} else {
			if (player.playerX <= 3 * screenWidth / 2 - 640) {
				this.cameraX = 640 - screenWidth;
			}
		}
		if (player.velocityX >= screenHeight / 2) {
			this.cameraY = 0;
		} else if (player.velocityX < screenHeight / 2 && player.velocityX > 3 * screenHeight / 2 - 640) {
			this.cameraY = screenHeight / 2 - player.velocityX;
		} else {
			if (player.velocityX <= 3 * screenHeight / 2 - 640) {
				this.cameraY = 640 - screenHeight;
			}
		}
	}

	protected final void hideNotify() {
		resetFlags();
	}

	private static boolean isWithin(int x1, int y1, int x2, int y2, int rangeX, int rangeY) {
		// Both bounds are inclusive, so (10,10) against (13,12) with ranges 3 and 2 returns true.
		if (Math.abs(x1 - x2) <= rangeX && Math.abs(y1 - y2) <= rangeY) {
			return true;
		}
		return false;
	}

	protected final void keyPressed(int keyCode) {
		// Game actions follow the MIDP Canvas codes: 1 up, 2 left, 5 right, 6 down and 8 fire.
		// Codes -6 and -7 are FullCanvas's left and right soft keys.
		int gameAction = this.getGameAction(keyCode);
		if(this.state == 6){
			if(gameAction == 1){
				bossTimer = 0;
				// Up selects sound on at cursor 0, and down selects off at cursor 1.
				midlet.soundEnabled = true;
			}else if(gameAction == 6){
				bossTimer = 1;
				midlet.soundEnabled = false;
			}else if(gameAction == 8 || keyCode == -6 || keyCode == -7){
				// Leaving puts the menu cursor on entry 1, the sound entry. It also drops the two
				// sound images and saves the settings.
				bossTimer = 1;
				this.menuImage = ElementMidlet.loadImage("menuWord.png");
				this.state = 19;
				digitImages[0] = null;
				digitImages[1] = null;
				digitImages = null;
				midlet.saveSettings();
			}
		}else if(state == 19){
			// The cursor wraps within 0 to 3: up from 0 goes to 3, and down from 3 goes to 0.
			if (gameAction == 1) {
				if (bossTimer == 0) {
					bossTimer = 3;
				} else {
					bossTimer--;
				}
			} else if (gameAction == 6) {
				if (bossTimer == 3) {
					bossTimer = 0;
				} else {
					bossTimer++;
				}
			} else if (gameAction == 8 || keyCode == -6) {
				if (gameAction == 8) {
					// running makes keyReleased ignore the release of this same fire press, so it
					// does not act in play.
					running = true;
				}
				switch(bossTimer){
				case 0:
					state = 7;
					break;
				case 1:
					digitImages = new Image[2];
					digitImages[0] = ElementMidlet.loadImage("sound0.png");
					digitImages[1] = ElementMidlet.loadImage("sound1.png");
					state = 6;
					if(midlet.soundEnabled){
						// The sound screen opens with its cursor on the current setting.
						bossTimer = 0;
					}else {
						bossTimer = 1;
					}
					break;
				case 2:
					bossTimer = 0;
					state = 5;
					break;
				case 3:
					bossTimer = 0;
					releaseImages2();
					state = 1;
					break;
				}
				// Every selection frees the menu image. Returning to the menu loads it again.
				this.menuImage = null;
				System.gc();
			}  else if (keyCode == -7) {
				state = 7;
				this.menuImage = null;
				System.gc();
				bossTimer = 0;
			}
		}else if(this.state == 7){
			if(keyCode == -6){
				resetFlags();
				bossTimer = 0;
				this.menuImage = ElementMidlet.loadImage("menuWord.png");
				this.state = 19;
				return;
			}
			// In mode 8, directions set flags that keyReleased clears on release.
			if(player.energy == 8){
				switch(this.getGameAction(keyCode)){
				case 1:
					player.debugMode = true;
					break;
				case 2:
					player.dirty = true;
					break;
				case 5:
					player.hidden = true;
					break;
				case 6:
					player.paused = true;
					break;
				case 8:
					player.gameOver = true;
					break;
				}
				// Key code 49 is the '1' key. It cycles checkpoint 0, 1, 2, 0 and sets stage to 6.
				if(keyCode == 49){
					if(player.stage == 0 && player.victory){
						if(midlet.soundEnabled){
							midlet.playSound("/res/sound/change.mid", 1);
						}
						player.stage = 6;
						if(player.checkpoint == 2){
							player.checkpoint = 0;
						}else{
							player.checkpoint++;
						}
					}
				}else if(keyCode == 51){
					// Key code 51 is the '3' key. It needs a positive score and soundOn false, and
					// it costs one score point.
					if(player.stage == 0 && player.victory && (player.score > 0) && !player.soundOn){
						if(midlet.soundEnabled){
							midlet.playSound("/res/sound/attack.mid", 2);
						}
						player.score--;
						player.rangeX = 20;
						player.bonusCount = 2;
						player.stage = 60;
						resetFlags();
						int itemType = player.checkpoint + 1;
						bossHitImages = new Image[2];
						bossHitImages[0] = ElementMidlet.loadImage("unique00.png");
						// The second image follows checkpoint + 1, so checkpoint 1 loads
						// "unique02.png".
						bossHitImages[1] = ElementMidlet.loadImage(new StringBuffer().append("unique0").append(itemType).append(".png").toString());
						state = 10;
						return;
					}
				}
			}else if(player.energy == 11){
				switch(this.getGameAction(keyCode)){
				case 8:
					running= true;
					// Fire leaves mode 11 for mode 8. victory is set only when level is 0 and
					// lastKey is 1.
					if(level == 0 && player.lastKey == 1){
						player.victory = true;
						player.animating = true;
					}
					player.lastKey = 0;
					scrollSpeed = 0;
					player.energy = 8;
					break;
				}
			}
		}else if(this.state == 16){
			if(gameAction == 8 || keyCode == -6){
				if(gameAction == 8){
					running = true;
				}
				this.creditsY = 0;
				state = 7;
			}
		}else if(this.state == 17){
			// Keys are ignored until midlet.tickCount passes 20.
			if (midlet.tickCount > 20) {
				switch(this.getGameAction(keyCode)){
				case 2:
					bossTimer = 0;
					break;
				case 5:
					bossTimer = 1;
					break;
				case 8:
					running = true;
					// Cursor 0 saves and cursor 1 skips saving. Both then free cursorImage and
					// return to state 7.
					if(bossTimer == 0){
						saveGame();
					}
					bossTimer = 0;
					cursorImage = null;
					System.gc();
					state = 7;
					break;
				default:
					if (keyCode == -6) {
						if(bossTimer == 0){
							saveGame();
						}
						bossTimer = 0;
						cursorImage = null;
						System.gc();
						state = 7;
					}
					break;
				}
			}
		}
	}

	/**
	 * Releases count only in state 7 and mode 8.
	 */
	protected final void keyReleased(int keyCode) {
		if(this.state == 7){
		if(player.energy == 8){
			switch(this.getGameAction(keyCode)){
			case 1:
				player.debugMode = false;
				return;
			case 2:
				player.dirty = false;
				return;
			case 5:
				player.hidden = false;
				return;
			case 6:
				player.paused = false;
				return;
			case 8:
				// A fire release that closed a menu does not shoot
				if(running){
					running = false;
					return;
				}
				player.gameOver = false;
				// A launch needs soundOn false and stage 0. Setting soundOn stops a second launch
				// on the next release.
				if(!player.soundOn && player.stage == 0){
					player.soundOn = true;
					player.coinCount = player.timer;
					player.selectedIndex = player.checkpoint;

					// Spawn position and velocity depend on the facing direction
					if(player.coinCount == 0){
					player.shieldCount = player.playerX + 4;
					player.spawnCount = player.velocityX;
					player.hitCount = 0;
					player.comboCount = -6;
					}
					else if(player.coinCount == 1){
						player.shieldCount = player.playerX + 4;
						player.spawnCount = player.velocityX + 4 * 4;
						player.hitCount = 0;
						player.comboCount = 3 * 2;
					}
					else if(player.coinCount == 2){
						player.shieldCount = player.playerX - 3 * 4;
						player.spawnCount = player.velocityX + 4 * 4;
						player.hitCount = -3 * 2;
						player.comboCount = 0;
					}
					else if(player.coinCount == 3){
						player.shieldCount = player.playerX + 5 * 4;
						player.spawnCount = player.velocityX + 4 * 4;
						player.hitCount = 3 * 2;
						player.comboCount = 0;
					}

					// A bonus needs pickupCount above 8 and a positive count in the selected slot,
					// which is then reduced by one. pickupCount is reset to 8 in every case.
					if(player.pickupCount <= 8){
						player.bonusCount = 0;
					}else if(player.pickupCount > 8){
						if(player.slotCounts[player.selectedIndex] >= 1){
							player.bonusCount = 1;
							player.slotCounts[player.selectedIndex]--;
						}else{
							player.bonusCount = 0;
						}
					}
					player.pickupCount = 8;
				}
				return;
			}
		}
		}
	}

}
