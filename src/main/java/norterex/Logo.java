package norterex;

/**
 * The version information shown with the logo of the application.
 */
public class Logo {
}
