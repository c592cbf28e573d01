package norterex;

/**
 * Holds the fixed caption text for drag and drop.
 */
public class DragDropLabel
{
	public static String label()
	{
		return "Drag & Drop";
	}
}
