package norterex;

/**
 * GMDOC IndexEditorHost.
 */
public interface IndexEditorHost {
}
