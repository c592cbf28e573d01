package norterex;

/**
 * GMDOC MergeOperationFactory.
 */
public class MergeOperationFactory {
}
