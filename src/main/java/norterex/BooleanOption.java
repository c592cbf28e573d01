package norterex;

/**
 * An option group whose settings are on/off flags, such as the repository options.
 */
public interface BooleanOption {
}
