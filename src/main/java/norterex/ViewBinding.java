package norterex;

/**
 * Base of every view binding.
 */
public abstract class ViewBinding {
}
