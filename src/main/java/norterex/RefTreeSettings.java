package norterex;

/**
 * Ref tree settings.
 */
public class RefTreeSettings {
}
