/*
 * On each content change, refreshes the owner's file-log selection first, then updates its graph
 * view.
 */
package norterex;

class FileLogContentListener implements ContentListener
{
	final LogView2 owner;

	FileLogContentListener(LogView2 owner)
	{
		this.owner = owner;
	}

	@Override
	public void contentChanged()
	{
		this.owner.fileLogSelection.refresh();
		this.owner.graphView.update();
	}
}
