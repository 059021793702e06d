package cascading.jdbc;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Test helper: the local MariaDB account the programs log in with (root, password "<password>",
 * database test). The server starts with root and an empty password; the first call sets the
 * password of the account used over TCP, later calls find it ready. Socket login stays as it was.
 */
public class LocalMariaDB {
	public static final String URL = "jdbc:mysql://localhost:3306/test";
	public static final String USER = "root";
	public static final String PASSWORD = "<password>";

	/** A connection as root with the password, set first if the server still has none. */
	public static Connection connect() throws SQLException {
		try {
			return DriverManager.getConnection(URL, USER, PASSWORD);
		} catch (SQLException refused) {
			try (Connection root = DriverManager.getConnection(URL, USER, "");
					PreparedStatement set = root.prepareStatement("SET PASSWORD = PASSWORD(?)")) {
				set.setString(1, PASSWORD);
				set.execute();
			}
			return DriverManager.getConnection(URL, USER, PASSWORD);
		}
	}
}
