import java.util.function.BooleanSupplier;

import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;

/**
 * Starts the real ElementMidlet in MicroEmulator, headless, on the large 240x320 device with a
 * memory record store, and drives its canvases through their own key handlers.
 */
final class Emulator {

    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    private Emulator() {
    }

    static ElementMidlet start() throws Exception {
        Headless.main(new String[] {"--device", "org/microemu/device/large/device.xml",
                "--appclassloader", "system", "ElementMidlet"});
        final ElementMidlet m = (ElementMidlet) MIDletBridge.getCurrentMIDlet();
        String[] stores = RecordStore.listRecordStores();
        for (int i = 0; stores != null && i < stores.length; i++) {
            RecordStore.deleteRecordStore(stores[i]);
        }
        waitUntil(() -> m.display.getCurrent() != null, "the first screen");
        return m;
    }

    /** Starts the MIDlet and lets the splash run its course at once. */
    static ElementMidlet startAtMenu() throws Exception {
        final ElementMidlet m = start();
        m.tick = 61;
        waitForMenu(m);
        return m;
    }

    /** Waits for the main menu and its first paint, which comes after the sound setting is read. */
    static void waitForMenu(final ElementMidlet m) throws InterruptedException {
        waitUntil(() -> m.menu.state == 2, "the main menu");
        waitUntil(() -> {
            try {
                return field(m.menu, "titleImages") != null;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }, "the menu drawn");
    }

    /** Waits for the help form and for the loop to idle on it, which it does after showing it. */
    static void waitForHelp(final ElementMidlet m) throws InterruptedException {
        waitUntil(() -> m.display.getCurrent() instanceof HelpForm && m.state == 99, "the help form");
    }

    /** Waits for the menu that the loop builds again when a game ends. */
    static void waitForMenuAgain(final ElementMidlet m) throws InterruptedException {
        waitUntil(() -> m.menu != null && m.display.getCurrent() == m.menu, "the main menu");
    }

    /** Picks main menu entry i, from the cursor at 0. */
    static void menuEntry(ElementMidlet m, int i) {
        for (int k = 0; k < i; k++) {
            m.menu.keyPressed(DOWN);
        }
        m.menu.keyPressed(FIRE);
    }

    /** New game, past the prologue, with the polling loop held so that the test steps the frames. */
    static GameScreen play(ElementMidlet m) throws Exception {
        menuEntry(m, 0);
        waitUntil(() -> m.state == 1 && m.gameScreen != null && m.gameScreen.state == 16, "the prologue");
        GameScreen gs = m.gameScreen;
        hold(m);
        tap(gs, FIRE);
        return gs;
    }

    /** Continues a game at the given stage from a save record written here, with the loop held. */
    static GameScreen playStage(ElementMidlet m, int level) throws Exception {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        java.io.DataOutputStream out = new java.io.DataOutputStream(bytes);
        int[] record = {level, 2, 6, 0, 0, 0, 0, 0, 50, 100, 150};
        for (int i = 0; i < record.length; i++) {
            out.writeInt(record[i]);
        }
        RecordStore rs = RecordStore.openRecordStore("sot001", true);
        rs.addRecord(bytes.toByteArray(), 0, bytes.size());
        rs.closeRecordStore();
        menuEntry(m, 1);
        waitUntil(() -> m.state == 1 && m.gameScreen != null && m.gameScreen.state == 7, "the continued game");
        hold(m);
        return m.gameScreen;
    }

    /** Shoots with 5, released at once, and lets the shot fly out. */
    static void shoot(GameScreen gs) {
        tap(gs, 53);
        step(gs, 12);
    }

    static void quiet(GameScreen gs) throws Exception {
        set(gs, "enemies", null);
        set(gs, "chasers", null);
        set(gs, "walkers", null);
        set(gs, "dashers", null);
    }

    /** Puts the hero's feet on map cell (row, col), facing the given way (0 up, 1 down, 2 left, 3 right). */
    static void placeHero(GameScreen gs, int row, int col, int facing) {
        gs.player.playerX = 16 * col - 404;
        gs.player.playerY = 16 * row - 336;
        gs.player.facing = facing;
    }

    static int tile(int row, int col) {
        return ElementMidlet.tileGrid[row][col];
    }

    /** Holds the polling loop, as an open help form does, so that only step() paints. */
    static void hold(ElementMidlet m) throws InterruptedException {
        m.state = 99;
        Thread.sleep(250);
    }

    static void tap(GameScreen gs, int key) {
        gs.keyPressed(key);
        gs.keyReleased(key);
    }

    /** Paints n frames, as the emulator does; in play each paint is one tick of the game. */
    static void step(GameScreen gs, int n) {
        javax.microedition.lcdui.Graphics g = javax.microedition.lcdui.Image.createImage(240, 320).getGraphics();
        for (int i = 0; i < n; i++) {
            gs.paint(g);
        }
    }

    static Object field(Object o, String name) throws Exception {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static void set(Object o, String name, Object value) throws Exception {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, value);
    }

    static void waitUntil(BooleanSupplier condition, String what) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }
}
