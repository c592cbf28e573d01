package norterex;

/**
 * Provider extension.
 */
public class ProviderExtension {
}
