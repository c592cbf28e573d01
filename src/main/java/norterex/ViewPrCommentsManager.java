package norterex;

/**
 * View pr comments manager.
 */
public class ViewPrCommentsManager {
}
