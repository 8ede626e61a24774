/*
 * Stand-in for the Eclipse UI plug-in base class (needs OSGi and a running Eclipse): its log
 * writes to standard error.
 */
package org.eclipse.ui.plugin;

import org.eclipse.core.runtime.IStatus;

public abstract class AbstractUIPlugin {
    public interface ILog {
        void log(IStatus status);
    }

    public ILog getLog() {
        return status -> {
            System.err.println(status);
            if (status.getException() != null) {
                status.getException().printStackTrace();
            }
        };
    }
}
