package norterex;

/**
 * TODO_DOC
 */
public class RepoContext2 {
}
