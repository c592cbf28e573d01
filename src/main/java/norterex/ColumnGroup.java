/*
 * Writes a list of row filters into a text sink, one block per entry, separated by a blank line.
 * Each entry goes through writeColumns with the date-time format read from the context on every
 * call. isActive reports the flag given at construction, and getEntries exposes the list
 * read-only.
 */
package norterex;

import java.text.DateFormat;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ColumnGroup implements ChangeHandler {
   public static void writeColumns(@NotNull RowFilter2 rowFilter, @NotNull TextAttributes text, @NotNull DateFormat format) {
      if (rowFilter == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else if (text == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
      } else if (format == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
      } else {
         // The exporter gets the filter, the text, the format and two fixed numbers. The filter
         // itself is applied only when the exporter reports true.
         boolean exported = CommentUtils.exportImage(rowFilter, text, format, 29, 28);
         // The line background is reset whether or not export succeeded, so nothing written
         // afterwards keeps a background set during export.
         text.setLineBackground((ColorSpec)null);
         if (exported) {
            // One trailing newline guarantees that the filter's output starts on a fresh line
            // after the exported part.
            text.ensureTrailingNewlines(1);
            rowFilter.apply(text);
         }
      }
   }

   private final boolean enabled;
   private final List entries;
   private final DateFormatSource context;

   public ColumnGroup(@NotNull List entries, boolean enabled, DateFormatSource context) {
      if (entries == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else {
         this.enabled = enabled;
         this.entries = entries;
         this.context = context;
      }
   }

   @Override
   public boolean isActive() {
      return this.enabled;
   }

   @Override
   public void handle(@NotNull TextAttributes text) {
      if (text == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else {
         Iterator it = this.entries.iterator();

         while(it.hasNext()) {
            RowFilter2 rowFilter = (RowFilter2)it.next();
            // Two trailing newlines before every entry leave a blank line between consecutive
            // blocks, and between the first block and any earlier text.
            text.ensureTrailingNewlines(2);
            // The format is fetched from the context for each entry rather than cached, so an
            // option change between calls takes effect on the next handle.
            writeColumns(rowFilter, text, this.context.getOptions().getDateTimeFormat());
         }

      }
   }

   @NotNull
   public List getEntries() {
      // An unmodifiable view over the held list: callers see later changes to it but cannot modify
      // it through this reference.
      List list = Collections.unmodifiableList(this.entries);
      if (list == null) {
         throw new IllegalStateException(String.format("@NotNull method must not return null"));
      } else {
         return list;
      }
   }
}
