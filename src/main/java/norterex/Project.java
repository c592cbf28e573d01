package norterex;

/**
 * A project of the project registry.
 */
public interface Project {
}
