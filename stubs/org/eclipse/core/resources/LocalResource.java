/*
 * Stand-in for the Eclipse workspace (needs a running Eclipse): a file, folder or project over
 * java.io.File. The project is the folder that holds the selected file.
 */
package org.eclipse.core.resources;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.stream.Stream;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;

public class LocalResource implements IFile, IProject, IFolder {
    private final File fFile;

    private final File fProject;

    public LocalResource(final File file) {
        this(file, file.getAbsoluteFile().getParentFile());
    }

    private LocalResource(final File file, final File project) {
        fFile = file.getAbsoluteFile();
        fProject = project;
    }

    public IProject getProject() {
        return new LocalResource(fProject, fProject);
    }

    public IFolder getFolder(final String path) {
        return new LocalResource(new File(fFile, path), fProject);
    }

    public IPath getLocation() {
        return Path.fromOSString(fFile.getPath());
    }

    public boolean exists() {
        return fFile.exists();
    }

    /**
     * Unlike Eclipse, the flags and monitor are ignored here; creation fails when the folder
     * exists or its parent is missing.
     */
    public void create(final boolean force, final boolean local,
            final IProgressMonitor monitor) throws CoreException {
        if (!fFile.mkdir()) {
            throw error("Cannot create " + fFile, null);
        }
    }

    public void delete(final boolean force, final IProgressMonitor monitor)
            throws CoreException {
        try (Stream<java.nio.file.Path> walk = Files.walk(fFile.toPath())) {
            // Force and monitor are ignored; reverse order puts children before their folder, so
            // each folder is empty when deleted.
            for (java.nio.file.Path path : (Iterable<java.nio.file.Path>) walk
                    .sorted(Comparator.reverseOrder())::iterator) {
                Files.delete(path);
            }
        } catch (IOException ex) {
            throw error("Cannot delete " + fFile, ex);
        }
    }

    public void refreshLocal(final int depth, final IProgressMonitor monitor) {
        // The files are read from disk directly: there is no workspace to sync.
    }

    private static CoreException error(final String message,
            final Throwable cause) {
        return new CoreException(new Status(IStatus.ERROR,
                "org.eclipse.core.resources", message, cause));
    }
}
