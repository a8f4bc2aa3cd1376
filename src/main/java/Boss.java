final class Boss extends Actor{

	public int health;
        public int timer;
        public ElementMidlet midlet;
        public int[][] path;
	public int originX, originY;
	
        
        public Boss(ElementMidlet l){
            midlet=l;
            
		kind=2000;
		bounds[0]=10;
		bounds[1]=20;
		bounds[2]=0;
		// Five x,y pairs.
		path = new int[5][2];
               
                 // Both offsets follow screenHeight. At 640 the origin is (304, 416), and each
                 // extra pixel moves both by one.
                 originX=  304+ (screenHeight-640);
                
                originY=  416+(screenHeight-640);
                x=originX;
		y=8+(screenWidth-640);
	}
}
