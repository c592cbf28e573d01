package norterex;

/**
 * An installation of the application on disk, as an upgrade finds and replaces it.
 */
public class Installation {
}
