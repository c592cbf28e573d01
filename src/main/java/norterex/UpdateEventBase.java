package norterex;

/**
 * Base of every update event base.
 */
public abstract class UpdateEventBase {
}
