CREATE TABLE property (tag TEXT PRIMARY KEY, type INTEGER, data BLOB);
CREATE TABLE earthquake_info (id TEXT PRIMARY KEY, time INTEGER, depth TEXT, url TEXT, loc_lon REAL, loc_lat REAL, loc_province TEXT, loc_name TEXT, mag REAL, eq_type TEXT, reserved1 TEXT, reserved2 TEXT, datasource TEXT);
CREATE TABLE notice_info (action TEXT, title TEXT, content TEXT, createtime TEXT, source TEXT);
