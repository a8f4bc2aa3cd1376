/*
 * The MIDlet owns the display and a polling thread that switches between the menu, game and help
 * screens by reading their state fields about every 100 ms. It loads packed resource files into
 * one shared static buffer. Images and the 40 by 40 tile map are cut from that buffer through an
 * offset table. The sound setting is kept in a record store, and a saved game is read from
 * another. Music is handed to a separate thread through the musicPath and loopCount fields.
 * soundOn is false until loadSoundSetting runs, so playSound is silent before then.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;

public class ElementMidlet extends MIDlet implements Runnable, PlayerListener{
        public  int state = -1;//目前状态，-1为显示菜单,0为菜单中,1为游戏中,99为帮助页面
	Display display=Display.getDisplay(this);  
        public GameScreen gameScreen;
        
	private HelpForm helpForm;
        public boolean soundOn = false;
	public int loopCount;
        /**
         * Filled row by row from resource 0 by loadTileMap; it is static, so every screen shares
         * one map.
         */
        public static byte[][] tileGrid = new byte[40][40];//存储地图
        public MenuCanvas menu;
	public Player player;
	private static byte[] resourceData = null;//临时缓冲区
	/**
	 * One row per resource: [i][0] is its start in resourceData and [i][1] its byte length.
	 */
	private static int[][] resourceOffsets = null;
	private static int resourceCount;
        public String musicPath = null;
        
        private boolean destroyed = false;
        
        public String[] messages = new String[17];
	public Thread thread;
	/**
	 * Counts run-loop passes; it drives the periodic collection and wraps to 0 before it can
	 * overflow.
	 */
	public int tick = 0;

	public ElementMidlet() {
          
            thread = new Thread(this);
		messages[0] = "谢谢你救了我，安特，赶快去救其它人吧！";
		messages[1] = "安特，你终于来了。帕拉丝精灵你跟安特去吧";
		messages[2] = "我已经没有什么东西可以送你了，愿上帝保佑国王吧！";
		messages[3] = "你好，这里是米尔高原，跨过这个高原就进入了雪域高原…";
		messages[4] = "真是可怜啊！国王也被变成树人了。";
		messages[5] = "漫天飞雪…嗯…下一句是什么啊？你也不知道？？笨蛋！！！";
		messages[6] = "大雪封山，难得一个勇士进来除怪。你也是来除怪的？拜托，帅哥，你行不行啊？！";
		messages[7] = "那些树人不管我的事哦，那别找我的麻烦。";
		messages[8] = "好多年没有下这么大雪了…";
		messages[9] = "看过电影（明天过后）吗？这里的冰层也会断裂哦…";
		messages[10] = "这里的木桶可千万别轻易打碎哦...应该多想、多观察哦。";
		messages[11] = "水中的芦苇像沙发一样，舒服极了。";
		messages[12] = "最近河中也出现怪物了，唉…不知明天还会怎样？";
		messages[13] = "南面有个小岛，国王可能就在上面哦。";
		messages[14] = "把所有的村民都救出来吧，去把那个魔头打败。";
		messages[15] = "…呀…呀…";
		messages[16] = "王子你好,快去河对岸救出我们的村长吧,他将赐予你召唤的力量；许多大陆的人都被变成树人了,你的国民都期待你";
                
                menu = new MenuCanvas(this);
                thread.start();
	}

	protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
	}
        
	/**
	 * Builds an image from the slice of resourceData that the offset table gives for id. An id
	 * outside 0 to resourceCount-1, or a failed decode, yields null rather than an exception.
	 */
	public static Image packImage(int id) {
		Image image = null;
		try {
			if (id >= 0 && id < resourceCount)
				image = Image.createImage(resourceData,
						resourceOffsets[id][0], resourceOffsets[id][1]);
		} catch (final Exception e) {
			System.out.println("getImageError: Load Image" + e);
		}
		return image;
	}

	public static Image loadImage(String path) {
            try {
			return Image.createImage("/res/" + path);
		} catch (final Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Reads a packed header: an int total data size, a ushort entry count, then one ushort length
	 * per entry. Starts are running sums, so lengths 100, 50 and 30 give starts 0, 100 and 150.
	 */
	private static void readResourceTable(DataInputStream dis) {
		try {
			resourceData = new byte[dis.readInt()];
			resourceCount = dis.readChar();//用来获取ushort类型的int值
			resourceOffsets = new int[resourceCount][2];

			int offset = 0;
			for (int i = 0; i < resourceCount; i++) {
				resourceOffsets[i][0] = offset;
				resourceOffsets[i][1] = dis.readChar();
				offset += resourceOffsets[i][1];
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	public static int random(int i) {
		// Gives 0 to i inclusive, because abs folds the remainder range -i..i upward; random(3)
		// folds -3..3 into 0..3. An i of -1 divides by zero and throws ArithmeticException.
		return Math.abs(new Random().nextInt() % (i + 1));
	}

	/**
	 * Reads the boolean in record 1 of the sound store. Any failure, including a store that does
	 * not exist yet, turns sound on and writes that default.
	 */
	public final boolean loadSoundSetting() {
		try {
			final RecordStore rs = RecordStore.openRecordStore("sound", false);
			final ByteArrayInputStream byInput = new ByteArrayInputStream(
					rs.getRecord(1));
			final DataInputStream dis = new DataInputStream(byInput);
			soundOn = dis.readBoolean();
			byInput.close();
			dis.close();
			rs.closeRecordStore();
		} catch (final Exception e) {
			e.printStackTrace();
			soundOn = true;
			saveSoundSetting();
		}
		return soundOn;
	}
        
        /**
         * Copies 1600 bytes of resource 0 row-major with a row width of 40, so y 2, x 5 reads
         * start+85. loadResourceFile must have run first.
         */
        public static void loadTileMap (){
            for (int y = 0; y < tileGrid.length; y++) {
			for (int x = 0; x < tileGrid[y].length; x++) {
				tileGrid[y][x] = resourceData[resourceOffsets[0][0] + y
						* tileGrid.length + x];
			}
		}  
        }

	protected void pauseApp() {
	}

	/**
	 * The path and loop count are stored even when sound is off; a loop count of -1 makes the
	 * MMAPI player repeat indefinitely.
	 */
	public final void playSound(String midiPath, int loopTime) {
            musicPath = midiPath;
            loopCount = loopTime;   

            if (soundOn) {
		new MusicPlayerThread(this).start();
            }
	}
	public void playerUpdate(Player source, String event, Object eventData) {
		// Resumes playback when the device becomes available again; a failing start is ignored.
		if (PlayerListener.DEVICE_AVAILABLE.equals(event)) {
			try {
				player.start();
			} catch (final Exception e) {
			}
		}
	}

	public final void quit() {
		destroyed = true;
		thread = null;

		try {
			destroyApp(true);
                        notifyDestroyed();
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}
        
        public final void releaseResources() {//清空资源
		// Drops the shared buffer and table, requests collection, then sleeps half a second.
		resourceData = null;
		resourceOffsets = null;
                System.gc();
		try {
			Thread.sleep(500);
		} catch (final Exception ex) {
		}
	}
        
	/**
	 * Reads the header through readResourceTable, then exactly the declared number of data bytes.
	 * Errors are printed and not rethrown to the caller.
	 */
	public final void loadResourceFile(String filename) {
		try {
			final DataInputStream dis = new DataInputStream(getClass()
					.getResourceAsStream("/res/" + filename + ".bin"));

			readResourceTable(dis);
			dis.readFully(resourceData);
			dis.close();

		} catch (final Exception e) {
			e.printStackTrace();
		}
	}
        public void run ()
	{
            // Each screen only sets its own state field, and this loop performs the switch.
            while ( !destroyed )
            {
        	if ( state == -1 )//	-1为进入menu
                {
        		display.setCurrent (menu);
        		state = 0;
                }
                else if (state == 0)
                {
                	// Menu states 3, 4, 5 and 17 start a new game, load the save, open the
                	// instructions and open the about text; any other state just repaints.
                	if ( menu.state == 3 )//3新进程
        		{
                                gameScreen = new GameScreen(this);
                        gameScreen.loadStage();
        			// A new game starts in game state 16, while a successful load uses 7.
        			gameScreen.state = 16;
        			display.setCurrent (gameScreen);
        			menu = null;
        			System.gc ();
        			state = 1;
        		}
        		else if ( menu.state == 4 )//4旧进程
        		{
        			gameScreen = new GameScreen(this);
                                try {
			// The read order below defines the save record: level, extraLives, health,
			// lifeShards, bookCount, then soul counts and attack powers. With three entries each,
			// that is 11 ints, or 44 bytes.
			final RecordStore rs = RecordStore.openRecordStore("sot001", false);
				final ByteArrayInputStream byInput = new ByteArrayInputStream(
					rs.getRecord(1));
				final DataInputStream dis = new DataInputStream(byInput);

				gameScreen.level = dis.readInt();
				gameScreen.player.extraLives = dis.readInt();
				gameScreen.player.health = dis.readInt();
			     	gameScreen.player.lifeShards  = dis.readInt();
                                gameScreen.player.bookCount  = dis.readInt();
                                
                                for (int i = 0; i < gameScreen.player.soulCounts.length; i++) {
                                    gameScreen.player.soulCounts [i] = dis.readInt();}
                                for (int j = 0; j < gameScreen.player.attackPowers.length; j++){
                                  gameScreen.player.attackPowers [j] = dis.readInt();
                                }   
             
				byInput.close();
				dis.close();
				rs.closeRecordStore();

				gameScreen.state = 7;
			} catch (final Exception e) {
				e.printStackTrace();
				// A missing or short save falls back to state 16 and keeps whatever values were
				// read before the failure.
				gameScreen.state = 16;
			}
         			gameScreen.loadStage ();
        			display.setCurrent (gameScreen);
        			menu = null;
        			state = 1;
        		}
        		else if ( menu.state == 5 )//5新手教程
        		{
        			helpForm = new HelpForm(this, 0);
        			display.setCurrent (helpForm);
        			// Resetting this to 2 stops the menu from reopening help once HelpForm sets
        			// state back to 0.
        			menu.state = 2;
        			// State 99 has no branch, so the loop idles until HelpForm's back command sets
        			// state 0 or 1.
        			state = 99;
        		}
        		else if ( menu.state == 17 ){
                                helpForm = new HelpForm(this, 2);
        			display.setCurrent (helpForm);
        			menu.state = 2;
        			state = 99;
                        }
        		else
        		{
        			menu.repaint ();
        		}
                }
                
                else if (state == 1)
                {
        		if ( gameScreen.state == 1 )
        		{
        			gameScreen.releaseImages ();
        			gameScreen = null;
        			System.gc ();
               			// A fresh menu is created in state 2, and the background music loops
               			// endlessly.
               			menu=new MenuCanvas(this);
                		menu.state = 2;
                		display.setCurrent (menu);
                		state = 0;
                		playSound ("/res/sound/bg.mid", -1);
        		}
        		else if ( gameScreen.state == 5 )
        		{
        			helpForm = new HelpForm (this, 1);
        			display.setCurrent (helpForm);
        			// Set to 7 before leaving, so help does not reopen when play resumes.
        			gameScreen.state = 7;
        			state = 99;
        		}

        		else
        		{

        			gameScreen.repaint ();
        		}

                }
                
                // Requests collection once every 100 passes, roughly every 10 seconds.
                if ( tick % 100 == 99 )
        	{
        		System.gc ();
        	}
                
                if ( ++tick >= Integer.MAX_VALUE )//	防止计数溢出
        	{
        		tick = 0;
        	}
                
                try
                {
                    Thread.sleep (100);
                }
                catch ( Exception ex )
                {
                }
            }
        }

	/**
	 * Creates the store if needed, adds record 1 on the first save and overwrites it afterwards;
	 * every error is dropped silently.
	 */
	public final void saveSoundSetting() {
		ByteArrayOutputStream byOS = null;
		DataOutputStream dos = null;
		try {
			final RecordStore rs = RecordStore.openRecordStore("sound", true);
			byOS = new ByteArrayOutputStream();
			dos = new DataOutputStream(byOS);
			dos.writeBoolean(this.soundOn);

			final byte data[] = byOS.toByteArray();
			byOS.close();
			dos.close();
			try {
				if (rs.getNumRecords() <= 0)
					rs.addRecord(data, 0, data.length);
				else
					rs.setRecord(1, data, 0, data.length);
			} finally {
				rs.closeRecordStore();
			}
			System.gc();
		} catch (final Exception e) {
		}
	}

       
	protected void startApp() throws MIDletStateChangeException {
	}
        
        public final void stopSound() {
            
		try {
			// Steps the player down from started or prefetched before closing and clearing it; an
			// exception returns with the field still set.
			if (player != null) {
				if (player.getState() == Player.STARTED)
					player.stop();
				if (player.getState() == Player.PREFETCHED)
					player.deallocate();

				player.removePlayerListener(this);
				player.close();
				player = null;
			}
		} catch (final Exception e) {
			return;
		}
	}
        
}
