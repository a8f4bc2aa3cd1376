/*
 * Checks foes and bosses frame by frame in a held game, reading their public fields and, by
 * reflection, GameScreen's private lists. Each test starts from quietStage, which empties the four
 * foe lists, puts in only the foes it builds with Emulator.set, then paints frames with
 * Emulator.step, placing foes relative to gs.player.playerX and playerY.
 */
import javax.microedition.rms.RecordStore;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class FoesTest extends MidletTest {

    /**
     * Sets the third entry of the first count tree-people to 3, the freed value that three hits
     * reach in PlayTest; count must not exceed the villagers array.
     */
    private static void freeAll(GameScreen gs, int count) throws Exception {
        int[][] trees = (int[][]) Emulator.field(gs, "villagers");
        for (int i = 0; i < count; i++) {
            trees[i][2] = 3;
        }
    }


    @Test
    public void shooterShootsTakesDamageDiesDropsASoulAndComesBackOffScreen() throws Exception {
        GameScreen gs = quietStage(0);
        Emulator.placeHero(gs, 20, 20, 0);
        Enemy foe = new Enemy(120);
        // Patrol corners and position sit 30 px straight above the hero: row 20, column 20 puts
        // the hero at (-84, -16) and the foe at (-84, -46), so facing 1, down, points at the hero
        // and its shot lands within 20 frames.
        foe.waypoints[0] = foe.waypoints[2] = foe.x = gs.player.playerX;
        foe.waypoints[1] = foe.waypoints[3] = foe.y = gs.player.playerY - 30;
        Emulator.set(gs, "enemies", new Enemy[] {foe});
        Emulator.step(gs, 1);
        assertEquals(39, foe.timer);
        assertEquals(1, foe.facing);
        Emulator.step(gs, 20);
        assertEquals(5, gs.player.health);

        gs.player.element = 1;
        Emulator.step(gs, 10);
        foe.timer = 30;
        Emulator.shoot(gs);
        // An ice shot of 50 less the foe's ice defence bounds[1] of 10 takes 40.
        assertEquals(120 - (50 - 10), foe.hp);
        foe.hp = 10;
        foe.timer = 30;
        Emulator.shoot(gs);
        assertTrue(foe.dead);
        assertEquals(1, foe.dropType);
        // Row 18 puts the hero's y at -48, over the soul at -46; touching it adds one ice soul and
        // zeroes the soul's timer.
        Emulator.placeHero(gs, 18, 20, 0);
        Emulator.step(gs, 2);
        assertEquals(1, gs.player.soulCounts[1]);
        assertEquals(0, foe.timer);
        Emulator.step(gs, 2);
        assertTrue(foe.dead);
        // The foe stays dead while the hero is near and returns with 120 hp only once the hero is
        // at the far corner.
        Emulator.placeHero(gs, 39, 39, 0);
        Emulator.step(gs, 2);
        assertFalse(foe.dead);
        assertEquals(120, foe.hp);
    }

    @Test
    public void chasersWalkersAndDashersMoveByTheirRules() throws Exception {
        GameScreen gs = quietStage(0);
        Emulator.placeHero(gs, 20, 20, 3);
        gs.player.invincibleTimer = 1000;
        BulletSprite chaser = new BulletSprite(120);
        chaser.x = gs.player.playerX + 60;
        chaser.y = gs.player.playerY;
        Ball walker = new Ball(m, 120);
        walker.passLimit = 19;
        walker.x = gs.player.playerX - 56;
        walker.y = gs.player.playerY + 8;
        Dasher dasher = new Dasher(120);
        dasher.x = dasher.homeX = gs.player.playerX + 100;
        dasher.y = dasher.homeY = gs.player.playerY;
        Emulator.set(gs, "chasers", new BulletSprite[] {chaser});
        Emulator.set(gs, "walkers", new Ball[] {walker});
        Emulator.set(gs, "dashers", new Dasher[] {dasher});
        // At tick 2, with the hero invincible, one frame moves the chaser, 60 px right, 3 px
        // closer as it starts chasing, moves the walker 2 px closer, and leaves the dasher, 100 px
        // off, idle.
        m.tick = 2;
        Emulator.step(gs, 1);
        assertTrue(chaser.chasing);
        assertEquals(gs.player.playerX + 57, chaser.x);
        assertEquals(gs.player.playerX - 54, walker.x);
        assertEquals(0, dasher.timer);

        // Puts tile 20, a wall for the hero in PlayTest, right of the walker's cell: walker (-138,
        // -8) gives row (-8+8+320)/16 = 20 and column (-138+4+400)/16 + 1 = 17.
        ElementMidlet.tileGrid[(walker.y + 8 + 320) / 16][(walker.x + 4 + 400) / 16 + 1] = 20;
        // Java's -118 % 16 is -6, so x becomes -138 + 6 - 16 = -148, exactly the left edge of
        // column 16 beside the wall; the next frame must leave it there.
        walker.x = walker.x - (walker.x + 20) % 16 - 16;
        int x = walker.x;
        Emulator.step(gs, 1);
        assertEquals(x, walker.x);

        // Column 26 puts the hero at x 12, 4 px left of the dasher at 16; that frame starts the
        // dasher's timer at 19 and lifts it 3 px.
        Emulator.placeHero(gs, 20, 26, 2);
        Emulator.step(gs, 1);
        assertEquals(19, dasher.timer);
        assertEquals(dasher.homeY - 3, dasher.y);

        chaser.x = gs.player.playerX - 30;
        chaser.y = gs.player.playerY + 12;
        m.tick = 0;
        // The fire shot meets the chaser's defence bounds[0] of 1000: hp stays 120 and form turns
        // to 1.
        Emulator.tap(gs, 53);
        Emulator.step(gs, 3);
        assertEquals(1, chaser.form);
        assertEquals(120, chaser.hp);
    }

    @Test
    public void hitsWaterAndDeathCostLivesThenContinuesThenTheFailScreen() throws Exception {
        GameScreen gs = quietStage(0);
        Emulator.placeHero(gs, 20, 20, 1);
        Emulator.step(gs, 1);
        Emulator.placeHero(gs, 22, 20, 1);
        // Tile 22 is water: it puts the hero in mode 9 and costs one health; 60 frames later the
        // hero is back on row 20 with 60 frames of invincibility.
        ElementMidlet.tileGrid[22][20] = 22;
        Emulator.step(gs, 1);
        assertEquals(9, gs.player.heroMode);
        assertEquals(5, gs.player.health);
        Emulator.step(gs, 60);
        assertEquals(8, gs.player.heroMode);
        assertEquals(16 * 20 - 336, gs.player.playerY);
        assertEquals(60, gs.player.invincibleTimer);

        Enemy foe = new Enemy(120);
        foe.x = gs.player.playerX;
        foe.y = gs.player.playerY;
        foe.timer = 20;
        gs.player.invincibleTimer = 0;
        Emulator.set(gs, "enemies", new Enemy[] {foe});
        // A shot placed at the hero's (+4, +12) costs one health and sets invincibleTimer to 10,
        // so the same shot next frame does no harm.
        foe.shotX = gs.player.playerX + 4;
        foe.shotY = gs.player.playerY + 12;
        Emulator.step(gs, 1);
        assertEquals(4, gs.player.health);
        assertEquals(10, gs.player.invincibleTimer);
        foe.timer = 20;
        foe.shotX = gs.player.playerX + 4;
        foe.shotY = gs.player.playerY + 12;
        Emulator.step(gs, 1);
        assertEquals(4, gs.player.health);
        Emulator.set(gs, "enemies", null);

        // Zero health gives mode 13; 40 frames later health is refilled to 6 and extraLives reads
        // 1.
        gs.player.health = 0;
        Emulator.step(gs, 1);
        assertEquals(13, gs.player.heroMode);
        Emulator.step(gs, 40);
        assertEquals(8, gs.player.heroMode);
        assertEquals(6, gs.player.health);
        assertEquals(1, gs.player.extraLives);

        gs.player.extraLives = 0;
        gs.player.health = 0;
        // With no extra lives the death leads to state 12, and a frame at tick 50 to state 1;
        // m.state 1 then lets the held loop rebuild the menu.
        Emulator.step(gs, 42);
        assertEquals(12, gs.state);
        m.tick = 50;
        Emulator.step(gs, 1);
        assertEquals(1, gs.state);
        m.state = 1;
        Emulator.waitForMenuAgain(m);
    }

    @Test
    public void crackingIceOnStage2HurtsTheHero() throws Exception {
        GameScreen gs = quietStage(2);
        Emulator.placeHero(gs, 20, 20, 1);
        ElementMidlet.tileGrid[20][20] = 7;
        for (int i = 0; i < 300 && gs.player.heroMode == 8; i++) {
            Emulator.step(gs, 1);
        }
        assertEquals(9, gs.player.heroMode);
    }

    @Test
    public void stageClearsOnlyWithAllFiveFreeAndOnStage0TheSpirit() throws Exception {
        GameScreen gs = quietStage(0);
        // Four freed of five, or five without the spirit, keep stage 0 in state 7; the spirit then
        // clears it to level 1 with villagersFreed false and passLimit 1.
        freeAll(gs, 4);
        Emulator.step(gs, 2);
        assertEquals(7, gs.state);
        freeAll(gs, 5);
        Emulator.step(gs, 2);
        assertEquals(7, gs.state);
        assertEquals(0, gs.level);
        gs.player.hasSpirit = true;
        Emulator.step(gs, 1);
        assertEquals(17, gs.state);
        assertEquals(1, gs.level);
        assertFalse(gs.player.villagersFreed);
        assertEquals(1, gs.player.passLimit);
    }

    @Test
    public void spiderBossAppearsPatrolsShootsAndItsDefeatClearsStage3() throws Exception {
        GameScreen gs = quietStage(3);
        Emulator.placeHero(gs, 20, 20, 0);
        Emulator.step(gs, 1);
        assertNull(Emulator.field(gs, "boss"));
        // The spider appears only the frame after all five are freed, with its frames loaded, and
        // patrols 8 px in two frames.
        freeAll(gs, 5);
        Emulator.step(gs, 1);
        Boss spider = (Boss) Emulator.field(gs, "boss");
        assertNotNull(spider);
        assertNotNull(Emulator.field(gs, "bossFrames"));
        int x = spider.x;
        Emulator.step(gs, 2);
        assertEquals(x + 8, spider.x);

        // Equal minX and maxX pin it 24 px left of and 60 px above the hero, where a frame sets
        // attackTimer 59 and 30 frames land a hit.
        spider.minX = spider.maxX = spider.x = gs.player.playerX - 24;
        spider.y = gs.player.playerY - 60;
        Emulator.step(gs, 1);
        assertEquals(59, spider.attackTimer);
        Emulator.step(gs, 30);
        assertTrue(gs.player.health < 6);

        gs.player.invincibleTimer = 1000;
        spider.hp = 10;
        // At 36 px above with 10 hp one shot kills it, and the next frame clears stage 3 to level
        // 4.
        spider.y = gs.player.playerY - 36;
        Emulator.shoot(gs);
        assertTrue(spider.dead);
        Emulator.step(gs, 1);
        assertEquals(4, gs.level);
        assertEquals(17, gs.state);
    }

    @Test
    public void flyingBossComesEvery300TicksAndItsDefeatShowsTheEnding() throws Exception {
        GameScreen gs = quietStage(4);
        Emulator.placeHero(gs, 2, 20, 0);
        // Tick 299 makes the next frame bring the flyer with attackTimer 80; nine frames at row
        // 20, column 25 do no harm, while at row 2 it lines its x up with the hero, hits within 40
        // frames and leaves after 40 more.
        m.tick = 299;
        Emulator.step(gs, 1);
        Boss2 flyer = (Boss2) Emulator.field(gs, "boss2");
        assertNotNull(flyer);
        assertEquals(80, flyer.attackTimer);
        Emulator.placeHero(gs, 20, 25, 0);
        Emulator.step(gs, 9);
        assertEquals(6, gs.player.health);
        Emulator.placeHero(gs, 2, 20, 0);
        Emulator.step(gs, 1);
        assertEquals(gs.player.playerX, flyer.x);
        Emulator.step(gs, 40);
        assertTrue(gs.player.health < 6);
        Emulator.step(gs, 40);
        assertNull(Emulator.field(gs, "boss2"));

        freeAll(gs, 5);
        m.tick = 299;
        Emulator.step(gs, 82);
        flyer = (Boss2) Emulator.field(gs, "boss2");
        assertNotNull(flyer);
        assertEquals(79, flyer.attackTimer);

        gs.player.invincibleTimer = 1000;
        flyer.hp = 10;
        Emulator.shoot(gs);
        assertTrue(flyer.dead);
        Emulator.step(gs, 1);
        assertEquals(18, gs.state);
        // openRecordStore with false throws when sot001 is absent, so the save exists here; the
        // ending, run with tick forced to 3 each frame, ends in state 1 with that store deleted.
        RecordStore.openRecordStore("sot001", false).closeRecordStore();
        for (int i = 0; i < 500 && gs.state == 18; i++) {
            m.tick = 3;
            Emulator.step(gs, 1);
        }
        assertEquals(1, gs.state);
        String[] stores = RecordStore.listRecordStores();
        assertTrue(stores == null || !java.util.Arrays.asList(stores).contains("sot001"));
        m.state = 1;
        Emulator.waitForMenuAgain(m);
    }
}
