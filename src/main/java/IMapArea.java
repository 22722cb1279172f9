import java.awt.Rectangle;
import java.net.URL;

class IMapArea {
	public IMapArea(String xTitle, int xCol, String pValue, Rectangle xRect) {
		xcol = xCol;
		rect = xRect;
		// Example: title "Month" and value "3" give "Month=3".
		value = xTitle + "=" + pValue;
	}

	/**
	 * Returns the stored rect itself, so changing it moves this area.
	 */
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
