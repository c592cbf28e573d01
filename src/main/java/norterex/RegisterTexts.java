/*
 * Fixed English labels for the registration UI; registerTitle appends an ellipsis through
 * DialogStrings.
 */
package norterex;

public class RegisterTexts {
    public static String registerTitle() {
        return DialogStrings.appendEllipsis("Register");
    }

    public static String registerHint() {
        return "Enter registration data.";
    }

    public static String registerLabel() {
        return "Register";
    }

    /**
     * true gives "Purchase Update", false gives "Purchase".
     */
    public static String purchaseLabel(final boolean update) {
        return update ? "Purchase Update" : "Purchase";
    }

    public static String licenseFileLabel() {
        return "License File";
    }
}
