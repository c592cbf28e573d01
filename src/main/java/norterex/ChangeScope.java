package norterex;

/**
 * A change scope.
 */
public interface ChangeScope {
}
