/*
 * Working replacement for the code-generation library's string utility: only the member the
 * plug-in calls.
 */
package blanco.commons.util;

public class BlancoStringUtil {
    public static String null2Blank(final String argString) {
        return argString == null ? "" : argString;
    }
}
