package norterex;

/**
 * Gives access to the menu that items are added to.
 */
public class MenuAccessor1 {
}
