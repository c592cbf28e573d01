package norterex;

/**
 * Text function.
 */
public interface TextFunction {
}
