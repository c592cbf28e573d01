package norterex;

/**
 * Search panel.
 */
public class SearchPanel {
}
