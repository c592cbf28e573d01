package norterex;

/**
 * TODO_DOC
 */
public class ReviewStatus2 {
}
