package norterex;

/**
 * TODO_DOC
 */
public interface ProjectNode2 {
}
