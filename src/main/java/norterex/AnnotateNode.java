package norterex;

/**
 * An annotate node, as used by DetailsTable, RefreshTask4 and RepoTaskFactory.
 */
public class AnnotateNode {
}
