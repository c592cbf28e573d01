package norterex;

/**
 * Provider clone options.
 */
public class ProviderCloneOptions {
}
