/*
 * Maps Earthquake objects to rows of earthquake_info and back. toContentValues and
 * queryEarthquakes pair each field with the same column, even where the names differ (source goes
 * to depth, depth to loc_lon), so a stored row reads back into the fields it came from. Writes go
 * through replace, which replaces any row that conflicts on a unique key.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import app.earthquake.model.Earthquake;

import java.util.ArrayList;
import java.util.List;

public class EarthquakeDao extends BaseDao {

	public EarthquakeDao(Context context) {
		super(context);
	}

	public final ContentValues toContentValues(Earthquake earthquake) {

		ContentValues values = new ContentValues();
		values.put("id", earthquake.id);
		values.put("time", earthquake.time);
		values.put("depth", earthquake.source);
		values.put("url", earthquake.detailUrl);
		values.put("loc_lon", earthquake.depth);
		values.put("loc_lat", earthquake.intensity);
		values.put("loc_province", earthquake.region);
		values.put("loc_name", earthquake.title);
		values.put("mag", earthquake.magnitude);
		values.put("eq_type", earthquake.province);
		values.put("reserved1", earthquake.city);
		values.put("reserved2", earthquake.county);
		values.put("datasource", earthquake.serial);
		return values;
	}

	/**
	 * Returns all rows whose datasource equals dataSource. They come largest magnitude first when
	 * sortType is 0 and newest time first for any other value. A null dataSource is bound as the
	 * text "null" by String.valueOf, and no match gives an empty list.
	 */
	public List<Earthquake> queryEarthquakes(int sortType, String dataSource) {
		List<Earthquake> earthquakes = new ArrayList<Earthquake>();
		StringBuilder builder = new StringBuilder();
		Cursor cursor = database.rawQuery(
				builder.append("SELECT * FROM earthquake_info"
						+ " where datasource = ?")
						.append(" ORDER BY "
								+ (sortType == 0 ? "mag" : "time") + " DESC")
						.toString(), new String[] { String.valueOf(dataSource) });

		if (cursor != null) {
			// moveToFirst guards the do-while so an empty cursor adds nothing.
			// getColumnIndexOrThrow throws if the table lacks a named column.
			if (cursor.moveToFirst()) {

				do {
					Earthquake earthquake = new Earthquake();
					earthquake.source = cursor.getString(cursor
							.getColumnIndexOrThrow("depth"));
					earthquake.id = cursor.getString(cursor
							.getColumnIndexOrThrow("id"));
					earthquake.time = cursor.getLong(cursor
							.getColumnIndexOrThrow("time"));

					earthquake.detailUrl = cursor
							.getString(cursor
									.getColumnIndexOrThrow("url"));
					earthquake.intensity = cursor
							.getFloat(cursor
									.getColumnIndexOrThrow("loc_lat"));
					earthquake.depth = cursor
							.getFloat(cursor
									.getColumnIndexOrThrow("loc_lon"));

					earthquake.region = cursor
							.getString(cursor
									.getColumnIndexOrThrow("loc_province"));
					earthquake.title = cursor
							.getString(cursor
									.getColumnIndexOrThrow("loc_name"));
					earthquake.magnitude = cursor
							.getFloat(cursor
									.getColumnIndexOrThrow("mag"));
					earthquake.province = cursor.getString(cursor
							.getColumnIndexOrThrow("eq_type"));
					earthquake.city = cursor.getString(cursor
							.getColumnIndexOrThrow("reserved1"));
					earthquake.county = cursor.getString(cursor
							.getColumnIndexOrThrow("reserved2"));
					earthquake.serial = cursor.getString(cursor
							.getColumnIndexOrThrow("datasource"));
					earthquakes.add(earthquake);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return earthquakes;
	}

	public boolean replaceEarthquake(Earthquake earthquake) {
		ContentValues values = toContentValues(earthquake);
		// replace returns the new row id, or -1 on failure, so true means a row was written.
		return database.replace("earthquake_info", null, values) > 0;
	}
}
