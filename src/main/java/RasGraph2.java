/*
 * Draws one or more data series from applet parameters as line, dot, bar or step charts,
 * optionally split into vertically stacked panels. init reads the parameters through checkParams,
 * builds a control panel of a style Choice and checkboxes, then init2 works out the value range,
 * grid spacing, margins and pixel scales. A full paint redraws everything into the offscreen
 * bufImage: axes and grid, x labels with their clickable areas, then the image from drawGraph. It
 * then copies the buffer to the screen. Mouse movement over a label only redraws the labels and
 * highlight (activeAreaOnly), and a click opens the urlX or urlY prefix joined with the area's
 * value. All methods share layout state in fields and in S, so init2 must run before the drawing
 * steps that read its sizes.
 */
import java.applet.Applet;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.image.ColorModel;
import java.awt.image.ImageObserver;
import java.awt.image.PixelGrabber;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

public class RasGraph2 extends Applet
{
	Screen S = new Screen();
	boolean DEBUG = false; 
	int keyValue = 43;
	URL				thisDoc;
	int				max_info_width;
	int				stackCnt;
	int				activeNumGraphs;
	URL				iURL;
	/**
	 * Powers of ten that label the log-scale grid, indexed by grid step; entry 0 is 0 so the
	 * baseline reads 0.
	 */
	int[]			logvalues= {0,10,100,1000,10000,100000,1000000,10000000,100000000};
	boolean			regd;
	boolean			hideXvalues;
	int				showYvalues;
	int				decimalsY;
	Image			bufImage;
	Graphics		buffer;
	Value2[]		graphTitles;
	int				yLabelMaxWidth;
	/**
	 * Rectangle last drawn in XOR mode as the hover highlight; last_w of -1 means there is nothing
	 * to erase.
	 */
	int				last_x=-1, last_y=-1, last_w=-1, last_h=-1;
	boolean			bgOn;
	int				logY;
	boolean			logYflag;
	FontMetrics		fm;
	FontMetrics		Yfm;
	Font			drawFont;
	Font			drawFontP1;
	Font			YdrawFont;
	int				fontSize=9, YfontSize;
	Color			fontColor = new Color(0,0,0);
	String			browser;
	Color			backColor = new Color(255,255,255);
	Color			gridColor = new Color(100,100,100);
	Color			urlColor = new Color(80,80,120);
	Color			toolColor = new Color(150,150,150);
    Color			hlColor = new Color(255,255,255);
    /**
     * Source of the padding added to the print checkbox label; its length caps how much padding
     * can be taken.
     */
    String			spaces = "                                                                                                                      ";
	boolean			error, gridOn, printCb=true, doubleBuf=true;
	Graph[]			G;	// graph points
	Value2[]		xValues; 	
	String			ySuffix="";
	int				numGraphs, xValuesCnt;
	int[]			graphsPerStack, activeGraphsPerStack;
	float			stepY;
	int				gridCntY, gridCntY0, defaultGraphType;
	boolean			clickX=false, clickY=false;
	String[]		statusInfo;
	int				numColsX;
	float			gridPixY,incY;
	float			CurX,CurY;
	int				LastY,LastX;
	boolean			noStyles=false;
	String			URLTarget;
	boolean			activeAreaOnly=false;
	String			defaultURLX, defaultURLY;
	Color			save1,save2,save3,save4;
	/**
	 * Index into areas of the region under the mouse, or -1 when the mouse is over none.
	 */
	int 			activeArea=-1;
	/**
	 * Click regions for x labels and stack titles, emptied and rebuilt on every setClickLabels
	 * call.
	 */
	Vector			areas = new Vector(10,10);
	boolean			onceThru;

	public RasGraph2()
	{
		S.fromRight= 10;
		S.vertSpace= 3;
		S.horiSpace= 3;
	}

	/**
	 * Reads the applet parameters into fields and sizes the graph arrays. It draws a message into
	 * the offscreen buffer for each missing graphN, graphColorN or xValues, so buffer must exist
	 * before this runs. It returns false when any of those is missing, and returns at once when
	 * there is no graph1.
	 */
	public boolean checkParams() 
	{
		boolean flag1=true;
		int m_cnt=20,dots=20;
		int[] p= new int[3];

		// read the y range and x scaling parameters
		
		S.minY= intParameter("minY");
		S.maxY= intParameter("maxY");
		if (getParameter("minY")!=null) S.minYflag= true;
		if (getParameter("maxY")!=null) S.maxYflag= true;

		// Messages are drawn in bold red into the offscreen image, which paint copies to the
		// screen even when error is set.
		buffer.setFont(new Font("Dialog", Font.BOLD, 15));
		buffer.setColor(new Color(250,10,10));

		S.minX= intParameter("minX"); S.xTitle= getParameter("xTitle");
		decimalsY= intParameter("decimalsY");
		S.maxX= intParameter("maxX");
		// Either x limit switches every graph to "x=y" point pairs held in Vectors, instead of
		// plain y lists spaced one column apart.
		if (getParameter("minX")!=null || getParameter("maxX")!=null) S.scaleXflag= true;
		hideXvalues= boolParameter("hideXvalues",false);
		logY= intParameter("logY");
		showYvalues= intParameter("showYvalues");

		// make sure graphs are there
		numGraphs= 0;
		// Counts graph1, graph2 and so on up to the first missing index, with at most 41 graphs.
		for (int i=0; i<=40 && getParameter("graph"+(i+1))!= null ; i++)
		{
			numGraphs++;
		}

		if (numGraphs==0)
		{
			buffer.drawString("ERROR: No graphXXX parameters found!",5,m_cnt);
			m_cnt+=dots;
			return false;
		}

		// Room for 100 x labels, which parseData fills one entry per comma-separated token.
		xValues= new Value2 [100];
		for(int i=0; i<100; i++) xValues[i]= new Value2();
		G= new Graph [numGraphs];
		for(int i=0; i<numGraphs; i++) G[i]= new Graph();
		graphTitles= new Value2 [numGraphs];
		for(int i=0; i<numGraphs; i++) graphTitles[i]= new Value2();

		statusInfo= new String[3];
		statusInfo[0]= statusInfo[1]= statusInfo[2]= null;
		defaultGraphType= intParameter("GraphType");

		// gather optional values
		gridOn= boolParameter("grid",true);
		noStyles= boolParameter( "noStyles",false);
		printCb= boolParameter("printCb",true);

		if (getParameter("urlColor")!=null)	{
			urlColor= parseColor(getParameter("urlColor")); }

		// get graph information
		
		stackCnt= 1;
		// A title parameter may be "text=info"; the text is drawn beside the stack and the info
		// appears when the title is highlighted.
		if (getParameter("title1")!=null)
			graphTitles[0]= getParameter("title1",graphTitles[0]);
		else { graphTitles[0].value= ""; graphTitles[0].info=null; }

		for (int i=0; i<numGraphs; i++) {
			// Stack numbers are 1-based and default to 1; stackCnt ends as the largest number
			// used, which sizes the per-stack arrays below.
			G[i].stackNo= intParameter("stack" + (i+1),1);
			if (G[i].stackNo > stackCnt) stackCnt= G[i].stackNo;
			if (getParameter("graph"+(i+1))!=null) {
				if (S.scaleXflag) {
					G[i].points= parseData(getParameter("graph"+(i+1)),new Vector (10,10));
				} else {
					G[i].yData= parseData(getParameter("graph"+(i+1)),G[i].yData);
					// stringArraySize is left by the float parseData as the highest index filled
					// plus one.
					G[i].numValues= stringArraySize;
				}
			} else {
				buffer.drawString("PARAM: graph"+(i+1) + " is missing...",5,m_cnt);
				m_cnt+=dots;
				flag1= false;
			}
			// -1 means no per-graph style, so drawGraph falls back to the Choice selection or the
			// default GraphType.
			G[i].graphType= intParameter("GraphType"+(i+1),-1);
			G[i].offset= intParameter("offset"+(i+1),-1);
			G[i].initActive= boolParameter("active"+(i+1),true);

			if (getParameter("graphColor"+(i+1))!=null) // gather color values
			{
				G[i].graphColor= parseColor(getParameter("graphColor"+(i+1)));
			} else {
				buffer.drawString("PARAM: graphColor"+(i+1) + " is missing...",5,m_cnt);
				m_cnt+=dots;
				flag1= false;
			}

			if (getParameter("label"+(i+1)) != null) 
			{
				G[i].panelLabel= getParameter("label"+(i+1));
			} else
			{
				G[i].panelLabel= "";
			}
		}

		graphsPerStack= new int [stackCnt];
		activeGraphsPerStack=new int [stackCnt];

		// Counts graphs per stack using the 1-based stack number as a 0-based index.
		for(int i=0; i<numGraphs; i++)	graphsPerStack[G[i].stackNo-1]++;

		for (int i=1; i<stackCnt; i++)	{ 
			if (getParameter("title"+(i+1))!=null) {
				graphTitles[i]= getParameter("title"+(i+1),graphTitles[i]); }
			else { graphTitles[i].value= ""; graphTitles[i].info= null; }
		}

		if (getParameter("urlX")!=null)	{
			defaultURLX= getParameter("urlX");
			clickX= true; }
		if (getParameter("urlY")!=null)	{
			defaultURLY= getParameter("urlY");
			clickY= true; }
		if (getParameter("ySuffix")!=null) { ySuffix= getParameter("ySuffix"); }
		if (getParameter("statusInfo")!=null)
		{
			// statusInfo holds a prefix and then labels for x and y areas; mouseMove picks entry 1
			// or 2, so both get defaults when omitted.
			statusInfo= parseData(getParameter("statusInfo"),statusInfo);
 			if (statusInfo[1]==null) statusInfo[1]= "x";
			if (statusInfo[2]==null) statusInfo[2]= "y"; 
		}

		if (getParameter("urlTarget")!=null) URLTarget= getParameter("urlTarget");
		if (getParameter("xValues")!= null)
		{
			xValues= parseData(getParameter("xValues"), xValues);
			xValuesCnt= stringArraySize;
		} else {
			buffer.drawString("PARAM: xValues is missing...",5,m_cnt);
			m_cnt+=dots;
			flag1= false;
		}

		if (getParameter("fontColor")!=null)
		{
			// fontColor takes only three comma-separated integers, not the color names parseColor
			// accepts.
			p= parseData(getParameter("fontColor"), p);
			fontColor= new Color(p[0],p[1],p[2]); }
		if (getParameter("backColor")!=null) {
			backColor= parseColor(getParameter("backColor")); }
		else { backColor= Color.black; }

		// Set default gridColor
		if (getParameter("gridColor")!=null) {
			gridColor= parseColor(getParameter("gridColor")); }
		else { gridColor= new Color (70,70,70); }
	
		if (getParameter("hlColor")!=null) {
			hlColor= parseColor(getParameter("hlColor")); }
		else { hlColor= fontColor; }

		if (getParameter("toolColor")!=null)
		{
			int[] tc= parseData(getParameter("toolColor"), new int[3]);
			toolColor= new Color(tc[0],tc[1],tc[2]);
		}

		if (getParameter("fontSize")!=null)	{
			// Integer.parseInt throws on a non-numeric fontSize, unlike intParameter which falls
			// back to 0.
			fontSize= Integer.parseInt(getParameter("fontSize")); }
		if (getParameter("YfontSize")!=null) {
			YfontSize= Integer.parseInt(getParameter("YfontSize")); }
		else { YfontSize= fontSize; }

		// Absent spacing parameters become 0 here, replacing the values set in the constructor.
		S.vertSpace= intParameter("vertSpace");
		// A gridCntY of 0 lets init2 derive the number of grid lines from the label font height.
		gridCntY0= intParameter("gridCntY");
		S.horiSpace= intParameter("horiSpace");
		if (getParameter("doubleBuffer")!=null) {	// either use doublebuffering or not
			if (getParameter("doubleBuffer").equalsIgnoreCase("off"))
				doubleBuf= false;
		}

		return flag1;
	}

