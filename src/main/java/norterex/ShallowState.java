/*
 * Captures a repository's shallow boundary: the StashIndex mode, the shallow commit ids, and a
 * TextResolver taken from the repository's LFS store. create validates its arguments and fills the
 * set through collectShallowCommits. That method reads the boundary commits from the object reader
 * and also adds the current head when gr reports an SVN remote head and the checkout is detached.
 * EMPTY is a state with no shallow commits and the default resolver.
 */
package norterex;

import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ShallowState {
  public static final ShallowState EMPTY = new ShallowState(StashIndex.EMPTY, Collections.emptySet(), TextResolver.DEFAULT);

  private final StashIndex mode;
  private final Set shallowCommits;
  private final TextResolver headInfo;

  public static ShallowState create(@NotNull StashIndex mode2, @NotNull GitRepositoryHandle repo, @NotNull GitSvnRepository gr) {
    if (mode2 == null) {
      throw new IllegalArgumentException("Argument " + 0 + " for @NotNull parameter must not be null");
    }
    if (repo == null) {
      throw new IllegalArgumentException("Argument " + 1 + " for @NotNull parameter must not be null");
    }
    if (gr == null) {
      throw new IllegalArgumentException("Argument " + 2 + " for @NotNull parameter must not be null");
    }
    var shallowCommits = collectShallowCommits(repo, gr);
    var codec = repo.getLfsStore();
    return new ShallowState(
      mode2,
      shallowCommits,
      codec != null ? codec : null
    );
  }

  public ShallowState(StashIndex mode2, Set shallowCommits2, @Nullable TextResolver headInfo) {
    this.mode = mode2;
    this.shallowCommits = shallowCommits2;
    this.headInfo = headInfo;
  }

  public StashIndex getMode() {
    return this.mode;
  }

  /**
   * Returns a read-only view over the stored set, not a copy. Callers cannot add to it, but later
   * changes to the set given to the constructor show through.
   */
  public Set getShallowCommits() {
    return Collections.unmodifiableSet(this.shallowCommits);
  }

  /**
   * Null when the repository has no LFS store.
   */
  @Nullable
  public TextResolver getHeadInfo() {
    return this.headInfo;
  }

  @SneakyThrows
  private static Set collectShallowCommits(@NotNull GitRepositoryHandle repo, @NotNull GitSvnRepository gr) {
    if (repo == null) {
      throw new IllegalArgumentException("Argument " + 0 + " for @NotNull parameter must not be null");
    }
    if (gr == null) {
      throw new IllegalArgumentException("Argument " + 1 + " for @NotNull parameter must not be null");
    }
    Set shallowCommits = new HashSet<>();
    try {
      // Boundary commits recorded for the shallow clone, wrapped into TextSource2 ids.
      for (var id : repo.getRepository().newObjectReader().getShallowCommits()) {
        shallowCommits.add(ObjectIds.wrapId(id));
      }
    } catch (IOException e) {
      // A failure reading the shallow list aborts with NorteRexException rather than yielding an
      // empty set.
      throw new NorteRexException(e);
    }

    try {
      if (false) throw (GitWrapperException) null;
      // The head is added only when both conditions hold. GitWrapperException is mapped through
      // ExceptionMapper.toUserError.
      if (gr.hasSvnRemoteHead() && gr.getMetadata().getDetachedState() == DetachedCheckoutState.DETACHED_CHECKOUT) {
        shallowCommits.add(repo.resolveHead());
      }
    } catch (GitWrapperException e) {
      throw ExceptionMapper.toUserError(e);
    }
    return shallowCommits;
  }
}
