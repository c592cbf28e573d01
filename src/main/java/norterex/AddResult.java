package norterex;

/**
 * The files chosen to be added, as AddFileDialog and HgAddAction pass them on.
 */
public class AddResult extends PathSelection {
}
