/*
 * Keeps one shared in-memory earthquake list and keeps earthquake_info in step with it.
 * loadEarthquakes fills the list from the table, mergeEarthquakes folds fresh items into both, and
 * deleteOldEarthquakes trims old rows and notifies MainActivity.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.os.Message;

import app.earthquake.model.AppState;
import app.earthquake.model.Earthquake;

import com.sydavex.app.activity.MainActivity;

import text.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class EarthquakeStore {

	public List<Earthquake> earthquakes;
	public static EarthquakeStore instance;

	public static EarthquakeStore getInstance() {
		if (instance == null) {
			instance = new EarthquakeStore();
		}
		return instance;
	}

	public void mergeEarthquakes(List<Earthquake> earthquakes) {

		List<Earthquake> list = new ArrayList<Earthquake>();

		// Ids are taken from the list as it was before this merge. So two new items sharing an id
		// are both appended to the list, while the table keeps only the later one.
		List<String> ids = new ArrayList<String>();

		if (this.earthquakes != null) {
			for (Earthquake earthquake : this.earthquakes) {
				ids.add(earthquake.id);
			}
		}

		EarthquakeDao dao = new EarthquakeDao(AppState.appContext);

		// 更新地震信息
		for (int i = 0; i < earthquakes.size(); i++) {
			String newId = earthquakes.get(i).id;
			if (!ids.contains(newId)) {
				list.add(earthquakes.get(i));
			} else {
				int index = ids.indexOf(newId);
				if (index != -1) {
					this.earthquakes.set(index, earthquakes.get(i));
					// 更新数据库
					dao.replaceEarthquake(earthquakes.get(i));
				}
			}
		}
		// Unseen items are written in one transaction and then appended, so the in-memory list
		// must already be loaded.
		if (list.size() > 0) {
			// 保存新的地震信息到数据库
			insertEarthquakes(AppState.appContext, list);
			this.earthquakes.addAll(list);
		}
	}

	// 将地震预警信息保存到数据库
	public void insertEarthquakes(Context context, List<Earthquake> earthquakes) {

		EarthquakeDao dao = new EarthquakeDao(context);
		if (earthquakes.size() != 0) {
			dao.database.beginTransaction();
			for (Earthquake earthquake : earthquakes) {
				ContentValues values = dao.toContentValues(earthquake);
				// A row already stored by a push (same id) is replaced, not a primary-key clash.
				dao.database.replace("earthquake_info", null, values);
			}
			dao.database.setTransactionSuccessful();
			dao.database.endTransaction();
		}
	}

	public void deleteOldEarthquakes(Context context) {

		if (earthquakes != null && earthquakes.size() > 0) {
			BaseDao dao = new EarthquakeDao(context);

			// Removes rows with eq_type 'A' older than one hour (60 * 60 * 1000 = 3,600,000 ms
			// before now). The in-memory list is left as it is, and a message with what 3 goes to
			// the handler of MainActivity.instance.
			String where = StringUtils.newBuilder("eq_type = 'A' AND time < ")
					.append(System.currentTimeMillis() - 60 * 60 * 1000)
					.toString();

			dao.database.delete("earthquake_info", where, null);

			Message msg = Message.obtain();
			msg.what = 3;
			MainActivity.instance.handler.sendMessage(msg);
		}
	}

	public void loadEarthquakes(Context context, int sortType,
			String dataSource) {
		EarthquakeDao dao = new EarthquakeDao(context);
		earthquakes = dao.queryEarthquakes(sortType, dataSource);
	}
}
