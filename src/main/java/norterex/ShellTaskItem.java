package norterex;

/**
 * Shell task item.
 */
public interface ShellTaskItem {
}
