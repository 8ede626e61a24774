/*
 * Working replacement for the code-generation library's doclisting: combines the intermediate
 * XML files of a folder into one XML file with the base and runtime packages.
 */
package blanco.doclisting;

import blanco.db.BlancoDbIntermediateXml;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class BlancoDocListingXml2CombinedXmlDb {
    private String fBasePackage;

    private String fRuntimePackage;

    public void setBasePackage(final String argBasePackage) {
        fBasePackage = argBasePackage;
    }

    public void setRuntimePackage(final String argRuntimePackage) {
        fRuntimePackage = argRuntimePackage;
    }

    public void process(final File sourceDirectory, final File targetDirectory)
            throws SAXException, IOException, ParserConfigurationException,
            TransformerException {
        final Document document = BlancoDbIntermediateXml.newDocument();
        final Element listing = document.createElement("docListing");
        listing.setAttribute("basePackage", fBasePackage);
        listing.setAttribute("runtimePackage",
                fRuntimePackage == null ? fBasePackage : fRuntimePackage);
        for (File file : BlancoDbIntermediateXml.list(sourceDirectory, ".xml")) {
            final Element definition = BlancoDbIntermediateXml.read(file);
            listing.appendChild(BlancoDbIntermediateXml.createDefinition(
                    document, definition.getAttribute("name"), definition
                            .getTextContent().trim()));
        }
        document.appendChild(listing);
        BlancoDbIntermediateXml.save(document, new File(targetDirectory,
                "blanco.doclisting.xml"));
    }
}
