package norterex;

/**
 * Update dialog listener.
 */
public interface UpdateDialogListener {
}
