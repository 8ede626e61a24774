/*
 * Working replacement for the code-generation library: writes the intermediate XML of a SELECT
 * of all columns for each table of the database (of the connection's schema when it is set).
 */
package blanco.db;

import blanco.db.conf.BlancoDbDatabaseConnectionSettingDefDotNet;

import java.io.File;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

public class BlancoDbTableMeta2XmlDotNet {
    public boolean progress(final int progressCurrent,
            final int progressTotal, final String progressItem) {
        return true;
    }

    public void process(
            final BlancoDbDatabaseConnectionSettingDefDotNet connDef,
            final File targetDirectory) throws ClassNotFoundException,
            SQLException, ParserConfigurationException, TransformerException {
        try (Connection conn = BlancoDbIntermediateXml.connect(connDef)) {
            final DatabaseMetaData meta = conn.getMetaData();
            final List<String[]> tables = new ArrayList<String[]>();
            try (ResultSet rs = meta.getTables(null, connDef.getSchema(), "%",
                    new String[] { "TABLE" })) {
                while (rs.next()) {
                    tables.add(new String[] { rs.getString("TABLE_SCHEM"),
                            rs.getString("TABLE_NAME") });
                }
            }
            for (int index = 0; index < tables.size(); index++) {
                final String schema = tables.get(index)[0];
                final String table = tables.get(index)[1];
                if (!progress(index + 1, tables.size(), table)) {
                    return;
                }
                final List<String> columns = new ArrayList<String>();
                try (ResultSet rs = meta.getColumns(null, schema, table, "%")) {
                    while (rs.next()) {
                        columns.add(rs.getString("COLUMN_NAME"));
                    }
                }
                BlancoDbIntermediateXml.write(targetDirectory, table,
                        "SELECT " + String.join(", ", columns) + " FROM "
                                + (schema == null ? "" : schema + ".")
                                + table);
            }
        }
    }
}
