package norterex;

/**
 * Shows the busy state of a Mercurial repository view while its tasks run.
 */
public class MercurialTaskListener {
}
