/*
 * The host's part: does what Eclipse would do for this plug-in. It creates the Display, loads
 * the plug-in, selects the settings file named by args[0] and runs the action on it.
 */
package org.eclipse.ui;

import blanco.plugin.dbdotnet.BlancoDbDotNetPlugin;
import blanco.plugin.dbdotnet.actions.BlancoDbDotNetGenerateActionDelegate;

import java.io.File;

import org.eclipse.core.resources.LocalResource;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;

public final class WorkbenchLauncher {
    public static void main(final String[] args) {
        final Display display = new Display();
        try {
            new BlancoDbDotNetPlugin();
            final IActionDelegate action = new BlancoDbDotNetGenerateActionDelegate();
            // Eclipse passes the menu's IAction to both calls; here it is null.
            action.selectionChanged(null, new StructuredSelection(
                    new LocalResource(new File(args[0]))));
            action.run(null);
        } finally {
            display.dispose();
        }
    }
}
