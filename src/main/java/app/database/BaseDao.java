/*
 * Gives each DAO the one SQLiteDatabase held by DatabaseHolder, creating that holder from the
 * first context passed in, and runs raw SQL queries on it.
 */
package app.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class BaseDao {

	public SQLiteDatabase database;

	public BaseDao(Context context) {
		if (DatabaseHolder.instance == null) {
			DatabaseHolder.instance = new DatabaseHolder(context);
		}
		database = DatabaseHolder.instance.database;
	}

	public Cursor query(String sql, String[] args) {
		return database.rawQuery(sql, args);
	}
}
