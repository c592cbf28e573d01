package norterex;

/**
 * Submodule view.
 */
public interface SubmoduleView {
}
