/*
 * Draws the game world on a full-screen Nokia canvas fixed at 240 by 320 pixels. The constructor
 * opens the "common" resource pack, reads images from it by index, closes it, and then loads two
 * images by file name. Each paint helper takes a Graphics and returns early when its actor array
 * or boss is null. It turns world coordinates into screen coordinates by adding cameraX and
 * cameraY. Sprites are horizontal frame strips: each draw sets a clip one frame in size, then
 * draws the whole strip shifted left by frame index times frame width, so only the chosen frame
 * shows. The shared tick counter times most blinking, and the midlet's tick times the
 * blinking of the second boss. releaseImages drops the image references once the screen is
 * finished with.
 */
import com.nokia.mid.ui.FullCanvas;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameScreen extends FullCanvas {
    /**
     * Both sizes are constants set in the constructor. Every layout y below is stored as a literal
     * plus (screenHeight - 640). On a 320-pixel-tall screen the shift is -320, so a literal 288
     * becomes -32. Adding 640 - screenHeight to a y before dividing by 16 maps it to a row of the
     * 40-row grid: culling tests compare against it, and the map's top edge sits at
     * screenHeight - 640 before scrolling.
     */
    private int screenHeight;
	/**
	 * Used the same way for x. On a 240-pixel-wide screen the shift is -400, so a literal 192
	 * becomes -208. The level 2 fill covers 0..screenWidth, drawHud restores the full-screen clip
	 * from it, and column 0 sits at screen x screenWidth - 640 before scrolling.
	 */
    private int screenWidth;
    private Image dialogImage;
    /**
     * Strip of 18-pixel frames drawn over player.frozenTiles cells: frame 0 while the timer runs,
     * frame 1 when it reaches 1.
     */
    private Image iceImage;
    /**
     * Two 18-pixel frames for barrels entries in states 198 to 200; state 200 shows the first
     * frame and 198 or 199 the second.
     */
    private Image barrelImage;
    private Image[] sceneImages;
    /**
     * Foe driven by updateSpider: it patrols between minX and maxX, and its points array holds
     * five projectiles that share one attackTimer with the boss itself.
     */
    private Boss boss;
    /**
     * Index 0 is the body strip in 48 by 40 frames and index 1 the part strip in 24 by 24 frames.
     * paintSpider indexes both with no null check, so they must be set whenever boss is alive.
     */
    private Image[] bossFrames;
    /**
     * Second boss, null whenever none is on the field; updateFlyer creates it every 300 ticks and
     * sets it back to null, together with bossFrames2, when an attack cycle ends while
     * player.villagersFreed is false.
     */
    private Boss2 boss2;
    /**
     * Index 0 is the body strip in 48 by 56 frames, index 1 the part image, and index 2 a strip of
     * 88 by 64 frames. paintFlyer reads all three, even after boss2 is dead, while its phase is
     * between 41 and 65.
     */
    private Image[] bossFrames2;
    private Image shooterShotImage; 
    private Image auraImage;
    private Image shooterImage; 
    /**
     * Two sprite strips for BulletSprite: index 0 holds 16 by 24 frames for form 0, and index 1
     * holds 24 by 32 frames for every other form.
     */
    private Image[] chaserImages;     
    private Image walkerImage; 
    private Image dasherImage; 
    /**
     * These four actor arrays may be null, and each paint helper then skips them. When one is set,
     * every entry must be non-null, because the loops read fields with no check.
     *
	 * Rebuilt for every level. Each Enemy starts at waypoints[0..1] and has a second point in
	 * waypoints[2..3].
	 */
    private Enemy[] enemies;     
	/**
	 * Only levels 0 and 4 create a new array here. Levels 1 to 3 leave the array from the previous
	 * stage in place.
	 */
    private BulletSprite[] chasers;      
	/**
	 * Created for levels 1 to 4. Level 0 does not assign it, so the previous array stays.
	 */
    private Ball[] walkers;         
	/**
	 * Created for levels 0 and 4 only. Each Dasher's start is copied into homeX/homeY as well as
	 * x/y.
	 */
    private Dasher[] dashers;          
    private Image goImage;
    private boolean paused;
    private Image fireShotImage;  
    private Image iceShotImage;
    private Image woodShotImage;
    /**
     * Screen selector read by paint: 7 plays, 17 shows the level result and save prompt, 12 the
     * fail screen, 18 the ending text, 10 the special attack and 16 the prologue, while 6 and 19 draw
     * overlays on the HUD. paint itself moves the fail and ending screens on to 1.
     */
    public int state;         
    private Image effectImage;
    private int hudTimer;
    private Image spiritImage;
	/**
	 * The level's tile number: 19, 1, 7, 7 and 11 for levels 0 to 4. It is mirrored into
	 * player.passLimit and, for levels with walkers, into each Ball.passLimit.
	 *
     * Tile threshold: a tile value above it stops the moving piece, and a value at or below it
     * lets a pushed object move onto that tile.
     */
    private int passLimit;
    /**
     * Strip of 16-pixel frames for barrels; element [2] of an entry selects the frame.
     */
    private Image iconStripImage;
    private Image menuKeyImage; 
    private Image iconImage;
    /**
     * Used in the constructor to open and close the resource pack, and by paintFlyer for
     * tick, which times the second boss's blinking.
     */
    private ElementMidlet midlet;  
    /**
     * Strip of 24x32 frames for villagers entries whose counter is 3 or more; odd and even
     * entries use different frames.
     */
    private Image villagerImage;     
    /**
     * Shared game state that every method here reads and changes. Its upHeld, downHeld, leftHeld and
     * rightHeld flags are the movement inputs.
     */
    public GameState player;
    /**
     * Whole image drawn for villagers entries whose counter is below 3, clipped only to the
     * screen.
     */
    private Image treeImage;
    private int animStep;
    private Image[] soundImages;
	/**
     * Level index from 0 to 4; it selects the branch of each table in loadStage and of drawScene.
     * It is raised before showResult, so the result screen already sees the next level number,
     * and it is the first int written by saveGame. Below 2, dead foes pass 120 to respawn; from 2
     * on they pass 240.
     */
    public int level;      
    private Image resultImage;   
    private int comboCount;
    private int menuIndex;
    /**
     * Frame counter for blink and bob timings. It advances only while state is 7, and the paint
     * helpers read it modulo 3, 4, 5, 6 or 8 to decide on which ticks a sprite is hidden or which
     * frame is shown.
     */
    private int tick = 0;     
	/**
     * Each entry is {x, y, hits}; hits count up to 3 as the moving piece touches it, and after
     * that a player overlap with fireHeld set chooses the next dialogId. A counter below 3 draws
     * treeImage, and 3 or more draws a villagerImage frame. Once all five reach 3, the level counts
     * as cleared.
     */
    private int[][] villagers;
    private Image splashImage;
    private Image sparkImage;
    private Image[] specialImages;
    private int mapX2;
    private int mapY2;
    private int frameDelay;
    private Image pickItem;
    private int stage;
	/**
     * Each entry is {x, y, type, timer}. A timer of 200 or more means the object is parked on a
     * tile marked with +100; from 199 down it counts one per frame and can be collected, and 0
     * means inactive. 198 to 200 select the barrelImage frames, and rows marked 150 lower a map
     * tile when a mode 0 effect ends.
     */
    private int[][] barrels;
    private int speed;
    /**
     * Added to every world x and y before drawing, so one pair of values scrolls every actor,
     * boss, marker and the player together. A foe at world x is drawn at x + cameraX, which the
     * off-screen respawn tests use, and boss2 is pinned to the top of the screen by setting its y
     * to -cameraY.
     */
    private int cameraX;
    /**
     * Vertical scroll added to every map position; its sign picks which end of the visible row
     * window is anchored to the player.
     */
    private int cameraY;
	/**
	 * Replaced on each load with a new array sized by level: 4, 4, 4, 8 or 3 entries for levels 0
	 * to 4. It is filled from the stage resource while that resource is open.
	 *
     * Per-level images picked by index. Some are 16-pixel frame strips indexed by cell value
     * (index 1 in levels 0, 1 and 4, index 0 in level 2, index 3 in level 3). Others are single
     * images placed at fixed map positions.
     */
	private Image[] stageImages;
	private boolean ignoreFireRelease;
	private Image menuImage;
    /**
     * Reused as a cursor: 0 or 1 picks the highlighted answer on state 17, it indexes soundImages
     * on state 6, and it moves the 13-pixel selection box on state 19.
     */
	private int cursor;
   /**
    * Shared offset: drawPrologue scrolls it upward, mode 2 of the effect pushes it downward, and
    * the end of the effect resets it to 0.
    */
	private int crawlY;
    /**
     * Index of the last revealed character in the typewriter text of both the dialog box and the
     * ending screen.
     */
	private int textIndex;
	/**
	 * Set to 0 only when level 0 loads, together with rockX and rockY.
	 *
     * Hit counter for the level 0 rock. It only moves upward from below 3, and the value 3 shows
     * the rock's second frame and opens its cell.
     */
	private int rockHits;
    /**
     * Screen-space x of the level 0 rock before cameraX is added; dividing (rockX + 640 -
     * screenWidth) by 16 gives its map column.
     */
	private int rockX;
    /**
     * Screen-space y of the level 0 rock before cameraY is added; dividing (rockY + 640 -
     * screenHeight) by 16 gives its map row.
     */
	private int rockY;
	/**
	 * Reset to 0 at the start of each stage load, before the level-specific setup.
	 */
	private int stageCounter = 0;
	/**
	 * Assigned, as screenHeight, only for level 0. Other levels keep whatever value it had.
	 */
	private int levelHeight;
	/**
	 * A per-level tile number set beside passLimit. Levels 1 and 2 get 1000; the others get values
	 * near their passLimit.
	 *
     * Tile value that hurts the player when stood on and that is never recorded as a safe
     * position.
     *
     * Tile value that shotElement 1 can break; a broken tile is set to -1 and written back to
     * this value when its timer in player.frozenTiles runs out.
     *
     * Raw cell value that blinks in levels 0 and 4. It is also the frame used when a
     * player.frozenTiles marker blinks off in levels 0, 3 and 4.
     */
	private int waterTile;
    private Image failImage;
    private Image heroImage;
    private Image victoryImage;
   /**
    * Horizontal draw position of the effect's main sprite; specialY bobs vertically beside it
    * during the effect.
    */
   private int specialX;
   private int specialY;

    
    /**
     * Sets every actor reference and counter to its start value before loading. A new screen
     * therefore holds no enemies, chasers, walkers, dashers or bosses, and the paint helpers draw none
     * of them until they are assigned.
     */
    public GameScreen(ElementMidlet midlet) {
        enemies = null;
        chasers = null;
        walkers = null;
        dashers = null;
        boss = null;
        boss2 = null;
        state = 0;
        animStep = 0;
        level = 0;
        stage = 0;
        passLimit = 0;
        mapX2 = 60;
        mapY2 = 0;
        frameDelay = 0;
        speed = 0;
        paused = false;
        this.midlet = midlet;
        // The size is set to constants and not read from the canvas, so every clip reset covers
        // exactly 240 by 320 pixels.
        screenWidth = 240;
        screenHeight = 320;
        player = new GameState(midlet);
    
        chaserImages = new Image[2];
        // Both grids start filled with zeros: 12 rows of 4 ints and 5 rows of 3.
        barrels = new int[12][4];
        villagers = new int[5][3];
                            
        // Images 0 to 18 are read by position in the open pack, so each field is tied to its
        // index. Reordering these calls or the pack swaps the images drawn.
        this.midlet.loadResourceFile("common");
        dialogImage =ElementMidlet .packImage(0);
        iceImage = ElementMidlet.packImage(1);
        barrelImage=ElementMidlet .packImage(2);
        auraImage=ElementMidlet .packImage(3);
        shooterImage =ElementMidlet .packImage(4);
        
        shooterShotImage =ElementMidlet .packImage(5);
        chaserImages[0] = ElementMidlet.packImage(6);
        chaserImages[1] = ElementMidlet.packImage(7);
        walkerImage =ElementMidlet .packImage(8);
        dasherImage =ElementMidlet .packImage(9);
        fireShotImage =ElementMidlet .packImage(10);
        iceShotImage =ElementMidlet .packImage(11);
        woodShotImage =ElementMidlet .packImage(12);
        spiritImage=ElementMidlet .packImage(13);        
        iconStripImage =ElementMidlet .packImage(14);
        villagerImage =ElementMidlet .packImage(15);
        treeImage =ElementMidlet .packImage(16);
        splashImage =ElementMidlet .packImage(17);
        sparkImage =ElementMidlet .packImage(18);
        
        // The pack is closed once index 18 is read. The images below are fetched by file name
        // and not by pack index.
        this.midlet.releaseResources();
        
        effectImage =ElementMidlet .loadImage("eff.png"); 
          
        menuKeyImage=ElementMidlet .loadImage("menu.png");
        heroImage = ElementMidlet.loadImage("hero.png");
 
        updateCamera();
    }

    
    private void paintSpider(Graphics g) {
        // Draws the Boss held in boss: a body that blinks by health, its parts during phases 11 to
        // 47, and a hit overlay. A null or dead boss draws nothing, parts included. The body strip
        // shifts 48 pixels per frame step, so frame 1 shows the second frame.
        if (boss == null || boss.dead) 
        {
            return;     
        }
        // One clip serves all three health branches. On a hidden blink tick the body area is
        // simply left undrawn.
        g.setClip(boss.x + cameraX, boss.y + cameraY, 48, 40);

        // Blink more often as health drops
        if (boss.hp > 500)
        {
            g.drawImage(bossFrames[0], boss.x + cameraX - (48 * boss.frame), boss.y + cameraY,
                    Graphics.LEFT | Graphics.TOP);
        }
        else if (boss.hp > 200) 
        {
            // With health from 201 to 500 the body shows on 6 of every 8 ticks, so ticks 6 and 7
            // hide it. At 200 or below it shows on 3 of every 4, so tick 3 hides it.
            if (tick % 8 < 6)
            {
                g.drawImage(bossFrames[0], boss.x + cameraX - (48 * boss.frame),
                        boss.y + cameraY, Graphics.LEFT | Graphics.TOP);
            }
        }
        else 
        {
            if (tick % 4 < 3)
            {
                g.drawImage(bossFrames[0], boss.x + cameraX - (48 * boss.frame),
                        boss.y + cameraY, Graphics.LEFT | Graphics.TOP);
            }
        }

        // Paint boss parts
        if (boss.attackTimer > 10 && boss.attackTimer < 48) 
        {
            // Each part gets its own 24 by 24 clip at its own position. Part 1 shows frame 0, part
            // 3 frame 1 (shift 24), and every other index frame 2 (shift 48). Each row of parts
            // must hold at least an x and a y.
            for (int index = 0; index < boss.points.length; index++) 
            {
                g.setClip(boss.points[index][0] + cameraX, boss.points[index][1] + cameraY, 24, 24);

                if (index == 1) 
                {
                    g.drawImage(bossFrames[1], boss.points[index][0] + cameraX, boss.points[index][1] + cameraY,
                            Graphics.LEFT | Graphics.TOP);
                }
                else if (index == 3) 
                {
                    g.drawImage(bossFrames[1], boss.points[index][0] + cameraX - 24, boss.points[index][1] + cameraY,
                            Graphics.LEFT | Graphics.TOP);
                }
                else 
                {
                    g.drawImage(bossFrames[1], boss.points[index][0] + cameraX - 48, boss.points[index][1] + cameraY,
                            Graphics.LEFT | Graphics.TOP);
                }
            }
        }
        
        // The overlay is a strip of 32 by 32 frames. Effect 9 or 10 shows frame 0, and effect 7 or
        // 8 shows frame 1 through a 32 pixel shift. Values from 1 to 6 and above 10 draw no
        // overlay. The overlay sits 8 pixels right of and 4 below the boss origin.
        if (boss.flashTimer > 0)
        {
            if (boss.flashTimer >= 9 && boss.flashTimer <= 10)
            {
                g.setClip(boss.x + cameraX + 8, boss.y + cameraY + 4, 32, 32);
                g.drawImage(effectImage, boss.x + cameraX + 8, boss.y + cameraY + 4,
                        Graphics.LEFT | Graphics.TOP);
            }
            else if (boss.flashTimer >= 7 && boss.flashTimer <= 8)
            {
                g.setClip(boss.x + cameraX + 8, boss.y + cameraY + 4, 32, 32);
                g.drawImage(effectImage, boss.x + cameraX + 8 - 32, boss.y + cameraY + 4,
                        Graphics.LEFT | Graphics.TOP);
            }
        }
    }       

    
    /**
     * Draws the Boss2 held in boss2. Only a null boss2 skips everything. A dead boss2 loses its
     * body and overlay, but its parts and 88 by 64 body piece are still drawn while its phase is
     * between 41 and 65.
     */
    private void paintFlyer(Graphics g) 
    {
        if (boss2 == null) 
        {
            return;     
        }
        if (!boss2.dead) 
        {
            // Paint boss body
            if (boss2.hp > 500) 
            {
                g.setClip(boss2.x + cameraX, boss2.y + cameraY, 48, 56);
                g.drawImage(bossFrames2[0], boss2.x + cameraX - (48 * boss2.frame), boss2.y + cameraY,
                        Graphics.LEFT | Graphics.TOP);
            }
            else if (boss2.hp > 100) 
            {
                // With health from 101 to 500 the body shows on 4 of every 5 frames, so
                // midlet tick 4 hides it. At 100 or below it shows on 2 of every 3, so
                // midlet tick 2 hides it.
                if (midlet.tick % 5 < 4) 
                {
                    g.setClip(boss2.x + cameraX, boss2.y + cameraY, 48, 56);
                    g.drawImage(bossFrames2[0], boss2.x + cameraX - (48 * boss2.frame), boss2.y + cameraY,
                            Graphics.LEFT | Graphics.TOP);
                }
            }
            else
            {
                if (midlet.tick % 3 < 2) 
                {
                    g.setClip(boss2.x + cameraX, boss2.y + cameraY, 48, 56);
                    g.drawImage(bossFrames2[0], boss2.x + cameraX - (48 * boss2.frame), boss2.y + cameraY,
                            Graphics.LEFT | Graphics.TOP);
                }
            }

            // Paint boss effects
            if (boss2.flashTimer > 0) 
            {
                if (boss2.flashTimer >= 9 && boss2.flashTimer <= 10) 
                {
                    // The overlay is placed 12 pixels down here, instead of 4 as for the other
                    // boss, which centres it in the taller 48 by 56 body.
                    g.setClip(boss2.x + cameraX + 8, boss2.y + cameraY + 12, 32, 32);
                    g.drawImage(effectImage, boss2.x + cameraX + 8, boss2.y + cameraY + 12,
                            Graphics.LEFT | Graphics.TOP);
                }
                else if (boss2.flashTimer >= 7 && boss2.flashTimer <= 8)
                {
                    g.setClip(boss2.x + cameraX + 8, boss2.y + cameraY + 12, 32, 32);
                    g.drawImage(effectImage, boss2.x + cameraX + 8 - 32, boss2.y + cameraY + 12,
                            Graphics.LEFT | Graphics.TOP);
                }
            }
        }

        // Paint boss parts
        g.setClip(0, 0, screenWidth, screenHeight);
        // The clip was just reset to the whole screen, which undoes the body or overlay clip. Each
        // part therefore draws the whole of bossFrames2[1] with no frame selection.
        if (boss2.attackTimer < 66 && boss2.attackTimer > 40)
        {
            for (int index = 0; index < boss2.shots.length; index++) 
            {
                g.drawImage(bossFrames2[1], boss2.shots[index][0] + cameraX, boss2.shots[index][1] + cameraY,
                        Graphics.LEFT | Graphics.TOP);
            }
            
            // The body piece appears only in phases 41 to 49. Phases 46 to 49 show frame 0, and
            // phases 41 to 45 show frame 1 through an 88 pixel shift. From 50 to 65 only the parts
            // are drawn.
            if (boss2.attackTimer < 50) 
            {
                if (boss2.attackTimer > 45)
                {
                    g.setClip(boss2.beamX + cameraX, boss2.beamY + cameraY, 88, 64);
                    g.drawImage(bossFrames2[2], boss2.beamX + cameraX, boss2.beamY + cameraY,
                            Graphics.LEFT | Graphics.TOP);
                }
                else
                {
                    g.setClip(boss2.beamX + cameraX, boss2.beamY + cameraY, 88, 64);
                    g.drawImage(bossFrames2[2], boss2.beamX + cameraX - 88, boss2.beamY + cameraY, 
                            Graphics.LEFT | Graphics.TOP);
                }
            }
        }
    }

    
    private void paintShooters(Graphics g) 
    {
        // Draws each Enemy from shooterImage in 24 by 24 frames chosen by frame. A live enemy whose
        // timer is 0 draws nothing. A dead enemy with timer left draws a 16 by 16 marker from
        // iconStripImage until its timer reaches 0.
        if (enemies == null) 
        {
            return;  
        }
            
        for (int index = 0; index < enemies.length; index++)
        {
            if (!enemies[index].dead) 
            {
                if (enemies[index].timer > 0)
                {
                    if (enemies[index].flashTimer == 0)
                    {
                        g.setClip(enemies[index].x + cameraX, enemies[index].y + cameraY, 24, 24);
                        g.drawImage(shooterImage, enemies[index].x + cameraX - (24 * enemies[index].frame), enemies[index].y + cameraY,
                                Graphics.LEFT | Graphics.TOP);
                    }
                    else
                    {
                        // While an effect is active the body is hidden on every fourth tick (3, 7,
                        // 11 and so on). The 32 by 32 overlay is moved 4 pixels up and left so
                        // that it centres on the 24 by 24 body.
                        if (tick % 4 < 3) 
                        {
                            g.setClip(enemies[index].x + cameraX, enemies[index].y + cameraY, 24, 24);
                            g.drawImage(shooterImage, enemies[index].x + cameraX - (24 * enemies[index].frame), enemies[index].y + cameraY,
                                    Graphics.LEFT | Graphics.TOP);
                        }
                        
                        
                        if (enemies[index].flashTimer >= 9 && enemies[index].flashTimer <= 10) 
                        {
                            g.setClip(enemies[index].x + cameraX - 4, enemies[index].y + cameraY - 4, 32, 32);
                            g.drawImage(effectImage, enemies[index].x + cameraX - 4, enemies[index].y + cameraY - 4,
                                    Graphics.LEFT | Graphics.TOP);
                        }
                        else if (enemies[index].flashTimer >= 7 && enemies[index].flashTimer <= 8)
                        {
                            g.setClip(enemies[index].x + cameraX - 4, enemies[index].y + cameraY - 4, 32, 32);
                            g.drawImage(effectImage, enemies[index].x + cameraX - 4 - 32, enemies[index].y + cameraY - 4,
                                    Graphics.LEFT | Graphics.TOP);
                        }
                    }
                    
                    // Resetting the clip lets the shot draw whole; otherwise it would be cut to
                    // the last body or overlay clip. The shot shows only while the timer is
                    // between 11 and 32.
                    g.setClip(0, 0, screenWidth, screenHeight);
                    if (enemies[index].timer > 10 && enemies[index].timer < 33)
                    {
                        g.drawImage(shooterShotImage, enemies[index].shotX + cameraX, enemies[index].shotY + cameraY,
                                Graphics.LEFT | Graphics.TOP);
                    }
                    
                }
            }
            else if (enemies[index].timer > 0)
            {
                // The dead marker is steady while the timer is 30 or more, then shows on 3 of
                // every 4 ticks. The 96 pixel shift in a 16 by 16 clip selects the seventh
                // 16-pixel frame of iconStripImage.
                if (enemies[index].timer >= 30 || tick % 4 < 3) 
                {
                    g.setClip(enemies[index].x + cameraX, enemies[index].y + cameraY, 16, 16);
                    g.drawImage(iconStripImage, enemies[index].x - 96 + cameraX, enemies[index].y + cameraY,
                            Graphics.LEFT | Graphics.TOP);
                }
            }
        }
    }

     
    
    /**
     * Draws each BulletSprite. Form 0 uses chaserImages[0] in 16 by 24 frames, and any other form
     * uses chaserImages[1] in 24 by 32. Chasing sprites take the frame field and blink
     * under an effect. Idle sprites ignore it and alternate frames on their own. Dead
     * sprites with timer left get the same iconStripImage marker as enemies.
     */
    private void paintChasers(Graphics g) 
    {
        if (chasers == null) 
        {
            return;    
        }
        for (int index = 0; index < chasers.length; index++) 
        { 
            if (!chasers[index].dead) 
            { 
                if (chasers[index].chasing) 
                { 
                    if (chasers[index].form == 0) 
                    { 
                        g.setClip(chasers[index].x + cameraX, chasers[index].y + cameraY, 16, 24); 
                        // frame << 4 is frame times 16, the frame width. With an active effect
                        // the body is hidden on one tick in three (2, 5, 8 and so on), while the
                        // overlay below still draws.
                        if (chasers[index].flashTimer <= 0 || tick % 3 < 2)
                        {
                            g.drawImage(chaserImages[0], chasers[index].x + cameraX - (chasers[index].frame << 4), chasers[index].y + cameraY,
                                    Graphics.LEFT | Graphics.TOP);
                        }
                        
                        if (chasers[index].flashTimer > 0)
                        {
                            if (chasers[index].flashTimer >= 9 && chasers[index].flashTimer <= 10)
                            {
                                // The overlay is moved 8 pixels left and 4 up so that the 32-pixel
                                // square centres on the 16 by 24 body.
                                g.setClip(chasers[index].x + cameraX - 8, chasers[index].y + cameraY - 4, 32, 32);
                                g.drawImage(effectImage, chasers[index].x + cameraX - 8, chasers[index].y + cameraY - 4,
                                        Graphics.LEFT | Graphics.TOP);
                            }
                            else if (chasers[index].flashTimer >= 7 && chasers[index].flashTimer <= 8)
                            {
                                g.setClip(chasers[index].x + cameraX - 8, chasers[index].y + cameraY - 4, 32, 32);
                                g.drawImage(effectImage, chasers[index].x + cameraX - 8 - 32, chasers[index].y + cameraY - 4, Graphics.LEFT | Graphics.TOP);
                            }
                        }
                    } 
                    else 
                    { 
                        g.setClip(chasers[index].x + cameraX, chasers[index].y + cameraY, 24, 32); 
                        if (chasers[index].flashTimer <= 0 || tick % 3 < 2)
                        {
                            g.drawImage(chaserImages[1], chasers[index].x + cameraX - (chasers[index].frame * 24), chasers[index].y + cameraY, Graphics.LEFT | Graphics.TOP);
                        }
                        
                        if (chasers[index].flashTimer > 0)
                        {
                            if (chasers[index].flashTimer >= 9 && chasers[index].flashTimer <= 10)
                            {
                                // For the larger 24 by 32 body, the overlay is moved only 4 pixels
                                // left and keeps the body's top edge.
                                g.setClip(chasers[index].x + cameraX - 4, chasers[index].y + cameraY, 32, 32);
                                g.drawImage(effectImage, chasers[index].x + cameraX - 4, chasers[index].y + cameraY, Graphics.LEFT | Graphics.TOP);
                            }
                            else if (chasers[index].flashTimer >= 7 && chasers[index].flashTimer <= 8)
                            {
                                g.setClip(chasers[index].x + cameraX - 4, chasers[index].y + cameraY, 32, 32);
                                g.drawImage(effectImage, chasers[index].x + cameraX - 4 - 32, chasers[index].y + cameraY, Graphics.LEFT | Graphics.TOP);
                            }
                        }
                    } 
                } 
                else 
                { 
                    if (chasers[index].form == 0) 
                    { 
                        g.setClip(chasers[index].x + cameraX, chasers[index].y + cameraY, 16, 24); 
                        // On the ground the frame changes every three ticks: ticks 0 to 2 show
                        // frame 0 and ticks 3 to 5 show frame 1, whatever the facing.
                        if (tick % 6 < 3) 
                        { 
                            g.drawImage(chaserImages[0], chasers[index].x + cameraX, chasers[index].y + cameraY, Graphics.LEFT | Graphics.TOP); 
                        } 
                        else 
                        { 
                            g.drawImage(chaserImages[0], chasers[index].x + cameraX - 16, chasers[index].y + cameraY, Graphics.LEFT | Graphics.TOP); 
                        } 
                    } 
                    else 
                    { 
                        g.setClip(chasers[index].x + cameraX, chasers[index].y + cameraY, 24, 32); 
                        if (tick % 6 < 3) 
                        { 
                            g.drawImage(chaserImages[1], chasers[index].x + cameraX, chasers[index].y + cameraY, Graphics.LEFT | Graphics.TOP); 
                        } 
                        else 
                        { 
                            g.drawImage(chaserImages[1], chasers[index].x + cameraX - 24, chasers[index].y + cameraY, Graphics.LEFT | Graphics.TOP); 
                        } 
                    } 
                } 
            }
            else if (chasers[index].timer > 0) 
            {
                // This is the same marker rule as for enemies, split into two branches that draw
                // the same way: steady from timer 30 upwards, then shown on 3 of every 4 ticks.
                if (chasers[index].timer >= 30) 
                { 
                    g.setClip(chasers[index].x + cameraX, chasers[index].y + cameraY, 16, 16); 
                    g.drawImage(iconStripImage, chasers[index].x - 96 + cameraX, chasers[index].y + cameraY, Graphics.LEFT | Graphics.TOP);
                } 
                else if (tick % 4 < 3) 
                { 
                    g.setClip(chasers[index].x + cameraX, chasers[index].y + cameraY, 16, 16); 
                    g.drawImage(iconStripImage, chasers[index].x - 96 + cameraX, chasers[index].y + cameraY, Graphics.LEFT | Graphics.TOP);
                } 
            } 
        } 
    } 

     
    /**
     * Draws each Ball from walkerImage in 24 by 24 frames. A walker in range takes the frame field
     * and, under an effect, shows on 2 of every 3 ticks beneath the overlay. A walker out of
     * range always shows frame 0, and its effect is never drawn.
     */
    private void paintWalkers(Graphics g)
    {
        if (walkers == null) 
        {
            return;    
        }
        for (int index = 0; index < walkers.length; index++)
        { 
            if (!walkers[index].dead) 
            { 
                if (walkers[index].inRange)
                {
                    if (walkers[index].flashTimer > 0) 
                    {
                        if (tick % 3 < 2) 
                        {
                            g.setClip(walkers[index].x + cameraX, walkers[index].y + cameraY, 24, 24); 
                            g.drawImage(walkerImage, walkers[index].x - (walkers[index].frame * 24) + cameraX, walkers[index].y + cameraY,
                                    Graphics.LEFT | Graphics.TOP); 
                        }
                        if (walkers[index].flashTimer >= 9 && walkers[index].flashTimer <= 10)
                        {
                            g.setClip(walkers[index].x + cameraX - 4, walkers[index].y + cameraY - 4, 32, 32);
                            g.drawImage(effectImage, walkers[index].x + cameraX - 4, walkers[index].y + cameraY - 4,
                                    Graphics.LEFT | Graphics.TOP);
                        }
                        else if (walkers[index].flashTimer >= 7 && walkers[index].flashTimer <= 8) 
                        {
                            g.setClip(walkers[index].x + cameraX - 4, walkers[index].y + cameraY - 4, 32, 32);
                            g.drawImage(effectImage, walkers[index].x + cameraX - 4 - 32, walkers[index].y + cameraY - 4,
                                    Graphics.LEFT | Graphics.TOP);
                        }
                    }
                    else 
                    {
                        g.setClip(walkers[index].x + cameraX, walkers[index].y + cameraY, 24, 24); 
                        g.drawImage(walkerImage, walkers[index].x - (walkers[index].frame * 24) + cameraX, walkers[index].y + cameraY,
                                Graphics.LEFT | Graphics.TOP); 
                    }
                }
                else 
                {
                    g.setClip(walkers[index].x + cameraX, walkers[index].y + cameraY, 24, 24); 
                    g.drawImage(walkerImage, walkers[index].x + cameraX, walkers[index].y + cameraY, 
                            Graphics.LEFT | Graphics.TOP); 
                } 
            }
            else if (walkers[index].timer > 0) 
            {
                // The dead marker follows the enemy rule: steady while the timer is 30 or more,
                // then shown on 3 of every 4 ticks, using the same 96 pixel shift.
                if (walkers[index].timer >= 30)
                {
                    g.setClip(walkers[index].x + cameraX, walkers[index].y + cameraY, 16, 16);
                    g.drawImage(iconStripImage, walkers[index].x - 96 + cameraX, walkers[index].y + cameraY,
                            Graphics.LEFT | Graphics.TOP);
                }
                else if (tick % 4 < 3) 
                {
                    g.setClip(walkers[index].x + cameraX, walkers[index].y + cameraY, 16, 16);
                    g.drawImage(iconStripImage, walkers[index].x - 96 + cameraX, walkers[index].y + cameraY,
                            Graphics.LEFT | Graphics.TOP);
                } 
            } 
        } 
    } 

   
    /**
     * Draws each Dasher from dasherImage in 32 by 32 frames (frame << 5 is frame times 32), plus
     * sparkImage bursts timed by the dasher's timer. A live dasher with timer 0 draws nothing, and a
     * dead one with timer left shows the iconStripImage marker.
     */
    private void paintDashers(Graphics g) 
    {
        if (dashers == null) 
        {
            return;    
        }
        for (int index = 0;index< dashers.length;index++)
        { 
            if (!dashers[index].dead) 
            { 
                if (dashers[index].timer > 0)
                {
                    if (dashers[index].flashTimer == 0) 
                    {
                        g.setClip(dashers[index].x + cameraX, dashers[index].y + cameraY, 32, 32); 
                        g.drawImage(dasherImage, dashers[index].x + cameraX - (dashers[index].frame << 5), dashers[index].y + cameraY,
                                Graphics.LEFT | Graphics.TOP);
                    } 
                    else 
                    {
                        if (tick % 3 < 2) 
                        {
                            g.setClip(dashers[index].x + cameraX, dashers[index].y + cameraY, 32, 32); 
                            g.drawImage(dasherImage, dashers[index].x + cameraX - (dashers[index].frame << 5), dashers[index].y + cameraY, 
                                    Graphics.LEFT | Graphics.TOP); 
                        }
                        // Body and overlay are both 32 pixels wide, so the overlay uses the body's
                        // own position and clip with no offset.
                        if (dashers[index].flashTimer >= 9 && dashers[index].flashTimer <= 10)
                        {
                            g.setClip(dashers[index].x + cameraX, dashers[index].y + cameraY, 32, 32);
                            g.drawImage(effectImage, dashers[index].x + cameraX, dashers[index].y + cameraY,
                                    Graphics.LEFT | Graphics.TOP);
                        }
                        else if (dashers[index].flashTimer >= 7 && dashers[index].flashTimer <= 8)
                        {
                            g.setClip(dashers[index].x + cameraX, dashers[index].y + cameraY, 32, 32);
                            g.drawImage(effectImage, dashers[index].x + cameraX - 32, dashers[index].y + cameraY,
                                    Graphics.LEFT | Graphics.TOP);
                        }
                    }
                    // Spark frames follow the countdown. Timers of 18 or more show frame 0, and 16
                    // or 17 show frame 1, at homeX and 16 below homeY. Timers 3 and 4 show frame
                    // 0 at +38, and 1 and 2 show frame 1 at +40. Timers 5 to 15 show no spark. The
                    // 18 test must come first, because 18 also passes the 16 test.
                    if (dashers[index].timer >= 18)
                    {
                        g.setClip(dashers[index].homeX + cameraX, dashers[index].homeY + cameraY + 16, 32, 16);
                        g.drawImage(sparkImage, dashers[index].homeX + cameraX, dashers[index].homeY + cameraY + 16, 
                                Graphics.LEFT | Graphics.TOP);
                    }
                    else if (dashers[index].timer >= 16) 
                    {
                        g.setClip(dashers[index].homeX + cameraX, dashers[index].homeY + cameraY + 16, 32, 16);
                        g.drawImage(sparkImage, dashers[index].homeX + cameraX - 32, dashers[index].homeY + cameraY + 16, 
                                Graphics.LEFT | Graphics.TOP);
                    }
                    if (dashers[index].timer > 2 && dashers[index].timer <= 4) 
                    {
                        g.setClip(dashers[index].homeX + cameraX + 38, dashers[index].homeY + cameraY + 16, 32, 16);
                        g.drawImage(sparkImage, dashers[index].homeX + cameraX + 38, dashers[index].homeY + cameraY + 16,
                                Graphics.LEFT | Graphics.TOP);
                    }
                    else if (dashers[index].timer > 0 && dashers[index].timer <= 2) 
                    {
                        g.setClip(dashers[index].homeX + cameraX + 40, dashers[index].homeY + cameraY + 16, 32, 16);
                        g.drawImage(sparkImage, dashers[index].homeX + cameraX + 40 - 32, dashers[index].homeY + cameraY + 16,
                                Graphics.LEFT | Graphics.TOP);
                    }
                }
            } 
            else if (dashers[index].timer > 0) 
            {
                if (dashers[index].timer >= 30) 
                {
                    g.setClip(dashers[index].x + cameraX, dashers[index].y + cameraY, 16, 16);
                    g.drawImage(iconStripImage, dashers[index].x - 96 + cameraX, dashers[index].y + cameraY,
                            Graphics.LEFT | Graphics.TOP);
                }
                else if (tick % 4 < 3) 
                {
                    g.setClip(dashers[index].x + cameraX, dashers[index].y + cameraY, 16, 16);
                    g.drawImage(iconStripImage, dashers[index].x - 96 + cameraX, dashers[index].y + cameraY,
                            Graphics.LEFT | Graphics.TOP);
                } 
            } 
        } 
    }

    
    /**
     * Draws the hero's shot from shotImage in 16 by 16 frames. When player.attackKind is 1, it also
     * draws two copies beside the shot that show the same frame.
     */
    private void paintHeroShot(Graphics g, Image shotImage, int pX, int pY) 
    {
        g.setClip(player.shotX + cameraX, player.shotY + cameraY, 16, 16);
        
        // shotCounter 1 shows frame 4 (shift 64), or frame 1 for shotElement 2. shotCounter 0 shows
        // frame 5, or frame 2 for shotElement 2. Any other shotCounter shows the frame numbered by
        // shotDir, or frame 0 for shotElement 2. For example, shotCounter 2 with shotDir 3 and
        // shotElement 0 shifts 48 and shows frame 3.
        if (player.shotCounter == 1)  
        {
            if (player.shotElement != 2)
            {
                g.drawImage(shotImage, cameraX + player.shotX - 64, cameraY + player.shotY, Graphics.LEFT | Graphics.TOP);
            }
            else
            {
                g.drawImage(shotImage, cameraX + player.shotX - 16, cameraY + player.shotY, Graphics.LEFT | Graphics.TOP);
            }
        }
        else if (player.shotCounter == 0)
        {
            if (player.shotElement != 2)
            {
                g.drawImage(shotImage, cameraX + player.shotX - 80, cameraY + player.shotY, Graphics.LEFT | Graphics.TOP);
            }
            else
            {
                g.drawImage(shotImage, cameraX + player.shotX - 32, cameraY + player.shotY, Graphics.LEFT | Graphics.TOP);
            }
        }
        else
        {
            if (player.shotElement != 2)
            {
                g.drawImage(shotImage, cameraX + player.shotX - (player.shotDir << 4), cameraY + player.shotY, Graphics.LEFT | Graphics.TOP);
            }
            else
            {
                g.drawImage(shotImage, cameraX + player.shotX, cameraY + player.shotY, Graphics.LEFT | Graphics.TOP);
            }
        }
        
        
        // The offsets are written into player's own fields, so they stay in GameState between
        // calls. Direction 0 puts both copies 16 above, at x -8 and +8, and direction 1 puts them
        // 16 below. Direction 2 puts them 16 to the left, at y -8 and +8, and direction 3 16 to
        // the right. Any other direction keeps the offsets from the previous call.
        if (player.attackKind == 1) 
        { 
            if (player.shotDir == 0) 
            { 
                player.echoAX = -8; 
                player.echoBX = 8; 
                player.echoAY = -16; 
                player.echoBY = -16; 
            } 
            else if (player.shotDir == 1) 
            { 
                player.echoAX = -8; 
                player.echoBX = 8; 
                player.echoAY = 16; 
                player.echoBY = 16; 
            } 
            else if (player.shotDir == 2) 
            { 
                player.echoAX = -16; 
                player.echoBX = -16; 
                player.echoAY = -8; 
                player.echoBY = 8; 
            } 
            else if (player.shotDir == 3) 
            { 
                player.echoAX = 16; 
                player.echoBX = 16; 
                player.echoAY = -8; 
                player.echoBY = 8; 
            } 

            // The first copy gets its own 16 by 16 clip moved by the A offsets. It repeats the
            // main frame choice with those offsets added, so it always matches the player's frame.
            g.setClip(cameraX + player.shotX + player.echoAX, cameraY + player.shotY + player.echoAY, 16, 16);
            if (player.shotCounter == 1)
            {
                if (player.shotElement != 2) 
                {
                    g.drawImage(shotImage, cameraX + player.shotX - 64 + player.echoAX, cameraY + player.shotY + player.echoAY,
                            Graphics.LEFT | Graphics.TOP);
                }
                else 
                {
                    g.drawImage(shotImage, cameraX + player.shotX - 16 + player.echoAX, cameraY + player.shotY + player.echoAY,
                            Graphics.LEFT | Graphics.TOP);
                }
            }
            else if (player.shotCounter == 0)
            {
                if (player.shotElement != 2) 
                {
                    g.drawImage(shotImage, cameraX + player.shotX - 80 + player.echoAX, cameraY + player.shotY + player.echoAY,
                            Graphics.LEFT | Graphics.TOP);
                }
                else 
                {
                    g.drawImage(shotImage, cameraX + player.shotX - 32 + player.echoAX, cameraY + player.shotY + player.echoAY,
                            Graphics.LEFT | Graphics.TOP);
                }
            }
            else
            {
                if (player.shotElement != 2) 
                {
                    g.drawImage(shotImage, cameraX + player.shotX - (player.shotDir << 4) + player.echoAX, cameraY + player.shotY + player.echoAY,
                            Graphics.LEFT | Graphics.TOP);
                }
                else 
                {
                    g.drawImage(shotImage, cameraX + player.shotX + player.echoAX, cameraY + player.shotY + player.echoAY,
                            Graphics.LEFT | Graphics.TOP);
                }
            } 
             
            // The second copy does the same with the B offsets. For directions 0 and 1 it sits 16
            // pixels right of the first copy, and for directions 2 and 3 16 pixels below it.
            g.setClip(cameraX + player.shotX + player.echoBX, cameraY + player.shotY + player.echoBY, 16, 16); 
            if (player.shotCounter == 1) 
            { 
                if (player.shotElement != 2)
                {
                    g.drawImage(shotImage, cameraX + player.shotX - 64 + player.echoBX, cameraY + player.shotY + player.echoBY,
                            Graphics.LEFT | Graphics.TOP);  
                } 
                else
                {
                    g.drawImage(shotImage, cameraX + player.shotX - 16 + player.echoBX, cameraY + player.shotY + player.echoBY,
                            Graphics.LEFT | Graphics.TOP); 
                }
            } 
            else if (player.shotCounter == 0) 
            { 
                if (player.shotElement != 2) 
                {
                    g.drawImage(shotImage, cameraX + player.shotX - 80  + player.echoBX, cameraY + player.shotY + player.echoBY,
                            Graphics.LEFT | Graphics.TOP);  
                } 
                else
                {
                    g.drawImage(shotImage, cameraX + player.shotX - 32 + player.echoBX, cameraY + player.shotY + player.echoBY,
                            Graphics.LEFT | Graphics.TOP); 
                }
            } 
            else 
            { 
                if (player.shotElement != 2) 
                {
                    g.drawImage(shotImage, cameraX + player.shotX - (player.shotDir << 4) + player.echoBX,
                            cameraY + player.shotY + player.echoBY, Graphics.LEFT | Graphics.TOP);  
                }  
                else 
                {
                    g.drawImage(shotImage, cameraX + player.shotX + player.echoBX, cameraY + player.shotY + player.echoBY, 
                            Graphics.LEFT | Graphics.TOP); 
                }
            } 
        } 
    }         


    /**
     * Drops this screen's image references, including the chaserImages array itself, then requests
     * garbage collection. No paint helper may run afterwards: paintChasers would index the null
     * chaserImages, and the others would pass null images to drawImage, which throws a
     * NullPointerException in MIDP.
     */
    public final void releaseImages() 
    {
        dialogImage = null;
        iceImage = null;
        barrelImage = null;
        auraImage = null;
        shooterImage = null;
        
        shooterShotImage = null;
        chaserImages[0] = null;
        chaserImages[1] = null;
        chaserImages = null;
        walkerImage = null;
        dasherImage = null;
        
        fireShotImage = null;
        iceShotImage = null;
        woodShotImage = null;
        spiritImage = null;
        iconStripImage = null;
        villagerImage = null;
        
        treeImage = null;
        splashImage = null;
        sparkImage = null;
        if (goImage != null) 
        {
            goImage = null;
        }
        
        if (resultImage != null) 
        {
            resultImage = null;
        } 
        
        if (pickItem != null)
        {
            pickItem = null;
        }  
        
        if (effectImage != null) 
        {
            effectImage = null;
        }
        
        if (menuKeyImage != null)
        {
            menuKeyImage = null;
        } 
        // System.gc is only a request. The runtime may reclaim the released images at once, later,
        // or not at all.
        System.gc();
    }



	/**
	 * Clears each array slot and then the array, calling System.gc between groups so memory is
	 * freed in steps. It runs from menu entry 3 just before state becomes 1.
	 */
	private void releaseStage() {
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
		if (chasers != null) {
			for (int i = 0; i < chasers.length; i++) {
				chasers[i] = null;
			}
			chasers = null;
		}
		System.gc();
		if (walkers != null) {
			for (int i = 0; i < walkers.length; i++) {
				walkers[i] = null;
			}
			walkers = null;
		}
		System.gc();
		if (dashers != null) {
			for (int i = 0; i < dashers.length; i++) {
				dashers[i] = null;
			}
			dashers = null;
		}
		System.gc();
		if (stageImages != null) {
			for (int i = 0; i < stageImages.length; i++) {
				stageImages[i] = null;
			}
			stageImages = null;
		}
		System.gc();
	}


	// Keeps the player centred while clamping the view to the 640x640 map
	private void updateCamera() {
		// The player's vertical coordinate is read from playerY. With screenWidth 240 the bounds
		// are 120 and 360 - 640 = -280. A playerX of 120 gives 0, playerX -100 gives 220, and -280
		// or less gives 640 - 240 = 400, so cameraX stays within 0 to 400.
		if (player.playerX >= screenWidth / 2) {
			this.cameraX = 0;
		} else if (player.playerX < screenWidth / 2 && player.playerX > 3 * screenWidth / 2 - 640) {
			this.cameraX = screenWidth / 2 - player.playerX;
		} else {
			if (player.playerX <= 3 * screenWidth / 2 - 640) {
				this.cameraX = 640 - screenWidth;
			}
		}
		if (player.playerY >= screenHeight / 2) {
			this.cameraY = 0;
		} else if (player.playerY < screenHeight / 2 && player.playerY > 3 * screenHeight / 2 - 640) {
			this.cameraY = screenHeight / 2 - player.playerY;
		} else {
			if (player.playerY <= 3 * screenHeight / 2 - 640) {
				this.cameraY = 640 - screenHeight;
			}
		}
	}


	protected final void hideNotify() {
		releaseKeys();
	}


	private static boolean isWithin(int x1, int y1, int x2, int y2, int rangeX, int rangeY) {
		// Both bounds are inclusive, so (10,10) against (13,12) with ranges 3 and 2 returns true.
		if (Math.abs(x1 - x2) <= rangeX && Math.abs(y1 - y2) <= rangeY) {
			return true;
		}
		return false;
	}


	protected final void keyPressed(int keyCode) {
		// Codes -6 and -7 are FullCanvas's left and right soft keys.
		int gameAction = this.getGameAction(keyCode);
		if(this.state == 6){
			if(gameAction == Canvas.UP){
				cursor = 0;
				// Up selects sound on at cursor 0, and down selects off at cursor 1.
				midlet.soundOn = true;
			}else if(gameAction == Canvas.DOWN){
				cursor = 1;
				midlet.soundOn = false;
			}else if(gameAction == Canvas.FIRE || keyCode == -6 || keyCode == -7){
				// Leaving puts the menu cursor on entry 1, the sound entry. It also drops the two
				// sound images and saves the settings.
				cursor = 1;
				this.menuImage = ElementMidlet.loadImage("menuWord.png");
				this.state = 19;
				soundImages[0] = null;
				soundImages[1] = null;
				soundImages = null;
				midlet.saveSoundSetting();
			}
		}else if(state == 19){
			// The cursor wraps within 0 to 3: up from 0 goes to 3, and down from 3 goes to 0.
			if (gameAction == Canvas.UP) {
				if (cursor == 0) {
					cursor = 3;
				} else {
					cursor--;
				}
			} else if (gameAction == Canvas.DOWN) {
				if (cursor == 3) {
					cursor = 0;
				} else {
					cursor++;
				}
			} else if (gameAction == Canvas.FIRE || keyCode == -6) {
				if (gameAction == Canvas.FIRE && cursor == 0) {
					// ignoreFireRelease makes keyReleased ignore the release of this same fire press, so it
					// does not act in play. Only entry 0 returns to play, where that release lands.
					ignoreFireRelease = true;
				}
				switch(cursor){
				case 0:
					state = 7;
					break;
				case 1:
					soundImages = new Image[2];
					soundImages[0] = ElementMidlet.loadImage("sound0.png");
					soundImages[1] = ElementMidlet.loadImage("sound1.png");
					state = 6;
					if(midlet.soundOn){
						// The sound screen opens with its cursor on the current setting.
						cursor = 0;
					}else {
						cursor = 1;
					}
					break;
				case 2:
					cursor = 0;
					state = 5;
					break;
				case 3:
					cursor = 0;
					releaseStage();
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
				cursor = 0;
			}
		}else if(this.state == 7){
			if(keyCode == -6){
				releaseKeys();
				cursor = 0;
				this.menuImage = ElementMidlet.loadImage("menuWord.png");
				this.state = 19;
				return;
			}
			// In mode 8, directions set flags that keyReleased clears on release.
			if(player.heroMode == 8){
				switch(gameAction){
				case Canvas.UP:
					player.upHeld = true;
					break;
				case Canvas.LEFT:
					player.leftHeld = true;
					break;
				case Canvas.RIGHT:
					player.rightHeld = true;
					break;
				case Canvas.DOWN:
					player.downHeld = true;
					break;
				case Canvas.FIRE:
					player.fireHeld = true;
					break;
				}
				// The '1' key cycles element 0, 1, 2, 0 and sets effectTimer to 6.
				if(keyCode == Canvas.KEY_NUM1){
					if(player.effectTimer == 0 && player.hasSpirit){
						if(midlet.soundOn){
							midlet.playSound("/res/sound/change.mid", 1);
						}
						player.effectTimer = 6;
						if(player.element == 2){
							player.element = 0;
						}else{
							player.element++;
						}
					}
				}else if(keyCode == Canvas.KEY_NUM3){
					// The '3' key needs a positive bookCount and shotActive false, and
					// it costs one book.
					if(player.effectTimer == 0 && player.hasSpirit && (player.bookCount > 0) && !player.shotActive){
						if(midlet.soundOn){
							midlet.playSound("/res/sound/attack.mid", 2);
						}
						player.bookCount--;
						player.spriteFrame = 20;
						player.attackKind = 2;
						player.effectTimer = 60;
						releaseKeys();
						specialImages = new Image[2];
						specialImages[0] = ElementMidlet.loadImage("unique00.png");
						// The second image follows element + 1, so element 1 loads
						// "unique02.png".
						specialImages[1] = ElementMidlet.loadImage("unique0" + (player.element + 1) + ".png");
						state = 10;
						return;
					}
				}
			}else if(player.heroMode == 11){
				switch(gameAction){
				case Canvas.FIRE:
					ignoreFireRelease= true;
					// Fire leaves mode 11 for mode 8. hasSpirit is set only when level is 0 and
					// dialogId is 1.
					if(level == 0 && player.dialogId == 1){
						player.hasSpirit = true;
						player.talkedToChief = true;
					}
					player.dialogId = 0;
					textIndex = 0;
					player.heroMode = 8;
					break;
				}
			}
		}else if(this.state == 16){
			if(gameAction == Canvas.FIRE || keyCode == -6){
				if(gameAction == Canvas.FIRE){
					ignoreFireRelease = true;
				}
				this.crawlY = 0;
				state = 7;
			}
		}else if(this.state == 17){
			// Keys are ignored until midlet.tick passes 20.
			if (midlet.tick > 20) {
				switch(gameAction){
				case Canvas.LEFT:
					cursor = 0;
					break;
				case Canvas.RIGHT:
					cursor = 1;
					break;
				case Canvas.FIRE:
					ignoreFireRelease = true;
					// Cursor 0 saves and cursor 1 skips saving. Both then free resultImage and
					// return to state 7.
					if(cursor == 0){
						saveGame();
					}
					cursor = 0;
					resultImage = null;
					System.gc();
					state = 7;
					break;
				default:
					if (keyCode == -6) {
						if(cursor == 0){
							saveGame();
						}
						cursor = 0;
						resultImage = null;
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
		if(player.heroMode == 8){
			switch(this.getGameAction(keyCode)){
			case Canvas.UP:
				player.upHeld = false;
				return;
			case Canvas.LEFT:
				player.leftHeld = false;
				return;
			case Canvas.RIGHT:
				player.rightHeld = false;
				return;
			case Canvas.DOWN:
				player.downHeld = false;
				return;
			case Canvas.FIRE:
				// A fire release that closed a menu does not shoot
				if(ignoreFireRelease){
					ignoreFireRelease = false;
					return;
				}
				player.fireHeld = false;
				// A launch needs shotActive false and effectTimer 0. Setting shotActive stops a second launch
				// on the next release.
				if(!player.shotActive && player.effectTimer == 0){
					player.shotActive = true;
					player.shotDir = player.facing;
					player.shotElement = player.element;

					// Spawn position and velocity depend on the facing direction
					if(player.shotDir == 0){
					player.shotX = player.playerX + 4;
					player.shotY = player.playerY;
					player.shotDx = 0;
					player.shotDy = -6;
					}
					else if(player.shotDir == 1){
						player.shotX = player.playerX + 4;
						player.shotY = player.playerY + 16;
						player.shotDx = 0;
						player.shotDy = 6;
					}
					else if(player.shotDir == 2){
						player.shotX = player.playerX - 12;
						player.shotY = player.playerY + 16;
						player.shotDx = -6;
						player.shotDy = 0;
					}
					else if(player.shotDir == 3){
						player.shotX = player.playerX + 20;
						player.shotY = player.playerY + 16;
						player.shotDx = 6;
						player.shotDy = 0;
					}

					// A bonus needs shotCounter above 8 and a positive soul count for its element,
					// which is then reduced by one. shotCounter is reset to 8 in every case.
					if(player.shotCounter <= 8){
						player.attackKind = 0;
					}else{
						if(player.soulCounts[player.shotElement] >= 1){
							player.attackKind = 1;
							player.soulCounts[player.shotElement]--;
						}else{
							player.attackKind = 0;
						}
					}
					player.shotCounter = 8;
				}
				return;
			}
		}
		}
	}


	
	/**
	 * Lays out the stage chosen by level in a fixed order. Images are read while the resource is
	 * open, then spawn and GameState are reset, then entities are built, then objects and
	 * villagers are placed. The last two steps stamp tileGrid as they go. The shared spawn for
	 * levels 0 to 2 is set before the per-level branch, so levels 3 and 4 can overwrite it there.
	 */
	public final void loadStage() {
	
		
		// Opens the per-level resource; level 3, for example, opens "stage/stage3". The image loop
		// below reads from it, so releaseResources must stay after that loop.
		midlet.loadResourceFile("stage/stage"+level);
		// Comes between opening the resource and the first loadImage call. This keeps the same
		// open, prepare, load, close order for every level.
		ElementMidlet.loadTileMap();
	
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
		 for (int i = 0; i < stageImages.length; i++) {
		    stageImages[i] = ElementMidlet.packImage(i + 1);
		 }
		 
		 // Closed before any entity is built. Nothing after this point reads from the stage
		 // resource.
		 midlet.releaseResources();
		
		stageCounter = 0;
				
			// Level 0 leaves player.hasSpirit unchanged. Every other level sets it to true on
			// load.
			if (level != 0)
			{
				player.hasSpirit = true;
			}
				
			// Levels 0 to 2 share this spawn; levels 3 and 4 get theirs in the branches below.
			// Position and spawn are assigned together, so playerX/playerY start equal to safeX/safeY.
			// On a 240 by 320 screen this gives (8 - 400, 600 - 320) = (-392, 280).
			if (level < 3) {
				player.playerX = player.safeX = 8 + (this.screenWidth-640);
				player.playerY = player.safeY = 600 + (this.screenHeight-640);
			}
	
		// Sets the level's tile numbers in both GameState and this class so the two copies agree.
		// Level 0 also ties levelHeight to the real screen height.
		if (level == 0) {
			player.passLimit = 19;
			passLimit = 19;
		    waterTile = 22;		    
		    levelHeight = screenHeight;
		} else if (level == 1) {
			// Levels 1 and 2 leave spawn as set by the level < 3 test above. They differ from each
			// other only in passLimit (1 versus 7).
			player.passLimit = 1;
			passLimit = 1;
		    waterTile = 1000;		    
		} else if (level == 2) {
			player.passLimit = 7;
			passLimit = 7;
		    waterTile = 1000;		    
		} else if (level == 3) {
			player.passLimit = 7;
			passLimit = 7;
		    waterTile = 8;
		    // Level 3 skipped the shared spawn above, so its start is set here from the literal
		    // (32, 592), shifted by the screen difference.
		    player.safeX = player.playerX = 32 + (this.screenWidth-640);
    		player.safeY = player.playerY = 592 + (this.screenHeight-640);
		} else if (level == 4) {
			player.passLimit = 11;
			passLimit = 11;
		    waterTile = 12;		    
		    // Level 4 starts near the top of the layout at literal (32, 16). On a 240 by 320
		    // screen that is (-368, -304).
		    player.safeX = player.playerX = 32 + (this.screenWidth-640);
    		player.safeY = player.playerY = 16 + (this.screenHeight-640);
		}


		player.heroMode = 8;

		// Clears the per-stage counters. With heroMode set to 8 just above, every stage starts from
		// the same values whatever the previous stage left.
		player.resetFlag = 0;
		player.invincibleTimer = 0;
		player.shotDy = 0;
		player.shotDx = 0;
		player.shotDir = 0;
		player.shotY = 0;
		player.shotX = 0;
		// All these flags restart as false, so none of them carries over from the previous stage.
		player.villagersFreed = false;
		player.talkedToChief = false;
		player.fireHeld = false;
		player.shotActive = false;

		player.rightHeld = false;
		player.leftHeld = false;
		player.downHeld = false;
		player.upHeld = false;
	
		// Index and counter fields also restart at 0, including effectTimer, element, bossHealth and
		// maxLevel.
		player.effectTimer = 0;
		player.shotElement = 0;
		player.element = 0;
		player.attackKind = 0;
		player.shotCounter = 0;
		player.frozenCount = 0;
		player.itemCount = 0;
		player.bossHealth = 0;
		player.enemyCount = 0;
		player.maxLevel = 0;

		// Every frozenTiles row becomes -1, -1, 0. Each row therefore needs at least 3 entries.
		for (int i = 0; i < player.frozenTiles.length; i++) {
			player.frozenTiles[i][0] = -1;
			player.frozenTiles[i][1] = -1;
			player.frozenTiles[i][2] = 0;
		}
		
		// Only level 0 has a rock, and the cell under it gets 50 added in tileGrid. On a
		// 240-wide, 320-tall screen, rockY = 288 - 320 = -32 gives row (640 - 320 - 32) / 16 =
		// 18. rockX = 192 - 400 = -208 gives column (640 - 240 - 208) / 16 = 12. So cell
		// [18][12] is marked on any screen size.
		if (level == 0) { 
			rockX = 192 + (this.screenWidth-640);
			this.rockY = 288 + (this.screenHeight-640);
			this.rockHits = 0;
 			ElementMidlet.tileGrid[(640 - screenHeight + this.rockY) / 16][(640 - screenWidth + rockX) / 16] += 50;
			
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
			
			enemies[5].x = enemies[5].waypoints[0] = 320 + (this.screenWidth-640);
			enemies[5].y = enemies[5].waypoints[1] = 144 + (this.screenHeight-640);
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
			
			this.chasers = new BulletSprite[4];
			// Level 0 chasers get form 0 explicitly as they are created. The level-4 loop does
			// not set form.
			for (int index = 0; index < this.chasers.length; ++index) {
				this.chasers[index] = new BulletSprite(120);
				chasers[index].form = 0;
		 }
			    
			chasers[0].x = 16 + (this.screenWidth-640);
			chasers[0].y = 144 + (this.screenHeight-640);
			// Bullets store only a position; unlike enemies they get no second point here.
			chasers[1].x = 256 + (this.screenWidth-640); 
			chasers[1].y = 64 + (this.screenHeight-640); 
			chasers[2].x = 400 + (this.screenWidth-640); 
			chasers[2].y = 240 + (this.screenHeight-640); 
			chasers[3].x = 576 + (this.screenWidth-640); 
			chasers[3].y = 480 + (this.screenHeight-640); 
									    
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

				this.enemies = new Enemy[8];
				// Level 1 has eight enemies, all constructed with 120.
				for (int index = 0; index < this.enemies.length; ++index) {
					this.enemies[index] = new Enemy(120);
			}
            
				enemies[0].x = enemies[0].waypoints[0] = 80 + (this.screenWidth-640);
				enemies[0].y = enemies[0].waypoints[1] = 64 + (this.screenHeight-640);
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
							
			    this.walkers = new Ball[13];
				// Each Ball gets the midlet and passLimit 1, matching the player.passLimit that
				// level 1 set earlier.
				for (int index = 0; index < this.walkers.length; ++index) {
					this.walkers[index] = new Ball(this.midlet, 120);
					walkers[index].passLimit = 1;
				}
			
				walkers[0].x = 112+ (this.screenWidth-640);
				walkers[0].y = 64+ (this.screenHeight-640);
				walkers[1].x = 224+ (this.screenWidth-640);
				walkers[1].y = 80+ (this.screenHeight-640);
			
				walkers[2].x = 368+ (this.screenWidth-640);
				walkers[2].y = 160+ (this.screenHeight-640);
			
				walkers[3].x = 496+ (this.screenWidth-640);
				walkers[3].y = 160+ (this.screenHeight-640);

				walkers[4].x = 288+ (this.screenWidth-640);
				walkers[4].y = 592+ (this.screenHeight-640);

				walkers[5].x = 608+ (this.screenWidth-640);
				walkers[5].y = 96+ (this.screenHeight-640);

				walkers[6].x = 96+ (this.screenWidth-640);
				walkers[6].y = 256+ (this.screenHeight-640);
			
				walkers[7].x = 208+ (this.screenWidth-640);
				walkers[7].y = 256+ (this.screenHeight-640);
			
				walkers[8].x = 352+ (this.screenWidth-640);
				walkers[8].y = 336+ (this.screenHeight-640);
			
				walkers[9].x = 480+ (this.screenWidth-640);
				walkers[9].y = 272+ (this.screenHeight-640);

				walkers[10].x = 400+ (this.screenWidth-640);
				walkers[10].y = 496+ (this.screenHeight-640);
			
				walkers[11].x = 48+ (this.screenWidth-640);
				walkers[11].y = 368+ (this.screenHeight-640);
			
				walkers[12].x = 96+ (this.screenWidth-640);
				walkers[12].y = 512+ (this.screenHeight-640);		
			
		} else if (level == 2) {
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
				
				this.walkers = new Ball[12];
				// Twelve walkers, each with passLimit 7 to match level 2's player.passLimit.
				for (int index = 0; index < this.walkers.length; ++index) {
					this.walkers[index] = new Ball(this.midlet, 240);
					walkers[index].passLimit = 7;
				}
				
				// Ball positions, like all others, are literals in the 640 layout plus the screen
				// difference. Ball 0 is at (80, 48).
				walkers[0].x = 80 + (this.screenWidth-640);
				walkers[0].y = 48 + (this.screenHeight-640);
				walkers[1].x = 16 + (this.screenWidth-640);
				walkers[1].y = 128 + (this.screenHeight-640);
				walkers[2].x = 576 + (this.screenWidth-640);
				walkers[2].y = 96 + (this.screenHeight-640);
				walkers[3].x = 80 + (this.screenWidth-640);
				walkers[3].y = 304 + (this.screenHeight-640);
				walkers[4].x = 272 + (this.screenWidth-640);
				walkers[4].y = 304 + (this.screenHeight-640);
				walkers[5].x = 320 + (this.screenWidth-640);
				walkers[5].y = 336 + (this.screenHeight-640);
				walkers[6].x = 432 + (this.screenWidth-640);
				walkers[6].y = 336 + (this.screenHeight-640);
				walkers[7].x = 96 + (this.screenWidth-640);
				walkers[7].y = 384 + (this.screenHeight-640);
				walkers[8].x = 480 + (this.screenWidth-640);
				walkers[8].y = 400 + (this.screenHeight-640);
				walkers[9].x = 448 + (this.screenWidth-640);
				walkers[9].y = 496 + (this.screenHeight-640);
				walkers[10].x = 560 + (this.screenWidth-640);
				walkers[10].y = 480 + (this.screenHeight-640);
				walkers[11].x = 464+ (this.screenWidth-640);
				walkers[11].y = 144+ (this.screenHeight-640);

		} else if (level == 3) {
				this.enemies = new Enemy[13];
				// Level 3 has thirteen enemies, constructed with 240.
				for (int i = 0; i < this.enemies.length; ++i) {
					this.enemies[i] = new Enemy(240);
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
				
			      this.walkers = new Ball[10];
				// Ten walkers with passLimit 7, the same value level 2 uses, because level 3 also
				// sets passLimit 7.
				for (int i = 0; i < this.walkers.length; ++i) {
					this.walkers[i] = new Ball(this.midlet, 240);
					walkers[i].passLimit = 7;
				}

				walkers[0].x = 336 + (this.screenWidth-640);
				walkers[0].y = 80 + (this.screenHeight-640); 
				
				walkers[1].x = 144 + (this.screenWidth-640);
				walkers[1].y = 96 + (this.screenHeight-640);
				
				walkers[2].x = 608 + (this.screenWidth-640);
				walkers[2].y = 96 + (this.screenHeight-640);
				
				walkers[3].x = 560 + (this.screenWidth-640);
				walkers[3].y = 208 + (this.screenHeight-640);
				
				walkers[4].x = 368 + (this.screenWidth-640);
				walkers[4].y = 240 + (this.screenHeight-640);
				
				walkers[5].x = 240 + (this.screenWidth-640);
				walkers[5].y = 304 + (this.screenHeight-640);
				
				walkers[6].x = 496 + (this.screenWidth-640);
				walkers[6].y = 336 + (this.screenHeight-640);
				
				walkers[7].x = 128 + (this.screenWidth-640);
				walkers[7].y = 448 + (this.screenHeight-640);
				
				walkers[8].x = 208 + (this.screenWidth-640);
				walkers[8].y = 448 + (this.screenHeight-640);
				
				walkers[9].x = 16 + (this.screenWidth-640);
				walkers[9].y = 464 + (this.screenHeight-640);
				

		} else if (level == 4) {
				this.enemies = new Enemy	[5];
				// Level 4 has five enemies. Several of its positions are not multiples of 16, for
				// example (46, 392).
				for (int i = 0; i < this.enemies.length; ++i) {
					this.enemies[i] = new Enemy(240);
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

				// Enemies are never stamped into tileGrid, so off-grid values such as (46, 392) to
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

				
				this.chasers = new BulletSprite[3];
				// Three chasers constructed with 240. They get positions only and keep whatever
				// form the constructor leaves.
				for (int i = 0; i < this.chasers.length; ++i) {
					this.chasers[i] = new BulletSprite(240);
			 }
			    
				chasers[0].x = 135 + (this.screenWidth-640);
				chasers[0].y = 99 + (this.screenHeight-640);
				chasers[1].x = 367 + (this.screenWidth-640); 
				chasers[1].y = 119 + (this.screenHeight-640); 
				chasers[2].x = 496 + (this.screenWidth-640); 
				chasers[2].y = 112 + (this.screenHeight-640); 
				
			    this.walkers = new Ball[5];
				// Five walkers with passLimit 11, level 4's value from player.passLimit.
				for (int i = 0; i < this.walkers.length; ++i) {
					this.walkers[i] = new Ball(this.midlet, 240);
					walkers[i].passLimit = 11;
				}
				
				walkers[0].x = 384 + (this.screenWidth-640);
				walkers[0].y = 32 + (this.screenHeight-640);
				
				walkers[1].x = 192 + (this.screenWidth-640);
				walkers[1].y = 192 + (this.screenHeight-640);
				
				walkers[2].x = 304 + (this.screenWidth-640);
				walkers[2].y = 272 + (this.screenHeight-640);
				
				walkers[3].x = 368 + (this.screenWidth-640);
				walkers[3].y = 192 + (this.screenHeight-640);
				
				walkers[4].x = 528 + (this.screenWidth-640);
				walkers[4].y = 272 + (this.screenHeight-640);

			    // Eight dashers at off-grid spots with literal y between 333 and 434. Each start
			    // is also stored as home.
			    this.dashers = new Dasher[8];
				for (int i = 0; i < this.dashers.length; ++i) {
					this.dashers[i] = new Dasher(240);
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

		if (level == 0) { 
			// Each barrels row holds x, y and type. Across all levels the types used are -1,
			// 0, 1, 2, 3 and 5. The fourth column is filled after the level switch.
			barrels[0][0] = 16 + (this.screenWidth-640);
			barrels[0][1] = 96 + (this.screenHeight-640);
			barrels[0][2] = 1;

		    barrels[1][0] = 16 + (this.screenWidth-640);
		    barrels[1][1] = 208 + (this.screenHeight-640);
		    barrels[1][2] = -1;

		    barrels[2][0] = 112 + (this.screenWidth-640);
		    barrels[2][1] = 496 + (this.screenHeight-640);
		    barrels[2][2] = 1;

		    barrels[3][0] = 176 + (this.screenWidth-640);
		    barrels[3][1] = 64 + (this.screenHeight-640);
		    barrels[3][2] = -1;

		    // Rows 3 and 4 share x = 176 with y 64 and 80. They land in adjacent cells, column 11
		    // at rows 4 and 5, each getting its own +100.
		    barrels[4][0] = 176 + (this.screenWidth-640);
		    barrels[4][1] = 80 + (this.screenHeight-640);
		    barrels[4][2] = 5;

		    barrels[5][0] = 528 + (this.screenWidth-640);
		    barrels[5][1] =48 + (this.screenHeight-640);
		    barrels[5][2] = -1;

		    barrels[6][0] = 416 + (this.screenWidth-640);
		    barrels[6][1] = 400 + (this.screenHeight-640);
		    barrels[6][2] = 5;

		    barrels[7][0] = 608 + (this.screenWidth-640);
		    barrels[7][1] = 336 + (this.screenHeight-640);
		    barrels[7][2] = 3;

		    barrels[8][0] = 592 + (this.screenWidth-640);
		    barrels[8][1] = 528 + (this.screenHeight-640);
		    barrels[8][2] = 5;

		    barrels[9][0] = 592 + (this.screenWidth-640);
		    barrels[9][1] = 560 + (this.screenHeight-640);
		    barrels[9][2] = 2;

		    barrels[10][0] = 560 + (this.screenWidth-640);
		    barrels[10][1] = 592 + (this.screenHeight-640);
		    barrels[10][2] = 3;

		    barrels[11][0] = 288 + (this.screenWidth-640);
		    barrels[11][1] = 176 + (this.screenHeight-640);
		    barrels[11][2] = -1;
		    
		} else if (level == 1) {
		
			// Level 1 fills the same twelve rows. Every level from 0 to 4 writes slots 0 to 11, so
			// no row keeps coordinates from the previous stage.
			barrels[0][0] = 80 + (this.screenWidth-640);
			barrels[0][1] = 16 + (this.screenHeight-640);
			barrels[0][2] = 1;

		    barrels[1][0] = 608 + (this.screenWidth-640);
		    barrels[1][1] = 64 + (this.screenHeight-640);
		    barrels[1][2] = 2;

		    barrels[2][0] = 464 + (this.screenWidth-640);
		    barrels[2][1] = 432 + (this.screenHeight-640);
		    barrels[2][2] = 1;

		    barrels[3][0] = 160 + (this.screenWidth-640);
		    barrels[3][1] = 240 + (this.screenHeight-640);
		    barrels[3][2] = -1;

		    barrels[4][0] = 320 + (this.screenWidth-640);
		    barrels[4][1] = 304 + (this.screenHeight-640);
		    barrels[4][2] = 3;

		    barrels[5][0] = 448 + (this.screenWidth-640);
		    barrels[5][1] = 288 + (this.screenHeight-640);
		    barrels[5][2] = -1;

		    barrels[6][0] = 560 + (this.screenWidth-640);
		    barrels[6][1] = 272 + (this.screenHeight-640);
		    barrels[6][2] = 3;

		    barrels[7][0] = 16 + (this.screenWidth-640);
		    barrels[7][1] = 368 + (this.screenHeight-640);
		    barrels[7][2] = 1;
			    
			barrels[8][0] = 112 + (this.screenWidth-640);
			barrels[8][1] = 384 + (this.screenHeight-640);
			barrels[8][2] = 5;

		    barrels[9][0] = 336 + (this.screenWidth-640);
		    barrels[9][1] = 496 + (this.screenHeight-640);
		    barrels[9][2] = 2;

		    barrels[10][0] = 256 + (this.screenWidth-640);
		    barrels[10][1] = 512 + (this.screenHeight-640);
		    barrels[10][2] = 5;

		    barrels[11][0] = 400 + (this.screenWidth-640);
		    barrels[11][1] = 608 + (this.screenHeight-640);
		    barrels[11][2] = -1; 
		    
		} else if (level == 2) {
			// Level 2's objects use the same x, y, type layout.
			barrels[0][0] = 48 + (this.screenWidth-640);
			barrels[0][1] = 48 + (this.screenHeight-640);
			barrels[0][2] = 1;

		    barrels[1][0] = 144 + (this.screenWidth-640);
		    barrels[1][1] = 128 + (this.screenHeight-640);
		    barrels[1][2] = 3;

		    barrels[2][0] = 544 + (this.screenWidth-640);
		    barrels[2][1] = 192 + (this.screenHeight-640);
		    barrels[2][2] = -1;

		    barrels[3][0] = 592 + (this.screenWidth-640);
		    barrels[3][1] = 304 + (this.screenHeight-640);
		    barrels[3][2] = 5;

		    barrels[4][0] = 32 + (this.screenWidth-640);
		    barrels[4][1] = 304 + (this.screenHeight-640);
		    barrels[4][2] =5;

		    barrels[5][0] = 160 + (this.screenWidth-640);
		    barrels[5][1] = 384 + (this.screenHeight-640);
		    barrels[5][2] = 3;

		    barrels[6][0] = 608 + (this.screenWidth-640);
		    barrels[6][1] = 384 + (this.screenHeight-640);
		    barrels[6][2] = 2;

		    barrels[7][0] = 80 + (this.screenWidth-640);
		    barrels[7][1] =528 + (this.screenHeight-640);
		    barrels[7][2] = -1;
					
			barrels[8][0] = 192 + (this.screenWidth-640);
			barrels[8][1] = 544 + (this.screenHeight-640);
			barrels[8][2] = 1;

		    barrels[9][0] = 464 + (this.screenWidth-640);
		    barrels[9][1] = 576 + (this.screenHeight-640);
		    barrels[9][2] = -1;

		    barrels[10][0] = 592 + (this.screenWidth-640);
		    barrels[10][1] = 576 + (this.screenHeight-640);
		    barrels[10][2] = 5;

		    // The only row in any level with type 0.
		    barrels[11][0] = 240 + (this.screenWidth-640);
		    barrels[11][1] = 608 + (this.screenHeight-640);
		    barrels[11][2] = 0;
		    
		} else if (level == 3) {
			// Level 3 objects.
			barrels[0][0] = 176 + (this.screenWidth-640);
			barrels[0][1] = 48 + (this.screenHeight-640);
			barrels[0][2] = 2;

		    // x = 624 is the rightmost object position: 624 / 16 = 39. tileGrid rows therefore need
		    // at least 40 columns.
		    barrels[1][0] = 624 + (this.screenWidth-640);
		    barrels[1][1] = 64 + (this.screenHeight-640);
		    barrels[1][2] = 1;

		    barrels[2][0] = 32 + (this.screenWidth-640);
		    barrels[2][1] = 96 + (this.screenHeight-640);
		    barrels[2][2] = 1;

		    barrels[3][0] = 416 + (this.screenWidth-640);
		    barrels[3][1] = 112 + (this.screenHeight-640);
		    barrels[3][2] = 5;

		    barrels[4][0] = 240 + (this.screenWidth-640);
		    barrels[4][1] = 240 + (this.screenHeight-640);
		    barrels[4][2] =3;

		    barrels[5][0] = 272 + (this.screenWidth-640);
		    barrels[5][1] = 288 + (this.screenHeight-640);
		    barrels[5][2] = -1;

		    barrels[6][0] = 80 + (this.screenWidth-640);
		    barrels[6][1] = 448 + (this.screenHeight-640);
		    barrels[6][2] = 1;
					
			barrels[7][0] = 560 + (this.screenWidth-640);
			barrels[7][1] = 432 + (this.screenHeight-640);
			barrels[7][2] = 5;

		    barrels[8][0] = 576 + (this.screenWidth-640);
		    barrels[8][1] = 528 + (this.screenHeight-640);
		    barrels[8][2] = 5;

		    barrels[9][0] = 144 + (this.screenWidth-640);
		    barrels[9][1] = 176 + (this.screenHeight-640);
		    barrels[9][2] = 3;

		    barrels[10][0] = 144 + (this.screenWidth-640);
		    barrels[10][1] = 288 + (this.screenHeight-640);
		    barrels[10][2] = -1;

		    barrels[11][0] = 16 + (this.screenWidth-640);
		    barrels[11][1] = 496 + (this.screenHeight-640);
		    barrels[11][2] = -1;
		    
		} else if (level == 4) {
			// Level 4 starts with a type -1 object at (320, 32), in cell row 2, column 20.
			barrels[0][0] = 320 + (this.screenWidth-640);
			barrels[0][1] = 32 + (this.screenHeight-640);
			barrels[0][2] = -1;

		    barrels[1][0] = 544 + (this.screenWidth-640);
		    barrels[1][1] = 128 + (this.screenHeight-640);
		    barrels[1][2] = 3;

		    barrels[2][0] = 16 + (this.screenWidth-640);
		    barrels[2][1] = 192 + (this.screenHeight-640);
		    barrels[2][2] = 3;

		    barrels[3][0] = 48 + (this.screenWidth-640);
		    barrels[3][1] = 224 + (this.screenHeight-640);
		    barrels[3][2] = -1;

		    barrels[4][0] = 256 + (this.screenWidth-640);
		    barrels[4][1] = 240 + (this.screenHeight-640);
		    barrels[4][2] =-1;

		    barrels[5][0] = 496 + (this.screenWidth-640);
		    barrels[5][1] = 224 + (this.screenHeight-640);
		    barrels[5][2] = -1;

		    barrels[6][0] = 48 + (this.screenWidth-640);
		    barrels[6][1] = 576 + (this.screenHeight-640);
		    barrels[6][2] = 2;
					
			barrels[7][0] = 80 + (this.screenWidth-640);
			barrels[7][1] = 576 + (this.screenHeight-640);
			barrels[7][2] = 1;

		    barrels[8][0] = 16 + (this.screenWidth-640);
		    barrels[8][1] = 592 + (this.screenHeight-640);
		    barrels[8][2] = 1;

		    barrels[9][0] = 256 + (this.screenWidth-640);
		    barrels[9][1] = 592 + (this.screenHeight-640);
		    barrels[9][2] = 5;

		    barrels[10][0] = 384 + (this.screenWidth-640);
		    barrels[10][1] = 608 + (this.screenHeight-640);
		    barrels[10][2] = 5;

		    barrels[11][0] = 560 + (this.screenWidth-640);
		    barrels[11][1] = 608 + (this.screenHeight-640);
		    barrels[11][2] = 3;
		}
		
		// Runs for every level. Column 3 of each row becomes 200, and the cell under each object
		// gets 100 added. The conversion undoes the screen shift. Level 0 row 7 has x = 608 - 400
		// = 208 on a 240-wide screen, and (640 - 240 + 208) / 16 = 38. Its y = 336 - 320 = 16 on a
		// 320-tall screen gives (640 - 320 + 16) / 16 = 21.
		for (int i = 0; i < barrels.length; ++i) {
			// The marks use +=, so values add up in a shared cell; a barrel over a villager cell
			// would gain 150. Calling loadStage again without reloading tileGrid would add all the
			// marks a second time.
			barrels[i][3] = 200;
			ElementMidlet.tileGrid[(640 - screenHeight + barrels[i][1]) / 16][(640 - screenWidth + barrels[i][0]) / 16] += 100;
		}
		
		if (level == 0) { 
		    // Each villager is x, y for the top of a two-cell column. Level 0 row 2 sits at
		    // literal y 0, so it covers cell rows 0 and 1 of column 14.
		    villagers[0][0] = 16 + (this.screenWidth-640);
		    villagers[0][1] = 16 + (this.screenHeight-640);
		    villagers[1][0] = 96 + (this.screenWidth-640);
		    villagers[1][1] = 416 + (this.screenHeight-640);
		    villagers[2][0] = 224 + (this.screenWidth-640);
		    villagers[2][1] = 0 + (this.screenHeight-640);
		    villagers[3][0] = 576 + (this.screenWidth-640);
		    villagers[3][1] = 16 + (this.screenHeight-640);
		    villagers[4][0] = 608 + (this.screenWidth-640);
		    villagers[4][1] = 592 + (this.screenHeight-640);
		    
		} else if (level == 1) {
		
		    // Row 4 at y 608 covers rows 38 and 39 through the +1 below, so tileGrid needs at least
		    // 40 rows.
		    villagers[0][0] = 144 + (this.screenWidth-640);
		    villagers[0][1] = 0 + (this.screenHeight-640);
		    villagers[1][0] = 608 + (this.screenWidth-640);
		    villagers[1][1] = 0 + (this.screenHeight-640);
		    villagers[2][0] = 0 + (this.screenWidth-640);
		    villagers[2][1] = 240 + (this.screenHeight-640);
		    villagers[3][0] = 528 + (this.screenWidth-640);
		    villagers[3][1] = 272 + (this.screenHeight-640);
			villagers[4][0] = 512 + (this.screenWidth-640);
			villagers[4][1] = 608 + (this.screenHeight-640);
			    
		} else if (level == 2) {

		    villagers[0][0] = 208  + (this.screenWidth-640);
		    villagers[0][1] = 64  + (this.screenHeight-640);
		    villagers[1][0] = 608 + (this.screenWidth-640);
		    villagers[1][1] = 64 + (this.screenHeight-640);
		    villagers[2][0] = 0  + (this.screenWidth-640);
		    villagers[2][1] = 160  + (this.screenHeight-640);
		    villagers[3][0] = 96 + (this.screenWidth-640);
		    villagers[3][1] = 192  + (this.screenHeight-640);
			villagers[4][0] = 512 + (this.screenWidth-640);
			villagers[4][1] = 560 + (this.screenHeight-640);
			    
		} else if (level == 3) {

		    villagers[0][0] = 608  + (this.screenWidth-640);
		    villagers[0][1] = 0  + (this.screenHeight-640);
		    villagers[1][0] = 128 + (this.screenWidth-640);
		    villagers[1][1] = 48 + (this.screenHeight-640);
		    villagers[2][0] = 576  + (this.screenWidth-640);
		    villagers[2][1] = 224 + (this.screenHeight-640);
		    villagers[3][0] = 608 + (this.screenWidth-640);
		    villagers[3][1] = 400  + (this.screenHeight-640);
			villagers[4][0] = 16 + (this.screenWidth-640);
			villagers[4][1] = 400 + (this.screenHeight-640);
			    
		} else if (level == 4) {
	
		    villagers[0][0] = 16  + (this.screenWidth-640);
		    villagers[0][1] = 64  + (this.screenHeight-640);
		    villagers[1][0] = 416  + (this.screenWidth-640);
		    villagers[1][1] = 64  + (this.screenHeight-640);
		    villagers[2][0] = 608  + (this.screenWidth-640);
		    villagers[2][1] = 224  + (this.screenHeight-640);
		    villagers[3][0] = 592 + (this.screenWidth-640);
		    villagers[3][1] = 576 + (this.screenHeight-640);
			villagers[4][0] = 176 + (this.screenWidth-640);
			villagers[4][1] = 272 + (this.screenHeight-640); 
			    
		}
		
		// Column 2 of every villager row is reset to 0 on each load, then both of the villager's
		// cells get 50 added.
		for (int i = 0; i < villagers.length; ++i) {
			villagers[i][2] = 0;
			ElementMidlet.tileGrid[(640 - screenHeight + villagers[i][1]) / 16][(640 - screenWidth + villagers[i][0]) / 16] += 50;
			// The second cell is directly below in the same column. A villager's top must
			// therefore sit at least one row above the last row of tileGrid.
			ElementMidlet.tileGrid[(640 - screenHeight + villagers[i][1]) / 16 + 1][(640 - screenWidth + villagers[i][0]) / 16] += 50;
		    } 
	}



    /**
     * All game logic runs inside paint, so game speed follows how often the canvas is repainted.
     */
    protected final void paint(Graphics g) {
        // Used for every drawString below.
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        if (state == 7) {
            updateCamera();
            update:
            {
                // Any break update skips movement and updateGame for this frame, but the enemy
                // updates after the block still run.
                if (player.heroMode == 8) {
                    // Progression requires lives above 0, so a player at zero lives falls through
                    // to the death branch instead of finishing the level.
                    if (player.extraLives >= 0 && player.health > 0) {
                        // Level 0 also needs player.hasSpirit, levels 1 and 2 advance at once, level
                        // 3 spawns a boss first, and level 4 waits for boss2 to be defeated.
                        if (villagers[0][2] >= 3 && villagers[1][2] >= 3 && villagers[2][2] >= 3
                                && villagers[3][2] >= 3 && villagers[4][2] >= 3) {
                            player.villagersFreed = true;
                        }
                        if (player.villagersFreed) {
                            if (level == 0) {
                                if (player.hasSpirit) {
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
                                    // a break. A later frame advances once boss.dead is set.
                                    if (boss == null) {
                                        boss = new Boss(midlet);
                                        bossFrames = new Image[2];
                                        for (int i = 0; i < bossFrames.length; i++) {
                                            bossFrames[i] = ElementMidlet.loadImage("boss0" + i + ".png");
                                        }
                                    } else if (boss.dead) {
                                        level++;
                                        showResult();
                                        state = 17;
                                        break update;
                                    }
                                } else if (level == 4 && boss2 != null && boss2.dead) {
                                    // Level 4 ends: images are released, midlet.tick restarts so
                                    // the ending text timing begins at zero, the victory image is
                                    // loaded, and state 18 shows the ending.
                                    releaseStage();
                                    midlet.tick = 0;
                                    victoryImage = ElementMidlet.loadImage("victory.png");
                                    state = 18;
                                    break update;
                                }
                            }
                        }
                    }
                    // Death setup: frame 21 is the death pose, and stateTimer 40 counts frames
                    // until the heroMode 13 branch chooses between a continue and failure.
                    if (player.health <= 0) {
                        player.spriteFrame = 21;
                        player.invincibleTimer = 0;
                        player.stateTimer = 40;
                        player.effectTimer = 0;
                        releaseKeys();
                        player.heroMode = 13;
                    } else {
                        //记录安全位置
                        if ((player.playerX + 4) % 16 == 0 && (player.playerY + 16) % 16 == 0
                                && ElementMidlet.tileGrid[(player.playerY + 16 + (640 - screenHeight)) / 16][(player.playerX + 4 + (640 - screenWidth)) / 16] != waterTile
                                && ElementMidlet.tileGrid[(player.playerY + 16 + (640 - screenHeight)) / 16][(player.playerX + 4 + (640 - screenWidth)) / 16] != -1) {
                            // A safe position is stored only when the 16x16 foot box at playerX+4,
                            // playerY+16 sits exactly on one tile whose value is neither
                            // waterTile nor -1. The row is (playerY+16+640-screenHeight)/16; for
                            // example, screenHeight 320 and playerY 0 give row 21.
                            player.safeX = player.playerX;
                            player.safeY = player.playerY;
                        }
                        // Movement happens only while not attacking (effectTimer 0). The first set flag
                        // of upHeld, downHeld, leftHeld or rightHeld wins; it sets facing to 0
                        // to 3 and steps 4 pixels.
                        if (player.effectTimer == 0) {
                            if (player.upHeld) {
                                player.facing = 0;
                                if ((player.playerY + 16) % 16 != 0
                                        || (player.playerY + 16 + (640 - screenHeight)) / 16 >= 2
                                        && ((player.playerX + 4 + (640 - screenWidth)) % 16 == 0
                                        ? ElementMidlet.tileGrid[(player.playerY + 16 + (640 - screenHeight)) / 16 - 1][(player.playerX + 4 + (640 - screenWidth)) / 16] <= player.passLimit
                                        : ElementMidlet.tileGrid[(player.playerY + 16 + (640 - screenHeight)) / 16 - 1][(player.playerX + 4 + (640 - screenWidth)) / 16] <= player.passLimit
                                        && ElementMidlet.tileGrid[(player.playerY + 16 + (640 - screenHeight)) / 16 - 1][(player.playerX + 4 + (640 - screenWidth)) / 16 + 1] <= player.passLimit)) {
                                    // Moving up is free while the box is between tile rows. When
                                    // aligned, the row above must be at least row 1 and each tile
                                    // it overlaps must be at most player.passLimit, the passable
                                    // limit. If playerX+4 is not a multiple of 16, the box spans
                                    // two columns and both are tested.
                                    player.playerY -= 4;
                                }
                            } else if (player.downHeld) {
                                player.facing = 1;
                                if ((player.playerY + 32) % 16 != 0
                                        || (player.playerY + 32 + (640 - screenHeight)) / 16 <= 39
                                        && ((player.playerX + 4 + (640 - screenWidth)) % 16 == 0
                                        ? ElementMidlet.tileGrid[(player.playerY + 32 + (640 - screenHeight)) / 16][(player.playerX + 4 + (640 - screenWidth)) / 16] <= player.passLimit
                                        : ElementMidlet.tileGrid[(player.playerY + 32 + (640 - screenHeight)) / 16][(player.playerX + 4 + (640 - screenWidth)) / 16] <= player.passLimit
                                        && ElementMidlet.tileGrid[(player.playerY + 32 + (640 - screenHeight)) / 16][(player.playerX + 4 + (640 - screenWidth)) / 16 + 1] <= player.passLimit)) {
                                    // Moving down tests the row under the box bottom at
                                    // playerY+32, which must be at most 39. Both columns are
                                    // checked when x is unaligned.
                                    player.playerY += 4;
                                }
                            } else if (player.leftHeld) {
                                player.facing = 2;
                                if ((player.playerX + 4) % 16 != 0
                                        || (player.playerX + 4 + (640 - screenWidth)) / 16 - 1 >= 0
                                        && ((player.playerY + 16 + (640 - screenHeight)) % 16 == 0
                                        ? ElementMidlet.tileGrid[(player.playerY + 16 + (640 - screenHeight)) / 16][(player.playerX + 4 + (640 - screenWidth)) / 16 - 1] <= player.passLimit
                                        : ElementMidlet.tileGrid[(player.playerY + 16 + (640 - screenHeight)) / 16][(player.playerX + 4 + (640 - screenWidth)) / 16 - 1] <= player.passLimit
                                        && ElementMidlet.tileGrid[(player.playerY + 16 + (640 - screenHeight)) / 16 + 1][(player.playerX + 4 + (640 - screenWidth)) / 16 - 1] <= player.passLimit)) {
                                    // Moving left tests the column left of playerX+4, which must
                                    // be 0 or more, and both rows when y is unaligned. With
                                    // 4-pixel steps, alignment recurs every fourth step.
                                    player.playerX -= 4;
                                }
                            } else if (player.rightHeld) {
                                player.facing = 3;
                                if ((player.playerX + 20) % 16 != 0
                                        || (player.playerX + 20 + (640 - screenWidth)) / 16 <= 39
                                        && ((player.playerY + 16 + (640 - screenHeight)) % 16 == 0
                                        ? ElementMidlet.tileGrid[(player.playerY + 16 + (640 - screenHeight)) / 16][(player.playerX + 20 + (640 - screenWidth)) / 16] <= player.passLimit
                                        : ElementMidlet.tileGrid[(player.playerY + 16 + (640 - screenHeight)) / 16][(player.playerX + 20 + (640 - screenWidth)) / 16] <= player.passLimit
                                        && ElementMidlet.tileGrid[(player.playerY + 16 + (640 - screenHeight)) / 16 + 1][(player.playerX + 20 + (640 - screenWidth)) / 16] <= player.passLimit)) {
                                    // Moving right tests the column at playerX+20, the right edge
                                    // of the box, up to 39.
                                    player.playerX += 4;
                                }
                            }
                        }

                        if (player.fireHeld && !player.shotActive && player.effectTimer == 0) {
                            // shotCounter climbs to at most 10 while fireHeld is set and shotActive
                            // is not; attackPlayerAt resets it to 0 on a hit.
                            if (player.shotCounter < 10) {
                                player.shotCounter++;
                            }
                        }
                        if (player.upHeld || player.downHeld || player.leftHeld || player.rightHeld) {
                            // Walking cycles four frames per facing: for example, facing 2 at ticks
                            // 5 gives frame 8 + 1 = 9. Standing shows the first frame of the
                            // facing.
                            player.spriteFrame = (player.facing << 2) + midlet.tick % 4;
                        } else {
                            player.spriteFrame = player.facing << 2;
                        }
                        if (player.shotActive) {
                            if (player.shotCounter >= 7 && player.shotCounter <= 8) {
                                // With shotActive, a shotCounter of 7 or 8 swaps in frames 16 to 19,
                                // one per facing. An effectTimer above 0 then overrides this with frame
                                // 20 and counts the attack down.
                                player.spriteFrame = player.facing + 16;
                            }
                        }
                        if (player.effectTimer > 0) {
                            player.spriteFrame = 20;
                            player.effectTimer--;
                        }
                        // Standing on waterTile costs a life and enters the hurt state for 60
                        // frames. On level 2, tile 7 does the same when random(100) exceeds 90 and
                        // invincibleTimer is 0.
                        if (ElementMidlet.tileGrid[(player.playerY + 16 + (640 - screenHeight)) / 16][(player.playerX + 4 + (640 - screenWidth)) / 16] == waterTile) {
                            releaseKeys();
                            player.stateTimer = 60;
                            player.invincibleTimer = 0;
                            player.health--;
                            player.heroMode = 9;
                        } else if (level == 2 && ElementMidlet.random(100) > 90 && player.invincibleTimer == 0
                                && ElementMidlet.tileGrid[(player.playerY + 16 + (640 - screenHeight)) / 16][(player.playerX + 4 + (640 - screenWidth)) / 16] == 7) {
                            releaseKeys();
                            player.stateTimer = 60;
                            player.invincibleTimer = 0;
                            player.health--;
                            player.heroMode = 9;
                        } else {
                            // invincibleTimer counts invulnerable frames: it counts down here, makes
                            // the sprite blink below, and blocks damage in attackPlayerAt while
                            // above 0.
                            if (player.invincibleTimer > 0) {
                                player.invincibleTimer--;
                            }
                            updateGame();
                        }
                    }
                } else if (player.heroMode == 9) { //受伤硬直
                    // Hurt stun: when stateTimer reaches 0, the player returns to the last safe
                    // position with 60 invulnerable frames. updateGame runs on every stun frame.
                    if (player.stateTimer > 0) {
                        player.stateTimer--;
                        if (player.stateTimer == 0) {
                            player.invincibleTimer = 60;
                            player.effectTimer = 0;
                            player.playerX = player.safeX;
                            player.playerY = player.safeY;
                            player.heroMode = 8;
                        }
                    }
                    updateGame();
                } else if (player.heroMode == 13) { //死亡状态
                    // Dying: on the frame stateTimer reaches 0, extraLives acts as a continue
                    // count that restores 6 lives and 40 invulnerable frames. With none left,
                    // state 12 shows the fail screen and updateGame is skipped for that frame.
                    if (player.stateTimer > 0) {
                        player.stateTimer--;
                        if (player.stateTimer == 0) {
                            if (player.extraLives > 0) {
                                player.extraLives--;
                                player.invincibleTimer = 40;
                                player.health = 6;
                                player.heroMode = 8;
                            } else {
                                tick = 0;
                                midlet.tick = 0;
                                releaseStage();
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
            // updateFlyer.
            if (enemies != null) {
                updateShooters();
            }
            if (chasers != null) {
                updateChasers();
            }
            if (walkers != null) {
                updateWalkers();
            }
            if (dashers != null) {
                updateDashers();
            }
            if (boss != null) {
                updateSpider();
            }
            if (level == 4) {
                updateFlyer();
            }
            tick++;
            // The counter is reset when it reaches Integer.MAX_VALUE, so it never wraps negative
            // and the modulo timings stay non-negative.
            if (tick >= Integer.MAX_VALUE) {
                tick = 0;
            }
        }
        if (stageImages != null) {
            drawScene(g);
        }

        //黑屏
        if (state == 10) {
            // Special attack flash: the screen is blacked out on two of every four ticks.
            if (midlet.tick % 4 < 2) {
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, screenWidth, screenHeight);
            }
        }

        // Layers are drawn back to front, and the player is drawn after them so it covers enemies.
        paintShooters(g);
        paintChasers(g);
        paintWalkers(g);
        paintDashers(g);
        paintSpider(g);
        paintFlyer(g);

        if (state != 18) {
            // The shot is sorted by depth: it is drawn here, behind the player, when
            // shotY is at or above the player's feet (playerY+16), and after the player
            // otherwise. shotElement picks one of three images.
            if (player.shotActive && player.shotY <= player.playerY + 16) {
                if (player.shotElement == 0) {
                    paintHeroShot(g, fireShotImage, 16, 16);
                } else if (player.shotElement == 1) {
                    paintHeroShot(g, iceShotImage, 16, 16);
                } else if (player.shotElement == 2) {
                    paintHeroShot(g, woodShotImage, 16, 16);
                }
            }
            if (player.heroMode != 9) {
                if (player.hasSpirit) {
                    // The spirit above the head bobs between playerY-16 and playerY-14 every three
                    // frames. Its 16-pixel cell is column element*2 or element*2+1; for
                    // example, element 1 shifts the image by 32 and then 48.
                    if (tick % 6 < 3) {
                        g.setClip(player.playerX + 4 + cameraX, player.playerY - 16 + cameraY, 16, 16);
                        g.drawImage(spiritImage, player.playerX + 4 - (player.element << 1 << 4) + cameraX, player.playerY - 16 + cameraY, Graphics.LEFT | Graphics.TOP);
                    } else {
                        g.setClip(player.playerX + 4 + cameraX, player.playerY - 14 + cameraY, 16, 16);
                        g.drawImage(spiritImage, player.playerX + 4 - (((player.element << 1) + 1) << 4) + cameraX, player.playerY - 14 + cameraY, Graphics.LEFT | Graphics.TOP);
                    }
                }
                // The clip keeps one 24x32 cell, and the strip is shifted left by spriteFrame*24
                // to show that frame. While invulnerable, the body is skipped one frame in three
                // to blink.
                if (player.invincibleTimer <= 0 || tick % 3 < 2) {
                    g.setClip(player.playerX + cameraX, player.playerY + cameraY, 24, 32);
                    g.drawImage(heroImage, player.playerX - (player.spriteFrame * 24) + cameraX, player.playerY + cameraY, Graphics.LEFT | Graphics.TOP); //主角图像
                }
                if (player.effectTimer > 0) {
                    g.setClip(player.playerX - 8 + cameraX, player.playerY - 8 + cameraY, 40, 48);
                    // The attack overlay uses 40x48 cells around the body, picking cell effectTimer % 5.
                    g.drawImage(auraImage, player.playerX - 8 - (player.effectTimer % 5) * 40 + cameraX, player.playerY - 8 + cameraY, Graphics.LEFT | Graphics.TOP); //主角攻击图像
                }
            } else if (player.heroMode == 9) { //受伤状态
                // Timers 59 and 58 are the first two frames after the hurt frame. They draw the
                // hazard sprite with only the top 16 rows of the body, then timers 57 and 56 use
                // the sprite's second 32-pixel cell and an 8-row body. On level 2, the remaining
                // frames show stageImages[3]; on other levels the player is not drawn.
                if (player.stateTimer == 59 || player.stateTimer == 58) {
                    g.setClip(player.playerX + cameraX, player.playerY + 24 + cameraY, 32, 16);
                    g.drawImage(splashImage, player.playerX + cameraX, player.playerY + 24 + cameraY, Graphics.LEFT | Graphics.TOP);
                    g.setClip(player.playerX + cameraX, player.playerY + 16 + cameraY, 24, 16);
                    g.drawImage(heroImage, player.playerX + cameraX - (player.spriteFrame * 24), player.playerY + 16 + cameraY, Graphics.LEFT | Graphics.TOP); //主角图像
                } else if (player.stateTimer == 57 || player.stateTimer == 56) {
                    g.setClip(player.playerX + cameraX, player.playerY + 16 + cameraY, 32, 16);
                    g.drawImage(splashImage, player.playerX + cameraX - 32, player.playerY + 24 + cameraY, Graphics.LEFT | Graphics.TOP);
                    g.setClip(player.playerX + cameraX, player.playerY + 24 + cameraY, 24, 8);
                    g.drawImage(heroImage, player.playerX + cameraX - (player.spriteFrame * 24), player.playerY + 24 + cameraY, Graphics.LEFT | Graphics.TOP); //主角图像
                } else if (level == 2) {
                    g.setClip(0, 0, screenWidth, screenHeight);
                    g.drawImage(stageImages[3], player.playerX + 4 + cameraX, player.playerY + 12 + cameraY, Graphics.LEFT | Graphics.TOP);
                }
            }
        }

        // Resetting the clip stops later drawing from being confined to the last sprite cell.
        g.setClip(0, 0, screenWidth, screenHeight);
        if (player.shotActive && player.shotY > player.playerY + 16) {
            if (player.shotElement == 0) {
                paintHeroShot(g, fireShotImage, 16, 16);
            } else if (player.shotElement == 1) {
                paintHeroShot(g, iceShotImage, 16, 16);
            } else if (player.shotElement == 2) {
                paintHeroShot(g, woodShotImage, 16, 16);
            }
        }
        g.setClip(0, 0, screenWidth, screenHeight);

        if (state == 7) {
            drawCounters(g);
            drawHud(g);
            // Dialog (heroMode 11): dialogId picks the speaker label and message. Keys 4 to 8 map to
            // messages 5 to 9, 10 shows dots, 15 uses message 16, and 1 switches between messages
            // 1 and 2 on talkedToChief. Other keys index messages directly, with key 14 using its own
            // label.
            if (player.heroMode == 11) {
                String speakerLabel;
                String messageText;
                if (player.dialogId == 0) {
                    speakerLabel = "村民：";
                    messageText = midlet.messages[0];
                } else if (player.dialogId == 1) {
                    speakerLabel = "村长：";
                    if (!player.talkedToChief) {
                        messageText = midlet.messages[1];
                    } else {
                        messageText = midlet.messages[2];
                    }
                } else if (player.dialogId == 2) {
                    speakerLabel = "村民：";
                    messageText = midlet.messages[3];
                } else if (player.dialogId == 3) {
                    speakerLabel = "村民：";
                    messageText = midlet.messages[4];
                } else if (player.dialogId >= 4 && player.dialogId <= 8) {
                    speakerLabel = "村民：";
                    messageText = midlet.messages[player.dialogId + 1];
                } else if (player.dialogId == 9) {
                    speakerLabel = "村民：";
                    messageText = midlet.messages[10];
                } else if (player.dialogId == 10) {
                    speakerLabel = "村民：";
                    messageText = "...........";
                } else if (player.dialogId == 15 && level == 0) {
                    speakerLabel = "村民：";
                    messageText = midlet.messages[16];
                } else {
                    if (player.dialogId == 14) {
                        speakerLabel = "国王：";
                    } else {
                        speakerLabel = "村民：";
                    }
                    messageText = midlet.messages[player.dialogId];
                }
                // Typewriter: one more character every other tick. The box shows a page of up to
                // six characters from textIndex/6*6 through textIndex; for example,
                // textIndex 14 shows characters 12 to 14.
                if (midlet.tick % 2 == 1 && textIndex < messageText.length() - 1) {
                    textIndex++;
                }
                String visibleText = messageText.substring(textIndex / 6 * 6, textIndex + 1);
                // Anchor 36 is BOTTOM|LEFT, so the panel rests on the bottom edge. Anchor 20, used
                // elsewhere, is TOP|LEFT and 17 is TOP|HCENTER.
                g.drawImage(dialogImage, 0, screenHeight, Graphics.LEFT | Graphics.BOTTOM);
                g.setColor(255, 255, 255);
                g.drawString(speakerLabel, 8, screenHeight - 22 - 8, Graphics.LEFT | Graphics.TOP);
                g.drawString(visibleText, 54, screenHeight - 22 - 8, Graphics.LEFT | Graphics.TOP);
            }
            // The menu key label is hidden one frame in six so it flickers.
            if (tick % 6 < 5) {
                g.drawImage(menuKeyImage, 0, screenHeight - 4, Graphics.LEFT | Graphics.BOTTOM);
            }
        } else {
            if (state == 10) {
                drawSpecialAttack(g);
            } else {
                if (state == 16) {
                    drawPrologue(g);
                } else {
                    if (state == 17) {
                        // Level result: the body clip at x 64 with the strip drawn at -416 shows
                        // columns 480 to 503, which is frame 20. The three icons come from columns
                        // 32, 80 and 96 of iconStripImage.
                        g.setColor(0, 0, 0);
                        g.fillRect(0, 0, screenWidth, screenHeight);

                        g.setClip(64, 72, 24, 32);
                        g.drawImage(heroImage, -416, 72, Graphics.LEFT | Graphics.TOP);

                        g.setClip(112, 48, 16, 16);
                        g.drawImage(iconStripImage, 80, 48, Graphics.LEFT | Graphics.TOP);
                        g.setClip(112, 88, 16, 16);
                        g.drawImage(iconStripImage, 32, 88, Graphics.LEFT | Graphics.TOP);
                        g.setClip(112, 128, 16, 16);
                        g.drawImage(iconStripImage, 16, 128, Graphics.LEFT | Graphics.TOP);
                        g.setClip(0, 0, screenWidth, screenHeight);

                        g.drawImage(resultImage, 80, 16, Graphics.LEFT | Graphics.TOP);
                        g.setColor(52, 146, 236);
                        // The extraLives, bookCount and total of the three soulCounts are drawn
                        // beside the icons. cursor 0 highlights the yes answer in red and 1
                        // highlights no.
                        g.drawString("" + player.extraLives, 144, 46, Graphics.LEFT | Graphics.TOP);
                        g.drawString("" + player.bookCount, 144, 86, Graphics.LEFT | Graphics.TOP);
                        g.drawString("" + (player.soulCounts[0] + player.soulCounts[1] + player.soulCounts[2]), 144, 126, Graphics.LEFT | Graphics.TOP);
                        g.drawString("存 储 记 录", screenWidth >> 1, 154, Graphics.TOP | Graphics.HCENTER);
                        if (cursor == 0) {
                            g.setColor(196, 6, 4);
                        } else {
                            g.setColor(52, 146, 236);
                        }
                        g.drawString("是", (screenWidth >> 1) - 20, 176, Graphics.TOP | Graphics.HCENTER);
                        if (cursor == 1) {
                            g.setColor(196, 6, 4);
                        } else {
                            g.setColor(52, 146, 236);
                        }
                        g.drawString("否", (screenWidth >> 1) + 20, 176, Graphics.TOP | Graphics.HCENTER);

                    } else {
                        if (state == 12) {
                            g.setColor(0, 0, 0);
                            g.fillRect(0, 0, screenWidth, screenHeight);
                            // Fail screen: strip offset 504 selects frame 21, the death pose. Once
                            // midlet.tick, which was reset to 0 on entry, reaches 50, state 1
                            // takes over.
                            g.drawImage(failImage, screenWidth >> 1, 48, Graphics.TOP | Graphics.HCENTER);

                            g.setClip((screenWidth >> 1) - 12, 116, 24, 32);
                            g.drawImage(heroImage, (screenWidth >> 1) - 504 - 12, 116, Graphics.LEFT | Graphics.TOP); //主角图像
                            if (midlet.tick >= 50) {
                                state = 1;
                            }
                        } else {
                            if (state == 18) {
                                String text = "黑暗之王又被囚禁在拉雅山的山脉里，世界终于恢复了它本来的面目。安详平静的生活又开始了一天又一天的重复......";
                                // Ending: one character appears every fourth tick. On the last
                                // one, the "sot001" record store is deleted with failures only
                                // printed, and paint returns without drawing this frame.
                                if (midlet.tick % 4 == 3) {
                                    if (textIndex < text.length() - 1) {
                                        textIndex++;
                                    }
                                    if (textIndex == text.length() - 1) {
                                        try {
                                            RecordStore.deleteRecordStore("sot001");
                                        } catch (Exception re) {
                                            re.printStackTrace();
                                        }
                                        state = 1;
                                        return;
                                    }
                                }
                                // Eight-character pages: (textIndex/8)<<3 is the page start; for
                                // example, 19 shows characters 16 to 19.
                                String visibleText = text.substring((textIndex / 8) << 3, textIndex + 1);
                                g.setColor(0, 0, 0);
                                g.fillRect(0, 0, screenWidth, screenHeight);

                                g.drawImage(victoryImage, screenWidth >> 1, 48, Graphics.TOP | Graphics.HCENTER); //结束界面

                                g.setColor(52, 146, 236);

                                g.drawString(visibleText, 5, 90, Graphics.LEFT | Graphics.TOP); //输出字符

                                g.setClip((screenWidth >> 1) - 12, screenHeight - 16 - 24, 24, 32);
                                // Offset 480 selects frame 20 of the strip.
                                g.drawImage(heroImage, (screenWidth >> 1) - 480 - 12, screenHeight - 16 - 24, Graphics.LEFT | Graphics.TOP); //主角图像
                            } else {
                                if (state == 6) {
                                    drawHud(g);
                                    drawCounters(g);

                                                                        g.drawImage(soundImages[cursor], screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);

                                } else {
                                    if (state == 19) {
                                        drawHud(g);
                                        drawCounters(g);

                                        g.drawImage(menuImage, 0, screenHeight - 4, Graphics.LEFT | Graphics.BOTTOM);

                                        g.setColor(255, 255, 255);
                                        // A 50x13 outline moves down 13 pixels per cursor step
                                        // over the menu image.
                                        g.drawRect(2, screenHeight - 56 - 4 + (cursor * 13), 50, 13);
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
     * stunned; it costs a life, grants 10 invulnerable frames and, without shotActive, resets
     * shotCounter. It returns true on any overlap, even when damage was blocked, so callers can
     * still react to contact.
     */
    private boolean attackPlayerAt(int worldX, int worldY, int rangeX, int rangeY) {
        if (isWithin(player.playerX + 12, player.playerY + 16, worldX, worldY, rangeX, rangeY)) {
            if (player.invincibleTimer == 0 && player.effectTimer == 0 && player.stateTimer == 0) {
                player.health--;
                player.invincibleTimer = 10;
                if (!player.shotActive) {
                    player.shotCounter = 0;
                }
            }
            return true;
        }
        return false;
    }



    /**
     * Reports whether the player's current attack reaches a target and uses that attack up. A hit
     * sets shotCounter to 1, and every call needs shotCounter above 1, so later calls return false
     * until shotCounter is raised again; one attack therefore damages at most one foe even when
     * several overlap. The probe point comes from shotX and shotY: with attackKind 0,
     * shotX 100 and shotY 50, isWithin compares (108, 58) with the target using the
     * caller's ranges.
     */
    private boolean checkAttackHit(int x, int y, int rangeX, int rangeY) {
        if (!player.shotActive) {
            return false;
        }

        if (player.shotCounter <= 1) {
            return false;
        }

        // With attackKind 0 the caller's ranges apply; with attackKind 1 the box is always 24
        // by 24; any other attackKind never hits.
        if (player.attackKind == 0) {
            if (isWithin(player.shotX + 8, player.shotY + 8, x, y, rangeX, rangeY)) {
                player.shotCounter = 1;
                return true;
            }

            return false;
        }

        // With attackKind 1, shotDir moves the probe from the centred (+8, +8) offset: 0 gives 8
        // less in y, 1 gives 8 more in y, 2 gives 8 less in x, and 3 gives 8 more in x. Any other
        // shotDir never hits.
        if (player.attackKind == 1) {
            if (player.shotDir == 0) {
                if (isWithin(player.shotX + 8, player.shotY, x, y, 24, 24)) {
                    player.shotCounter = 1;
                    return true;
                } else {
                    return false;
                }
            } else if (player.shotDir == 1) {
                if (isWithin(player.shotX + 8, player.shotY + 16, x, y, 24, 24)) {
                    player.shotCounter = 1;
                    return true;
                } else {
                    return false;
                }
            } else if (player.shotDir == 2) {
                if (isWithin(player.shotX, player.shotY + 8, x, y, 24, 24)) {
                    player.shotCounter = 1;
                    return true;
                } else {
                    return false;
                }
            } else if (player.shotDir == 3) {
                if (isWithin(player.shotX + 16, player.shotY + 8, x, y, 24, 24)) {
                    player.shotCounter = 1;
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
     * loaded into resultImage. Setting midlet.tick to 0 restarts every tick-based phase, so the
     * next boss2 spawn in updateFlyer comes at tick 299.
     */
    private void showResult() {
        releaseStage();

        loadStage();
        tick = 0;
        midlet.tick = 0;
        resultImage = ElementMidlet.loadImage("result.png");
    }


    /**
     * Clears six player flags, shotActive among them; with shotActive false, checkAttackHit returns
     * false until the flag is set again.
     */
    private void releaseKeys() {
        player.fireHeld = false;
        player.upHeld = false;
        player.downHeld = false;
        player.leftHeld = false;
        player.rightHeld = false;
        player.shotActive = false;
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
                boss.frame = 3 + midlet.tick % 2;
                boss.x += 4;
            } else {
                boss.frame = 5 + midlet.tick % 2;
                boss.x -= 4;
            }
        }

        // player.playerY is paired with playerX in every test here as the player's vertical
        // coordinate.
        if (boss.attackTimer == 0 && isWithin(boss.x + 24, boss.y + 20, player.playerX, player.playerY, 80, 80)) {
            boss.attackTimer = 60;
        }
        if (checkAttackHit(boss.x + 24, boss.y + 20, 20, 20)) {
            // Damage is attackPowers[attackKind] minus defense[shotElement]; for example, a
            // power of 10 against a defense of 4 removes 6 hp.
            boss.hp -= player.attackPowers[player.attackKind] - boss.bounds[player.shotElement];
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
    private void updateFlyer() {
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

            if (midlet.tick % 12 < 3) {
                boss2.frame = 0;
            } else if (midlet.tick % 12 < 6) {
                boss2.frame = 1;
            } else if (midlet.tick % 12 < 9) {
                boss2.frame = 2;
            } else {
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
            // Player collision runs while the shots spread, from 69 down to 41. The beam box
            // (beamX + 44, beamY + 32, size 20) counts only from 49 down.
            if (boss2.attackTimer > 40 && boss2.attackTimer < 70) {
                for (int i = 0; i < boss2.shots.length; i++) {
                    attackPlayerAt(boss2.shots[i][0] + 4, boss2.shots[i][1] + 4, 12, 12);
                }
                if (boss2.attackTimer < 50) {
                    attackPlayerAt(boss2.beamX + 44, boss2.beamY + 32, 20, 20);
                }
            }
            if (checkAttackHit(boss2.x + 24, boss2.y + 28, 20, 20)) {
                boss2.hp -= player.attackPowers[player.attackKind] - boss2.bounds[player.shotElement];
                boss2.flashTimer = 10;
                if (boss2.hp <= 0) {
                    boss2.dead = true;
                }
            }

            // attack over: start again while player.villagersFreed is set, else remove the boss
            if (boss2.attackTimer == 0) {
                // An attack ends 80 ticks after it was set; while player.villagersFreed is true it
                // restarts at 80.
                if (player.villagersFreed) {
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
                boss2 = new Boss2(midlet);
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
                // drop adds one to soulCounts[dropType], capped at 10, and ends the countdown even
                // when the cap blocks the increase.
                if (enemies[i].timer > 0) {
                    enemies[i].timer--;
                    if (isWithin(enemies[i].x + 8, enemies[i].y + 8, player.playerX + 12, player.playerY + 16, 12,
                            16)) {
                        if (player.soulCounts[enemies[i].dropType] < 10) {
                            player.soulCounts[enemies[i].dropType]++;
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
            if (enemies[i].timer == 0 && isWithin(enemies[i].x, enemies[i].y, player.playerX, player.playerY, 100, 100)) {
                enemies[i].timer = 40;
                // spot toggles between the pairs waypoints[0..1] and waypoints[2..3], so each alert moves
                // the enemy to its other position.
                if (enemies[i].spot == 0) {
                    enemies[i].x = enemies[i].waypoints[0];
                    enemies[i].y = enemies[i].waypoints[1];
                    enemies[i].spot = 1;
                } else {
                    enemies[i].x = enemies[i].waypoints[2];
                    enemies[i].y = enemies[i].waypoints[3];
                    enemies[i].spot = 0;
                }
                // face the player along the longer axis
                if (Math.abs(player.playerX - enemies[i].x) < Math.abs(player.playerY - enemies[i].y)) {
                    // facing is 0 when the player is above, 1 below, 2 to the left and 3 to the
                    // right.
                    enemies[i].facing = enemies[i].y > player.playerY ? 0 : 1;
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
                            enemies[i].shotY = enemies[i].y + 24;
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
                enemies[i].hp -= player.attackPowers[player.attackKind] - enemies[i].bounds[player.shotElement];
                if (enemies[i].hp <= 0) {
                    enemies[i].kill(player.shotElement);
                    enemies[i].flashTimer = 0;
                }
            }
        }
    }


    /**
     * Bullets chase the player while inside the 100 by 100 range test, stepping 3 px on both axes
     * every third tick. They test a hit on the player every tick they chase. Out of range they
     * stay put with their flash cleared. Dead chasers drop a pickup and respawn off screen as the
     * shooters do.
     */
    private void updateChasers() {
        for (int i = 0; i < chasers.length; i++) {
            if (chasers[i].dead) {
                if (chasers[i].timer > 0) {
                    chasers[i].timer--;
                    if (isWithin(chasers[i].x + 8, chasers[i].y + 8, player.playerX + 12, player.playerY + 16, 12,
                            16)) {
                        if (player.soulCounts[chasers[i].dropType] < 10) {
                            player.soulCounts[chasers[i].dropType]++;
                        }
                        chasers[i].timer = 0;
                    }
                } else if (chasers[i].x + cameraX + 24 <= 0 || chasers[i].x + cameraX >= screenWidth
                        || chasers[i].y + cameraY + 24 <= 0 || chasers[i].y + cameraY >= screenHeight) {
                    if (this.level < 2) {
                        chasers[i].respawn(120); // 重生時間
                    } else {
                        chasers[i].respawn(240);
                    }
                }
                continue;
            }

            chasers[i].chasing = isWithin(chasers[i].x, chasers[i].y, player.playerX, player.playerY, 100, 100);

            if (chasers[i].chasing) {
                // facing is 0 when the chaser is left of the player and 2 otherwise; for form 0,
                // frames facing and facing+1 alternate every 3 ticks.
                chasers[i].facing = chasers[i].x < player.playerX ? 0 : 2;

                if (midlet.tick % 3 == 2) {
                    // Equal coordinates fall into the else case, so a chaser level with the player
                    // still steps 3 px and oscillates around it.
                    if (chasers[i].x > player.playerX) {
                        chasers[i].x = chasers[i].x - 3;

                    } else
                        chasers[i].x = chasers[i].x + 3;
                    if (chasers[i].y > player.playerY) {
                        chasers[i].y = chasers[i].y - 3;

                    } else
                        chasers[i].y = chasers[i].y + 3;
                }
                if (chasers[i].form == 0) {
                    if (midlet.tick % 6 < 3) {
                        chasers[i].frame = chasers[i].facing;
                    } else {
                        chasers[i].frame = chasers[i].facing + 1;
                    }
                } else {
                    if (midlet.tick % 6 < 3) {
                        chasers[i].frame = 0;
                    } else {
                        chasers[i].frame = 1;
                    }
                }
                // form << 2 grows the box by 4 px once form is 1: offset (12, 16) and size 12 by
                // 16, instead of (8, 12) and 8 by 12. The same box is used for the player test
                // below.
                if (checkAttackHit(chasers[i].x + 8 + (chasers[i].form << 2), chasers[i].y + 12 + (chasers[i].form << 2),
                        8 + (chasers[i].form << 2), 12 + (chasers[i].form << 2))) {
                    // With shotElement 0, a hit only switches the chaser to form 1 and deals no
                    // damage; other indexes apply the usual damage.
                    if (player.shotElement == 0) {
                        chasers[i].form = 1;
                    } else {
                        chasers[i].hp -= player.attackPowers[player.attackKind] - chasers[i].bounds[player.shotElement];
                        chasers[i].flashTimer = 10;
                        if (chasers[i].hp <= 0) {
                            chasers[i].kill(player.shotElement);
                            chasers[i].flashTimer = 0;
                        }
                    }
                }
                attackPlayerAt(chasers[i].x + 8 + (chasers[i].form << 2), chasers[i].y + 12 + (chasers[i].form << 2),
                        8 + (chasers[i].form << 2), 12 + (chasers[i].form << 2));
                if (chasers[i].flashTimer > 0)
                    chasers[i].flashTimer--;
            } else {
                chasers[i].flashTimer = 0;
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
        for (int i = 0; i < walkers.length; i++) {
            if (walkers[i].dead) {
                if (walkers[i].timer > 0) {
                    walkers[i].timer--;
                    if (isWithin(walkers[i].x + 8, walkers[i].y + 8, player.playerX + 12, player.playerY + 16, 12, 16)) {
                        if (player.soulCounts[walkers[i].dropType] < 10) {
                            player.soulCounts[walkers[i].dropType]++;
                        }
                        walkers[i].timer = 0;
                    }
                } else if (walkers[i].x + cameraX + 24 <= 0 || walkers[i].x + cameraX >= screenWidth
                        || walkers[i].y + cameraY + 24 <= 0 || walkers[i].y + cameraY >= screenHeight) {
                    if (this.level < 2) {
                        walkers[i].respawn(120); // 重生時間
                    } else {
                        walkers[i].respawn(240);
                    }
                }
                continue;
            }

            walkers[i].inRange = isWithin(walkers[i].x, walkers[i].y, player.playerX, player.playerY, 80, 80);

            if (walkers[i].inRange) {
                walkers[i].touching = isWithin(walkers[i].x + 12, walkers[i].y + 12, player.playerX + 12, player.playerY + 16, 12,
                        14);
                if (!walkers[i].touching) {
                    walkers[i].facing = walkers[i].direction(player.playerX, player.playerY + 8); // 算出方向
                    walkers[i].frame = 2 * walkers[i].facing + midlet.tick % 2; // 算出圖片
                    if (walkers[i].x > player.playerX) {
                        // Map tiles are 16 px, and adding 640 - offsetX converts to map pixels.
                        // The tile test runs only when the leading edge, x + 4 when moving left,
                        // sits on a tile boundary; between boundaries the walker moves freely. The
                        // first lookup always uses the row of y + 8. The second uses the next row
                        // when y + 8 is unaligned, so both rows the walker spans must pass. For
                        // example, with offsetX 640 and x 12: x + 4 = 16, so column 0 is checked;
                        // column -1 would fail the >= 0 guard.
                        if (((walkers[i].x + 4) % 16 == 0)) {
                            if (((walkers[i].x + 4 + (640 - walkers[i].offsetX)) / 16 - 1 >= 0)
                                    && (ElementMidlet.tileGrid[(walkers[i].y + 8 + (640 - walkers[i].offsetY)) / 16][(walkers[i].x + 4
                                                    + (640 - walkers[i].offsetX)) / 16 - 1] <= walkers[i].passLimit)
                                    && ((((walkers[i].y + 8 + (640 - walkers[i].offsetY)) % 16 == 0)
                                            ? (ElementMidlet.tileGrid[(walkers[i].y + 8 + (640 - walkers[i].offsetY)) / 16][(walkers[i].x + 4
                                                    + (640 - walkers[i].offsetX)) / 16 - 1])
                                            : (ElementMidlet.tileGrid[(walkers[i].y + 8 + (640 - walkers[i].offsetY)) / 16
                                                    + 1][(walkers[i].x + 4 + (640 - walkers[i].offsetX)) / 16 - 1])) <= walkers[i].passLimit)) {
                                walkers[i].x = walkers[i].x - 2;
                            }
                        } else {
                            walkers[i].x = walkers[i].x - 2;
                        }
                    } else {
                        if (((walkers[i].x + 20) % 16 == 0)) {
                            // Moving right tests the column holding x + 20; columns above 39 are
                            // refused, so the map is taken as 40 columns wide.
                            if (((walkers[i].x + 20 + (640 - walkers[i].offsetX)) / 16 <= 39)
                                    && (ElementMidlet.tileGrid[(walkers[i].y + 8 + (640 - walkers[i].offsetY)) / 16][(walkers[i].x + 20
                                                    + (640 - walkers[i].offsetX)) / 16] <= walkers[i].passLimit)
                                    && ((((walkers[i].y + 8 + (640 - walkers[i].offsetY)) % 16 == 0)
                                            ? (ElementMidlet.tileGrid[(walkers[i].y + 8 + (640 - walkers[i].offsetY)) / 16][(walkers[i].x + 20
                                                    + (640 - walkers[i].offsetX)) / 16])
                                            : (ElementMidlet.tileGrid[(walkers[i].y + 8 + (640 - walkers[i].offsetY)) / 16
                                                    + 1][(walkers[i].x + 20 + (640 - walkers[i].offsetX)) / 16])) <= walkers[i].passLimit)) {
                                walkers[i].x = walkers[i].x + 2;
                            }
                        } else {
                            walkers[i].x = walkers[i].x + 2;
                        }

                    }
                    if (walkers[i].y > player.playerY + 8) {
                        if (((walkers[i].y + 8) % 16 == 0)) {
                            // Moving up tests the row above y + 8 and needs that row index to be
                            // at least 2, so row 0 is never entered. The column at x + 4 must
                            // pass, and so must the next column when that one is unaligned.
                            if (((walkers[i].y + 8 + (640 - walkers[i].offsetY)) / 16 >= 2)
                                    && (ElementMidlet.tileGrid[(walkers[i].y + 8 + (640 - walkers[i].offsetY)) / 16 - 1][(walkers[i].x + 4
                                                    + (640 - walkers[i].offsetX)) / 16] <= walkers[i].passLimit)
                                    && ((((walkers[i].x + 4 + (640 - walkers[i].offsetX)) % 16 == 0)
                                            ? (ElementMidlet.tileGrid[(walkers[i].y + 8 + (640 - walkers[i].offsetY)) / 16 - 1][(walkers[i].x + 4
                                                    + (640 - walkers[i].offsetX)) / 16])
                                            : (ElementMidlet.tileGrid[(walkers[i].y + 8 + (640 - walkers[i].offsetY)) / 16 - 1][(walkers[i].x
                                                    + 4 + (640 - walkers[i].offsetX)) / 16 + 1])) <= walkers[i].passLimit)) {
                                walkers[i].y = walkers[i].y - 2;
                            }
                        } else {
                            walkers[i].y = walkers[i].y - 2;
                        }
                    } else {
                        if (((walkers[i].y + 24) % 16 == 0)) {
                            // Moving down tests the row at y + 24, for rows up to 39.
                            if (((walkers[i].y + 24 + (640 - walkers[i].offsetY)) / 16 <= 39)
                                    && (ElementMidlet.tileGrid[(walkers[i].y + 24 + (640 - walkers[i].offsetY)) / 16][(walkers[i].x + 4
                                                    + (640 - walkers[i].offsetX)) / 16] <= walkers[i].passLimit)
                                    && ((((walkers[i].x + 4 + (640 - walkers[i].offsetX)) % 16 == 0)
                                            ? (ElementMidlet.tileGrid[(walkers[i].y + 24 + (640 - walkers[i].offsetY)) / 16][(walkers[i].x + 4
                                                    + (640 - walkers[i].offsetX)) / 16])
                                            : (ElementMidlet.tileGrid[(walkers[i].y + 24 + (640 - walkers[i].offsetY)) / 16][(walkers[i].x + 4
                                                    + (640 - walkers[i].offsetX)) / 16 + 1])) <= walkers[i].passLimit)) {
                                walkers[i].y = walkers[i].y + 2;
                            }
                        } else {
                            walkers[i].y = walkers[i].y + 2;
                        }

                    }

                } else {
                    // While touching, direction gets playerY without the +8, and frames shift by
                    // 8 to the attack set.
                    walkers[i].facing = walkers[i].direction(player.playerX, player.playerY); // 算出方向
                    walkers[i].frame = 2 * walkers[i].facing + midlet.tick % 2 + 8; // 算出圖片
                    // A life is taken only when invincibleTimer, effectTimer and player.stateTimer are all 0.
                    // Setting invincibleTimer to 10 keeps this branch from taking another life until
                    // invincibleTimer is back at 0.
                    if (player.invincibleTimer == 0 && player.effectTimer == 0 && player.stateTimer == 0) {
                        player.health--;
                        player.invincibleTimer = 10;

                        // shotCounter is cleared only when shotActive is false.
                        if (!player.shotActive) {
                            player.shotCounter = 0;
                        }
                    }
                }

                if (checkAttackHit(walkers[i].x + 12, walkers[i].y + 12, 12, 12)) {
                    walkers[i].hp -= player.attackPowers[player.attackKind] - walkers[i].bounds[player.shotElement];
                    walkers[i].flashTimer = 10;
                    if (walkers[i].hp <= 0) {
                        walkers[i].kill(player.shotElement);
                        walkers[i].flashTimer = 0;
                    }
                }
                if (walkers[i].flashTimer > 0)
                    walkers[i].flashTimer--;
            } else {
                walkers[i].flashTimer = 0;
            }
        }
    }


    /**
     * Dashers wait at homeX and homeY. When no cooldown runs and the player's centre passes the 32
     * by 32 range test around home, they snap home and make a 20-tick hop, during which they can
     * hurt and be hurt. After the hop, a cooldown drawn from ElementMidlet.random(50) delays the
     * next one. Dead dashers use timer as their drop countdown and respawn once their 32 px
     * sprite is off screen.
     */
    private void updateDashers() {
        for (int i = 0; i < dashers.length; i++) {
            if (dashers[i].dead) {
                if (dashers[i].timer > 0) {
                    dashers[i].timer--;
                    if (isWithin(dashers[i].x + 8, dashers[i].y + 8, player.playerX + 12, player.playerY + 16, 12, 16)) {
                        if (player.soulCounts[dashers[i].dropType] < 10) {
                            player.soulCounts[dashers[i].dropType]++;
                        }
                        dashers[i].timer = 0;
                    }
                } else if (dashers[i].x + cameraX + 32 <= 0 || dashers[i].x + cameraX >= screenWidth
                        || dashers[i].y + cameraY + 32 <= 0 || dashers[i].y + cameraY >= screenHeight) {
                    if (level < 2) {
                        dashers[i].respawn(120); // 重生時間
                    } else {
                        dashers[i].respawn(240);
                    }
                }
                continue;
            }
            if (dashers[i].timer == 0 && dashers[i].cooldown == 0) {
                if (isWithin(player.playerX + 12, player.playerY + 16, dashers[i].homeX + 16, dashers[i].homeY + 16, 32, 32)) {
                    dashers[i].x = dashers[i].homeX;
                    dashers[i].y = dashers[i].homeY;
                    dashers[i].timer = 20;
                }
            }
            // Timer values 20 to 11 move up 3 and right 2, 30 px up and 20 px right in all; values
            // 10 to 1 move down 3 and right 2. A hop therefore ends 40 px right of home at home
            // height, and the next trigger snaps it back. Frames show 0 then 1 on each half.
            if (dashers[i].timer > 10) {
                dashers[i].y = dashers[i].y - 3;
                dashers[i].x = dashers[i].x + 2;
                if (dashers[i].timer > 15) {
                    dashers[i].frame = 0;
                } else {
                    dashers[i].frame = 1;
                }
            } else if (dashers[i].timer > 0) {
                dashers[i].y = dashers[i].y + 3;
                dashers[i].x = dashers[i].x + 2;
                if (dashers[i].timer > 5) {
                    dashers[i].frame = 0;
                } else {
                    dashers[i].frame = 1;
                }
            }
            if (dashers[i].timer > 0) {
                dashers[i].timer--;
                attackPlayerAt(dashers[i].x + 16, dashers[i].y + 16, 16, 16);
                if (checkAttackHit(dashers[i].x + 16, dashers[i].y + 16, 16, 16)) {
                    dashers[i].flashTimer = 10;
                    dashers[i].hp -= player.attackPowers[player.attackKind] - dashers[i].bounds[player.shotElement];
                    if (dashers[i].hp <= 0) {
                        dashers[i].kill(player.shotElement);
                    }
                }
                if (dashers[i].timer == 0) {
                    // The cooldown is also decremented on this same tick, so when the drawn value
                    // is above 0 the wait is one tick shorter than that value.
                    dashers[i].cooldown = ElementMidlet.random(50);
                }
            }
            if (dashers[i].cooldown > 0) {
                dashers[i].cooldown--;
            }
            if (dashers[i].flashTimer > 0)
                dashers[i].flashTimer--;
        }
    }




    /**
     * Runs one frame in a fixed order: move the piece and resolve its leading tile, break a
     * blocked tile, tick restore timers, tick and collect objects, then test villagers.
     * Direction is player.shotDir (0 up, 1 down, 2 left, 3 right, going by the neighbour row or
     * column each branch inspects), the steps are shotDx and shotDy, and shotCounter counts
     * the steps left.
     */
    private void updateGame() {
        // shotActive acts as the moving flag: the whole movement block runs only while it is set, and
        // it is cleared further down once shotCounter runs out.
        if (player.shotActive) {
            // Tile checks run only while more than one step remains, so a piece already told to
            // stop finishes its last steps without testing again.
            if (player.shotCounter > 1) {
                if (player.shotDir == 0) {
                    // Moving up, the top-left corner is the leading edge, so the row given by the
                    // division is the one tested.
                    if ((player.shotY + (640 - screenHeight)) / 16 >= 0) {
                        // shotElement 2 pushes objects: a tile above passLimit stops the piece,
                        // and a marked tile in front of free space shifts its object one tile.
                        if (player.shotElement == 2) {
                            if (ElementMidlet.tileGrid[(player.shotY + (640 - screenHeight)) / 16][(player.shotX + (640 - screenWidth)) / 16] > passLimit) {
                                // Setting 1 rather than 0 lets this frame's step and one more run
                                // before shotActive clears, as traced at the countdown below.
                                player.shotCounter = 1;
                            }
                            // A push needs a row above to move into, so row 0 is excluded before
                            // row - 1 is indexed.
                            if ((player.shotY + (640 - screenHeight)) / 16 >= 1) {
                                // Tile values of 100 or more carry an object marker added on top
                                // of the base tile value.
                                if (ElementMidlet.tileGrid[(player.shotY + (640 - screenHeight)) / 16][(player.shotX + (640 - screenWidth)) / 16] >= 100) {
                                    // The target tile must be at or below passLimit, which also
                                    // means it holds no marker yet.
                                    if (ElementMidlet.tileGrid[(player.shotY + (640 - screenHeight)) / 16 - 1][(player.shotX + (640 - screenWidth)) / 16] <= passLimit) {
                                        // Finds the first parked object whose tile matches the
                                        // current tile; break stops the scan so only one object
                                        // and one marker move.
                                        for (int i = 0; i < barrels.length; i++) {
                                            if (barrels[i][3] >= 200 && (barrels[i][0] + 640 - screenWidth) / 16 == (player.shotX + 640 - screenWidth) / 16 && (barrels[i][1] + 640 - screenHeight) / 16 == (player.shotY + 640 - screenHeight) / 16) {
                                                // Moves the object one tile up in pixels, keeping
                                                // its y in step with the marker moved just below.
                                                barrels[i][1] -= 16;
                                                // Byte arithmetic: subtracting 100 removes the
                                                // marker, e.g. 103 becomes 3.
                                                ElementMidlet.tileGrid[(player.shotY + (640 - screenHeight)) / 16][(player.shotX + (640 - screenWidth)) / 16] -= 100;
                                                // Adds the marker on the target tile, e.g. 2 becomes
                                                // 102, so later pushes and the parked check in the
                                                // object loop find it there.
                                                ElementMidlet.tileGrid[(player.shotY + (640 - screenHeight)) / 16 - 1][(player.shotX + (640 - screenWidth)) / 16] += 100;
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            // In the other modes the waterTile value does not stop the piece, so
                            // shotElement 1 can reach such a tile and break it below.
                            if (ElementMidlet.tileGrid[(player.shotY + (640 - screenHeight)) / 16][(player.shotX + (640 - screenWidth)) / 16] > passLimit) {
                                if (ElementMidlet.tileGrid[(player.shotY + (640 - screenHeight)) / 16][(player.shotX + (640 - screenWidth)) / 16] != waterTile) {
                                    player.shotCounter = 1;
                                }
                            }
                            // shotElement 0 strips the marker from the tile it passes over; the
                            // object loop then finds that tile unmarked and starts the object's
                            // countdown.
                            if (player.shotElement == 0) {
                                if (ElementMidlet.tileGrid[(player.shotY + (640 - screenHeight)) / 16][(player.shotX + (640 - screenWidth)) / 16] >= 100) {
                                    ElementMidlet.tileGrid[(player.shotY + (640 - screenHeight)) / 16][(player.shotX + (640 - screenWidth)) / 16] -= 100;
                                }
                            }
                        }
                    }
                } else if (player.shotDir == 1) {
                    // Moving down, the piece overlaps the next row whenever shotY is not a
                    // multiple of 16, so the aligned case tests the current row and the other case
                    // tests row + 1; e.g. shotY 40 gives 40 % 16 = 8, so row + 1.
                    if (player.shotY % 16 == 0) {
                        // 39 is the last row of the 40-row grid.
                        if ((player.shotY + (640 - screenHeight)) / 16 <= 39) {
                            if (player.shotElement == 2) {
                                if (ElementMidlet.tileGrid[(player.shotY + (640 - screenHeight)) / 16][(player.shotX + (640 - screenWidth)) / 16] > passLimit) {
                                    player.shotCounter = 1;
                                }
                                // A push writes to row + 1, so the current row must be at most 38.
                                if ((player.shotY + (640 - screenHeight)) / 16 <= 38) {
                                    if (ElementMidlet.tileGrid[(player.shotY + (640 - screenHeight)) / 16][(player.shotX + (640 - screenWidth)) / 16] >= 100) {
                                        if (ElementMidlet.tileGrid[(player.shotY + (640 - screenHeight)) / 16 + 1][(player.shotX + (640 - screenWidth)) / 16] <= passLimit) {
                                            for (int i = 0; i < barrels.length; i++) {
                                                if (barrels[i][3] >= 200 && (barrels[i][0] + 640 - screenWidth) / 16 == (player.shotX + 640 - screenWidth) / 16 && (barrels[i][1] + 640 - screenHeight) / 16 == (player.shotY + 640 - screenHeight) / 16) {
                                                    barrels[i][1] += 16;
                                                    ElementMidlet.tileGrid[(player.shotY + (640 - screenHeight)) / 16][(player.shotX + (640 - screenWidth)) / 16] -= 100;
                                                    ElementMidlet.tileGrid[(player.shotY + (640 - screenHeight)) / 16 + 1][(player.shotX + (640 - screenWidth)) / 16] += 100;
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                            } else {
                                if (ElementMidlet.tileGrid[(player.shotY + (640 - screenHeight)) / 16][(player.shotX + (640 - screenWidth)) / 16] > passLimit) {
                                    if (ElementMidlet.tileGrid[(player.shotY + (640 - screenHeight)) / 16][(player.shotX + (640 - screenWidth)) / 16] != waterTile) {
                                        player.shotCounter = 1;
                                    }
                                }
                                if (player.shotElement == 0) {
                                    if (ElementMidlet.tileGrid[(player.shotY + (640 - screenHeight)) / 16][(player.shotX + (640 - screenWidth)) / 16] >= 100) {
                                        ElementMidlet.tileGrid[(player.shotY + (640 - screenHeight)) / 16][(player.shotX + (640 - screenWidth)) / 16] -= 100;
                                    }
                                }
                            }
                        }
                    } else {
                        // Unaligned, the leading row is row + 1, which must exist, hence the limit
                        // 38; a push from it targets row + 2, hence 37 below.
                        if ((player.shotY + (640 - screenHeight)) / 16 <= 38) {
                            if (player.shotElement == 2) {
                                if (ElementMidlet.tileGrid[(player.shotY + (640 - screenHeight)) / 16 + 1][(player.shotX + (640 - screenWidth)) / 16] > passLimit) {
                                    player.shotCounter = 1;
                                }
                                if ((player.shotY + (640 - screenHeight)) / 16 <= 37) {
                                    if (ElementMidlet.tileGrid[(player.shotY + (640 - screenHeight)) / 16 + 1][(player.shotX + (640 - screenWidth)) / 16] >= 100) {
                                        if (ElementMidlet.tileGrid[(player.shotY + (640 - screenHeight)) / 16 + 2][(player.shotX + (640 - screenWidth)) / 16] <= passLimit) {
                                            for (int i = 0; i < barrels.length; i++) {
                                                // The object sought is the one on the leading row,
                                                // one below the piece's own row.
                                                if (barrels[i][3] >= 200 && (barrels[i][0] + 640 - screenWidth) / 16 == (player.shotX + 640 - screenWidth) / 16 && (barrels[i][1] + 640 - screenHeight) / 16 == (player.shotY + 640 - screenHeight) / 16 + 1) {
                                                    barrels[i][1] += 16;
                                                    ElementMidlet.tileGrid[(player.shotY + (640 - screenHeight)) / 16 + 1][(player.shotX + (640 - screenWidth)) / 16] -= 100;
                                                    ElementMidlet.tileGrid[(player.shotY + (640 - screenHeight)) / 16 + 2][(player.shotX + (640 - screenWidth)) / 16] += 100;
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                            } else {
                                if (ElementMidlet.tileGrid[(player.shotY + (640 - screenHeight)) / 16 + 1][(player.shotX + (640 - screenWidth)) / 16] > passLimit) {
                                    if (ElementMidlet.tileGrid[(player.shotY + (640 - screenHeight)) / 16 + 1][(player.shotX + (640 - screenWidth)) / 16] != waterTile) {
                                        player.shotCounter = 1;
                                    }
                                }
                                if (player.shotElement == 0) {
                                    if (ElementMidlet.tileGrid[(player.shotY + (640 - screenHeight)) / 16 + 1][(player.shotX + (640 - screenWidth)) / 16] >= 100) {
                                        ElementMidlet.tileGrid[(player.shotY + (640 - screenHeight)) / 16 + 1][(player.shotX + (640 - screenWidth)) / 16] -= 100;
                                    }
                                }
                            }
                        }
                    }
                } else if (player.shotDir == 2) {
                    // Moving left mirrors moving up with columns: the current column leads, and a
                    // push moves the object's x by -16.
                    if ((player.shotX + (640 - screenWidth)) / 16 >= 0) {
                        if (player.shotElement == 2) {
                            if (ElementMidlet.tileGrid[(player.shotY + (640 - screenHeight)) / 16][(player.shotX + (640 - screenWidth)) / 16] > passLimit) {
                                player.shotCounter = 1;
                            }
                            // Column 0 has no column to its left to push into.
                            if ((player.shotX + (640 - screenWidth)) / 16 >= 1) {
                                if (ElementMidlet.tileGrid[(player.shotY + (640 - screenHeight)) / 16][(player.shotX + (640 - screenWidth)) / 16] >= 100) {
                                    if (ElementMidlet.tileGrid[(player.shotY + (640 - screenHeight)) / 16][(player.shotX + (640 - screenWidth)) / 16 - 1] <= passLimit) {
                                        for (int i = 0; i < barrels.length; i++) {
                                            if (barrels[i][3] >= 200 && (barrels[i][0] + 640 - screenWidth) / 16 == (player.shotX + 640 - screenWidth) / 16 && (barrels[i][1] + 640 - screenHeight) / 16 == (player.shotY + 640 - screenHeight) / 16) {
                                                barrels[i][0] -= 16;
                                                ElementMidlet.tileGrid[(player.shotY + (640 - screenHeight)) / 16][(player.shotX + (640 - screenWidth)) / 16] -= 100;
                                                ElementMidlet.tileGrid[(player.shotY + (640 - screenHeight)) / 16][(player.shotX + (640 - screenWidth)) / 16 - 1] += 100;
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            if (ElementMidlet.tileGrid[(player.shotY + (640 - screenHeight)) / 16][(player.shotX + (640 - screenWidth)) / 16] > passLimit) {
                                if (ElementMidlet.tileGrid[(player.shotY + (640 - screenHeight)) / 16][(player.shotX + (640 - screenWidth)) / 16] != waterTile) {
                                    player.shotCounter = 1;
                                }
                            }
                            if (player.shotElement == 0) {
                                if (ElementMidlet.tileGrid[(player.shotY + (640 - screenHeight)) / 16][(player.shotX + (640 - screenWidth)) / 16] >= 100) {
                                    ElementMidlet.tileGrid[(player.shotY + (640 - screenHeight)) / 16][(player.shotX + (640 - screenWidth)) / 16] -= 100;
                                }
                            }
                        }
                    }
                } else if (player.shotDir == 3) {
                    // Moving right mirrors moving down: an aligned shotX tests the current
                    // column, otherwise column + 1 is tested.
                    if (player.shotX % 16 == 0) {
                        if ((player.shotX + (640 - screenWidth)) / 16 <= 39) {
                            if (player.shotElement == 2) {
                                if (ElementMidlet.tileGrid[(player.shotY + (640 - screenHeight)) / 16][(player.shotX + (640 - screenWidth)) / 16] > passLimit) {
                                    player.shotCounter = 1;
                                }
                                if ((player.shotX + (640 - screenWidth)) / 16 <= 38) {
                                    if (ElementMidlet.tileGrid[(player.shotY + (640 - screenHeight)) / 16][(player.shotX + (640 - screenWidth)) / 16] >= 100) {
                                        if (ElementMidlet.tileGrid[(player.shotY + (640 - screenHeight)) / 16][(player.shotX + (640 - screenWidth)) / 16 + 1] <= passLimit) {
                                            for (int i = 0; i < barrels.length; i++) {
                                                if (barrels[i][3] >= 200 && (barrels[i][0] + 640 - screenWidth) / 16 == (player.shotX + 640 - screenWidth) / 16 && (barrels[i][1] + 640 - screenHeight) / 16 == (player.shotY + 640 - screenHeight) / 16) {
                                                    barrels[i][0] += 16;
                                                    ElementMidlet.tileGrid[(player.shotY + (640 - screenHeight)) / 16][(player.shotX + (640 - screenWidth)) / 16] -= 100;
                                                    ElementMidlet.tileGrid[(player.shotY + (640 - screenHeight)) / 16][(player.shotX + (640 - screenWidth)) / 16 + 1] += 100;
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                            } else {
                                if (ElementMidlet.tileGrid[(player.shotY + (640 - screenHeight)) / 16][(player.shotX + (640 - screenWidth)) / 16] > passLimit) {
                                    if (ElementMidlet.tileGrid[(player.shotY + (640 - screenHeight)) / 16][(player.shotX + (640 - screenWidth)) / 16] != waterTile) {
                                        player.shotCounter = 1;
                                    }
                                }
                                if (player.shotElement == 0) {
                                    if (ElementMidlet.tileGrid[(player.shotY + (640 - screenHeight)) / 16][(player.shotX + (640 - screenWidth)) / 16] >= 100) {
                                        ElementMidlet.tileGrid[(player.shotY + (640 - screenHeight)) / 16][(player.shotX + (640 - screenWidth)) / 16] -= 100;
                                    }
                                }
                            }
                        }
                    } else {
                        // Unaligned, the leading column is column + 1, and a push lands on column
                        // + 2.
                        if ((player.shotX + (640 - screenWidth)) / 16 <= 38) {
                            if (player.shotElement == 2) {
                                if (ElementMidlet.tileGrid[(player.shotY + (640 - screenHeight)) / 16][(player.shotX + (640 - screenWidth)) / 16 + 1] > passLimit) {
                                    player.shotCounter = 1;
                                }
                                if ((player.shotX + (640 - screenWidth)) / 16 <= 37) {
                                    if (ElementMidlet.tileGrid[(player.shotY + (640 - screenHeight)) / 16][(player.shotX + (640 - screenWidth)) / 16 + 1] >= 100) {
                                        if (ElementMidlet.tileGrid[(player.shotY + (640 - screenHeight)) / 16][(player.shotX + (640 - screenWidth)) / 16 + 2] <= passLimit) {
                                            for (int i = 0; i < barrels.length; i++) {
                                                if (barrels[i][3] >= 200 && (barrels[i][0] + 640 - screenWidth) / 16 == (player.shotX + 640 - screenWidth) / 16 + 1 && (barrels[i][1] + 640 - screenHeight) / 16 == (player.shotY + 640 - screenHeight) / 16) {
                                                    ElementMidlet.tileGrid[(player.shotY + (640 - screenHeight)) / 16][(player.shotX + (640 - screenWidth)) / 16 + 1] -= 100;
                                                    ElementMidlet.tileGrid[(player.shotY + (640 - screenHeight)) / 16][(player.shotX + (640 - screenWidth)) / 16 + 2] += 100;
                                                    // Here the x shift comes after the tile updates; the
                                                    // order has no effect because the tile indices do
                                                    // not read barrels.
                                                    barrels[i][0] += 16;
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                            } else {
                                if (ElementMidlet.tileGrid[(player.shotY + (640 - screenHeight)) / 16][(player.shotX + (640 - screenWidth)) / 16 + 1] > passLimit) {
                                    if (ElementMidlet.tileGrid[(player.shotY + (640 - screenHeight)) / 16][(player.shotX + (640 - screenWidth)) / 16 + 1] != waterTile) {
                                        player.shotCounter = 1;
                                    }
                                }
                                if (player.shotElement == 0) {
                                    if (ElementMidlet.tileGrid[(player.shotY + (640 - screenHeight)) / 16][(player.shotX + (640 - screenWidth)) / 16 + 1] >= 100) {
                                        ElementMidlet.tileGrid[(player.shotY + (640 - screenHeight)) / 16][(player.shotX + (640 - screenWidth)) / 16 + 1] -= 100;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Break a blocked tile and remember it so it can be restored later
            if (player.shotCounter > 0 && player.shotElement == 1 && player.attackKind == 0 && (player.shotY + (640 - screenHeight)) / 16 >= 0 && (player.shotY + (640 - screenHeight)) / 16 <= 39 && (player.shotX + (640 - screenWidth)) / 16 >= 0 && (player.shotX + (640 - screenWidth)) / 16 <= 39 && ElementMidlet.tileGrid[(player.shotY + (640 - screenHeight)) / 16][(player.shotX + (640 - screenWidth)) / 16] == waterTile) {
                // Only shotElement 1 with attackKind 0 breaks, and only inside the 40 by 40
                // bounds; -1 marks the gap.
                ElementMidlet.tileGrid[(player.shotY + (640 - screenHeight)) / 16][(player.shotX + (640 - screenWidth)) / 16] = -1;
                // Records the tile in the first free slot of player.frozenTiles, a slot being free
                // while its timer [2] is 0; entries are {column, row, timer}.
                for (int i = 0; i < player.frozenTiles.length; i++) {
                    if (player.frozenTiles[i][2] == 0) {
                        player.frozenTiles[i][0] = (player.shotX + (640 - screenWidth)) / 16;
                        player.frozenTiles[i][1] = (player.shotY + (640 - screenHeight)) / 16;
                        // The tile comes back once this timer reaches 1, which takes 59 updates.
                        player.frozenTiles[i][2] = 60;
                        player.frozenCount++;
                        break;
                    }
                }
                // Zero makes the else below clear shotActive in this same frame, so breaking a tile
                // ends the move.
                player.shotCounter = 0;
            }
            // The position step below runs on every frame that started with shotActive set, including
            // the one that clears it. E.g. from 1: this frame goes to 0 and steps, and the next
            // frame clears shotActive and steps once more.
            if (player.shotCounter > 0) {
                player.shotCounter--;
            } else {
                player.shotActive = false;
            }
            // shotDx and shotDy are the per-frame x and y steps for shotX and
            // shotY.
            player.shotX += player.shotDx;
            player.shotY += player.shotDy;
        }
        // With more than 12 broken tiles at once, every pending timer is cut to 2, so the
        // countdown just below restores all of them in this same update.
        if (player.frozenCount > 12) {
            for (int i = 0; i < player.frozenTiles.length; i++) {
                if (player.frozenTiles[i][2] > 2) {
                    player.frozenTiles[i][2] = 2;
                }
            }
        }
        // Count down broken tiles and restore them when their timer runs out
        for (int i = 0; i < player.frozenTiles.length; i++) {
            // At 1 the tile is restored, and the next update takes the timer to 0 and frees the
            // slot, so a slot is reused one frame after its restore.
            if (player.frozenTiles[i][2] > 0) {
                player.frozenTiles[i][2]--;
                if (player.frozenTiles[i][2] == 1) {
                    // The slot holds the column in [0] and the row in [1], so they are swapped
                    // here to index the grid.
                    ElementMidlet.tileGrid[player.frozenTiles[i][1]][player.frozenTiles[i][0]] = (byte) waterTile;
                    // Balances the frozenCount++ made when the tile broke.
                    player.frozenCount--;
                }
            }
        }
        // Object timers: 0 inactive, 200 or more parked on a marked tile, 1 to 199 counting down.
        for (int i = 0; i < barrels.length; i++) {
            if (barrels[i][3] > 0) {
                if (barrels[i][3] >= 200) {
                    // Once the marker under a parked object is gone, the object starts its
                    // countdown from 199.
                    if (ElementMidlet.tileGrid[(barrels[i][1] + (640 - screenHeight)) / 16][(barrels[i][0] + (640 - screenWidth)) / 16] < 100) {
                        barrels[i][3] = 199;
                    }
                } else {
                    // Frames 199 and 198 are skipped, so collection starts at 197. The object
                    // center x + 8, y + 8 is tested against a point offset from playerX and
                    // playerY within a 16 by 16 range.
                    if (barrels[i][3] <= 197 && isWithin(barrels[i][0] + 8, barrels[i][1] + 8, player.playerX + 12, player.playerY + 24, 16, 16)) {
                        if (barrels[i][2] >= 0 && midlet.soundOn) {
                            // Every non-negative type plays the sound; types 4 and above 5 have no
                            // other effect below.
                            midlet.playSound("/res/sound/catch.mid", 1);
                        }
                        if (barrels[i][2] == 0) {
                            // Type 0 raises attack power 0 by 20 and attack power 1 by 30 and then by
                            // 50, 80 in total, and sets effectTimer to 8.
                            player.attackPowers[0] += 20;
                            player.attackPowers[1] += 30;
                            player.attackPowers[1] += 50;
                            player.effectTimer = 8;
                        } else if (barrels[i][2] == 1 || barrels[i][2] == 2) {
                            // Types 1 and 2 share a counter: every third pickup rolls it over and
                            // raises extraLives, e.g. lifeShards 2 becomes 3, then 0 with extraLives
                            // one higher.
                            player.lifeShards++;
                            if (player.lifeShards >= 3) {
                                player.lifeShards -= 3;
                                player.extraLives++;
                            }
                        } else if (barrels[i][2] == 3) {
                            // Lives are capped at 6.
                            if (player.health < 6) {
                                player.health++;
                            }
                        } else if (barrels[i][2] == 5) {
                            player.bookCount++;
                        }
                        // Set to 1 so the decrement below leaves 0 and the collected object goes
                        // inactive.
                        barrels[i][3] = 1;
                    }
                    // An object that is never collected reaches 0 after 199 frames and goes
                    // inactive.
                    barrels[i][3]--;
                }
            }
        }

        // A villagers entry takes three hits from the moving piece; only after that can a
        // player overlap choose the next dialogId.
        for (int i = 0; i < villagers.length; i++) {
            if (villagers[i][2] < 3) {
                // The piece center, shotX + 8 and shotY + 8, is tested against the
                // entry point within 20 by 20. A hit zeroes shotCounter, so the next frame clears
                // shotActive.
                if (player.shotActive && isWithin(player.shotX + 8, player.shotY + 8, villagers[i][0] + 12, villagers[i][1] + 14, 20, 20)) {
                    villagers[i][2]++;
                    player.shotCounter = 0;
                }
            } else if (isWithin(player.playerX + 12, player.playerY + 16, villagers[i][0] + 12, villagers[i][1] + 14, 20, 20) && player.fireHeld) {
                // dialogId depends on level and the entry index i; e.g. level 2 with i = 3 gives 7,
                // and level 4 with i = 1 gives 12. Other levels leave dialogId unchanged but still
                // reset.
                if (level == 0) {
                    if (i == 1) {
                        // On level 0, entry 1 gives 0 once hasSpirit is set and 15 before.
                        if (player.hasSpirit) {
                            player.dialogId = 0;
                        } else {
                            player.dialogId = 15;
                        }
                    } else if (i == 4) {
                        player.dialogId = 1;
                    } else {
                        player.dialogId = 0;
                    }
                } else if (level == 1) {
                    if (i == 4) {
                        player.dialogId = 3;
                    } else {
                        player.dialogId = 2;
                    }
                } else if (level == 2) {
                    player.dialogId = 4 + i;
                } else if (level == 3) {
                    if (i == 4) {
                        player.dialogId = 9;
                    } else {
                        player.dialogId = 10;
                    }
                } else if (level == 4) {
                    player.dialogId = 11 + i;
                }
                // releaseKeys and heroMode 11 run after every match, whatever the level.
                releaseKeys();
                player.heroMode = 11;
            }
        }
    }



    /**
     * Stores progress as one record in the record store sot001, creating the store on first use.
     * The record is big-endian ints in this order: level, extraLives, health, lifeShards, bookCount, each
     * soulCounts value, then each attackPowers value. No lengths are stored, so a reader must
     * know both array sizes.
     */
    private void saveGame() {
        try {
            RecordStore store = RecordStore.openRecordStore("sot001", true);
            byte[] record = null;
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(bytes);
                out.writeInt(level);
                out.writeInt(player.extraLives);
                out.writeInt(player.health);
                out.writeInt(player.lifeShards);
                out.writeInt(player.bookCount);
                for (int i = 0; i < player.soulCounts.length; i++) {
                    out.writeInt(player.soulCounts[i]);
                }
                for (int i = 0; i < player.attackPowers.length; i++) {
                    out.writeInt(player.attackPowers[i]);
                }
                // Each int takes 4 bytes; e.g. if both arrays held 3 values, 5 + 3 + 3 = 11 ints
                // make a 44-byte record.
                record = bytes.toByteArray();
                bytes.close();
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A store that already holds exactly one record has it overwritten in place as id 1,
            // the first id RMS assigns; an empty store gets the record added.
            try {
                if (store.getNumRecords() != 1) {
                    store.addRecord(record, 0, record.length);
                } else {
                    store.setRecord(1, record, 0, record.length);
                }
            } finally {
                // Closes the store opened above, also when writing failed.
                store.closeRecordStore();
            }
            // System.gc only asks the VM to reclaim the buffers.
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Draws health as icons and the current element's souls as a bar, in screen coordinates from the top-left
     * corner.
     */
    private void drawHud(Graphics g) {
        for (int i = 0; i < player.health; i++) {
            // Each life shows a 16 by 16 window at x = i * 10, so icons overlap by 6 pixels.
            // Drawing the sheet at -48 puts its pixel columns 48 to 63 inside the window, and
            // anchor 20 is TOP | LEFT.
            g.setClip(i * 10, 0, 16, 16);
            g.drawImage(iconStripImage, i * 10 - 48, 0, Graphics.LEFT | Graphics.TOP);
        }
        // Restores the full-screen clip so later drawing is not cut to the last icon.
        g.setClip(0, 0, screenWidth, screenHeight);
        // The bar color follows player.element: one color for 0, one for 1, and one for any
        // other value.
        if (player.element == 0) {
            g.setColor(0xf8, 0x42, 0x11);
        } else if (player.element == 1) {
            g.setColor(0xc, 0x7e, 0xf4);
        } else {
            g.setColor(0x84, 0x3a, 0xc);
        }
        // The width is soulCounts times 4 (a shift by 2), so a count of 10 fills the 40-pixel
        // outline drawn next; e.g. 7 gives 28 pixels.
        g.fillRoundRect(2, 16, player.soulCounts[player.element] << 2, 4, 4, 4);
        g.setColor(0xfc, 0xb2, 4);
        g.drawRoundRect(2, 16, 40, 4, 4, 4);
    }



    /**
     * Paints the level in layers: base tiles, then level-specific strips and fixed decorations,
     * then player markers (levels 0, 3 and 4 only), enemy shots and villagers entries, each
     * over the one before. The clip is changed many times; it is reset to the map rectangle
     * between layers and is left that way on return. Cells are read as tileGrid[row][col], and
     * drawing only loops over the visible window. Side effects on rockHits, player.shotCounter and
     * tileGrid happen during drawing, so they depend on this method being called each frame.
     */
    private void drawScene(Graphics g) {
        int firstCol = 0;
        int lastCol;
        int firstRow = 0, lastRow = 0;
        // Visible column range of the 40x40 tile map
        if (cameraX > 0) {
            // The column comes from player.playerX, offset by 640 - screenWidth to turn screen space
            // into map space. Example: screenWidth 240 and playerX 40 give (40 + 400) / 16 = 27,
            // so firstCol = 19 and lastCol = 35. Near the right edge this branch
            // covers fewer than 17 columns.
            firstCol = (player.playerX + (640 - screenWidth)) / 16 - 8 > 0 ? (player.playerX + (640 - screenWidth)) / 16 - 8 : 0;
            if (firstCol + 16 < 39) {
                lastCol = firstCol + 16;
            } else {
                lastCol = 39;
            }
        } else {
            // This branch anchors the last column instead. With playerX 200, lastCol =
            // min((200 + 400) / 16 + 8, 39) = 39 and firstCol = 39 - 16 = 23, keeping a full 17-column window at the
            // edge. The clamps keep both indices inside 0..39.
            lastCol = (player.playerX + (640 - screenWidth)) / 16 + 8 < 39 ? (player.playerX + (640 - screenWidth)) / 16 + 8 : 39;
            if (lastCol - 16 > 0) {
                firstCol = lastCol - 16;
            } else {
                firstCol = 0;
            }
        }
        // Visible row range of the tile map
        if (cameraY > 0) {
            // Rows follow player.playerY with a half-span of 10 and a window of 22 rows. Example:
            // screenHeight 320 and playerY 40 give (40 + 320) / 16 = 22, so firstRow = 12 and
            // lastRow = 33.
            firstRow = (player.playerY + (640 - screenHeight)) / 16 - 10 > 0 ? (player.playerY + (640 - screenHeight)) / 16 - 10 : 0;
            if (firstRow + 21 < 39) {
                lastRow = firstRow + 21;
            } else {
                lastRow = 39;
            }
        } else {
            // This branch anchors the last row, so a clamped window stays 22 rows tall (for
            // example rows 18..39) when the bottom of the map is in view.
            lastRow = (player.playerY + (640 - screenHeight)) / 16 + 10 < 39 ? (player.playerY + (640 - screenHeight)) / 16 + 10 : 39;
            if (lastRow - 21 > 0) {
                firstRow = lastRow - 21;
            } else {
                firstRow = 0;
            }
        }
        // Level 2 skips this pass: it paints a white background and uses stageImages[0] as a frame
        // strip instead of a whole tile.
        if (level != 2) {
            for (int col = firstCol; col <= lastCol; col++) {
                for (int row = firstRow; row <= lastRow; row++) {
                    // Testing value % 50 == 0 means cells holding 0, 50, 100 and so on all draw
                    // the plain tile. The 50 offset written by the switch and gate logic never
                    // changes how a cell looks.
                    if (ElementMidlet.tileGrid[row][col] % 50 == 0) {
                        // Screen position of a cell. For example, column 3 lands at screenWidth -
                        // 640 + 48 + cameraX; the shift by 4 multiplies by 16.
                        g.drawImage(stageImages[0], (screenWidth - 640) + (col << 4) + cameraX, (screenHeight - 640) + (row << 4) + cameraY, Graphics.LEFT|Graphics.TOP);
                    }
                }
            }
        }
        //--------------------------绘制背景--------------------------
        if (level == 0) {
            for (int col = firstCol; col <= lastCol; col++) {
                for (int row = firstRow; row <= lastRow; row++) {
                    // Level 0 draws cells whose value % 50 lies in 1..31 from the stageImages[1]
                    // strip.
                    if (ElementMidlet.tileGrid[row][col] % 50 > 0 && ElementMidlet.tileGrid[row][col] % 50 < 32) {
                        // Clipping to the single cell stops the rest of the shifted strip from
                        // spilling into neighbouring cells.
                        g.setClip((screenWidth - 640) + (col << 4) + cameraX, (screenHeight - 640) + (row << 4) + cameraY, 16, 16);
                        // Compares the raw value, not value % 50, so a cell only blinks when its
                        // stored number equals waterTile exactly. On two of every four ticks it
                        // shows frame v instead of v - 1; for v = 5 this means frames 4 and 5
                        // alternate.
                        if (ElementMidlet.tileGrid[row][col] == waterTile && tick % 4 >= 2) {
                            g.drawImage(stageImages[1], (screenWidth - 640) + (col << 4) + cameraX - (ElementMidlet.tileGrid[row][col] % 50 << 4), (screenHeight - 640) + (row << 4) + cameraY, Graphics.LEFT|Graphics.TOP);
                        } else {
                            // Frame v - 1 of the strip: value 1 uses offset 0, and value 31 shifts
                            // the strip 480 pixels left.
                            g.drawImage(stageImages[1], (screenWidth - 640) + (col << 4) + cameraX - ((ElementMidlet.tileGrid[row][col] % 50 - 1) << 4), (screenHeight - 640) + (row << 4) + cameraY, Graphics.LEFT|Graphics.TOP);
                        }
                    }
                }
            }
            // Restores the map rectangle so the fixed decorations are clipped only by the visible
            // map, not by the last cell.
            g.setClip(screenWidth - 640, screenHeight - 640, 640, 640);
            // Culls each 48x48 decoration unless it overlaps the screen. The first one sits at map
            // pixel (240, 144), which is column 15, row 9.
            if ((cameraX + 240 + (screenWidth - 640)) + 48 > 0 && (cameraX + 240 + (screenWidth - 640)) < screenWidth && (cameraY + 144 + (screenHeight - 640)) + 48 > 0 && (cameraY + 144 + (screenHeight - 640)) < screenHeight) {
                g.drawImage(stageImages[2], cameraX + 240 + (screenWidth - 640), cameraY + 144 + (screenHeight - 640), Graphics.LEFT|Graphics.TOP);
            }
            if ((cameraX + 576 + (screenWidth - 640)) + 48 > 0 && (cameraX + 576 + (screenWidth - 640)) < screenWidth && (cameraY + 176 + (screenHeight - 640)) + 48 > 0 && (cameraY + 176 + (screenHeight - 640)) < screenHeight) {
                g.drawImage(stageImages[2], cameraX + 576 + (screenWidth - 640), cameraY + 176 + (screenHeight - 640), Graphics.LEFT|Graphics.TOP);
            }
            if ((cameraX + 384 + (screenWidth - 640)) + 48 > 0 && (cameraX + 384 + (screenWidth - 640)) < screenWidth && (cameraY + 352 + (screenHeight - 640)) + 48 > 0 && (cameraY + 352 + (screenHeight - 640)) < screenHeight) {
                g.drawImage(stageImages[2], cameraX + 384 + (screenWidth - 640), cameraY + 352 + (screenHeight - 640), Graphics.LEFT|Graphics.TOP);
            }
            if ((cameraX + 336 + (screenWidth - 640)) + 48 > 0 && (cameraX + 336 + (screenWidth - 640)) < screenWidth && (cameraY + 400 + (screenHeight - 640)) + 48 > 0 && (cameraY + 400 + (screenHeight - 640)) < screenHeight) {
                g.drawImage(stageImages[2], cameraX + 336 + (screenWidth - 640), cameraY + 400 + (screenHeight - 640), Graphics.LEFT|Graphics.TOP);
            }
            if ((cameraX + 32 + (screenWidth - 640)) + 48 > 0 && (cameraX + 32 + (screenWidth - 640)) < screenWidth && (cameraY + 416 + (screenHeight - 640)) + 48 > 0 && (cameraY + 416 + (screenHeight - 640)) < screenHeight) {
                g.drawImage(stageImages[2], cameraX + 32 + (screenWidth - 640), cameraY + 416 + (screenHeight - 640), Graphics.LEFT|Graphics.TOP);
            }
            if ((cameraX + 112 + (screenWidth - 640)) + 48 > 0 && (cameraX + 112 + (screenWidth - 640)) < screenWidth && (cameraY + 576 + (screenHeight - 640)) + 48 > 0 && (cameraY + 576 + (screenHeight - 640)) < screenHeight) {
                g.drawImage(stageImages[2], cameraX + 112 + (screenWidth - 640), cameraY + 576 + (screenHeight - 640), Graphics.LEFT|Graphics.TOP);
            }
            // The rock uses a 24x22 cell that starts 4 pixels left of and 3 pixels above its
            // 16x16 tile.
            g.setClip(rockX + cameraX - 4, rockY + cameraY - 3, 24, 22);
            // Frame 0 is shown before the third hit, and frame 1 (24 pixels along) once rockHits
            // reaches 3.
            if (rockHits < 3) {
                g.drawImage(stageImages[3], rockX + cameraX - 4, rockY + cameraY - 3, Graphics.LEFT|Graphics.TOP);
            } else {
                g.drawImage(stageImages[3], rockX + cameraX - 4 - 24, rockY + cameraY - 3, Graphics.LEFT|Graphics.TOP);
            }
            // Third hit opens the tile under the rock
            if (rockHits < 3 && player.shotActive && player.shotElement == 0 && isWithin(player.shotX + 8, player.shotY + 8, rockX + 8, rockY + 8, 16, 16)) {
                // Each qualifying frame counts one hit and resets player.shotCounter. The rockHits < 3
                // guard stops counting at 3.
                rockHits++;
                player.shotCounter = 0;
                // The cell is found by inverting the screen transform. With screenHeight 320 and
                // rockY -32, the row is (-32 + 320) / 16 = 18. The edit runs only on the
                // step that takes rockHits to 3, so 50 is subtracted once.
                if (rockHits == 3) {
                    ElementMidlet.tileGrid[(rockY + (640 - screenHeight)) / 16][(rockX + 640 - screenWidth) / 16] -= 50;
                }
            }
            // Widens the clip to the whole screen for the rest of the level 0 branch.
            g.setClip(0, 0, screenWidth, screenHeight);
        } else if (level == 1) {
            for (int col = firstCol; col <= lastCol; col++) {
                for (int row = firstRow; row <= lastRow; row++) {
                    // Level 1 draws cells whose value % 50 lies in 1..10 from the stageImages[1]
                    // strip, frame v - 1.
                    if (ElementMidlet.tileGrid[row][col] % 50 > 0 && ElementMidlet.tileGrid[row][col] % 50 < 11) {
                        g.setClip((screenWidth - 640) + (col << 4) + cameraX, (screenHeight - 640) + (row << 4) + cameraY, 16, 16);
                        g.drawImage(stageImages[1], (screenWidth - 640) + (col << 4) + cameraX - ((ElementMidlet.tileGrid[row][col] % 50 - 1) << 4), (screenHeight - 640) + (row << 4) + cameraY, Graphics.LEFT|Graphics.TOP);
                    }
                }
            }
            g.setClip(screenWidth - 640, screenHeight - 640, 640, 640);

            // These stageImages[3] decorations are culled with a 24x32 box, while the
            // stageImages[2] ones further down use 48x48.
            if ((cameraX + 96 + (screenWidth - 640)) + 24 > 0 && (cameraX + 96 + (screenWidth - 640)) < screenWidth && (cameraY + 32 + (screenHeight - 640)) + 32 > 0 && (cameraY + 32 + (screenHeight - 640)) < screenHeight) {
                g.drawImage(stageImages[3], cameraX + 96 + (screenWidth - 640), cameraY + 32 + (screenHeight - 640), Graphics.LEFT|Graphics.TOP);
            }
            if ((cameraX + 128 + (screenWidth - 640)) + 24 > 0 && (cameraX + 128 + (screenWidth - 640)) < screenWidth && (cameraY + 32 + (screenHeight - 640)) + 32 > 0 && (cameraY + 32 + (screenHeight - 640)) < screenHeight) {
                g.drawImage(stageImages[3], cameraX + 128 + (screenWidth - 640), cameraY + 32 + (screenHeight - 640), Graphics.LEFT|Graphics.TOP);
            }
            if ((cameraX + 464 + (screenWidth - 640)) + 24 > 0 && (cameraX + 464 + (screenWidth - 640)) < screenWidth && (cameraY + 16 + (screenHeight - 640)) + 32 > 0 && (cameraY + 16 + (screenHeight - 640)) < screenHeight) {
                g.drawImage(stageImages[3], cameraX + 464 + (screenWidth - 640), cameraY + 16 + (screenHeight - 640), Graphics.LEFT|Graphics.TOP);
            }
            if ((cameraX + 560 + (screenWidth - 640)) + 24 > 0 && (cameraX + 560 + (screenWidth - 640)) < screenWidth && (cameraY + 32 + (screenHeight - 640)) + 32 > 0 && (cameraY + 32 + (screenHeight - 640)) < screenHeight) {
                g.drawImage(stageImages[3], cameraX + 560 + (screenWidth - 640), cameraY + 32 + (screenHeight - 640), Graphics.LEFT|Graphics.TOP);
            }
            if ((cameraX + 352 + (screenWidth - 640)) + 24 > 0 && (cameraX + 352 + (screenWidth - 640)) < screenWidth && (cameraY + 64 + (screenHeight - 640)) + 32 > 0 && (cameraY + 64 + (screenHeight - 640)) < screenHeight) {
                g.drawImage(stageImages[3], cameraX + 352 + (screenWidth - 640), cameraY + 64 + (screenHeight - 640), Graphics.LEFT|Graphics.TOP);
            }
            if ((cameraX + 400 + (screenWidth - 640)) + 24 > 0 && (cameraX + 400 + (screenWidth - 640)) < screenWidth && (cameraY + 96 + (screenHeight - 640)) + 32 > 0 && (cameraY + 96 + (screenHeight - 640)) < screenHeight) {
                g.drawImage(stageImages[3], cameraX + 400 + (screenWidth - 640), cameraY + 96 + (screenHeight - 640), Graphics.LEFT|Graphics.TOP);
            }
            if ((cameraX + 272 + (screenWidth - 640)) + 24 > 0 && (cameraX + 272 + (screenWidth - 640)) < screenWidth && (cameraY + 208 + (screenHeight - 640)) + 32 > 0 && (cameraY + 208 + (screenHeight - 640)) < screenHeight) {
                g.drawImage(stageImages[3], cameraX + 272 + (screenWidth - 640), cameraY + 208 + (screenHeight - 640), Graphics.LEFT|Graphics.TOP);
            }
            if ((cameraX + 304 + (screenWidth - 640)) + 24 > 0 && (cameraX + 304 + (screenWidth - 640)) < screenWidth && (cameraY + 208 + (screenHeight - 640)) + 32 > 0 && (cameraY + 208 + (screenHeight - 640)) < screenHeight) {
                g.drawImage(stageImages[3], cameraX + 304 + (screenWidth - 640), cameraY + 208 + (screenHeight - 640), Graphics.LEFT|Graphics.TOP);
            }
            if ((cameraX + 32 + (screenWidth - 640)) + 24 > 0 && (cameraX + 32 + (screenWidth - 640)) < screenWidth && (cameraY + 240 + (screenHeight - 640)) + 32 > 0 && (cameraY + 240 + (screenHeight - 640)) < screenHeight) {
                g.drawImage(stageImages[3], cameraX + 32 + (screenWidth - 640), cameraY + 240 + (screenHeight - 640), Graphics.LEFT|Graphics.TOP);
            }
            if ((cameraX + 224 + (screenWidth - 640)) + 24 > 0 && (cameraX + 224 + (screenWidth - 640)) < screenWidth && (cameraY + 400 + (screenHeight - 640)) + 32 > 0 && (cameraY + 400 + (screenHeight - 640)) < screenHeight) {
                g.drawImage(stageImages[3], cameraX + 224 + (screenWidth - 640), cameraY + 400 + (screenHeight - 640), Graphics.LEFT|Graphics.TOP);
            }
            if ((cameraX + 320 + (screenWidth - 640)) + 24 > 0 && (cameraX + 320 + (screenWidth - 640)) < screenWidth && (cameraY + 400 + (screenHeight - 640)) + 32 > 0 && (cameraY + 400 + (screenHeight - 640)) < screenHeight) {
                g.drawImage(stageImages[3], cameraX + 320 + (screenWidth - 640), cameraY + 400 + (screenHeight - 640), Graphics.LEFT|Graphics.TOP);
            }
            if ((cameraX + 352 + (screenWidth - 640)) + 24 > 0 && (cameraX + 352 + (screenWidth - 640)) < screenWidth && (cameraY + 416 + (screenHeight - 640)) + 32 > 0 && (cameraY + 416 + (screenHeight - 640)) < screenHeight) {
                g.drawImage(stageImages[3], cameraX + 352 + (screenWidth - 640), cameraY + 416 + (screenHeight - 640), Graphics.LEFT|Graphics.TOP);
            }
            if ((cameraX + 576 + (screenWidth - 640)) + 24 > 0 && (cameraX + 576 + (screenWidth - 640)) < screenWidth && (cameraY + 480 + (screenHeight - 640)) + 32 > 0 && (cameraY + 480 + (screenHeight - 640)) < screenHeight) {
                g.drawImage(stageImages[3], cameraX + 576 + (screenWidth - 640), cameraY + 480 + (screenHeight - 640), Graphics.LEFT|Graphics.TOP);
            }
            if ((cameraX + 224 + (screenWidth - 640)) + 24 > 0 && (cameraX + 224 + (screenWidth - 640)) < screenWidth && (cameraY + 592 + (screenHeight - 640)) + 32 > 0 && (cameraY + 592 + (screenHeight - 640)) < screenHeight) {
                g.drawImage(stageImages[3], cameraX + 224 + (screenWidth - 640), cameraY + 592 + (screenHeight - 640), Graphics.LEFT|Graphics.TOP);
            }
            // A y offset of 0 puts this decoration on the top row of the map.
            if ((cameraX + 176 + (screenWidth - 640)) + 48 > 0 && (cameraX + 176 + (screenWidth - 640)) < screenWidth && (cameraY + (screenHeight - 640)) + 48 > 0 && (cameraY + (screenHeight - 640)) < screenHeight) {
                g.drawImage(stageImages[2], cameraX + 176 + (screenWidth - 640), cameraY + (screenHeight - 640), Graphics.LEFT|Graphics.TOP);
            }
            if ((cameraX + 224 + (screenWidth - 640)) + 48 > 0 && (cameraX + 224 + (screenWidth - 640)) < screenWidth && (cameraY + (screenHeight - 640)) + 48 > 0 && (cameraY + (screenHeight - 640)) < screenHeight) {
                g.drawImage(stageImages[2], cameraX + 224 + (screenWidth - 640), cameraY + (screenHeight - 640), Graphics.LEFT|Graphics.TOP);
            }
            if ((cameraX + 496 + (screenWidth - 640)) + 48 > 0 && (cameraX + 496 + (screenWidth - 640)) < screenWidth && (cameraY + (screenHeight - 640)) + 48 > 0 && (cameraY + (screenHeight - 640)) < screenHeight) {
                g.drawImage(stageImages[2], cameraX + 496 + (screenWidth - 640), cameraY + (screenHeight - 640), Graphics.LEFT|Graphics.TOP);
            }
            if ((cameraX + (screenWidth - 640)) + 48 > 0 && (cameraX + (screenWidth - 640)) < screenWidth && (cameraY + 144 + (screenHeight - 640)) + 48 > 0 && (cameraY + 144 + (screenHeight - 640)) < screenHeight) {
                g.drawImage(stageImages[2], cameraX + (screenWidth - 640), cameraY + 144 + (screenHeight - 640), Graphics.LEFT|Graphics.TOP);
            }
            if ((cameraX + 528 + (screenWidth - 640)) + 48 > 0 && (cameraX + 528 + (screenWidth - 640)) < screenWidth && (cameraY + 304 + (screenHeight - 640)) + 48 > 0 && (cameraY + 304 + (screenHeight - 640)) < screenHeight) {
                g.drawImage(stageImages[2], cameraX + 528 + (screenWidth - 640), cameraY + 304 + (screenHeight - 640), Graphics.LEFT|Graphics.TOP);
            }

            if ((cameraX + 160 + (screenWidth - 640)) + 48 > 0 && (cameraX + 160 + (screenWidth - 640)) < screenWidth && (cameraY + 352 + (screenHeight - 640)) + 48 > 0 && (cameraY + 352 + (screenHeight - 640)) < screenHeight) {
                g.drawImage(stageImages[2], cameraX + 160 + (screenWidth - 640), cameraY + 352 + (screenHeight - 640), Graphics.LEFT|Graphics.TOP);
            }
            if ((cameraX + 176 + (screenWidth - 640)) + 48 > 0 && (cameraX + 176 + (screenWidth - 640)) < screenWidth && (cameraY + 576 + (screenHeight - 640)) + 48 > 0 && (cameraY + 576 + (screenHeight - 640)) < screenHeight) {
                g.drawImage(stageImages[2], cameraX + 176 + (screenWidth - 640), cameraY + 576 + (screenHeight - 640), Graphics.LEFT|Graphics.TOP);
            }
        } else if (level == 2) {
            // Fills the whole screen white because level 2 skipped the plain-tile pass, so any
            // cell without a strip frame stays white.
            g.setColor(255, 255, 255);
            g.fillRect(0, 0, screenWidth, screenHeight);
            for (int col = firstCol; col <= lastCol; col++) {
                for (int row = firstRow; row <= lastRow; row++) {
                    // Level 2 draws cells whose value % 50 lies in 1..19 from the stageImages[0]
                    // strip.
                    if (ElementMidlet.tileGrid[row][col] % 50 > 0 && ElementMidlet.tileGrid[row][col] % 50 < 20) {
                        g.setClip((screenWidth - 640) + (col << 4) + cameraX, (screenHeight - 640) + (row << 4) + cameraY, 16, 16);
                        g.drawImage(stageImages[0], (screenWidth - 640) + (col << 4) + cameraX - ((ElementMidlet.tileGrid[row][col] % 50 - 1) << 4), (screenHeight - 640) + (row << 4) + cameraY, Graphics.LEFT|Graphics.TOP);
                    }
                }
            }
            g.setClip(screenWidth - 640, screenHeight - 640, 640, 640);

            // Three 48x48 decorations are culled against the screen; the stageImages[1] images
            // after them are drawn without culling and are limited only by the map clip.
            if ((cameraX + 208 + (screenWidth - 640)) + 48 > 0 && (cameraX + 208 + (screenWidth - 640)) < screenWidth && (cameraY + 32 + (screenHeight - 640)) + 48 > 0 && (cameraY + 32 + (screenHeight - 640)) < screenHeight) {
                g.drawImage(stageImages[2], cameraX + 208 + (screenWidth - 640), cameraY + 32 + (screenHeight - 640), Graphics.LEFT|Graphics.TOP);
            }
            if ((cameraX + 64 + (screenWidth - 640)) + 48 > 0 && (cameraX + 64 + (screenWidth - 640)) < screenWidth && (cameraY + 160 + (screenHeight - 640)) + 48 > 0 && (cameraY + 160 + (screenHeight - 640)) < screenHeight) {
                g.drawImage(stageImages[2], cameraX + 64 + (screenWidth - 640), cameraY + 160 + (screenHeight - 640), Graphics.LEFT|Graphics.TOP);
            }
            if ((cameraX + 496 + (screenWidth - 640)) + 48 > 0 && (cameraX + 496 + (screenWidth - 640)) < screenWidth && (cameraY + 528 + (screenHeight - 640)) + 48 > 0 && (cameraY + 528 + (screenHeight - 640)) < screenHeight) {
                g.drawImage(stageImages[2], cameraX + 496 + (screenWidth - 640), cameraY + 528 + (screenHeight - 640), Graphics.LEFT|Graphics.TOP);
            }
            // Fixed placements in map pixels. For example, (32, 16) is column 2, row 1.
            g.drawImage(stageImages[1], cameraX + (screenWidth - 640), cameraY + 16 + (screenHeight - 640), Graphics.LEFT|Graphics.TOP);
            g.drawImage(stageImages[1], cameraX + 32 + (screenWidth - 640), cameraY + 16 + (screenHeight - 640), Graphics.LEFT|Graphics.TOP);
            g.drawImage(stageImages[1], cameraX + 176 + (screenWidth - 640), cameraY + 48 + (screenHeight - 640), Graphics.LEFT|Graphics.TOP);
            g.drawImage(stageImages[1], cameraX + 576 + (screenWidth - 640), cameraY + 16 + (screenHeight - 640), Graphics.LEFT|Graphics.TOP);
            g.drawImage(stageImages[1], cameraX + 608 + (screenWidth - 640), cameraY + 16 + (screenHeight - 640), Graphics.LEFT|Graphics.TOP);
            g.drawImage(stageImages[1], cameraX + 32 + (screenWidth - 640), cameraY + 176 + (screenHeight - 640), Graphics.LEFT|Graphics.TOP);
            g.drawImage(stageImages[1], cameraX + 192 + (screenWidth - 640), cameraY + 384 + (screenHeight - 640), Graphics.LEFT|Graphics.TOP);
            g.drawImage(stageImages[1], cameraX + 224 + (screenWidth - 640), cameraY + 384 + (screenHeight - 640), Graphics.LEFT|Graphics.TOP);
            g.drawImage(stageImages[1], cameraX + 336 + (screenWidth - 640), cameraY + 416 + (screenHeight - 640), Graphics.LEFT|Graphics.TOP);
            g.drawImage(stageImages[1], cameraX + 544 + (screenWidth - 640), cameraY + 368 + (screenHeight - 640), Graphics.LEFT|Graphics.TOP);
            g.drawImage(stageImages[1], cameraX + 112 + (screenWidth - 640), cameraY + 464 + (screenHeight - 640), Graphics.LEFT|Graphics.TOP);
            g.drawImage(stageImages[1], cameraX + 144 + (screenWidth - 640), cameraY + 464 + (screenHeight - 640), Graphics.LEFT|Graphics.TOP);
            g.drawImage(stageImages[1], cameraX + 176 + (screenWidth - 640), cameraY + 464 + (screenHeight - 640), Graphics.LEFT|Graphics.TOP);
            g.drawImage(stageImages[1], cameraX + 208 + (screenWidth - 640), cameraY + 464 + (screenHeight - 640), Graphics.LEFT|Graphics.TOP);
            g.drawImage(stageImages[1], cameraX + 240 + (screenWidth - 640), cameraY + 464 + (screenHeight - 640), Graphics.LEFT|Graphics.TOP);
            g.drawImage(stageImages[1], cameraX + 272 + (screenWidth - 640), cameraY + 464 + (screenHeight - 640), Graphics.LEFT|Graphics.TOP);
            g.drawImage(stageImages[1], cameraX + 304 + (screenWidth - 640), cameraY + 448 + (screenHeight - 640), Graphics.LEFT|Graphics.TOP);
            g.drawImage(stageImages[1], cameraX + 544 + (screenWidth - 640), cameraY + 544 + (screenHeight - 640), Graphics.LEFT|Graphics.TOP);
            g.drawImage(stageImages[1], cameraX + 576 + (screenWidth - 640), cameraY + 544 + (screenHeight - 640), Graphics.LEFT|Graphics.TOP);
            g.drawImage(stageImages[1], cameraX + 608 + (screenWidth - 640), cameraY + 544 + (screenHeight - 640), Graphics.LEFT|Graphics.TOP);
            g.drawImage(stageImages[1], cameraX + 368 + (screenWidth - 640), cameraY + 608 + (screenHeight - 640), Graphics.LEFT|Graphics.TOP);
            g.drawImage(stageImages[1], cameraX + 400 + (screenWidth - 640), cameraY + 608 + (screenHeight - 640), Graphics.LEFT|Graphics.TOP);
            g.drawImage(stageImages[1], cameraX + 432 + (screenWidth - 640), cameraY + 608 + (screenHeight - 640), Graphics.LEFT|Graphics.TOP);
        } else if (level == 3) {
            for (int col = firstCol; col <= lastCol; col++) {
                for (int row = firstRow; row <= lastRow; row++) {
                    // Level 3 uses separate whole images for values 1 and 2, with no clip, then a
                    // strip for 3..27.
                    if (ElementMidlet.tileGrid[row][col] % 50 == 1) {
                        g.drawImage(stageImages[1], (screenWidth - 640) + (col << 4) + cameraX, (screenHeight - 640) + (row << 4) + cameraY, Graphics.LEFT|Graphics.TOP);
                    }
                }
            }
            for (int col = firstCol; col <= lastCol; col++) {
                for (int row = firstRow; row <= lastRow; row++) {
                    if (ElementMidlet.tileGrid[row][col] % 50 == 2) {
                        g.drawImage(stageImages[2], (screenWidth - 640) + (col << 4) + cameraX, (screenHeight - 640) + (row << 4) + cameraY, Graphics.LEFT|Graphics.TOP);
                    }
                }
            }
            for (int col = firstCol; col <= lastCol; col++) {
                for (int row = firstRow; row <= lastRow; row++) {
                    // Value 3 is frame 0 of the stageImages[3] strip because the offset subtracts
                    // 3. Value 27 is frame 24.
                    if (ElementMidlet.tileGrid[row][col] % 50 > 2 && ElementMidlet.tileGrid[row][col] % 50 < 28) {
                        g.setClip((screenWidth - 640) + (col << 4) + cameraX, (screenHeight - 640) + (row << 4) + cameraY, 16, 16);
                        g.drawImage(stageImages[3], (screenWidth - 640) + (col << 4) + cameraX - ((ElementMidlet.tileGrid[row][col] % 50 - 3) << 4), (screenHeight - 640) + (row << 4) + cameraY, Graphics.LEFT|Graphics.TOP);
                    }
                }
            }

            // stageImages[7] objects use a 16x24 clip. Outer pieces such as x 160 and 192 at y 24
            // show frame 0, and the piece between them at x 176, y 32 shows frame 1 through the
            // extra 16-pixel shift.
            if ((cameraX + 160 + (screenWidth - 640)) + 16 > 0 && (cameraX + 160 + (screenWidth - 640)) < screenWidth && (cameraY + 24 + (screenHeight - 640)) + 24 > 0 && (cameraY + 24 + (screenHeight - 640)) < screenHeight) {
                g.setClip(cameraX + 160 + (screenWidth - 640), cameraY + 24 + (screenHeight - 640), 16, 24);
                g.drawImage(stageImages[7], cameraX + 160 + (screenWidth - 640), cameraY + 24 + (screenHeight - 640), Graphics.LEFT|Graphics.TOP);
            }
            if ((cameraX + 192 + (screenWidth - 640)) + 16 > 0 && (cameraX + 192 + (screenWidth - 640)) < screenWidth && (cameraY + 24 + (screenHeight - 640)) + 24 > 0 && (cameraY + 24 + (screenHeight - 640)) < screenHeight) {
                g.setClip(cameraX + 192 + (screenWidth - 640), cameraY + 24 + (screenHeight - 640), 16, 24);
                g.drawImage(stageImages[7], cameraX + 192 + (screenWidth - 640), cameraY + 24 + (screenHeight - 640), Graphics.LEFT|Graphics.TOP);
            }
            if ((cameraX + 176 + (screenWidth - 640)) + 16 > 0 && (cameraX + 176 + (screenWidth - 640)) < screenWidth && (cameraY + 32 + (screenHeight - 640)) + 24 > 0 && (cameraY + 32 + (screenHeight - 640)) < screenHeight) {
                g.setClip(cameraX + 176 + (screenWidth - 640), cameraY + 32 + (screenHeight - 640), 16, 24);
                g.drawImage(stageImages[7], cameraX + 176 + (screenWidth - 640) - 16, cameraY + 32 + (screenHeight - 640), Graphics.LEFT|Graphics.TOP);
            }
            if ((cameraX + 512 + (screenWidth - 640)) + 16 > 0 && (cameraX + 512 + (screenWidth - 640)) < screenWidth && (cameraY + 24 + (screenHeight - 640)) + 24 > 0 && (cameraY + 24 + (screenHeight - 640)) < screenHeight) {
                g.setClip(cameraX + 512 + (screenWidth - 640), cameraY + 24 + (screenHeight - 640), 16, 24);
                g.drawImage(stageImages[7], cameraX + 512 + (screenWidth - 640), cameraY + 24 + (screenHeight - 640), Graphics.LEFT|Graphics.TOP);
            }
            if ((cameraX + 544 + (screenWidth - 640)) + 16 > 0 && (cameraX + 544 + (screenWidth - 640)) < screenWidth && (cameraY + 24 + (screenHeight - 640)) + 24 > 0 && (cameraY + 24 + (screenHeight - 640)) < screenHeight) {
                g.setClip(cameraX + 544 + (screenWidth - 640), cameraY + 24 + (screenHeight - 640), 16, 24);
                g.drawImage(stageImages[7], cameraX + 544 + (screenWidth - 640), cameraY + 24 + (screenHeight - 640), Graphics.LEFT|Graphics.TOP);
            }
            if ((cameraX + 528 + (screenWidth - 640)) + 16 > 0 && (cameraX + 528 + (screenWidth - 640)) < screenWidth && (cameraY + 32 + (screenHeight - 640)) + 24 > 0 && (cameraY + 32 + (screenHeight - 640)) < screenHeight) {
                g.setClip(cameraX + 528 + (screenWidth - 640), cameraY + 32 + (screenHeight - 640), 16, 24);
                g.drawImage(stageImages[7], cameraX + 528 + (screenWidth - 640) - 16, cameraY + 32 + (screenHeight - 640), Graphics.LEFT|Graphics.TOP);
            }
            if ((cameraX + 112 + (screenWidth - 640)) + 16 > 0 && (cameraX + 112 + (screenWidth - 640)) < screenWidth && (cameraY + 392 + (screenHeight - 640)) + 24 > 0 && (cameraY + 392 + (screenHeight - 640)) < screenHeight) {
                g.setClip(cameraX + 112 + (screenWidth - 640), cameraY + 392 + (screenHeight - 640), 16, 24);
                g.drawImage(stageImages[7], cameraX + 112 + (screenWidth - 640), cameraY + 392 + (screenHeight - 640), Graphics.LEFT|Graphics.TOP);
            }
            if ((cameraX + 144 + (screenWidth - 640)) + 16 > 0 && (cameraX + 144 + (screenWidth - 640)) < screenWidth && (cameraY + 392 + (screenHeight - 640)) + 24 > 0 && (cameraY + 392 + (screenHeight - 640)) < screenHeight) {
                g.setClip(cameraX + 144 + (screenWidth - 640), cameraY + 392 + (screenHeight - 640), 16, 24);
                g.drawImage(stageImages[7], cameraX + 144 + (screenWidth - 640), cameraY + 392 + (screenHeight - 640), Graphics.LEFT|Graphics.TOP);
            }
            if ((cameraX + 128 + (screenWidth - 640)) + 16 > 0 && (cameraX + 128 + (screenWidth - 640)) < screenWidth && (cameraY + 400 + (screenHeight - 640)) + 24 > 0 && (cameraY + 400 + (screenHeight - 640)) < screenHeight) {
                g.setClip(cameraX + 128 + (screenWidth - 640), cameraY + 400 + (screenHeight - 640), 16, 24);
                g.drawImage(stageImages[7], cameraX + 128 + (screenWidth - 640) - 16, cameraY + 400 + (screenHeight - 640), Graphics.LEFT|Graphics.TOP);
            }
            if ((cameraX + 416 + (screenWidth - 640)) + 16 > 0 && (cameraX + 416 + (screenWidth - 640)) < screenWidth && (cameraY + 392 + (screenHeight - 640)) + 24 > 0 && (cameraY + 392 + (screenHeight - 640)) < screenHeight) {
                g.setClip(cameraX + 416 + (screenWidth - 640), cameraY + 392 + (screenHeight - 640), 16, 24);
                g.drawImage(stageImages[7], cameraX + 416 + (screenWidth - 640), cameraY + 392 + (screenHeight - 640), Graphics.LEFT|Graphics.TOP);
            }
            if ((cameraX + 448 + (screenWidth - 640)) + 16 > 0 && (cameraX + 448 + (screenWidth - 640)) < screenWidth && (cameraY + 392 + (screenHeight - 640)) + 24 > 0 && (cameraY + 392 + (screenHeight - 640)) < screenHeight) {
                g.setClip(cameraX + 448 + (screenWidth - 640), cameraY + 392 + (screenHeight - 640), 16, 24);
                g.drawImage(stageImages[7], cameraX + 448 + (screenWidth - 640), cameraY + 392 + (screenHeight - 640), Graphics.LEFT|Graphics.TOP);
            }
            if ((cameraX + 432 + (screenWidth - 640)) + 16 > 0 && (cameraX + 432 + (screenWidth - 640)) < screenWidth && (cameraY + 400 + (screenHeight - 640)) + 24 > 0 && (cameraY + 400 + (screenHeight - 640)) < screenHeight) {
                g.setClip(cameraX + 432 + (screenWidth - 640), cameraY + 400 + (screenHeight - 640), 16, 24);
                g.drawImage(stageImages[7], cameraX + 432 + (screenWidth - 640) - 16, cameraY + 400 + (screenHeight - 640), Graphics.LEFT|Graphics.TOP);
            }

            // Resets the clip left by the last stageImages[7] object before the unclipped
            // stageImages[5] placements.
            g.setClip(screenWidth - 640, screenHeight - 640, 640, 640);

            // Drawn without culling; the map clip bounds them.
            g.drawImage(stageImages[5], cameraX + 320 + (screenWidth - 640), cameraY + 16 + (screenHeight - 640), Graphics.LEFT|Graphics.TOP);
            g.drawImage(stageImages[5], cameraX + 400 + (screenWidth - 640), cameraY + 16 + (screenHeight - 640), Graphics.LEFT|Graphics.TOP);

            g.drawImage(stageImages[5], cameraX + 64 + (screenWidth - 640), cameraY + 144 + (screenHeight - 640), Graphics.LEFT|Graphics.TOP);

            g.drawImage(stageImages[5], cameraX + 272 + (screenWidth - 640), cameraY + 192 + (screenHeight - 640), Graphics.LEFT|Graphics.TOP);
            g.drawImage(stageImages[5], cameraX + 448 + (screenWidth - 640), cameraY + 192 + (screenHeight - 640), Graphics.LEFT|Graphics.TOP);

            g.drawImage(stageImages[5], cameraX + 272 + (screenWidth - 640), cameraY + 256 + (screenHeight - 640), Graphics.LEFT|Graphics.TOP);
            g.drawImage(stageImages[5], cameraX + 288 + (screenWidth - 640), cameraY + 256 + (screenHeight - 640), Graphics.LEFT|Graphics.TOP);

            g.drawImage(stageImages[5], cameraX + 608 + (screenWidth - 640), cameraY + 304 + (screenHeight - 640), Graphics.LEFT|Graphics.TOP);

            g.drawImage(stageImages[5], cameraX + 304 + (screenWidth - 640), cameraY + 384 + (screenHeight - 640), Graphics.LEFT|Graphics.TOP);

            // Gates blocking tiles while their switch tile is not set
            if (ElementMidlet.tileGrid[11][29] < 100) {
                // Gate 1 is controlled by cell [11][29]. The switch image below sits at map pixel
                // (464, 176), which is exactly column 29, row 11. While that cell stays below 100,
                // cells [11][22] and [12][22] carry an extra 50. The < 50 guard adds it once
                // instead of every frame.
                if (ElementMidlet.tileGrid[11][22] < 50) {
                    ElementMidlet.tileGrid[11][22] += 50;
                    ElementMidlet.tileGrid[12][22] += 50;

                }

                // First frame of stageImages[6] on the controlling cell, clipped to 16x16.
                g.setClip(cameraX + 464 + (screenWidth - 640), cameraY + 176 + (screenHeight - 640), 16, 16);
                g.drawImage(stageImages[6], cameraX + 464 + (screenWidth - 640), cameraY + 176 + (screenHeight - 640), Graphics.LEFT|Graphics.TOP);

                g.setClip(screenWidth - 640, screenHeight - 640, 640, 640);
                // Gate image at (352, 176), which is column 22, row 11, the top of the two cells
                // that carry the extra 50.
                g.drawImage(stageImages[4], cameraX + 352 + (screenWidth - 640), cameraY + 176 + (screenHeight - 640), Graphics.LEFT|Graphics.TOP);
            } else {

                // Once the switch cell reaches 100 or more, the extra 50 is removed once, the gate
                // image is no longer drawn, and the switch shows its second frame.
                if (ElementMidlet.tileGrid[11][22] >= 50) {
                    ElementMidlet.tileGrid[11][22] -= 50;
                    ElementMidlet.tileGrid[12][22] -= 50;
                }
                g.setClip(cameraX + 464 + (screenWidth - 640), cameraY + 176 + (screenHeight - 640), 16, 16);
                // The -16 shift exposes frame 1 of stageImages[6] inside the same 16x16 clip.
                g.drawImage(stageImages[6], cameraX + 464 + (screenWidth - 640) - 16, cameraY + 176 + (screenHeight - 640), Graphics.LEFT|Graphics.TOP);

            }
            // Gate 2 works the same way: cell [3][3] controls cells [23][17] and [24][17].
            if (ElementMidlet.tileGrid[3][3] < 100) {
                if (ElementMidlet.tileGrid[23][17] < 50) {
                    ElementMidlet.tileGrid[23][17] += 50;
                    ElementMidlet.tileGrid[24][17] += 50;
                }
                // Restores the map clip, which the first gate's cell clip may have narrowed,
                // before drawing the second gate.
                g.setClip(screenWidth - 640, screenHeight - 640, 640, 640);
                // (272, 368) is column 17, row 23, matching the guarded cells.
                g.drawImage(stageImages[4], cameraX + 272 + (screenWidth - 640), cameraY + 368 + (screenHeight - 640), Graphics.LEFT|Graphics.TOP);
            } else {
                if (ElementMidlet.tileGrid[23][17] >= 50) {
                    ElementMidlet.tileGrid[23][17] -= 50;
                    ElementMidlet.tileGrid[24][17] -= 50;
                }
            }

        } else if (level == 4) {

            for (int col = firstCol; col <= lastCol; col++) {
                for (int row = firstRow; row <= lastRow; row++) {
                    // Level 4 draws cells whose value % 50 lies in 1..18 from stageImages[1], with
                    // the same waterTile blink as level 0.
                    if (ElementMidlet.tileGrid[row][col] % 50 > 0 && ElementMidlet.tileGrid[row][col] % 50 < 19) {
                        g.setClip((screenWidth - 640) + (col << 4) + cameraX, (screenHeight - 640) + (row << 4) + cameraY, 16, 16);

                        if (ElementMidlet.tileGrid[row][col] == waterTile && tick % 4 >= 2) {
                            g.drawImage(stageImages[1], (screenWidth - 640) + (col << 4) + cameraX - (ElementMidlet.tileGrid[row][col] % 50 << 4), (screenHeight - 640) + (row << 4) + cameraY, Graphics.LEFT|Graphics.TOP);
                        } else {
                            g.drawImage(stageImages[1], (screenWidth - 640) + (col << 4) + cameraX - ((ElementMidlet.tileGrid[row][col] % 50 - 1) << 4), (screenHeight - 640) + (row << 4) + cameraY, Graphics.LEFT|Graphics.TOP);
                        }
                    }
                }
            }

            g.setClip(screenWidth - 640, screenHeight - 640, 640, 640);
            // Level 4 decorations are drawn without culling at fixed map pixels; for example, (16,
            // 112) is column 1, row 7.
            g.drawImage(stageImages[2], cameraX + 16 + (screenWidth - 640), cameraY + 112 + (screenHeight - 640), Graphics.LEFT|Graphics.TOP);
            g.drawImage(stageImages[2], cameraX + 32 + (screenWidth - 640), cameraY + 112 + (screenHeight - 640), Graphics.LEFT|Graphics.TOP);
            g.drawImage(stageImages[2], cameraX + 144 + (screenWidth - 640), cameraY + (screenHeight - 640), Graphics.LEFT|Graphics.TOP);
            g.drawImage(stageImages[2], cameraX + 544 + (screenWidth - 640), cameraY + (screenHeight - 640), Graphics.LEFT|Graphics.TOP);

            g.drawImage(stageImages[2], cameraX + 384 + (screenWidth - 640), cameraY + 80 + (screenHeight - 640), Graphics.LEFT|Graphics.TOP);

            g.drawImage(stageImages[2], cameraX + 128 + (screenWidth - 640), cameraY + 144 + (screenHeight - 640), Graphics.LEFT|Graphics.TOP);

            g.drawImage(stageImages[2], cameraX + 16 + (screenWidth - 640), cameraY + 240 + (screenHeight - 640), Graphics.LEFT|Graphics.TOP);

            g.drawImage(stageImages[2], cameraX + 432 + (screenWidth - 640), cameraY + 256 + (screenHeight - 640), Graphics.LEFT|Graphics.TOP);

            g.drawImage(stageImages[2], cameraX + (screenWidth - 640), cameraY + 576 + (screenHeight - 640), Graphics.LEFT|Graphics.TOP);
            g.drawImage(stageImages[2], cameraX + 96 + (screenWidth - 640), cameraY + 592 + (screenHeight - 640), Graphics.LEFT|Graphics.TOP);

            g.drawImage(stageImages[2], cameraX + 560 + (screenWidth - 640), cameraY + 576 + (screenHeight - 640), Graphics.LEFT|Graphics.TOP);
        }
        // This rectangle runs from screenWidth - 640 to screenWidth (and likewise vertically). It
        // always ends at the screen's right and bottom edges and covers the whole screen whenever
        // the screen is no more than 640 pixels in each direction.
        g.setClip(screenWidth - 640, screenHeight - 640, 640, 640);
        // Only levels whose tile pass uses waterTile frames (0 and 4) or the level 3 strip draw the
        // player markers, because the blink branch needs those strips.
        if (level == 0 || level == 3 || level == 4) {


            // Each player.frozenTiles entry is [col, row, timer] in cells. Its screen position uses the
            // same cell transform as the tiles, with an 18x18 clip.
            for (int index = 0; index < player.frozenTiles.length; index++) {
                // Above 30 the marker shows steadily; from 30 down to 2 it blinks; at 1 it shows
                // its last frame; at 0 or below nothing is drawn.
                if (player.frozenTiles[index][2] > 30) {
                    g.setClip((screenWidth - 640) + (player.frozenTiles[index][0] << 4) + cameraX, (screenHeight - 640) + (player.frozenTiles[index][1] << 4) + cameraY, 18, 18);
                    g.drawImage(iceImage, (screenWidth - 640) + (player.frozenTiles[index][0] << 4) + cameraX, (screenHeight - 640) + (player.frozenTiles[index][1] << 4) + cameraY, Graphics.LEFT|Graphics.TOP);
                } else if (player.frozenTiles[index][2] > 1) {
                    g.setClip((screenWidth - 640) + (player.frozenTiles[index][0] << 4) + cameraX, (screenHeight - 640) + (player.frozenTiles[index][1] << 4) + cameraY, 18, 18);

                    // Blink cycle of 5 ticks: 3 ticks show the marker and 2 show the waterTile tile
                    // frame in its place.
                    if (tick % 5 < 3) {
                        g.drawImage(iceImage, (screenWidth - 640) + (player.frozenTiles[index][0] << 4) + cameraX, (screenHeight - 640) + (player.frozenTiles[index][1] << 4) + cameraY, Graphics.LEFT|Graphics.TOP);
                    } else if (level == 0 || level == 4) {
                        // Offset (waterTile - 1) * 16 picks the same frame the level 0 and 4 tile
                        // pass uses for value waterTile.
                        g.drawImage(stageImages[1], (screenWidth - 640) + (player.frozenTiles[index][0] << 4) + cameraX - ((waterTile - 1) << 4), (screenHeight - 640) + (player.frozenTiles[index][1] << 4) + cameraY, Graphics.LEFT|Graphics.TOP);
                    } else if (level == 3) {
                        // Level 3's strip starts at value 3, so the offset subtracts 3. The clip
                        // narrows to 16 because that strip's frames are 16 pixels wide.
                        g.setClip((screenWidth - 640) + (player.frozenTiles[index][0] << 4) + cameraX, (screenHeight - 640) + (player.frozenTiles[index][1] << 4) + cameraY, 16, 16);
                        g.drawImage(stageImages[3], (screenWidth - 640) + (player.frozenTiles[index][0] << 4) + cameraX - ((waterTile - 3) << 4), (screenHeight - 640) + (player.frozenTiles[index][1] << 4) + cameraY, Graphics.LEFT|Graphics.TOP);
                    }
                } else if (player.frozenTiles[index][2] == 1) {
                    g.setClip((screenWidth - 640) + (player.frozenTiles[index][0] << 4) + cameraX, (screenHeight - 640) + (player.frozenTiles[index][1] << 4) + cameraY, 18, 18);
                    // The -18 shift shows the second 18-pixel frame of iceImage on the final
                    // tick.
                    g.drawImage(iceImage, (screenWidth - 640) + (player.frozenTiles[index][0] << 4) + cameraX - 18, (screenHeight - 640) + (player.frozenTiles[index][1] << 4) + cameraY, Graphics.LEFT|Graphics.TOP);
                }
                // Reset after every entry so the next entry's clip starts from the map rectangle.
                g.setClip(screenWidth - 640, screenHeight - 640, 640, 640);
            }
        }

        for (int index = 0; index < barrels.length; index++) {
            // Enemy shots are positioned with scroll only, without the screenWidth - 640 offset the
            // tiles use. An entry is skipped unless its state is positive and its 18x18 box
            // overlaps the screen.
            if (barrels[index][3] > 0 && cameraX + barrels[index][0] + 18 > 0 && cameraX + barrels[index][0] < screenWidth && cameraY + barrels[index][1] + 18 > 0 && cameraY + barrels[index][1] < screenHeight) {
                // State 200 shows barrelImage frame 0.
                if (barrels[index][3] == 200) {
                    g.setClip(barrels[index][0] + cameraX, barrels[index][1] + cameraY, 18, 18);
                    g.drawImage(barrelImage, barrels[index][0] + cameraX, barrels[index][1] + cameraY, Graphics.LEFT|Graphics.TOP);
                } else if (barrels[index][3] < 198 || barrels[index][3] > 199) {
                    if (barrels[index][2] < 0) {
                        continue;
                    }
                    // Above 30 the shot shows steadily using frame [2] of iconStripImage. At 30 or below
                    // it is visible 3 ticks out of every 4.
                    if (barrels[index][3] > 30) {
                        g.setClip(barrels[index][0] + cameraX, barrels[index][1] + cameraY, 16, 16);
                        g.drawImage(iconStripImage, cameraX + barrels[index][0] - (barrels[index][2] << 4), cameraY + barrels[index][1], Graphics.LEFT|Graphics.TOP);
                    } else if (tick % 4 < 3) {
                        g.setClip(barrels[index][0] + cameraX, barrels[index][1] + cameraY, 16, 16);
                        g.drawImage(iconStripImage, cameraX + barrels[index][0] - (barrels[index][2] << 4), cameraY + barrels[index][1], Graphics.LEFT|Graphics.TOP);
                    }
                } else {
                    // States 198 and 199 show barrelImage frame 1, shifted 18 pixels.
                    g.setClip(barrels[index][0] + cameraX, barrels[index][1] + cameraY, 18, 18);
                    g.drawImage(barrelImage, barrels[index][0] + cameraX - 18, barrels[index][1] + cameraY, Graphics.LEFT|Graphics.TOP);
                }
            }
        }
        g.setClip(screenWidth - 640, screenHeight - 640, 640, 640);

        // villagers entries are not culled; each is drawn every frame at its position plus
        // scroll.
        for (int index = 0; index < villagers.length; index++) {
            if (villagers[index][2] < 3) {
                // Counter below 3: treeImage is drawn whole, clipped only by the screen.
                g.setClip(0, 0, screenWidth, screenHeight);
                g.drawImage(treeImage, villagers[index][0] + cameraX, villagers[index][1] + cameraY, Graphics.LEFT|Graphics.TOP);
            } else {
                // Counter 3 or more: a 24x32 cell of villagerImage, with frame 0 for even entries and
                // frame 1 for odd ones.
                g.setClip(villagers[index][0] + cameraX, villagers[index][1] + cameraY, 24, 32);
                g.drawImage(villagerImage, villagers[index][0] + cameraX - (index % 2) * 24, villagers[index][1] + cameraY, Graphics.LEFT|Graphics.TOP);
            }
        }
        // Leaves the clip set to the map rectangle for whatever the caller draws next.
        g.setClip(screenWidth - 640, screenHeight - 640, 640, 640);
    }



   private void drawCounters(Graphics g) {
      // Each 16x16 clip acts as a window onto one region of iconStripImage. Anchor 0x24 is
      // BOTTOM|LEFT, so the image's bottom edge sits at screenHeight-4 and the window shows its
      // bottom 16 rows. The image is shifted 64 px left of the window, so the region shown starts
      // 64 px in.
      g.setClip(screenWidth - 80, screenHeight - 16 - 4, 16, 16);
      g.drawImage(iconStripImage, screenWidth - 80 - 64, screenHeight - 4, Graphics.LEFT | Graphics.BOTTOM);
      // Same window technique, but the image is shifted 80 px left, so this icon shows the region
      // starting 80 px in.
      g.setClip(screenWidth - 40, screenHeight - 16 - 4, 16, 16);
      g.drawImage(iconStripImage, screenWidth - 40 - 80, screenHeight - 4, Graphics.LEFT | Graphics.BOTTOM);
      // Resets the clip to the full screen; otherwise the counters would be clipped to the last
      // icon window.
      g.setClip(0, 0, screenWidth, screenHeight);
      g.setColor(0);
      // Each counter is drawn twice, 1 px apart, to thicken the text; both are centred about 12 px
      // right of their icon.
      g.drawString("" + player.extraLives, screenWidth - 52, screenHeight - 12 - 10, Graphics.TOP | Graphics.HCENTER);
      g.drawString("" + player.extraLives, screenWidth - 51, screenHeight - 12 - 10, Graphics.TOP | Graphics.HCENTER);
      g.drawString("" + player.bookCount, screenWidth - 12, screenHeight - 12 - 10, Graphics.TOP | Graphics.HCENTER);
      g.drawString("" + player.bookCount, screenWidth - 11, screenHeight - 12 - 10, Graphics.TOP | Graphics.HCENTER);
   }

   
   private void drawPrologue(Graphics g) {
      String[] prologue = {"在漫长的年代更替", "中，黑暗之王被沙", "约尔.弗尔施法囚", "禁在他的山脉监狱", "中。他渴望逃脱，", "并且把所有从他手", "心逃掉的家伙全部", "杀掉......", "终于有一天，他逃", "脱了。他的爪牙在", "大陆上开始暗中破", "坏、操纵并用其它", "方法促成他邪恶的", "愿望。一个国王的", "孩子，安特，对于", "他来说，宫殿外的", "事情一无所知。但", "是当他的父王神秘", "失踪，国家变得面", "目全非时，使他看", "到了正在逼近的邪", "恶。安特和他的伙", "伴决定出发去寻求", "拯救世界的办法，", "寻找他的父王...", };

      g.setColor(0);
      g.fillRect(0, 0, screenWidth, screenHeight);
      g.setColor(52, 146, 236);

      // Lines are spaced 20 px apart, so the 25 lines span 500 px below crawlY.
      for (int i = 0; i < prologue.length; i++) {
         g.drawString(prologue[i], 16, crawlY + i * 20, Graphics.LEFT | Graphics.TOP);
      }
      // Moves up 2 px per frame and stops once crawlY is no longer above -300; from 0 that takes
      // 150 frames.
      if (crawlY > -300)
         crawlY -= 2;

   }

   
   private void drawSpecialAttack(final Graphics g) {
      // Every effect position below is relative to (32, 56).
      g.translate(32, 56);

      // The timer is decremented before any test, so the branches below see values one lower than
      // on entry; a timer already at 0 draws nothing.
      if (player.effectTimer > 0) {
         player.effectTimer--;

         if (player.element == 1) {
            if (player.effectTimer <= 40 && player.effectTimer > 20) {
               g.setClip(32, 9, 32, 32);
               // The window shows frame (40 - t) / 2 of a horizontal strip of 32 px frames, so
               // each frame holds for two ticks. For example, t = 36 gives 2, a shift of 64 px and
               // the third frame.
               g.drawImage(specialImages[1], 32 - ((40 - player.effectTimer) / 2 << 5), 9, Graphics.LEFT | Graphics.TOP);
               g.setClip(118, 7, 32, 32);
               g.drawImage(specialImages[1], 118 - ((40 - player.effectTimer) / 2 << 5), 7, Graphics.LEFT | Graphics.TOP);
               g.setClip(74, 65, 32, 32);
               g.drawImage(specialImages[1], 74 - ((40 - player.effectTimer) / 2 << 5), 65, Graphics.LEFT | Graphics.TOP);
               g.setClip(7, 103, 32, 32);
               g.drawImage(specialImages[1], 7 - ((40 - player.effectTimer) / 2 << 5), 103, Graphics.LEFT | Graphics.TOP);
               g.setClip(130, 103, 32, 32);
               g.drawImage(specialImages[1], 130 - ((40 - player.effectTimer) / 2 << 5), 103, Graphics.LEFT | Graphics.TOP);
               g.setClip(65, 162, 32, 32);
               g.drawImage(specialImages[1], 65 - ((40 - player.effectTimer) / 2 << 5), 162, Graphics.LEFT | Graphics.TOP);
            } else if (player.effectTimer <= 20) {
               g.setClip(64, 81, 32, 32);
               // Second burst at six other spots, with frames counted from 20 so the strip
               // restarts.
               g.drawImage(specialImages[1], 64 - ((20 - player.effectTimer) / 2 << 5), 81, Graphics.LEFT | Graphics.TOP);
               g.setClip(37, 32, 32, 32);
               g.drawImage(specialImages[1], 37 - ((20 - player.effectTimer) / 2 << 5), 32, Graphics.LEFT | Graphics.TOP);
               g.setClip(18, 87, 32, 32);
               g.drawImage(specialImages[1], 18 - ((20 - player.effectTimer) / 2 << 5), 87, Graphics.LEFT | Graphics.TOP);
               g.setClip(61, 123, 32, 32);
               g.drawImage(specialImages[1], 61 - ((20 - player.effectTimer) / 2 << 5), 123, Graphics.LEFT | Graphics.TOP);
               g.setClip(112, 92, 32, 32);
               g.drawImage(specialImages[1], 112 - ((20 - player.effectTimer) / 2 << 5), 92, Graphics.LEFT | Graphics.TOP);
               g.setClip(99, 37, 32, 32);
               g.drawImage(specialImages[1], 99 - ((20 - player.effectTimer) / 2 << 5), 37, Graphics.LEFT | Graphics.TOP);
            }
         } else if (player.element == 2 && player.effectTimer <= 20) {
            // Mode 2 reuses crawlY as a falling offset, 6 px per tick, for three staggered rows
            // of four sprites 32 px apart.
            crawlY += 6;
            g.setClip(0, 0, screenWidth, screenHeight);
            for (int col = 0; col <= 3; col++) {
               g.drawImage(specialImages[1], (col << 5) + 32, crawlY - 16, Graphics.LEFT | Graphics.TOP);
               g.drawImage(specialImages[1], (col << 5) + 16, crawlY + 16, Graphics.LEFT | Graphics.TOP);
               g.drawImage(specialImages[1], (col << 5) + 32, crawlY + 48, Graphics.LEFT | Graphics.TOP);
            }
         }

         // While t is 40 or more the sprite sinks 4 px per tick. At exactly 40 the camera jumps
         // down 12 px, and the next tick (t = 39) moves it back, giving a one-frame shake.
         if (player.effectTimer >= 40) {
            specialY += 4;
            if (player.effectTimer == 40)
               cameraY += 12;

            // Mode 0 steps through a 40 px wide strip: offset 0 for three ticks, then 40, then 80.
            if (player.element == 0 && player.effectTimer >= 40 && player.effectTimer <= 42) {
               for (int col = 0; col <= 3; col++) {
                  g.setClip(col * 45, 16, 40, 32);
                  g.drawImage(specialImages[1], col * 45, 16, Graphics.LEFT | Graphics.TOP);
                  g.setClip(col * 45, 70, 40, 32);
                  g.drawImage(specialImages[1], col * 45, 70, Graphics.LEFT | Graphics.TOP);
                  g.setClip(col * 45, 135, 40, 32);
                  g.drawImage(specialImages[1], col * 45, 135, Graphics.LEFT | Graphics.TOP);
               }
            }
         } else if (player.effectTimer > 20) {
            if (player.effectTimer == 39)
               cameraY -= 12;

            // From 39 down to 21 the sprite rises 3 px per tick.
            specialY -= 3;
            if (player.element == 0) {
               if (player.effectTimer >= 37 && player.effectTimer <= 39) {
                  for (int col = 0; col <= 3; col++) {
                     g.setClip(col * 45, 16, 40, 32);
                     g.drawImage(specialImages[1], col * 45 - 40, 16, Graphics.LEFT | Graphics.TOP);
                     g.setClip(col * 45, 70, 40, 32);
                     g.drawImage(specialImages[1], col * 45 - 40, 70, Graphics.LEFT | Graphics.TOP);
                     g.setClip(col * 45, 135, 40, 32);
                     g.drawImage(specialImages[1], col * 45 - 40, 135, Graphics.LEFT | Graphics.TOP);
                  }
               } else if (player.effectTimer >= 34 && player.effectTimer <= 36) {
                  for (int col = 0; col <= 3; col++) {
                     g.setClip(col * 45, 16, 40, 32);
                     g.drawImage(specialImages[1], col * 45 - 80, 16, Graphics.LEFT | Graphics.TOP);
                     g.setClip(col * 45, 70, 40, 32);
                     g.drawImage(specialImages[1], col * 45 - 80, 70, Graphics.LEFT | Graphics.TOP);
                     g.setClip(col * 45, 135, 40, 32);
                     g.drawImage(specialImages[1], col * 45 - 80, 135, Graphics.LEFT | Graphics.TOP);
                  }
               }
            }
         } else {
            // From 20 to 1 the sprite sinks 3 px per tick; the camera shakes again at t = 9 and is
            // restored at t = 7.
            specialY += 3;

            if (player.effectTimer == 9)
               cameraY += 12;
            else if (player.effectTimer == 7)
               cameraY -= 12;

            if (player.element == 0) {
               if (player.effectTimer >= 7 && player.effectTimer <= 9) {
                  for (int col = 0; col <= 3; col++) {
                     g.setClip(col * 45, 16, 40, 32);
                     g.drawImage(specialImages[1], col * 45, 16, Graphics.LEFT | Graphics.TOP);
                     g.setClip(col * 45, 70, 40, 32);
                     g.drawImage(specialImages[1], col * 45, 70, Graphics.LEFT | Graphics.TOP);
                     g.setClip(col * 45, 135, 40, 32);
                     g.drawImage(specialImages[1], col * 45, 135, Graphics.LEFT | Graphics.TOP);
                  }
               } else if (player.effectTimer >= 4 && player.effectTimer <= 6) {
                  for (int col = 0; col <= 3; col++) {
                     g.setClip(col * 45, 16, 40, 32);
                     g.drawImage(specialImages[1], col * 45 - 40, 16, Graphics.LEFT | Graphics.TOP);
                     g.setClip(col * 45, 70, 40, 32);
                     g.drawImage(specialImages[1], col * 45 - 40, 70, Graphics.LEFT | Graphics.TOP);
                     g.setClip(col * 45, 135, 40, 32);
                     g.drawImage(specialImages[1], col * 45 - 40, 135, Graphics.LEFT | Graphics.TOP);
                  }
               } else if (player.effectTimer >= 1 && player.effectTimer <= 3) {
                  for (int col = 0; col <= 3; col++) {
                     g.setClip(col * 45, 16, 40, 32);
                     g.drawImage(specialImages[1], col * 45 - 80, 16, Graphics.LEFT | Graphics.TOP);
                     g.setClip(col * 45, 70, 40, 32);
                     g.drawImage(specialImages[1], col * 45 - 80, 70, Graphics.LEFT | Graphics.TOP);
                     g.setClip(col * 45, 135, 40, 32);
                     g.drawImage(specialImages[1], col * 45 - 80, 135, Graphics.LEFT | Graphics.TOP);
                  }
               }
            }
            // the effect has ended: apply it to everything visible on screen
            if (player.effectTimer == 0) {
               // Undoes the translate from the start of the method before this early return.
               g.translate(-32, -56);
               specialY = 0;
               crawlY = 0;
               // Each box test uses the object's size, 24 px here, so an enemy partly on screen
               // still counts. Dead or zero-health enemies are skipped.
               for (int i = 0; i < enemies.length; i++) {
                  if (!enemies[i].dead && enemies[i].hp > 0 && enemies[i].x + cameraX + 24 > 0
                        && enemies[i].x + cameraX < screenWidth && enemies[i].y + cameraY + 24 > 0
                        && enemies[i].y + cameraY < screenHeight) {
                     enemies[i].update(player.element);

                  }
               }


               // Bullets are only affected in modes other than 0, and only when the array exists.
               if (player.element != 0 && chasers != null)
                  for (int i = 0; i < chasers.length; i++)
                     if (!chasers[i].dead && chasers[i].x + cameraX + 16 > 0
                           && chasers[i].x + cameraX < screenWidth && chasers[i].y + cameraY + 24 > 0
                           && chasers[i].y + cameraY < screenHeight)
                        chasers[i].update(player.element);


               if (walkers != null)
                  for (int i = 0; i < walkers.length; i++)
                     if (!walkers[i].dead && walkers[i].x + cameraX + 24 > 0
                           && walkers[i].x + cameraX < screenWidth && walkers[i].y + cameraY + 24 > 0
                           && walkers[i].y + cameraY < screenHeight)
                        walkers[i].update(player.element);


               if (dashers != null) {
                  for (int i = 0; i < dashers.length; i++) {
                     if (!dashers[i].dead && dashers[i].hp > 0 && dashers[i].x + cameraX + 32 > 0
                           && dashers[i].x + cameraX < screenWidth && dashers[i].y + cameraY + 32 > 0
                           && dashers[i].y + cameraY < screenHeight) {
                        dashers[i].update(player.element);

                     }
                  }
               }

               // lower the map tile under each visible position marked 150
               if (player.element == 0)
                  for (int i = 0; i < barrels.length; i++) {
                     // World position maps to a tile as ((y + 640 - screenHeight) / 16, (x + 640 -
                     // screenWidth) / 16). For example, on a 240x320 screen, x = 100 and y = 100
                     // give row 420/16 = 26 and column 500/16 = 31.
                     if (barrels[i][3] == 150 && barrels[i][0] + cameraX + 16 > 0
                           && barrels[i][0] + cameraX < screenWidth
                           && barrels[i][1] + cameraY + 16 > 0
                           && barrels[i][1] + cameraY < screenHeight)
                        ElementMidlet.tileGrid[(barrels[i][1] + (640 - screenHeight)) / 16][(barrels[i][0] + 640 - screenWidth) / 16] -= 100;
                  }


               if (boss != null && !boss.dead && boss.x + cameraX + 48 > 0
                     && boss.x + cameraX < screenWidth && boss.y + cameraY + 40 > 0
                     && boss.y + cameraY < screenHeight) {
                  // Damage per hit is the player's power at the current attack level minus this
                  // target's entry for the current character. For example, power 30 against a
                  // table value of 10 removes 20.
                  boss.hp -= player.attackPowers[player.attackKind]
                        - boss.bounds[player.shotElement];

                  if (boss.hp <= 0)
                     boss.dead = true;
               }

               // The boss2 uses the same 48x40 box and damage rule as the boss.
               if (boss2 != null && !boss2.dead && boss2.x + cameraX + 48 > 0 && boss2.x + cameraX < screenWidth
                     && boss2.y + cameraY + 40 > 0 && boss2.y + cameraY < screenHeight) {
                  boss2.hp -= player.attackPowers[player.attackKind] - boss2.bounds[player.shotElement];

                  if (boss2.hp <= 0)
                     boss2.dead = true;
               }

               // Releases the effect images so they can be reclaimed; specialImages must be
               // reassigned before drawSpecialAttack runs again.
               specialImages[0] = null;
               specialImages[1] = null;
               specialImages = null;
               state = 7;
               // Returning here skips the final sprite draw on the tick the effect ends.
               return;
            }
         }

         g.setClip(0, 0, screenWidth, screenHeight);
         // The main sprite, drawn as a triangle of three copies that follows specialX/specialY and
         // bobs with the specialY changes above.
         g.drawImage(specialImages[0], specialX, specialY, Graphics.LEFT | Graphics.TOP);
         g.drawImage(specialImages[0], specialX - 40, specialY + 60, Graphics.LEFT | Graphics.TOP);
         g.drawImage(specialImages[0], specialX + 35, specialY + 60, Graphics.LEFT | Graphics.TOP);
      }
      // Undoes the translate from the start of the method.
      g.translate(-32, -56);
   }

}
