package norterex;

/**
 * A blame step, as used by BlameGenerator2.
 */
public class BlameStep {
}
