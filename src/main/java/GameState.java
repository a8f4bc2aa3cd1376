final class GameState 
{
	public int heroX;
	public int heroY;
	public int messageIndex;
	public int score;
	public int coins;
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
	 * Its length of 3 sets how many key counts a save read consumes.
	 */
	public int keyCounts[] = new int[3];
	public int energy;
	public int reserve;
	public int spiritCount;
	public int fireLevel;
	public int iceLevel;
	public int woodLevel;
	public int savedScore;
	public int comboCount;
	public int thresholds[];
	public int scrollOffset;
	public int tileStates[][] = new int[13][3];
	public int treeCount;
	public boolean gameOver;
	public boolean paused;
	public boolean loaded;
	public boolean talking;
	public boolean charging;
	public boolean stageCleared;
	public boolean spellActive;
	public int difficulty=2;
	public int selectedItem;
	public int bonus;
	public int targetCount;
	public int damageDealt;
	public int pressedKey;
	private ElementMidlet midlet;
	public int lastKey;
	public int stageClearTimer;
	public boolean hasHint;
	public int spiritMode;
	public boolean pendingRestart = false;
	public int selectedSpell = -1;
	public int tick;
	
	public GameState(ElementMidlet m) 
	{
		hasHint = false;
		midlet=m;
                heroY=176;	
		heroX=208;
		
                 // Defaults are 50, 100 and 150. A loaded save replaces all three, and this length
                 // fixes how many ints the save read takes.
                 thresholds = new int[3];
		thresholds[0] = 50;
		thresholds[1] = 100;
		thresholds[2] = 150;
	}

}
