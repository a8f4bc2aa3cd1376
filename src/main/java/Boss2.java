/**
 * The flying boss of stage 4. updateFlyer holds it above the player, counts its attack down in
 * attackTimer, spreads the five shots and sweeps the beam from beamX and beamY.
 */
final class Boss2 extends Actor{

	public ElementMidlet midlet;
	public int attackTimer;
	public int beamX, beamY;
	public int[][] shots = new int[5][2];

	public Boss2(ElementMidlet m){
		midlet=m;
		hp=2000;
		bounds[0]=10;
		bounds[1]=20;
		bounds[2]=0;
	}
}
