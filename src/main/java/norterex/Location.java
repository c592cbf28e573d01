package norterex;

/**
 * Where a commit is found in a Subversion repository, e.g. its revision.
 */
public class Location<T> {
}
