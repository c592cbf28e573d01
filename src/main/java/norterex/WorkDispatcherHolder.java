package norterex;

/**
 * Work dispatcher holder.
 */
public class WorkDispatcherHolder {
}
