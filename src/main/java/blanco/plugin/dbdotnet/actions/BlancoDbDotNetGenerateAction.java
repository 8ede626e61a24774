/*
 * Generates R/O mapping source code from database metadata into the project's blanco.cs folder. It
 * first checks that the meta folder exists, then runs the work under a busy cursor. Inside that
 * job it builds one connection setting and, depending on two flags, extracts single-table metadata
 * or converts SQL definition documents into intermediate XML under tmp. It then generates source
 * from that XML and refreshes the workspace folders. The progress-service monitor is polled
 * between steps and inside every generator callback, while the caller's workbenchMonitor is used
 * for all folder operations. Any failure is wrapped, logged and shown to the user in a warning
 * dialog.
 */
package blanco.plugin.dbdotnet.actions;

import blanco.commons.util.BlancoStringUtil;
import blanco.db.BlancoDbMeta2XmlDotNet;
import blanco.db.BlancoDbTableMeta2XmlDotNet;
import blanco.db.BlancoDbXml2CsClassDotNet;
import blanco.db.conf.BlancoDbDatabaseConnectionSettingDefDotNet;
import blanco.doclisting.BlancoDocListingXml2CombinedXmlDb;
import blanco.plugin.dbdotnet.BlancoDbDotNetPlugin;
import blanco.plugin.dbdotnet.editors.BlancoDbDotNetPluginUtil;
import blanco.plugin.dbdotnet.resourcebundle.BlancoDbDotNetPluginResourceBundle;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.xml.sax.SAXException;

/**
 * BlancoDbのソースコード生成アクションクラス(.NET版)
 * 
 */
public class BlancoDbDotNetGenerateAction {
    /**
     * PlugIn-Resourceバンドルオブジェクト
     */
    private static final BlancoDbDotNetPluginResourceBundle fBundlePlugin = new BlancoDbDotNetPluginResourceBundle();

