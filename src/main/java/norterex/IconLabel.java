package norterex;

/**
 * The kind of a message dialog, which picks the icon shown beside its text.
 */
public enum IconLabel {
	INFO, QUESTION, WARNING, ERROR
}
