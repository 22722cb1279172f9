/*
 * Stand-in for a browser's applet host, which cannot be had here; it is not part of the applet.
 * It does the host's part and no more: reads a page's <applet> and <param> tags, creates the
 * applet, gives it its parameters, document base, a status bar and showDocument, and shows it
 * in a window.
 *
 *	java -cp <jar> AppletHost PAGE.html
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Label;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppletHost implements AppletStub, AppletContext
{
	// a tag's attributes may hold '>' inside quotes
	static final String ATTRS= "((?:\"[^\"]*\"|'[^']*'|[^'\">])*)>";
	static final Pattern ATTR= Pattern.compile("([\\w-]+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s>]+))");

	URL			page;
	Applet		applet;
	Hashtable	params= new Hashtable();	// lower-case name -> value
	int			width, height;
	boolean		active;
	Frame		frame= new Frame();
	Label		status= new Label();

	public AppletHost(URL page) throws Exception
	{
		this.page= page;
		InputStream in= page.openStream();
		String html= new String(in.readAllBytes(), "UTF-8");
		in.close();

		Matcher m= Pattern.compile("<applet\\b" + ATTRS, Pattern.CASE_INSENSITIVE).matcher(html);
		if (!m.find()) throw new IOException("no <applet> tag in " + page);
		Hashtable a= attributes(m.group(1));
		String code= (String)a.get("code");
		if (code.endsWith(".class")) code= code.substring(0, code.length()-6);
		width= Integer.parseInt((String)a.get("width"));
		height= Integer.parseInt((String)a.get("height"));

		int end= html.toLowerCase().indexOf("</applet>", m.end());
		Matcher pm= Pattern.compile("<param\\b" + ATTRS, Pattern.CASE_INSENSITIVE).matcher(html);
		pm.region(m.end(), end < 0 ? html.length() : end);
		while (pm.find()) {
			Hashtable p= attributes(pm.group(1));
			if (p.get("name") != null)
				params.put(((String)p.get("name")).toLowerCase(), p.get("value") != null ? p.get("value") : "");
		}

		applet= (Applet)Class.forName(code).getDeclaredConstructor().newInstance();
		applet.setStub(this);
	}

	static Hashtable attributes(String tag)
	{
		Hashtable h= new Hashtable();
		Matcher m= ATTR.matcher(tag);
		while (m.find()) {
			String v= m.group(2) != null ? m.group(2) : m.group(3) != null ? m.group(3) : m.group(4);
			h.put(m.group(1).toLowerCase(), v);
		}
		return h;
	}

	/**
	 * In a browser's order: the peers exist before init(), nothing paints before init() returns,
	 * then the window shows and start() runs.
	 */
	public void show() throws Exception
	{
		applet.setPreferredSize(new Dimension(width, height));
		frame.add(applet, BorderLayout.CENTER);
		frame.add(status, BorderLayout.SOUTH);
		frame.pack();
		applet.setVisible(false);	// its peer paints at once when shown, even in a hidden window
		EventQueue.invokeAndWait(new Runnable() {
			public void run() { applet.init(); }
		});
		applet.setVisible(true);
		frame.setTitle(applet.getAppletInfo());
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) { System.exit(0); }
		});
		frame.setVisible(true);
		active= true;
		applet.start();
	}

	public static void main(String[] args) throws Exception
	{
		new AppletHost(new File(args[0]).toURI().toURL()).show();
	}

	// AppletStub
	public boolean isActive() { return active; }
	public URL getDocumentBase() { return page; }
	public URL getCodeBase() { return page; }
	public String getParameter(String name) { return (String)params.get(name.toLowerCase()); }
	public AppletContext getAppletContext() { return this; }

	public void appletResize(int w, int h)
	{
		applet.setPreferredSize(new Dimension(w, h));
		frame.pack();
	}

	// AppletContext: a browser would open the page; here its URL and target are printed
	public void showDocument(URL url) { System.out.println(url); }
	public void showDocument(URL url, String target) { System.out.println(url + " " + target); }
	public void showStatus(String msg) { status.setText(msg); }

	public AudioClip getAudioClip(URL url) { return null; }
	public Image getImage(URL url) { return null; }
	public Applet getApplet(String name) { return null; }
	public Enumeration getApplets() { return null; }
	public void setStream(String key, InputStream stream) {}
	public InputStream getStream(String key) { return null; }
	public Iterator getStreamKeys() { return null; }
}
