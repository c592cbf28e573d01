/*
 * Holds a repository path, head and base revisions, optional start and end references, a target
 * repository path and a lookup result in final fields. The constructor rejects null for each
 * @NotNull argument and allows an end reference only together with a start. toString shows the
 * repository path, and CommitTableView treats two ranges as the same key when those paths are
 * equal.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CommitRange {

  private final UnixPath repository;
  private final TextSource2 headId;
  private final LookupResult options;
  private final TextSource2 baseId;
  private final RevisionRef startRef;
  private final RevisionRef endRef;
  private final UnixPath targetRepository;

  public CommitRange(
      @NotNull UnixPath id,
      @NotNull TextSource2 head,
      @NotNull TextSource2 baseId,
      @Nullable RevisionRef start,
      @Nullable RevisionRef end,
      @NotNull UnixPath target,
      @NotNull LookupResult options) {

    if(id == null) {
      throw new IllegalArgumentException(String.format(
          "Argument %s for @NotNull parameter must not be null", "0"));
    }
    if(head == null) {
      throw new IllegalArgumentException(String.format(
          "Argument %s for @NotNull parameter must not be null", "1"));
    }
    if(baseId == null) {
      throw new IllegalArgumentException(String.format(
          "Argument %s for @NotNull parameter must not be null", "2"));
    }
    if(target == null) {
      // Index 5 because target is the sixth parameter; start and end, at 3 and 4, are nullable and
      // not checked.
      throw new IllegalArgumentException(String.format(
          "Argument %s for @NotNull parameter must not be null", "5"));
    }
    if(options == null) {
      throw new IllegalArgumentException(String.format(
          "Argument %s for @NotNull parameter must not be null", "6"));
    }

    this.baseId = baseId;
    this.startRef = start;
    this.endRef = end;
    this.targetRepository = target;

    this.repository = id;
    this.headId = head;
    this.options = options;

    // Allowed: both null, start only, or both; end without start fails the check.
    Assertions.check(start != null || end == null);
  }

  @Override
  public String toString() {
    return this.repository.getPath();
  }

  @NotNull
  public UnixPath getRepository() {
    final UnixPath tmp = this.repository;
    if(tmp == null) {
      throw new IllegalStateException(String.format(
          "@NotNull method must not return null"));
    }

    return tmp;
  }

  @NotNull
  public TextSource2 getHead() {
    final TextSource2 tmp = this.headId;
    if(tmp == null) {
      throw new IllegalStateException(String.format(
          "@NotNull method must not return null"));
    }

    return tmp;
  }

  @NotNull
  public TextSource2 getBase() {
    final TextSource2 tmp = this.baseId;
    if(tmp == null) {
      throw new IllegalStateException(String.format(
          "@NotNull method must not return null"));
    }

    return tmp;
  }

  @Nullable
  public TextSource2 getStartCommit() {
    // Null when no start reference was given.
    return this.startRef != null ?
        this.startRef.getRevision() : null;
  }

  @NotNull
  public UnixPath getTargetRepository() {
    final UnixPath tmp = this.targetRepository;
    if(tmp == null) {
      throw new IllegalStateException(String.format(
          "@NotNull method must not return null"));
    }

    return tmp;
  }
}
