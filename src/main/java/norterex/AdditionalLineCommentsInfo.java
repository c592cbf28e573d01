/*
 * A row filter over a non-empty list of comments. It counts as enabled when at least one comment
 * in the list is enabled. When asked to match, it only attaches a fixed notice as link data and
 * reports no match, and apply does nothing beyond its null check.
 */
package norterex;

import java.text.DateFormat;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class AdditionalLineCommentsInfo implements RowFilter2 {
   private final List comments;

   public AdditionalLineCommentsInfo(@NotNull List comments) {
      if(comments == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
      } else {
         // An empty list is rejected here; the filter needs at least one comment.
         Assertions.check(comments.size() > 0);
         this.comments = comments;
      }
   }

   @Override
   public boolean isEnabled() {
      // Stops at the first enabled comment. For example, with [disabled, enabled] it returns true
      // on the second element, and with an empty iteration it returns false. Elements must be
      // CommitFileReference or the cast fails.
      Iterator iterator = this.comments.iterator();

      CommitFileReference comment;
      do {
         if(!iterator.hasNext()) {
            return false;
         }

         comment = (CommitFileReference)iterator.next();
      } while(!comment.isEnabled());

      return true;
   }

   @Override
   public boolean matches(@NotNull TextAttributes attributes, @NotNull DateFormat format) {
      if(attributes == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
      } else if(format == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"1"}));
      } else {
         // The notice is set on every call, and the fixed false means this filter never reports a
         // match itself.
         attributes.setLinkData("There are additional line comments.");
         return false;
      }
   }

   @Override
   public void apply(@NotNull TextAttributes attributes) {
      if(attributes == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
      }
   }
}
