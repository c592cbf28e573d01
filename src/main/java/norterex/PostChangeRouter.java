/*
 * Focus transfer between the left and right editors in which every item gets the same post-change
 * behavior, taken from the holder.
 */
package norterex;

class PostChangeRouter extends FocusTransfer {
  final PostChangeBehaviorHolder behavior;
  final AbstractPanel owner;

  PostChangeRouter(AbstractPanel owner, DiffEditorBase l, DiffEditorBase r, FocusedViewTracker b,
      PostChangeBehaviorHolder policySource) {
    super(l, r, b);
    this.owner = owner;
    behavior = policySource;
  }

  protected PostChangeBehavior resolveSelectionBehavior(LinkedBlock issue) {
    return behavior.getPostChangeBehavior();
  }

  @Override
  protected PostChangeBehavior resolveAction(ChainItem item) {
    // The item is cast to LinkedBlock, so any other kind of ChainItem fails with
    // ClassCastException.
    return resolveSelectionBehavior((LinkedBlock) item);
  }
}
