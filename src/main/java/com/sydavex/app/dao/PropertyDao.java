/*
 * Keeps typed key-value settings in the property table, one row per tag with a numeric type code
 * and a data column. updateProperty picks the code from the value's Java class and inserts or
 * updates depending on isExistence, and getProperty uses the same code to read the data column
 * back as the matching type. The codes are 0 bytes, 1 String, 2 Long, 3 Integer, 4 Boolean, 5
 * Date, 6 Double and 7 Float, and the two methods must stay in step. A single shared instance is
 * created on demand by getInstance and cleared by dispose.
 */
package com.sydavex.app.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import support.base.app.db.BaseDao;

import java.util.Date;

/**
 * 
 * <p> 属性值访问实现类
 * <p>
 * 封装Property 中的增、删、改、查方法，添加单例模式
 * 
 * 
 */
public class PropertyDao extends BaseDao
{
    /** 唯一实例   */
    public static PropertyDao instance;

    /**
     * <p> 构造函数
     * 
     * @param context 上下文
     */
    public PropertyDao(Context context)
    {
        super(context);
    }

    /**
     * <p> 获取属性对应的数据表
     * 
     * @param context 上下文
     * @return 数据库表中的唯一实例
     */
    public static PropertyDao getInstance(Context context)
    {
        // The context of the first call is kept; later calls return that instance and ignore their
        // context until dispose clears it.
        if (instance == null)
            instance = new PropertyDao(context);
        return instance;
    }

    /**
     *  清空property
     */
    public void deleteProperty()
    {
        // A null selection removes every row of the table.
        deleteRows("property", null, null);
    }

    /**
     *  释放唯一实例
     */
    @Override
    public void dispose()
    {
        // Clearing the static field first makes the next getInstance build a fresh object instead
        // of returning this disposed one.
        instance = null;
        super.dispose();
    }

    /**
     * <p> 根据标签获取一条保存的数据
     * 
     * @param tag 标签
     * @return 返回一个对象
     */
    public Object getProperty(String tag)
    {
        Object object = null;
        Cursor cursor = null;
        try
        {
            // Only the first matching row is read; a missing tag or an unknown type code leaves
            // the result null, as does any exception, which is printed and swallowed.
            cursor = rawQuery("select type,data from property where tag = ?", new String[] { tag });
            if (cursor.moveToFirst())
            {
                switch (cursor.getInt(0))
                {
                    case 0:
                        object = cursor.getBlob(1);
                        break;

                    case 1:
                        object = cursor.getString(1);
                        break;

                    case 2:
                        object = Long.valueOf(cursor.getLong(1));
                        break;

                    case 6:
                        object = Double.valueOf(cursor.getDouble(1));
                        break;

                    case 7:
                        object = Float.valueOf(cursor.getFloat(1));
                        break;

                    case 3:
                        object = Integer.valueOf(cursor.getInt(1));
                        break;

                    // A stored Boolean is kept as 1 or 0 and comes back as a Boolean.
                    case 4:
                        object = Boolean.valueOf(cursor.getInt(1) != 0);
                        break;

                    case 5:
                        // Dates are stored as epoch milliseconds by updateProperty, so they are
                        // rebuilt from a long.
                        object = new Date(cursor.getLong(1));
                        break;

                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (cursor != null)
                cursor.close();
        }
        return object;
    }

    /**
     * 判断标签是否存在
     * @param tag 标签
     * @return true 存在
     */
    public boolean isExistence(String tag)
    {
        Cursor cursor = rawQuery("select tag from property where tag = ?", new String[] { tag });
        // Counts matching rows rather than moving to the first one, and closes the cursor before
        // returning.
        boolean exists = cursor.getCount() > 0;
        cursor.close();
        return exists;
    }

    /**
     * 更新操作
     * @param tag   标签
     * @param obj   对象
     */
    public void updateProperty(String tag, Object obj)
    {
        try
        {
            ContentValues values = new ContentValues();
            // A value of any other class, including null, matches no branch and leaves values
            // empty.
            if (obj instanceof byte[])
            {
                values.put("tag", tag);
                values.put("type", Integer.valueOf(0));
                values.put("data", (byte[]) obj);
            }
            else if (obj instanceof String)
            {
                values.put("tag", tag);
                values.put("type", Integer.valueOf(1));
                values.put("data", (String) obj);
            }
            else if (obj instanceof Long)
            {
                values.put("tag", tag);
                values.put("type", Integer.valueOf(2));
                values.put("data", (Long) obj);
            }
            else if (obj instanceof Double)
            {
                values.put("tag", tag);
                values.put("type", Integer.valueOf(6));
                values.put("data", (Double) obj);
            }
            else if (obj instanceof Float)
            {
                values.put("tag", tag);
                values.put("type", Integer.valueOf(7));
                values.put("data", (Float) obj);
            }
            else if (obj instanceof Integer)
            {
                values.put("tag", tag);
                values.put("type", Integer.valueOf(3));
                values.put("data", (Integer) obj);
            }
            else if (obj instanceof Boolean)
            {
                values.put("tag", tag);
                values.put("type", Integer.valueOf(4));
                values.put("data", (Boolean) obj);
            }
            else if (obj instanceof Date)
            {
                values.put("tag", tag);
                values.put("type", Integer.valueOf(5));
                // Only the millisecond time is stored, so the Date that getProperty returns holds
                // the same instant but is a new object.
                values.put("data", Long.valueOf(((Date) obj).getTime()));
            }
            // A new tag is inserted and an existing one updated by tag; either way both outcomes
            // end the method without telling the caller whether a row was written.
            if (!isExistence(tag))
            {
                if (insertRow("property", null, values) == -1l)
                    return;
            }
            else
            if (updateRows("property", values, "tag = ?", new String[] { tag }) == 0)
                return;
        }
        catch (Exception exception)
        {
            // Exceptions are printed and swallowed, so the caller gets no signal.
            exception.printStackTrace();
        }
        return;
    }

    /**
     * 根据标签删除property表中的记录
     * @param tag 删除标签
     */
    public void deleteProperty(String tag)
    {
        // String.valueOf makes a null tag match rows whose tag is the text "null".
        deleteRows("property", "tag = ?", new String[] { String.valueOf(tag) });
    }
}