	/**
	 * Creates the offscreen buffer at the applet's size, builds the control panel and then calls
	 * checkParams. The buffer has to come first because checkParams draws its messages into it. On
	 * success it applies the visibility settings, fonts, label checkboxes and margins, and
	 * finishes with init2; on failure it sets error so paint only shows the messages.
	 */
	public void init()
	{
		S.windowHeight= size().height;	
		S.windowWidth= size().width;
		bufImage= createImage(S.windowWidth,S.windowHeight);
		if (bufImage != null) buffer= bufImage.getGraphics();
		thisDoc= getDocumentBase();

            if (getParameter("browser")!= null)
                browser= getParameter("browser");
            else
                browser= "window";

		// With no layout manager, panel1 is positioned only by the setBounds call further down.
		setLayout(null); 
		setSize(S.windowWidth, S.windowHeight);
	
		panel1.setLayout(new FlowLayout(FlowLayout.LEFT, 6,2));
		panel1.setBackground(Color.black);
		add(panel1);

		setFont(new Font("Dialog", Font.PLAIN, 15));
		chGraphType.addItem("Line");
		chGraphType.addItem("Dots");
		chGraphType.addItem("Lines+Dots");
		chGraphType.addItem("BarChart");
		chGraphType.addItem("BarChart2");
		chGraphType.addItem("Angled Lines");
		// Item order gives the style numbers drawGraph tests: 0 line, 1 dots, 2 lines with dots, 3
		// outlined bars, 4 filled 3D bars, 5 step lines, 6 thin vertical bars.
		chGraphType.addItem("BarChart Line");

		panel1.add(chGraphType);
		if (browser.equals("sun")) {
			chGraphType.setBackground(Color.black);
			chGraphType.setForeground(Color.white); }
		else {
			chGraphType.setBackground(Color.white);
			chGraphType.setForeground(Color.black); }
		cbPrint.setLabel("Set Print Colors");
		panel1.add(cbPrint);
		cbPrint.setForeground(Color.white);
		cbYvalues.setLabel("Y values");
		panel1.add(cbYvalues);
		cbYvalues.setForeground(Color.white);
		cblogY.setLabel("Log.scale");
		panel1.add(cblogY);
		cblogY.setForeground(Color.white);

		// One listener serves all controls and dispatches on the event source.
		SymItem symItem = new SymItem();
		chGraphType.addItemListener(symItem);
		cbPrint.addItemListener(symItem);
		cbYvalues.addItemListener(symItem);
		cblogY.addItemListener(symItem);

		if (checkParams())
		{
			int lcnt;
	
			if (noStyles == true)
				chGraphType.setVisible(false);

			if (printCb == false) cbPrint.setVisible(false);

			// showYvalues 0 or 1 hides the checkbox (1 shows values always, through drawYvalue), 2
			// offers it unchecked and 3 offers it checked.
			if (showYvalues <= 1)
				cbYvalues.setVisible(false);
			if (showYvalues == 3) cbYvalues.setState(true);

			// logY follows the same scheme: 1 forces the log scale without a checkbox, 2 offers it
			// off and 3 turns it on.
			if (logY <= 1) cblogY.setVisible(false);
			if (logY == 3) cblogY.setState(logYflag= true);
			S.fromTop= 10;

			// GraphType keeps the style in its tens digit and the dot size in its units digit, so
			// 25 selects item 2 with dots of size 5; an out-of-range index is caught.
			try { chGraphType.select(defaultGraphType/10); }
				catch(IllegalArgumentException IAE) {
					System.out.println("failed to select");
				}

			drawFont= new Font("SansSerif", Font.PLAIN, fontSize);
			drawFontP1= new Font("SansSerif", Font.PLAIN, fontSize+1);
			YdrawFont= new Font("SansSerif", Font.PLAIN, YfontSize);
			chGraphType.setFont(drawFontP1);
			cbPrint.setFont(drawFontP1);
			cbYvalues.setFont(drawFontP1);
			cblogY.setFont(drawFontP1);

			fm= getFontMetrics(drawFont);
			FontMetrics fmP1= getFontMetrics(drawFontP1);
			Yfm= getFontMetrics(YdrawFont);
			
			int	max_center= fmP1.stringWidth("Set Print Colors");
			int	max_diff= 0, j;
			String	seen_colors= "";
			// For example, 6 graphs over 3 stacks gives 2: graphs 0 and 1 always get a checkbox,
			// and later graphs only when their color has not yet been seen.
			int	labelColumnOffset= numGraphs/stackCnt;

			for (lcnt=0; lcnt< numGraphs; lcnt++)
			{
				 if ( G[lcnt].panelLabel.length() > 0 )
				 {
					// An "r:g:b" key for the graph color, stored comma-prefixed in seen_colors.
					String buf= ""+G[lcnt].graphColor.getRed() +
							":"+G[lcnt].graphColor.getGreen() +
							":"+G[lcnt].graphColor.getBlue();
					// one checkbox per color once past the first column of labels
					if ((lcnt < labelColumnOffset) ||
						(seen_colors.indexOf(","+buf) <0) )
					{
						seen_colors += ","+buf;
					} else
					continue;
					
					Checkbox cb1= new Checkbox();
					cb1.setForeground(G[lcnt].graphColor);
					cb1.setLabel(G[lcnt].panelLabel);
					cb1.setState(G[lcnt].initActive);
					// Tracks the widest label in pixels and its character count, which size the
					// panel and the padding below.
					if ( fmP1.stringWidth(G[lcnt].panelLabel) > max_center) {
						max_center = fmP1.stringWidth(G[lcnt].panelLabel);
						max_diff= G[lcnt].panelLabel.length();
					}
					cb1.setFont(drawFontP1);
					G[lcnt].cbLabel= cb1;
					panel1.add(cb1);
					cb1.addItemListener(symItem);
				}
			}
			
			numColsX= xValuesCnt;

			String pbuf= "Set Print Colors";

			// Pads the print label with spaces to the character count of the widest label, so it
			// sizes the panel column. The padding needs j within the length of spaces.
			if ( (j= max_diff-pbuf.length()) > 0)
			{
				pbuf += spaces.substring(0,j);
				cbPrint.setLabel(pbuf);
			}	

			// Right margin is the widest control label plus 60 pixels for the checkbox box and
			// spacing.
			S.fromRight= max_center + 5 + 30 + 5 + 20; 

			// Reserves one text line plus 5 pixels for x labels; an x title adds a second line,
			// and xTitleOffset lifts the labels above it.
			S.fromBottom= (fm.getAscent()+fm.getDescent()+ 5);
			// if we are printing xTitle then leave some room
			if (S.xTitle != null)
			{
				S.xTitleOffset = S.fromBottom;
				S.fromBottom+=(fm.getAscent()+fm.getDescent()+ 5) ;
			}
			if (hideXvalues) S.fromBottom = 5;

			if (!S.scaleXflag && numColsX > xValuesCnt)
					numColsX= xValuesCnt;
		
			// The control panel fills the right margin from the top down to the bottom margin.
			panel1.setBounds(size().width-S.fromRight+5,
				 5, S.fromRight,  
				 S.windowHeight-S.fromBottom-1-5);

			init2();
		}
		else error= true;
	}

