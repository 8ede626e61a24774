/*
 * Stand-in for the Eclipse workspace API (needs a running Eclipse): only the members this plug-in calls.
 */
package org.eclipse.core.resources;

import org.eclipse.core.runtime.IPath;

public interface IFile {
    IProject getProject();

    IPath getLocation();
}
