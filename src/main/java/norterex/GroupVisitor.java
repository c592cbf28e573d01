package norterex;

/**
 * GMDOC GroupVisitor.
 */
public class GroupVisitor {
}
