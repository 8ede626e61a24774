/*
 * Stand-in for the Eclipse workspace API (needs a running Eclipse): only the members this plug-in uses.
 */
package org.eclipse.core.resources;

public interface IResource {
    int DEPTH_INFINITE = 2;
}
