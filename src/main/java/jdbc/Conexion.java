/*
 * Opens a new JDBC connection on every call, reloading conexion.properties from the classpath root
 * each time; the caller owns the returned connection and closes it.
 */
package jdbc;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

public class Conexion {

    /**
     * Abre una conexión con los datos de conexion.properties (url, user, password).
     */
    public static Connection conectar() throws IOException, SQLException {
        Properties datos = new Properties();
        // The stream is closed as soon as the properties are loaded.
        try (InputStream in = Conexion.class.getResourceAsStream("/conexion.properties")) {
            datos.load(in);
        }
        return DriverManager.getConnection(datos.getProperty("url"), datos.getProperty("user"),
                datos.getProperty("password"));
    }
}
