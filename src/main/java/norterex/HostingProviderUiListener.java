package norterex;

/**
 * Listens to changes of the hosting provider settings made in the preferences.
 */
public class HostingProviderUiListener {
}
