package norterex;

/**
 * A language and the file name patterns it applies to, as the syntax highlighting settings list
 * them.
 */
public class LanguageEntry {
}
