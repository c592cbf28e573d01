package norterex;

import java.util.Collections;

class RemoveRepositoryAction
	extends UiAction
{
	final Repository repository;
	final RecentMenuBuilder menuBuilder;

	RemoveRepositoryAction(
		RecentMenuBuilder menuBuilder,
		String pattern,
		Repository repository)
	{
		super(pattern);
		this.menuBuilder = menuBuilder;
		this.repository = repository;
	}

	@Override
	protected void executeAction()
	{
		// Opens only this one repository; the second argument is passed as false.
		this.menuBuilder.source.refreshRefs(Collections.singleton(repository), false);
	}
}