    /**
     * 選択したプロジェクトのメタ情報を元にソースコード生成を実施します。
     * 
     * @param ifile
     *            ifile
     * @param shell
     *            shell
     * @param workbenchMonitor
     *            workbenchMonitor
     * @param metaDir
     *            metaDir
     * @param jdbcDriver
     *            jdbcDriver
     * @param jdbcUrl
     *            jdbcUrl
     * @param jdbcUser
     *            jdbcUser
     * @param jdbcPassword
     *            jdbcPassword
     * @param jdbcSchema
     *            jdbcSchema
     * @param basePackage
     *            basePackage
     * @param runtimePackage
     *            runtimePackage
     * @param statementTimeout
     *            statementTimeout
     * @param isSimpleTableProcess
     *            isSimpleTableProcess
     * @param isSqlMetaProcess
     *            isSqlMetaProcess
     * @param isSqlLogging
     *            isSqlLogging
     * @throws InvocationTargetException
     *             InvocationTargetException
     * @throws InterruptedException
     *             InterruptedException
     */
    public static final void processBlancoDb(final IFile ifile,
            final Shell shell, final IProgressMonitor workbenchMonitor,
            final String metaDir, final String jdbcDriver,
            final String jdbcUrl, final String jdbcUser,
            final String jdbcPassword, final String jdbcSchema,
            final String basePackage, final String runtimePackage,
            final String statementTimeout, final boolean isSimpleTableProcess,
            final boolean isSqlMetaProcess, final boolean isSqlLogging)
            throws InvocationTargetException, InterruptedException {
        // プロジェクト下のmetaフォルダの存在を確認する
        IFolder beanFolder = ifile.getProject().getFolder(metaDir);
        // A missing meta folder ends the action before any job starts, so no folder is created and
        // nothing is generated; the user sees only this warning.
        if (!beanFolder.exists()) {
            // ない場合
            MessageDialog.openWarning(shell, "ソースコード生成",
                    "メタディレクトリ (" + metaDir + ") " + "が存在しません。処理を中断します。");
            // 何もしません
            return;
        }
        // RUN!
        try {
            // busyCursorWhile blocks the caller until run returns, and it hands run its own
            // progress monitor; whatever run throws comes back here as InvocationTargetException
            // or InterruptedException and is handled by the catch blocks below.
            PlatformUI.getWorkbench().getProgressService()
                    .busyCursorWhile(new IRunnableWithProgress() {
                        // The runnable captures every parameter of processBlancoDb, which is why
                        // they are all final; its single step sequence is the only code that
                        // touches the database and the project folders.
                        @Override
                        public void run(final IProgressMonitor monitor)
                                throws InvocationTargetException,
                                InterruptedException {
                            // Each early return below ends the job silently with no dialog,
                            // because the cancel checks return normally instead of throwing; the
                            // finally block still closes the monitor.
                            try {
                                // 現在のメタデータを取得してTMPディレクトリに保存します。
                                monitor.beginTask("blancoDbDotNetソースコード生成", 10);

                                // One connection setting object is built here and shared by both
                                // the single-table step and the SQL definition step, so both use
                                // the same driver, URL, user, password and schema.
                                final BlancoDbDatabaseConnectionSettingDefDotNet connDef = new BlancoDbDatabaseConnectionSettingDefDotNet();
                                connDef.setJdbcDriver(jdbcDriver);
                                connDef.setJdbcUrl(jdbcUrl);
                                connDef.setJdbcUser(jdbcUser);
                                connDef.setJdbcPassword(jdbcPassword);
                                // The schema is set only for a non-null, non-empty string; for
                                // null or "" the setting keeps whatever schema it has by default.
                                if (jdbcSchema != null && jdbcSchema.length() > 0) {
                                    connDef.setSchema(jdbcSchema);
                                }
                                // Cancellation is checked before each step, so a cancel takes
                                // effect only between steps or inside a generator callback, never
                                // in the middle of a folder call.
                                if (monitor.isCanceled()) {
                                    return;
                                }
                                monitor
                                        .subTask("ディレクトリ: blanco.csフォルダの作成");
                                // The task was started with 10 units, and each step reports one
                                // unit: one here, two in the single-table step, three in the SQL
                                // step and one before the refresh, so with both flags set 7 units
                                // are reported before done().
                                monitor.worked(1);

                                // blanco.cs フォルダが存在していなければ生成
                                IFolder folderTargetDirectoryBlanco = ifile
                                        .getProject().getFolder("blanco.cs");
                                // create(true, true, ...) forces creation and creates the folder
                                // locally on disk; it runs only when the folder is absent, so an
                                // existing blanco.cs with its old contents is kept.
                                if (!folderTargetDirectoryBlanco.exists()) {
                                    folderTargetDirectoryBlanco.create(true,
                                            true, workbenchMonitor);
                                }
                                // The generators receive a plain file-system path rather than a
                                // workspace resource, so this converts the folder's location to a
                                // java.io.File.
                                File blancoTargetDirectory = folderTargetDirectoryBlanco
                                        .getLocation().toFile();

                                // Processing
                                if (monitor.isCanceled()) {
                                    return;
                                }
                                // 単一表の生成の場合
                                if (isSimpleTableProcess == true) {
                                    // The single-table step runs before the SQL step, and both
                                    // write into the same blancoTargetDirectory; with both flags
                                    // false, only the folder creation and refreshes happen.
                                    processSimpleTable(ifile, shell,
                                            workbenchMonitor, basePackage,
                                            runtimePackage, statementTimeout,
                                            connDef, blancoTargetDirectory,
                                            isSqlLogging, monitor);
                                }

                                // Processing
                                if (monitor.isCanceled()) {
                                    return;
                                }
                                // SQL定義書の生成
                                if (isSqlMetaProcess == true) {
                                    // Runs only when the flag is true, after the single-table step
                                    // and its cancel check, and it reuses the same connection
                                    // setting and output folder.
                                    processSqlMeta(ifile, shell,
                                            workbenchMonitor, metaDir,
                                            basePackage, runtimePackage,
                                            statementTimeout, connDef,
                                            blancoTargetDirectory, isSqlLogging,
                                            monitor);
                                }

                                // Refresh
                                if (monitor.isCanceled()) {
                                    return;
                                }
                                monitor
                                        .subTask("フォルダ更新: blanco.csフォルダをリフレッシュ");
                                monitor.worked(1);
                                // The generators write
                                // through java.io.File, so the workspace sees the new files only
                                // after this refresh of the whole blanco.cs tree.
                                folderTargetDirectoryBlanco.refreshLocal(IResource.DEPTH_INFINITE,
                                        workbenchMonitor);

                                // A cancel here skips the refresh of tmp and of the meta folder,
                                // though blanco.cs has already been refreshed above.
                                if (monitor.isCanceled()) {
                                    return;
                                }
                                monitor
                                        .subTask("フォルダ更新: blanco.csフォルダをリフレッシュ");
                                // Intermediate XML under tmp is also written directly to disk by
                                // the processors, so tmp is refreshed as well to make it visible
                                // in the workspace.
                                BlancoDbDotNetPluginUtil.refreshFolder(ifile,
                                        workbenchMonitor, "tmp");
                                if (monitor.isCanceled()) {
                                    return;
                                }
                                monitor.subTask("フォルダ更新: sqlフォルダをリフレッシュ");
                                // The meta folder is refreshed last; processSqlMeta refreshes it
                                // too, before reading, when the SQL step runs.
                                BlancoDbDotNetPluginUtil.refreshFolder(ifile,
                                        workbenchMonitor, metaDir);
                            } catch (final Exception ex) {
                                // Every checked or runtime exception from the steps is printed and
                                // wrapped so that busyCursorWhile rethrows it as
                                // InvocationTargetException; the message passed may be null when
                                // the cause has none.
                                ex.printStackTrace();
                                throw new InvocationTargetException(ex, ex
                                        .getMessage());
                            } catch (final Error er) {
                                // Errors are wrapped the same way, using toString so the dialog
                                // still has text even when the error carries no message.
                                er.printStackTrace();
                                throw new InvocationTargetException(er, er
                                        .toString());
                            } finally {
                                // done() runs on success, on a cancel return and on failure alike,
                                // so the progress service is always told the task has finished.
                                monitor.done();
                            }
                        }
                    });
        } catch (final InvocationTargetException ex) {
            // The dialog shows the wrapped cause's message, not the wrapper's, so the user sees
            // the text of the exception that the step actually threw.
            BlancoDbDotNetPlugin.log(ex);
            MessageDialog.openWarning(shell, "ソースコード生成",
                    "例外が発生しました。処理を中断します。\n"
                            + ex.getTargetException().getMessage());
            ex.printStackTrace();
        } catch (final InterruptedException ex) {
            // InterruptedException is reported with toString because it is shown as-is rather than
            // unwrapped.
            BlancoDbDotNetPlugin.log(ex);
            MessageDialog.openWarning(shell, "ソースコード生成",
                    "割り込み中断例外が発生しました。処理を中断します。\n"
                            + ex.toString());
            ex.printStackTrace();
        } catch (final Exception ex) {
            // This catches anything else that escapes busyCursorWhile itself, for example a
            // runtime exception from the progress service, and reports it the same way.
            BlancoDbDotNetPlugin.log(ex);
            MessageDialog.openWarning(shell, "ソースコード生成",
                    "予期せぬ例外が発生しました。処理を中断します。\n"
                            + ex.toString());
            ex.printStackTrace();
        } catch (final Error er) {
            // Errors thrown outside the runnable end up here; like every branch, this logs, shows
            // a warning and returns normally, so no exception reaches the caller.
            BlancoDbDotNetPlugin.log(er);
            MessageDialog.openWarning(shell, "ソースコード生成",
                    "予期せぬエラーが発生しました。処理を中断します。\n"
                            + er.toString());
            er.printStackTrace();
        }
    }

