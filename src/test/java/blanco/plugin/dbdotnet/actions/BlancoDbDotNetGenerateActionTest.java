/*
 * Drives the generate action end to end against an in-memory H2 database. Each test writes a
 * settings file into a temporary folder acting as the project, selects it, runs the action as the
 * host would, then checks the C# files under blanco.cs, the doclisting XML and the text of any
 * warning dialog. The SWT display, the plug-in instance and the database tables are set up once
 * for the class, while the meta folder is made again before each test.
 */
package blanco.plugin.dbdotnet.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import blanco.plugin.dbdotnet.BlancoDbDotNetPlugin;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.LocalResource;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * 設定ファイルからアクションを起動し、生成結果とダイアログを確かめるテスト
 * 
 */
public class BlancoDbDotNetGenerateActionTest {
    /**
     * DB_CLOSE_DELAY=-1 keeps the in-memory database alive after the setup connection closes, so
     * the tables still exist when the action opens its own connections.
     */
    private static final String JDBC_URL = "jdbc:h2:mem:dbdotnettest;DB_CLOSE_DELAY=-1";

    private static Display fDisplay;

    /**
     * A fresh temporary folder per test serves as the project root, so generated files never carry
     * over from one test to the next.
     */
    @Rule
    public TemporaryFolder fProject = new TemporaryFolder();

    @BeforeClass
    public static void setUpClass() throws Exception {
        fDisplay = new Display();
        // Constructing the plug-in fills its shared instance, which BlancoDbDotNetPlugin.log needs
        // whenever the action reports an exception.
        new BlancoDbDotNetPlugin();
        try (Connection conn = DriverManager.getConnection(JDBC_URL, "sa", "");
                Statement stmt = conn.createStatement()) {
            // CUSTOMER and ORDERS sit in the default PUBLIC schema and ITEM in OTHER, so the
            // jdbcSchema setting decides which tables are seen.
            stmt.execute("CREATE TABLE CUSTOMER (ID INTEGER, NAME VARCHAR(50))");
            stmt.execute("CREATE TABLE ORDERS (ID BIGINT, AMOUNT DECIMAL(10, 2), PAID BOOLEAN)");
            stmt.execute("CREATE SCHEMA OTHER");
            stmt.execute("CREATE TABLE OTHER.ITEM (CODE VARCHAR(10))");
        }
    }

    @AfterClass
    public static void tearDownClass() {
        fDisplay.dispose();
    }

    @Before
    public void setUp() {
        // The default settings point metaDir at meta, so that folder must exist for every test
        // except the one that overrides it.
        new File(fProject.getRoot(), "meta").mkdir();
    }

    @Test
    public void simpleTablesGiveOneClassEach() throws Exception {
        // null means no warning dialog appeared. With jdbcSchema=PUBLIC only CUSTOMER and ORDERS
        // give classes, and statementTimeout=15 shows up as the CommandTimeout line.
        assertNull(run("isSimpleTableProcess=true", "isSqlLogging=true"));
        assertEquals(Arrays.asList("CUSTOMER.cs", "ORDERS.cs"), generated());
        final String customer = read("blanco.cs/CUSTOMER.cs");
        assertTrue(customer.contains("namespace Test.Db\n"));
        assertTrue(customer.contains("using Test.Runtime;"));
        assertTrue(customer.contains("public int ID { get; set; }"));
        assertTrue(customer.contains("public string NAME { get; set; }"));
        assertTrue(customer.contains("SELECT ID, NAME FROM PUBLIC.CUSTOMER"));
        assertTrue(customer.contains("command.CommandTimeout = 15;"));
        assertTrue(customer.contains("Trace.WriteLine"));
        assertTrue(read("blanco.cs/ORDERS.cs").contains("public decimal AMOUNT"));

        // A second run over the same folder rewrites CUSTOMER.cs, which shows that turning
        // isSqlLogging off drops the trace line.
        assertNull(run("isSimpleTableProcess=true", "isSqlLogging=false"));
        assertFalse(read("blanco.cs/CUSTOMER.cs").contains("Trace.WriteLine"));
    }

    @Test
    public void sqlDefinitionsGiveOneClassEachAndTheDocListing()
            throws Exception {
        write("meta/CustomerList.sql", "SELECT ID, NAME FROM CUSTOMER");
        write("meta/PaidOrders.sql", "SELECT ID FROM ORDERS WHERE PAID = ?");
        // An empty runtimePackage leaves out the using line, and the listing then names the base
        // package Test.Db as its runtime package.
        assertNull(run("isSqlMetaProcess=true", "runtimePackage="));
        assertEquals(Arrays.asList("CustomerList.cs", "PaidOrders.cs"),
                generated());
        assertTrue(read("blanco.cs/PaidOrders.cs").contains(
                "Execute(DbConnection connection, object param1)"));
        assertFalse(read("blanco.cs/PaidOrders.cs").contains("using Test"));
        final String listing = read("tmp/doclisting/blanco.doclisting.xml");
        assertTrue(listing.contains("runtimePackage=\"Test.Db\""));
        assertTrue(listing.contains("<sqlDefinition name=\"CustomerList\">"));
        assertTrue(listing.contains("<sqlDefinition name=\"PaidOrders\">"));
    }

