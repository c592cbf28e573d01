package norterex;

/**
 * Tree model.
 */
public class TreeModel {
}
