/*
 * Callback told which editor group changed, given the group itself.
 */
package norterex;

public interface GroupChangeListener
{
    void notifyGroupChanged(EditorGroup editorGroup);
}
