package norterex;

/**
 * A blame settings, as used by BlameGenerator2.
 */
public class BlameSettings {
}
