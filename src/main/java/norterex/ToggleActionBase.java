package norterex;

/**
 * Base of every toggle action base.
 */
public abstract class ToggleActionBase {
}
