/*
 * Builds the "More" screen: sets the toolbar title, hides the left toolbar view and gives each row
 * a click handler that starts an activity. The two underlined links both open PrivacyActivity and
 * differ only in the page passed under the url extra. The data-source row starts its activity
 * through the host activity with a request code; the other rows start theirs without expecting a
 * result.
 */
package app.earthquake.map;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sydavex.app.R;
import com.sydavex.app.activity.DataSourceActivity;
import com.sydavex.app.activity.NoticeActivity;
import com.sydavex.app.activity.PrivacyActivity;
import com.sydavex.app.activity.SettingAboutActivity;
import com.sydavex.app.activity.SettingActivity;
import com.sydavex.app.activity.ThirdListActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更多
 */
public class MoreFragment extends BaseFragment {
    public TextView titleTextView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, since the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.activity_more, container, false);
        titleTextView = (TextView) view.findViewById(R.id.toolbar_title_textView);
        titleTextView.setText(getString(R.string.more_title_text));
        TextView privacyView = (TextView) view.findViewById(R.id.tv_to_privacy);
        // OR-ing keeps the view's existing paint flags and adds the underline.
        privacyView.setPaintFlags(privacyView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        privacyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), PrivacyActivity.class);
                // The page to open travels under the url extra key; the third-parties link below
                // sends a different page under the same key.
                intent.putExtra("url", "https://m.quakeapp.example/ewq/privacy");
                startActivity(intent);
            }
        });
        TextView thirdPartiesView = (TextView) view.findViewById(R.id.tv_to_thirdparties);
        thirdPartiesView.setPaintFlags(thirdPartiesView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        thirdPartiesView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), PrivacyActivity.class);
                intent.putExtra("url", "https://m.quakeapp.example/ewq/thirdparties");
                startActivity(intent);
            }
        });
        View leftImg = view.findViewById(R.id.toolbar_left);
        leftImg.setVisibility(View.GONE);

        view.findViewById(R.id.rl_data_source).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), DataSourceActivity.class);
                // Started through the activity rather than the fragment, with request code 1000,
                // so the result is delivered to the hosting activity's onActivityResult, not to
                // this fragment.
                MoreFragment.this.getActivity().startActivityForResult(intent, 1000);
            }
        });
        view.findViewById(R.id.rl_notice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), NoticeActivity.class);
                getActivity().startActivity(intent);
            }
        });
        // 设置
        view.findViewById(R.id.rl_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("setRelaLayout", getString(R.string.setRelaLayout));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Intent intent = new Intent();
                intent.setClass(getActivity(), SettingActivity.class);
                getActivity().startActivity(intent);
            }
        });
        view.findViewById(R.id.rl_3rd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), ThirdListActivity.class);
                getActivity().startActivity(intent);
            }
        });
        view.findViewById(R.id.rl_about).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), SettingAboutActivity.class);
                getActivity().startActivity(intent);
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
