package norterex;

/**
 * GMDOC HgBlameView.
 */
public class HgBlameView extends ContentFrame {
}
