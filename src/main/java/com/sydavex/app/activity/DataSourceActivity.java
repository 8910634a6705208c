/*
 * Lets the user pick one of four earthquake data sources and applies the choice at once. onCreate
 * reads the stored index under "datasource", checks the matching radio button, fills the
 * description and then registers a listener. The first checked change records the new index. When
 * that index differs from the stored one, the listener saves it, reloads earthquakes from
 * EarthquakeStore for that source, and notifies either the main screen or the notifier. The
 * activity then returns result 1000 and closes.
 */
package com.sydavex.app.activity;

import app.util.AppUtils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import app.database.EarthquakeStore;
import app.database.PropertyStore;
import app.earthquake.model.AppConfig;
import app.notify.EarthquakeNotifier;

import com.sydavex.app.R;

import java.util.ArrayList;
import java.util.Arrays;

public class DataSourceActivity extends Activity {

    public ProgressDialog progressDialog;
    /**
     * Index as stored when the screen opened; the listener compares against it to decide whether
     * to save and reload.
     */
    public int savedSourceIndex;
    public int sourceIndex = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_data_source);
        ((TextView) findViewById(R.id.toolbar_title_textView)).setText(getString(R.string.datasource_text));

        this.findViewById(R.id.toolbar_left).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        // Index order 0 to 3 is ceic, usgs, emsc, gfz here and in the listener; a stored value
        // outside that range leaves no button checked and the description unset.
        sourceIndex = (int) PropertyStore.getInstance(this).getProperty("datasource");
        savedSourceIndex = sourceIndex;

        // Done before the listener below is attached, so restoring the saved choice fires no
        // change callback and does not close the screen.
        switch (sourceIndex) {
            case 0:
                ((RadioGroup) findViewById(R.id.rg_data_source)).check(R.id.rbtn_ceic);
                ((TextView) findViewById(R.id.tv_data_description)).setText(String.format(getString(R.string.datasource_info_text), ((RadioButton) findViewById(R.id.rbtn_ceic)).getText()));
                break;
            case 1:
                ((RadioGroup) findViewById(R.id.rg_data_source)).check(R.id.rbtn_usgs);
                ((TextView) findViewById(R.id.tv_data_description)).setText(String.format(getString(R.string.datasource_info_text), ((RadioButton) findViewById(R.id.rbtn_usgs)).getText()));
                break;
            case 2:
                ((RadioGroup) findViewById(R.id.rg_data_source)).check(R.id.rbtn_emsc);
                ((TextView) findViewById(R.id.tv_data_description)).setText(String.format(getString(R.string.datasource_info_text), ((RadioButton) findViewById(R.id.rbtn_emsc)).getText()));
                break;
            case 3:
                ((RadioGroup) findViewById(R.id.rg_data_source)).check(R.id.rbtn_gfz);
                ((TextView) findViewById(R.id.tv_data_description)).setText(String.format(getString(R.string.datasource_info_text), ((RadioButton) findViewById(R.id.rbtn_gfz)).getText()));
                break;
        }
        ((RadioGroup) findViewById(R.id.rg_data_source)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                switch (checkedId) {
                    case R.id.rbtn_ceic:
                        ((TextView) findViewById(R.id.tv_data_description)).setText(String.format(getString(R.string.datasource_info_text), ((RadioButton) findViewById(R.id.rbtn_ceic)).getText()));
                        sourceIndex = 0;
                        break;
                    case R.id.rbtn_usgs:
                        ((TextView) findViewById(R.id.tv_data_description)).setText(String.format(getString(R.string.datasource_info_text), ((RadioButton) findViewById(R.id.rbtn_usgs)).getText()));
                        sourceIndex = 1;
                        break;
                    case R.id.rbtn_emsc:
                        ((TextView) findViewById(R.id.tv_data_description)).setText(String.format(getString(R.string.datasource_info_text), ((RadioButton) findViewById(R.id.rbtn_emsc)).getText()));
                        sourceIndex = 2;
                        break;
                    case R.id.rbtn_gfz:
                        ((TextView) findViewById(R.id.tv_data_description)).setText(String.format(getString(R.string.datasource_info_text), ((RadioButton) findViewById(R.id.rbtn_gfz)).getText()));
                        sourceIndex = 3;
                        break;
                }
                // The dialog is built once, lazily, and is not cancelable; it is shown and
                // dismissed within this same callback, around the load below.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(DataSourceActivity.this);
                    progressDialog.setCancelable(false);
                }
                progressDialog.show();

                // True whenever a different button is chosen. sourceIndex must equal the button's
                // position in R.array.data_source, because the name passed to loadEarthquakes is
                // looked up by that position.
                if (savedSourceIndex != sourceIndex) {
                    PropertyStore.getInstance(DataSourceActivity.this).putProperty("datasource", sourceIndex);
                    String[] sourceArray = getResources().getStringArray(R.array.data_source);
                    ArrayList<String> sourceList = new ArrayList<String>(Arrays.asList(sourceArray));
                    String dataSource = sourceList.get(sourceIndex);

                    // The sort argument is 1 when AppConfig.sortMode holds the literal "时间" and 0
                    // for any other mode.
                    if (AppConfig.sortMode.equals("时间")) {
                        EarthquakeStore.getInstance().loadEarthquakes(DataSourceActivity.this, 1, dataSource);
                    }else {
                        EarthquakeStore.getInstance().loadEarthquakes(DataSourceActivity.this, 0, dataSource);
                    }
                    // With earthquakes loaded, message 9 goes straight to MainActivity's handler.
                    // With none, message 9 goes through EarthquakeNotifier and offline is set, but
                    // only when a network is available; otherwise a toast is shown and nothing is
                    // sent.
                    if (EarthquakeStore.getInstance().earthquakes.size() > 0) {
                        Message message = Message.obtain();
                        message.what = 9;
                        MainActivity.instance.handler.sendMessage(message);
                    }else {
                        if (AppUtils.isNetworkAvailable(DataSourceActivity.this)) {
                            Message message = Message.obtain();
                            message.what = 9;
                            EarthquakeNotifier.getInstance().dispatchMessage(message);
                            AppConfig.offline = true;
                        } else {
                            Toast.makeText(DataSourceActivity.this, "无法连接到网络", Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Result 1000 and finish happen on every checked change, so the caller gets the
                // same code whether or not the stored source was rewritten.
                setResult(1000);
                finish();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
