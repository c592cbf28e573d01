package norterex;

/**
 * Path completion.
 */
public class PathCompletion {
}
