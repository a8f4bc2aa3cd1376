final class GameState 
{
	public int screenHeight;
	public int screenWidth;
	public int messageIndex;
	public int score;
	public int shotDir;
	public int level;
	public int stageIndex;
	/**
	 * Defaults such as health 6 and extraLives 2 hold only for a new game. Loading a save
	 * overwrites them.
	 */
	public int health=6;
	public int bookCount;
	public int cameraY;
	public int lives;
	/**
	 * Its length of 3 sets how many soul counts a save read consumes.
	 */
	public int soulCounts[] = new int[3];
	public int heroMode;
	public int reserve;
	public int spiritCount;
	public int fireLevel;
	public int iceLevel;
	public int woodLevel;
	public int savedScore;
	public int shotDy;
	public int attackPowers[];
	public int scrollOffset;
	public int frozenTiles[][] = new int[13][3];
	public int frozenCount;
	public boolean fireHeld;
	public boolean downHeld;
	public boolean loaded;
	public boolean talkedToChief;
	public boolean charging;
	public boolean villagersFreed;
	public boolean shotActive;
	public int extraLives=2;
	public int shotElement;
	public int attackKind;
	public int targetCount;
	public int damageDealt;
	public int pressedKey;
	private ElementMidlet midlet;
	public int dialogId;
	public int lifeShards;
	public boolean hasSpirit;
	public int element;
	public boolean pendingRestart = false;
	public int selectedSpell = -1;
	public int passLimit;
	public int playerX, playerY, safeX, safeY;
	public int facing, spriteFrame, invincibleTimer, stateTimer, effectTimer;
	public int shotCounter, shotX, shotY, shotDx;
	public boolean upHeld, leftHeld, rightHeld;
	public int echoAX, echoAY, echoBX, echoBY;
	public int resetFlag, itemCount, bossHealth, enemyCount, maxLevel;
	
	public GameState(ElementMidlet m) 
	{
		midlet=m;
                // The same 240 by 320 screen that GameScreen sets.
                screenWidth=240;	
		screenHeight=320;
		
                 // Defaults are 50, 100 and 150. A loaded save replaces all three, and this length
                 // fixes how many ints the save read takes.
                 attackPowers = new int[3];
		attackPowers[0] = 50;
		attackPowers[1] = 100;
		attackPowers[2] = 150;
	}

}
