class fPoint {
	/**
	 * Float coordinates, unlike java.awt.Point; x comes first, then y.
	 */
	public fPoint(float yX, float yY ) {
		x = yX;
		y = yY;
	}
	float x, y;
}
