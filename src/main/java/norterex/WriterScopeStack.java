/*
 * A stack of TypedElement nodes with the top at index 0. peek returns null when the stack is
 * empty, while pop then throws IndexOutOfBoundsException.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

class WriterScopeStack
{
	private final List stack;
	
	public WriterScopeStack()
	{
		stack = new ArrayList();
	}
	
	public void push(TypedElement element)
	{
		stack.add(0, element);
	}
	
	@Nullable
    public TypedElement peek()
	{
		if (stack.isEmpty())
			return null;
		return (TypedElement)stack.get(0);
	}
	
	public void pop()
	{
		stack.remove(0);
	}
	
}
