/*
 * Holds the log graph's display settings, read once when the class loads, and passes row data and
 * a row painter to its parent group. One boolean says whether the graph is inverted on selected
 * lines. Two limits cap the refs width in pixels and the rename text length in characters.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescI;

import java.util.List;

public class GraphLayout extends AbstractRowGroup {

   private static final boolean invertGraphForSelectedLines;
   static final int maxRefsLength;
   static final int maxRenameTextLength;

    public GraphLayout(List list, Row row) {
        super(list, row);
    }

    static boolean isInvertGraphForSelectedLines() {
      return invertGraphForSelectedLines;
   }

   static {
      // The dotted key is read first. If it is absent, the hyphenated key gives the default, and
      // if both are absent the result is false.
      invertGraphForSelectedLines = SystemProps.getBooleanProperty("log.invertGraphForSelectedLines", SystemProps.getBooleanProperty("log.invert-graph-for-selected-lines", false));
      // The refs limit is read from the property object for "log.graph.maxRefsLength", whose
      // declared default is 200 pixels.
      maxRefsLength = new @QPropDescI(
         key = "log.graph.maxRefsLength",
         def = 200,
         desc = "Use this system property to specify the maximum horizontal space (in pixels) which may be occupied by refs in the Log graph. If there are more refs than maximum available space, display will be truncated by an 'N refs' box."
      ) MaxRefsLengthProp().getValue();
      // The rename limit comes from "log.graph.maxRenameTextLength", whose declared default is 30
      // characters.
      maxRenameTextLength = new @QPropDescI(
         key = "log.graph.maxRenameTextLength",
         def = 30,
         desc = "Use this system property to specify the maximum length (in characters) which may be used to denote renames. If the default rename text will exceed this limit, a shortened version of the rename text will be displayed."
      ) MaxRenameLengthProp().getValue();
   }
}
