package norterex;

/**
 * The config view.
 */
public class ConfigView {
}
