package norterex;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the branch tree offers for the current repository, as its actions read it: whether
 * branches are loaded, whether one of them is rebasing, the stashes (newest first) and the tags.
 */
public class Preference {

  /** State when nothing is loaded. */
  public static final Preference EMPTY = new Preference(false, false, Collections.emptyList(), Collections.emptyList());

  /** Whether branches are loaded. */ private final boolean available;
  /** Whether a listed branch is rebasing. */ private final boolean rebasing;
  /** The stashes, newest first. */ @NotNull private final List stashes;
  /** The tags. */ @NotNull private final List tags;

  public Preference(boolean available, boolean rebasing, @NotNull List stashes, @NotNull List tags) {
    this.available = available;
    this.rebasing = rebasing;
    this.stashes = stashes;
    this.tags = tags;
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

  /** @return the tags */
  @NotNull
  public List getTags() {
    return tags;
  }
}
