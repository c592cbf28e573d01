/*
 * Renders the author column of a commit graph. getLabel picks a person per node through the shared
 * AuthorDisplayOptions, formats it with authorText and can drop a label that repeats the row
 * above. abbreviate shortens text only in compact style. Drawing and visiting pass the node to the
 * owner's appendAuthorAndCommitter with the formatter from the DateFormatSource. Static flags and
 * widths on AuthorDisplayOptions shape each label, while the style and the only-if-changed setting
 * are read from the owner instance on every call.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class AuthorCellText extends AbbreviatingLabelPainter {
   final DateFormatSource context;
   final AuthorDisplayOptions owner;

   AuthorCellText(AuthorDisplayOptions owner, DateFormatSource context) {
      this.owner = owner;
      this.context = context;
   }

   @Override
   @Nullable
   protected String getLabel(@NotNull AbstractCommitNode node, @Nullable AbstractCommitNode previous) {
      // The explicit check throws IllegalArgumentException naming argument 0, so the rest of the
      // method always has a non-null node.
      if(node == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
      } else {
         PersonInfo author = this.owner.pickAuthorDate(node);
         // A node without a picked person gets a null label, and the repeat check below is
         // skipped.
         if(author == null) {
            return null;
         } else {
            String text = this.authorText(author);
            // Repeat suppression needs both a previous row and the only-if-changed setting, so a
            // row with no previous row always keeps its text.
            if(previous != null && this.owner.isAuthorOnlyIfChanged()) {
               // When e-mails are shown and the node's dates differ, the label is kept even if it
               // matches the row above.
               if(AuthorDisplayOptions.isShowAuthorEmail() && AuthorDisplayOptions.hasDifferentDates(node)) {
                  return text;
               }

               // an author identical to the previous row's is not repeated
               PersonInfo previousAuthor = this.owner.pickAuthorDate(previous);
               // Compares rendered text, not persons: in a style without e-mail, two people with
               // the same display name on adjacent rows count as equal, and the second row gets
               // null.
               if(Objects.equals(text, previousAuthor != null?this.authorText(previousAuthor):null)) {
                  return null;
               }
            }

            return text;
         }
      }
   }

   @Override
   protected String abbreviate(String text) {
      // Only the compact style goes through the superclass abbreviation; every other style returns
      // the text unchanged.
      return this.owner.getAuthorStyle() == AuthorStyle.compact?super.abbreviate(text):text;
   }

   protected void drawAuthor(AbstractCommitNode node, int index, TextAttributes attributes) {
      // The index is not used; the owner appends author and committer into the attributes using
      // the context's current formatter.
      this.owner.appendAuthorAndCommitter(node, attributes, this.context.getFormatter());
   }

   @Override
   @NotNull
   protected String getAuthorLabelKey(AbstractCommitNode node) {
      // Nodes whose dates differ use the "graph.author.changed" key and others use the superclass
      // key; a null key throws IllegalStateException.
      String key = AuthorDisplayOptions.hasDifferentDates(node)?"graph.author.changed":super.getAuthorLabelKey(node);
      if(key == null) {
         throw new IllegalStateException(String.format("@NotNull method must not return null"));
      } else {
         return key;
      }
   }

   @Nullable
   private String authorText(PersonInfo person) {
      String name = person.getDisplayName();
      if(AuthorDisplayOptions.showCommitDate && name != null) {
         // drop the text in parenthesis
         int open = TextUtils.indexOfUniqueChar(name, '(');
         // open > 0 skips names without '(' and names that start with it, and the closing
         // parenthesis must come after the opening one.
         if(open > 0) {
            int close = TextUtils.indexOfUniqueChar(name, ')');
            if(close > open) {
               // Example: "Builder (CI)" becomes "Builder " and is then trimmed to "Builder".
               String stripped = name.substring(0, open) + name.substring(close + 1);
               name = TextUtils.trimToEmpty(stripped);
            }
         }
      }

      // Names longer than authorWidth go through TextUtils.abbreviate with dateWidth as the length
      // argument.
      if(name != null && name.length() > AuthorDisplayOptions.authorWidth) {
         name = TextUtils.abbreviate(name, AuthorDisplayOptions.dateWidth);
      }

      if(this.owner.getAuthorStyle() != AuthorStyle.withEmail) {
         return name;
      } else {
         String email = person.getEmail();
         // A null or empty e-mail leaves the name alone; otherwise the result reads "name
         // <email>".
         return !TextUtils.isNullOrEmpty(email)?name + " <" + email + ">":name;
      }
   }

   @Override
   protected void visitAt(KeyedNode node, int index, TextAttributes attributes) {
      // Only AbstractCommitNode instances can be passed; any other KeyedNode fails the cast.
      this.drawAuthor((AbstractCommitNode)node, index, attributes);
   }
}
