package norterex;

/**
 * An auto init type, as used by SubmoduleUpdater.
 */
public class AutoInitType {
}
