package norterex;

/**
 * The branch a merge or push targets.
 */
public class MergeInfo {
}
