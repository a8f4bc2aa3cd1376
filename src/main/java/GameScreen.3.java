/*
 * Builds one playable stage on a FullCanvas. loadStage reads the stage images from a resource,
 * resets the shared GameState, and creates the enemies, projectiles, balls and dashers for the
 * current level. It then places the stage objects and obstacles. Every position is written in a
 * 640 by 640 layout and shifted by the real screen size minus 640, so the same tables fit any
 * screen. Placed items are also stamped into the static ElementMidlet.tileMap by turning their
 * shifted positions back into 16-pixel cells. level, gameState, midlet, stageObjects and obstacles
 * must all be set up before loadStage is called.
 */
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Image;

/**
 * Keeps the per-stage entity arrays and position tables as fields. loadStage replaces or
 * overwrites them for each stage, and other code reads them from here.
 */
public final class GameScreen extends FullCanvas {
	/**
	 * Every layout y below is stored as a literal plus (screenHeight - 640). On a 320-pixel-tall
	 * screen the shift is -320, so a literal 288 becomes -32.
	 */
	private int screenHeight; /// РАЗМЕРЫ ЭКРАНА
	/**
	 * Used the same way for x. On a 240-pixel-wide screen the shift is -400, so a literal 192
	 * becomes -208.
	 */
	private int screenWidth;  /// РАЗМЕРЫ ЭКРАНА
	private Image backgroundImage;
	private Image titleImage;
	private Image menuImage;
	/**
	 * Replaced on each load with a new array sized by level: 4, 4, 4, 8 or 3 entries for levels 0
	 * to 4. It is filled from the stage resource while that resource is open.
	 */
	private Image[] stageImages;
	private Background background;
	private Image[] playerFrames;
	private Image ballImage;
	private Image bulletImage;
	private Image enemyImage;
	private Image[] dasherFrames;
	private Image tileImage;
	private Image obstacleImage;
	/**
	 * Rebuilt for every level. Each Enemy starts at waypoints[0..1] and has a second point in
	 * waypoints[2..3].
	 */
	private Enemy[] enemies;
	/**
	 * Only levels 0 and 4 create a new array here. Levels 1 to 3 leave the array from the previous
	 * stage in place.
	 */
	private BulletSprite[] bullets;
	/**
	 * Created for levels 1 to 4. Level 0 does not assign it, so the previous array stays.
	 */
	private Ball[] balls;
	/**
	 * Created for levels 0 and 4 only. Each Dasher's start is copied into homeX/homeY as well as
	 * x/y.
	 */
	private Dasher[] dashers;
	private Image itemImage;
	private boolean visible;
	private Image heartImage;
	private Image energyImage;
	private Image scoreImage;
	public int mode;
	private Image arrowImage;
	/**
	 * Set to 0 only when level 0 loads, together with markerX and markerY.
	 */
	private int markerState;
	private Image doorImage;
	/**
	 * The level's tile number: 19, 1, 7, 7 and 11 for levels 0 to 4. It is mirrored into
	 * gameState.baseTile and, for levels with balls, into each Ball.baseTile.
	 */
	private int baseTile;
	private Image keyImage;
	private Image winImage;
	private Image loseImage;
	private ElementMidlet midlet;
	private Image pauseImage;
	/**
	 * The shared state object whose counters and flags loadStage resets. It must be non-null
	 * before the call.
	 */
	public GameState gameState;
	private Image[] digitImages;
	/**
	 * Selects which branch of each table in loadStage applies. Only the values 0 to 4 have data.
	 */
	public int level;
	private Image logoImage;
	/**
	 * The shifted x of the level-0 marker. Its tileMap column is recovered with (640 - screenWidth
	 * + markerX) / 16.
	 */
	private int markerX;
	private int markerY;
	/**
	 * Reset to 0 at the start of each stage load, before the level-specific setup.
	 */
	private int stageCounter = 0;
	/**
	 * Each row holds x, y and a third value reset to 0. loadStage writes rows 0 to 4 without
	 * allocating anything, so the array must already have at least 5 rows of 3 entries.
	 */
	private int[][] obstacles;
	/**
	 * Assigned, as screenHeight, only for level 0. Other levels keep whatever value it had.
	 */
	private int levelHeight;
	/**
	 * A per-level tile number set beside baseTile. Levels 1 and 2 get 1000; the others get values
	 * near their baseTile.
	 */
	private int specialTile;
	/**
	 * Each row holds x, y, a type and a fourth value that is always set to 200. Rows 0 to 11 are
	 * written in place without allocation, so the array needs at least 12 rows of 4 entries.
	 */
	private int[][] stageObjects;
	
