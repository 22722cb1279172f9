class Screen {  // container for screen
 int fromTop;
 int fromBottom;
 int fromLeft;     // leave space for y-axis labels
 int fromRight;   // leave space for graph title
 int xTitleOffset;

 int graphWidth;
 int graphsHeight;     // total height of graphing window
 int graphHeight;
 int windowHeight;
 int windowWidth;
 int vertSpace;
 int topSpace = 10;   // top margin
 int horiSpace;


 /**
  * Whole-number bounds, while maxGraph and minGraph are floats, so copying those here needs a
  * cast.
  */
 int minY;
 int maxY; // calculated for optimizing y-axis scale
 /**
  * All three flags start false.
  */
 boolean minYflag = false;
 boolean maxYflag = false;
 int minX; // from this value on data is plotted, if initialized
 int maxX; // up until (including) this value.
 float scaleX;
 boolean scaleXflag = false;
 float maxGraph; // highest y value in a set
 float maxGraphInit;
 float minGraph; // lowest y value in a set
 String xTitle;
}
