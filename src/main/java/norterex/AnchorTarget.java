package norterex;

/**
 * An anchor target, as used by GitLabMergeRequestApi.
 */
public class AnchorTarget {
}
