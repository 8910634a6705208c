/*
 * Reads every row of notice_info into Announcement objects, newest createtime first, and returns
 * an empty list when the table is empty.
 */
package app.database;

import android.content.Context;
import android.database.Cursor;

import app.earthquake.model.Announcement;

import java.util.ArrayList;
import java.util.List;

public class NoticeDao extends BaseDao {

	public NoticeDao(Context context) {
		super(context);
	}

	public List<Announcement> loadNotices() {

		List<Announcement> announcements = new ArrayList<Announcement>();

		Cursor cursor = database.rawQuery(
				"SELECT * FROM notice_info "
						+ "ORDER BY createtime" + " DESC", null);

		if (cursor != null) {
			if (cursor.moveToFirst()) {

				do {
					Announcement announcement = new Announcement();
					cursor.getString(cursor
							.getColumnIndexOrThrow("action"));
					// Fields take columns under other names: url from content, title from
					// createtime, date from source and content from title. getColumnIndexOrThrow
					// throws if a column is missing.
					announcement.url = cursor
							.getString(cursor
									.getColumnIndexOrThrow("content"));
					announcement.title = cursor
							.getString(cursor
									.getColumnIndexOrThrow("createtime"));

					announcement.date = cursor
							.getString(cursor
									.getColumnIndexOrThrow("source"));

					announcement.content = cursor
							.getString(cursor
									.getColumnIndexOrThrow("title"));

					announcements.add(announcement);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return announcements;
	}
}
