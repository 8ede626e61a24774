/*
 * Working replacement for the code-generation library: turns each *.sql file of a folder into
 * the intermediate XML. The file name without ".sql" is the class name, its text the query.
 */
package blanco.db;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

public class BlancoDbMeta2XmlDotNet {
    public boolean progress(final int progressCurrent,
            final int progressTotal, final String progressItem) {
        return true;
    }

    public void processDirectory(final File sourceDirectory,
            final String targetDirectory) throws IOException,
            ParserConfigurationException, TransformerException {
        final File[] files = BlancoDbIntermediateXml.list(sourceDirectory,
                ".sql");
        for (int index = 0; index < files.length; index++) {
            final String fileName = files[index].getName();
            if (!progress(index + 1, files.length, fileName)) {
                return;
            }
            BlancoDbIntermediateXml.write(new File(targetDirectory), fileName
                    .substring(0, fileName.length() - 4), new String(Files
                    .readAllBytes(files[index].toPath()),
                    StandardCharsets.UTF_8).trim());
        }
    }
}
