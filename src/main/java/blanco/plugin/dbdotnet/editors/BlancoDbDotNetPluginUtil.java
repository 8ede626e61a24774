/*
 * Creates, deletes and refreshes folders of the project that owns a given file, each folder named
 * by a project-relative path; the file serves only to find that project. Delete and refresh skip a
 * folder that does not exist, and create builds only the levels that are absent, so all three can
 * be called again safely on the same path.
 */
package blanco.plugin.dbdotnet.editors;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * blancoDbDotNetプラグインのフォルダ操作ユーティリティ
 * 
 */
public class BlancoDbDotNetPluginUtil {
    /**
     * プロジェクト相対のパスに沿って、存在しないフォルダを順に作成します。
     * 
     * @param ifile
     *            ifile
     * @param monitor
     *            monitor
     * @param path
     *            path (例: "tmp/dbdotnet/table")
     * @throws CoreException
     *             CoreException
     */
    public static void createFolder(final IFile ifile,
            final IProgressMonitor monitor, final String path)
            throws CoreException {
        // Builds the path one segment at a time because a folder can only be created once its
        // parent exists: for "tmp/dbdotnet/table" it checks "tmp", then "tmp/dbdotnet", then
        // "tmp/dbdotnet/table".
        String current = "";
        for (String name : path.split("/")) {
            current += (current.length() == 0 ? "" : "/") + name;
            final IFolder folder = ifile.getProject().getFolder(current);
            if (!folder.exists()) {
                // force=true lets creation go ahead when the workspace and the local file system
                // are out of sync, and local=true creates the folder on disk as well.
                folder.create(true, true, monitor);
            }
        }
    }

    /**
     * フォルダが存在すれば、その中身ごと削除します。
     * 
     * @param ifile
     *            ifile
     * @param monitor
     *            monitor
     * @param path
     *            path
     * @throws CoreException
     *             CoreException
     */
    public static void deleteFolder(final IFile ifile,
            final IProgressMonitor monitor, final String path)
            throws CoreException {
        final IFolder folder = ifile.getProject().getFolder(path);
        if (folder.exists()) {
            // Removes the whole tree; force=true also removes files the workspace has not yet
            // seen.
            folder.delete(true, monitor);
        }
    }

    /**
     * フォルダが存在すれば、無限の深さでリフレッシュします。
     * 
     * @param ifile
     *            ifile
     * @param monitor
     *            monitor
     * @param path
     *            path
     * @throws CoreException
     *             CoreException
     */
    public static void refreshFolder(final IFile ifile,
            final IProgressMonitor monitor, final String path)
            throws CoreException {
        final IFolder folder = ifile.getProject().getFolder(path);
        if (folder.exists()) {
            // DEPTH_INFINITE makes the workspace pick up every file written below the folder
            // directly on disk.
            folder.refreshLocal(IResource.DEPTH_INFINITE, monitor);
        }
    }
}
