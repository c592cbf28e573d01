package norterex;

/**
 * View provider.
 */
public interface ViewProvider {
}
