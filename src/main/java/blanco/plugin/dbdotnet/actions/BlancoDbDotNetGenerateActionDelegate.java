/*
 * Runs code generation for a properties file the user picked: selectionChanged remembers the first
 * selected file, and run later reads that file's settings and hands them to
 * BlancoDbDotNetGenerateAction.processBlancoDb, with the active shell and a progress monitor that
 * reports nowhere. Any failure is logged through the plug-in and also shown as a warning dialog
 * titled ソースコード生成.
 */
package blanco.plugin.dbdotnet.actions;

import blanco.plugin.dbdotnet.BlancoDbDotNetPlugin;

import java.io.InputStream;
import java.nio.file.Files;
import java.util.Properties;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IActionDelegate;

/**
 * 選択した設定ファイルをもとにソースコード生成を起動するアクションクラス(.NET版)
 * 
 */
public class BlancoDbDotNetGenerateActionDelegate implements IActionDelegate {
    /**
     * 選択された設定ファイル
     */
    private IFile fSelectedFile;

    /**
     * 設定ファイルを読み込み、ソースコード生成を実施します。
     * 
     * @param action
     *            action
     */
    public void run(final IAction action) {
        final Properties prop = new Properties();
        // Reads from the file's local file-system path, and try-with-resources closes the stream
        // even when generation throws.
        try (InputStream inStream = Files.newInputStream(fSelectedFile
                .getLocation().toFile().toPath())) {
            prop.load(inStream);
            // A key missing from the file reaches processBlancoDb as null. Boolean.parseBoolean
            // gives false for null and for any text other than true (in any case), so a flag that
            // is left out turns its step off.
            BlancoDbDotNetGenerateAction.processBlancoDb(fSelectedFile,
                    Display.getDefault().getActiveShell(),
                    new NullProgressMonitor(), prop.getProperty("metaDir"),
                    prop.getProperty("jdbcDriver"),
                    prop.getProperty("jdbcUrl"),
                    prop.getProperty("jdbcUser"),
                    prop.getProperty("jdbcPassword"),
                    prop.getProperty("jdbcSchema"),
                    prop.getProperty("basePackage"),
                    prop.getProperty("runtimePackage"),
                    prop.getProperty("statementTimeout"), Boolean
                            .parseBoolean(prop
                                    .getProperty("isSimpleTableProcess")),
                    Boolean.parseBoolean(prop.getProperty("isSqlMetaProcess")),
                    Boolean.parseBoolean(prop.getProperty("isSqlLogging")));
        } catch (final Exception ex) {
            // Catching Exception covers read errors as well as anything processBlancoDb throws.
            // The full exception with its stack goes to the log, while the dialog shows only its
            // toString text after the fixed notice.
            BlancoDbDotNetPlugin.log(ex);
            MessageDialog.openWarning(Display.getDefault().getActiveShell(),
                    "ソースコード生成", "例外が発生しました。処理を中断します。\n"
                            + ex.toString());
        }
    }

    /**
     * 選択された設定ファイルを保持します。
     * 
     * @param action
     *            action
     * @param selection
     *            selection
     */
    public void selectionChanged(final IAction action,
            final ISelection selection) {
        // A selection that is not structured, or whose first element is not a file, leaves the
        // earlier file in place rather than clearing it.
        if (selection instanceof IStructuredSelection
                && ((IStructuredSelection) selection).getFirstElement() instanceof IFile) {
            fSelectedFile = (IFile) ((IStructuredSelection) selection)
                    .getFirstElement();
        }
    }
}
