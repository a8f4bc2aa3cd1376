final class BulletSprite extends Actor{
    
	public boolean chasing = false;
	public int form;

	/**
	 * Only bounds[1] is zero for this actor.
	 */
	public BulletSprite(int life){
		hp = life;
		bounds[0] = 1000;
		bounds[1] = 0;
		bounds[2] = 20;
	}
}
