package norterex;

/**
 * An add result, as used by AddFileDialog and HgAddAction.
 */
public class AddResult {
}
