/*
 * Button action for CountdownDialog that closes the dialog with option 2.
 */
package norterex;

class CountdownButton extends UiAction
{
	final CountdownDialog owner;

	CountdownButton(CountdownDialog owner, String title)
	{
		super(title);
		this.owner = owner;
	}

	@Override protected void executeAction()
	{
		this.owner.close(2);
	}
}
