/*
 * A stack of ChildFetchTracker objects with the top at index 0. peek returns null when the stack
 * is empty, while pop then throws IndexOutOfBoundsException.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

class ReaderScopeStack
{
	private final List stack;
	
	public ReaderScopeStack()
	{
		stack = new ArrayList();
	}
	
	public void push(ChildFetchTracker tracker)
	{
		stack.add(0, tracker);
	}
	
	@Nullable
    public ChildFetchTracker peek()
	{
		if (stack.isEmpty())
			return null;
		return (ChildFetchTracker)stack.get(0);
	}
	
	public ChildFetchTracker pop()
	{
		return (ChildFetchTracker)stack.remove(0);
	}
	
}
