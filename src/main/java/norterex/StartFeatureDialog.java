/*
 * Start dialog for feature branches: the base dialog collects the name, and when the operation
 * starts this class creates the branch named by savedName through a new git-flow checker,
 * reporting through the given listeners.
 */
package norterex;

import java.util.Set;

import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;

class StartFeatureDialog extends AbstractStartDialog {
    final StartFeatureAction owner;

    StartFeatureDialog(StartFeatureAction action, String string, Set set, ValueHolder2 valueHolder, String string2, String string3, String string4, String string5, Image image, WindowStateProvider windowStateProvider, DialogParent r) {
        super(string, set, valueHolder, string2, string3, string4, string5, image, windowStateProvider, r);
        owner = action;
    }

    @Override
    protected void startOperation(@NotNull final ProviderChecker bca1, @NotNull final PathChangeListener listener, @NotNull final CommandListener c) throws NorteRexException {
        bca1.createChecker().createNewBranch(savedName, listener, c);
    }
}
