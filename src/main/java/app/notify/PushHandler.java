/*
 * Carries out the notification pipeline's background work on the looper thread, with one case per
 * message what code. The cases save location fixes, fetch and merge quake lists, post uploads to
 * the HTTP API, filter pushed quakes into loud, silent or no notifications, schedule and show
 * tremble prompts, store announcements and fetch heat-map data. Results go back as messages to the
 * MainActivity, DisturbModeActivity or EarthDetailActivity handlers, as notifications, or as a
 * local broadcast. State is shared through PropertyStore keys and the EarthquakeNotifier
 * singleton. Case 0 writes the locationlat and locationlon keys that cases 2, 4 and 6 read, and
 * case 5 schedules case 13 through the notifier's message target.
 */
package app.notify;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import app.database.BaseDao;
import app.database.EarthquakeDao;
import app.database.EarthquakeStore;
import app.database.NoticeDao;
import app.database.PropertyStore;
import app.earthquake.model.Announcement;
import app.earthquake.model.AppConfig;
import app.earthquake.model.AppState;
import app.earthquake.model.Earthquake;
import app.earthquake.model.Region;
import app.util.AppUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.sydavex.app.R;
import com.sydavex.app.activity.DisturbModeActivity;
import com.sydavex.app.activity.EarthDetailActivity;
import com.sydavex.app.activity.MainActivity;
import com.sydavex.app.activity.NoticeActivity;
import com.sydavex.app.service.EarthquakeService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息接收者
 */
public class PushHandler extends Handler {

