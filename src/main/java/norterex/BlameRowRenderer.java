/*
 * Graph column cell for the blame list: it paints each row's name as plain text, and shows a grey
 * placeholder while the name has not been loaded. Its colour scheme is the provider given at
 * construction. The superclass hooks paintContent and getPaths forward to paintRow and childrenOf,
 * and childrenOf reports no child paths.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class BlameRowRenderer extends RenameLabelCell {
  final GraphColorProvider rowModel;
  final BlameViewer owner;

  BlameRowRenderer (BlameViewer owner,RefPairSource childrenSource,CommentProvider commentProvider,GraphColorSource graphColors,GraphColorProvider rowModel) {
    super(childrenSource,commentProvider,graphColors);
    this.owner= owner;
    this.rowModel= rowModel;
  }

  protected void paintRow(AbstractNode context,int x,int y,int width,int height,org.eclipse.swt.graphics.GC gc,Color foreground,Color background,Display display,PaintState paintState,ColumnProvider columnProvider,Event event) {
    String name= context.getName();

    // A null name means the row's details have not been fetched yet; the viewer's visible-range
    // listener loads them and then redraws.
    if (name==null) { // details not loaded yet
      gc.setForeground(UiThread.getEventQueue().getColor(RgbColor.GRAY));
      gc.drawText("Loading ...",x,y);
      return;
    }

    if (width<=0) {
      return;
    }

    gc.setForeground(foreground);
    // Names are cut to at most width characters; e.g. width 5 turns "refactor" into "refac".
    String value= name.length()>width ? name.substring(0,width) : name;

    gc.drawText(value,x,y);
  }

  protected @Nullable
  List childrenOf(AbstractNode context) {
    return null;
  }

  public @NotNull
  CommitGraphColorScheme getColorScheme() {
    CommitGraphColorScheme var= rowModel;
    if (var==null) {
      // Keeps the @NotNull contract of this method if the provider was constructed as null.
      throw new IllegalStateException(String.format("@NotNull method must not return null"));
    }

    return var;
  }

  protected @Nullable
  List getPaths(GraphNode5 g) {
    return childrenOf((AbstractNode)g);
  }

  protected void paintContent(GraphNode5 g,int x,int y,int width,int height,org.eclipse.swt.graphics.GC gc,Color foreground,Color background,Display display,PaintState state,ColumnProvider columnProvider,Event event) {
    paintRow((AbstractNode)g,x,y,width,height,gc,foreground,background,display,state,columnProvider,event);
  }
}
