/*
 * Supplies the date column for commit rows, taking the date from the same person that
 * AuthorDisplayOptions picks for the author column. Rows whose dates differ get the
 * "graph.author.changed" color key instead of the superclass key. Drawing passes the node to the
 * owner's appendAuthorAndCommitter with this cell's own DateFormatSource, while the parent context
 * goes to the DateCell superclass.
 */
package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class AuthorDateCell extends DateCell {

   final DateFormatSource context;
   final AuthorDisplayOptions owner;

   AuthorDateCell(AuthorDisplayOptions owner, DateFormatSource parentContext, DateFormatSource context) {
      super(parentContext);
      this.owner = owner;
      this.context = context;
   }

   @Override
   @Nullable
   protected Date getDate(AbstractCommitNode node) {
      PersonInfo author = this.owner.pickAuthorDate(node);
      // No picked person yields a null date.
      return author != null?author.getWhen():null;
   }

   protected void drawDate(AbstractCommitNode node, int index, TextAttributes attributes) {
      this.owner.appendAuthorAndCommitter(node, attributes, this.context.getFormatter());
   }

   @Override
   @NotNull
   protected String getColorKey(AbstractCommitNode node) {
      String key = AuthorDisplayOptions.hasDifferentDates(node)?"graph.author.changed":super.getColorKey(node);
      if(key == null) {
         throw new IllegalStateException(String.format("@NotNull method must not return null"));
      } else {
         return key;
      }
   }

   @Override
   protected void visitAt(KeyedNode node, int index, TextAttributes attributes) {
      // Only AbstractCommitNode instances can be passed; any other KeyedNode fails the cast.
      this.drawDate((AbstractCommitNode)node, index, attributes);
   }
}
