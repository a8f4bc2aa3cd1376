/**
 * A ball actor holding a midlet, a life value and fixed bounds, which can report the side on which
 * another point lies.
 */
final class Ball extends Actor{
	
	public int passLimit;
	public boolean inRange;
	public boolean touching=false;
        
	ElementMidlet midlet;
        public Ball(ElementMidlet m,int life){
            midlet=m;
		hp=life;
		bounds[0]=10;
		bounds[1]=20;
		bounds[2]=0;
	}
	
	public final int direction(int ox,int oy){
            int ch=Math.abs(ox-x);
            int cv=Math.abs(oy-y);
            int d;
		// The larger distance decides the axis, and ties go horizontal: a ball at (0,0) with a
		// point at (3,10) gives 1.
		if (ch<cv) {
			if(y>oy)d=0;
			else d=1; 
                } 
		else{
			if(x>ox)d=2;
			else d=3;
		}
		return(d);
	}

		
}
