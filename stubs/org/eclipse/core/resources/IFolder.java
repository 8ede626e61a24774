/*
 * Stand-in for the Eclipse workspace API (needs a running Eclipse): only the members this plug-in calls.
 */
package org.eclipse.core.resources;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

public interface IFolder {
    boolean exists();

    void create(boolean force, boolean local, IProgressMonitor monitor)
            throws CoreException;

    void delete(boolean force, IProgressMonitor monitor) throws CoreException;

    IPath getLocation();

    void refreshLocal(int depth, IProgressMonitor monitor)
            throws CoreException;
}
