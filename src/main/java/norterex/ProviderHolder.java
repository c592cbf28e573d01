package norterex;

/**
 * Provider holder.
 */
public class ProviderHolder {
}
