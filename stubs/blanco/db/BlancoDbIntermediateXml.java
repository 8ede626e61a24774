/*
 * Working replacement for the code-generation library: the one intermediate XML format that its
 * processors and the doclisting share (<sqlDefinition name="ClassName"><query>...</query>), and
 * the connection they open.
 */
package blanco.db;

import blanco.db.conf.BlancoDbDatabaseConnectionSettingDefDotNet;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class BlancoDbIntermediateXml {
    public static Connection connect(
            final BlancoDbDatabaseConnectionSettingDefDotNet connDef)
            throws ClassNotFoundException, SQLException {
        Class.forName(connDef.getJdbcDriver());
        return DriverManager.getConnection(connDef.getJdbcUrl(), connDef
                .getJdbcUser(), connDef.getJdbcPassword());
    }

    public static Document newDocument() throws ParserConfigurationException {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .newDocument();
    }

    public static void write(final File targetDirectory, final String name,
            final String query) throws ParserConfigurationException,
            TransformerException {
        final Document document = newDocument();
        document.appendChild(createDefinition(document, name, query));
        save(document, new File(targetDirectory, name + ".xml"));
    }

    public static Element createDefinition(final Document document,
            final String name, final String query) {
        final Element definition = document.createElement("sqlDefinition");
        definition.setAttribute("name", name);
        definition.appendChild(document.createElement("query")).setTextContent(
                query);
        return definition;
    }

    public static void save(final Document document, final File file)
            throws TransformerException {
        final Transformer transformer = TransformerFactory.newInstance()
                .newTransformer();
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        transformer.transform(new DOMSource(document), new StreamResult(file));
    }

    public static File[] list(final File sourceDirectory, final String suffix) {
        final File[] files = sourceDirectory.listFiles((dir, name) -> name
                .endsWith(suffix));
        Arrays.sort(files);
        return files;
    }

    public static Element read(final File file) throws SAXException,
            IOException, ParserConfigurationException {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(file).getDocumentElement();
    }
}
