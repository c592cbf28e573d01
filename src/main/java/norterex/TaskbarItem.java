package norterex;

/**
 * Taskbar item.
 */
public interface TaskbarItem {
}