	/**
	 * Recomputes the active graphs per stack, the y range, the grid spacing, the left margin and
	 * the pixels-per-unit scales. paint calls it on every full redraw, so checkbox and log-scale
	 * changes take effect there. It needs the fonts and margins set up in init.
	 */
	private void init2()
	{
		int mcnt,l2cnt;
		float diff;

		for (int ii=0; ii<stackCnt; ii++)
			activeGraphsPerStack[ii]=0;

		activeNumGraphs= 0;
		for (int ii=0; ii<numGraphs; ii++)
		{
			if ( !(skipGraph(ii)) )
			{
				activeNumGraphs++;
				activeGraphsPerStack[G[ii].stackNo-1]++;
			}
		}
		// A stack with no visible graph counts as one, so drawGraph's bar width division never
		// divides by zero.
		for (int ii=0; ii<stackCnt; ii++)
			if (activeGraphsPerStack[ii] <= 0)
				activeGraphsPerStack[ii]=1;

		if (activeNumGraphs == 0) activeNumGraphs=1;

		S.maxGraphInit=0;
		// The maximum starts at 0, so data that is all negative still yields a top of 0 before the
		// floor of 10 below.
		S.minGraph=100000000;
		for (int ii=0; ii<numGraphs; ii++)
		{
			if ( !(skipGraph(ii)) )
			{
			if (S.scaleXflag)
			{
				fPoint x;
				mcnt = ((Vector)G[ii].points).size();

				for (int j=0; j<mcnt; j++)
				{
					x= (fPoint)((Vector)G[ii].points).elementAt(j);
					if (S.maxGraphInit < x.y) S.maxGraphInit = x.y;
					if (S.minGraph > x.y) S.minGraph = x.y;
				}
			} else {
				mcnt= G[ii].numValues;
				for (l2cnt=0; l2cnt<mcnt; l2cnt++)
				{ 
					if (S.maxGraphInit < G[ii].yData[l2cnt]) 
						S.maxGraphInit= G[ii].yData[l2cnt];
					if (S.minGraph > G[ii].yData[l2cnt])
						S.minGraph = G[ii].yData[l2cnt];
				}
			}
			}
		}

		// Explicit minY/maxY win over the data range; otherwise the top is at least 10 and is
		// rounded up.
		if (S.minYflag) S.minGraph= S.minY;
		if (S.maxYflag) S.maxGraphInit= S.maxY;
		else if (S.maxGraphInit < 10) S.maxGraphInit = 10;
		else
		{
			// round the maximum up to a value with at most two leading digits
			if ((mcnt=String.valueOf((int)S.maxGraphInit).length()) >= 2) {
				// For example, 3456 has 4 digits, so the step is 10^2 and the top becomes 3500; 57
				// has 2 digits, so the step is 10 and the top becomes 60.
				if (mcnt ==2) mcnt=1;
				else mcnt-=2;
				l2cnt= (int)Math.pow(10,mcnt);

				S.maxGraphInit= (float)(Math.ceil(S.maxGraphInit/l2cnt)*l2cnt);
			}
		}

		S.graphsHeight = S.windowHeight - S.fromTop - S.fromBottom;
		// Each stack gets an equal integer share of the height between the top and bottom margins.
		S.graphHeight = (S.windowHeight - S.fromTop - S.fromBottom) /stackCnt;

		this.gridCntY = gridCntY0;
		S.maxGraph= S.maxGraphInit;
		if (logY==1 || logYflag)
		{
			// Lifts the top to the next power of ten and uses one grid line per decade. For
			// example, 3500 has 4 digits; it is above logvalues[3]=1000, so maxGraph becomes 10000
			// and gridCntY becomes 4. The baseline is labelled logvalues[0]=0, so minGraph is 0.
			S.minGraph= 0;
			mcnt=String.valueOf((int)S.maxGraph).length()-1;
			if (S.maxGraph > logvalues[mcnt]) {
				S.maxGraph = logvalues[mcnt+1]; gridCntY=mcnt+1; }
			else gridCntY=mcnt;
		}

		// One label line plus 2 pixels stays free at the top of each stack.
		S.topSpace = Yfm.getHeight()+2;
		if (gridCntY > 0) {
			gridPixY = (float)(S.graphHeight - S.topSpace)/gridCntY;
			incY = (S.maxGraph - S.minGraph)/gridCntY; }
		else {
			gridCntY = (int) ((S.graphHeight - S.topSpace)/(gridPixY = Yfm.getHeight() + S.vertSpace)); 
			incY = (S.maxGraph - S.minGraph)/gridCntY;
		}


		if (DEBUG) System.out.println("incY0="+gridPixY+",curY="+CurY);


		buffer.setFont(YdrawFont);
		float yval= S.minGraph;

		buffer.setColor(fontColor);
		S.fromLeft = 0;

		String str3;
		if (logY==1 || logYflag)
		{
			// set y labels
			str3= roundValue((int)S.maxGraph,0);
			S.fromLeft = Yfm.stringWidth(str3);
		} else {
			mcnt = gridCntY;
			diff= S.graphHeight+S.fromTop;
			// Runs gridCntY+1 times, once per grid line including the baseline, keeping the widest
			// formatted label.
			while ( mcnt >= 0 ) {
				if ( Yfm.stringWidth(str3=(roundValue(yval,decimalsY) + ySuffix)) > S.fromLeft )
					S.fromLeft = Yfm.stringWidth(str3);
				yval+=incY;
				diff-=gridPixY;
				mcnt--;
			}
		}

		mcnt = 0;
		yLabelMaxWidth = 0;
		int tw;
		for (int i=0; i<stackCnt; i++)
		{
			// Titles are drawn inside the left margin, so the widest title plus "XXXX" is added to
			// it; the bare width sizes the clickable title box.
			if (mcnt<(tw=Yfm.stringWidth(graphTitles[i].value+ "XXXX")))
			     mcnt = tw;
			if (yLabelMaxWidth<(tw=Yfm.stringWidth(graphTitles[i].value)))
			     yLabelMaxWidth = tw;
		}
		S.fromLeft += mcnt;
	
		S.graphWidth= size().width - S.fromLeft - S.fromRight-10;
		
		// CurY is pixels per value unit and CurX pixels per x column; for example, a width of 500
		// with 11 columns puts columns 50 pixels apart.
		CurY= (S.graphHeight - S.topSpace)/(S.maxGraph - S.minGraph);
		CurX= (float)S.graphWidth/(numColsX-1);
	}


