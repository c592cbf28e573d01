package norterex;

/**
 * Root settings.
 */
public class RootSettings {
}
