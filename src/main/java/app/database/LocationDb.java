/*
 * Looks up places near an epicentre in a location database shipped as an asset. The constructor
 * copies the asset into the app's database path unless a PropertyStore flag says it was already
 * copied. It then opens the file through a helper whose create and upgrade hooks do nothing.
 * queryCities picks a table and search radius from the magnitude, pre-filters rows by a lat/lon
 * box, and keeps those within the radius by line distance.
 */
package app.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.amap.api.maps.AMapUtils;
import com.amap.api.services.core.LatLonPoint;

import app.earthquake.model.Place;

import text.util.StringUtils;

import app.util.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class LocationDb {

	public SQLiteDatabase database;

	public LocationDb(Context context) {

		PropertyStore store = PropertyStore.getInstance(context);
		Object value = store.getProperty("loaction_db_updated");

		// The copy goes where the helper below opens "location.db3".
		String dbPath = context.getDatabasePath("location.db3").getPath();

		File dbFile = new File(dbPath);

		// Without the flag, an existing copy is deleted and replaced, so the flag is what lets a
		// later start reuse the file.
		if (dbFile.exists()) {
			if (value == null) {
				dbFile.delete();
			}
		}

		// 数据库不存在或未标记为已更新时从assets复制
		if (!dbFile.exists() || value == null) {

			InputStream is = null;
			FileOutputStream os = null;
			try {
				is = context.getAssets().open("location.db3");
				os = new FileOutputStream(dbFile);
				byte[] buffer = new byte[1024];
				int length = 0;
				while ((length = is.read(buffer)) != -1) {
					os.write(buffer, 0, length);
				}
				// The flag is set only after a full copy. On an IOException the partial file is
				// deleted, so the next construction copies again.
				store.putProperty("loaction_db_updated", true);

			} catch (IOException e) {
				e.printStackTrace();
				dbFile.delete();
			} finally {
				if (os != null) {
					try {
						os.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		database = new SQLiteOpenHelper(context, "location.db3",
				null, 1) {

			@Override
			public void onCreate(SQLiteDatabase db) {
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion,
					int newVersion) {
			}
		}.getReadableDatabase();
	}

	public void close() {
		synchronized (database) {
			if (database != null && database.isOpen()) {
				database.close();
			}
		}
	}

	public ArrayList<Place> queryCities(float latitude, float longitude,
			float mag) {

		float latDelta = (float) 0.44966;
		float lonDelta = 0f;
		int distance = 0;
		int type = 0;
		String sql = "cities";
		// Worked case: mag 4.5 uses table cities, a 100 km radius and latDelta 0.89932. Its
		// lonDelta is 18000 / (20015.086 cos latitude), about 0.89932 at latitude 0 and about 1.8
		// at latitude 60, so the box widens with latitude. A NaN mag matches no branch and leaves
		// lonDelta 0, so no row passes the lon bounds.
		if (mag < 4) {
			sql = "cities";
			float ratio = (float) (9000 / (20015.086f * Math.cos((3.1415925f * latitude
					/ 180.0f))));
			latDelta = (float) 0.44966;
			lonDelta = ratio;
			distance = 50;

		} else if (mag >= 4 && mag < 5) {
			sql = "cities";
			float ratio = (float) (18000 / (20015.086f * Math.cos((3.1415925f * latitude / 180.0f))));
			latDelta = (float) 0.89932;
			lonDelta = ratio;
			distance = 100;
		} else if (mag >= 5 && mag < 6) {
			sql = "cities";

			float ratio = (float) (36000 / (20015.086f * Math.cos((3.1415925f * latitude / 180.0f))));
			distance = 200;
			latDelta = (float) 1.79864;
			lonDelta = ratio;
		} else if (mag >= 6) {
			sql = "district_cities";
			distance = 300;

			float ratio = (float) (54000 / (20015.086f * Math.cos((3.1415925f * latitude / 180.0f))));
			latDelta = (float) 2.69796;
			lonDelta = ratio;
			type = 1;
		}

		ArrayList<Place> list = new ArrayList<Place>();

		// The lat column is bounded by latDelta and lon by lonDelta; this box only pre-filters
		// rows before the distance check below.
		sql = "SELECT * FROM " + sql + " WHERE lat > " + (latitude - latDelta)
				+ " AND lat < " + (latDelta + latitude) + " AND lon > "
				+ (longitude - lonDelta) + " AND lon < " + (lonDelta + longitude);

		Cursor cursor = database.rawQuery(sql, null);

		if (cursor != null) {

			while (cursor.moveToNext()) {

				Place place = new Place();
				place.name = cursor.getString(cursor
						.getColumnIndexOrThrow("province"));
				place.city = cursor.getString(cursor
						.getColumnIndexOrThrow("city"));
				// The lat column goes into place.longitude and lon into place.latitude. As a
				// result, the second LatLonPoint below is built as (lat, lon), like the first.
				place.longitude = cursor.getFloat(cursor
						.getColumnIndexOrThrow("lat"));
				place.latitude = cursor.getFloat(cursor
						.getColumnIndexOrThrow("lon"));
				// 计算震中距
				double distanceByMeter = AMapUtils.calculateLineDistance(
						AppUtils.toLatLng(new LatLonPoint(latitude,
								longitude)),
						AppUtils.toLatLng(new LatLonPoint(place.longitude,
								place.latitude)));

				 place.detail = AppUtils.formatDistance((int) distanceByMeter);

				// distance is in kilometres and the line distance in metres, hence the division.
				// detail is set for every row, but only rows within range are kept.
				if ((distanceByMeter / 1000.0) <= distance) {
					System.out.println(place.city);
					place.address = place.name + place.city;
					// For magnitudes below 6 the county column is appended; district_cities rows
					// get province and city only.
					if (type == 0) {
						place.address = place.address
								+ cursor.getString(cursor
										.getColumnIndexOrThrow("county"));
					} else {
						place.address = place.name + place.city;
					}

					list.add(place);
				}

			}
			cursor.close();
		}
		return list;
	}
}
