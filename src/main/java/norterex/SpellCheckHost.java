package norterex;

/**
 * Spell check host.
 */
public interface SpellCheckHost {
}
