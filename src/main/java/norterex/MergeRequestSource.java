package norterex;

/**
 * GMDOC MergeRequestSource.
 */
public class MergeRequestSource {
}
