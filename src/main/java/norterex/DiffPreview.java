package norterex;

/**
 * A diff preview.
 */
public interface DiffPreview {
}