	/**
	 * For each stack, draws the y labels from the baseline upward, one per grid step. Each label
	 * gets a tick, a full-width grid line and, where there is room, a dotted line between steps.
	 */
	private void setYaxis(int fontYpos) 
	{
		int k,ij=0, mcnt,x1;
		float y1;
		String str;

		for (int ii=0; ii< stackCnt; ii++)
		{
			mcnt= gridCntY; k=0;
			ij=0;

			float l1= S.minGraph;
			float yr= gridPixY/2;
			if (logY==1 || logYflag) yr= gridPixY*.699f;
			// y1 starts at the baseline of stack ii and climbs by gridPixY per label.
			y1= S.fromTop + S.graphHeight + ii*S.graphHeight;

			while ( mcnt >= 0 )
			{			// make room for y labels

			  buffer.setColor(fontColor);

			  // Log labels index logvalues by step count, so gridCntY must stay within that array.
			  if (logY==1 || logYflag)
				str= roundValue(logvalues[ij],0) + "";
			  else str= roundValue(l1,decimalsY);
				str+= ySuffix;
			  x1= S.fromLeft - 3 - Yfm.stringWidth(str);

			  buffer.drawString(str, x1,(k= (int)y1)); 

			  if (gridOn) {
				buffer.setColor(fontColor);
				buffer.drawLine(S.fromLeft -2,k,S.fromLeft,k);

				buffer.setColor(gridColor);
				buffer.drawLine(S.fromLeft,k ,size().width - S.fromRight,k); 

				// The dotted line between steps appears only when lines are at least 10 pixels
				// apart and never above the top label.
				if (gridPixY >=10 && mcnt>0) {
					k= (int)(y1-yr);
					drawDotLine(buffer,S.fromLeft-2,k,size().width - S.fromRight,k);
				}
			  }

			 l1+=incY; mcnt--; ij++; y1-= gridPixY; 
			}
		}
		
    		buffer.setColor(fontColor);
		buffer.setFont(drawFont);
	}

	/**
	 * Paints a 3-pixel background band just under every stack baseline except the last, separating
	 * stacked panels.
	 */
	private void clear1Line()
	{
		int l1;
		buffer.setColor(backColor);
		for (int ii=0; ii< (stackCnt - 1); ii++)
		{
			l1= ii*S.graphHeight; 
			l1= S.fromTop + S.graphHeight +l1;
			buffer.fillRect(S.fromLeft, l1+1,S.graphWidth+2,3);
		}
	}

	/**
	 * Draws a short stroke at the start, then a 1-pixel mark every 4 pixels along x when y1 equals
	 * y2. Otherwise it draws horizontal strokes every 4 pixels from y1 down to y2.
	 */
	protected void drawDotLine(Graphics g,int x1,int y1,int x2,int y2)
	{
		if (y1 == y2) {
			g.drawLine(x1,y1,x1+2,y2);
			for (int x=x1; x < x2; x += 4) g.drawLine(x,y1,x,y2);
		} else {
			g.drawLine(x1,y1,x2,y1+2);
			for (int y=y1; y < y2; y += 4) g.drawLine(x1,y,x2,y);
		}
	}

	/**
	 * For each stack, draws the x axis line and, at the first column, the y axis reaching one
	 * label height above the stack. Each later column gets a vertical grid line, CurX apart, when
	 * the grid is on.
	 */
	private void setXgrid(float xincur)
	{
		int k,l;
		float l1;

	if (DEBUG) System.out.println("width="+(size().width - S.fromRight)+",maxParms="+numColsX+",curX="+CurX);
		for (int ii=0; ii< stackCnt; ii++)
		{
			boolean first= true;

		    k= ii*S.graphHeight;
		    k= S.fromTop + S.graphHeight + k;
	
		    buffer.setColor(fontColor);
		    // The x axis runs one column width past the plot width.
		    buffer.drawLine(S.fromLeft,k,S.fromLeft+S.graphWidth+(int)CurX,k); // x axis line
	
		    buffer.setColor(gridColor);
		    l1=S.fromLeft; 

			if (DEBUG)  System.out.println("l1="+l1+",fromLeft="+S.fromLeft);
			for (int j=0; j< numColsX; j++)
			{
			    if (first)
			    {
				buffer.setColor(fontColor);
				first= false;

				l = S.windowHeight-S.fromBottom-ii*S.graphHeight;
				k = S.fromTop-Yfm.getHeight()+ii*S.graphHeight;
				buffer.drawLine((int)l1, l, (int)l1, k);	// y axis
				buffer.setColor(gridColor);
			    }
			    else
			    if (gridOn) buffer.drawLine((int)l1, S.windowHeight-S.fromBottom-ii*S.graphHeight,(int)l1,S.fromTop+ii*S.graphHeight);
	
			    if (DEBUG)  System.out.println("l="+j+",l1="+l1);
			    l1+= CurX;
			}

		}
	}

	/**
	 * Draws info text in the bottom strip over a background box. The box never gets narrower than
	 * the widest message drawn so far, so a shorter message fully covers a longer one. The
	 * baseline sits descent+2 pixels above y.
	 */
	public void drawString(Graphics g, String msg, int x, int y, FontMetrics fm)
	{
		int w= fm.stringWidth(msg);
		if (w>max_info_width) max_info_width= w;
		else w= max_info_width;
		int h= fm.getHeight();
		g.setColor(backColor);
		g.fillRect(x,y-fm.getHeight()-1,w,h);
		g.setColor(fontColor);
		g.drawString(msg,x,y-fm.getDescent()-2);
	}



	/*
	*
	* draw the x values, skipping a value equal to the previous one, and
	* register the clickable x values and graph titles
	*/

	private void setClickLabels(float xincur)
	{
		int k,l,yt,yTop,ix,yBot;
		String str1="";
		IMapArea iArea;
		boolean noPrint;
		int     xhilite = -1;	// user selected this tic mark
		float l1;

		if (hideXvalues) return;

		noPrint= cbPrint.getState();
		// The highlighted column is read before areas is cleared, so the highlight survives the
		// rebuild; x areas use their column number and title areas numColsX plus the stack index.
		if (activeArea >= 0) xhilite= ((IMapArea)areas.elementAt(activeArea)).xcol;
		areas.removeAllElements();
		if (noPrint) activeArea= -1;	// no areas are rebuilt under print colors
	
		l1= S.fromLeft;
		buffer.setFont(drawFont);

		buffer.setColor(fontColor);

		if (S.xTitle != null)
			buffer.drawString(S.xTitle,
				S.fromLeft+S.graphWidth - fm.stringWidth(S.xTitle) - 5,
				S.windowHeight - fm.getDescent() - 3);

		// Set hilight rectangle color by reversing existing colors
		Color imgColor = new Color(255 - hlColor.getRed(),
					   255 - hlColor.getGreen(),
					   255 - hlColor.getBlue());

		// erase the previous highlight rectangle
		if (last_w>=0 && activeAreaOnly ) {
			buffer.setXORMode(imgColor);
			buffer.drawRect(last_x, last_y, last_w, last_h);
			buffer.setPaintMode();
		}
		last_w=-1;
		// yt is the label baseline, yBot the top of the click box and yTop the top of the erased
		// strip.
		yt = S.windowHeight - fm.getDescent() - 3 - S.xTitleOffset;
		yBot = S.windowHeight - fm.getHeight() - 3 - S.xTitleOffset;
		yTop = yt-fm.getAscent();
		for (int j=0; j< numColsX; j++)
		{
			buffer.setFont(drawFont);
			buffer.setColor(fontColor);
			k= (int) l1;
			fm.stringWidth(xValues[j].value);
			buffer.drawLine(k,S.windowHeight-S.fromBottom,k,S.windowHeight-S.fromBottom+2);

			// A value equal to the previous drawn one is skipped, so "Jan,Jan,Feb" shows Jan once
			// and then Feb.
			if ( xValues[j].value.equals(str1) == false ) {

					buffer.setColor(backColor);
					buffer.fillRect(k,yTop,(int)CurX, fm.getHeight()-1);
					buffer.setColor(fontColor);
					buffer.drawString(xValues[j].value,k,yt);

				if ( clickX && noPrint==false )
				{
					l= (int)CurX - 1;
					// The last column gets no click area unless it is the only column.
					if (j!=(numColsX - 1) || j==0) {
						iArea= new IMapArea("x", j, xValues[j].value, 
					  		new Rectangle (k-1,yBot,l,fm.getHeight()+1));
						areas.addElement(iArea);
						if (j==xhilite) {
							buffer.setXORMode(imgColor);
							// The highlight spans from the plot top down to the bottom of the
							// label box, and last_* keep it for the next XOR erase.
							buffer.drawRect(last_x=k-1,last_y=S.fromTop,last_w=l,
							last_h=(yBot+fm.getHeight()+1)-S.fromTop);
							buffer.setPaintMode();
							if (xValues[j].info!=null) {
								drawString(buffer,xValues[j].info,S.fromLeft+1,S.windowHeight,fm);
							}
						} else {
							buffer.setColor(urlColor);
							buffer.drawRect(k-1,yBot, l, fm.getHeight()+1);
						}
					}
				} // end if clickX
				str1= xValues[j].value;
				
			} // end if  value
			l1+= CurX;
		}
		
		buffer.setFont(YdrawFont);

		for (int ji=0; ji< stackCnt; ji++)
		{
			buffer.setFont(YdrawFont);
			buffer.setColor(fontColor);

			if (graphTitles[ji].value.length() <= 0) continue;

			ix= Yfm.stringWidth(graphTitles[ji].value);

			// The title sits halfway down its stack's band, measured without the top margin.
			yt = (ji*S.graphHeight) + 
                      (S.graphHeight/2);

			buffer.drawString(graphTitles[ji].value, 4,
				yt+Yfm.getHeight());

			if (clickY && noPrint==false)
			{
				ix= yLabelMaxWidth+2+2;
				iArea= new IMapArea("y", numColsX+ji, graphTitles[ji].value,
				     new Rectangle (2,yt,ix,Yfm.getHeight()+1));
				areas.addElement(iArea);

				if (numColsX+ji== xhilite) {
					buffer.setXORMode(imgColor);
					buffer.drawRect(last_x=S.fromLeft-2,last_y=S.fromTop+ji*S.graphHeight+2,
						last_w=S.graphWidth+3,last_h=S.graphHeight);
					buffer.setPaintMode();

					buffer.setColor(hlColor);
					buffer.drawRect(2, yt+1, ix, Yfm.getHeight()+1);
					if (graphTitles[ji].info!=null) {
					  drawString(buffer,graphTitles[ji].info,S.fromLeft+1,S.windowHeight,fm); }
				} else {
					buffer.setColor(urlColor);
					buffer.drawRect(2, yt+1, ix, Yfm.getHeight()+1);
				}
			}
			
		}
		areas.trimToSize();
        }

