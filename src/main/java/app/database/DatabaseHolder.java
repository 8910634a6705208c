/*
 * Opens earthquake.db3 at schema version 8 for writing. BaseDao keeps a single instance in the
 * static field, so every DAO shares that connection.
 */
package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class DatabaseHolder {

	public  SQLiteDatabase database;
	public static DatabaseHolder instance;
	public Context context;

	public DatabaseHolder(final Context context) {
		this.context = context;
		DatabaseHelper helper = new DatabaseHelper(context, "earthquake.db3",
				null, 8);
		database = helper.getWritableDatabase();
	}
}
