/*
 * Action behind a MenuButton: it is enabled only while the owner has a menu, and running it pops
 * that menu up below the owner's button.
 */
package norterex;

class MenuButtonHelper extends UiAction
{
	final MenuButton owner;

	MenuButtonHelper(MenuButton owner)
	{
		this.owner = owner;
	}

	@Override
	protected boolean canEnable()
	{
		return super.canEnable() && owner.menu != null;
	}

	@Override
	protected void executeAction()
	{
		Assertions.checkNotNull(owner.menu);
		PopupMenus.showMenuBelow(owner.button, owner.menu, false);
	}
}
