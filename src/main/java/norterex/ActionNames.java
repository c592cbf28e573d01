package norterex;

/**
 * Fixed English names of the annotate window's refresh and update actions.
 */
public final class ActionNames {

	private ActionNames() {
	}

	public static String refreshName() {
		return "Refresh";
	}

	public static String updateName() {
		return "Update";
	}
}
