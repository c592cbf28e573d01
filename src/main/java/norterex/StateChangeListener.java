package norterex;

/**
 * Called after a control's enabled state has really changed.
 */
public interface StateChangeListener {

        void onStateChanged();
    }
