package norterex;

/**
 * A comment sink.
 */
public interface CommentSink {
}
