package norterex;

/**
 * An editor subject.
 */
public interface EditorSubject {
}
