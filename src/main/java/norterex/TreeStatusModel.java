package norterex;

/**
 * Tree status model.
 */
public interface TreeStatusModel {
}
