/*
 * Holds one rectangular map region tagged with a column index and an "axis=value" string; its hit
 * tests and bounding box both come from the stored rectangle.
 */
import java.awt.Rectangle;
import java.net.URL;

class IMapArea {
	public IMapArea(String axis, int xCol, String pValue, Rectangle xRect) {
		xcol = xCol;
		rect = xRect;
		// Example: axis "x" and value "Mar" give "x=Mar".
		value = axis + "=" + pValue;
	}

	public Rectangle getBoundingBox() {
		return rect;
	}

	public boolean inside(int x, int y) {
		return rect.inside(x, y);
	}

	public Rectangle rect;
	public URL url;
	public String target;
	public String status;
	public String value;
	public int xcol;
}
