/*
 * Plays midlet.musicPath as MIDI on its own thread, reading the path and loop count that playSound
 * stored. The player lives in the shared midlet.player field, and the midlet is registered as its
 * listener, so DEVICE_AVAILABLE restarts playback.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

final class MusicPlayerThread extends Thread
{
    private final ElementMidlet midlet;
    MusicPlayerThread(ElementMidlet m) {
        midlet = m;
    }
    public final void run(){
        InputStream is = null;
        try{
            if (midlet.player != null) {
                                // A player that is already playing is kept, and this request is
                                // dropped; an idle one is released first.
                                if (midlet.player.getState() == Player.STARTED)
					return;
				if (midlet.player.getState() == Player.PREFETCHED)
					midlet.player.deallocate();

				midlet.player.removePlayerListener(midlet);
				midlet.player.close();
				midlet.player = null;
			}
                        is =  getClass().getResourceAsStream(midlet.musicPath);
                        midlet.player = Manager.createPlayer(is, "audio/midi");
                        // Realize and prefetch run in order, so start is reached only when both
                        // succeed.
                        if (midlet.player.getState() == Player.UNREALIZED)
				midlet.player.realize();
			if (midlet.player.getState() == Player.REALIZED)
				midlet.player.prefetch();

			midlet.player.addPlayerListener(midlet);
			midlet.player.setLoopCount(midlet.loopCount);
			if (midlet.player.getState() == Player.PREFETCHED)
				midlet.player.start();
} catch (final Exception e) {
			return;
		} finally {
			// The stream is closed whether the player started or building it failed.
			try {
				if (is != null)
					is.close();
			} catch (final Exception ignored) {
			}
		}
    }
}
