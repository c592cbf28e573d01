/*
 * Declares one factory method that creates an Editor for a given GitRef.
 */
package norterex;

public interface EditorFactory {
    Editor create(GitRef ref);
}
