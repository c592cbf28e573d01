/*
 * Fixed English strings of the conflict resolve dialog. setToPrefix ends in a space so that text
 * appended after it stays separated, and localizedResolveName adds the ellipsis to resolveName.
 */
package norterex;

public final class ResolveTexts {

    public static String leaveAsIsName() {
        return "Leave as is";
    }

    public static String setToPrefix() {
        return "Set to ";
    }

    public static String resolveName() {
        return "Resolve";
    }

    public static String contentName() {
        return "Content";
    }

    public static String localizedResolveName() {
        return DialogStrings.appendEllipsis(resolveName());
    }

    public static String resolveTitle() {
        return "Resolve";
    }
}
