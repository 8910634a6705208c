/*
 * Stand-in for the Getui SDK's internal message database: table_message2 (key, msgextra).
 * query() selects the rows whose given columns equal the given values.
 */
package push;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class Database extends SQLiteOpenHelper {

	public Database(Context context) {
		super(context, "gexin_msg.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE table_message2 (key TEXT PRIMARY KEY, msgextra BLOB)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public Cursor query(String table, String[] columns, String[] values, String orderBy, String limit) {
		StringBuilder where = new StringBuilder();
		for (int i = 0; i < columns.length; i++) {
			where.append(i == 0 ? "" : " AND ").append(columns[i]).append(" = ?");
		}
		return getReadableDatabase().query(table, null, where.toString(), values, null, null, orderBy, limit);
	}

	public long replace(String table, ContentValues values) {
		return getWritableDatabase().replace(table, null, values);
	}
}
