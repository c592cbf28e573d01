/*
 * Builds root HgRepositoryNode objects that all share one LocalRepository, fixed at construction.
 * create fulfils RepoStateFactory by checking the required arguments and delegating to
 * createRequest. createRequest checks them again and passes everything through in the same order.
 * It adds UnixPath.ROOT as the path and repoContext as the repository.
 */
package norterex;

import java.io.File;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class ConfiguredRequestFactory implements RepoStateFactory {

  /**
   * This repository is handed to every node built here. The constructor does not check it, so it
   * may be null.
   */
  final LocalRepository repoContext;

  ConfiguredRequestFactory(LocalRepository repoContext) {
    this.repoContext = repoContext;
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
    List closeableHandles,
    @Nullable
    BookmarkInfo bookmarkInfo,
    @NotNull
    RemoteList errorInfo,
    @NotNull
    ExcludeSet excludeSet
  ) {
    // Only base, nodeState, closeableHandles, errorInfo and excludeSet must be non-null. A failure
    // names the zero-based parameter position, counting the int and boolean parameters as well, so
    // closeableHandles is 9 and excludeSet is 12.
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
      // Every node built here sits at UnixPath.ROOT; the caller's file, state, lists and refs go
      // in as given.
      return new HgRepositoryNode(
        base,
        UnixPath.ROOT,
        nodeSource,
        nodeEntry,
        parentPos,
        status,
        nodeState,
        repoContext,
        labelOverridden,
        refName,
        prefixRef,
        closeableHandles,
        bookmarkInfo,
        errorInfo,
        excludeSet
      );
    }
  }

  /**
   * Entry point used through RepoStateFactory. A null required argument fails here, with the same
   * position numbers, before createRequest is reached.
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
      // createRequest returns the concrete HgRepositoryNode, and this method widens the result to
      // RepoState.
      return this.createRequest(base, nodeSource, nodeEntry, parentPos, status, nodeState, labelOverridden, refName, prefixRef, closeableHandles, bookmarkInfo, errorInfo, excludeSet);
    }
  }
}
