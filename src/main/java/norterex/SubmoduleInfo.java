package norterex;

/**
 * Submodule info.
 */
public interface SubmoduleInfo {
}
