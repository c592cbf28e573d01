package norterex;

/**
 * Operation precheck.
 */
public class OperationPrecheck {
}
