package norterex;

/**
 * A blame menu provider, as passed to BlameView.
 */
public interface BlameMenuProvider {
}
