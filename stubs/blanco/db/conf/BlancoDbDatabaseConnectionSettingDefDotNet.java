/*
 * Working replacement for the code-generation library's connection settings.
 */
package blanco.db.conf;

public class BlancoDbDatabaseConnectionSettingDefDotNet {
    private String fJdbcDriver;

    private String fJdbcUrl;

    private String fJdbcUser;

    private String fJdbcPassword;

    private String fSchema;

    public String getJdbcDriver() {
        return fJdbcDriver;
    }

    public void setJdbcDriver(final String argJdbcDriver) {
        fJdbcDriver = argJdbcDriver;
    }

    public String getJdbcUrl() {
        return fJdbcUrl;
    }

    public void setJdbcUrl(final String argJdbcUrl) {
        fJdbcUrl = argJdbcUrl;
    }

    public String getJdbcUser() {
        return fJdbcUser;
    }

    public void setJdbcUser(final String argJdbcUser) {
        fJdbcUser = argJdbcUser;
    }

    public String getJdbcPassword() {
        return fJdbcPassword;
    }

    public void setJdbcPassword(final String argJdbcPassword) {
        fJdbcPassword = argJdbcPassword;
    }

    public String getSchema() {
        return fSchema;
    }

    public void setSchema(final String argSchema) {
        fSchema = argSchema;
    }
}
