/*
 * Stand-in for the Eclipse workbench (needs a running Eclipse): its progress service hands on to
 * JFace's ProgressMonitorDialog, which runs the work off the UI thread with a working Cancel.
 */
package org.eclipse.ui;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;

public final class PlatformUI {
    public static Workbench getWorkbench() {
        return new Workbench();
    }

    public static final class Workbench {
        public Workbench getProgressService() {
            return this;
        }

        public void busyCursorWhile(final IRunnableWithProgress runnable)
                throws InvocationTargetException, InterruptedException {
            // Unlike the workbench service, which shows a busy cursor first, this opens the dialog
            // at once.
            new ProgressMonitorDialog(Display.getDefault().getActiveShell())
                    .run(true, true, runnable);
        }
    }
}
