package norterex;

/**
 * An edit flag.
 */
public abstract class EditFlag {
}
