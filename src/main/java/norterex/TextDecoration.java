package norterex;

/**
 * Text decoration.
 */
public interface TextDecoration {
}
