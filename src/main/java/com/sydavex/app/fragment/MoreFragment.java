/*
 * Builds the More tab screen from the activity_more layout. It sets the toolbar title, hides the
 * toolbar's left control and underlines a privacy link that opens PrivacyActivity. It also
 * attaches its own click listener to each of five setting rows, and each of those listeners is
 * constructed with this fragment.
 */
package com.sydavex.app.fragment;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import core.app.ui.click.DataSourceClickListener;
import core.app.ui.click.NoticeClickListener;
import core.app.ui.click.BindAccountClickListener;
import core.app.ui.click.SettingClickListener;
import core.app.ui.click.AboutClickListener;

import com.sydavex.app.R;
import com.sydavex.app.activity.PrivacyActivity;

public class MoreFragment extends BaseFragment {
    public TextView titleView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_more, container, false);

        //set title text
        titleView =  view.findViewById(R.id.toolbar_title_textView);
        titleView.setText(getString(R.string.more_title_text));

        //set privacy click
        TextView privacy = view.findViewById(R.id.tv_to_privacy);
        // OR-ing in UNDERLINE_TEXT_FLAG keeps the view's existing paint flags while drawing the
        // text underlined, so it reads as a link.
        privacy.setPaintFlags(privacy.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        privacy.setOnClickListener(v -> openPrivacy(v));

        // GONE hides the left toolbar control on this screen and also removes the space it would
        // take in the layout.
        view.findViewById(R.id.toolbar_left).setVisibility(View.GONE);

        view.findViewById(R.id.rl_data_source).setOnClickListener(new DataSourceClickListener(this));
        view.findViewById(R.id.rl_notice).setOnClickListener(new NoticeClickListener(this));
        view.findViewById(R.id.rl_bind_account).setOnClickListener(new BindAccountClickListener(this));
        view.findViewById(R.id.rl_setting).setOnClickListener(new SettingClickListener(this));
        view.findViewById(R.id.rl_about).setOnClickListener(new AboutClickListener(this));
        return view;
    }


    @Override
    public void onResume(){
        super.onResume();

    }

    @Override
    public void onPause(){
        super.onPause();

    }

    /**
     * Starts PrivacyActivity from the fragment's context; the clicked view passed in is not used.
     */
    private void openPrivacy(View v) {
        Intent intent = new Intent(getContext(), PrivacyActivity.class);
        startActivity(intent);
    }
}
