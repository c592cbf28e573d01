package norterex;

/**
 * A base gc options, as used by BackgroundCommandsPage.
 */
public class BaseGcOptions {
}
