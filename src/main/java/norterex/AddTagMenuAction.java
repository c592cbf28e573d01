package norterex;

/**
 * An add tag menu action, as used by ActionRegistrar.
 */
public class AddTagMenuAction {
}
