/*
 * Starts the game in the emulator, checks that the menu object is the screen shown first, in state
 * 14 and 320 pixels high, then waits for the menu and checks elapsed ticks and sound.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class StartTest extends MidletTest {

    @Test
    public void showsTheSplashThenTheMainMenu() throws Exception {
        m = Emulator.start();
        assertSame(m.menu, m.display.getCurrent());
        assertEquals(14, m.menu.state);
        assertEquals(320, ((Canvas) m.display.getCurrent()).getHeight());
        Emulator.waitForMenu(m);
        assertTrue(m.tick > 60);
        assertTrue(m.soundOn);
    }
}
