/*
 * Supplies the author text for each log row, optionally blanking it when it repeats the parent
 * row's author, and shortens it according to the view's author style.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class AuthorColumn extends AbbreviatingLabelPainter {
  final GraphLogView view;

  AuthorColumn(GraphLogView graphLogView) {
    view = graphLogView;
  }

  @Override
  @Nullable
  protected String getLabel(@NotNull AbstractCommitNode item, @Nullable AbstractCommitNode parent) {
    BranchRef ref = ((RefHolder) item).getRefInfo();
    String itemAuthor = ref.getAuthorLine();
    // The parent's author is read only when there is a parent and the view's "only if changed"
    // option is on; otherwise it stays null and the row keeps its own author.
    String parentAuthor = parent != null && view.isAuthorOnlyIfChanged() ? ((RefHolder) parent).getRefInfo().getAuthorLine() : null;
    return parentAuthor != null && parentAuthor.equals(itemAuthor) ? null : itemAuthor;
  }

  @Override
  protected String abbreviate(String orig) {
    if (view.getAuthorStyle() == AuthorStyle.withEmail) return orig;
    // The last '<' marks the start of the email part, so "Ann Lee <ann@host>" becomes "Ann Lee";
    // with no '<', or one at index 0, the text stays whole.
    int limit = orig.lastIndexOf('<');
    if (limit > 0) {
      orig = orig.substring(0, limit).trim();
    }
    if (view.getAuthorStyle() == AuthorStyle.full) return orig;
    return super.abbreviate(orig);
  }
}
