package norterex;

/**
 * A background command settings, as used by BackgroundFetcher.
 */
public class BackgroundCommandSettings {
}
