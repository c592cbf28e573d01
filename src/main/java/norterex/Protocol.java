/*
 * Fixed set of three transport protocols, each with a lowercase name, returned by toString, and a
 * display name.
 */
package norterex;

public class Protocol {
    public static final Protocol HTTPS = new Protocol("https", "HTTPS");
    public static final Protocol SSH = new Protocol("ssh", "SSH");
    public static final Protocol GIT = new Protocol("git", "Git");

    private final String name;

    private final String displayName;

    private Protocol(String name, String displayName) {
        this.name = name;
        this.displayName = displayName;
    }

    @Override
    public String toString() {
        return this.name;
    }

}
