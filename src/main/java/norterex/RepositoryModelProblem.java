package norterex;

/**
 * Repository model problem.
 */
public class RepositoryModelProblem {
}
