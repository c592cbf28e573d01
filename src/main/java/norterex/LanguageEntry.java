package norterex;

/**
 * GMDOC LanguageEntry.
 */
public class LanguageEntry {
}
