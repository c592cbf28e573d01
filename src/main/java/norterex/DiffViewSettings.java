package norterex;

/**
 * A diff view settings.
 */
public class DiffViewSettings {
}
