/*
 * One-shot Show listener that lets ToolBarFactory.stretchItems run on Linux once the shell is
 * visible, then lays the shell out again.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

class ShellShowListener implements Listener {
    final Shell shell;
    final ToolBarFactory factory;

                ShellShowListener(ToolBarFactory factory, Shell shell) {
                    this.factory = factory;
                    this.shell = shell;
                }

                public void handleEvent(Event event) {
                    // Setting the flag to TRUE first lets stretchItems pass its Linux check
                    // instead of registering another listener.
                    shell.setData("shell-showing", Boolean.TRUE);
                    shell.removeListener(SWT.Show, this);
                    factory.stretchItems();
                    shell.layout(true, true);
                }
            }
