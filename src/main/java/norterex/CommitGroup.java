/*
 * An entry of the rewrite list, holding either one FixupCommand (subject null) or a flat list of
 * commits built from merged groups (subject given). getKey yields the subject, or the single
 * commit's trimmed message, and is what drop and grouping code compare after normalizing. describe
 * renders commit IDs through RewriteHistoryDialog.ID_TEXT, and displayName is a shortened form of
 * the key that setSubject keeps up to date.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CommitGroup implements CommitAction3 {

  /**
   * The commits to group.
   */
  private final Object source;

  /**
   * The (maybe computed) subject title. Will be {@code null} for single commits.
   */
  private String subject;

  /**
   * A short form for GUI display.
   */
  private String displayName;

  public CommitGroup(FixupCommand fixupCommand) {
    this.source = fixupCommand;
    this.subject = null;
    // The subject is still null here, so getKey falls back to the commit's message.
    this.displayName = TextSummary.summarizeLong(this.getKey());
  }

  public CommitGroup(List<CommitGroup> source, String subject) {
    // Commits are flattened, so groups never nest. Merging a two-commit group with a single commit
    // stores a list of three commits.
    final List<TextSource2> list = new ArrayList<>(source.size());
    for (CommitGroup commitGroup : source) {
      list.addAll(commitGroup.getCommits());
    }

    this.source = list;
    this.subject = subject;
    this.displayName = TextSummary.summarizeLong(subject);
  }

  public String toString() {
    return describe() + ": " + displayName;
  }

  @NotNull
  public List<TextSource2> getCommits() {
    // A single command yields an immutable one-element list of its commit. Otherwise the stored
    // list itself is returned.
    FixupCommand command = getSingleCommit();
    if (command != null) {
      List<TextSource2> list = Collections.singletonList(command.commit);
      if (list == null) {
        throw new IllegalStateException(String.format("@NotNull method must not return null"));
      } else {
        return list;
      }
    } else {
      List<TextSource2> list = (List)this.source;
      if (list == null) {
        throw new IllegalStateException(String.format("@NotNull method must not return null"));
      } else {
        return list;
      }
    }
  }

  /**
   * Returns any user-defined subject or {@code null}.
   */
  @Nullable
  public String getComment() {
    return this.subject;
  }

  public boolean isFirst() {
    return false;
  }

  @NotNull
  public String describe() {
    List commits = getCommits();
    String ret;
    // One commit gives just its ID text; several are joined by TextUtils.appendListWith.
    if (commits.size() == 1) {
      ret = RewriteHistoryDialog.ID_TEXT.toString((TextSource2)commits.get(0));
      if (ret == null) {
        throw new IllegalStateException(String.format("@NotNull method must not return null"));
      } else {
        return ret;
      }
    } else {
      StringBuilder builder = new StringBuilder();
      TextUtils.appendListWith(commits, builder, RewriteHistoryDialog.ID_TEXT);
      ret = builder.toString();
      if (ret == null) {
        throw new IllegalStateException(String.format("@NotNull method must not return null"));
      } else {
        return ret;
      }
    }
  }

  public boolean isGroup() {
    // Anything built from a list counts as a group, even when that list has one element.
    return this.getSingleCommit() == null;
  }

  /**
   * Without a subject this must be a single command, so its commit message serves as the key.
   */
  public String getKey() {
    if (this.subject != null) {
      return this.subject;
    } else {
      return Assertions.checkNotNull(this.getSingleCommit()).info.getTrimmedMessage();
    }
  }

  public void setSubject(String subject) {
    this.subject = subject;
    // displayName is recomputed so that it always follows the current subject.
    this.displayName = TextSummary.summarizeLong(subject);
  }

  public String getDisplayName() {
    return displayName;
  }

  @Nullable
  private FixupCommand getSingleCommit() {
    return this.source instanceof FixupCommand ? (FixupCommand)this.source : null;
  }
}
