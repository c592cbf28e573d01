package norterex;

/**
 * View services.
 */
public class ViewServices {
}
