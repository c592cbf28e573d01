/*
 * Paints a grid column with one short label per commit row, built from the first character of each
 * word of a full label that subclasses supply. Measuring and painting share the same abbreviation
 * step, so the measured width matches the drawn text. measure runs over every row of the grid and
 * keeps the widest abbreviated label. paint draws the abbreviated label for one row and
 * right-aligns it in its cell. appendText adds the full label, not the abbreviation.
 */
package norterex;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbbreviatingLabelPainter extends Row {

   /**
    * Returns the full label for a row, or null when the row gets no label; previousNode is null
    * when measuring or when there is no earlier row.
    */
   @Nullable
   protected abstract String getLabel(@NotNull AbstractCommitNode node, @Nullable AbstractCommitNode previousNode);

   protected AbbreviatingLabelPainter() {
   }

   @Override
   @NotNull
   protected RowSize measure(@NotNull CellGrid cellGrid, int columnIndex, boolean force, GC gc, Display display, Event event) {
      // A set holds each distinct label once, so each text is measured only once however many rows
      // share it.
      Set labels = new HashSet();

      String authorLabel;
      for(int startLevel = 0; startLevel < cellGrid.getSize(); ++startLevel) {
         AbstractCommitNode node = (AbstractCommitNode)cellGrid.getRow(startLevel);
         if (node != null) {
            // Measures with no previous node, so the label used for sizing never depends on the
            // row above.
            authorLabel = this.getLabel(node, (AbstractCommitNode)null);
            if (authorLabel != null) {
               labels.add(authorLabel);
            }
         }
      }

      // With an empty grid or no labels the width stays 0.
      int maxWidth = 0;
      Iterator iterator = labels.iterator();

      while(iterator.hasNext()) {
         authorLabel = (String)iterator.next();
         // Labels are measured after abbreviation, because the abbreviated text is what drawLabel
         // paints.
         maxWidth = Math.max(maxWidth, gc.textExtent(this.abbreviate(authorLabel)).x);
      }

      return new RowSize(maxWidth);
   }

   protected void drawLabel(AbstractCommitNode node, @NotNull CellGrid cellGrid, int columnIndex, int x, int y, int width, int height, int rowIndex, boolean selected, boolean current, boolean focused, Color backgroundColor, Color foregroundColor, GC gc, Display display, Event event) {
      // The row above is passed as previousNode only when columnIndex is past the grid's first row
      // index; otherwise getLabel sees null.
      AbstractCommitNode previousNode = columnIndex > cellGrid.getFirstRowIndex() ? (AbstractCommitNode)cellGrid.getRow(columnIndex - 1) : null;
      String authorLabel = this.getLabel(node, previousNode);
      if (authorLabel != null) {
         authorLabel = this.abbreviate(authorLabel);
         Point authorExtent = gc.textExtent(authorLabel);
         // The colour comes from the theme under the key from getAuthorLabelKey, so subclasses can
         // colour rows differently.
         gc.setForeground(ThemeHelper.requireThemeColor(this.getAuthorLabelKey(node), display));
         // right-aligned within the cell
         gc.drawText(authorLabel, x + width - authorExtent.x, y);
      }
   }

   @Override
   protected void dispose() {
   }

   @NotNull
   protected String getAuthorLabelKey(AbstractCommitNode paramNode) {
      // Every node uses the same theme key unless a subclass overrides this.
      return "graph.author";
   }

   protected String abbreviate(String paramText) {
      StringBuilder abbreviatedAuthor = new StringBuilder();
      // Splits the text at spaces and dots; the empty and "." pieces are then dropped, so each
      // piece left has at least one character.
      List words = TextUtils.splitWithDelimiters(paramText, " .", false);
      CollectionUtils.removeAllEqual(words, "");
      CollectionUtils.removeAllEqual(words, ".");
      // The builder is new and empty, so this branch always runs.
      if (abbreviatedAuthor.length() == 0) {
         Iterator iterator = words.iterator();

         while(iterator.hasNext()) {
            String word = (String)iterator.next();
            // Takes the first character of each remaining word; for the words "Ada" and "Lovelace"
            // the result is "AL".
            abbreviatedAuthor.append(word.charAt(0));
         }
      }

      return abbreviatedAuthor.toString();
   }

   public void appendLabel(AbstractCommitNode paramNode, StringBuilder paramBuilder) {
      // Appends the full, unabbreviated label with no previous node.
      paramBuilder.append(this.getLabel(paramNode, (AbstractCommitNode)null));
   }

   @Override
   public void appendText(KeyedNode node, StringBuilder builder) {
      this.appendLabel((AbstractCommitNode)node, builder);
   }

    @Override
    protected void paint(KeyedNode node, @NotNull CellGrid cellGrid, int columnIndex, int x, int y, int width, int height, int rowIndex, boolean selected, boolean current, boolean focused, Color backgroundColor, Color foregroundColor, GC gc, Display display, Event event) {
        this.drawLabel((AbstractCommitNode)node, cellGrid, columnIndex, x, y, width, height, rowIndex, selected, current, focused, backgroundColor, foregroundColor, gc, display, event);
    }
}
