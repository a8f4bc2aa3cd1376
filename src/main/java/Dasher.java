final class Dasher extends Actor{
   
	
	public int homeX, homeY;
	/**
	 * hp is the caller's value. frame and cooldown start at 0.
	 */
	public Dasher(int life){
            hp=life;
		bounds[0]=0;
		bounds[1]=20;
		bounds[2]=10;
	}


	public int frame, cooldown;

	
}
