package norterex;

/**
 * Told how an asynchronous step, such as asking for or storing a password, ended. A sink that
 * does not care about one of the outcomes leaves that method as it is, doing nothing.
 */
public abstract class ChangeSink {
    /**
     * The step was carried out.
     */
    public void onSuccess() {
    }

    /**
     * The step was cancelled or failed.
     */
    public void onFailure() {
    }
}