	/**
	 * Tells whether graph j is hidden by an unchecked label checkbox. With one stack, only the
	 * graph's own checkbox counts. With several stacks, a graph without its own checkbox follows
	 * any unchecked checkbox of a graph with the same color, compared through Color.toString.
	 */
	private boolean skipGraph(int j)
	{
		if (stackCnt!=1) {
			// with stacks, an unchecked box hides every graph of its color
			String cl_str= G[j].graphColor.toString();
			boolean clear_flag= false;

			for (int jj=0; jj< numGraphs; jj++)
			{
				if ( G[jj].graphColor.toString().equals(cl_str) &&
					 G[jj].cbLabel!=null &&
					 G[jj].cbLabel.getState()==false ) {

					clear_flag=true;
					break;
				}
			}
			if (clear_flag) return true;
			else return false; 
		} else if (G[j].cbLabel!=null && G[j].cbLabel.getState()==false)
			return true;
		else return false;
	}




	/**
	 * Renders every visible graph into a new image the size of the plot. It first copies the grid
	 * from bufImage, shifted by the margins, so the series draw over it. Each graph's style comes
	 * from its own GraphType, else the Choice selection with dot size 4, else the default
	 * GraphType. Bars of graphs in one stack sit side by side using activeGraphs. paint pastes the
	 * result at the plot origin.
	 */
	private Image drawGraph(float CurX, float xinc_0)
	{
		int ik,mcnt=0, x1, x2;
		int			bufWidth, bufWidth2, stackOffset, graphTypeP10=0;
		int			graphType, k2;
		int t1,t2;

		t1=t2=0;
		Image	grImage = createImage( S.graphWidth + 5 + 5, S.graphsHeight );
		Graphics gr = grImage.getGraphics();
		gr.setFont(YdrawFont);

		gr.drawImage(bufImage,-1*S.fromLeft,-1*S.fromTop,this);

		// The log scale divides by log10(maxGraph). As minGraph is 0 there, calcStartY maps value v
		// to log10(v)/log10(maxGraph) of the plot height. For example, with maxGraph 10000 a value
		// of 100 lands halfway up.
		float log10 = ((float)(Math.log(S.maxGraph)/Math.log(10)));
		float logFlagCurY = S.maxGraph / log10;

		int[] activeGraphs = new int[stackCnt];	// graphs drawn so far per stack

			for (int ii=0; ii<stackCnt; ii++)
				activeGraphs[ii]=0;

		for (int j=0; j< numGraphs; j++)
		{
		    int stackNo = G[j].stackNo-1;


		    // Bar width
		    if (stackCnt==1) bufWidth = ((int) CurX/activeNumGraphs)-1;
		    else bufWidth = ((int) CurX/activeGraphsPerStack[stackNo])-1;

		    if (bufWidth<=0) bufWidth=1;

		    bufWidth2 = bufWidth + 1;

		    // A skipped graph jumps past the activeGraphs increment, so it takes no bar slot.
		    if (skipGraph(j)) continue;

		    gr.setColor(G[j].graphColor);
		    stackOffset = S.graphHeight*stackNo;

		    int graphOffset = 0;

		    // if this is a mixed graph then does it have is own offset
		    if (G[j].offset > 0) graphOffset = -G[j].offset;

		    // get graphType for this graph from whatever config ways
		    // of indication we are using

		    // can have configured graph type
		    if (G[j].graphType>=0) {
			// Tens digit picks the style and units digit the dot size.
			graphType= G[j].graphType/10;
			graphTypeP10= G[j].graphType%10;
		    } else
	    	    // can have selected graph type with apply
		    if (noStyles == false && (graphType= 
			chGraphType.getSelectedIndex()) >= 0)
			    graphTypeP10=4;
		    else // can have this graph use default graph type
		    {
			graphType= defaultGraphType/10;
			graphTypeP10= defaultGraphType%10;
		    }
			 
		    if (S.scaleXflag) 
		    {
			fPoint x, nx;
			mcnt = ((Vector)G[j].points).size();

			printVector((Vector)G[j].points);

			// Pixels per x unit; for example, a width of 400 over minX 0 and maxX 200 gives 2
			// pixels per unit.
			float w= (float)(S.graphWidth)/(S.maxX - S.minX);
			S.scaleX= w;
			int ii=mcnt-1;

			for (int i=0; i<= ii; i++)
			{
				x= (fPoint)((Vector)G[j].points).elementAt(i);
				x1=Math.round((x.x-S.minX )*S.scaleX);
				ik = calcStartY(logFlagCurY,x.y);

				// Style 4 fills a 3D bar from the value down to the baseline, but only for values
				// above the baseline.
				if ( graphType == 4) {
			    	    if (S.graphHeight > ik)
				         gr.fill3DRect(x1+bufWidth2*activeGraphs[stackNo]+1,
					 stackOffset+ik, bufWidth-1,
					 S.graphHeight-ik, true);
				    drawYvalue(gr,x.y, x1+bufWidth2*activeGraphs[stackNo]+1,
							 stackOffset+ik-1);
				} else if (graphType == 3) {
			    	    if ((t1=S.graphHeight-ik-1) > 0)
				        gr.drawRect(x1 + bufWidth2*activeGraphs[stackNo]+1,
					    stackOffset+ik, bufWidth-1,
					    S.graphHeight-ik-1);
				    drawYvalue(gr, x.y, x1+bufWidth2*activeGraphs[stackNo]+1, 
							stackOffset+ik-1);

				} else if (graphType == 6) {		// vertical bar chart
			    	    // Style 6 draws a 2-pixel-wide line per graph, shifted 2 pixels for each
			    	    // earlier graph in the stack.
			    	    gr.drawLine(x1+2*activeGraphs[stackNo],
				    	stackOffset+ik, 
					x1+2*activeGraphs[stackNo], stackOffset+S.graphHeight);
			    	    gr.drawLine(x1+2*activeGraphs[stackNo]+1,
				    	stackOffset+ik, 
					x1+2*activeGraphs[stackNo]+1, stackOffset+S.graphHeight);
					drawYvalue(gr, x.y, x1, (stackOffset+ik-1));

				} else {
				    if (graphType==0 || graphType==2 || graphType==5) {
				    	// The last point has no successor, so its segment has zero length.
				    	if (i< ii) {
		    		    		nx = (fPoint)((Vector)G[j].points).elementAt(i+1);
		    		    		x2 = Math.round((nx.x - S.minX )*S.scaleX)+graphOffset;
		    		    		k2 = calcStartY(logFlagCurY,nx.y);
				    	} else {
					    x2= x1; k2= ik;
				    	}

				    	// Style 5 steps: horizontal to the next x, then vertical to the next
				    	// value.
				    	if (graphType==5) {
						gr.drawLine(x1+graphOffset,stackOffset+ik+graphOffset,x2,
						    stackOffset+ik+graphOffset);
						gr.drawLine(x2, stackOffset+ik+graphOffset,x2, stackOffset+k2);
				        } else { gr.drawLine(x1+graphOffset,
						stackOffset+ik+graphOffset,x2,stackOffset+k2); }

						drawYvalue(gr, x.y, x1+graphOffset,
						stackOffset+ik+graphOffset-2);
				    }
				    if (graphType==1 || graphType==2) {

						// A dot size of 0 becomes 2, and sizes above 1 are centred on the point by
						// subtracting half the size.
						if (graphTypeP10==0) graphTypeP10=2;
						t1= x1 - (graphTypeP10>1 ? graphTypeP10/2 : 0)
										+ graphOffset;
						t2=stackOffset + ik - (graphTypeP10>1 ? graphTypeP10/2 : 0)
										+ graphOffset;

						gr.drawOval(t1,t2,graphTypeP10,graphTypeP10);
						if (graphType==1) drawYvalue(gr, x.y, x1+graphOffset, stackOffset+ik+graphOffset-2);
				    }
				}
			}
		    } else {
			mcnt= G[j].numValues;
    			
			for (int mj = 0; mj < mcnt; mj++)
			{
			    x1= Math.round( mj * CurX );
			    float c= G[j].yData[mj];
			    ik = calcStartY(logFlagCurY,c);

			    if (graphType== 4) {
			      if (S.graphHeight > ik) 
			         gr.fill3DRect(x1+bufWidth2*activeGraphs[stackNo]+1, 
					stackOffset+ik, bufWidth-1,  S.graphHeight-ik, true);
			      drawYvalue(gr, c, x1+bufWidth2*activeGraphs[stackNo]+1, 
					stackOffset+ik-1);
			    } else if (graphType == 3) {
				if ((t1=S.graphHeight-ik-1) > 0)
				    gr.drawRect(x1+bufWidth2*activeGraphs[stackNo]+1,
		    			stackOffset+ik, bufWidth-1, S.graphHeight-ik-1);
			        drawYvalue(gr, c, x1+bufWidth2*activeGraphs[stackNo]+1,
					stackOffset+ik-1);
			    } else if (graphType==6) {
					// vertical bar chart
			    	gr.drawLine(x1+2*activeGraphs[stackNo],
					    stackOffset+ik, 
					    x1+2*activeGraphs[stackNo],stackOffset+S.graphHeight);

			    	gr.drawLine(x1+2*activeGraphs[stackNo]+1,
					    stackOffset+ik, 
					    x1+2*activeGraphs[stackNo]+1,stackOffset+S.graphHeight);
				drawYvalue(gr, c, x1, (stackOffset+ik-1));

			    } else {
			    	// Lines need a next value, so for styles 0, 2 and 5 the last value gets no
			    	// segment and no printed value.
			    	if ((graphType ==0 || graphType==2 || graphType==5) && mj+1<mcnt) {
					x2= Math.round( (mj+1) * CurX )+graphOffset;
					k2=calcStartY(logFlagCurY,G[j].yData[mj+1]);

		    		  if (graphType==5) {
					gr.drawLine(x1+graphOffset,stackOffset+ik+graphOffset,
					    x2,stackOffset+ik+graphOffset);
					gr.drawLine(x2, stackOffset+ik+graphOffset,x2, stackOffset+k2);
				    } else { gr.drawLine(x1+graphOffset,stackOffset+
					ik+graphOffset,x2,stackOffset+k2); }

					drawYvalue(gr, c, x1+graphOffset,stackOffset+
								ik+graphOffset-2);
		    		}

			    	if (graphType==1 || graphType==2) {

					if (graphTypeP10==0) graphTypeP10=2;
					t1= x1-(graphTypeP10>1 ? graphTypeP10/2 : 0) +graphOffset;
					t2= stackOffset+ik-(graphTypeP10>1 ? graphTypeP10/2 : 0) +graphOffset;

					gr.drawOval(t1,t2,graphTypeP10,graphTypeP10);

				if (graphType==1) drawYvalue(gr, c, x1+graphOffset, 
					stackOffset+ik+graphOffset-2);
			   	}
			    } 
			} // end end mj
		}
		// Advances this stack's bar slot for the next drawn graph.
		activeGraphs[stackNo]++;
	}// end for
	areas.trimToSize();
	gr.dispose();
	return grImage;
}

