final class Pickup extends Actor{
    
	public boolean fired = false;
	public int cooldown;

	/**
	 * Only bounds[0] is nonzero for this actor.
	 */
	public Pickup(int type){
            super();
		kind = type;
		bounds[0] = 1000;
		bounds[1] = 0;
		bounds[2] = 20;
	}
}
