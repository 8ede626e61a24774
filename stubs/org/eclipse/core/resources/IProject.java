/*
 * Stand-in for the Eclipse workspace API (needs a running Eclipse): only the members this plug-in calls.
 */
package org.eclipse.core.resources;

public interface IProject {
    IFolder getFolder(String path);
}
