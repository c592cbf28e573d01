/*
 * Clears the owning tool editor panel's keyboard accelerator by setting its key field to null when
 * the action runs.
 */
package norterex;

class ClearAcceleratorAction extends UiAction {
	final ToolEditorPanel owner;
	
	ClearAcceleratorAction(ToolEditorPanel owner, String title) {
		super(title);
		this.owner = owner;
	}
	
	@Override
	protected void executeAction() {
		this.owner.acceleratorField.setKey((Accelerator)null);
	}
}
