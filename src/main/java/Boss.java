final class Boss extends Actor{

	public int moveDir;
        public int attackTimer;
        public ElementMidlet midlet;
        public int[][] points;
	public int minX, maxX;
	
        
        public Boss(ElementMidlet m){
            midlet=m;
            
		hp=2000;
		bounds[0]=10;
		bounds[1]=20;
		bounds[2]=0;
		// Five x,y pairs.
		points = new int[5][2];
               
                 // Both patrol bounds follow the screen width offsetX. At 640 they are 304 and 416,
                 // and each extra pixel moves both by one.
                 minX=  304+ (offsetX-640);
                
                maxX=  416+(offsetX-640);
                x=minX;
		y=8+(offsetY-640);
	}
}
