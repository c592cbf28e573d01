package norterex;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the branch tree offers for the current repository, as its actions read it: whether
 * branches are loaded, whether one of them is rebasing, the remotes and the stashes (newest
 * first).
 */
public class Preference {

  /** State when nothing is loaded. */
  public static final Preference EMPTY = new Preference(false, false, Collections.emptyList(), Collections.emptyList());

  /** Whether branches are loaded. */ private final boolean available;
  /** Whether a listed branch is rebasing. */ private final boolean rebasing;
  /** The remotes, as RemoteUrlEntry. */ @NotNull private final List remotes;
  /** The stashes, newest first. */ @NotNull private final List stashes;

  public Preference(boolean available, boolean rebasing, @NotNull List remotes, @NotNull List stashes) {
    this.available = available;
    this.rebasing = rebasing;
    this.remotes = remotes;
    this.stashes = stashes;
  }

  /** @return whether branches are loaded */
  public boolean isAvailable() {
    return available;
  }

  /**
   * @return whether the current branch is in its ordinary state: branches are loaded and none is
   *         being rebased
   */
  public boolean isDefault() {
    return available && !rebasing;
  }

  /** @return the stashes, newest first */
  @NotNull
  public List getStashes() {
    return stashes;
  }

  /** @return the newest stash, or null when there is none */
  @Nullable
  public StashItem getTopStash() {
    return stashes.isEmpty() ? null : (StashItem) stashes.get(0);
  }

  /**
   * The remote that remote actions fall back to when none is selected: the repository's only
   * remote, or null when it has none or several, or when its kind (Git or SVN) is not allowed.
   */
  @Nullable
  public RemoteUrlEntry selectHead(boolean allowGit, boolean allowSvn) {
    final RemoteUrlEntry remote = (RemoteUrlEntry) CollectionUtils.findSingle(remotes);
    if (remote == null) {
      return null;
    }
    if (remote.isGitEntry() && !allowGit) {
      return null;
    }
    if (remote.isSvnEntry() && !allowSvn) {
      return null;
    }
    return remote;
  }
}
