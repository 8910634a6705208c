/*
 * Builds and rebuilds the earthquake database. On creation it runs the statements in the
 * schema/schema.sql asset. On any version change, up or down, it drops three tables and runs
 * creation again.
 */
package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class DatabaseHelper extends SQLiteOpenHelper {

	public Context context;

	public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, null, version);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		BufferedReader input = null;
		try {
			String line = "";
			String sql = "";
			input = new BufferedReader(new InputStreamReader(context.getAssets()
					.open("schema/schema.sql")));
			while ((line = input.readLine()) != null) {
				// 读取一行，一直读取到能读取到分号为止
				sql += line;
				// Lines are joined with no separator until one ends in a semicolon. Every
				// semicolon in the gathered text is then removed before execSQL, and text after
				// the last semicolon never runs.
				if (line.trim().endsWith(";")) {
					db.execSQL(sql.replace(";", ""));
					sql = "";// 注意重置sql的值为空
				}
			}
		} catch (IOException e) {
			// A read failure ends creation quietly, keeping only the statements already run.
			e.printStackTrace();
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onUpgrade(db, oldVersion, newVersion);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		try {
			db.execSQL("drop table if exists property");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			db.execSQL("drop table if exists earthquake_info");
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			db.execSQL("drop table if exists notice_info");
		} catch (Exception e) {
			e.printStackTrace();
		}
		onCreate(db);
	}
}
