package norterex;

/**
 * Drag and drop in the commit graph: which selected rows may be dragged, and what a drop on a
 * commit does.
 */
public interface CommitDropListener extends DraggableFilter, ChangeApplier {
}
