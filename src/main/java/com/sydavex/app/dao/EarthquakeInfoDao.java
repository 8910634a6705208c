/*
 * Reads and writes rows of the earthquake_info table through helpers inherited from BaseDao.
 * Entities become column values in toContentValues, which every write path (insert, replace,
 * update and both batch methods) goes through, and getEarthquakeInfos maps rows back using the
 * same column names. Batch writes run between beginTransaction and endTransaction, and update is a
 * delete followed by an insert keyed on id. Two cleanup methods remove rows by age, treating the
 * time column as epoch milliseconds.
 */
package com.sydavex.app.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import support.base.app.db.BaseDao;
import support.base.app.model.EarthquakeInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 
 * <p> 地震信息表的操作
 * <p>
 * 对地震信息表的增、删、改、查操作 
 * 
 */
public class EarthquakeInfoDao extends BaseDao
{
    /** 按震级排名  **/
    public static final int MAGNITUDE = 0;
    /** 按时间排名 **/
    public static final int TIME      = 1;

    /**
     * 构造函数
     * @param context 上下文
     */
    public EarthquakeInfoDao(Context context)
    {
        super(context);
    }

    /**
     * 批量添加列表中的数据
     * @param earthquakelist 地震信息结果列表
     * @return 是否添加
     */
    public boolean batchAdd(List earthquakelist)
    {
        // A null or empty list returns false without opening a transaction.
        if (earthquakelist == null || earthquakelist.size() == 0)
        {
            return false;
        }

        // 通过事务添加
        beginTransaction();
        // Each element is cast to EarthquakeInfo, so the raw list must hold only that type; the
        // result of each insert is discarded, so true below only means the list was non-empty, not
        // that every row was written.
        for (Iterator iterator = earthquakelist.iterator(); iterator.hasNext();)
        {
            EarthquakeInfo earthquakeInfo = (EarthquakeInfo) iterator.next();
            insert(earthquakeInfo);
        }
        endTransaction();
        return true;
    }

    /**
     * <p> 批量替换信息
     * 
     * @param earthquakelist 要替换成的地震信息列表
     * @return 是否成功
     */
    public boolean batchReplace(List earthquakelist)
    {
        if (earthquakelist == null || earthquakelist.size() == 0)
        {
            return false;
        }

        // Same shape as batchAdd but each element goes through replace, and per-row results are
        // likewise ignored.
        beginTransaction();
        for (Iterator iterator = earthquakelist.iterator(); iterator.hasNext();)
        {
            EarthquakeInfo earthquakeInfo = (EarthquakeInfo) iterator.next();
            replace(earthquakeInfo);
        }
        endTransaction();
        return true;
    }

    /**
     * 根据id删除地震信息
     * @param id 删除ID
     * @return  是否删除成功
     * 
     */
    public boolean delete(String id)
    {
        String selection = "id = ?";
        // The id is bound as a parameter rather than spliced into the SQL; true means at least one
        // row matched.
        return deleteRows("earthquake_info", selection, new String[] { id }) > 0;
    }

    /**
     *  删除表中比现在时间早30天的记录
     * 
     */
    public void deleteEarthquakeInfosByTime()
    {
        // 2592000000 ms is 30 × 24 × 3600 × 1000, i.e. 30 days, and the l suffix is needed because
        // it exceeds int range; with now = 3000000000000, rows with time below 2997408000000 are
        // removed.
        String selection = "time < " + (System.currentTimeMillis() - 2592000000l);
        deleteRows("earthquake_info", selection, null);

    }

    /**
     * <p> 删除过期的 自动速报信息
     * <p>
     * 保留时间一个小时的数据
     */
    public void deleteExpiredAutoInfos()
    {
        // Only rows whose eq_type is 'A' are touched; 3600000 ms is one hour, so a row at now −
        // 3600001 is removed while one at now − 3599999 stays.
        String selection = "eq_type = 'A' AND time < " + (System.currentTimeMillis() - 3600000l);
        deleteRows("earthquake_info", selection, null);
    }

