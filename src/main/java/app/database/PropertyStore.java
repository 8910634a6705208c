/*
 * Stores typed key-value settings in the property table, one row per tag, with a type code beside
 * the data so reads return the same kind of value. A single instance is kept from the first
 * context given, and it uses the shared connection from BaseDao.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.Date;

public class PropertyStore extends BaseDao {
	public static PropertyStore instance;

	public PropertyStore(Context context) {
		super(context);
	}

	public static PropertyStore getInstance(Context context) {
		if (instance == null) {
			instance = new PropertyStore(context);
		}
		return instance;
	}

	public Object getProperty(String tag) {

		Cursor cursor = null;
		Object result = null;

		try {
			cursor = database.rawQuery("select type,data from property where tag = ?",
					new String[] { tag });

			if (cursor.moveToFirst()) {

				// Type codes match putProperty: 0 blob, 1 String, 2 Long, 3 Integer, 4 Boolean, 5
				// Date as epoch milliseconds, 6 Double, 7 Float. A stored Boolean is bound as 1 or
				// 0 and reads back here as an Integer. A missing tag, an unknown code or any
				// exception gives null.
				switch (cursor.getInt(0)) {
				case 0:
					result = cursor.getBlob(1);
					break;
				case 1:
					result = cursor.getString(1);
					break;
				case 2:
					result = cursor.getLong(1);
					break;
				case 3:
					result = cursor.getInt(1);
					break;
				case 4:
					result = cursor.getInt(1);
					break;
				case 5:
					result = new Date(cursor.getLong(1));
					break;
				case 6:
					result = cursor.getDouble(1);
					break;
				case 7:
					result = cursor.getFloat(1);
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return result;
	}

	public boolean hasProperty(String tag) {
		boolean has = false;
		Cursor cursor = database.rawQuery("select tag from property where tag = ?",
				new String[] { tag });
		if (cursor.getCount() > 0) {
			has = true;
		}

		cursor.close();
		return has;
	}

	/**
	 * The value's runtime class picks the type code; a class not listed, such as Short, or a null
	 * value adds no columns. An existing tag is updated and a new one inserted, and any exception
	 * is printed and dropped.
	 */
	public void putProperty(String tag, Object value) {

		try {
			ContentValues cv = new ContentValues();
			if (value instanceof byte[]) {
				cv.put("tag", tag);
				cv.put("type", 0);
				cv.put("data", (byte[]) value);
			} else if (value instanceof String) {
				cv.put("tag", tag);
				cv.put("type", 1);
				cv.put("data", (String) value);
			} else if (value instanceof Long) {
				cv.put("tag", tag);
				cv.put("type", 2);
				cv.put("data", (Long) value);
			} else if (value instanceof Double) {
				cv.put("tag", tag);
				cv.put("type", 6);
				cv.put("data", (Double) value);
			} else if (value instanceof Float) {
				cv.put("tag", tag);
				cv.put("type", 7);
				cv.put("data", (Float) value);
			} else if (value instanceof Integer) {
				cv.put("tag", tag);
				cv.put("type", 3);
				cv.put("data", (Integer) value);
			} else if (value instanceof Boolean) {
				cv.put("tag", tag);
				cv.put("type", 4);
				cv.put("data", (Boolean) value);
			} else if (value instanceof Date) {
				cv.put("tag", tag);
				cv.put("type", 5);
				cv.put("data", ((Date) value).getTime());
			}

			if (!hasProperty(tag)) {
				if (database.insertOrThrow("property", null, cv) == -1)
					return;
			} else {
				if (database.update("property", cv,
						"tag = ?", new String[] { tag }) == 0)
					return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void removeProperty(String tag) {
		database.delete("property", "tag = ?", new String[] { tag });
	}

	/**
	 * The connection is shared by every store and stays open.
	 */
	public void close() {
	}
}
