package norterex;

/**
 * The kinds of ref a commit of the journal graph can be reached from.
 */
public enum RefKind {
    BRANCH,
    REMOTE,
    TAG,
    HEAD,
    DETACHED,
    STASH,
    BISECT
}
