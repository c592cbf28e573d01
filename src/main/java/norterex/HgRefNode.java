/*
 * Base for ref tree entries that pair a MergeInfo with optional commit info. Row text comes from
 * the MergeInfo path, the timestamp from the commit date, and render writes the label as link
 * data. renderEnd asks the subclass for RefVisitor entries and applies each one in turn to the
 * same text attributes.
 */
package norterex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class HgRefNode implements TreeItem2 {
  @NotNull
  private final MergeInfo repository;
  @Nullable
  private final BranchRef commitInfo;

  /**
   * Subclasses fill collector with RefVisitor objects; renderEnd casts every element to
   * RefVisitor.
   */
  protected abstract void collectEntries(@NotNull Context context,
                                         @NotNull TextAttributes attrs,
                                         @NotNull DateFormatSource dateFormatSource,
                                         List collector);

  protected HgRefNode(@NotNull MergeInfo repository, @Nullable BranchRef commitInfo) {
    this.repository = repository;
    this.commitInfo = commitInfo;
  }

  @Override
  public final long timestamp() {
    // Returns 0 when there is no commit info; otherwise the commit date in milliseconds.
    return this.commitInfo != null ? this.commitInfo.getDate().getTime() : 0L;
  }

  @Override
  public final String getText() {
    return this.repository.getPath();
  }

  @Override
  public void render(@NotNull Context ctx, @NotNull TextAttributes attr, @NotNull DateFormatSource dfs) {
    // When isMerge is true, only the label is emitted in bold, and bold is switched off straight
    // after it.
    boolean h = this.isMerge();
    if (h) {
      attr.setBold(true);
    }

    attr.setLinkData(this.getLabel());
    if (h) {
      attr.setBold(false);
    }
  }

  @Override
  public final void renderEnd(@NotNull Context ctx, @NotNull TextAttributes attr, @NotNull DateFormatSource dfs) {
    List l = new ArrayList();
    this.collectEntries(ctx, attr, dfs, l);
    Iterator it = l.iterator();

    while (it.hasNext()) {
      // Styling is reset before every entry so that one visitor's bold, italic, underline or
      // colour does not carry into the next.
      attr.setBold(false);
      attr.setItalic(false);
      attr.setUnderline(false);
      attr.setForeground((ColorSpec) null);
      int i = attr.getLength();
      ((RefVisitor) it.next()).apply(this, attr);
      // A newline is added only when the visitor wrote something and another entry follows:
      // entries writing "a", nothing and "b" give "a", a newline, then "b".
      if (i != attr.getLength() && it.hasNext()) {
        attr.ensureTrailingNewlines(1);
      }
    }

  }

  @NotNull
  protected String getLabel() {
    return this.repository.getLabel();
  }

  @NotNull
  public final MergeInfo getRepository() {
    return this.repository;
  }

  @Nullable
  public final BranchRef getCommitInfo() {
    return this.commitInfo;
  }

  /**
   * Depth 0 writes nothing; depth 3 writes " 3> " in the ahead theme colour.
   */
  protected final void writeDepthPrefix(int depth, @NotNull TextAttributes attr) {
    if (depth != 0) {
      attr.appendColored(" " + depth + "> ", Themes.ahead);
    }

  }
}
