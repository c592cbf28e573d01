/*
 * Supplies the menu factory, key mapping, task context, group and frame managers and search state
 * that an editor window reads.
 */
package norterex;

public interface EditorDependencies {

	FileMenuFactory getMenuFactory();

	KeyStrokeMapping getSettings();

	TaskContext getSessionState();

	EditorGroupManager getEditorGroupManager();

	FrameManager getFrameManager();

	SearchStateProvider getOptions();

}
