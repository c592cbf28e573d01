/*
 * Fixed set of four change kinds as singleton instances; the private constructor allows no further
 * instances outside the class, and toString returns the stored label.
 */
package norterex;

public final class ChangeKind4
{
	public static final ChangeKind4 ADDED=new ChangeKind4("added");
	public static final ChangeKind4 DELETED=new ChangeKind4("deleted");
	public static final ChangeKind4 MODIFIED=new ChangeKind4("modified");
	public static final ChangeKind4 UNCHANGED=new ChangeKind4("unchanged");


	private final String label;

	
	private ChangeKind4(String label)
	{
		this.label=label;
	}
	
	@Override
	public String toString()
	{
		return label;
	}
}
