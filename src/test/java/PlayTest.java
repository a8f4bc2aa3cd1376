/*
 * Plays stage frames in a held game to check walking, blocking, the camera, barrels, rocks, the
 * elements, charged and special attacks and villager dialogue. Tiles are read and changed in
 * ElementMidlet.tileGrid by (row, column) and the hero is put on cells with placeHero, so each
 * check rests on that shared map.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class PlayTest extends MidletTest {

    @Test
    public void heroWalksWhileHeldIsBlockedAndTheCameraFollows() throws Exception {
        GameScreen gs = quietStage(0);
        Emulator.placeHero(gs, 20, 20, 1);
        gs.keyPressed(Emulator.RIGHT);
        // Four frames of held RIGHT and two after release carry the hero one whole cell, 16 px,
        // from column 20 to 21.
        Emulator.step(gs, 4);
        gs.keyReleased(Emulator.RIGHT);
        Emulator.step(gs, 2);
        assertEquals(16 * 21 - 404, gs.player.playerX);
        // Key 6 moves the hero 4 px in a single frame.
        gs.keyPressed(54);
        Emulator.step(gs, 1);
        gs.keyReleased(54);
        assertEquals(16 * 21 - 400, gs.player.playerX);

        // Barrel (+100) to the right, rock (+50) above and wall tile 20 to the left: RIGHT, 2 and
        // LEFT, eight frames each, leave the hero on its cell.
        ElementMidlet.tileGrid[20][22] += 100;
        ElementMidlet.tileGrid[19][21] += 50;
        ElementMidlet.tileGrid[20][20] = 20;
        Emulator.placeHero(gs, 20, 21, 1);
        int[] keys = {Emulator.RIGHT, 50, Emulator.LEFT};
        for (int i = 0; i < keys.length; i++) {
            gs.keyPressed(keys[i]);
            Emulator.step(gs, 8);
            gs.keyReleased(keys[i]);
        }
        assertEquals(16 * 21 - 404, gs.player.playerX);
        assertEquals(16 * 20 - 336, gs.player.playerY);

        // Row 1, column 0 puts the hero at (-404, -320) and the camera at its largest, (400, 320);
        // the far corner (39, 39) brings it to (0, 0).
        Emulator.placeHero(gs, 1, 0, 1);
        Emulator.step(gs, 1);
        assertEquals(400, Emulator.field(gs, "cameraX"));
        assertEquals(320, Emulator.field(gs, "cameraY"));
        Emulator.placeHero(gs, 39, 39, 1);
        Emulator.step(gs, 1);
        assertEquals(0, Emulator.field(gs, "cameraX"));
        assertEquals(0, Emulator.field(gs, "cameraY"));
    }

    @Test
    public void fireOpensABarrelWhoseItemIsCollected() throws Exception {
        GameScreen gs = quietStage(0);
        int[][] objects = (int[][]) Emulator.field(gs, "barrels");
        // Barrel 4 holds item 5 on tile (5, 11), marked 100; a shot from two cells below opens it.
        assertEquals(5, objects[4][2]);
        assertEquals(100, Emulator.tile(5, 11));
        Emulator.placeHero(gs, 7, 11, 0);
        Emulator.shoot(gs);
        assertEquals(0, Emulator.tile(5, 11));
        assertEquals(0, gs.player.bookCount);
        Emulator.placeHero(gs, 6, 11, 0);
        Emulator.step(gs, 4);
        // Walking onto its spot collects the item, a special-attack charge, and sets its fourth
        // entry to 0.
        assertEquals(1, gs.player.bookCount);
        assertEquals(0, objects[4][3]);

        // The collected barrel's row keeps its place; wood pushes the barrel parked there now.
        ElementMidlet.tileGrid[11][18] -= 100;
        objects[11][0] = objects[4][0];
        objects[11][1] = objects[4][1];
        ElementMidlet.tileGrid[5][11] += 100;
        // A wood shot from (5, 9) facing right pushes it one cell, 16 px, to column 12 and sets
        // its fourth entry to 200.
        gs.player.element = 2;
        Emulator.placeHero(gs, 5, 9, 3);
        Emulator.shoot(gs);
        assertEquals(100, Emulator.tile(5, 12));
        assertEquals(objects[4][0] + 16, objects[11][0]);
        assertEquals(200, objects[11][3]);
    }

    @Test
    public void iceFreezesWaterForAWhileAndWoodPushesABarrel() throws Exception {
        GameScreen gs = quietStage(0);
        gs.player.hasSpirit = true;
        ElementMidlet.tileGrid[20][20] = 22;
        Emulator.tap(gs, 49);
        Emulator.step(gs, 7);
        assertEquals(1, gs.player.element);
        Emulator.placeHero(gs, 22, 20, 0);
        // An ice shot up from two cells below turns the water at (20, 20) to -1, which the hero
        // stands on in mode 8; 60 frames later it is water again.
        Emulator.tap(gs, 53);
        Emulator.step(gs, 3);
        assertEquals(-1, Emulator.tile(20, 20));
        Emulator.placeHero(gs, 20, 20, 0);
        Emulator.step(gs, 1);
        assertEquals(8, gs.player.heroMode);
        Emulator.placeHero(gs, 22, 20, 0);
        Emulator.step(gs, 60);
        assertEquals(22, Emulator.tile(20, 20));

        Emulator.tap(gs, 49);
        Emulator.step(gs, 7);
        assertEquals(2, gs.player.element);
        int[][] objects = (int[][]) Emulator.field(gs, "barrels");
        int y = objects[11][1];
        // A wood shot up from (12, 18) pushes barrel 11 from row 11 to row 10, 16 px up.
        Emulator.placeHero(gs, 12, 18, 0);
        Emulator.shoot(gs);
        assertEquals(0, Emulator.tile(11, 18));
        assertEquals(100, Emulator.tile(10, 18));
        assertEquals(y - 16, objects[11][1]);
    }

    @Test
    public void woodPushesABarrelOntoTheStage3SwitchAndTheGateOpens() throws Exception {
        GameScreen gs = quietStage(3);
        gs.player.element = 2;
        Emulator.step(gs, 1);
        assertEquals(50, Emulator.tile(11, 22));
        int[][] objects = (int[][]) Emulator.field(gs, "barrels");
        // Moves barrel 0, tile mark and pixels, to (12, 29); barrel pixels use offsets 400 and
        // 320, not placeHero's 404 and 336. Pushed onto (11, 29), it opens both gate tiles at
        // column 22.
        ElementMidlet.tileGrid[(640 - 320 + objects[0][1]) / 16][(640 - 240 + objects[0][0]) / 16] -= 100;
        objects[0][0] = 16 * 29 - 400;
        objects[0][1] = 16 * 12 - 320;
        ElementMidlet.tileGrid[12][29] += 100;
        Emulator.placeHero(gs, 14, 29, 0);
        Emulator.shoot(gs);
        assertEquals(100, Emulator.tile(11, 29));
        assertEquals(0, Emulator.tile(11, 22));
        assertEquals(0, Emulator.tile(12, 22));
    }

    @Test
    public void threeFireHitsClearTheRock() throws Exception {
        GameScreen gs = quietStage(0);
        assertEquals(50, Emulator.tile(18, 12));
        Emulator.placeHero(gs, 20, 12, 0);
        // Rock tile 50 two cells above takes three fire shots to clear; two leave it.
        for (int i = 0; i < 2; i++) {
            Emulator.shoot(gs);
        }
        assertEquals(50, Emulator.tile(18, 12));
        Emulator.shoot(gs);
        assertEquals(0, Emulator.tile(18, 12));
    }

    /** Puts a foe, in its shooting cycle, right above the hero. */
    private static void aim(GameScreen gs, Enemy foe) {
        foe.x = gs.player.playerX;
        foe.y = gs.player.playerY - 12;
        foe.timer = 20;
    }

    @Test
    public void chargedShotCostsASoulAndHitsHarder() throws Exception {
        GameScreen gs = quietStage(0);
        Emulator.placeHero(gs, 20, 20, 0);
        Enemy foe = new Enemy(240);
        Emulator.set(gs, "enemies", new Enemy[] {foe});
        gs.player.soulCounts[0] = 1;
        gs.keyPressed(53);
        // Holding 5 for ten frames with a soul charges the shot: kind 1 spends the soul and takes
        // 100 from the foe.
        Emulator.step(gs, 10);
        aim(gs, foe);
        gs.keyReleased(53);
        assertEquals(1, gs.player.attackKind);
        assertEquals(0, gs.player.soulCounts[0]);
        Emulator.step(gs, 2);
        assertEquals(240 - 100, foe.hp);

        Emulator.step(gs, 10);
        // With no soul left the same hold gives a plain shot, kind 0, of 50.
        gs.keyPressed(53);
        Emulator.step(gs, 10);
        aim(gs, foe);
        gs.keyReleased(53);
        assertEquals(0, gs.player.attackKind);
        Emulator.step(gs, 2);
        assertEquals(240 - 100 - 50, foe.hp);
    }

    @Test
    public void threeHitsFreeTheChiefWhoGivesTheSpirit() throws Exception {
        GameScreen gs = quietStage(0);
        int[][] trees = (int[][]) Emulator.field(gs, "villagers");
        Emulator.placeHero(gs, 39, 38, 0);
        for (int i = 0; i < 3; i++) {
            assertEquals(i, trees[4][2]);
            Emulator.shoot(gs);
        }
        assertEquals(3, trees[4][2]);
        // Once freed, the chief answers 5 with dialogue 1 in mode 11 instead of a shot, and the
        // next press ends it with the spirit given.
        gs.keyPressed(53);
        Emulator.step(gs, 1);
        assertEquals(11, gs.player.heroMode);
        assertEquals(1, gs.player.dialogId);
        Emulator.step(gs, 3);
        assertFalse(gs.player.hasSpirit);
        gs.keyPressed(53);
        gs.keyReleased(53);
        assertEquals(8, gs.player.heroMode);
        assertTrue(gs.player.hasSpirit);
        assertFalse(gs.player.shotActive);
    }

    @Test
    public void theFifthVillagerOfStage4SaysItsOwnLine() throws Exception {
        GameScreen gs = quietStage(4);
        int[][] villagers = (int[][]) Emulator.field(gs, "villagers");
        villagers[4][2] = 3;
        gs.player.playerX = villagers[4][0];
        gs.player.playerY = villagers[4][1] - 2;
        // Two px above the freed fifth villager, 5 opens its own dialogue, 15.
        gs.keyPressed(53);
        Emulator.step(gs, 1);
        assertEquals(15, gs.player.dialogId);
        final StringBuffer text = new StringBuffer();
        // A stub Graphics keeps only the text passed to drawString, which must end with the first
        // character of message 15.
        gs.paint(new javax.microedition.lcdui.Graphics() {
            public void drawImage(javax.microedition.lcdui.Image img, int x, int y, int anchor) {}
            public void setClip(int x, int y, int width, int height) {}
            public void setColor(int rgb) {}
            public void setFont(javax.microedition.lcdui.Font font) {}
            public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {}
            public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {}
            public void drawString(String s, int x, int y, int anchor) {
                text.append(s);
            }
        });
        assertTrue(text.toString(), text.toString().endsWith(m.messages[15].substring(0, 1)));
    }

    @Test
    public void key1ChangesTheElementOnlyWithTheSpirit() throws Exception {
        GameScreen gs = quietStage(0);
        // Without the spirit key 1 leaves the element at 0; with it taps cycle 1, 2, 0, and with
        // sound on the change tune is set.
        Emulator.tap(gs, 49);
        assertEquals(0, gs.player.element);
        gs.player.hasSpirit = true;
        m.soundOn = true;
        for (int i = 1; i <= 3; i++) {
            Emulator.tap(gs, 49);
            assertEquals(i % 3, gs.player.element);
            Emulator.step(gs, 7);
        }
        assertEquals("/res/sound/change.mid", m.musicPath);
    }

    @Test
    public void specialAttackSpendsAChargeAndStrikesWhatIsOnScreen() throws Exception {
        GameScreen gs = quietStage(0);
        gs.player.hasSpirit = true;
        // With no charges key 3 does nothing.
        Emulator.tap(gs, 51);
        assertEquals(7, gs.state);

        gs.player.bookCount = 1;
        Emulator.placeHero(gs, 20, 20, 1);
        Emulator.step(gs, 1);
        Enemy near = new Enemy(120);
        near.x = gs.player.playerX + 30;
        near.y = gs.player.playerY;
        Enemy far = new Enemy(120);
        far.x = gs.player.playerX + 300;
        far.y = gs.player.playerY;
        Emulator.set(gs, "enemies", new Enemy[] {near, far});
        // With one charge key 3 spends it and enters state 10 for 61 frames; the fire strike kills
        // the foe 30 px away, leaving a fire soul, and spares the one 300 px off screen.
        Emulator.tap(gs, 51);
        assertEquals(10, gs.state);
        assertEquals(0, gs.player.bookCount);
        assertNotNull(Emulator.field(gs, "specialImages"));
        Emulator.step(gs, 61);
        assertEquals(7, gs.state);
        assertTrue(near.dead);
        assertEquals(0, near.dropType);
        assertFalse(far.dead);
    }
}
