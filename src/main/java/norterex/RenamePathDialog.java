package norterex;

/**
 * Dialog for rename path.
 */
public class RenamePathDialog {
}
