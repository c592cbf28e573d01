package norterex;

/**
 * Services.
 */
public interface Services {
}
