package norterex;

/**
 * A repository problem: the repository has more than one working tree.
 */
public class MultipleWorkTreesProblem {
}
