package norterex;

/**
 * Base of the holders of the Stage action's user-facing texts.
 */
public class BaseStrings {
}
