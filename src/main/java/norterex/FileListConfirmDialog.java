package norterex;

/**
 * The file list confirm dialog.
 */
public abstract class FileListConfirmDialog {
}
