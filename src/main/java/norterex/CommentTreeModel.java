package norterex;

/**
 * A comment tree model.
 */
public interface CommentTreeModel {
}
