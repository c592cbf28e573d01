package norterex;

/**
 * Runs the notes command.
 */
public class NotesCommand {
}
