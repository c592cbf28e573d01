package norterex;

/**
 * Status scope.
 */
public interface StatusScope {
}
