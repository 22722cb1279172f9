/*
 * Drives RasGraph2 end to end. Each test writes or loads an HTML page, and AppletHost parses its
 * applet and param tags, builds the applet and runs init and start. The test then paints into the
 * applet's own buffer and counts pixels of one colour to judge what was drawn. Every read of
 * applet state goes through on(), which queues a task on the AWT event thread and waits for its
 * result. User actions are imitated by setting a control's state and dispatching an ItemEvent, or
 * by calling the mouseMove and mouseDown handlers directly.
 */
import static org.junit.Assert.*;

import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Color;
import java.awt.EventQueue;
import java.awt.ItemSelectable;
import java.awt.Rectangle;
import java.awt.event.ItemEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.junit.After;
import org.junit.Test;

/**
 * Loads pages through AppletHost and drives RasGraph2 as its users do. All work on the applet
 * runs on the event thread, where the host's own repaints run too.
 */
public class RasGraph2Test
{
	/**
	 * Pixel counts compare exact colours, so these triples must match what the applet draws; per
	 * parseColorNamesAndTriples, "red" gives 250,0,0.
	 */
	static final Color RED= new Color(250,0,0), BLUE= new Color(0,0,250);
	/**
	 * Two four-point graphs over four x labels. Tests append params to this or cut pieces out with
	 * replace, which needs the replaced text to match exactly.
	 */
	static final String DATA= "<param name=graph1 value='10,40,20,50'><param name=graphColor1 value=red>"
		+ "<param name=graph2 value='5,15,25,35'><param name=graphColor2 value='0,0,250'>"
		+ "<param name=xValues value='a,b,c,d'><param name=title1 value=T>";

	AppletHost host;
	RasGraph2 a;

	/**
	 * Runs after each test; host stays null in tests that never load a page, such as
	 * parseDataForms.
	 */
	@After public void close() { if (host != null) host.frame.dispose(); }

	RasGraph2 open(File f) throws Exception
	{
		// The constructor reads the page and creates the applet; show() then runs init and start
		// in a browser's order.
		host= new AppletHost(f.toURI().toURL());
		host.show();
		return a= (RasGraph2)host.applet;
	}

	RasGraph2 page(String params) throws Exception
	{
		// Each page gets its own file URL as document base; deleteOnExit removes the file when the
		// JVM ends.
		File f= File.createTempFile("page", ".html");
		f.deleteOnExit();
		FileWriter w= new FileWriter(f);
		// AppletHost looks for params only inside the applet element; the 600 by 300 size becomes
		// the applet's preferred size.
		w.write("<applet code=\"RasGraph2.class\" width=\"600\" height=\"300\">" + params + "</applet>");
		w.close();
		return open(f);
	}

	static <T> T on(Callable<T> c) throws Exception
	{
		// get() blocks until the event thread has run c, and rethrows anything c threw wrapped in
		// ExecutionException, so a failure inside the task fails the test.
		FutureTask<T> t= new FutureTask<T>(c);
		EventQueue.invokeLater(t);
		return t.get();
	}