    /**
     * 単一表の処理
     * 
     * @param ifile
     *            ifile
     * @param shell
     *            shell
     * @param workbenchMonitor
     *            workbenchMonitor
     * @param basePackage
     *            basePackage
     * @param runtimePackage
     *            runtimePackage
     * @param statementTimeout
     *            statementTimeout
     * @param connDef
     *            connDef
     * @param blancoTargetDirectory
     *            blancoTargetDirectory
     * @param isSqlLogging
     *            isSqlLogging
     * @param monitor
     *            monitor
     * @throws InvocationTargetException
     *             InvocationTargetException
     * @throws InterruptedException
     *             InterruptedException
     * @throws CoreException
     *             CoreException
     * @throws SQLException
     *             SQLException
     * @throws SAXException
     *             SAXException
     * @throws IOException
     *             IOException
     * @throws ParserConfigurationException
     *             ParserConfigurationException
     * @throws ClassNotFoundException
     *             ClassNotFoundException
     * @throws TransformerException
     *             TransformerException
     */
    private static void processSimpleTable(final IFile ifile,
            final Shell shell, final IProgressMonitor workbenchMonitor,
            final String basePackage, final String runtimePackage,
            final String statementTimeout,
            final BlancoDbDatabaseConnectionSettingDefDotNet connDef,
            final File blancoTargetDirectory, final boolean isSqlLogging,
            final IProgressMonitor monitor) throws InvocationTargetException,
            InterruptedException, CoreException, SQLException, SAXException,
            IOException, ParserConfigurationException, ClassNotFoundException,
            TransformerException {
        // Delete Temporary
        if (fBundlePlugin.getClearTmpFolder().equals("true")) {
            // The temp folder is cleared only when the bundle setting equals exactly "true"; for
            // any other value, files from earlier runs stay in tmp/dbdotnet/table next to the new
            // ones.
            monitor.subTask("単一表: テンポラリフォルダを整理します。");
            BlancoDbDotNetPluginUtil.deleteFolder(ifile, workbenchMonitor,
                    "tmp/dbdotnet/table");
        }
        // 作成
        BlancoDbDotNetPluginUtil.createFolder(ifile, workbenchMonitor,
                "tmp/dbdotnet/table");
        // createFolder runs whether or not the folder was just deleted, so the extraction below
        // always has an existing directory to write into.
        File blancoTempDirectoryTable = ifile.getProject().getFolder(
                "tmp/dbdotnet/table").getLocation().toFile();

        // Processing
        if (monitor.isCanceled()) {
            return;
        }
        monitor.subTask("単一表: データベース上の単一表メタ情報を取得します。");
        monitor.worked(1);

        // The extractor reports each table through this callback; it returns false once the user
        // has cancelled and true otherwise, and for progressCurrent 3, progressTotal 12 and table
        // T it shows "単一表 (3/12): 表[T]を抽出".
        BlancoDbTableMeta2XmlDotNet gateway = new BlancoDbTableMeta2XmlDotNet() {
            public boolean progress(final int progressCurrent,
                    final int progressTotal, final String progressItem) {
                if (monitor.isCanceled()) {
                    return false;
                }
                monitor.subTask("単一表 (" + progressCurrent + "/"
                        + progressTotal + "): " + "表[" + progressItem + "]を抽出");
                return true;
            }
        };
        // 単一表の取得
        gateway.process(connDef, blancoTempDirectoryTable);

        // Extraction has finished here, so a cancel now keeps the intermediate files in tmp but
        // skips code generation.
        if (monitor.isCanceled()) {
            return;
        }
        monitor
                .subTask("単一表: メタ情報をもとに R/Oマッピングソースコードを生成します。");
        monitor.worked(1);

        // 単一表の中間ファイルからRead/Oオブジェクトのソースコードを吐き出す
        BlancoDbXml2CsClassDotNet generatorTable = new BlancoDbXml2CsClassDotNet() {
            // Same cancel contract as the extractor callback, but the label names the intermediate
            // file being turned into mapping source.
            public boolean progress(final int progressCurrent,
                    final int progressTotal, final String progressItem) {
                if (monitor.isCanceled()) {
                    return false;
                }
                monitor.subTask("単一表 (" + progressCurrent + "/"
                        + progressTotal + "): ファイル[" + progressItem + "]から"
                        + "R/Oマッピング生成");
                return true;
            }
        };
        // The logging flag must be set before process is called, because process is the call that
        // writes the source.
        generatorTable.setLogging(isSqlLogging);
        // The input is the single-table intermediate folder filled above, and the output is the
        // blanco.cs path; basePackage, runtimePackage and statementTimeout are passed through
        // unchanged as strings.
        generatorTable.process(connDef, blancoTempDirectoryTable, basePackage,
                runtimePackage, statementTimeout, blancoTargetDirectory
                        .toString());
    }

