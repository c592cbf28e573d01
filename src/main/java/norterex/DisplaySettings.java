package norterex;

/**
 * A display settings.
 */
public interface DisplaySettings {
}
