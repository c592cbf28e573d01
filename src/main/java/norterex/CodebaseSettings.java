package norterex;

/**
 * A codebase settings.
 */
public interface CodebaseSettings {
}
