package norterex;

/**
 * A Git object of a repository, such as a ref, whose change the refresh of the repository reacts
 * to.
 */
public class GitObject {
}
