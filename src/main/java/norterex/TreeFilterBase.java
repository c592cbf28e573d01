package norterex;

/**
 * Base of every tree filter base.
 */
public abstract class TreeFilterBase {
}
