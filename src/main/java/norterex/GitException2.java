/*
 * Adds nothing to GitException; each constructor passes its argument straight up.
 */
package norterex;

public class GitException2 extends GitException {
    public GitException2() {
    }

    public GitException2(Throwable throwable) {
        super(throwable);
    }

    public GitException2(String s) {
        super(s);
    }
}
