/**
 * Foe with the caller's hp, bounds of 0, 10 and 10, and four waypoint slots.
 */
final class Enemy extends Actor{
	
	public int shotX, shotY;
	public int shotDx, shotDy, spot;
	public int[] waypoints;
	
	public Enemy(int life){
		hp=life;
		bounds[0]=0;
		bounds[1]=10;
		bounds[2]=10;
		waypoints = new int[4];
	}
	
}
