package norterex;

/**
 * Result output.
 */
public class ResultOutput {
}
