final class BulletSprite extends Actor{
    
	public boolean chasing = false;
	public int form;

	/**
	 * Only bounds[0] is nonzero for this actor.
	 */
	public BulletSprite(int type){
		hp = type;
		bounds[0] = 1000;
		bounds[1] = 0;
		bounds[2] = 20;
	}
}
