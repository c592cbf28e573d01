package norterex;

/**
 * The branch or commit a merge or push targets.
 */
public interface MergeInfo extends Titled {
}
