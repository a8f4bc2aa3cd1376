/*
 * Follows a game from the main menu through the prologue, the pause menu, the stage result screen
 * and the save record. Tests press keys through the real handlers, wait on the polling loop where
 * it must show a screen, and set m.state to 1 after Emulator.play's hold when the loop has to run.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class GameFlowTest extends MidletTest {

    /**
     * Reads the private cursor of the pause and result menus.
     */
    private int cursor(GameScreen gs) throws Exception {
        return (Integer) Emulator.field(gs, "cursor");
    }

    /** Frees the five tree-people and, on stage 0, gives the spirit, then plays one frame. */
    static void clearStage(GameScreen gs) throws Exception {
        int[][] trees = (int[][]) Emulator.field(gs, "villagers");
        for (int i = 0; i < trees.length; i++) {
            trees[i][2] = 3;
        }
        gs.player.hasSpirit = true;
        Emulator.step(gs, 1);
    }

    @Test
    public void newGameShowsThePrologueThenPlays() throws Exception {
        m = Emulator.startAtMenu();
        Emulator.menuEntry(m, 0);
        Emulator.waitUntil(() -> m.state == 1 && m.gameScreen != null, "the game");
        GameScreen gs = m.gameScreen;
        assertEquals(16, gs.state);
        assertEquals(0, gs.level);
        assertNull(m.menu);
        Emulator.waitUntil(() -> m.display.getCurrent() == gs, "the game screen");
        int[][] trees = (int[][]) Emulator.field(gs, "villagers");
        // The first tree-person's pixels map to its cell as row (320 + y) / 16 and column (400 +
        // x) / 16, where tile 50 is expected.
        assertEquals(50, ElementMidlet.tileGrid[(640 - 320 + trees[0][1]) / 16][(640 - 240 + trees[0][0]) / 16]);
        Emulator.waitUntil(() -> {
            try {
                return (Integer) Emulator.field(gs, "crawlY") < -10;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }, "the crawl");
        // Once the crawl has scrolled past -10, SOFT_LEFT skips to play, state 7, and the loop
        // then advances the game's tick.
        gs.keyPressed(Emulator.SOFT_LEFT);
        assertEquals(7, gs.state);
        int tick = (Integer) Emulator.field(gs, "tick");
        Emulator.waitUntil(() -> {
            try {
                return (Integer) Emulator.field(gs, "tick") > tick + 3;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }, "the game to advance");
    }

    @Test
    public void pauseMenuResumesSetsSoundOpensHelpAndQuits() throws Exception {
        m = Emulator.startAtMenu();
        GameScreen gs = Emulator.play(m);
        // Releases the hold that play set, since the help form is shown by the running loop.
        m.state = 1;
        gs.keyPressed(Emulator.SOFT_LEFT);
        assertEquals(19, gs.state);
        // The pause menu has four entries: UP from 0 wraps to 3, and SOFT_RIGHT resumes.
        gs.keyPressed(Emulator.UP);
        assertEquals(3, cursor(gs));
        gs.keyPressed(Emulator.DOWN);
        assertEquals(0, cursor(gs));
        gs.keyPressed(Emulator.SOFT_RIGHT);
        assertEquals(7, gs.state);

        gs.keyPressed(Emulator.SOFT_LEFT);
        gs.keyPressed(Emulator.DOWN);
        gs.keyPressed(Emulator.SOFT_LEFT);
        // Entry 1 opens the sound page; DOWN there switches sound off and FIRE returns to the
        // pause menu with the setting already saved.
        assertEquals(6, gs.state);
        assertEquals(0, cursor(gs));
        gs.keyPressed(Emulator.DOWN);
        assertFalse(m.soundOn);
        gs.keyPressed(Emulator.FIRE);
        assertEquals(19, gs.state);
        assertFalse(m.loadSoundSetting());

        gs.keyPressed(Emulator.DOWN);
        // One more DOWN reaches help, shown in mode 1 while the game goes back to state 7.
        gs.keyPressed(Emulator.SOFT_LEFT);
        Emulator.waitForHelp(m);
        Displayable help = m.display.getCurrent();
        assertEquals(1, Emulator.field(help, "mode"));
        assertEquals(7, gs.state);
        ((HelpForm) help).commandAction(new Command("返回", Command.BACK, 0), help);
        Emulator.waitUntil(() -> m.display.getCurrent() == gs, "the game again");
        assertEquals(1, m.state);

        // UP wraps to the last pause entry, which quits: the game screen is dropped, its shooter
        // image freed, and the menu music path set.
        gs.keyPressed(Emulator.SOFT_LEFT);
        gs.keyPressed(Emulator.UP);
        gs.keyPressed(Emulator.SOFT_LEFT);
        Emulator.waitUntil(() -> m.state == 0 && m.menu != null, "the main menu");
        assertNull(m.gameScreen);
        assertEquals(2, m.menu.state);
        Emulator.waitUntil(() -> m.display.getCurrent() == m.menu, "the menu screen");
        assertNull(Emulator.field(gs, "shooterImage"));
        assertEquals("/res/sound/bg.mid", m.musicPath);
    }

    @Test
    public void stageResultWaitsThenSavesOrSkips() throws Exception {
        m = Emulator.startAtMenu();
        GameScreen gs = Emulator.play(m);
        clearStage(gs);
        assertEquals(17, gs.state);
        assertEquals(1, gs.level);
        assertNotNull(Emulator.field(gs, "resultImage"));
        // The result screen ignores keys until tick passes 20, so RIGHT and FIRE before then leave
        // state 17.
        assertTrue(m.tick <= 20);
        gs.keyPressed(Emulator.RIGHT);
        gs.keyPressed(Emulator.FIRE);
        assertEquals(17, gs.state);
        Emulator.waitUntil(() -> m.tick > 20, "the result screen to take keys");
        gs.keyPressed(Emulator.RIGHT);
        // Cursor 1 skips saving: play resumes and no sot001 store is created.
        assertEquals(1, cursor(gs));
        gs.keyPressed(Emulator.FIRE);
        assertEquals(7, gs.state);
        String[] stores = RecordStore.listRecordStores();
        assertTrue(stores == null || !java.util.Arrays.asList(stores).contains("sot001"));

        gs.keyReleased(Emulator.FIRE);
        clearStage(gs);
        assertEquals(2, gs.level);
        Emulator.waitUntil(() -> m.tick > 20, "the result screen to take keys");
        gs.keyPressed(Emulator.RIGHT);
        gs.keyPressed(Emulator.LEFT);
        // RIGHT then LEFT returns to cursor 0, and SOFT_LEFT confirms as FIRE does, saving.
        gs.keyPressed(Emulator.SOFT_LEFT);
        assertEquals(7, gs.state);
        RecordStore rs = RecordStore.openRecordStore("sot001", false);
        byte[] record = rs.getRecord(1);
        rs.closeRecordStore();
        // 44 bytes are 11 ints of 4 bytes, the layout playStage also writes; the first is the next
        // level, 2.
        assertEquals(44, record.length);
        assertEquals(2, new DataInputStream(new ByteArrayInputStream(record)).readInt());
    }

    @Test
    public void continueReadsBackWhatTheSaveWrote() throws Exception {
        m = Emulator.startAtMenu();
        GameScreen gs = Emulator.play(m);
        GameState p = gs.player;
        p.extraLives = 1;
        p.health = 4;
        p.lifeShards = 2;
        p.bookCount = 3;
        p.soulCounts = new int[] {1, 2, 3};
        p.attackPowers = new int[] {70, 130, 150};
        clearStage(gs);
        Emulator.waitUntil(() -> m.tick > 20, "the result screen to take keys");
        // FIRE at cursor 0 saves; the loop is then released and the pause menu's last entry,
        // reached by UP, quits to a rebuilt menu.
        gs.keyPressed(Emulator.FIRE);
        m.state = 1;
        gs.keyPressed(Emulator.SOFT_LEFT);
        gs.keyPressed(Emulator.UP);
        gs.keyPressed(Emulator.FIRE);
        Emulator.waitForMenuAgain(m);

        // Continue reads the save into a new game screen, in play at level 1 with every saved
        // value and the stage images loaded.
        Emulator.menuEntry(m, 1);
        Emulator.waitUntil(() -> m.state == 1 && m.gameScreen != null, "the continued game");
        GameScreen loaded = m.gameScreen;
        assertEquals(7, loaded.state);
        assertEquals(1, loaded.level);
        GameState q = loaded.player;
        assertEquals(1, q.extraLives);
        assertEquals(4, q.health);
        assertEquals(2, q.lifeShards);
        assertEquals(3, q.bookCount);
        assertArrayEquals(new int[] {1, 2, 3}, q.soulCounts);
        assertArrayEquals(new int[] {70, 130, 150}, q.attackPowers);
        // hasSpirit comes back true because clearStage set it before the save.
        assertTrue(q.hasSpirit);
        assertNotNull(Emulator.field(loaded, "stageImages"));
        assertSame(loaded, m.gameScreen);
    }

    @Test
    public void continueWithNoSaveStartsANewGame() throws Exception {
        m = Emulator.startAtMenu();
        Emulator.menuEntry(m, 1);
        Emulator.waitUntil(() -> m.state == 1 && m.gameScreen != null, "the game");
        // With every store deleted by Emulator.start, continue falls back to a new game: the
        // prologue, stage 0 and health 6.
        assertEquals(16, m.gameScreen.state);
        assertEquals(0, m.gameScreen.level);
        assertEquals(6, m.gameScreen.player.health);
    }
}
