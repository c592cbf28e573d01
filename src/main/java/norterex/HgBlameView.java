package norterex;

/**
 * The window that shows the blame of a file of a Mercurial repository.
 */
public class HgBlameView extends ContentFrame {
}
