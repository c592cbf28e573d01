package norterex;

/**
 * Project item.
 */
public class ProjectItem {
}
