package norterex;

/**
 * Project node with a flagged marker.
 */
public interface ProjectFlagged extends ItemDetail, ProjectInfoProvider, DatedProjectNode {

  boolean isFlagged();

}
