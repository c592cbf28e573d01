/*
 * Two priority levels whose string form is the lowercase label.
 */
package norterex;

public enum Priority
{
	low("low"),
	high("high");

	private final String label;

	private Priority(String label)
	{
		this.label = label;
	}

	@Override
	public String toString()
	{
		return label;
	}
}
