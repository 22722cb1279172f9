/**
 * Holds one point as a pair of float x, y coordinates.
 */
class fPoint {
	public fPoint(float x, float y ) {
		this.x = x;
		this.y = y;
	}
	float x, y;
}
