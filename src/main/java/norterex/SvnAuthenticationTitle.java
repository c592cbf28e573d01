/*
 * Supplies the fixed title set on the client certificate dialog.
 */
package norterex;

final class SvnAuthenticationTitle {
    public static String getTitle() {
        return "SVN Authentication";
    }
}
