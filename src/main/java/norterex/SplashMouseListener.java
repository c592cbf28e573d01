/*
 * Closes the splash screen on any mouse press on the component it is attached to.
 */
package norterex;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

final class SplashMouseListener extends MouseAdapter {
    @Override
    public void mouseDown(MouseEvent e) {
        SplashScreen.closeSplash();
    }
}