    /**
     * 从数据库中读取出来地震信息列表
     * 排序是按照震级和时间选择
     * 
     * @param orderType 地震的排名方式   震级排名、时间排名
     * @param userCode 数据来源
     * @return 排名后的地震信息结果列表
     */
    public List getEarthquakeInfos(int orderType, String userCode)
    {
        List<EarthquakeInfo> earthquakeList = new ArrayList<EarthquakeInfo>();
        Cursor c = null;
        String sql = null;
        // Any orderType other than MAGNITUDE, not just TIME, sorts by time; both orders put the
        // largest value first.
        if (orderType == MAGNITUDE)
        {
            sql = "SELECT * FROM earthquake_info where datasource = ? ORDER BY " + "mag" + " DESC";
        }
        else
        {
            sql = "SELECT * FROM earthquake_info where datasource = ? ORDER BY " + "time" + " DESC";
        }
        // String.valueOf turns a null userCode into the text "null", which then only matches rows
        // whose datasource is that text.
        c = rawQuery(sql, new String[] { String.valueOf(userCode) });
        if (c != null)
        {
            // An empty result skips the loop and yields an empty list, as does a null cursor; the
            // method never returns null.
            if (c.moveToFirst())
            {
                do
                {
                	//  读取数据库，填充 EarthquakeList 列表
                    EarthquakeInfo earthquakeInfo = new EarthquakeInfo();
                    // 获取深度
                    earthquakeInfo.setDepth(c.getString(c.getColumnIndexOrThrow("depth")));
                    // 获取id
                    earthquakeInfo.setId(c.getString(c.getColumnIndexOrThrow("id")));
                    // 获取时间
                    earthquakeInfo.setTime(c.getLong(c.getColumnIndexOrThrow("time")));
                    // 获取url爬取地址
                    earthquakeInfo.setUrl(c.getString(c.getColumnIndexOrThrow("url")));
                    // 获取位置纬度 
                    earthquakeInfo.setLocLat(c.getFloat(c.getColumnIndexOrThrow("loc_lat")));
                    // 获取位置经度 
                    earthquakeInfo.setLocLon(c.getFloat(c.getColumnIndexOrThrow("loc_lon")));
                    // 获取地震位置省份 
                    earthquakeInfo.setLocProvince(c.getString(c.getColumnIndexOrThrow("loc_province")));
                    // 获取位置名称 
                    earthquakeInfo.setLocName(c.getString(c.getColumnIndexOrThrow("loc_name")));
                    // 获取震级 
                    earthquakeInfo.setMag(c.getFloat(c.getColumnIndexOrThrow("mag")));
                    // 获取地震类型  
                    earthquakeInfo.setEqType(c.getString(c.getColumnIndexOrThrow("eq_type")));
                    // 获取保留1  
                    earthquakeInfo.setReserved1(c.getString(c.getColumnIndexOrThrow("reserved1")));
                    // 获取保留2  
                    earthquakeInfo.setReserved2(c.getString(c.getColumnIndexOrThrow("reserved2")));
                    // 获取数据来源  
                    earthquakeInfo.setDatasource(c.getString(c.getColumnIndexOrThrow("datasource")));
                    // 地震信息对象添加到列表
                    earthquakeList.add(earthquakeInfo);
                }
                while (c.moveToNext());
            }
            c.close();
        }

        return earthquakeList;
    }

    /**
     * <p> 写入到数据库
     * <p>
     * EarthquakeInfo实体类转化为在ContentValues，写入到地震信息表中
     * @param earthquakeInfo 地震信息实体类
     * @return 写入的地震信息实体类对应的ContentValues
     */
    public final ContentValues toContentValues(EarthquakeInfo earthquakeInfo)
    {
    	// values中存放的地震数据
        ContentValues values = new ContentValues();
        // These keys must match the column names read back in getEarthquakeInfos; time is stored
        // as a Long and position and magnitude as Floats.
        values.put("id", earthquakeInfo.getId());
        values.put("time", Long.valueOf(earthquakeInfo.getTime()));
        values.put("depth", earthquakeInfo.getDepth());
        values.put("url", earthquakeInfo.getUrl());
        values.put("loc_lon", Float.valueOf(earthquakeInfo.getLocLon()));
        values.put("loc_lat", Float.valueOf(earthquakeInfo.getLocLat()));
        values.put("loc_province", earthquakeInfo.getLocProvince());
        values.put("loc_name", earthquakeInfo.getLocName());
        values.put("mag", Float.valueOf(earthquakeInfo.getMag()));
        values.put("eq_type", earthquakeInfo.getEqType());
        values.put("reserved1", earthquakeInfo.getReserved1());
        values.put("reserved2", earthquakeInfo.getReserved2());
        values.put("datasource", earthquakeInfo.getDatasource());
        return values;
    }

    /**
     * 向数据库中添加一条地震记录
     * @param earthquakeInfo  地震信息
     * @return 是否添加成功
     * 
     */
    public boolean insert(EarthquakeInfo earthquakeInfo)
    {
        // True only when insertRow returns a value above zero.
        return insertRow("earthquake_info", null, toContentValues(earthquakeInfo)) > 0l;
    }

    /**
     * <p> 数据库中替换一条地震记录
     * earthquake_info表中替换数据
     * @param earthquakeInfo 要替换的地震信息实体类
     * @return true 替换成功
     */
    public boolean replace(EarthquakeInfo earthquakeInfo)
    {
        // Same contract as insert, but the row goes through replaceRow.
        return replaceRow("earthquake_info", null, toContentValues(earthquakeInfo)) > 0l;
    }

    /**
     * 更新数据库中的一条地震信息记录
     * @param earthquakeInfo 地震信息
     * @return 是否更新成功
     * 
     */
    public boolean update(EarthquakeInfo earthquakeInfo)
    {
        // If no row has this id, nothing is inserted and false is returned, so update does not
        // create a new record.
        if (!delete(earthquakeInfo.getId())){
        	return false;
        }
        return insert(earthquakeInfo);
    }
}
