package norterex;

/**
 * Fixed English texts for the save command of the compare and conflict solver views.
 */
public final class SaveActionTexts {

	private SaveActionTexts() {
	}

	public static String getName() {
		return "Save";
	}

	public static String getLabel() {
		return "Save";
	}

	public static String getDescription() {
		return "Save the changes made to the file.";
	}
}
