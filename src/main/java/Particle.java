final class Particle extends Actor{
	
	public int posX, posY;
	public int velocity, life, colorIndex;
	public int[] samples;
	
	public Particle(int i){
		kind=i;
		bounds[0]=0;
		bounds[1]=10;
		bounds[2]=10;
		// Four entries, all starting at 0.
		samples = new int[4];
	}
	
}
