package norterex;

/**
 * Tab item holder.
 */
public interface TabItemHolder {
}
