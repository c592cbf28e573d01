package norterex;

/**
 * Assigns the items of a repository to their groups as they are updated.
 */
public class GroupAssigner {
}