	/**
	 * Maps a value to a y offset inside a stack, with 0 at the stack top and graphHeight at the
	 * baseline. Linear: with graphHeight 200, topSpace 14 and range 0 to 100, CurY is 1.86 and 50
	 * lands at 107. Log: the height fraction is log10(v)/log10(maxGraph), so 100 under a top of
	 * 10000 also lands at 107.
	 */
	private int	calcStartY(float logFlagCurY, float val2)
	{
		int	retval;

		if (logY==1 || logYflag)
		{
			// log10 of 1 is 0, which would put 1 on the baseline with 0, so 1 is drawn as 1.5.
			if (val2 == 1) val2 = 1.5f;
			if (val2 == 0) retval = Math.round(S.graphHeight);
			else retval = Math.round(S.graphHeight -
				(((float)(Math.log(val2 - S.minGraph)/Math.log(10) )) *
					logFlagCurY * CurY) );
		} else	retval = Math.round( S.graphHeight -
		   		(  (val2 - S.minGraph) *CurY) );
		return retval;
	}

	/**
	 * Prints the value just above the given point when showYvalues is 1 or the Y values checkbox
	 * is checked.
	 */
	private void drawYvalue(Graphics gr, float val, int x1, int y)
	{
            String CurVal;

            if (showYvalues == 1 || cbYvalues.getState()) {
               CurVal = roundValue(val, decimalsY);
               gr.drawString(CurVal, x1, y-1);
	    }
	}


    	/**
    	 * Formats val with frac decimals, dropping an all-zero fraction. For example, 3.14159 with
    	 * 2 gives "3.14", 12 with 1 gives "12", and 0.05 with 2 gives ".05". frac -1 uses Float's
    	 * own text. Trailing 000000 becomes "M" and trailing 000 becomes "K", so 15000 gives
    	 * "15K". A negative value gets "-" in front.
    	 */
    	private String roundValue(float val, int frac)
	{
		int k;
		String str0 = "",str1;
		// Eleven zeros, which bounds frac to at most 11.
		String zeroPadding="00000000000";

		if (val<0) { val = -val;
			str0= "-";
		}

		if (frac == -1)
		{
			str1= String.valueOf(val);
			if ((k=str1.indexOf('.')) >= 0)
			{
				if (str1.substring(k+1).equals(
					zeroPadding.substring(0,str1.length()-k-1)))
					str1= str1.substring(0,k);
			}
		} else
		{
			if (frac > 0) val *= (float)Math.pow(10,frac);
			if ((k=Math.round(val)) == 0) str1= "0";
			else {
				str1= String.valueOf(k);
				while (str1.length() < frac) str1= "0"+str1;
				k= str1.length()-frac;
				if (str1.substring(k).equals(
					zeroPadding.substring(0,frac)))
					str1= str1.substring(0,k);
				else str1= str1.substring(0,k)+"."+str1.substring(k);
			}
		}
		k=str1.length();
		if (k >= 6 && str1.substring(k-6).equals(zeroPadding.substring(0,6)))
			str1= str1.substring(0,k-6)+"M";
		else
		if (k >= 3 && str1.substring(k-3).equals(zeroPadding.substring(0,3)))
			str1= str1.substring(0,k-3)+"K";
		return str0+str1;
	}

