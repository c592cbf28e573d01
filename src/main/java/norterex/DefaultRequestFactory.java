/*
 * Builds root HgRepositoryNode objects that reuse the repository of an existing node. create
 * checks the required arguments and delegates to createRequest, which checks them again.
 * createRequest then builds a node at UnixPath.ROOT, reading the repository from the context
 * node's repositoryRef at the time of the call. The tenth argument is called children in
 * createRequest and closeableHandles in create, but it is the same list passed straight through.
 */
package norterex;

import java.io.File;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class DefaultRequestFactory implements RepoStateFactory {

  /**
   * The repository is read from this node's repositoryRef on each call, not captured when the
   * factory is made.
   */
  final HgRepositoryNode context;

  DefaultRequestFactory(HgRepositoryNode context) {
    this.context = context;
  }

  public HgRepositoryNode createRequest(
    @NotNull
    File base,
    @Nullable
    TextSource2 nodeSource,
    @Nullable
    LogEntry nodeEntry,
    int parentPos,
    @Nullable
    RepositoryStatus status,
    @NotNull
    HgRepositoryState nodeState,
    boolean labelOverridden,
    @Nullable
    RefName refName,
    @Nullable
    RefName prefixRef,
    @NotNull
    List children,
    @Nullable
    BookmarkInfo bookmarkInfo,
    @NotNull
    RemoteList errorInfo,
    @NotNull
    ExcludeSet excludeSet
  ) {
    // Only base, nodeState, children, errorInfo and excludeSet must be non-null. The reported
    // position counts every parameter from zero, so children is 9 and errorInfo is 11.
    if (base == null) {
      throw new IllegalArgumentException(
        String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));
    } else if (nodeState == null) {
      throw new IllegalArgumentException(
        String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "5" }));
    } else if (children == null) {
      throw new IllegalArgumentException(
        String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "9" }));
    } else if (errorInfo == null) {
      throw new IllegalArgumentException(
        String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "11" }));
    } else if (excludeSet == null) {
      throw new IllegalArgumentException(
        String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "12" }));
    } else {
      // The value from repositoryRef.get() is cast to LocalRepository. A value of another type
      // fails the cast, while null passes through to the node.
      return new HgRepositoryNode(
        base,
        UnixPath.ROOT,
        nodeSource,
        nodeEntry,
        parentPos,
        status,
        nodeState,
        (LocalRepository)context.repositoryRef.get(),
        labelOverridden,
        refName,
        prefixRef,
        children,
        bookmarkInfo,
        errorInfo,
        excludeSet
      );
    }
  }

  /**
   * Entry point used through RepoStateFactory. A null required argument fails here before
   * createRequest repeats the same checks.
   */
  @Override
  public RepoState create(
    @NotNull
    File base,
    @Nullable
    TextSource2 nodeSource,
    @Nullable
    LogEntry nodeEntry,
    int parentPos,
    @Nullable
    RepositoryStatus status,
    @NotNull
    HgRepositoryState nodeState,
    boolean labelOverridden,
    @Nullable
    RefName refName,
    @Nullable
    RefName prefixRef,
    @NotNull
    List closeableHandles,
    @Nullable
    BookmarkInfo bookmarkInfo,
    @NotNull
    RemoteList errorInfo,
    @NotNull
    ExcludeSet excludeSet
  ) {
    if (base == null) {
      throw new IllegalArgumentException(
        String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));
    } else if (nodeState == null) {
      throw new IllegalArgumentException(
        String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "5" }));
    } else if (closeableHandles == null) {
      throw new IllegalArgumentException(
        String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "9" }));
    } else if (errorInfo == null) {
      throw new IllegalArgumentException(
        String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "11" }));
    } else if (excludeSet == null) {
      throw new IllegalArgumentException(
        String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "12" }));
    } else {
      // createRequest's HgRepositoryNode result is widened here to RepoState.
      return this.createRequest(base, nodeSource, nodeEntry, parentPos, status, nodeState, labelOverridden, refName, prefixRef, closeableHandles, bookmarkInfo, errorInfo, excludeSet);
    }
  }
}
