package norterex;

/**
 * A commit table descriptors.
 */
public class CommitTableDescriptors {
}
