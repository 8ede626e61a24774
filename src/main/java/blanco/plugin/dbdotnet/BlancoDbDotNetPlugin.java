/*
 * Keeps the one plug-in instance in a static field when the platform constructs it, so that the
 * static log method can write errors to that instance's log; log therefore needs the constructor
 * to have run first, and the last instance built is the one used.
 */
package blanco.plugin.dbdotnet;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * blancoDbDotNetプラグインのアクティベータクラス
 * 
 */
public class BlancoDbDotNetPlugin extends AbstractUIPlugin {
    /**
     * プラグインID
     */
    public static final String PLUGIN_ID = "blanco.plugin.dbdotnet";

    /**
     * 共有インスタンス
     */
    private static BlancoDbDotNetPlugin fPlugin;

    /**
     * プラグインを生成し、共有インスタンスとして保持します。
     */
    public BlancoDbDotNetPlugin() {
        fPlugin = this;
    }

    /**
     * 例外をプラグインのログにエラーとして記録します。
     * 
     * @param ex
     *            ex
     */
    public static void log(final Throwable ex) {
        fPlugin.getLog().log(
                new Status(IStatus.ERROR, PLUGIN_ID, ex.getMessage(), ex));
    }
}
