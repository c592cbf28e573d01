package norterex;

/**
 * Syntax theme.
 */
public interface SyntaxTheme {
}
