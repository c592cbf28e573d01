package norterex;

/**
 * Window services.
 */
public interface WindowServices {
}
