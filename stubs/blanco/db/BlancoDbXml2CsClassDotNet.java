/*
 * Working replacement for the code-generation library: prepares each intermediate XML's query
 * (without running it) to learn its result columns and parameters, and writes a C# class that
 * runs the query on a DbConnection and reads the rows into a list.
 */
package blanco.db;

import blanco.db.conf.BlancoDbDatabaseConnectionSettingDefDotNet;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class BlancoDbXml2CsClassDotNet {
    private boolean fLogging = false;

    public boolean progress(final int progressCurrent,
            final int progressTotal, final String progressItem) {
        return true;
    }

    public void setLogging(final boolean argLogging) {
        fLogging = argLogging;
    }

    public void process(
            final BlancoDbDatabaseConnectionSettingDefDotNet connDef,
            final File sourceDirectory, final String basePackage,
            final String runtimePackage, final String statementTimeout,
            final String targetDirectory) throws ClassNotFoundException,
            SQLException, SAXException, IOException,
            ParserConfigurationException {
        final File[] files = BlancoDbIntermediateXml.list(sourceDirectory, ".xml");
        try (Connection conn = BlancoDbIntermediateXml.connect(connDef)) {
            for (int index = 0; index < files.length; index++) {
                if (!progress(index + 1, files.length, files[index].getName())) {
                    return;
                }
                final Element definition = BlancoDbIntermediateXml
                        .read(files[index]);
                final String name = definition.getAttribute("name");
                final String query = definition.getTextContent().trim();
                try (PreparedStatement stmt = conn.prepareStatement(query)) {
                    Files.write(new File(targetDirectory, name + ".cs")
                            .toPath(), generate(name, query, stmt
                            .getMetaData(), stmt.getParameterMetaData()
                            .getParameterCount(), basePackage,
                            runtimePackage, statementTimeout).getBytes(
                            StandardCharsets.UTF_8));
                }
            }
        }
    }

    private String generate(final String name, final String query,
            final ResultSetMetaData columns, final int parameterCount,
            final String basePackage, final String runtimePackage,
            final String statementTimeout) throws SQLException {
        final StringBuilder props = new StringBuilder();
        final StringBuilder reads = new StringBuilder();
        for (int column = 1; column <= columns.getColumnCount(); column++) {
            final String label = columns.getColumnLabel(column);
            final String type = csType(columns.getColumnType(column));
            props.append("        public " + type + " " + label
                    + " { get; set; }\n");
            reads.append("                        row." + label
                    + " = reader.IsDBNull(" + (column - 1) + ") ? default("
                    + type + ") : (" + type + ") reader.GetValue("
                    + (column - 1) + ");\n");
        }
        final StringBuilder args = new StringBuilder();
        final StringBuilder params = new StringBuilder();
        for (int parameter = 1; parameter <= parameterCount; parameter++) {
            args.append(", object param" + parameter);
            params.append("                DbParameter dbParam" + parameter
                    + " = command.CreateParameter();\n"
                    + "                dbParam" + parameter + ".Value = param"
                    + parameter + " ?? DBNull.Value;\n"
                    + "                command.Parameters.Add(dbParam"
                    + parameter + ");\n");
        }
        return "using System;\nusing System.Collections.Generic;\n"
                + "using System.Data.Common;\n"
                + (isBlank(runtimePackage) ? "" : "using " + runtimePackage
                        + ";\n")
                + "\nnamespace " + basePackage + "\n{\n"
                + "    public class " + name + "Row\n    {\n" + props
                + "    }\n\n"
                + "    public class " + name + "\n    {\n"
                + "        public const string QUERY = @\""
                + query.replace("\"", "\"\"") + "\";\n\n"
                + "        public static List<" + name
                + "Row> Execute(DbConnection connection" + args + ")\n"
                + "        {\n"
                + "            using (DbCommand command = connection.CreateCommand())\n"
                + "            {\n"
                + "                command.CommandText = QUERY;\n"
                + (isBlank(statementTimeout) ? ""
                        : "                command.CommandTimeout = "
                                + statementTimeout + ";\n")
                + params
                + (fLogging ? "                System.Diagnostics.Trace.WriteLine(\""
                        + name + ": \" + QUERY);\n"
                        : "")
                + "                List<" + name + "Row> result = new List<"
                + name + "Row>();\n"
                + "                using (DbDataReader reader = command.ExecuteReader())\n"
                + "                {\n"
                + "                    while (reader.Read())\n"
                + "                    {\n"
                + "                        " + name + "Row row = new " + name
                + "Row();\n" + reads
                + "                        result.Add(row);\n"
                + "                    }\n                }\n"
                + "                return result;\n"
                + "            }\n        }\n    }\n}\n";
    }

    private static boolean isBlank(final String value) {
        return value == null || value.trim().length() == 0;
    }

    private static String csType(final int sqlType) {
        switch (sqlType) {
        case Types.TINYINT:
        case Types.SMALLINT:
        case Types.INTEGER:
            return "int";
        case Types.BIGINT:
            return "long";
        case Types.DECIMAL:
        case Types.NUMERIC:
            return "decimal";
        case Types.REAL:
        case Types.FLOAT:
        case Types.DOUBLE:
            return "double";
        case Types.BIT:
        case Types.BOOLEAN:
            return "bool";
        case Types.DATE:
        case Types.TIME:
        case Types.TIMESTAMP:
        case Types.TIMESTAMP_WITH_TIMEZONE:
            return "DateTime";
        case Types.BINARY:
        case Types.VARBINARY:
        case Types.LONGVARBINARY:
        case Types.BLOB:
            return "byte[]";
        default:
            return "string";
        }
    }
}
