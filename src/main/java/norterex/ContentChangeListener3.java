package norterex;

class ContentChangeListener3 implements ContentListener
{
	final LogView2 owner;

	ContentChangeListener3(LogView2 owner)
	{
		this.owner = owner;
	}

	@Override
	public void contentChanged()
	{
		// Refreshes the blame view before updating the origin view.
		this.owner.fileLogSelection.refresh();
		this.owner.graphView.update();
	}
}
