/*
 * Stores and lists notification messages in the notice_info table using the BaseDao helpers.
 * toContentValues maps a NoticeInfo to columns for insert, getNoticeInfos maps every row back into
 * NoticeInfo objects ordered by creation time descending, and deleteNoticeInfo removes rows by
 * their creation time, which serves as the lookup key.
 */
package com.sydavex.app.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import support.base.app.db.BaseDao;
import support.base.app.model.NoticeInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>通知信息管理类对象
 * <p>
 * 自己封装的一个一个操作信息推送的类
 * 
 */
public class NoticeInfoDao extends BaseDao
{
    public NoticeInfoDao(Context context)
    {
        super(context);
    }

    /**
     * <p> 删除通知信息
     * <p>
     * 根具创建时间进行删除
     * @param createTime 创建时间
     * @return 删除消息的数量
     */
    public int deleteNoticeInfo(String createTime)
    {
        // Every row with an equal createtime is removed, so notices sharing a timestamp go
        // together; the result is the number of rows deleted, 0 if none matched.
        String selection = "createtime = ?";
        return deleteRows("notice_info", selection, new String[] { createTime });
    }

    /**
     * <p> 获取通知信息
     * <p>
     * 首先从数据库中获取信息，然后将这些封装到封装类对象NoticeInfo中
     * @return 通知信息列表
     */
    public List getNoticeInfos()
    {
        List<NoticeInfo> noticeInfoList = new ArrayList<NoticeInfo>();
        Cursor c = null;
        // There is no filter, so every stored notice is returned, ordered by the stored createtime
        // value, largest first.
        String sql = "SELECT * FROM notice_info ORDER BY createtime DESC";
        c = rawQuery(sql, null);
        if (c != null)
        {
            // No rows leaves the list empty, and a null cursor also yields an empty list.
            if (c.moveToFirst())
            {
                do
                {
                    NoticeInfo noticeInfo = new NoticeInfo();
                    // 获取消息的动作类型
                    noticeInfo.setAction(c.getString(c.getColumnIndexOrThrow("action")));
                    // 获取消息的内容
                    noticeInfo.setContent(c.getString(c.getColumnIndexOrThrow("content")));
                    // 获取消息创建的时间
                    noticeInfo.setCreateTime(c.getString(c.getColumnIndexOrThrow("createtime")));
                    // 消息的渠道
                    noticeInfo.setSource(c.getString(c.getColumnIndexOrThrow("source")));
                    // 消息的标题
                    noticeInfo.setTitle(c.getString(c.getColumnIndexOrThrow("title")));
                    // 将这一条封装到noticeInfo
                    noticeInfoList.add(noticeInfo);
                }
                while (c.moveToNext());
            }
            c.close();
        }
        return noticeInfoList;
    }

    /**
     * <p> 向数据库中添加消息通知
     * <p>
     * 通知消息的实体转化为写入数据库的
     * @param noticeInfo  通知消息
     * @return 返回ContenValues 
     */
    public final ContentValues toContentValues(NoticeInfo noticeInfo)
    {
        ContentValues values = new ContentValues();
        // The action column is always written as "notice" whatever noticeInfo holds, so rows
        // inserted here read back with action "notice".
        values.put("action", "notice");
        values.put("createtime", noticeInfo.getCreateTime());
        values.put("title", noticeInfo.getTitle());
        values.put("content", noticeInfo.getContent());
        values.put("source", noticeInfo.getSource());
        return values;
    }

    /**
     * <p> 数据库中添加信息
     * 
     * @param noticeInfo 消息通知实体类信息
     * @return 是否添加成功
     */
    public boolean insert(NoticeInfo noticeInfo)
    {
        // True only when insertRow returns a value above zero.
        return insertRow("notice_info", null, toContentValues(noticeInfo)) > 0l;
    }
}
