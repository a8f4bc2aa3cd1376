final class GameState 
{
	public int rangeX;
	public int rangeY;
	public int messageIndex;
	public int score;
	public int coinCount;
	public int level;
	public int stageIndex;
	/**
	 * Defaults such as slotCount 6 and difficulty 2 hold only for a new game. Loading a save
	 * overwrites them.
	 */
	public int slotCount=6;
	public int cameraX;
	public int cameraY;
	public int lives;
	/**
	 * Its length of 3 sets how many slot counts a save read consumes.
	 */
	public int slotCounts[] = new int[3];
	public int energy;
	public int reserve;
	public int spiritCount;
	public int fireLevel;
	public int iceLevel;
	public int woodLevel;
	public int savedScore;
	public int comboCount;
	public int levelThresholds[];
	public int scrollOffset;
	public int tileGrid[][] = new int[13][3];
	public int activeCount;
	public boolean gameOver;
	public boolean paused;
	public boolean loaded;
	public boolean animating;
	public boolean charging;
	public boolean locked;
	public boolean soundOn;
	public int difficulty=2;
	public int selectedIndex;
	public int bonusCount;
	public int targetCount;
	public int damageDealt;
	public int pressedKey;
	private ElementMidlet midlet;
	public int lastKey;
	public int stageClearTimer;
	public boolean victory;
	public int checkpoint;
	public boolean pendingRestart = false;
	public int selectedSpell = -1;
	public int tickCount;
	public int playerX, playerY, safeX, safeY;
	public int timer, spriteFrame, frameIndex, stateTimer, effectTimer;
	public int pickupCount, shieldCount, spawnCount, hitCount;
	public boolean debugMode, dirty, hidden;
	public int echoAX, echoAY, echoBX, echoBY;
	public int resetFlag, itemCount, bossHealth, enemyCount, maxLevel;
	
	public GameState(ElementMidlet m) 
	{
		midlet=m;
                // The screen size that the movement tests turn into map rows and columns.
                rangeY=240;	
		rangeX=320;
		
                 // Defaults are 50, 100 and 150. A loaded save replaces all three, and this length
                 // fixes how many ints the save read takes.
                 levelThresholds = new int[3];
		levelThresholds[0] = 50;
		levelThresholds[1] = 100;
		levelThresholds[2] = 150;
	}

}
