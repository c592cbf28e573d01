package norterex;

/**
 * Base of the holders of the Unstage action's user-facing texts.
 */
public class BaseUnstageStrings {
}
