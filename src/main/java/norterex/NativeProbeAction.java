package norterex;

import com.sun.jna.Native;

/**
 * Debug action that is registered only with the verbose debug flag.
 */
final class NativeProbeAction extends UiAction {

    @Override
    protected void executeAction() {
        // Deliberately crashes the process through an invalid native call
        Native.ffi_call(0L, 0L, 0L, 0L);
    }
}
