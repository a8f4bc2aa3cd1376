/**
 * Base of every foe and boss. Positions are world positions shifted by the screen size minus 640,
 * as GameScreen's layout tables write them, so offsetX and offsetY hold the 240 by 320 screen that
 * the shift uses. hp starts at the value a subclass gives, and bounds holds the defence against
 * each element: 0 fire, 1 ice and 2 wood.
 */
abstract class Actor {

	public int x, y;
	public int hp;
	public int[] bounds = new int[3];
	public boolean dead;
	/**
	 * Attack cycle while alive; after kill, the countdown of the soul left on the ground.
	 */
	public int timer;
	public int flashTimer;
	public int frame;
	public int facing;
	public int dropType;
	public int offsetX = 240, offsetY = 320;

	/**
	 * Leaves a soul of element attr, shown steady while timer is 30 or more and then blinking.
	 */
	public final void kill(int attr) {
		dead = true;
		dropType = attr;
		timer = 60;
	}

	/**
	 * Brings a dead foe back with the given hp, where it fell.
	 */
	public final void respawn(int life) {
		hp = life;
		dead = false;
		timer = 0;
		flashTimer = 0;
	}

	/**
	 * The special attack of element attr: no foe withstands it.
	 */
	public final void update(int attr) {
		kill(attr);
	}
}
