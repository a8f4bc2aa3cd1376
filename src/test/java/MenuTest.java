/*
 * Checks the main menu through its own key handler: splash and sound setting, cursor wrap, the
 * sound page, the help and about forms, and exit. Each test starts a fresh MIDlet with no record
 * stores left.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class MenuTest extends MidletTest {

    private int cursor() throws Exception {
        return (Integer) Emulator.field(m.menu, "menuIndex");
    }

    /**
     * Checks the help form's mode, backs out and expects the menu shown again with the loop in
     * state 0.
     */
    private void back(int mode) throws Exception {
        Displayable help = m.display.getCurrent();
        assertEquals(mode, Emulator.field(help, "mode"));
        ((HelpForm) help).commandAction(new Command("返回", Command.BACK, 0), help);
        Emulator.waitUntil(() -> m.display.getCurrent() == m.menu, "the menu");
        assertEquals(0, m.state);
    }

    @Test
    public void splashReadsTheSoundSettingAndTheCursorWraps() throws Exception {
        m = Emulator.start();
        m.soundOn = false;
        // Sound off is saved before tick 61 ends the splash, so the menu reads it: the music path
        // is set but no player starts.
        m.saveSoundSetting();
        m.tick = 61;
        Emulator.waitForMenu(m);
        assertFalse(m.soundOn);
        assertEquals("/res/sound/bg.mid", m.musicPath);
        assertNull(m.player);
        // Six entries: UP from 0 wraps to 5.
        m.menu.keyPressed(Emulator.UP);
        assertEquals(5, cursor());
        m.menu.keyPressed(Emulator.DOWN);
        assertEquals(0, cursor());
    }

    @Test
    public void splashStartsTheMusicWithSoundOn() throws Exception {
        m = Emulator.startAtMenu();
        assertTrue(m.soundOn);
        assertEquals("/res/sound/bg.mid", m.musicPath);
        Emulator.waitUntil(() -> m.player != null, "the music player");
    }

    @Test
    public void soundPageTurnsSoundOffAndOnAndSavesIt() throws Exception {
        m = Emulator.startAtMenu();
        Emulator.menuEntry(m, 2);
        assertEquals(6, m.menu.state);
        assertEquals(0, cursor());
        m.menu.keyPressed(Emulator.DOWN);
        assertFalse(m.soundOn);
        assertNull(m.player);
        // Sound off stops the player; FIRE leaves to the menu with the cursor on entry 2.
        m.menu.keyPressed(Emulator.FIRE);
        assertEquals(2, m.menu.state);
        assertEquals(2, cursor());
        // Only the saved value counts: soundOn is set true in memory, yet loadSoundSetting still
        // reads off.
        m.soundOn = true;
        assertFalse(m.loadSoundSetting());

        m.menu.keyPressed(Emulator.FIRE);
        assertEquals(1, cursor());
        m.menu.keyPressed(Emulator.UP);
        assertTrue(m.soundOn);
        Emulator.waitUntil(() -> m.player != null, "the music");
        // SOFT_RIGHT also leaves the page and saves the setting, now on.
        m.menu.keyPressed(Emulator.SOFT_RIGHT);
        assertEquals(2, m.menu.state);
        assertTrue(m.loadSoundSetting());
    }

    @Test
    public void helpOpensAndBackReturnsToAWorkingMenu() throws Exception {
        m = Emulator.startAtMenu();
        Emulator.menuEntry(m, 3);
        Emulator.waitForHelp(m);
        back(0);
        // FIRE with the cursor still on entry 3 opens help again.
        m.menu.keyPressed(Emulator.FIRE);
        Emulator.waitForHelp(m);
        back(0);
    }

    @Test
    public void aboutOpensAndBackReturnsToTheMenu() throws Exception {
        m = Emulator.startAtMenu();
        // Entry 4 opens the same form in mode 2.
        Emulator.menuEntry(m, 4);
        Emulator.waitForHelp(m);
        back(2);
        assertEquals(2, m.menu.state);
    }

    @Test
    public void exitEndsTheMidletAndItsLoop() throws Exception {
        m = Emulator.startAtMenu();
        Emulator.menuEntry(m, 5);
        assertNull(m.thread);
        // With thread null the loop no longer runs, so tick gains at most one in 400 ms.
        int tick = m.tick;
        Thread.sleep(400);
        assertTrue(m.tick <= tick + 1);
    }
}