	/**
	 * Fills the four margins and the plot area with the background color before a full redraw.
	 */
	private void clearAll()
	{
		buffer.setColor(backColor);
    		buffer.fillRect(0, S.fromTop + S.graphsHeight, size().width, S.windowHeight - (S.fromTop + S.graphsHeight));		// bot
		// Fill up the graph/Yaxis overlap gap
    		buffer.fillRect(0, 5, S.fromLeft, S.windowHeight);		// left
    		buffer.fillRect(0, 0, S.windowWidth, S.fromTop);		// top
    		buffer.fillRect(S.fromLeft + S.graphWidth, 0, size().width - (S.fromLeft + S.graphWidth), S.windowHeight);		// right
		buffer.setColor(backColor);	
    		buffer.fillRect(S.fromLeft, S.fromTop,S.graphWidth, S.graphsHeight);
	}


	/**
	 * A hover-only paint just redraws labels and highlight. A full paint runs init2, clears, draws
	 * the axes and grid, and adds labels. It then draws the graph image, which must come after the
	 * grid because drawGraph copies the grid from bufImage. Both modes end by copying bufImage to
	 * the screen.
	 */
	public void paint(Graphics g)
	{
		if (!error)
		{
		buffer.setFont(drawFont);
		buffer.setColor(backColor);
	
		float Curx= 0;
		int fontYpos= S.fromTop + (fm.getAscent() -3)/2 -1;

		if (activeAreaOnly==true)
		{
			setClickLabels(Curx);
			activeAreaOnly=false;

		} else {
			init2();
			clearAll();
			setYaxis(fontYpos);
			setXgrid(Curx);
			clear1Line();
			setClickLabels(Curx);

			Image grImage= drawGraph(CurX, Curx);
			buffer.drawImage(grImage,S.fromLeft,S.fromTop,this);
			grImage.flush();
		}
		}

		g.drawImage(bufImage, 0, 0, this);
	}


	 /**
	  * Repaints in hover-only mode when the area under the mouse changes or the mouse leaves all
	  * areas. It also writes status text: the statusInfo prefix with the x or y label, or else the
	  * matching URL prefix joined with the area value.
	  */
	 public boolean mouseMove(Event e, int x,int y)
	 {
		 int last_aArea= activeArea;
		 int aArea= findArea(x,y);

		 if (aArea>=0)
		 {
		 	if (aArea != last_aArea)
			{
				activeArea= aArea;
				activeAreaOnly= true;
				repaint();
			}

			IMapArea ar= (IMapArea)areas.elementAt(aArea);
			int c;
			if (ar.value.substring(0,1).equals("x")) c=1;
			else c=2;

			if (statusInfo[0] != null)
			{
				String info= statusInfo[0]+" ("+statusInfo[c]+ar.value.substring(1)+")";

				getAppletContext().showStatus(info);
			} else if (c==1 && defaultURLX!=null)
			{
				getAppletContext().showStatus(" "+defaultURLX+ar.value);
			} else if (c==2 && defaultURLY!=null)
				getAppletContext().showStatus(" "+defaultURLY+ar.value);

		 } else {
			if (last_aArea>=0) {
				activeArea=-1;
				activeAreaOnly= true;
				repaint();
			}
		 }
 		return true;
 	}

	/**
	 * Searches from the last-added area back, so where areas overlap the later one wins; returns
	 * -1 when none contains the point.
	 */
	public int findArea(int x, int y)
	{
	IMapArea a;

		int j;	
		j= areas.size()-1;
		for (int i=j; i>=0; i--)
		{
			a=(IMapArea)areas.elementAt(i);
			if (a.inside(x,y))
			{
				return i;
			}
		}
		return -1;
	}

	/**
	 * Picks the URL prefix by the first character of the area's value, x or y.
	 */
	public String findUrl(IMapArea ar)
	{
		if (ar.value.substring(0,1).equals("x"))
			return defaultURLX;
		else
		if (ar.value.substring(0,1).equals("y"))
			return defaultURLY;
		else
			return null;
	}

	/**
	 * Uses the area chosen by the last mouseMove, not the click position. It joins the prefix and
	 * the value, turns spaces into '+', resolves the result against the document base and opens it
	 * in urlTarget or "_self".
	 */
	public	boolean		mouseDown(Event e, int x, int y)
	{
		if (activeArea >= 0)
		{
			IMapArea ar= (IMapArea) areas.elementAt(activeArea);
			String url= findUrl(ar);
			if (url!= null)
			{
				String url_str= url + ar.value;
				url_str= url_str.replace(' ','+');
				if (DEBUG) System.out.println ("mouseDown="+activeArea+",URL="+url_str);

				URL iURL= null;
				try { iURL= new URL(getDocumentBase(),url_str); }
					catch(MalformedURLException ignore) {};

				if(URLTarget!=null) 
				{
					getAppletContext().showDocument(iURL, URLTarget);
				} else {
					getAppletContext().showDocument(iURL, "_self");
				}
			}
		}
		return true;
	}

    public String getAppletInfo() {
        return "EXMP RASAgent " + "rasstat" + " viewer";
    }

    /**
     * Sends repaints straight to paint, which covers the whole area from bufImage.
     */
    public void update(Graphics g)
    {
	paint(g);
    }

	Panel panel1 = new Panel();
	Choice chGraphType = new Choice();
	Checkbox cbPrint = new Checkbox();
	Checkbox cbYvalues = new Checkbox();
	Checkbox cblogY = new Checkbox();

	/**
	 * Routes control events to their handlers; any label checkbox forces a full repaint so
	 * skipGraph sees the new state.
	 */
	class SymItem implements java.awt.event.ItemListener
	{
		public void itemStateChanged(java.awt.event.ItemEvent event)
		{
			Object object = event.getSource();
			if (object == chGraphType)
				chGraphType_ItemStateChanged(event);
			else if (object == cbPrint)
				cbPrint_ItemStateChanged(event);
			else if (object == cbYvalues)
				cbYvalues_ItemStateChanged(event);
			else if (object == cblogY)
				cblogY_ItemStateChanged(event);

		for (int ii=0; ii<numGraphs; ii++)
		{
			if (G[ii].cbLabel!=null && object == G[ii].cbLabel ) {
				activeAreaOnly= false; repaint(); return; }
		}
			
		}
	}

	void chGraphType_ItemStateChanged(java.awt.event.ItemEvent event) {
		//Mark that we want to repaint everything
		activeAreaOnly = false;
		repaint();
	}

	Color reverseColor(Color c) {
		return new Color(255 - c.getRed(),255 - c.getGreen(), 255 - c.getBlue());
	}

	int totColor(Color c) {
		return c.getRed() + c.getGreen() + c.getBlue();
	}

	/**
	 * Inverts the text, background, grid and highlight colors each time it toggles; two toggles
	 * restore them because 255-(255-c) is c. Graph colors stay unchanged.
	 */
	void cbPrint_ItemStateChanged(java.awt.event.ItemEvent event) {

		fontColor = reverseColor(fontColor);
		backColor = reverseColor(backColor);
		gridColor = reverseColor(gridColor);
		hlColor = reverseColor(hlColor);
		panel1.setBackground(backColor);

		cbPrint.setForeground(fontColor);
		cbPrint.setBackground(backColor);
		cbYvalues.setForeground(fontColor);
		cbYvalues.setBackground(backColor);
		cblogY.setForeground(fontColor);
		cblogY.setBackground(backColor);

		for (int ii=0; ii<numGraphs; ii++)
		 if (G[ii].cbLabel!=null)
			 totColor(G[ii].graphColor);
		//Mark that we want to repaint everything
		activeAreaOnly = false;
		repaint();
	}

	void cbYvalues_ItemStateChanged(java.awt.event.ItemEvent event) {
		//Mark that we want to repaint everything
		activeAreaOnly = false;
		repaint();
	}

	void cblogY_ItemStateChanged(java.awt.event.ItemEvent event) {
		// logYflag is read by init2, setYaxis and calcStartY during the full repaint this
		// triggers.
		logYflag = cblogY.getState();
		//Mark that we want to repaint everything
		activeAreaOnly = false;
		repaint();
	}

	/**
	 * Splits on commas and parses each token as an integer into p in order; "10,20,30" fills
	 * p[0..2]. An empty token, such as after a trailing comma, makes parseInt throw, and p must
	 * have room for every token.
	 */
	public	int[]	parseData(String str, int[] p) 
	{
		int i=0;
		int begIndex;		// starting index of current word in str
		int endIndex;		// ending index
				
		begIndex = 0;
		// begIndex is where the token will begin

		while (begIndex <= str.length()) {
			endIndex= str.indexOf (',', begIndex);
			if (endIndex < 0) endIndex = str.length();
			// find endIndex.
			p[i] = Integer.parseInt(str.substring(begIndex, endIndex));
			begIndex= endIndex + 1;
			i++;
		}
		return p;
	}

