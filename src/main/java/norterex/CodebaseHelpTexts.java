package norterex;

/**
 * A codebase help texts.
 */
public class CodebaseHelpTexts {
}
