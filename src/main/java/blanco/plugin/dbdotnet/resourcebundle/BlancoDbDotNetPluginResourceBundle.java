/*
 * Reads the ClearTmpFolder setting from the BlancoDbDotNetPlugin bundle as raw text; getString
 * throws MissingResourceException when the key is absent.
 */
package blanco.plugin.dbdotnet.resourcebundle;

import java.util.ResourceBundle;

/**
 * blancoDbDotNetプラグインのリソースバンドル
 * 
 */
public class BlancoDbDotNetPluginResourceBundle {
    /**
     * リソースバンドルオブジェクト
     */
    private final ResourceBundle fResourceBundle = ResourceBundle
            .getBundle("blanco/plugin/dbdotnet/resourcebundle/BlancoDbDotNetPlugin");

    /**
     * テンポラリフォルダを整理するかどうか ("true" で整理) を取得します。
     * 
     * @return ClearTmpFolder の値
     */
    public String getClearTmpFolder() {
        return fResourceBundle.getString("ClearTmpFolder");
    }
}
