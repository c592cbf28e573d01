package norterex;

/**
 * GMDOC HostingProviderHint.
 */
public class HostingProviderHint {
}
