package norterex;

/**
 * Problem detail.
 */
public class ProblemDetail {
}
