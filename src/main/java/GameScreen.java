/*
 * Draws the game world on a full-screen Nokia canvas fixed at 240 by 320 pixels. The constructor
 * opens the "common" resource pack, reads images from it by index, closes it, and then loads two
 * images by file name. Each paint helper takes a Graphics and returns early when its actor array
 * or boss is null. It turns world coordinates into screen coordinates by adding cameraX and
 * cameraY. Sprites are horizontal frame strips: each draw sets a clip one frame in size, then
 * draws the whole strip shifted left by frame index times frame width, so only the chosen frame
 * shows. The shared tick counter times most blinking, and the midlet's frameCounter times the
 * blinking of the second boss. releaseImages drops the image references once the screen is
 * finished with.
 */
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends FullCanvas {
    
    /**
     * Both sizes are constants set in the constructor. They are used only to reset the clip to the
     * whole screen before drawing that must not be cut to a sprite's frame.
     */
    private int screenHeight;
    private int screenWidth;
    private Image backgroundImage;
    private Image pauseImage;
    private Image background;
    private Image[] sceneImages;
    private Boss boss;
    /**
     * Index 0 is the body strip in 48 by 40 frames and index 1 the part strip in 24 by 24 frames.
     * paintCompanion indexes both with no null check, so they must be set whenever boss is alive.
     */
    private Image[] bossImages;
    private Boss2 boss2;
    /**
     * Index 0 is the body strip in 48 by 56 frames, index 1 the part image, and index 2 a strip of
     * 88 by 64 frames. paintBoss reads all three, even after boss2 is dead, while its phase is
     * between 41 and 65.
     */
    private Image[] boss2Images;
    private Image ballImage; 
    private Image exitImage;
    private Image coinImage; 
    /**
     * Two sprite strips for BulletSprite: index 0 holds 16 by 24 frames for kind 0, and index 1
     * holds 24 by 32 frames for every other kind.
     */
    private Image[] animImages;     
    private Image arrowImage; 
    private Image fireImage; 
    /**
     * These four actor arrays may be null, and each paint helper then skips them. When one is set,
     * every entry must be non-null, because the loops read fields with no check.
     */
    private Enemy[] enemies;     
    private BulletSprite[] bullets;      
    private Ball[] balls;         
    private Dasher[] items;          
    private Image goImage;
    private boolean paused;
    private Image iCall;  
    private Image iMail;
    private Image bulletImage;
    public int state;         
    private Image effectImage;
    private int hudTimer;
    private Image bulletImage2;
    private int hudValue;
    private Image buttonImage;
    private Image footerImage; 
    private Image iconImage;
    /**
     * Used in the constructor to open and close the resource pack, and by paintBoss for
     * frameCounter, which times the second boss's blinking.
     */
    private ElementMidlet midlet;  
    private Image fontImage;     
    public GameState player;
    private Image flashImage;
    private int animStep;
    private Image[] digitImages;
    public int level;      
    private Image cursorImage;   
    private int comboCount;
    private int menuIndex;
    /**
     * Blink phase. The paint helpers read it modulo 3, 4, 6 or 8 to decide on which ticks a sprite
     * is hidden or which frame is shown.
     */
    private int tick = 0;     
    private int[][] collisionGrid;
    private Image attackSprite;
    private Image sparkImage;
    private Image[] bossHitImages;
    private int mapX2;
    private int mapY2;
    private int frameDelay;
    private Image pickItem;
    private int stage;
    private int[][] enemyPositions;
    private int speed;
    /**
     * Added to every world x and y before drawing, so one pair of values scrolls every actor,
     * boss, marker and the player together.
     */
    private int cameraX;
    private int cameraY;
    
    /**
     * Sets every actor reference and counter to its start value before loading. A new screen
     * therefore holds no enemies, bullets, balls, items or bosses, and the paint helpers draw none
     * of them until they are assigned.
     */
    public GameScreen(ElementMidlet midlet) {//Constructor
        enemies = null;
        bullets = null;
        balls = null;
        items = null;
        boss = null;
        boss2 = null;
        state = 0;
        animStep = 0;
        level = 0;
        stage = 0;
        hudValue = 0;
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
    
        animImages = new Image[2];
        // Both grids start filled with zeros: 12 rows of 4 ints and 5 rows of 3.
        enemyPositions = new int[12][4];
        collisionGrid = new int[5][3];
                            
        // Images 0 to 18 are read by position in the open pack, so each field is tied to its
        // index. Reordering these calls or the pack swaps the images drawn.
        this.midlet.openPack("common");
        backgroundImage =ElementMidlet .packImage(0);//common
        pauseImage = ElementMidlet.packImage(1);
        background=ElementMidlet .packImage(2);
        exitImage=ElementMidlet .packImage(3);
        coinImage =ElementMidlet .packImage(4);
        
        ballImage =ElementMidlet .packImage(5);
        animImages[0] = ElementMidlet.packImage(6);
        animImages[1] = ElementMidlet.packImage(7);
        arrowImage =ElementMidlet .packImage(8);
        fireImage =ElementMidlet .packImage(9);
        iCall =ElementMidlet .packImage(10);
        iMail =ElementMidlet .packImage(11);
        bulletImage =ElementMidlet .packImage(12);
        bulletImage2=ElementMidlet .packImage(13);        
        buttonImage =ElementMidlet .packImage(14);
        fontImage =ElementMidlet .packImage(15);
        flashImage =ElementMidlet .packImage(16);
        attackSprite =ElementMidlet .packImage(17);
        sparkImage =ElementMidlet .packImage(18);
        
        // The pack is closed once index 18 is read. The two images below are fetched by file name
        // and not by pack index.
        this.midlet.closePack();
        
        effectImage =ElementMidlet .loadImage("eff.png"); 
          
        footerImage=ElementMidlet .loadImage("menu.png");
 
        updateCamera();
    }
    
    //paint Boss
    private void paintCompanion(Graphics g) {
        // Draws the Boss held in boss: a body that blinks by health, its parts during phases 11 to
        // 47, and a hit overlay. A null or dead boss draws nothing, parts included. The body strip
        // shifts 48 pixels per facing step, so facing 1 shows the second frame.
        if (boss == null || boss.dead) 
        {
            return;     
        }
        // One clip serves all three health branches. On a hidden blink tick the body area is
        // simply left undrawn.
        g.setClip(boss.x + cameraX, boss.y + cameraY, 48, 40);

        // Blink more often as health drops
        if (boss.health > 500)
        {
            g.drawImage(bossImages[0], boss.x + cameraX - (48 * boss.facing), boss.y + cameraY,
                    Graphics.LEFT | Graphics.TOP);
        }
        else if (boss.health > 200) 
        {
            // With health from 201 to 500 the body shows on 6 of every 8 ticks, so ticks 6 and 7
            // hide it. At 200 or below it shows on 3 of every 4, so tick 3 hides it.
            if (tick % 8 < 6)
            {
                g.drawImage(bossImages[0], boss.x + cameraX - (48 * boss.facing),
                        boss.y + cameraY, Graphics.LEFT | Graphics.TOP);
            }
        }
        else 
        {
            if (tick % 4 < 3)
            {
                g.drawImage(bossImages[0], boss.x + cameraX - (48 * boss.facing),
                        boss.y + cameraY, Graphics.LEFT | Graphics.TOP);
            }
        }

        // Paint boss parts
        if (boss.phase > 10 && boss.phase < 48) 
        {
            // Each part gets its own 24 by 24 clip at its own position. Part 1 shows frame 0, part
            // 3 frame 1 (shift 24), and every other index frame 2 (shift 48). Each row of parts
            // must hold at least an x and a y.
            for (int index = 0; index < boss.parts.length; index++) 
            {
                g.setClip(boss.parts[index][0] + cameraX, boss.parts[index][1] + cameraY, 24, 24);

                if (index == 1) 
                {
                    g.drawImage(bossImages[1], boss.parts[index][0] + cameraX, boss.parts[index][1] + cameraY,
                            Graphics.LEFT | Graphics.TOP);
                }
                else if (index == 3) 
                {
                    g.drawImage(bossImages[1], boss.parts[index][0] + cameraX - 24, boss.parts[index][1] + cameraY,
                            Graphics.LEFT | Graphics.TOP);
                }
                else 
                {
                    g.drawImage(bossImages[1], boss.parts[index][0] + cameraX - 48, boss.parts[index][1] + cameraY,
                            Graphics.LEFT | Graphics.TOP);
                }
            }
        }
        
        // The overlay is a strip of 32 by 32 frames. Effect 9 or 10 shows frame 0, and effect 7 or
        // 8 shows frame 1 through a 32 pixel shift. Values from 1 to 6 and above 10 draw no
        // overlay. The overlay sits 8 pixels right of and 4 below the boss origin.
        if (boss.effect > 0)
        {
            if (boss.effect >= 9 && boss.effect <= 10)
            {
                g.setClip(boss.x + cameraX + 8, boss.y + cameraY + 4, 32, 32);
                g.drawImage(effectImage, boss.x + cameraX + 8, boss.y + cameraY + 4,
                        Graphics.LEFT | Graphics.TOP);
            }
            else if (boss.effect >= 7 && boss.effect <= 8)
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
    private void paintBoss(Graphics g) 
    {
        if (boss2 == null) 
        {
            return;     
        }
        if (!boss2.dead) 
        {
            // Paint boss body
            if (boss2.health > 500) 
            {
                g.setClip(boss2.x + cameraX, boss2.y + cameraY, 48, 56);
                g.drawImage(boss2Images[0], boss2.x + cameraX - (48 * boss2.facing), boss2.y + cameraY,
                        Graphics.LEFT | Graphics.TOP);
            }
            else if (boss2.health > 100) 
            {
                // With health from 101 to 500 the body shows on 4 of every 5 frames, so
                // frameCounter 4 hides it. At 100 or below it shows on 2 of every 3, so
                // frameCounter 2 hides it.
                if (midlet.frameCounter % 5 < 4) 
                {
                    g.setClip(boss2.x + cameraX, boss2.y + cameraY, 48, 56);
                    g.drawImage(boss2Images[0], boss2.x + cameraX - (48 * boss2.facing), boss2.y + cameraY,
                            Graphics.LEFT | Graphics.TOP);
                }
            }
            else
            {
                if (midlet.frameCounter % 3 < 2) 
                {
                    g.setClip(boss2.x + cameraX, boss2.y + cameraY, 48, 56);
                    g.drawImage(boss2Images[0], boss2.x + cameraX - (48 * boss2.facing), boss2.y + cameraY,
                            Graphics.LEFT | Graphics.TOP);
                }
            }

            // Paint boss effects
            if (boss2.effect > 0) 
            {
                if (boss2.effect >= 9 && boss2.effect <= 10) 
                {
                    // The overlay is placed 12 pixels down here, instead of 4 as for the other
                    // boss, which centres it in the taller 48 by 56 body.
                    g.setClip(boss2.x + cameraX + 8, boss2.y + cameraY + 12, 32, 32);
                    g.drawImage(effectImage, boss2.x + cameraX + 8, boss2.y + cameraY + 12,
                            Graphics.LEFT | Graphics.TOP);
                }
                else if (boss2.effect >= 7 && boss2.effect <= 8)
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
        // part therefore draws the whole of boss2Images[1] with no frame selection.
        if (boss2.phase < 66 && boss2.phase > 40)
        {
            for (int index = 0; index < boss2.parts.length; index++) 
            {
                g.drawImage(boss2Images[1], boss2.parts[index][0] + cameraX, boss2.parts[index][1] + cameraY,
                        Graphics.LEFT | Graphics.TOP);
            }
            
            // The body piece appears only in phases 41 to 49. Phases 46 to 49 show frame 0, and
            // phases 41 to 45 show frame 1 through an 88 pixel shift. From 50 to 65 only the parts
            // are drawn.
            if (boss2.phase < 50) 
            {
                if (boss2.phase > 45)
                {
                    g.setClip(boss2.bodyX + cameraX, boss2.bodyY + cameraY, 88, 64);
                    g.drawImage(boss2Images[2], boss2.bodyX + cameraX, boss2.bodyY + cameraY,
                            Graphics.LEFT | Graphics.TOP);
                }
                else
                {
                    g.setClip(boss2.bodyX + cameraX, boss2.bodyY + cameraY, 88, 64);
                    g.drawImage(boss2Images[2], boss2.bodyX + cameraX - 88, boss2.bodyY + cameraY, 
                            Graphics.LEFT | Graphics.TOP);
                }
            }
        }
    }
    
    //paint Enemies
    private void paintEnemies(Graphics g) 
    {
        // Draws each Enemy from coinImage in 24 by 24 frames chosen by facing. A live enemy whose
        // timer is 0 draws nothing. A dead enemy with timer left draws a 16 by 16 marker from
        // buttonImage until its timer reaches 0.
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
                    if (enemies[index].effect == 0)
                    {
                        g.setClip(enemies[index].x + cameraX, enemies[index].y + cameraY, 24, 24);
                        g.drawImage(coinImage, enemies[index].x + cameraX - (24 * enemies[index].facing), enemies[index].y + cameraY,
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
                            g.drawImage(coinImage, enemies[index].x + cameraX - (24 * enemies[index].facing), enemies[index].y + cameraY,
                                    Graphics.LEFT | Graphics.TOP);
                        }
                        
                        
                        if (enemies[index].effect >= 9 && enemies[index].effect <= 10) 
                        {
                            g.setClip(enemies[index].x + cameraX - 4, enemies[index].y + cameraY - 4, 32, 32);
                            g.drawImage(effectImage, enemies[index].x + cameraX - 4, enemies[index].y + cameraY - 4,
                                    Graphics.LEFT | Graphics.TOP);
                        }
                        else if (enemies[index].effect >= 7 && enemies[index].effect <= 8)
                        {
                            g.setClip(enemies[index].x + cameraX - 4, enemies[index].y + cameraY - 4, 32, 32);
                            g.drawImage(effectImage, enemies[index].x + cameraX - 4 - 32, enemies[index].y + cameraY - 4,
                                    Graphics.LEFT | Graphics.TOP);
                        }
                    }
                    
                    // Resetting the clip lets the ball draw whole; otherwise it would be cut to
                    // the last body or overlay clip. The ball shows only while the timer is
                    // between 11 and 32.
                    g.setClip(0, 0, screenWidth, screenHeight);
                    if (enemies[index].timer > 10 && enemies[index].timer < 33)
                    {
                        g.drawImage(ballImage, enemies[index].ballX + cameraX, enemies[index].ballY + cameraY,
                                Graphics.LEFT | Graphics.TOP);
                    }
                    
                }
            }
            else if (enemies[index].timer > 0)
            {
                // The dead marker is steady while the timer is 30 or more, then shows on 3 of
                // every 4 ticks. The 96 pixel shift in a 16 by 16 clip selects the seventh
                // 16-pixel frame of buttonImage.
                if (enemies[index].timer >= 30 || tick % 4 < 3) 
                {
                    g.setClip(enemies[index].x + cameraX, enemies[index].y + cameraY, 16, 16);
                    g.drawImage(buttonImage, enemies[index].x - 96 + cameraX, enemies[index].y + cameraY,
                            Graphics.LEFT | Graphics.TOP);
                }
            }
        }
    }
     
    
    /**
     * Draws each BulletSprite. Kind 0 uses animImages[0] in 16 by 24 frames, and any other kind
     * uses animImages[1] in 24 by 32. Airborne sprites take their frame from facing and blink
     * under an effect. Grounded sprites ignore facing and alternate frames on their own. Dead
     * sprites with timer left get the same buttonImage marker as enemies.
     */
    private void paintHunters(Graphics g) 
    {
        if (bullets == null) 
        {
            return;    
        }
        for (int index = 0; index < bullets.length; index++) 
        { 
            if (!bullets[index].dead) 
            { 
                if (bullets[index].airborne) 
                { 
                    if (bullets[index].kind == 0) 
                    { 
                        g.setClip(bullets[index].x + cameraX, bullets[index].y + cameraY, 16, 24); 
                        // facing << 4 is facing times 16, the frame width. With an active effect
                        // the body is hidden on one tick in three (2, 5, 8 and so on), while the
                        // overlay below still draws.
                        if (bullets[index].effect <= 0 || tick % 3 < 2)
                        {
                            g.drawImage(animImages[0], bullets[index].x + cameraX - (bullets[index].facing << 4), bullets[index].y + cameraY,
                                    Graphics.LEFT | Graphics.TOP);
                        }
                        
                        if (bullets[index].effect > 0)
                        {
                            if (bullets[index].effect >= 9 && bullets[index].effect <= 10)
                            {
                                // The overlay is moved 8 pixels left and 4 up so that the 32-pixel
                                // square centres on the 16 by 24 body.
                                g.setClip(bullets[index].x + cameraX - 8, bullets[index].y + cameraY - 4, 32, 32);
                                g.drawImage(effectImage, bullets[index].x + cameraX - 8, bullets[index].y + cameraY - 4,
                                        Graphics.LEFT | Graphics.TOP);
                            }
                            else if (bullets[index].effect >= 7 && bullets[index].effect <= 8)
                            {
                                g.setClip(bullets[index].x + cameraX - 8, bullets[index].y + cameraY - 4, 32, 32);
                                g.drawImage(effectImage, bullets[index].x + cameraX - 8 - 32, bullets[index].y + cameraY - 4, Graphics.LEFT | Graphics.TOP);
                            }
                        }
                    } 
                    else 
                    { 
                        g.setClip(bullets[index].x + cameraX, bullets[index].y + cameraY, 24, 32); 
                        if (bullets[index].effect <= 0 || tick % 3 < 2)
                        {
                            g.drawImage(animImages[1], bullets[index].x + cameraX - (bullets[index].facing * 24), bullets[index].y + cameraY, Graphics.LEFT | Graphics.TOP);
                        }
                        
                        if (bullets[index].effect > 0)
                        {
                            if (bullets[index].effect >= 9 && bullets[index].effect <= 10)
                            {
                                // For the larger 24 by 32 body, the overlay is moved only 4 pixels
                                // left and keeps the body's top edge.
                                g.setClip(bullets[index].x + cameraX - 4, bullets[index].y + cameraY, 32, 32);
                                g.drawImage(effectImage, bullets[index].x + cameraX - 4, bullets[index].y + cameraY, Graphics.LEFT | Graphics.TOP);
                            }
                            else if (bullets[index].effect >= 7 && bullets[index].effect <= 8)
                            {
                                g.setClip(bullets[index].x + cameraX - 4, bullets[index].y + cameraY, 32, 32);
                                g.drawImage(effectImage, bullets[index].x + cameraX - 4 - 32, bullets[index].y + cameraY, Graphics.LEFT | Graphics.TOP);
                            }
                        }
                    } 
                } 
                else 
                { 
                    if (bullets[index].kind == 0) 
                    { 
                        g.setClip(bullets[index].x + cameraX, bullets[index].y + cameraY, 16, 24); 
                        // On the ground the frame changes every three ticks: ticks 0 to 2 show
                        // frame 0 and ticks 3 to 5 show frame 1, whatever the facing.
                        if (tick % 6 < 3) 
                        { 
                            g.drawImage(animImages[0], bullets[index].x + cameraX, bullets[index].y + cameraY, Graphics.LEFT | Graphics.TOP); 
                        } 
                        else 
                        { 
                            g.drawImage(animImages[0], bullets[index].x + cameraX - 16, bullets[index].y + cameraY, Graphics.LEFT | Graphics.TOP); 
                        } 
                    } 
                    else 
                    { 
                        g.setClip(bullets[index].x + cameraX, bullets[index].y + cameraY, 24, 32); 
                        if (tick % 6 < 3) 
                        { 
                            g.drawImage(animImages[1], bullets[index].x + cameraX, bullets[index].y + cameraY, Graphics.LEFT | Graphics.TOP); 
                        } 
                        else 
                        { 
                            g.drawImage(animImages[1], bullets[index].x + cameraX - 24, bullets[index].y + cameraY, Graphics.LEFT | Graphics.TOP); 
                        } 
                    } 
                } 
            }
            else if (bullets[index].timer > 0) 
            {
                // This is the same marker rule as for enemies, split into two branches that draw
                // the same way: steady from timer 30 upwards, then shown on 3 of every 4 ticks.
                if (bullets[index].timer >= 30) 
                { 
                    g.setClip(bullets[index].x + cameraX, bullets[index].y + cameraY, 16, 16); 
                    g.drawImage(buttonImage, bullets[index].x - 96 + cameraX, bullets[index].y + cameraY, Graphics.LEFT | Graphics.TOP);
                } 
                else if (tick % 4 < 3) 
                { 
                    g.setClip(bullets[index].x + cameraX, bullets[index].y + cameraY, 16, 16); 
                    g.drawImage(buttonImage, bullets[index].x - 96 + cameraX, bullets[index].y + cameraY, Graphics.LEFT | Graphics.TOP);
                } 
            } 
        } 
    } 
     
    /**
     * Draws each Ball from arrowImage in 24 by 24 frames. A bouncing ball takes its frame from
     * facing and, under an effect, shows on 2 of every 3 ticks beneath the overlay. A ball that is
     * not bouncing always shows frame 0, and its effect is never drawn.
     */
    private void paintShots(Graphics g)
    {
        if (balls == null) 
        {
            return;    
        }
        for (int index = 0; index < balls.length; index++)
        { 
            if (!balls[index].dead) 
            { 
                if (balls[index].bouncing)
                {
                    if (balls[index].effect > 0) 
                    {
                        if (tick % 3 < 2) 
                        {
                            g.setClip(balls[index].x + cameraX, balls[index].y + cameraY, 24, 24); 
                            g.drawImage(arrowImage, balls[index].x - (balls[index].facing * 24) + cameraX, balls[index].y + cameraY,
                                    Graphics.LEFT | Graphics.TOP); 
                        }
                        if (balls[index].effect >= 9 && balls[index].effect <= 10)
                        {
                            g.setClip(balls[index].x + cameraX - 4, balls[index].y + cameraY - 4, 32, 32);
                            g.drawImage(effectImage, balls[index].x + cameraX - 4, balls[index].y + cameraY - 4,
                                    Graphics.LEFT | Graphics.TOP);
                        }
                        else if (balls[index].effect >= 7 && balls[index].effect <= 8) 
                        {
                            g.setClip(balls[index].x + cameraX - 4, balls[index].y + cameraY - 4, 32, 32);
                            g.drawImage(effectImage, balls[index].x + cameraX - 4 - 32, balls[index].y + cameraY - 4,
                                    Graphics.LEFT | Graphics.TOP);
                        }
                    }
                    else 
                    {
                        g.setClip(balls[index].x + cameraX, balls[index].y + cameraY, 24, 24); 
                        g.drawImage(arrowImage, balls[index].x - (balls[index].facing * 24) + cameraX, balls[index].y + cameraY,
                                Graphics.LEFT | Graphics.TOP); 
                    }
                }
                else 
                {
                    g.setClip(balls[index].x + cameraX, balls[index].y + cameraY, 24, 24); 
                    g.drawImage(arrowImage, balls[index].x + cameraX, balls[index].y + cameraY, 
                            Graphics.LEFT | Graphics.TOP); 
                } 
            }
            else if (balls[index].timer > 0) 
            {
                // The dead marker follows the enemy rule: steady while the timer is 30 or more,
                // then shown on 3 of every 4 ticks, using the same 96 pixel shift.
                if (balls[index].timer >= 30)
                {
                    g.setClip(balls[index].x + cameraX, balls[index].y + cameraY, 16, 16);
                    g.drawImage(buttonImage, balls[index].x - 96 + cameraX, balls[index].y + cameraY,
                            Graphics.LEFT | Graphics.TOP);
                }
                else if (tick % 4 < 3) 
                {
                    g.setClip(balls[index].x + cameraX, balls[index].y + cameraY, 16, 16);
                    g.drawImage(buttonImage, balls[index].x - 96 + cameraX, balls[index].y + cameraY,
                            Graphics.LEFT | Graphics.TOP);
                } 
            } 
        } 
    } 
   
    /**
     * Draws each Dasher from fireImage in 32 by 32 frames (facing << 5 is facing times 32), plus
     * sparkImage bursts timed by the item's timer. A live item with timer 0 draws nothing, and a
     * dead one with timer left shows the buttonImage marker.
     */
    private void paintItems(Graphics g) 
    {
        if (items == null) 
        {
            return;    
        }
        for (int index = 0;index< items.length;index++)
        { 
            if (!items[index].dead) 
            { 
                if (items[index].timer > 0)
                {
                    if (items[index].effect == 0) 
                    {
                        g.setClip(items[index].x + cameraX, items[index].y + cameraY, 32, 32); 
                        g.drawImage(fireImage, items[index].x + cameraX - (items[index].facing << 5), items[index].y + cameraY,
                                Graphics.LEFT | Graphics.TOP);
                    } 
                    else 
                    {
                        if (tick % 3 < 2) 
                        {
                            g.setClip(items[index].x + cameraX, items[index].y + cameraY, 32, 32); 
                            g.drawImage(fireImage, items[index].x + cameraX - (items[index].facing << 5), items[index].y + cameraY, 
                                    Graphics.LEFT | Graphics.TOP); 
                        }
                        // Body and overlay are both 32 pixels wide, so the overlay uses the body's
                        // own position and clip with no offset.
                        if (items[index].effect >= 9 && items[index].effect <= 10)
                        {
                            g.setClip(items[index].x + cameraX, items[index].y + cameraY, 32, 32);
                            g.drawImage(effectImage, items[index].x + cameraX, items[index].y + cameraY,
                                    Graphics.LEFT | Graphics.TOP);
                        }
                        else if (items[index].effect >= 7 && items[index].effect <= 8)
                        {
                            g.setClip(items[index].x + cameraX, items[index].y + cameraY, 32, 32);
                            g.drawImage(effectImage, items[index].x + cameraX - 32, items[index].y + cameraY,
                                    Graphics.LEFT | Graphics.TOP);
                        }
                    }
                    // Spark frames follow the countdown. Timers of 18 or more show frame 0, and 16
                    // or 17 show frame 1, at sparkX and 16 below sparkY. Timers 3 and 4 show frame
                    // 0 at +38, and 1 and 2 show frame 1 at +40. Timers 5 to 15 show no spark. The
                    // 18 test must come first, because 18 also passes the 16 test.
                    if (items[index].timer >= 18)
                    {
                        g.setClip(items[index].sparkX + cameraX, items[index].sparkY + cameraY + 16, 32, 16);
                        g.drawImage(sparkImage, items[index].sparkX + cameraX, items[index].sparkY + cameraY + 16, 
                                Graphics.LEFT | Graphics.TOP);
                    }
                    else if (items[index].timer >= 16) 
                    {
                        g.setClip(items[index].sparkX + cameraX, items[index].sparkY + cameraY + 16, 32, 16);
                        g.drawImage(sparkImage, items[index].sparkX + cameraX - 32, items[index].sparkY + cameraY + 16, 
                                Graphics.LEFT | Graphics.TOP);
                    }
                    if (items[index].timer > 2 && items[index].timer <= 4) 
                    {
                        g.setClip(items[index].sparkX + cameraX + 38, items[index].sparkY + cameraY + 16, 32, 16);
                        g.drawImage(sparkImage, items[index].sparkX + cameraX + 38, items[index].sparkY + cameraY + 16,
                                Graphics.LEFT | Graphics.TOP);
                    }
                    else if (items[index].timer > 0 && items[index].timer <= 2) 
                    {
                        g.setClip(items[index].sparkX + cameraX + 40, items[index].sparkY + cameraY + 16, 32, 16);
                        g.drawImage(sparkImage, items[index].sparkX + cameraX + 40 - 32, items[index].sparkY + cameraY + 16,
                                Graphics.LEFT | Graphics.TOP);
                    }
                }
            } 
            else if (items[index].timer > 0) 
            {
                if (items[index].timer >= 30) 
                {
                    g.setClip(items[index].x + cameraX, items[index].y + cameraY, 16, 16);
                    g.drawImage(buttonImage, items[index].x - 96 + cameraX, items[index].y + cameraY,
                            Graphics.LEFT | Graphics.TOP);
                }
                else if (tick % 4 < 3) 
                {
                    g.setClip(items[index].x + cameraX, items[index].y + cameraY, 16, 16);
                    g.drawImage(buttonImage, items[index].x - 96 + cameraX, items[index].y + cameraY,
                            Graphics.LEFT | Graphics.TOP);
                } 
            } 
        } 
    }
    
    /**
     * Draws the player from pImg in 16 by 16 frames. When player.echo is 1, it also draws two
     * copies beside the player that show the same frame.
     */
    private void paintPlayerEcho(Graphics g, Image pImg, int pX, int pY) 
    {
        g.setClip(player.x + cameraX, player.y + cameraY, 16, 16);
        
        // Facing 1 shows frame 4 (shift 64), or frame 1 in stance 2. Facing 0 shows frame 5, or
        // frame 2 in stance 2. Any other facing shows the frame numbered by direction, or frame 0
        // in stance 2. For example, facing 2 with direction 3 and stance 0 shifts 48 and shows
        // frame 3.
        if (player.facing == 1)  
        {
            if (player.stance != 2)
            {
                g.drawImage(pImg, cameraX + player.x - 64, cameraY + player.y, Graphics.LEFT | Graphics.TOP);
            }
            else
            {
                g.drawImage(pImg, cameraX + player.x - 16, cameraY + player.y, Graphics.LEFT | Graphics.TOP);
            }
        }
        else if (player.facing == 0)
        {
            if (player.stance != 2)
            {
                g.drawImage(pImg, cameraX + player.x - 80, cameraY + player.y, Graphics.LEFT | Graphics.TOP);
            }
            else
            {
                g.drawImage(pImg, cameraX + player.x - 32, cameraY + player.y, Graphics.LEFT | Graphics.TOP);
            }
        }
        else
        {
            if (player.stance != 2)
            {
                g.drawImage(pImg, cameraX + player.x - (player.direction << 4), cameraY + player.y, Graphics.LEFT | Graphics.TOP);
            }
            else
            {
                g.drawImage(pImg, cameraX + player.x, cameraY + player.y, Graphics.LEFT | Graphics.TOP);
            }
        }
        
        
        // The offsets are written into player's own fields, so they stay in GameState between
        // calls. Direction 0 puts both copies 16 above, at x -8 and +8, and direction 1 puts them
        // 16 below. Direction 2 puts them 16 to the left, at y -8 and +8, and direction 3 16 to
        // the right. Any other direction keeps the offsets from the previous call.
        if (player.echo == 1) 
        { 
            if (player.direction == 0) 
            { 
                player.echoAX = -8; 
                player.echoBX = 8; 
                player.echoAY = -16; 
                player.echoBY = -16; 
            } 
            else if (player.direction == 1) 
            { 
                player.echoAX = -8; 
                player.echoBX = 8; 
                player.echoAY = 16; 
                player.echoBY = 16; 
            } 
            else if (player.direction == 2) 
            { 
                player.echoAX = -16; 
                player.echoBX = -16; 
                player.echoAY = -8; 
                player.echoBY = 8; 
            } 
            else if (player.direction == 3) 
            { 
                player.echoAX = 16; 
                player.echoBX = 16; 
                player.echoAY = -8; 
                player.echoBY = 8; 
            } 

            // The first copy gets its own 16 by 16 clip moved by the A offsets. It repeats the
            // main frame choice with those offsets added, so it always matches the player's frame.
            g.setClip(cameraX + player.x + player.echoAX, cameraY + player.y + player.echoAY, 16, 16);
            if (player.facing == 1)
            {
                if (player.stance != 2) 
                {
                    g.drawImage(pImg, cameraX + player.x - 64 + player.echoAX, cameraY + player.y + player.echoAY,
                            Graphics.LEFT | Graphics.TOP);
                }
                else 
                {
                    g.drawImage(pImg, cameraX + player.x - 16 + player.echoAX, cameraY + player.y + player.echoAY,
                            Graphics.LEFT | Graphics.TOP);
                }
            }
            else if (player.facing == 0)
            {
                if (player.stance != 2) 
                {
                    g.drawImage(pImg, cameraX + player.x - 80 + player.echoAX, cameraY + player.y + player.echoAY,
                            Graphics.LEFT | Graphics.TOP);
                }
                else 
                {
                    g.drawImage(pImg, cameraX + player.x - 32 + player.echoAX, cameraY + player.y + player.echoAY,
                            Graphics.LEFT | Graphics.TOP);
                }
            }
            else
            {
                if (player.stance != 2) 
                {
                    g.drawImage(pImg, cameraX + player.x - (player.direction << 4) + player.echoAX, cameraY + player.y + player.echoAY,
                            Graphics.LEFT | Graphics.TOP);
                }
                else 
                {
                    g.drawImage(pImg, cameraX + player.x + player.echoAX, cameraY + player.y + player.echoAY,
                            Graphics.LEFT | Graphics.TOP);
                }
            } 
             
            // The second copy does the same with the B offsets. For directions 0 and 1 it sits 16
            // pixels right of the first copy, and for directions 2 and 3 16 pixels below it.
            g.setClip(cameraX + player.x + player.echoBX, cameraY + player.y + player.echoBY, 16, 16); 
            if (player.facing == 1) 
            { 
                if (player.stance != 2)
                {
                    g.drawImage(pImg, cameraX + player.x - 64 + player.echoBX, cameraY + player.y + player.echoBY,
                            Graphics.LEFT | Graphics.TOP);  
                } 
                else
                {
                    g.drawImage(pImg, cameraX + player.x - 16 + player.echoBX, cameraY + player.y + player.echoBY,
                            Graphics.LEFT | Graphics.TOP); 
                }
            } 
            else if (player.facing == 0) 
            { 
                if (player.stance != 2) 
                {
                    g.drawImage(pImg, cameraX + player.x - 80  + player.echoBX, cameraY + player.y + player.echoBY,
                            Graphics.LEFT | Graphics.TOP);  
                } 
                else
                {
                    g.drawImage(pImg, cameraX + player.x - 32 + player.echoBX, cameraY + player.y + player.echoBY,
                            Graphics.LEFT | Graphics.TOP); 
                }
            } 
            else 
            { 
                if (player.stance != 2) 
                {
                    g.drawImage(pImg, cameraX + player.x - (player.direction << 4) + player.echoBX,
                            cameraY + player.y + player.echoBY, Graphics.LEFT | Graphics.TOP);  
                }  
                else 
                {
                    g.drawImage(pImg, cameraX + player.x + player.echoBX, cameraY + player.y + player.echoBY, 
                            Graphics.LEFT | Graphics.TOP); 
                }
            } 
        } 
    }         

    /**
     * Drops this screen's image references, including the animImages array itself, then requests
     * garbage collection. No paint helper may run afterwards: paintHunters would index the null
     * animImages, and the others would pass null images to drawImage, which throws a
     * NullPointerException in MIDP.
     */
    public final void releaseImages() 
    {
        backgroundImage = null;
        pauseImage = null;
        background = null;
        exitImage = null;
        coinImage = null;
        
        ballImage = null;
        animImages[0] = null;
        animImages[1] = null;
        animImages = null;
        arrowImage = null;
        fireImage = null;
        
        iCall = null;
        iMail = null;
        bulletImage = null;
        bulletImage2 = null;
        buttonImage = null;
        fontImage = null;
        
        flashImage = null;
        attackSprite = null;
        sparkImage = null;
        if (goImage != null) 
        {
            goImage = null;
        }
        
        if (cursorImage != null) 
        {
            cursorImage = null;
        } 
        
        if (pickItem != null)
        {
            pickItem = null;
        }  
        
        if (effectImage != null) 
        {
            effectImage = null;
        }
        
        if (footerImage != null)
        {
            footerImage = null;
        } 
        // System.gc is only a request. The runtime may reclaim the released images at once, later,
        // or not at all.
        System.gc();
    }
   
}
