package norterex;

/**
 * TODO_DOC
 */
public interface PostChangeBehaviorHolder {
}
