/*
 * Renders rows of the blame list in the viewer's tree. Graph rows (AbstractNode) are drawn by the
 * wrapped GraphLayout. Revision header rows (ValueWrapper) are drawn here as a bold file name,
 * with an in-progress suffix while the viewer is busy and the header is the current blame anchor.
 * Measuring first filters the grid down to graph rows and hands the delegate a dense ListRowRange,
 * while drawing hands it an OffsetRowRange view over the same grid. The normal and bold fonts are
 * built lazily from the tree control's font on first use and then reused.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;

class BlameCellPainter implements CellRenderer {
  /**
   * Built on the first draw of a graph row from the tree control's first FontData with style NONE,
   * and null until then.
   */
  private Font normalFont;
  /**
   * Built on the first draw of a header row, in the same way but with style BOLD.
   */
  private Font boldFont;
  final GraphLayout delegate;
  final BlameViewer owner;

  BlameCellPainter (BlameViewer owner,GraphLayout delegate) {
    this.owner= owner;
    this.delegate= delegate;
  }

  /**
   * Collects graph rows from index getFirstRowIndex() to getLastRowIndex() inclusive, skipping header
   * rows, and measures them as one dense range.
   */
  public int measure(CellGrid cells,int capacity,int index,boolean highDetail,org.eclipse.swt.graphics.GC gc,Display display,Event event) {
    // Header rows are dropped, so indices in the list no longer match grid indices; e.g. grid rows
    // header, A, B give list rows A at 0 and B at 1.
    List rows= new ArrayList();
    int i= cells.getFirstRowIndex();
    int j= cells.getLastRowIndex();

    for (int x= i; x<=j; x++) {
      KeyedNode item= cells.getRow(x);

      if (item instanceof AbstractNode) {
        AbstractNode row= (AbstractNode)item;
        rows.add(row);
      }
    }

    return delegate.measure(new ListRowRange(this,rows),capacity,index,highDetail,gc,display,event);
  }

  public void drawCell(KeyedNode group,CellGrid output,int capacity,int index,int pixelY,int width,boolean focused,boolean selected,boolean oddItem,Color foreground,Color background,Color highlight,Color muted,org.eclipse.swt.graphics.GC gc,Display display,Event event) {
    if (group instanceof AbstractNode) {
      AbstractNode element= (AbstractNode)group;
      Color postfix;

      if (normalFont==null) {
        FontData fontData= owner.treeView.getControl().getFont().getFontData()[0];
        normalFont= UiThread.getEventQueue().getFont(new FontData(fontData.getName(),fontData.getHeight(),SWT.NONE));
      }

      gc.setFont(normalFont);

      if (element instanceof DetailsNode) {
        // A details row whose details model is still null gets the background colour as the
        // delegate's foreground, so its text blends in until details exist.
        postfix= ((DetailsNode)element).getDetailsModel()!=null ? foreground : background;
      }
      else {
        postfix= foreground;
      }

      delegate.drawCell(element,new OffsetRowRange(this,output),capacity,index,pixelY,width,focused,true,oddItem,postfix,background,highlight,muted,gc,display,event);

    }
    else if (group instanceof ValueWrapper) { // a ValueWrapper
      {
        if (boldFont==null) {
          FontData fontData= owner.treeView.getControl().getFont().getFontData()[0];
          boldFont= UiThread.getEventQueue().getFont(new FontData(fontData.getName(),fontData.getHeight(),SWT.BOLD));
        }

        gc.setFont(boldFont);
      }

      ValueWrapper groupref= (ValueWrapper)group;
      ChainLink revision= groupref.getCurrentValue();

      AnchoredValue fv= owner.model.getBlameFile();
      ChainLink headRet= (fv!=null ? fv.getAnchor() : null);
      String postfixx= "";
      // The suffix appears only while owner.inProgress is set and this header's revision equals
      // the anchor of the current blame file; with no blame file there is no anchor to match.
      if (owner.inProgress && Objects.equals(revision,headRet)) {
        postfixx= " ("+ DialogStrings.appendEllipsis("in progress")+")";
      }

      String message= revision.getPath().getName()+postfixx;
      gc.setForeground(foreground);
      gc.drawText(message,3,index);
    }
  }

  public void dispose() {}

  /**
   * Clicks on header rows are ignored; only graph rows reach the delegate.
   */
  public void handleClick(@NotNull KeyedNode data,int x,@NotNull TextAttributes attributes) {
    if (data instanceof AbstractNode) {
      delegate.handleClick((AbstractNode)data,x,attributes);
    }
  }

  public void appendText(@NotNull KeyedNode wrapper,StringBuilder shared) {
    // Text export for rows is routed to Checks.unsupported instead of producing text.
    Checks.unsupported();
  }
}
