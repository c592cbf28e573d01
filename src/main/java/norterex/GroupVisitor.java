package norterex;

/**
 * Visits the groups of a repository's items as they are updated.
 */
public class GroupVisitor {
}
