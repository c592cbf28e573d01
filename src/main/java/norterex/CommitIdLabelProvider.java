/*
 * Author column cell for the blame list: each row shows its author name, unless the row given as
 * comparator has an author with the same name, in which case null is returned so that a repeated
 * author is not labelled again.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class CommitIdLabelProvider extends AbbreviatingLabelPainter {
  final BlameViewer owner;

  CommitIdLabelProvider (BlameViewer owner) {
    this.owner= owner;
  }

  protected String getAuthorLabel(@NotNull AbstractNode context,@Nullable AbstractNode comparator) {
    PersonInfo author= context.getPath();
    PersonInfo authorPrev= (comparator!=null ? comparator.getPath() : null);

    String currentAuthorLabel= PersonInfo.nameOf(author);
    // A missing previous author always counts as a change.
    boolean unchanged= (authorPrev!=null && Objects.equals(currentAuthorLabel,PersonInfo.nameOf(authorPrev)));

    String label= unchanged ? null : currentAuthorLabel;
    return label;
  }

  protected String getLabel(@NotNull AbstractCommitNode cellData,@Nullable AbstractCommitNode current) {
    return getAuthorLabel((AbstractNode)cellData,(AbstractNode)current);
  }
}