    /**
     * Each case casts msg.obj to the type it expects, so a mismatched obj throws
     * ClassCastException. Codes without a case fall through the switch and do nothing.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:                                                     // 拉取列表数据
                EarthquakeNotifier notifier = EarthquakeNotifier.getInstance();
                // fetchEarthquakes may return null. In that case the store is left untouched, but
                // MainActivity may still be messaged with a null obj.
                List<Earthquake> earthquakes = notifier.fetchEarthquakes();
                if (earthquakes != null) {
                    // A null list in the store means nothing is loaded yet, so the first batch is
                    // inserted and later batches are merged into the existing list.
                    if (EarthquakeStore.getInstance().earthquakes == null) {
                        EarthquakeStore.getInstance().insertEarthquakes(AppState.appContext, earthquakes);
                    } else {
                        EarthquakeStore.getInstance().mergeEarthquakes(earthquakes);
                    }
                }
                // MainActivity is messaged only when both the list panel and its list view exist.
                // The what 3 message carries the freshly fetched list.
                if (EarthquakeNotifier.getInstance().listPanel != null && EarthquakeNotifier.getInstance().listPanel.listView != null) {
                    Message m = Message.obtain();
                    m.what = 3;
                    m.obj = earthquakes;
                    MainActivity.instance.handler.sendMessage(m);
                }
                break;
            case 2:                                             // 上报震级数据
                notifier = EarthquakeNotifier.getInstance();
                JSONObject magnitudeJson = (JSONObject) msg.obj;
                PropertyStore reportStore = PropertyStore.getInstance(AppState.appContext);
                // The casts unbox Double, so if getProperty returns null for a location key, a
                // NullPointerException is thrown before any upload.
                String reportCid = (String) reportStore.getProperty("cid");
                double reportLat = (Double) reportStore.getProperty("locationlat");
                double reportLng = (Double) reportStore.getProperty("locationlon");
                try {
                    // The caller's JSON object is filled in place with the action, the cid and
                    // both coordinates as strings, and then posted.
                    magnitudeJson.put("action", "uploadMagnitude");
                    magnitudeJson.put("cid", reportCid);
                    magnitudeJson.put("longitude", String.valueOf(reportLng));
                    magnitudeJson.put("latitude", String.valueOf(reportLat));
                    String reportResult = notifier.httpPost("http://api.quakealert.example/api.htm", magnitudeJson.toString());
                    if (reportResult != null) {
                        // Success means the response contains the substring OK. The break then
                        // skips the failure toast, while a null or any other response falls
                        // through to it.
                        if (reportResult.contains("OK")) {
                            Toast.makeText(AppState.appContext, "提交成功", Toast.LENGTH_SHORT).show();
                            // On success only, uiHandler receives what 8 with obj "OK".
                            if (notifier.uiHandler != null) {
                                Message m = Message.obtain();
                                m.what = 8;
                                m.obj = "OK";
                                notifier.uiHandler.sendMessage(m);
                            }
                            break;
                        }
                    }
                    Toast.makeText(AppState.appContext, "提交失败", Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    // A JSON error is only printed; neither toast is shown.
                    e.printStackTrace();
                }
                break;
            case 6:                                             // 绑定个推cid
                notifier = EarthquakeNotifier.getInstance();
                String cid = (String) msg.obj;
                PropertyStore bindStore = PropertyStore.getInstance(AppState.appContext);
                double bindLat = (Double) bindStore.getProperty("locationlat");
                double bindLng = (Double) bindStore.getProperty("locationlon");
                LatLng latLng = new LatLng(bindLat, bindLng);
                String longitude = String.valueOf(latLng.longitude);
                String latitude = String.valueOf(latLng.latitude);
                // String.valueOf never yields null, so whether the bind request goes out depends
                // only on cid being non-null.
                if (cid != null && longitude != null && latitude != null) {
                    try {
                        JSONObject bindJson = new JSONObject();
                        bindJson.put("action", "bindUserAction");
                        bindJson.put("cid", cid);
                        bindJson.put("longitude", longitude);
                        bindJson.put("latitude", latitude);
                        notifier.httpPost("https://api.quakealert.example/api.htm", bindJson.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // EarthquakeService is started with action bindcid whether or not the upload ran,
                // even when cid is null.
                Intent intent = new Intent(AppState.appContext, EarthquakeService.class);
                intent.putExtra("action", "bindcid");
                intent.putExtra("cid", cid);
                AppState.appContext.startService(intent);
                break;
            case 7:                                             // 生成用户id
                notifier = EarthquakeNotifier.getInstance();
                String phoneId = (String) msg.obj;
                PropertyStore uidStore = PropertyStore.getInstance(AppState.appContext);
                // A stored uid takes precedence: it is copied into AppConfig.uid and no new id is
                // generated.
                if (uidStore.getProperty("uid") != null) {
                    AppConfig.uid = (String) uidStore.getProperty("uid");
                    break;
                }
                // A new id joins the prefix A-, the device id from msg.obj and the current millis,
                // e.g. phoneId abc at 12345 ms gives A-abc-12345. The chained assignment sets
                // AppConfig.uid and the stored value at once.
                uidStore.putProperty("uid", AppConfig.uid = "A-" + phoneId + "-" + String.valueOf(System.currentTimeMillis()));
                break;
            case 0:                                             // 高德定位回调
                // Case 0 saves the latest fix under the keys that cases 2, 4 and 6 later read back
                // as locationlat and locationlon.
                AMapLocation location = (AMapLocation) msg.obj;
                // 保存位置信息
                PropertyStore locationStore = PropertyStore.getInstance(AppState.appContext);
                locationStore.putProperty("locationlon", location.getLongitude());
                locationStore.putProperty("locationlat", location.getLatitude());
                locationStore.putProperty("address", location.getAddress());
                locationStore.putProperty("province", location.getProvince());
                locationStore.putProperty("city", location.getCity());
                locationStore.putProperty("district", location.getDistrict());
                break;
            case 4:                                             // 处理推送的地震信息
                notifier = EarthquakeNotifier.getInstance();
                Earthquake earthquake = (Earthquake) msg.obj;
                if (earthquake == null) {
                    break;
                }
                String region = earthquake.region;
                String earthTitle = earthquake.title;
                // The quake point used in the distance checks is built from the depth field as
                // longitude and the intensity field as latitude, as written.
                double lng = earthquake.depth;
                double lat = earthquake.intensity;
                // 国内省份或中国近海才处理
                boolean isMainLand = (null == earthTitle) ? false
                        : (AppState.appContext != null && region != null && new HashSet<>(Arrays.asList(AppState.appContext.getResources()
                                .getStringArray(R.array.province_array))).contains(region))
                        || earthTitle.contains("中国") || earthTitle.contains("渤海")
                        || earthTitle.contains("黄海") || earthTitle.contains("东海")
                        || earthTitle.contains("南海") || earthTitle.contains("台湾海峡")
                        || earthTitle.contains("北部湾");
                // isMainLand is false for a null title. Otherwise it is true when the region is
                // listed in R.array.province_array or the title contains 中国 or one of the listed
                // seas. For example, a region outside the array still passes if the title contains
                // 黄海. Quakes that fail are dropped here, before anything is saved.
                if (!isMainLand) {
                    break;
                }
                // 保存地震信息
                EarthquakeDao earthquakeDao = new EarthquakeDao(AppState.appContext);
                // Every quake that passes is tagged CEIC and written by replaceEarthquake before
                // the push decision, so even unpushed quakes are stored.
                earthquake.serial = "CEIC";
                earthquakeDao.replaceEarthquake(earthquake);

                // 根据自定义设置,确定震级和距离数据
                PropertyStore store = PropertyStore.getInstance(AppState.appContext);
                // custompush 0 selects the built-in thresholds; any other value uses the user's
                // pmagrank and pushdis. The int and double casts unbox, so these keys must already
                // be stored.
                int custompush = (int) store.getProperty("custompush");
                String carecity = (String) store.getProperty("carecity");
                double locationLat = (double) store.getProperty("locationlat");
                double locationLng = (double) store.getProperty("locationlon");
                if (custompush == 0) {          // 默认推送规则
                    float magnitude = earthquake.magnitude;
                    boolean isPush;
                    // A quake whose title names a care city pushes from magnitude 3.0, regardless
                    // of distance.
                    if (AppUtils.isInCareCity(carecity, earthquake.title)) {
                        isPush = magnitude >= 3.0F;
                    } else {
                        // calculateLineDistance returns metres as a float. The int cast applies
                        // before the division, so the result is whole kilometres rounded down,
                        // e.g. 1,499,900 m gives 1499.
                        int distance = (int) AMapUtils.calculateLineDistance(new LatLng(lat, lng), new LatLng(locationLat, locationLng)) / 1000;
                        List<String> remoteProvinces = new ArrayList<>();
                        remoteProvinces.add("新疆");
                        remoteProvinces.add("内蒙古");
                        remoteProvinces.add("西藏");
                        remoteProvinces.add("青海");
                        remoteProvinces.add("台湾");
                        // Quakes in the remote provinces need 6.0, or 5.0 within 1000 km;
                        // elsewhere 5.0 is enough at any distance. For example, a 5.5 quake in 新疆
                        // 1200 km away is not strong, while the same quake 800 km away is.
                        boolean strong = remoteProvinces.contains(earthquake.region)
                                ? magnitude >= 6.0F || magnitude >= 5.0F && distance <= 1000
                                : magnitude >= 5.0F;
                        if (strong) {
                            isPush = true;
                        } else {
                            // A quake that is not strong pushes only when close: 4.0 within 500
                            // km, or 3.0 within 300 km. A 4.2 quake 400 km away pushes; a 3.5
                            // quake 400 km away does not.
                            int nearDistance = (int) AMapUtils.calculateLineDistance(new LatLng(lat, lng), new LatLng(locationLat, locationLng)) / 1000;
                            isPush = magnitude >= 4.0F && nearDistance <= 500 || magnitude >= 3.0F && nearDistance <= 300;
                        }
                    }
                    // A pushed quake gets the notifier's regular alert. In both branches
                    // MainActivity receives the quake through postToMainActivity.
                    if (isPush) {
                        notifier.showNotification(earthquake);
                        notifier.postToMainActivity(earthquake);
                    } else {
                        // 这里推送静默通知
                        NotificationManager manager = (NotificationManager) AppState.appContext.getSystemService(Context.NOTIFICATION_SERVICE);
                        // Below the threshold, a quiet notification is posted instead: lights
                        // only, sound cleared and auto-cancel. It opens EarthDetailActivity with
                        // the quake.
                        Intent intent1 = new Intent(AppState.appContext, EarthDetailActivity.class);
                        intent1.putExtra("earthquake_info", earthquake);
                        intent1.putExtra("notify", true);
                        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        // kk is the 1 to 24 hour field, so a quake at midnight shows as 24点.
                        SimpleDateFormat sdf = new SimpleDateFormat("kk点mm分");
                        // The current millis as request code keeps each PendingIntent distinct, so
                        // FLAG_UPDATE_CURRENT does not replace an earlier quake's extras.
                        PendingIntent pendingIntent = PendingIntent.getActivity(AppState.appContext, (int) System.currentTimeMillis(), intent1, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                        String title = String.format(AppState.appContext.getString(R.string.notification_title), earthquake.region, earthquake.magnitude);
                        String content = String.format(AppState.appContext.getString(R.string.notification_msg), sdf.format(new Date(earthquake.time)), earthquake.region, earthquake.magnitude);
                        NotificationCompat.Builder builder = new NotificationCompat.Builder(AppState.appContext);
                        builder.setContentIntent(pendingIntent);
                        builder.setContentTitle(title);
                        builder.setContentText(content);
                        Notification notification = builder.build();
                        notification.tickerText = title;
                        notification.defaults = Notification.DEFAULT_LIGHTS;
                        notification.flags = Notification.FLAG_AUTO_CANCEL;
                        notification.sound = null;
                        notification.icon = R.drawable.logo;
                        // The notification id comes from notifier.notifyId keyed by the quake id.
                        // Case 13 uses the id plus tremble as a separate key.
                        int notifyId = notifier.notifyId(earthquake.id);
                        System.out.println("notifyid " + notifyId);
                        manager.notify(notifyId, notification);
                        notifier.postToMainActivity(earthquake);
                    }
                } else {
                    // pmagrank and pushdis are stored as ints and compared against the magnitude
                    // and against distance in whole kilometres.
                    int prank = (int) store.getProperty("pmagrank");       // 震级值
                    int pdistance = (int) store.getProperty("pushdis");    // 推送距离
                    int distance = (int) AMapUtils.calculateLineDistance(new LatLng(lat, lng), new LatLng(locationLat, locationLng)) / 1000;
                    // With pmagrank 4 and pushdis 200, a 4.5 quake 150 km away is notified, while
                    // at 250 km it only reaches MainActivity. A care-city quake of at least 3 is
                    // notified at any distance.
                    if ((AppUtils.isInCareCity(carecity, earthquake.title) && (earthquake.magnitude >= 3)) || (earthquake.magnitude >= prank && distance <= pdistance)) {
                        notifier.showNotification(earthquake);          // 推送给用户
                        notifier.postToMainActivity(earthquake);
                    } else {
                        // A quake that fails the custom rule still reaches MainActivity, but no
                        // notification of any kind is posted, unlike the default rule's quiet one.
                        notifier.postToMainActivity(earthquake);
                    }
                }
                break;
            case 5:                                             // 震感提示
                notifier = EarthquakeNotifier.getInstance();
                earthquake = (Earthquake) msg.obj;
                if (earthquake == null) {
                    break;
                }
                // The tremble_time key in the EarthquakeInfo preferences holds when a prompt was
                // last scheduled. It limits prompts to one per 24 hours (86,400,000 ms).
                SharedPreferences shared = AppState.appContext.getSharedPreferences("EarthquakeInfo", Context.MODE_PRIVATE);
                long currentTime = System.currentTimeMillis();
                long time = 0;
                long delay = 0;
                if (shared.contains("tremble_time")) {
                    time = shared.getLong("tremble_time", 0);
                    Log.d("MainAction", "tremble_ime=\n" + time);
                    long offsetTime = currentTime - time;
                    // Within 24 hours of the last prompt the message is dropped. Otherwise, as on
                    // first use, the notifier computes the delay.
                    if (offsetTime >= 1000 * 60 * 60 * 24) {
                        delay = notifier.getAlertDelay(earthquake);
                    } else {
                        break;
                    }
                } else {
                    Log.d("MainAction", "没有保存过震感显示时间");
                    delay = notifier.getAlertDelay(earthquake);
                }

                // A delay of -1 means no prompt. Only a scheduled prompt updates tremble_time,
                // after which what 13 is sent to the notifier's message target once delay ms have
                // passed.
                if (delay != -1) {
                    shared.edit().putLong("tremble_time", currentTime).apply();
                    Message m = notifier.messageTarget.obtainMessage();
                    m.what = 13;
                    m.obj = earthquake;
                    notifier.messageTarget.sendMessageDelayed(m, delay);
                }
                break;
            case 9:                                                 // 加载地震列表
                notifier = EarthquakeNotifier.getInstance();
                earthquakes = notifier.fetchEarthquakes();
                // datasource is an index into R.array.data_source. An index outside the array
                // makes sources.get throw IndexOutOfBoundsException.
                int index = (Integer) PropertyStore.getInstance(AppState.appContext).getProperty("datasource");
                ArrayList<String> sources = new ArrayList<>(Arrays.asList(AppState.appContext.getResources().getStringArray(R.array.data_source)));
                String source = sources.get(index);
                // Sort mode 时间 loads with flag 1 and any other mode with 0. The store is loaded
                // before the fetched data is inserted or merged into it.
                if (AppConfig.sortMode.equals("时间")) {
                    EarthquakeStore.getInstance().loadEarthquakes(AppState.appContext, 1, source);
                } else {
                    EarthquakeStore.getInstance().loadEarthquakes(AppState.appContext, 0, source);
                }
                if (earthquakes != null) {
                    if (EarthquakeStore.getInstance().earthquakes == null) {
                        EarthquakeStore.getInstance().insertEarthquakes(AppState.appContext, earthquakes);
                    } else {
                        EarthquakeStore.getInstance().mergeEarthquakes(earthquakes);
                    }
                }
                // Unlike case 1, this reply goes out whenever MainActivity.instance exists. It
                // carries what 9 and the fetched list, which may be null.
                if (MainActivity.instance != null) {
                    Message m = Message.obtain();
                    m.what = 9;
                    m.obj = earthquakes;
                    MainActivity.instance.handler.sendMessage(m);
                }
                break;
            case 10:                                                      // 保存并通知公告
                notifier = EarthquakeNotifier.getInstance();
                Announcement announcement = (Announcement) msg.obj;
                // A null announcement skips both the insert and the notification.
                if (announcement != null) {
                    BaseDao noticeDao = new NoticeDao(AppState.appContext);
                    // The columns take the Announcement fields exactly as paired here, e.g.
                    // announcement.title goes into createtime and announcement.date into source.
                    ContentValues values = new ContentValues();
                    values.put("action", "notice");
                    values.put("createtime", announcement.title);
                    values.put("title", announcement.content);
                    values.put("content", announcement.url);
                    values.put("source", announcement.date);
                    // insertOrThrow throws on a failed insert. The notification is posted only
                    // when the returned row id is positive.
                    if (noticeDao.database.insertOrThrow("notice_info", null, values) > 0L) {
                        NotificationManager manager = (NotificationManager) AppState.appContext.getSystemService(Context.NOTIFICATION_SERVICE);
                        Context noticeContext = AppState.appContext;
                        Intent intent1 = new Intent(noticeContext, NoticeActivity.class);
                        intent1.putExtra("notice_info", announcement);
                        intent1.putExtra("notify", true);
                        SimpleDateFormat sdf = new SimpleDateFormat("kk点mm分");
                        PendingIntent pendingIntent = PendingIntent.getActivity(noticeContext, (int) System.currentTimeMillis(), intent1, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                        // The notification title is announcement.content and its text is
                        // announcement.url, the same values written to the title and content
                        // columns above.
                        String title = announcement.content;
                        // announcement.title must parse as a long millisecond value. Otherwise
                        // Long.valueOf throws NumberFormatException and the handler exits before
                        // notifying.
                        sdf.format(new Date(Long.valueOf(announcement.title).longValue()));
                        String content = announcement.url;
                        NotificationCompat.Builder builder = new NotificationCompat.Builder(noticeContext);
                        builder.setContentIntent(pendingIntent);
                        builder.setContentTitle(title);
                        builder.setContentText(content);
                        Notification notification = builder.build();
                        notification.tickerText = title;
                        notification.defaults = Notification.DEFAULT_LIGHTS;
                        // 按提醒方式追加声音或震动
                        int alertMode = AppUtils.getAlertMode(noticeContext);
                        // Alert mode 1 adds sound, mode 2 adds nothing beyond lights, and any
                        // other value adds vibration.
                        if (alertMode == 1) {
                            notification.defaults |= Notification.DEFAULT_SOUND;
                        } else if (alertMode != 2) {
                            notification.defaults |= Notification.DEFAULT_VIBRATE;
                        }
                        notification.icon = R.drawable.logo;
                        notification.flags = Notification.FLAG_AUTO_CANCEL;
                        // Every notice uses the same notifyId key, notice, whereas quakes are
                        // keyed by their id.
                        manager.notify(notifier.notifyId("notice"), notification);
                    }
                }
                break;
            case 12:                                                      // 上报免打扰设置
                notifier = EarthquakeNotifier.getInstance();
                Region disturbInfo = (Region) msg.obj;
                try {
                    JSONObject json = new JSONObject();
                    // The request sends the Region's province, city and district as the cid,
                    // disturbFlag and disturbTimeRange fields.
                    json.put("action", "uploadDisturbInfoAction");
                    json.put("cid", disturbInfo.province);
                    json.put("disturbFlag", disturbInfo.city);
                    json.put("disturbTimeRange", disturbInfo.district);
                    String responseStr = notifier.httpPost("http://api.quakealert.example/api.htm", json.toString());
                    Message reply = Message.obtain();
                    // 999999 is sent only for a non-empty response whose result field equals OK. A
                    // missing or empty result, any other text, or an empty response all give
                    // 1000000.
                    if (!TextUtils.isEmpty(responseStr)) {
                        Log.d("uploadDisturbTime", responseStr);
                        JSONObject jsonObject = new JSONObject(responseStr);
                        if (!jsonObject.has("result")) {
                            reply.what = 1000000;
                        } else {
                            String result = jsonObject.optString("result");
                            if (!TextUtils.isEmpty(result)) {
                                if (result.equals("OK")) {
                                    reply.what = 999999;
                                } else {
                                    reply.what = 1000000;
                                }
                            } else {
                                reply.what = 1000000;
                            }
                        }
                    } else {
                        reply.what = 1000000;
                    }
                    // 发送消息给DisturbModeActivity
                    DisturbModeActivity.instance.handler.sendMessage(reply);
                } catch (Exception e) {
                    // Any exception, including unparsable response JSON, lands here. The failure
                    // code 1000000 is sent only if the activity instance exists.
                    e.printStackTrace();
                    // 出错时也告知DisturbModeActivity保存失败
                    if (DisturbModeActivity.instance != null) {
                        DisturbModeActivity.instance.handler.sendEmptyMessage(1000000);
                    }
                }
                break;
            case 13:                                        // 感受到以后推送震感消息给用户
                notifier = EarthquakeNotifier.getInstance();
                earthquake = (Earthquake) msg.obj;
                if (earthquake == null) {
                    break;
                }
                // If no activity is current, or the current one is not EarthDetailActivity, the
                // prompt is posted as a notification. Otherwise the open detail page is told
                // through a local broadcast.
                if (notifier.currentActivity == null || !(notifier.currentActivity instanceof EarthDetailActivity)) {
                    Context context = AppState.appContext;
                    Intent intent1 = new Intent(context, EarthDetailActivity.class);
                    intent1.putExtra("earthquake_info", earthquake);
                    intent1.putExtra("is_from_notification", true);
                    intent1.putExtra("notify", true);
                    PendingIntent pd = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent1, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    float magn = earthquake.magnitude;
                    String title = "您感受到了吗";
                    String content = earthquake.title + "刚刚发生" + magn + "级地震,您是否感受到晃动?";
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                    builder.setContentIntent(pd);
                    builder.setContentTitle(title);
                    builder.setContentText(content);
                    Notification notification = builder.build();
                    notification.tickerText = title;
                    notification.flags = Notification.FLAG_AUTO_CANCEL;
                    // The prompt vibrates but uses neither the default sound nor lights.
                    notification.defaults = Notification.DEFAULT_VIBRATE;
                    notification.icon = R.drawable.logo;
                    NotificationManager notificationManager = (NotificationManager) AppState.appContext.getSystemService(Context.NOTIFICATION_SERVICE);
                    // Keying by the quake id plus tremble keeps the prompt apart from the key used
                    // for the quake's own notification.
                    notificationManager.notify(notifier.notifyId(earthquake.id + "tremble"), notification);
                } else {
                    // 详情页在前台，发送广播告知显示对话框
                    Intent intent1 = new Intent("com.sydavex.app.activity.EarthDetailActivity.action_tremble_notify");
                    // LocalBroadcastManager keeps this broadcast inside the app process, and the
                    // quake travels under the obj_tremble_notify extra.
                    intent1.putExtra("obj_tremble_notify", earthquake);
                    LocalBroadcastManager.getInstance(AppState.appContext).sendBroadcast(intent1);
                }
                break;
            case 14:// 获取热力图数据
                notifier = EarthquakeNotifier.getInstance();
                JSONObject json = (JSONObject) msg.obj;
                Message reply = Message.obtain();
                // 987655 is the failure default. It becomes 987654, with the data array as obj,
                // only when result is OK and data is a non-empty array.
                reply.what = 987655;
                // A null request object means no reply is sent at all.
                if (json != null) {
                    try {
                        json.put("action", "getHeatMapAction");
                        String responseStr = notifier.httpPost("http://api.quakealert.example/api.htm", json.toString());
                        if (!TextUtils.isEmpty(responseStr)) {
                            Log.d("热力图数据:", responseStr);
                            JSONObject jsonObject = new JSONObject(responseStr);
                            if (jsonObject.has("result")) {
                                String result = jsonObject.optString("result");
                                if ("OK".equals(result)) {
                                    if (jsonObject.has("data")) {
                                        JSONArray arr = jsonObject.optJSONArray("data");
                                        if (arr != null && arr.length() > 0) {
                                            reply.what = 987654;
                                            reply.obj = arr;
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any exception, such as a malformed response, leaves the failure code in
                        // place before the reply is sent.
                        reply.what = 987655;
                    }
                    // 发送消息给EarthDetailActivity
                    EarthDetailActivity.instance.handler.sendMessage(reply);
                }

        }

    }
}