    @Test
    public void missingMetaFolderIsReportedAndNothingIsGenerated()
            throws Exception {
        final String message = run("isSimpleTableProcess=true",
                "metaDir=nothing");
        assertTrue(message, message.contains("メタディレクトリ (nothing) が存在しません"));
        assertFalse(new File(fProject.getRoot(), "blanco.cs").exists());
    }

    @Test
    public void driverThatCannotBeLoadedIsReported() throws Exception {
        final String message = run("isSimpleTableProcess=true",
                "jdbcDriver=no.such.Driver");
        assertTrue(message, message.contains("no.such.Driver"));
        // An empty list means blanco.cs was made but no class was written once loading the driver
        // failed.
        assertEquals(Arrays.asList(), generated());
    }

    @Test
    public void schemaLimitsTheTables() throws Exception {
        assertNull(run("isSimpleTableProcess=true", "jdbcSchema=OTHER"));
        assertEquals(Arrays.asList("ITEM.cs"), generated());
    }

    @Test
    public void staleIntermediateFileIsCleared() throws Exception {
        new File(fProject.getRoot(), "tmp/dbdotnet/table").mkdirs();
        // A leftover intermediate file from an earlier run must not turn into a STALE class; only
        // the two tables may appear.
        write("tmp/dbdotnet/table/STALE.xml",
                "<sqlDefinition name=\"STALE\"><query>SELECT 1</query></sqlDefinition>");
        assertNull(run("isSimpleTableProcess=true"));
        assertEquals(Arrays.asList("CUSTOMER.cs", "ORDERS.cs"), generated());
    }

    /**
     * 設定ファイルを書き、ホストと同じ手順でアクションを実行します。
     * 
     * @param settings
     *            既定の設定を上書きする行
     * @return 警告ダイアログの文言 (ダイアログが出なければ null)
     * @throws Exception
     *             Exception
     */
    private String run(final String... settings) throws Exception {
        // Extra settings come after the defaults, and Properties.load keeps the last value of a
        // repeated key, so for example "metaDir=nothing" overrides "metaDir=meta".
        write("settings.properties", String.join("\n", "metaDir=meta",
                "jdbcDriver=org.h2.Driver", "jdbcUrl=" + JDBC_URL,
                "jdbcUser=sa", "jdbcPassword=", "jdbcSchema=PUBLIC",
                "basePackage=Test.Db", "runtimePackage=Test.Runtime",
                "statementTimeout=15", String.join("\n", settings)));
        final StringBuilder message = new StringBuilder();
        // openWarning blocks in its own event loop on this thread, so the dialog can only be
        // closed from a timer that runs inside that loop. Every 100 ms the timer looks for the
        // shell titled ソースコード生成, copies its label texts and closes it, or else arms itself again.
        final Runnable closer = new Runnable() {
            public void run() {
                for (Shell shell : fDisplay.getShells()) {
                    if ("ソースコード生成".equals(shell.getText())) {
                        readLabels(shell, message);
                        shell.close();
                        return;
                    }
                }
                fDisplay.timerExec(100, this);
            }
        };
        fDisplay.timerExec(100, closer);
        final BlancoDbDotNetGenerateActionDelegate action = new BlancoDbDotNetGenerateActionDelegate();
        action.selectionChanged(null, new StructuredSelection(
                new LocalResource(new File(fProject.getRoot(),
                        "settings.properties"))));
        action.run(null);
        // Cancels the pending timer when no dialog came up, so it cannot later close another
        // test's dialog or write into this call's builder.
        fDisplay.timerExec(-1, closer);
        return message.length() == 0 ? null : message.toString();
    }

    private static void readLabels(final Composite composite,
            final StringBuilder message) {
        // Recurses because the dialog's message label can sit inside nested composites; texts are
        // appended in child order.
        for (Control control : composite.getChildren()) {
            if (control instanceof Label) {
                message.append(((Label) control).getText());
            } else if (control instanceof Composite) {
                readLabels((Composite) control, message);
            }
        }
    }

    /**
     * File.list gives null for a missing folder, which would make the sort throw, so this is used
     * only where blanco.cs should exist; the missing-meta test checks exists instead.
     */
    private List<String> generated() {
        final String[] names = new File(fProject.getRoot(), "blanco.cs")
                .list();
        Arrays.sort(names);
        return Arrays.asList(names);
    }

    private String read(final String path) throws Exception {
        return new String(Files.readAllBytes(new File(fProject.getRoot(), path)
                .toPath()), StandardCharsets.UTF_8);
    }

    private void write(final String path, final String text) throws Exception {
        Files.write(new File(fProject.getRoot(), path).toPath(), text
                .getBytes(StandardCharsets.UTF_8));
    }
}
