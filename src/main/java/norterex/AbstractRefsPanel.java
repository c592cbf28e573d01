package norterex;

/**
 * Base class of abstract refs panels; extended by CommentToggleItem, GitLogGraph, Revelation and others.
 */
public abstract class AbstractRefsPanel {
}
