/*
 * Holds the two references that MainHandlerCallback reads to reach each main-screen page.
 */
package app.earthquake.map;

import android.app.Fragment;
import android.os.Handler;

import com.sydavex.app.third.view.XListView;

/**
 * 主界面三个页面的基类。listView 是列表页的地震列表，其它页面为 null；handler 接收地图页的数据刷新消息。
 */
public class BaseFragment extends Fragment {

    public XListView listView = null;

    public Handler handler;
}