	/**
	 * Splits on commas into successive entries of p and leaves the token count in stringArraySize.
	 */
	public	String[]	parseData(String str, String[] p) 
	{
		int i=0;
		int begIndex;		// starting index of current word in str
		int endIndex;		// ending index
				
		begIndex = 0;
		// begIndex is where the token will begin

		while (begIndex <= str.length()) {
			endIndex= str.indexOf (',', begIndex);
			if (endIndex < 0) endIndex = str.length();
			// find endIndex.
			p[i] = str.substring(begIndex, endIndex);
			begIndex= endIndex + 1;
			i++;
		}
		stringArraySize= i;
		return p;
	}

	/**
	 * Accepts a color name in any case, or else an "r,g,b" triple of integers.
	 */
	public	Color	parseColor(String str) 
	{
	int p[];
	Color color1;

		if (str.equalsIgnoreCase("red")) color1= new Color(250,0,0);
		else if (str.equalsIgnoreCase("green")) color1= new Color(0,250,0);
			else if (str.equalsIgnoreCase("black")) color1= new Color(0,0,0);
			else if (str.equalsIgnoreCase("blue")) color1= new Color(100,130,255);
			else if (str.equalsIgnoreCase("magenta")) color1= Color.magenta;
			else if (str.equalsIgnoreCase("orange")) color1 = Color.orange;
			else if (str.equalsIgnoreCase("lightGray")) color1 = Color.lightGray;
			else if (str.equalsIgnoreCase("darkGray")) color1 = new Color(70,70,70);
			else if (str.equalsIgnoreCase("gray")) color1 = Color.gray;
			else if (str.equalsIgnoreCase("cyan")) color1 = Color.cyan;
			else if (str.equalsIgnoreCase("yellow")) color1 = Color.yellow;
			else if (str.equalsIgnoreCase("white")) color1 = Color.white;
			else if (str.equalsIgnoreCase("sun")) color1 = new Color(102,102,153);
			else if (str.equalsIgnoreCase("pink")) color1 = new Color(241,200,200);
			else if (str.equalsIgnoreCase("purple")) color1 = new Color(255,0,255);
		else { p= parseData(str, new int[3] );
		       color1= new Color(p[0],p[1],p[2]);
		}
		return color1;
	}

	/**
	 * Count of entries filled by the latest array parseData call; callers read it right after the
	 * call.
	 */
	int	stringArraySize;

	/**
	 * Tokens are positional values or "index=value" pairs, so "1,2,5=7" sets p[0]=1, p[1]=2 and
	 * p[5]=7, with stringArraySize 6. An unparsable value is stored as 0.
	 */
	public	float[]	parseData(String str, float[] p) 
	{
		int i=0;
		int begIndex;		// starting index of current word in str
		int endIndex;		// ending index
				
		stringArraySize= 0;
		begIndex = 0;
		// begIndex is where the token will begin

		while (begIndex <= str.length()) {
	        	String token; // the current word
			endIndex= str.indexOf (',', begIndex);
			if (endIndex < 0) endIndex = str.length();
			// find endIndex.
			token= str.substring(begIndex, endIndex);
			int j;
			int z0= token.indexOf("=");
			// a token may be "index=value" or just "value"
			if (z0 > 0) {
				j= Integer.valueOf(token.substring(0,z0));
				if ( j >= stringArraySize) stringArraySize= j+1; } 
			else {
				j=i;
				i++;
				stringArraySize=i;
			}

			try { p[j]= Float.valueOf(token.substring(z0+1)); }
			catch(Exception ignore) {
				p[j]= 0;
			}
			begIndex= endIndex + 1;
		}
		return p;
	}

	/**
	 * Splits the parameter at its first '=' into text and info; a string starting with '=' stays
	 * whole. Callers check that the parameter exists first.
	 */
	public Value2 getParameter(String name, Value2 value)
	{
		String str= getParameter(name);
	
		int i1= str.indexOf("=");
		if (i1 > 0)
		{
			value.value= str.substring(0, i1);
			value.info= str.substring(i1+1);
		} else {
			value.value= str;
			value.info= null;
		}
		return value;
	}

	/**
	 * Splits each comma token at its first '=' into value and info, filling the preallocated
	 * entries of v in order.
	 */
	public Value2[] parseData(String str, Value2[] v)
	{
		int i=0;
		int begIndex;		// starting index of current word in str
		int endIndex;		// ending index
				
		begIndex = 0;

		// begIndex is where the token will begin

		while (begIndex <= str.length()) {
	        	String token; // the current word
			endIndex= str.indexOf (',', begIndex);
			if (endIndex < 0) endIndex = str.length();
			token= str.substring(begIndex, endIndex);
			int i1= token.indexOf("=");
			if (i1 > 0)
			{
				v[i].value= token.substring(0, i1);
				v[i].info= token.substring(i1+1);
			} else {
				v[i].value= token;
				v[i].info= null;
			}
			begIndex= endIndex + 1;
			i++;
		}
		stringArraySize= i;
		return v;
	}


        /**
         * Only "x=y" tokens become points, so "0=5,10=7" adds (0,5) and (10,7); other tokens and
         * unparsable pairs are dropped.
         */
        public Vector   parseData(String str, Vector  v) 
	{
		int i=0;
		int begIndex;		// starting index of current word in str
		int endIndex;		// ending index
				
		begIndex = 0;
		float f1=0,f2=0;

		// begIndex is where the token will begin

		while (begIndex <= str.length()) {
	        	String token; // the current word
			endIndex= str.indexOf (',', begIndex);
			if (endIndex < 0) endIndex = str.length();
			// find endIndex.
			token= str.substring(begIndex, endIndex);
			int i1= token.indexOf("=");
			if (i1 >= 0) {
				try { f1= Float.valueOf(token.substring(0,i1));
				      f2= Float.valueOf(token.substring(i1+1));
				      v.addElement(new fPoint(f1,f2));
				} catch (Exception ignore) {}
			}
			begIndex= endIndex + 1;
			i++;
		}
		return v;
	}

	/**
	 * 0 when the parameter is missing or not an integer.
	 */
	public int intParameter(String name)
	{
		int ret= 0;
		try {
			if (getParameter(name) != null)
				ret= Integer.parseInt(getParameter(name));
		} catch(Exception ignore) {ret= 0;};
		return ret;
	}
		
	/**
	 * def when the parameter is missing or not an integer.
	 */
	public int intParameter(String name, int def)
	{
		int ret= def;
		try {
			if (getParameter(name) != null)
				ret= Integer.parseInt(getParameter(name));
		} catch(Exception ignore) {ret= def;};
		return ret;
	}

	/**
	 * "false" or "0" in any case gives false, any other present value true, and a missing
	 * parameter the default.
	 */
	public boolean boolParameter(String name, boolean onOff)
	{
		boolean ret= onOff;
		try {
			if (getParameter(name) != null)
			{
				String str= getParameter(name);
				if (str.equalsIgnoreCase("false") || str.equalsIgnoreCase("0"))
					ret=false;
				else
					ret=true;
			}
		} catch(Exception ignore) {ret= onOff;};
		return ret;
	}

		/**
		 * Grabs the pixels of img and redraws each one as a tiny rectangle rotated 90 degrees
		 * counterclockwise, with the source's top row becoming the left column read upward. A
		 * failed grab exits the process.
		 */
		public void rotateAndDraw(Graphics g, Image img, int x, int y) {

		int width= img.getWidth(this);
		int height= img.getHeight(this);
		int[] pixels = new int[width*height];

		ColorModel cm = ColorModel.getRGBdefault();

		try {
		    PixelGrabber pg = new PixelGrabber(img, 0, 0, width,height, pixels,0,width);
		    pg.grabPixels();
		    if ((pg.status() & ImageObserver.ABORT) != 0) {
			System.err.println("Error while fetching image");
			System.exit(1);
		    }
		} catch (Exception e) {
		    e.printStackTrace();
		    System.exit(1);
		}

		for (int i=0; i<width; i++) {
			for (int j=0; j<height; j++) {
				int value =  pixels[j*width+i];
				g.setColor(new Color(cm.getRed(value),cm.getGreen(value),cm.getBlue(value)));
				g.drawRect(x+j,y+height-i, 1,1);
		   	}
		 }
	  }


	private void printVector(Vector a)
	{
		int j= a.size()-1;
		for(int i=0; i<=j; i++)
		{
			fPoint x=(fPoint)a.elementAt(i);
		}
		
	}

}