    /**
     * SQL定義書の処理
     * 
     * @param ifile
     *            ifile
     * @param shell
     *            shell
     * @param workbenchMonitor
     *            workbenchMonitor
     * @param metaDir
     *            metaDir
     * @param basePackage
     *            basePackage
     * @param runtimePackage
     *            runtimePackage
     * @param statementTimeout
     *            statementTimeout
     * @param connDef
     *            connDef
     * @param blancoTargetDirectory
     *            blancoTargetDirectory
     * @param isSqlLogging
     *            isSqlLogging
     * @param monitor
     *            monitor
     * @throws InvocationTargetException
     *             InvocationTargetException
     * @throws InterruptedException
     *             InterruptedException
     * @throws CoreException
     *             CoreException
     * @throws SQLException
     *             SQLException
     * @throws SAXException
     *             SAXException
     * @throws IOException
     *             IOException
     * @throws ParserConfigurationException
     *             ParserConfigurationException
     * @throws TransformerException
     *             TransformerException
     * @throws ClassNotFoundException
     *             ClassNotFoundException
     */
    private static void processSqlMeta(final IFile ifile, final Shell shell,
            final IProgressMonitor workbenchMonitor, final String metaDir,
            final String basePackage, final String runtimePackage,
            final String statementTimeout,
            final BlancoDbDatabaseConnectionSettingDefDotNet connDef,
            final File blancoTargetDirectory, final boolean isSqlLogging,
            final IProgressMonitor monitor) throws InvocationTargetException,
            InterruptedException, CoreException, SQLException, SAXException,
            IOException, ParserConfigurationException, TransformerException,
            ClassNotFoundException {
        // This unit is reported before any work, then two more are reported before the XML
        // conversion and the code generation, so this step accounts for three units in all.
        monitor.worked(1);
        // Delete Temporary
        if (fBundlePlugin.getClearTmpFolder().equals("true")) {
            // Uses the same "true"-only bundle rule as the single-table step, but applies it to
            // tmp/dbdotnet/sql; tmp/doclisting is never cleared here.
            monitor.subTask("SQL定義書: テンポラリフォルダを整理します。");
            BlancoDbDotNetPluginUtil.deleteFolder(ifile, workbenchMonitor,
                    "tmp/dbdotnet/sql");
        }
        // 作成
        BlancoDbDotNetPluginUtil.createFolder(ifile, workbenchMonitor,
                "tmp/dbdotnet/sql");
        // The doclisting output folder is made up front, so that the combining step at the end
        // writes into an existing directory.
        BlancoDbDotNetPluginUtil.createFolder(ifile, workbenchMonitor,
                "tmp/doclisting");

        // SQL定義書を検索するメタディレクトリ
        final IFolder searchMetaDir = ifile.getProject().getFolder(metaDir);
        // SQL定義書の中間ファイル用のフォルダ
        File blancoTempDirectorySql = ifile.getProject().getFolder(
                "tmp/dbdotnet/sql").getLocation().toFile();
        // スペックだけを摘出したblanco.doclisting.xmlを
        // 結合して生成するフォルダ
        File blancoTempDirectoryDocListing = ifile.getProject()
                .getFolder("tmp/doclisting").getLocation().toFile();

        // Processing
        if (monitor.isCanceled()) {
            // This is the only cancel check in this method outside the callbacks, so after this
            // point a cancel is seen only inside the processor and generator callbacks.
            return;
        }
        monitor
                .subTask("SQL定義書: SQL定義書の情報をもとに中間ファイル(XML)を生成します。");
        monitor.worked(1);
        // Brings the workspace's view of the meta folder up to date with the disk before its
        // location is handed to the processor.
        searchMetaDir.refreshLocal(IResource.DEPTH_INFINITE,
                workbenchMonitor);

        // Reports each SQL definition file as it is converted; it returns false once cancelled,
        // and for 2 of 5 files named q it shows "SQL定義書(2/5): ファイル[q]を抽出".
        BlancoDbMeta2XmlDotNet processor = new BlancoDbMeta2XmlDotNet() {
            public boolean progress(final int progressCurrent,
                    final int progressTotal, final String progressItem) {
                if (monitor.isCanceled()) {
                    return false;
                }
                monitor.subTask("SQL定義書(" + progressCurrent + "/"
                        + progressTotal + "): " + "ファイル[" + progressItem
                        + "]を抽出");
                return true;
            }
        };
        // SQL定義書から中間ファイルを生成
        processor.processDirectory(searchMetaDir.getLocation().toFile(),
                blancoTempDirectorySql.getAbsolutePath());

        // SQL定義書の処理
        monitor
                .subTask("SQL定義書: 情報をもとに R/Oマッピングソースコードを生成します。");
        // The generation below reads the XML that processDirectory just wrote into
        // tmp/dbdotnet/sql, so it must run after that call.
        monitor.worked(1);
        // Same callback contract as in the single-table step, but with the SQL definition label.
        BlancoDbXml2CsClassDotNet generatorSql = new BlancoDbXml2CsClassDotNet() {
            public boolean progress(final int progressCurrent,
                    final int progressTotal, final String progressItem) {
                if (monitor.isCanceled()) {
                    return false;
                }
                monitor.subTask("SQL定義書(" + progressCurrent + "/"
                        + progressTotal + "): " + "ファイル[" + progressItem
                        + "]から" + "R/Oマッピング生成");
                return true;
            }
        };
        // The logging flag is applied the same way as for the table generator, before process.
        generatorSql.setLogging(isSqlLogging);
        // Output goes to the same blanco.cs path as the single-table step, so source from both
        // steps sits together in one tree.
        generatorSql.process(connDef, blancoTempDirectorySql, basePackage,
                runtimePackage, statementTimeout, blancoTargetDirectory
                        .toString());

        // SQL定義書用のDocListingデータを生成します。
        BlancoDocListingXml2CombinedXmlDb doclistingDb = new BlancoDocListingXml2CombinedXmlDb();
        // The doclisting combiner gets the base package unconditionally, but the runtime package
        // only when one was given.
        doclistingDb.setBasePackage(basePackage);
        // null2Blank turns a null runtimePackage into "", so both null and "" skip the setter,
        // while a value such as "x.runtime" is passed on.
        if (BlancoStringUtil.null2Blank(runtimePackage).length() > 0) {
            doclistingDb.setRuntimePackage(runtimePackage);
        }
        // The combined doclisting data is built from the SQL intermediates into tmp/doclisting,
        // which is created above together with tmp/dbdotnet/sql.
        doclistingDb.process(blancoTempDirectorySql,
                blancoTempDirectoryDocListing);
    }
}
