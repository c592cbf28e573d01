package norterex;

/**
 * GMDOC MergeInfo.
 */
public class MergeInfo {
}