	/**
	 * Lays out the stage chosen by level in a fixed order. Images are read while the resource is
	 * open, then spawn and GameState are reset, then entities are built, then objects and
	 * obstacles are placed. The last two steps stamp tileMap as they go. The shared spawn for
	 * levels 0 to 2 is set before the per-level branch, so levels 3 and 4 can overwrite it there.
	 */
	public final void loadStage() {
	
		
		// Opens the per-level resource; level 3, for example, opens "stage/stage3". The image loop
		// below reads from it, so closeResource must stay after that loop.
		midlet.openResource("stage/stage"+level);
		// Comes between opening the resource and the first loadImage call. This keeps the same
		// open, prepare, load, close order for every level.
		ElementMidlet.prepareLoading();
	
	    // Each branch sizes the array to the number of images read for that level. For a level
	    // outside 0 to 4 the previous array is kept, and the loop refills that many slots.
	    if (level == 0) {
			this.stageImages = new Image[4];
		} else if (level == 1) {
			this.stageImages = new Image[4];
		} else if (level == 2) {
			this.stageImages = new Image[4];
		} else if (level == 3) {
			this.stageImages = new Image[8];
		} else if (level == 4) {
			this.stageImages = new Image[3];
		}
		
		 // Image numbers start at 1, so stageImages[0] gets image 1. For level 3, stageImages[7]
		 // gets image 8.
		 for (int il = 0; il < stageImages.length; il++) {
		    stageImages[il] = ElementMidlet.loadImage(il + 1);
		 }
		 
		 // Closed before any entity is built. Nothing after this point reads from the stage
		 // resource.
		 midlet.closeResource();
		
	/// АКТИВАЦИЯ УРОВНЕЙ
		stageCounter = 0;
				
			// Level 0 leaves gameState.victory unchanged. Every other level sets it to true on
			// load.
			if (level != 0)
			{
				gameState.victory = true;
			}
				
			// Levels 0 to 2 share this spawn; levels 3 and 4 get theirs in the branches below.
			// Position and spawn are assigned together, so posX/posY start equal to spawnX/spawnY.
			// On a 240 by 320 screen this gives (8 - 400, 600 - 320) = (-392, 280).
			if (level < 3) {
				gameState.posX = gameState.spawnX = 8 + (this.screenWidth-640);
				gameState.posY = gameState.spawnY = 600 + (this.screenHeight-640);
			}
	
		// Sets the level's tile numbers in both GameState and this class so the two copies agree.
		// Level 0 also ties levelHeight to the real screen height.
		if (level == 0) {
			gameState.baseTile = 19;
			baseTile = 19;
		    specialTile = 22;		    
		    levelHeight = screenHeight;
		} else if (level == 1) {
			// Levels 1 and 2 leave spawn as set by the level < 3 test above. They differ from each
			// other only in baseTile (1 versus 7).
			gameState.baseTile = 1;
			baseTile = 1;
		    specialTile = 1000;		    
		} else if (level == 2) {
			gameState.baseTile = 7;
			baseTile = 7;
		    specialTile = 1000;		    
		} else if (level == 3) {
			gameState.baseTile = 7;
			baseTile = 7;
		    specialTile = 8;
		    // Level 3 skipped the shared spawn above, so its start is set here from the literal
		    // (32, 592), shifted by the screen difference.
		    gameState.spawnX = gameState.posX = 32 + (this.screenWidth-640);
    		gameState.spawnY = gameState.posY = 592 + (this.screenHeight-640);
		} else if (level == 4) {
			gameState.baseTile = 11;
			baseTile = 11;
		    specialTile = 12;		    
		    // Level 4 starts near the top of the layout at literal (32, 16). On a 240 by 320
		    // screen that is (-368, -304).
		    gameState.spawnX = gameState.posX = 32 + (this.screenWidth-640);
    		gameState.spawnY = gameState.posY = 16 + (this.screenHeight-640);
		}


		/// сброс игрового состояния
		gameState.energy = 8;

		// Clears the per-stage counters. With energy set to 8 just above, every stage starts from
		// the same values whatever the previous stage left.
		gameState.resetFlag = 0;
		gameState.frameIndex = 0;
		gameState.comboCount = 0;
		gameState.hitCount = 0;
		gameState.coinCount = 0;
		gameState.spawnCount = 0;
		gameState.shieldCount = 0;
		// All these flags restart as false, so none of them carries over from the previous stage.
		gameState.locked = false;
		gameState.animating = false;
		gameState.gameOver = false;
		gameState.soundOn = false;

		gameState.hidden = false;
		gameState.dirty = false;
		gameState.paused = false;
		gameState.debugMode = false;
	
		// Index and counter fields also restart at 0, including stage, checkpoint, bossHealth and
		// maxLevel.
		gameState.stage = 0;
		gameState.selectedIndex = 0;
		gameState.checkpoint = 0;
		gameState.bonusCount = 0;
		gameState.pickupCount = 0;
		gameState.activeCount = 0;
		gameState.itemCount = 0;
		gameState.bossHealth = 0;
		gameState.enemyCount = 0;
		gameState.maxLevel = 0;

		// Every tileGrid row becomes -1, -1, 0. Each row therefore needs at least 3 entries.
		for (int i = 0; i < gameState.tileGrid.length; i++) {
			gameState.tileGrid[i][0] = -1;
			gameState.tileGrid[i][1] = -1;
			gameState.tileGrid[i][2] = 0;
		}
		
		// Only level 0 has a marker, and the cell under it gets 50 added in tileMap. On a
		// 240-wide, 320-tall screen, markerY = 288 - 320 = -32 gives row (640 - 320 - 32) / 16 =
		// 18. markerX = 192 - 400 = -208 gives column (640 - 240 - 208) / 16 = 12. So cell
		// [18][12] is marked on any screen size.
		if (level == 0) { 
			markerX = 192 + (this.screenWidth-640);
			this.markerY = 288 + (this.screenHeight-640);
			this.markerState = 0;
            /// отметка клетки карты под маркером
 			ElementMidlet.tileMap[(640 - screenHeight + this.markerY) / 16][(640 - screenWidth + markerX) / 16] += 50;
			
		    /// ВРАГИ
			this.enemies = new Enemy[15];
			// Level 0 builds 15 enemies. Levels 0 and 1 pass 120 to every Enemy, BulletSprite,
			// Dasher and Ball; levels 2 to 4 pass 240.
			for (int index = 0; index < this.enemies.length; ++index) {
				this.enemies[index] = new Enemy(120);
			}
			
			// Each enemy's start doubles as its first waypoint, so x,y and waypoints[0..1] begin
			// equal. Enemy 0 pairs literal (0, 176) with (0, 256), a vertical span of 80.
			enemies[0].x = enemies[0].waypoints[0] = 0 + (this.screenWidth-640);
			enemies[0].y = enemies[0].waypoints[1] = 176 + (this.screenHeight-640); 
			enemies[0].waypoints[2] = 0 + (this.screenWidth-640);
			enemies[0].waypoints[3] = 256 + (this.screenHeight-640);
			
			// A waypoint pair need not share an axis. Enemy 1 goes from (48, 256) to (112, 320),
			// 64 across and 64 down.
			enemies[1].x = enemies[1].waypoints[0] = 48 + (this.screenWidth-640);
			enemies[1].y = enemies[1].waypoints[1] = 256 + (this.screenHeight-640); 
			enemies[1].waypoints[2] = 112 + (this.screenWidth-640);
			enemies[1].waypoints[3] = 320 + (this.screenHeight-640);
			
			enemies[2].x = enemies[2].waypoints[0] = 96 + (this.screenWidth-640);
			enemies[2].y = enemies[2].waypoints[1] = 352 + (this.screenHeight-640); 
			// Here the second point lies to the left of the start: x falls from 96 to 16 on the
			// same row.
			enemies[2].waypoints[2] = 16 + (this.screenWidth-640);
			enemies[2].waypoints[3] = 352 + (this.screenHeight-640);
			
			enemies[3].x = enemies[3].waypoints[0] = 96 + (this.screenWidth-640);
			enemies[3].y = enemies[3].waypoints[1] = 544 + (this.screenHeight-640); 
			enemies[3].waypoints[2] = 176 + (this.screenWidth-640);
			enemies[3].waypoints[3] = 560 + (this.screenHeight-640);
						
			enemies[4].x = enemies[4].waypoints[0] = 208 + (this.screenWidth-640);
			enemies[4].y = enemies[4].waypoints[1] = 192 + (this.screenHeight-640); 
			enemies[4].waypoints[2] = 288 + (this.screenWidth-640);
			enemies[4].waypoints[3] = 192 + (this.screenHeight-640);
			
			enemies[5].x = enemies[5].waypoints[0] = 320 + (this.screenWidth-640); /// x-координата появления
			enemies[5].y = enemies[5].waypoints[1] = 144 + (this.screenHeight-640); /// y-координата появления 
			enemies[5].waypoints[2] = 272 + (this.screenWidth-640);
			enemies[5].waypoints[3] = 112 + (this.screenHeight-640);

			enemies[6].x = enemies[6].waypoints[0] = 352 + (this.screenWidth-640);
			enemies[6].y = enemies[6].waypoints[1] = 80 + (this.screenHeight-640); 
			enemies[6].waypoints[2] = 416 + (this.screenWidth-640);
			enemies[6].waypoints[3] = 80 + (this.screenHeight-640);
						
			enemies[7].x = enemies[7].waypoints[0] = 480 + (this.screenWidth-640);
			enemies[7].y = enemies[7].waypoints[1] = 48 + (this.screenHeight-640); 
			enemies[7].waypoints[2] = 576 + (this.screenWidth-640);
			enemies[7].waypoints[3] = 64 + (this.screenHeight-640);
						
			enemies[8].x = enemies[8].waypoints[0] = 544 + (this.screenWidth-640);
			enemies[8].y = enemies[8].waypoints[1] = 560 + (this.screenHeight-640); 
			enemies[8].waypoints[2] = 496 + (this.screenWidth-640);
			enemies[8].waypoints[3] = 560 + (this.screenHeight-640);
			
			enemies[9].x = enemies[9].waypoints[0] = 480 + (this.screenWidth-640);
			enemies[9].y = enemies[9].waypoints[1] = 128 + (this.screenHeight-640); 
			enemies[9].waypoints[2] = 576 + (this.screenWidth-640);
			enemies[9].waypoints[3] = 144 + (this.screenHeight-640);

			enemies[10].x = enemies[10].waypoints[0] = 448 + (this.screenWidth-640);
			enemies[10].y = enemies[10].waypoints[1] = 208 + (this.screenHeight-640); 
			enemies[10].waypoints[2] = 512 + (this.screenWidth-640);
			enemies[10].waypoints[3] = 208 + (this.screenHeight-640);

			enemies[11].x = enemies[11].waypoints[0] = 592 + (this.screenWidth-640);
			enemies[11].y = enemies[11].waypoints[1] = 272 + (this.screenHeight-640); 
			enemies[11].waypoints[2] = 544 + (this.screenWidth-640);
			enemies[11].waypoints[3] = 272 + (this.screenHeight-640);

			enemies[12].x = enemies[12].waypoints[0] = 464 + (this.screenWidth-640);
			enemies[12].y = enemies[12].waypoints[1] = 336 + (this.screenHeight-640); 
			enemies[12].waypoints[2] = 544 + (this.screenWidth-640);
			enemies[12].waypoints[3] = 336 + (this.screenHeight-640);

			enemies[13].x = enemies[13].waypoints[0] = 576 + (this.screenWidth-640);
			enemies[13].y = enemies[13].waypoints[1] = 400 + (this.screenHeight-640); 
			enemies[13].waypoints[2] = 576 + (this.screenWidth-640);
			enemies[13].waypoints[3] = 448 + (this.screenHeight-640);

			enemies[14].x = enemies[14].waypoints[0] = 496 + (this.screenWidth-640);
			enemies[14].y = enemies[14].waypoints[1] = 512 + (this.screenHeight-640); 
			enemies[14].waypoints[2] = 560 + (this.screenWidth-640);
			enemies[14].waypoints[3] = 512 + (this.screenHeight-640);
			
            /// СНАРЯДЫ
			this.bullets = new BulletSprite[4];
			// Level 0 bullets get phase 0 explicitly as they are created. The level-4 loop does
			// not set phase.
			for (int index = 0; index < this.bullets.length; ++index) {
				this.bullets[index] = new BulletSprite(120);
				bullets[index].phase = 0;
		 }
			    
			bullets[0].x = 16 + (this.screenWidth-640); /// x-координата появления снаряда
			bullets[0].y = 144 + (this.screenHeight-640); 	/// y-координата появления снаряда
			// Bullets store only a position; unlike enemies they get no second point here.
			bullets[1].x = 256 + (this.screenWidth-640); 
			bullets[1].y = 64 + (this.screenHeight-640); 
			bullets[2].x = 400 + (this.screenWidth-640); 
			bullets[2].y = 240 + (this.screenHeight-640); 
			bullets[3].x = 576 + (this.screenWidth-640); 
			bullets[3].y = 480 + (this.screenHeight-640); 
									    
			// Three dashers for level 0. Each start is written to both x/y and homeX/homeY in one
			// chained assignment.
			this.dashers = new Dasher[3];
			for (int index = 0; index < this.dashers.length; ++index) {
				this.dashers[index] = new Dasher(120);
			}
							    				    
			// Literal (80, 96) becomes (-320, -224) on a 240 by 320 screen, and homeX/homeY hold
			// the same shifted values.
			dashers[0].x = dashers[0].homeX = 80 + (this.screenWidth-640);
			dashers[0].y = dashers[0].homeY = 96 + (this.screenHeight-640);

			dashers[1].x = dashers[1].homeX = 240 + (this.screenWidth-640);
			dashers[1].y = dashers[1].homeY = 544 + (this.screenHeight-640);
						
			dashers[2].x = dashers[2].homeX = 288 + (this.screenWidth-640);
			dashers[2].y = dashers[2].homeY = 592 + (this.screenHeight-640);
			
		} else if (level == 1) {

			/// ВРАГИ
				this.enemies = new Enemy[8];
				// Level 1 has eight enemies, all constructed with 120.
				for (int index = 0; index < this.enemies.length; ++index) {
					this.enemies[index] = new Enemy(120);
			}
            
				enemies[0].x = enemies[0].waypoints[0] = 80 + (this.screenWidth-640); /// x-координата появления
				enemies[0].y = enemies[0].waypoints[1] = 64 + (this.screenHeight-640); /// y-координата появления 
				enemies[0].waypoints[2] = 32 + (this.screenWidth-640);
				// The second point shares y with the start, so enemy 0 moves only in x, from 80 to
				// 32.
				enemies[0].waypoints[3] = 64 + (this.screenHeight-640);
			
		    	enemies[1].x = enemies[1].waypoints[0] = 320 + (this.screenWidth-640);
				enemies[1].y = enemies[1].waypoints[1] = 32 + (this.screenHeight-640); 
				enemies[1].waypoints[2] = 240 + (this.screenWidth-640);
				enemies[1].waypoints[3] = 64 + (this.screenHeight-640);

				enemies[2].x = enemies[2].waypoints[0] = 64 + (this.screenWidth-640);
				enemies[2].y = enemies[2].waypoints[1] = 208 + (this.screenHeight-640); 
				enemies[2].waypoints[2] = 64 + (this.screenWidth-640);
				enemies[2].waypoints[3] = 160 + (this.screenHeight-640);
			
				enemies[3].x = enemies[3].waypoints[0] = 464 + (this.screenWidth-640);
				enemies[3].y = enemies[3].waypoints[1] = 608 + (this.screenHeight-640); 
				enemies[3].waypoints[2] = 464 + (this.screenWidth-640);
				enemies[3].waypoints[3] = 560 + (this.screenHeight-640);
			
				enemies[4].x = enemies[4].waypoints[0] = 592 + (this.screenWidth-640);
				enemies[4].y = enemies[4].waypoints[1] = 304 + (this.screenHeight-640); 
				enemies[4].waypoints[2] = 592 + (this.screenWidth-640);
				enemies[4].waypoints[3] = 368 + (this.screenHeight-640);
			
				enemies[5].x = enemies[5].waypoints[0] = 96 + (this.screenWidth-640);
				enemies[5].y = enemies[5].waypoints[1] = 448 + (this.screenHeight-640); 
				enemies[5].waypoints[2] = 96 + (this.screenWidth-640);
				enemies[5].waypoints[3] = 400 + (this.screenHeight-640);
					
				enemies[6].x = enemies[6].waypoints[0] = 272 + (this.screenWidth-640);
				enemies[6].y = enemies[6].waypoints[1] = 496 + (this.screenHeight-640); 
				enemies[6].waypoints[2] = 272 + (this.screenWidth-640);
				enemies[6].waypoints[3] = 464 + (this.screenHeight-640);

				enemies[7].x = enemies[7].waypoints[0] = 544 + (this.screenWidth-640);
				enemies[7].y = enemies[7].waypoints[1] = 528 + (this.screenHeight-640); 
				enemies[7].waypoints[2] = 608 + (this.screenWidth-640);
				enemies[7].waypoints[3] = 528 + (this.screenHeight-640);
							
			/// МЯЧИ
			    this.balls = new Ball[13];
				// Each Ball gets the midlet and baseTile 1, matching the gameState.baseTile that
				// level 1 set earlier.
				for (int index = 0; index < this.balls.length; ++index) {
					this.balls[index] = new Ball(this.midlet, 120);
					balls[index].baseTile = 1;
				}
			
				balls[0].x = 112+ (this.screenWidth-640); /// x-координата появления мяча
				balls[0].y = 64+ (this.screenHeight-640); 	/// y-координата появления мяча
				balls[1].x = 224+ (this.screenWidth-640);
				balls[1].y = 80+ (this.screenHeight-640);
			
				balls[2].x = 368+ (this.screenWidth-640);
				balls[2].y = 160+ (this.screenHeight-640);
			
				balls[3].x = 496+ (this.screenWidth-640);
				balls[3].y = 160+ (this.screenHeight-640);

				balls[4].x = 288+ (this.screenWidth-640);
				balls[4].y = 592+ (this.screenHeight-640);

				balls[5].x = 608+ (this.screenWidth-640);
				balls[5].y = 96+ (this.screenHeight-640);

				balls[6].x = 96+ (this.screenWidth-640);
				balls[6].y = 256+ (this.screenHeight-640);
			
				balls[7].x = 208+ (this.screenWidth-640);
				balls[7].y = 256+ (this.screenHeight-640);
			
				balls[8].x = 352+ (this.screenWidth-640);
				balls[8].y = 336+ (this.screenHeight-640);
			
				balls[9].x = 480+ (this.screenWidth-640);
				balls[9].y = 272+ (this.screenHeight-640);

				balls[10].x = 400+ (this.screenWidth-640);
				balls[10].y = 496+ (this.screenHeight-640);
			
				balls[11].x = 48+ (this.screenWidth-640);
				balls[11].y = 368+ (this.screenHeight-640);
			
				balls[12].x = 96+ (this.screenWidth-640);
				balls[12].y = 512+ (this.screenHeight-640);		
			
		} else if (level == 2) {
			/// ВРАГИ
				this.enemies = new Enemy	[8];
				// From level 2 on, every entity is constructed with 240 instead of 120.
				for (int index = 0; index < this.enemies.length; ++index) {
					this.enemies[index] = new Enemy(240);
			}
						
				// Enemy 0 has a horizontal pair, (272, 16) to (208, 16), so x decreases from the
				// start.
				enemies[0].x = enemies[0].waypoints[0] = 272 + (this.screenWidth-640);
				enemies[0].y = enemies[0].waypoints[1] = 16 + (this.screenHeight-640); 
				enemies[0].waypoints[2] = 208 + (this.screenWidth-640);
				enemies[0].waypoints[3] = 16 + (this.screenHeight-640);

				enemies[1].x = enemies[1].waypoints[0] = 192 + (this.screenWidth-640);
				enemies[1].y = enemies[1].waypoints[1] = 112 + (this.screenHeight-640); 
				enemies[1].waypoints[2] = 144 + (this.screenWidth-640);
				enemies[1].waypoints[3] = 112 + (this.screenHeight-640);

				enemies[2].x = enemies[2].waypoints[0] = 224 + (this.screenWidth-640);
				enemies[2].y = enemies[2].waypoints[1] = 176 + (this.screenHeight-640); 
				enemies[2].waypoints[2] = 272 + (this.screenWidth-640);
				enemies[2].waypoints[3] = 128 + (this.screenHeight-640);

				enemies[3].x = enemies[3].waypoints[0] = 272 + (this.screenWidth-640);
				enemies[3].y = enemies[3].waypoints[1] = 416 + (this.screenHeight-640); 
				enemies[3].waypoints[2] = 224 + (this.screenWidth-640);
				enemies[3].waypoints[3] = 432 + (this.screenHeight-640);

				enemies[4].x = enemies[4].waypoints[0] = 320 + (this.screenWidth-640);
				enemies[4].y = enemies[4].waypoints[1] = 528 + (this.screenHeight-640); 
				enemies[4].waypoints[2] = 384 + (this.screenWidth-640);
				enemies[4].waypoints[3] = 496 + (this.screenHeight-640);

				enemies[5].x = enemies[5].waypoints[0] = 80 + (this.screenWidth-640);
				enemies[5].y = enemies[5].waypoints[1] = 560 + (this.screenHeight-640); 
				enemies[5].waypoints[2] = 160 + (this.screenWidth-640);
				enemies[5].waypoints[3] = 560 + (this.screenHeight-640);

				enemies[6].x = enemies[6].waypoints[0] = 432 + (this.screenWidth-640);
				enemies[6].y = enemies[6].waypoints[1] = 560 + (this.screenHeight-640); 
				enemies[6].waypoints[2] = 496 + (this.screenWidth-640);
				enemies[6].waypoints[3] = 512 + (this.screenHeight-640);

				enemies[7].x = enemies[7].waypoints[0] = 144 + (this.screenWidth-640);
				enemies[7].y = enemies[7].waypoints[1] = 224 + (this.screenHeight-640); 
				enemies[7].waypoints[2] = 144 + (this.screenWidth-640);
				enemies[7].waypoints[3] = 160 + (this.screenHeight-640);
				
				/// МЯЧИ
				this.balls = new Ball[12];
				// Twelve balls, each with baseTile 7 to match level 2's gameState.baseTile.
				for (int index = 0; index < this.balls.length; ++index) {
					this.balls[index] = new Ball(this.midlet, 240);
					balls[index].baseTile = 7;
				}
				
				// Ball positions, like all others, are literals in the 640 layout plus the screen
				// difference. Ball 0 is at (80, 48).
				balls[0].x = 80 + (this.screenWidth-640); /// x-координата появления мяча
				balls[0].y = 48 + (this.screenHeight-640); /// y-координата появления мяча
				balls[1].x = 16 + (this.screenWidth-640);
				balls[1].y = 128 + (this.screenHeight-640);
				balls[2].x = 576 + (this.screenWidth-640);
				balls[2].y = 96 + (this.screenHeight-640);
				balls[3].x = 80 + (this.screenWidth-640);
				balls[3].y = 304 + (this.screenHeight-640);
				balls[4].x = 272 + (this.screenWidth-640);
				balls[4].y = 304 + (this.screenHeight-640);
				balls[5].x = 320 + (this.screenWidth-640);
				balls[5].y = 336 + (this.screenHeight-640);
				balls[6].x = 432 + (this.screenWidth-640);
				balls[6].y = 336 + (this.screenHeight-640);
				balls[7].x = 96 + (this.screenWidth-640);
				balls[7].y = 384 + (this.screenHeight-640);
				balls[8].x = 480 + (this.screenWidth-640);
				balls[8].y = 400 + (this.screenHeight-640);
				balls[9].x = 448 + (this.screenWidth-640);
				balls[9].y = 496 + (this.screenHeight-640);
				balls[10].x = 560 + (this.screenWidth-640);
				balls[10].y = 480 + (this.screenHeight-640);
				balls[11].x = 464+ (this.screenWidth-640);
				balls[11].y = 144+ (this.screenHeight-640);

		} else if (level == 3) {
			/// ВРАГИ
				this.enemies = new Enemy[13];
				// Level 3 has thirteen enemies, constructed with 240.
				for (int i2 = 0; i2 < this.enemies.length; ++i2) {
					this.enemies[i2] = new Enemy(240);
			}
					  	
				enemies[0].x = enemies[0].waypoints[0] = 208 + (this.screenWidth-640);
				enemies[0].y = enemies[0].waypoints[1] = 64 + (this.screenHeight-640); 
				enemies[0].waypoints[2] = 304 + (this.screenWidth-640);
				enemies[0].waypoints[3] = 80 + (this.screenHeight-640);

				enemies[1].x = enemies[1].waypoints[0] = 528 + (this.screenWidth-640);
				enemies[1].y = enemies[1].waypoints[1] = 64 + (this.screenHeight-640); 
				enemies[1].waypoints[2] = 432 + (this.screenWidth-640);
				enemies[1].waypoints[3] = 64 + (this.screenHeight-640);

				enemies[2].x = enemies[2].waypoints[0] = 528 + (this.screenWidth-640);
				enemies[2].y = enemies[2].waypoints[1] = 112 + (this.screenHeight-640); 
				enemies[2].waypoints[2] = 480 + (this.screenWidth-640);
				enemies[2].waypoints[3] = 112 + (this.screenHeight-640);

				// Enemy 3 covers one of the longest pairs, from (32, 192) to (64, 96): 96 up and
				// 32 across.
				enemies[3].x = enemies[3].waypoints[0] = 32 + (this.screenWidth-640);
				enemies[3].y = enemies[3].waypoints[1] = 192 + (this.screenHeight-640); 
				enemies[3].waypoints[2] = 64 + (this.screenWidth-640);
				enemies[3].waypoints[3] = 96 + (this.screenHeight-640);

				enemies[4].x = enemies[4].waypoints[0] = 176 + (this.screenWidth-640);
				enemies[4].y = enemies[4].waypoints[1] = 208 + (this.screenHeight-640); 
				enemies[4].waypoints[2] = 176 + (this.screenWidth-640);
				enemies[4].waypoints[3] = 272 + (this.screenHeight-640);

				enemies[5].x = enemies[5].waypoints[0] = 48 + (this.screenWidth-640);
				enemies[5].y = enemies[5].waypoints[1] = 288 + (this.screenHeight-640); 
				enemies[5].waypoints[2] = 64 + (this.screenWidth-640);
				enemies[5].waypoints[3] = 224 + (this.screenHeight-640);

				enemies[6].x = enemies[6].waypoints[0] = 544 + (this.screenWidth-640);
				enemies[6].y = enemies[6].waypoints[1] = 336 + (this.screenHeight-640); 
				enemies[6].waypoints[2] = 480 + (this.screenWidth-640);
				enemies[6].waypoints[3] = 336 + (this.screenHeight-640);

				enemies[7].x = enemies[7].waypoints[0] = 560 + (this.screenWidth-640);
				enemies[7].y = enemies[7].waypoints[1] = 400 + (this.screenHeight-640); 
				enemies[7].waypoints[2] = 592 + (this.screenWidth-640);
				enemies[7].waypoints[3] = 336 + (this.screenHeight-640);
							
				enemies[8].x = enemies[8].waypoints[0] = 416 + (this.screenWidth-640);
				enemies[8].y = enemies[8].waypoints[1] = 432 + (this.screenHeight-640); 
				enemies[8].waypoints[2] = 464 + (this.screenWidth-640);
				enemies[8].waypoints[3] = 432 + (this.screenHeight-640);

				enemies[9].x = enemies[9].waypoints[0] = 272 + (this.screenWidth-640);
				enemies[9].y = enemies[9].waypoints[1] = 464 + (this.screenHeight-640); 
				enemies[9].waypoints[2] = 272 + (this.screenWidth-640);
				enemies[9].waypoints[3] = 416 + (this.screenHeight-640);

				enemies[10].x = enemies[10].waypoints[0] = 16 + (this.screenWidth-640);
				enemies[10].y = enemies[10].waypoints[1] = 528 + (this.screenHeight-640); 
				enemies[10].waypoints[2] = 16 + (this.screenWidth-640);
				enemies[10].waypoints[3] = 480 + (this.screenHeight-640);

				enemies[11].x = enemies[11].waypoints[0] = 80 + (this.screenWidth-640);
				enemies[11].y = enemies[11].waypoints[1] = 528 + (this.screenHeight-640); 
				enemies[11].waypoints[2] = 160 + (this.screenWidth-640);
				enemies[11].waypoints[3] = 528 + (this.screenHeight-640);

				enemies[12].x = enemies[12].waypoints[0] = 512 + (this.screenWidth-640);
				enemies[12].y = enemies[12].waypoints[1] = 528 + (this.screenHeight-640); 
				enemies[12].waypoints[2] = 528 + (this.screenWidth-640);
				enemies[12].waypoints[3] = 592 + (this.screenHeight-640);
				
			/// МЯЧИ
			      this.balls = new Ball[10];
				// Ten balls with baseTile 7, the same value level 2 uses, because level 3 also
				// sets baseTile 7.
				for (int i2 = 0; i2 < this.balls.length; ++i2) {
					this.balls[i2] = new Ball(this.midlet, 240);
					balls[i2].baseTile = 7;
				}

				balls[0].x = 336 + (this.screenWidth-640);
				balls[0].y = 80 + (this.screenHeight-640); 
				
				balls[1].x = 144 + (this.screenWidth-640);
				balls[1].y = 96 + (this.screenHeight-640);
				
				balls[2].x = 608 + (this.screenWidth-640);
				balls[2].y = 96 + (this.screenHeight-640);
				
				balls[3].x = 560 + (this.screenWidth-640);
				balls[3].y = 208 + (this.screenHeight-640);
				
				balls[4].x = 368 + (this.screenWidth-640);
				balls[4].y = 240 + (this.screenHeight-640);
				
				balls[5].x = 240 + (this.screenWidth-640);
				balls[5].y = 304 + (this.screenHeight-640);
				
				balls[6].x = 496 + (this.screenWidth-640);
				balls[6].y = 336 + (this.screenHeight-640);
				
				balls[7].x = 128 + (this.screenWidth-640);
				balls[7].y = 448 + (this.screenHeight-640);
				
				balls[8].x = 208 + (this.screenWidth-640);
				balls[8].y = 448 + (this.screenHeight-640);
				
				balls[9].x = 16 + (this.screenWidth-640);
				balls[9].y = 464 + (this.screenHeight-640);
				

		} else if (level == 4) {
			/// ВРАГИ
				this.enemies = new Enemy	[5];
				// Level 4 has five enemies. Several of its positions are not multiples of 16, for
				// example (46, 392).
				for (int i2 = 0; i2 < this.enemies.length; ++i2) {
					this.enemies[i2] = new Enemy(240);
			}
						
				enemies[0].x = enemies[0].waypoints[0] = 256 + (this.screenWidth-640);
				enemies[0].y = enemies[0].waypoints[1] = 48 + (this.screenHeight-640); 
				enemies[0].waypoints[2] = 352 + (this.screenWidth-640);
				enemies[0].waypoints[3] = 48 + (this.screenHeight-640);

				// This pair differs by only 4 pixels in x, (496, 48) and (492, 48), with y
				// unchanged.
				enemies[1].x = enemies[1].waypoints[0] = 496 + (this.screenWidth-640);
				enemies[1].y = enemies[1].waypoints[1] = 48 + (this.screenHeight-640); 
				enemies[1].waypoints[2] = 492 + (this.screenWidth-640);
				enemies[1].waypoints[3] = 48 + (this.screenHeight-640);

				// Enemies are never stamped into tileMap, so off-grid values such as (46, 392) to
				// (116, 443) need no cell conversion.
				enemies[2].x = enemies[2].waypoints[0] = 46 + (this.screenWidth-640);
				enemies[2].y = enemies[2].waypoints[1] = 392 + (this.screenHeight-640); 
				enemies[2].waypoints[2] = 116 + (this.screenWidth-640);
				enemies[2].waypoints[3] = 443 + (this.screenHeight-640);

				enemies[3].x = enemies[3].waypoints[0] = 247 + (this.screenWidth-640);
				enemies[3].y = enemies[3].waypoints[1] = 438 + (this.screenHeight-640); 
				enemies[3].waypoints[2] = 278 + (this.screenWidth-640);
				enemies[3].waypoints[3] = 378 + (this.screenHeight-640);

				enemies[4].x = enemies[4].waypoints[0] = 502 + (this.screenWidth-640);
				enemies[4].y = enemies[4].waypoints[1] = 455 + (this.screenHeight-640); 
				enemies[4].waypoints[2] = 407 + (this.screenWidth-640);
				enemies[4].waypoints[3] = 428 + (this.screenHeight-640);

				
				/// СНАРЯДЫ
				this.bullets = new BulletSprite[3];
				// Three bullets constructed with 240. They get positions only and keep whatever
				// phase the constructor leaves.
				for (int i2 = 0; i2 < this.bullets.length; ++i2) {
					this.bullets[i2] = new BulletSprite(240);
			 }
			    
				bullets[0].x = 135 + (this.screenWidth-640); /// x-координата появления снаряда
				bullets[0].y = 99 + (this.screenHeight-640);  /// y-координата появления снаряда
				bullets[1].x = 367 + (this.screenWidth-640); 
				bullets[1].y = 119 + (this.screenHeight-640); 
				bullets[2].x = 496 + (this.screenWidth-640); 
				bullets[2].y = 112 + (this.screenHeight-640); 
				
			/// МЯЧИ
			    this.balls = new Ball[5];
				// Five balls with baseTile 11, level 4's value from gameState.baseTile.
				for (int i2 = 0; i2 < this.balls.length; ++i2) {
					this.balls[i2] = new Ball(this.midlet, 240);
					balls[i2].baseTile = 11;
				}
				
				balls[0].x = 384 + (this.screenWidth-640);
				balls[0].y = 32 + (this.screenHeight-640);
				
				balls[1].x = 192 + (this.screenWidth-640);
				balls[1].y = 192 + (this.screenHeight-640);
				
				balls[2].x = 304 + (this.screenWidth-640);
				balls[2].y = 272 + (this.screenHeight-640);
				
				balls[3].x = 368 + (this.screenWidth-640);
				balls[3].y = 192 + (this.screenHeight-640);
				
				balls[4].x = 528 + (this.screenWidth-640);
				balls[4].y = 272 + (this.screenHeight-640);

			    // Eight dashers at off-grid spots with literal y between 333 and 434. Each start
			    // is also stored as home.
			    this.dashers = new Dasher[8];
				for (int i3 = 0; i3 < this.dashers.length; ++i3) {
					this.dashers[i3] = new Dasher(240);
				}
				    
				dashers[0].x = dashers[0].homeX = 26 + (this.screenWidth-640);
				dashers[0].y = dashers[0].homeY = 333 + (this.screenHeight-640);
				
				dashers[1].x = dashers[1].homeX = 25 + (this.screenWidth-640);
				dashers[1].y = dashers[1].homeY = 434 + (this.screenHeight-640);
				
				dashers[2].x = dashers[2].homeX = 134 + (this.screenWidth-640);
				dashers[2].y = dashers[2].homeY = 375 + (this.screenHeight-640); 
				
				dashers[3].x = dashers[3].homeX = 198 + (this.screenWidth-640);
				dashers[3].y = dashers[3].homeY = 407 + (this.screenHeight-640);  
				
				dashers[4].x = dashers[4].homeX = 291 + (this.screenWidth-640);
				dashers[4].y = dashers[4].homeY = 422 + (this.screenHeight-640); 
				
				dashers[5].x = dashers[5].homeX = 365 + (this.screenWidth-640);
				dashers[5].y = dashers[5].homeY = 397 + (this.screenHeight-640);  
				
				dashers[6].x = dashers[6].homeX = 474 + (this.screenWidth-640);
				dashers[6].y = dashers[6].homeY = 423 + (this.screenHeight-640);
				
				dashers[7].x = dashers[7].homeX = 571 + (this.screenWidth-640);
				dashers[7].y = dashers[7].homeY = 429 + (this.screenHeight-640);  				    
		}

		/// ОБЪЕКТЫ УРОВНЯ: x, y, тип
		if (level == 0) { 
			// Each stageObjects row holds x, y and type. Across all levels the types used are -1,
			// 0, 1, 2, 3 and 5. The fourth column is filled after the level switch.
			stageObjects[0][0] = 16 + (this.screenWidth-640);
			stageObjects[0][1] = 96 + (this.screenHeight-640);
			stageObjects[0][2] = 1;

		    stageObjects[1][0] = 16 + (this.screenWidth-640);
		    stageObjects[1][1] = 208 + (this.screenHeight-640);
		    stageObjects[1][2] = -1;

		    stageObjects[2][0] = 112 + (this.screenWidth-640);
		    stageObjects[2][1] = 496 + (this.screenHeight-640);
		    stageObjects[2][2] = 1;

		    stageObjects[3][0] = 176 + (this.screenWidth-640);
		    stageObjects[3][1] = 64 + (this.screenHeight-640);
		    stageObjects[3][2] = -1;

		    // Rows 3 and 4 share x = 176 with y 64 and 80. They land in adjacent cells, column 11
		    // at rows 4 and 5, each getting its own +100.
		    stageObjects[4][0] = 176 + (this.screenWidth-640);
		    stageObjects[4][1] = 80 + (this.screenHeight-640);
		    stageObjects[4][2] = 5;

		    stageObjects[5][0] = 528 + (this.screenWidth-640);
		    stageObjects[5][1] =48 + (this.screenHeight-640);
		    stageObjects[5][2] = -1;

		    stageObjects[6][0] = 416 + (this.screenWidth-640);
		    stageObjects[6][1] = 400 + (this.screenHeight-640);
		    stageObjects[6][2] = 5;

		    stageObjects[7][0] = 608 + (this.screenWidth-640);
		    stageObjects[7][1] = 336 + (this.screenHeight-640);
		    stageObjects[7][2] = 3;

		    stageObjects[8][0] = 592 + (this.screenWidth-640);
		    stageObjects[8][1] = 528 + (this.screenHeight-640);
		    stageObjects[8][2] = 5;

		    stageObjects[9][0] = 592 + (this.screenWidth-640);
		    stageObjects[9][1] = 560 + (this.screenHeight-640);
		    stageObjects[9][2] = 2;

		    stageObjects[10][0] = 560 + (this.screenWidth-640);
		    stageObjects[10][1] = 592 + (this.screenHeight-640);
		    stageObjects[10][2] = 3;

		    stageObjects[11][0] = 288 + (this.screenWidth-640);
		    stageObjects[11][1] = 176 + (this.screenHeight-640);
		    stageObjects[11][2] = -1;
		    
		} else if (level == 1) {
		
			// Level 1 fills the same twelve rows. Every level from 0 to 4 writes slots 0 to 11, so
			// no row keeps coordinates from the previous stage.
			stageObjects[0][0] = 80 + (this.screenWidth-640);
			stageObjects[0][1] = 16 + (this.screenHeight-640);
			stageObjects[0][2] = 1;

		    stageObjects[1][0] = 608 + (this.screenWidth-640);
		    stageObjects[1][1] = 64 + (this.screenHeight-640);
		    stageObjects[1][2] = 2;

		    stageObjects[2][0] = 464 + (this.screenWidth-640);
		    stageObjects[2][1] = 432 + (this.screenHeight-640);
		    stageObjects[2][2] = 1;

		    stageObjects[3][0] = 160 + (this.screenWidth-640);
		    stageObjects[3][1] = 240 + (this.screenHeight-640);
		    stageObjects[3][2] = -1;

		    stageObjects[4][0] = 320 + (this.screenWidth-640);
		    stageObjects[4][1] = 304 + (this.screenHeight-640);
		    stageObjects[4][2] = 3;

		    stageObjects[5][0] = 448 + (this.screenWidth-640);
		    stageObjects[5][1] = 288 + (this.screenHeight-640);
		    stageObjects[5][2] = -1;

		    stageObjects[6][0] = 560 + (this.screenWidth-640);
		    stageObjects[6][1] = 272 + (this.screenHeight-640);
		    stageObjects[6][2] = 3;

		    stageObjects[7][0] = 16 + (this.screenWidth-640);
		    stageObjects[7][1] = 368 + (this.screenHeight-640);
		    stageObjects[7][2] = 1;
			    
			stageObjects[8][0] = 112 + (this.screenWidth-640);
			stageObjects[8][1] = 384 + (this.screenHeight-640);
			stageObjects[8][2] = 5;

		    stageObjects[9][0] = 336 + (this.screenWidth-640);
		    stageObjects[9][1] = 496 + (this.screenHeight-640);
		    stageObjects[9][2] = 2;

		    stageObjects[10][0] = 256 + (this.screenWidth-640);
		    stageObjects[10][1] = 512 + (this.screenHeight-640);
		    stageObjects[10][2] = 5;

		    stageObjects[11][0] = 400 + (this.screenWidth-640);
		    stageObjects[11][1] = 608 + (this.screenHeight-640);
		    stageObjects[11][2] = -1; 
		    
		} else if (level == 2) {
			// Level 2's objects use the same x, y, type layout.
			stageObjects[0][0] = 48 + (this.screenWidth-640);
			stageObjects[0][1] = 48 + (this.screenHeight-640);
			stageObjects[0][2] = 1;

		    stageObjects[1][0] = 144 + (this.screenWidth-640);
		    stageObjects[1][1] = 128 + (this.screenHeight-640);
		    stageObjects[1][2] = 3;

		    stageObjects[2][0] = 544 + (this.screenWidth-640);
		    stageObjects[2][1] = 192 + (this.screenHeight-640);
		    stageObjects[2][2] = -1;

		    stageObjects[3][0] = 592 + (this.screenWidth-640);
		    stageObjects[3][1] = 304 + (this.screenHeight-640);
		    stageObjects[3][2] = 5;

		    stageObjects[4][0] = 32 + (this.screenWidth-640);
		    stageObjects[4][1] = 304 + (this.screenHeight-640);
		    stageObjects[4][2] =5;

		    stageObjects[5][0] = 160 + (this.screenWidth-640);
		    stageObjects[5][1] = 384 + (this.screenHeight-640);
		    stageObjects[5][2] = 3;

		    stageObjects[6][0] = 608 + (this.screenWidth-640);
		    stageObjects[6][1] = 384 + (this.screenHeight-640);
		    stageObjects[6][2] = 2;

		    stageObjects[7][0] = 80 + (this.screenWidth-640);
		    stageObjects[7][1] =528 + (this.screenHeight-640);
		    stageObjects[7][2] = -1;
					
			stageObjects[8][0] = 192 + (this.screenWidth-640);
			stageObjects[8][1] = 544 + (this.screenHeight-640);
			stageObjects[8][2] = 1;

		    stageObjects[9][0] = 464 + (this.screenWidth-640);
		    stageObjects[9][1] = 576 + (this.screenHeight-640);
		    stageObjects[9][2] = -1;

		    stageObjects[10][0] = 592 + (this.screenWidth-640);
		    stageObjects[10][1] = 576 + (this.screenHeight-640);
		    stageObjects[10][2] = 5;

		    // The only row in any level with type 0.
		    stageObjects[11][0] = 240 + (this.screenWidth-640);
		    stageObjects[11][1] = 608 + (this.screenHeight-640);
		    stageObjects[11][2] = 0;
		    
		} else if (level == 3) {
			// Level 3 objects.
			stageObjects[0][0] = 176 + (this.screenWidth-640);
			stageObjects[0][1] = 48 + (this.screenHeight-640);
			stageObjects[0][2] = 2;

		    // x = 624 is the rightmost object position: 624 / 16 = 39. tileMap rows therefore need
		    // at least 40 columns.
		    stageObjects[1][0] = 624 + (this.screenWidth-640);
		    stageObjects[1][1] = 64 + (this.screenHeight-640);
		    stageObjects[1][2] = 1;

		    stageObjects[2][0] = 32 + (this.screenWidth-640);
		    stageObjects[2][1] = 96 + (this.screenHeight-640);
		    stageObjects[2][2] = 1;

		    stageObjects[3][0] = 416 + (this.screenWidth-640);
		    stageObjects[3][1] = 112 + (this.screenHeight-640);
		    stageObjects[3][2] = 5;

		    stageObjects[4][0] = 240 + (this.screenWidth-640);
		    stageObjects[4][1] = 240 + (this.screenHeight-640);
		    stageObjects[4][2] =3;

		    stageObjects[5][0] = 272 + (this.screenWidth-640);
		    stageObjects[5][1] = 288 + (this.screenHeight-640);
		    stageObjects[5][2] = -1;

		    stageObjects[6][0] = 80 + (this.screenWidth-640);
		    stageObjects[6][1] = 448 + (this.screenHeight-640);
		    stageObjects[6][2] = 1;
					
			stageObjects[7][0] = 560 + (this.screenWidth-640);
			stageObjects[7][1] = 432 + (this.screenHeight-640);
			stageObjects[7][2] = 5;

		    stageObjects[8][0] = 576 + (this.screenWidth-640);
		    stageObjects[8][1] = 528 + (this.screenHeight-640);
		    stageObjects[8][2] = 5;

		    stageObjects[9][0] = 144 + (this.screenWidth-640);
		    stageObjects[9][1] = 176 + (this.screenHeight-640);
		    stageObjects[9][2] = 3;

		    stageObjects[10][0] = 144 + (this.screenWidth-640);
		    stageObjects[10][1] = 288 + (this.screenHeight-640);
		    stageObjects[10][2] = -1;

		    stageObjects[11][0] = 16 + (this.screenWidth-640);
		    stageObjects[11][1] = 496 + (this.screenHeight-640);
		    stageObjects[11][2] = -1;
		    
		} else if (level == 4) {
			// Level 4 starts with a type -1 object at (320, 32), in cell row 2, column 20.
			stageObjects[0][0] = 320 + (this.screenWidth-640);
			stageObjects[0][1] = 32 + (this.screenHeight-640);
			stageObjects[0][2] = -1;

		    stageObjects[1][0] = 544 + (this.screenWidth-640);
		    stageObjects[1][1] = 128 + (this.screenHeight-640);
		    stageObjects[1][2] = 3;

		    stageObjects[2][0] = 16 + (this.screenWidth-640);
		    stageObjects[2][1] = 192 + (this.screenHeight-640);
		    stageObjects[2][2] = 3;

		    stageObjects[3][0] = 48 + (this.screenWidth-640);
		    stageObjects[3][1] = 224 + (this.screenHeight-640);
		    stageObjects[3][2] = -1;

		    stageObjects[4][0] = 256 + (this.screenWidth-640);
		    stageObjects[4][1] = 240 + (this.screenHeight-640);
		    stageObjects[4][2] =-1;

		    stageObjects[5][0] = 496 + (this.screenWidth-640);
		    stageObjects[5][1] = 224 + (this.screenHeight-640);
		    stageObjects[5][2] = -1;

		    stageObjects[6][0] = 48 + (this.screenWidth-640);
		    stageObjects[6][1] = 576 + (this.screenHeight-640);
		    stageObjects[6][2] = 2;
					
			stageObjects[7][0] = 80 + (this.screenWidth-640);
			stageObjects[7][1] = 576 + (this.screenHeight-640);
			stageObjects[7][2] = 1;

		    stageObjects[8][0] = 16 + (this.screenWidth-640);
		    stageObjects[8][1] = 592 + (this.screenHeight-640);
		    stageObjects[8][2] = 1;

		    stageObjects[9][0] = 256 + (this.screenWidth-640);
		    stageObjects[9][1] = 592 + (this.screenHeight-640);
		    stageObjects[9][2] = 5;

		    stageObjects[10][0] = 384 + (this.screenWidth-640);
		    stageObjects[10][1] = 608 + (this.screenHeight-640);
		    stageObjects[10][2] = 5;

		    stageObjects[11][0] = 560 + (this.screenWidth-640);
		    stageObjects[11][1] = 608 + (this.screenHeight-640);
		    stageObjects[11][2] = 3;
		}
		
		// Runs for every level. Column 3 of each row becomes 200, and the cell under each object
		// gets 100 added. The conversion undoes the screen shift. Level 0 row 7 has x = 608 - 400
		// = 208 on a 240-wide screen, and (640 - 240 + 208) / 16 = 38. Its y = 336 - 320 = 16 on a
		// 320-tall screen gives (640 - 320 + 16) / 16 = 21.
		for (int i3 = 0; i3 < stageObjects.length; ++i3) {
			// The marks use +=, so values add up in a shared cell; an object over an obstacle cell
			// would gain 150. Calling loadStage again without reloading tileMap would add all the
			// marks a second time.
			stageObjects[i3][3] = 200;
			/// отметка клетки карты под объектом
			ElementMidlet.tileMap[(640 - screenHeight + stageObjects[i3][1]) / 16][(640 - screenWidth + stageObjects[i3][0]) / 16] += 100;
		}
		
		/// ПРЕПЯТСТВИЯ: x, y
		if (level == 0) { 
		    // Each obstacle is x, y for the top of a two-cell column. Level 0 row 2 sits at
		    // literal y 0, so it covers cell rows 0 and 1 of column 14.
		    obstacles[0][0] = 16 + (this.screenWidth-640);
		    obstacles[0][1] = 16 + (this.screenHeight-640);
		    obstacles[1][0] = 96 + (this.screenWidth-640);
		    obstacles[1][1] = 416 + (this.screenHeight-640);
		    obstacles[2][0] = 224 + (this.screenWidth-640);
		    obstacles[2][1] = 0 + (this.screenHeight-640);
		    obstacles[3][0] = 576 + (this.screenWidth-640);
		    obstacles[3][1] = 16 + (this.screenHeight-640);
		    obstacles[4][0] = 608 + (this.screenWidth-640);
		    obstacles[4][1] = 592 + (this.screenHeight-640);
		    
		} else if (level == 1) {
		
		    // Row 4 at y 608 covers rows 38 and 39 through the +1 below, so tileMap needs at least
		    // 40 rows.
		    obstacles[0][0] = 144 + (this.screenWidth-640);
		    obstacles[0][1] = 0 + (this.screenHeight-640);
		    obstacles[1][0] = 608 + (this.screenWidth-640);
		    obstacles[1][1] = 0 + (this.screenHeight-640);
		    obstacles[2][0] = 0 + (this.screenWidth-640);
		    obstacles[2][1] = 240 + (this.screenHeight-640);
		    obstacles[3][0] = 528 + (this.screenWidth-640);
		    obstacles[3][1] = 272 + (this.screenHeight-640);
			obstacles[4][0] = 512 + (this.screenWidth-640);
			obstacles[4][1] = 608 + (this.screenHeight-640);
			    
		} else if (level == 2) {

		    obstacles[0][0] = 208  + (this.screenWidth-640);
		    obstacles[0][1] = 64  + (this.screenHeight-640);
		    obstacles[1][0] = 608 + (this.screenWidth-640);
		    obstacles[1][1] = 64 + (this.screenHeight-640);
		    obstacles[2][0] = 0  + (this.screenWidth-640);
		    obstacles[2][1] = 160  + (this.screenHeight-640);
		    obstacles[3][0] = 96 + (this.screenWidth-640);
		    obstacles[3][1] = 192  + (this.screenHeight-640);
			obstacles[4][0] = 512 + (this.screenWidth-640);
			obstacles[4][1] = 560 + (this.screenHeight-640);
			    
		} else if (level == 3) {

		    obstacles[0][0] = 608  + (this.screenWidth-640);
		    obstacles[0][1] = 0  + (this.screenHeight-640);
		    obstacles[1][0] = 128 + (this.screenWidth-640);
		    obstacles[1][1] = 48 + (this.screenHeight-640);
		    obstacles[2][0] = 576  + (this.screenWidth-640);
		    obstacles[2][1] = 224 + (this.screenHeight-640);
		    obstacles[3][0] = 608 + (this.screenWidth-640);
		    obstacles[3][1] = 400  + (this.screenHeight-640);
			obstacles[4][0] = 16 + (this.screenWidth-640);
			obstacles[4][1] = 400 + (this.screenHeight-640);
			    
		} else if (level == 4) {
	
		    obstacles[0][0] = 16  + (this.screenWidth-640);
		    obstacles[0][1] = 64  + (this.screenHeight-640);
		    obstacles[1][0] = 416  + (this.screenWidth-640);
		    obstacles[1][1] = 64  + (this.screenHeight-640);
		    obstacles[2][0] = 608  + (this.screenWidth-640);
		    obstacles[2][1] = 224  + (this.screenHeight-640);
		    obstacles[3][0] = 592 + (this.screenWidth-640);
		    obstacles[3][1] = 576 + (this.screenHeight-640);
			obstacles[4][0] = 176 + (this.screenWidth-640);
			obstacles[4][1] = 272 + (this.screenHeight-640); 
			    
		}
		
		// Column 2 of every obstacle row is reset to 0 on each load, then both of the obstacle's
		// cells get 50 added.
		for (int i3 = 0; i3 < obstacles.length; ++i3) {
			obstacles[i3][2] = 0;
			/// препятствие занимает две клетки по вертикали
			ElementMidlet.tileMap[(640 - screenHeight + obstacles[i3][1]) / 16][(640 - screenWidth + obstacles[i3][0]) / 16] += 50;
			// The second cell is directly below in the same column. An obstacle's top must
			// therefore sit at least one row above the last row of tileMap.
			ElementMidlet.tileMap[(640 - screenHeight + obstacles[i3][1]) / 16 + 1][(640 - screenWidth + obstacles[i3][0]) / 16] += 50;
		    } 
	}
	
}
