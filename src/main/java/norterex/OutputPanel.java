package norterex;

/**
 * Panel that shows output.
 */
public class OutputPanel {
}
