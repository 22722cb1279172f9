import java.awt.Checkbox;
import java.awt.Color;

class Graph {  // container for datasets
 Color graphColor;        // color of graph
 /**
  * Fixed at 200 entries for every Graph, so storing more values needs a larger array.
  */
 float yData[] = new float[200]; // source data
 int numValues;
 int graphType;
 /**
  * Typed Object, so users must cast it back.
  */
 Object points;           // source data turned into points
 int offset;              // offset in source data, used to create buffer
 Checkbox cbLabel;        // check box label for graph
 String panelLabel;       // text label for graph
 int stackNo;             // order in which datasets are read
 boolean initActive;      // if active before first color palette assignment
}
