final class Obstacle extends Actor{
   
	
	public int offsetX, offsetY;
	/**
	 * kind is the caller's type. frame and speed start at 0.
	 */
	public Obstacle(int type){
           super();
            kind=type;
		bounds[0]=0;
		bounds[1]=20;
		bounds[2]=10;
	}


	public int frame, speed;

	
}
