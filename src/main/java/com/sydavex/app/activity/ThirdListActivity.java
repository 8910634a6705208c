/*
 * Lets the user turn two third-party SDK switches, getui and amap, on or off, and keeps each
 * choice in PropertyStore under 3rd_getui and 3rd_amap. onCreate draws each switch from its stored
 * value. It then binds the _on view to store 0 and the _off view to store 1, redrawing the views
 * before each store write.
 */
package com.sydavex.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.database.PropertyStore;

import com.sydavex.app.R;

public class ThirdListActivity extends Activity {

    /**
     * Switch value that both update methods treat as off.
     */
    public static final int DEFAULT_OFF = 0;
    /**
     * Set in onCreate before the stored values are read.
     */
    public PropertyStore prefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_3rd_setting);
        // 标题栏
        TextView titleTextView = (TextView) this.findViewById(R.id.toolbar_title_textView);
        titleTextView.setText("第三方SDK开关");
        // 返回键
        ImageView backImageView = (ImageView) this.findViewById(R.id.toolbar_left);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ThirdListActivity.this.finish();
            }
        });

        prefs = PropertyStore.getInstance(this);
        // An absent key leaves the views as the layout declares them. A present value is unboxed,
        // so it must be an Integer.
        Object getuiSwitch = prefs.getProperty("3rd_getui");
        if (getuiSwitch != null) {
            int status = (int) getuiSwitch;
            updateGetuiSwitch(status);
        }
        Object amapSwitch = prefs.getProperty("3rd_amap");
        if (amapSwitch != null) {
            int status = (int) amapSwitch;
            updateAmapSwitch(status);
        }

        // Tapping the visible on view turns the switch off: the off view is shown and 0 is stored.
        // The off view below does the reverse and stores 1.
        this.findViewById(R.id.getui_on).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateGetuiSwitch(0);
                prefs.putProperty("3rd_getui", 0);
            }
        });
        this.findViewById(R.id.getui_off).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateGetuiSwitch(1);
                prefs.putProperty("3rd_getui", 1);
            }
        });
        // Same pattern for amap, writing 3rd_amap.
        this.findViewById(R.id.amap_on).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateAmapSwitch(0);
                prefs.putProperty("3rd_amap", 0);
            }
        });
        this.findViewById(R.id.amap_off).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateAmapSwitch(1);
                prefs.putProperty("3rd_amap", 1);
            }
        });
    }

    /**
     * status holds the stored 3rd_getui value. 0 shows the off view, and anything else shows the on
     * view.
     */
    public final void updateGetuiSwitch(int status) {
        if (status == DEFAULT_OFF) {
            this.findViewById(R.id.getui_on).setVisibility(View.GONE);
            this.findViewById(R.id.getui_off).setVisibility(View.VISIBLE);
        } else {
            this.findViewById(R.id.getui_on).setVisibility(View.VISIBLE);
            this.findViewById(R.id.getui_off).setVisibility(View.GONE);
        }
    }

    /**
     * status holds the stored 3rd_amap value, and it follows the same rule as the getui switch.
     */
    public final void updateAmapSwitch(int status) {
        if (status == DEFAULT_OFF) {
            this.findViewById(R.id.amap_on).setVisibility(View.GONE);
            this.findViewById(R.id.amap_off).setVisibility(View.VISIBLE);
        } else {
            this.findViewById(R.id.amap_on).setVisibility(View.VISIBLE);
            this.findViewById(R.id.amap_off).setVisibility(View.GONE);
        }
    }

}
