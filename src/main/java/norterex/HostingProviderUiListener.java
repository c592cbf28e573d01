package norterex;

/**
 * GMDOC HostingProviderUiListener.
 */
public class HostingProviderUiListener {
}
