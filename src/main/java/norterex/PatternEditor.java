package norterex;

/**
 * Pattern editor.
 */
public class PatternEditor {
}
