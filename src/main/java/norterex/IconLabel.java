package norterex;

/**
 * GMDOC IconLabel.
 */
public enum IconLabel {
	INFO, WARNING, ERROR
}