	/** A full repaint into the applet's buffer; counts the pixels of c in rows y0 to y1. */
	int paint(Color c, int y0, int y1) throws Exception
	{
		return on(() -> {
			// Cleared before each paint so the paint is a full repaint; hover() paints without
			// clearing it.
			a.activeAreaOnly= false;
			// The 1x1 Graphics is thrown away, because the counts are read from bufImage and not
			// from what reaches this Graphics.
			a.paint(new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).getGraphics());
			return pixels(c, 0, 9999, y0, y1);
		});
	}

	/**
	 * 9999 only needs to exceed any buffer size, since pixels() clamps the upper bounds.
	 */
	int paint(Color c) throws Exception { return paint(c, 0, 9999); }

	int count(Color c, int x0, int x1, int y0, int y1) throws Exception
	{
		return on(() -> pixels(c, x0, x1, y0, y1));
	}

	int pixels(Color c, int x0, int x1, int y0, int y1)
	{
		BufferedImage b= (BufferedImage)a.bufImage;
		int n= 0;
		// Only the upper bounds are clamped to the buffer, so x0 and y0 must not be negative.
		for (int x= x0; x < Math.min(x1, b.getWidth()); x++)
			for (int y= y0; y < Math.min(y1, b.getHeight()); y++)
				if (b.getRGB(x, y) == c.getRGB()) n++;
		return n;
	}

	/** What a user's click on a checkbox or the chooser does. */
	void select(ItemSelectable s, Object state) throws Exception
	{
		// Setting a state sends no event, so the ItemEvent is dispatched by hand. It always says
		// SELECTED, even when a box is cleared, so only the control's own state tells the two
		// apart.
		on(() -> {
			if (s instanceof Choice) ((Choice)s).select((String)state);
			else ((Checkbox)s).setState((Boolean)state);
			((java.awt.Component)s).dispatchEvent(new ItemEvent(s, ItemEvent.ITEM_STATE_CHANGED, s, ItemEvent.SELECTED));
			return null;
		});
	}

	/**
	 * A relative path, so tests using it must run with the project root as working directory.
	 */
	File example() { return new File("example/index.html"); }

	// --- the jobs

	@Test public void drawsEachGraphInItsColourOverGridAndLabels() throws Exception
	{
		open(example());
		// Only this call repaints; the following counts read the same buffer.
		assertTrue(paint(new Color(100,130,255)) > 100);	// blue
		assertTrue(count(Color.orange, 0, 9999, 0, 9999) > 100);
		assertTrue(count(new Color(0,200,120), 0, 9999, 0, 9999) > 100);
		assertTrue(count(new Color(70,70,70), 0, 9999, 0, 9999) > 100);	// grid
		assertTrue(count(new Color(230,230,230), 0, 9999, 0, 9999) > 100);	// labels in fontColor
	}

	@Test public void styleChooserAndGraphTypes() throws Exception
	{
		page(DATA);
		assertEquals(7, a.chGraphType.getItemCount());
		// line is the red count in the default style; after choosing a bar style, red must exceed
		// ten times that.
		int line= paint(RED);
		select(a.chGraphType, "BarChart2");
		assertTrue(paint(RED) > 10 * line);

		page(DATA + "<param name=GraphType1 value=40>");	// filled bars whatever the chooser says
		assertTrue(paint(RED) > 10 * paint(BLUE));

		// With noStyles the chooser is hidden, and an unnumbered GraphType still gives graph 1 the
		// bar-sized red count.
		page(DATA + "<param name=noStyles value=true><param name=GraphType value=40>");
		assertFalse(a.chGraphType.isVisible());
		assertTrue(paint(RED) > 10 * line);
	}

	@Test public void labelCheckboxHidesAndShowsItsGraph() throws Exception
	{
		page(DATA + "<param name=label1 value=One><param name=label2 value=Two>");
		assertTrue(paint(RED) > 0);
		// Clearing graph 1's box removes every red pixel while blue stays; checking it again
		// brings red back.
		select(a.G[0].cbLabel, false);
		assertEquals(0, paint(RED));
		assertTrue(paint(BLUE) > 0);
		select(a.G[0].cbLabel, true);
		assertTrue(paint(RED) > 0);

		// active1=false starts with the box cleared and graph 1 hidden.
		page(DATA + "<param name=label1 value=One><param name=active1 value=false>");
		assertFalse(a.G[0].cbLabel.getState());
		assertEquals(0, paint(RED));
	}

	@Test public void yValues() throws Exception
	{
		// Value 2 shows an unchecked box; checking it adds red pixels.
		page(DATA + "<param name=showYvalues value=2>");
		assertTrue(a.cbYvalues.isVisible());
		int without= paint(RED);
		select(a.cbYvalues, true);
		int with= paint(RED);
		assertTrue(with > without);

		// Value 1 hides the box, yet the red count equals the checked case. Value 3 below starts
		// checked.
		page(DATA + "<param name=showYvalues value=1>");
		assertFalse(a.cbYvalues.isVisible());
		assertEquals(with, paint(RED));

		page(DATA + "<param name=showYvalues value=3>");
		assertTrue(a.cbYvalues.getState());
		assertEquals(with, paint(RED));
	}

	@Test public void logScale() throws Exception
	{
		// On a linear scale the top is the largest value, 50.
		page(DATA + "<param name=logY value=2>");
		paint(RED);
		assertEquals(50, maxGraph(), 0);
		select(a.cblogY, true);
		paint(RED);
		assertEquals(100, maxGraph(), 0);	// up to the next decade, a grid line each
		assertEquals(2, (int)on(() -> a.gridCntY));
		select(a.cblogY, false);
		paint(RED);
		assertEquals(50, maxGraph(), 0);

		page(DATA + "<param name=logY value=1>");
		assertFalse(a.cblogY.isVisible());
		paint(RED);
		assertEquals(100, maxGraph(), 0);
		// ten is the pixel row one grid step above the bottom edge of the plot area. The rows
		// ten-2 to ten+2 allow for line thickness.
		int left= on(() -> a.S.fromLeft), ten= on(() -> a.S.fromTop + a.S.graphHeight - (int)a.gridPixY);
		assertTrue(count(RED, left, left + 2, ten - 2, ten + 3) > 0);	// the first value, 10, on the 10 line

		page(DATA + "<param name=logY value=3>");
		assertTrue(a.cblogY.getState());
		paint(RED);
		assertEquals(100, maxGraph(), 0);
	}

	@Test public void printColorsInvertAndDropClickBoxes() throws Exception
	{
		open(example());
		paint(RED);
		assertTrue(areas() > 0);
		// Print mode is expected to set a white background, dark text and a light grid, and its
		// repaint leaves no click areas. Clearing the box restores the screen colours and the
		// areas.
		select(a.cbPrint, true);
		paint(RED);
		assertEquals(Color.white, a.backColor);
		assertEquals(new Color(25,25,25), a.fontColor);
		assertEquals(new Color(185,185,185), a.gridColor);
		assertEquals(0, areas());
		select(a.cbPrint, false);
		paint(RED);
		assertEquals(Color.black, a.backColor);
		assertEquals(new Color(230,230,230), a.fontColor);
		assertTrue(areas() > 0);
	}

	@Test public void stackedPanesAndHidingByColour() throws Exception
	{
		// stack2 and stack3 move graphs 2 and 3 into a second pane below; graph 3 is red like
		// graph 1.
		page(DATA + "<param name=stack2 value=2><param name=title2 value=Bottom>"
			+ "<param name=graph3 value='30,20,10,0'><param name=graphColor3 value=red><param name=stack3 value=2>"
			+ "<param name=label1 value=Reds><param name=label2 value=Blues><param name=label3 value=Reds>");
		// mid, the bottom of the first pane's plot area, splits the rows into upper and lower
		// panes.
		int mid= a.S.fromTop + a.S.graphHeight;
		assertEquals(0, paint(BLUE, 0, mid));
		assertTrue(paint(BLUE, mid, 9999) > 0);
		assertTrue(paint(RED, 0, mid) > 0);
		assertTrue(paint(RED, mid, 9999) > 0);
		assertNull(a.G[2].cbLabel);	// one box for a colour past the first column
		// Clearing graph 1's box hides every graph drawn in its colour.
		select(a.G[0].cbLabel, false);
		assertEquals(0, paint(RED));	// hides both red graphs
		assertTrue(paint(BLUE) > 0);
	}

	@Test public void scaledXPlacesPointsByValue() throws Exception
	{
		// With minX 0 and maxX 10, points given as x=y sit at their x value. So 0=10 touches the
		// left edge, 10=20 touches the right edge, and nothing red lies beyond it.
		page("<param name=graph1 value='0=10,2=40,10=20'><param name=graphColor1 value=red>"
			+ "<param name=xValues value='0,5,10'><param name=title1 value=T><param name=minX value=0><param name=maxX value=10>");
		paint(RED);
		int left= on(() -> a.S.fromLeft), right= left + a.S.graphWidth;
		assertTrue(count(RED, left, left + 1, 0, 9999) > 0);
		assertTrue(count(RED, right, right + 1, 0, 9999) > 0);
		assertEquals(0, count(RED, right + 1, 9999, 0, 9999));
	}

	float maxGraph() throws Exception { return on(() -> a.S.maxGraph); }

	int areas() throws Exception { return on(() -> a.areas.size()); }

	/**
	 * Linear search by value string such as x=May. A miss returns null, which makes hover() throw
	 * inside on(), and the test fails with ExecutionException.
	 */
	IMapArea area(String value)
	{
		for (int i= 0; i < a.areas.size(); i++)
			if (((IMapArea)a.areas.elementAt(i)).value.equals(value)) return (IMapArea)a.areas.elementAt(i);
		return null;
	}

	/** Moves the mouse to the middle of the area and repaints what that changes. */
	void hover(String value) throws Exception
	{
		on(() -> {
			Rectangle r= area(value).rect;
			// mouseMove takes the old Event argument as null; only the coordinates are given.
			a.mouseMove(null, r.x + r.width/2, r.y + r.height/2);
			a.paint(new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).getGraphics());
			return null;
		});
	}

	@Test public void hoverHighlightsAndWritesStatus() throws Exception
	{
		open(example());
		paint(RED);
		// A highlight drawn over the chart covers some of these black pixels.
		int before= count(Color.black, 0, 9999, 0, 9999);
		hover("x=May");
		assertEquals("Show details (Month=May)", host.status.getText());
		assertTrue(count(Color.black, 0, 9999, 0, 9999) < before);	// highlight and info text
		hover("y=2026");
		assertEquals("Show details (Year=2026)", host.status.getText());
		// A point outside every area sets activeArea back to -1.
		on(() -> a.mouseMove(null, 0, 0));
		assertEquals(-1, a.activeArea);

		// With urlX, the status shows a space, then urlX followed by the area's value.
		page(DATA + "<param name=urlX value='x.html?'>");
		paint(RED);
		hover("x=b");
		assertEquals(" x.html?x=b", host.status.getText());
	}

	String click(String value) throws Exception
	{
		hover(value);
		// showDocument in AppletHost prints the URL and target, so stdout is captured. The finally
		// block restores it even if the click throws.
		PrintStream out= System.out;
		ByteArrayOutputStream b= new ByteArrayOutputStream();
		System.setOut(new PrintStream(b, true));
		// The click lands at 0,0, so the link that opens depends on the hover just before it.
		try { on(() -> a.mouseDown(null, 0, 0)); }
		finally { System.setOut(out); }
		return b.toString().trim();
	}

	@Test public void clickOpensUrlWithValue() throws Exception
	{
		open(example());
		paint(RED);
		String base= example().toURI().toURL().toString().replace("index.html", "");
		assertEquals(base + "month.html?x=May _self", click("x=May"));
		assertEquals(base + "year.html?y=2026 _self", click("y=2026"));

		// A urlX starting with / resolves against a file document base to file:/show.
		page(DATA + "<param name=urlX value='/show?'><param name=urlTarget value=_blank>");
		paint(RED);
		assertEquals("file:/show?x=c _blank", click("x=c"));
	}

	@Test public void parameterErrorsAreDrawn() throws Exception
	{
		// One channel away from RED, so counts of the two never mix.
		Color err= new Color(250,10,10);
		// Each page has one defect: too few params, a graph without its colour, or graphs without
		// xValues. Each must set error and draw in err.
		page("<param name=xValues value='a,b'>");
		assertTrue(a.error);
		assertTrue(paint(err) > 0);
		page(DATA.replace("<param name=graphColor2 value='0,0,250'>", ""));
		assertTrue(a.error);
		assertTrue(paint(err) > 0);
		page(DATA.replace("<param name=xValues value='a,b,c,d'>", ""));
		assertTrue(a.error);
		assertTrue(paint(err) > 0);
	}

	@Test public void rotateAndDrawTurnsAQuarter() throws Exception
	{
		page(DATA);
		BufferedImage src= new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB);
		// The pixel (2,0) maps to (5+0, 5+2-2) = (5,5). Rows the 3x2 source can reach run from 7
		// up to 5, so row 8 keeps the image's initial black.
		src.setRGB(2, 0, RED.getRGB());
		BufferedImage dst= new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB);
		a.rotateAndDraw(dst.getGraphics(), src, 5, 5);
		assertEquals(RED.getRGB(), dst.getRGB(5, 5));	// (i,j) goes to (x+j, y+height-i)
		assertEquals(Color.black.getRGB(), dst.getRGB(5, 8));
	}

	// --- issues 3 and 4

	@Test public void withoutGridCntYTheAxisIsLabelledUpThePane() throws Exception
	{
		// A white fontColor separates label pixels from the graphs; some labels must sit left of
		// the plot in its upper third.
		page(DATA + "<param name=fontColor value='255,255,255'>");
		paint(RED);
		assertTrue(on(() -> a.gridCntY) > 1);
		int top= a.S.fromTop + a.S.graphHeight/3, left= on(() -> a.S.fromLeft);
		assertTrue(count(Color.white, 0, left - 2, 0, top) > 0);
	}

	@Test public void withoutTitlesItStartsAndDraws() throws Exception
	{
		page(DATA.replace("<param name=title1 value=T>", "") + "<param name=stack2 value=2><param name=urlX value='x.html?'><param name=urlY value='y.html?'>");
		assertFalse(a.error);
		assertTrue(paint(RED) > 0);
		assertTrue(paint(BLUE) > 0);
		assertEquals(3, areas());	// x areas only, none for an empty title
	}

	// --- the rules the jobs rest on

	@Test public void parseDataForms() throws Exception
	{
		RasGraph2 g= new RasGraph2();
		assertArrayEquals(new int[] {1,2,3}, g.parseData("1,2,3", new int[3]));
		assertArrayEquals(new String[] {"a","","b"}, g.parseData("a,,b", new String[3]));
		assertEquals(3, g.stringArraySize);

		// "1" and "5" fill slots 0 and 1, "3=7" writes slot 3, and the plain "x" takes slot 2 as
		// 0; slot 4 keeps its 9.
		float[] f= g.parseData("1,5,3=7,x", new float[] {9,9,9,9,9});
		assertEquals(1, f[0], 0); assertEquals(7, f[3], 0);
		assertEquals(0, f[2], 0); assertEquals(9, f[4], 0);	// "x" lands in slot 2 as 0
		assertEquals(3, g.stringArraySize);	// a later plain token sets the count to its position
		// When the text ends on "3=7", the count is 4, one past that index.
		g.parseData("1,5,3=7", new float[5]);
		assertEquals(4, g.stringArraySize);

		Value2[] v= new Value2[] {new Value2(), new Value2(), new Value2()};
		// "Jan=cold" splits into value and info, "Feb" has no info, and a token starting with =
		// stays whole as the value.
		g.parseData("Jan=cold,Feb,=x", v);
		assertEquals("Jan", v[0].value); assertEquals("cold", v[0].info);
		assertEquals("Feb", v[1].value); assertNull(v[1].info);
		assertEquals("=x", v[2].value);

		// Only pairs with two numbers become points: "bad" and "3=x" are dropped, leaving 1=2 and
		// 4.5=6.
		Vector p= g.parseData("1=2,bad,3=x,4.5=6", new Vector());
		assertEquals(2, p.size());
		assertEquals(4.5f, ((fPoint)p.elementAt(1)).x, 0);
		assertEquals(6f, ((fPoint)p.elementAt(1)).y, 0);
	}

	@Test public void parseColorNamesAndTriples()
	{
		RasGraph2 g= new RasGraph2();
		assertEquals(new Color(250,0,0), g.parseColor("RED"));
		// Names match in any case; "blue" gives 100,130,255, not BLUE's triple.
		assertEquals(new Color(100,130,255), g.parseColor("blue"));
		assertEquals(new Color(10,20,30), g.parseColor("10,20,30"));
	}

	@Test public void parameterDefaults() throws Exception
	{
		page(DATA + "<param name=n value=7><param name=bad value=x><param name=no value=FALSE>"
			+ "<param name=zero value=0><param name=yes value=on>");
		assertEquals(7, a.intParameter("N"));	// names match in any case
		// A non-number and a missing name both give 0, or the supplied default. FALSE and 0 read
		// as false, on reads as true, and a missing name keeps the default.
		assertEquals(0, a.intParameter("bad"));
		assertEquals(0, a.intParameter("none"));
		assertEquals(5, a.intParameter("bad", 5));
		assertEquals(5, a.intParameter("none", 5));
		assertFalse(a.boolParameter("no", true));
		assertFalse(a.boolParameter("zero", true));
		assertTrue(a.boolParameter("yes", false));
		assertTrue(a.boolParameter("none", true));
	}

	@Test public void roundValueDecimalsAndUnits() throws Exception
	{
		// roundValue is private, so it is reached by reflection; invoke boxes the float and int
		// arguments.
		Method m= RasGraph2.class.getDeclaredMethod("roundValue", float.class, int.class);
		m.setAccessible(true);
		RasGraph2 g= new RasGraph2();
		// Columns are input, decimals and expected text. With 2 decimals, 2.5 gives 2.50, but a
		// whole 3 gives 3, and 0.05 loses its leading zero. With -1 the digits are kept as they
		// are. With 0, 0.2 rounds to 0; exact thousands and millions are shortened to K and M,
		// while 1500 stays whole.
		String[][] cases= { {"3.14159","2","3.14"}, {"2.5","2","2.50"}, {"3","2","3"}, {"0.05","2",".05"},
			{"-1.5","1","-1.5"}, {"3","-1","3"}, {"2.25","-1","2.25"}, {"0.2","0","0"},
			{"5000","0","5K"}, {"2000000","0","2M"}, {"1500","0","1500"} };
		for (String[] c : cases)
			assertEquals(c[0], c[2], m.invoke(g, Float.parseFloat(c[0]), Integer.parseInt(c[1])));
	}
}
