package norterex;

/**
 * TODO_DOC
 */
public class RepoNode2 {
}
