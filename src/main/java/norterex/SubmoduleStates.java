package norterex;

/**
 * Submodule states.
 */
public interface SubmoduleStates {
}
