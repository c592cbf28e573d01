package norterex;

/**
 * Lets the user choose between two modes, e.g. single commit or commit range.
 */
public class ModeSelector {
}
