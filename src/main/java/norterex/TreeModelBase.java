package norterex;

/**
 * Base of every tree model base.
 */
public abstract class TreeModelBase {
}
