/*
 * A menu entry labelled with a stash's message that applies that stash through the owning action,
 * always with removePartially false.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class SelectStashItem extends UiAction {
  private final StashItem stashEntry;
  private final RepoView context;
  final ApplyStashSelectorAction owner;

  public SelectStashItem(ApplyStashSelectorAction owner, StashItem stash, @NotNull RepoView actionContext) {
    super(stash.getMessage());
    this.owner = owner;
    this.stashEntry = stash;
    context = actionContext;
  }

  @Override
  protected void executeAction() {
    GitRepoSnapshot owner = context.getHead();
    // With no head in the view state, a click does nothing.
    if (owner == null) {
      return;
    }
    this.owner.applyStash(stashEntry, false, owner);
  }
}
