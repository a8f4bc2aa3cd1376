import org.junit.After;

/** Ends the MIDlet that each test starts. */
public abstract class MidletTest {

    ElementMidlet m;

    @After
    public void stop() {
        m.quit();
    }

    /** Plays the given stage cleared of foes, for jobs that are not about them. */
    GameScreen quietStage(int level) throws Exception {
        m = Emulator.startAtMenu();
        GameScreen gs = level == 0 ? Emulator.play(m) : Emulator.playStage(m, level);
        Emulator.quiet(gs);
        return gs;
    }
}
