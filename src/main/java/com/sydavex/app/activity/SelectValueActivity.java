/*
 * Serves as one list screen for six settings pickers, chosen by the integer "Name" extra. Types 0
 * to 4 each load a fixed string array and return the tapped entry's text and position through
 * setResult, with a result code equal to the type. Type 5 is a two-level province and city picker.
 * Past the first seven provinces it reads cities from the district_cities table through
 * LocationDb, swaps the shared items list and sets cityMode. ValueAdapter always reads the current
 * items field, so assigning items and calling notifyDataSetChanged is how the list changes.
 */
package com.sydavex.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.database.LocationDb;
import app.database.PropertyStore;
import app.earthquake.model.AppState;

import com.sydavex.app.R;

import java.util.ArrayList;
import java.util.Arrays;

public class SelectValueActivity extends Activity{
	
	public ListView listView = null;
	/**
	 * The single adapter for the list. The type 5 handlers change its showArrows flag instead of
	 * creating a new adapter.
	 */
	public ValueAdapter adapter;
	/**
	 * Replaced, never edited in place, whenever type 5 switches between provinces and cities.
	 */
	public ArrayList<String> items;
	/**
	 * Province tapped in type 5, put in front of the city name in the final result.
	 */
	public static String selectedProvince = "";
	/**
	 * True while type 5 shows cities. It is static, so it outlives the instance and must be reset
	 * in onCreate.
	 */
	public static boolean cityMode = false;
	/**
	 * Copy of the "Name" extra, or -1 when absent. onBackPressed uses it to detect the province
	 * and city picker.
	 */
	public int requestType;
	
	/**
	 * Sets the toolbar title and makes the left toolbar icon finish the activity. init stores the
	 * activity and returns the listener, so it can be built and registered in one expression.
	 */
	public final void setToolbarTitle(String title) {
		TextView textView = (TextView) this.findViewById(R.id.toolbar_title_textView);
		textView.setText(title);
		ImageView imageView = (ImageView) this.findViewById(R.id.toolbar_left);
		imageView.setOnClickListener(new OnClickListener() {
			private SelectValueActivity selectValueActivity;
			
			private OnClickListener init(SelectValueActivity instance) {
				selectValueActivity = instance;
				return this;
			}
			@Override
			public void onClick(View arg0) {
				selectValueActivity.finish();
			}
		}.init(this));
	}
	
	@Override
	public void onBackPressed() {
		if(requestType == 5 && cityMode) {
			TextView textView = (TextView) this.findViewById(R.id.toolbar_title_textView);
			textView.setText("选择省份");
			items = new ArrayList<String>(Arrays.asList(this.getResources().getStringArray(R.array.province_array)));	
			adapter.showArrows = true;
			adapter.notifyDataSetChanged();
			cityMode = false;
		} else {
			finish();
		}
	}
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_select_value);
		PropertyStore.getInstance(this);
		// Both fields are static and would otherwise keep city mode from an earlier visit.
		cityMode = false;  // 进入页面，重置地址选择状态
		selectedProvince = "";
		listView = (ListView) this.findViewById(R.id.lv_value);

		Intent it = this.getIntent();
		// When the extra is missing, -1 matches no branch and the list gets no adapter.
		int index = it.getIntExtra("Name", -1);
		requestType = index;
		if (index == 0) {
			setToolbarTitle(getResources().getString(R.string.setting_mag));
			items = new ArrayList<String>(Arrays.asList(this.getResources()
					.getStringArray(R.array.mag_rank)));

			adapter = new ValueAdapter();
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The result reuses the incoming intent, so the caller gets its own extras
					// back plus "mag_rank" (the chosen text, under that key for every type) and
					// "index". Tapping the third row returns index 2 with result code 0.
					Intent intent = SelectValueActivity.this.getIntent();
					Bundle bundle = new Bundle();
					bundle.putString("mag_rank", items.get(position));
					bundle.putInt("index", position);
					intent.putExtras(bundle);
					SelectValueActivity.this.setResult(0, intent);
					SelectValueActivity.this.finish();
				}
			});
		} else if (index == 1) {
			// Same flow as type 0, with the push_distance array and result code 1.
			setToolbarTitle(getResources().getString(R.string.setting_distance));
			items = new ArrayList<String>(Arrays.asList(this.getResources()
					.getStringArray(R.array.push_distance)));
			adapter = new ValueAdapter();
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent intent = SelectValueActivity.this.getIntent();
					Bundle bundle = new Bundle();
					bundle.putString("mag_rank", items.get(position));
					bundle.putInt("index", position);
					intent.putExtras(bundle);
					SelectValueActivity.this.setResult(1, intent);
					SelectValueActivity.this.finish();
				}
			});
		} else if (index == 2) {
			// Same flow, with the show_mag array and result code 2.
			setToolbarTitle(getResources().getString(R.string.setting_show_mag));
			items = new ArrayList<String>(Arrays.asList(this.getResources()
					.getStringArray(R.array.show_mag)));
			adapter = new ValueAdapter();
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent intent = SelectValueActivity.this.getIntent();
					Bundle bundle = new Bundle();
					bundle.putString("mag_rank", items.get(position));
					bundle.putInt("index", position);
					intent.putExtras(bundle);
					SelectValueActivity.this.setResult(2, intent);
					SelectValueActivity.this.finish();
				}
			});
		} else if (index == 3) {

			// Same flow, with the show_number array and result code 3.
			setToolbarTitle(getResources().getString(R.string.setting_show_num));
			items = new ArrayList<String>(Arrays.asList(this.getResources()
					.getStringArray(R.array.show_number)));
			adapter = new ValueAdapter();
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent intent = SelectValueActivity.this.getIntent();
					Bundle bundle = new Bundle();
					bundle.putString("mag_rank", items.get(position));
					bundle.putInt("index", position);
					intent.putExtras(bundle);
					SelectValueActivity.this.setResult(3, intent);
					SelectValueActivity.this.finish();
				}
			});
		} else if (index == 4) {
			// Same flow, with the show_date array and result code 4.
			setToolbarTitle(getResources().getString(R.string.setting_show_date));
			items = new ArrayList<String>(Arrays.asList(this.getResources()
					.getStringArray(R.array.show_date)));
			adapter = new ValueAdapter();
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent intent = SelectValueActivity.this.getIntent();
					Bundle bundle = new Bundle();
					bundle.putString("mag_rank", items.get(position));
					bundle.putInt("index", position);
					intent.putExtras(bundle);
					SelectValueActivity.this.setResult(4, intent);
					SelectValueActivity.this.finish();
				}
			});
		} else if (index == 5) {  // 属设置页，家地址地址(省市选择功能)
			TextView textView = (TextView) this.findViewById(R.id.toolbar_title_textView);
			textView.setText("选择省份");
			ImageView imageView = (ImageView) this.findViewById(R.id.toolbar_left);
			// This branch wires the toolbar arrow itself rather than through setToolbarTitle, so
			// the arrow behaves like onBackPressed: from cities it returns to provinces, otherwise
			// it closes.
			imageView.setOnClickListener(new OnClickListener() {
				private SelectValueActivity selectValueActivity;
				
				private OnClickListener init(SelectValueActivity instance) {
					selectValueActivity = instance;
					return this;
				}
				@Override
				public void onClick(View arg0) {
					if(cityMode) {
						TextView textView = (TextView) selectValueActivity.findViewById(R.id.toolbar_title_textView);
						textView.setText("选择省份");
						items = new ArrayList<String>(Arrays.asList(selectValueActivity.getResources().getStringArray(R.array.province_array)));	
						adapter.showArrows = true;
						adapter.notifyDataSetChanged();
						cityMode = false;
					} else {
						selectValueActivity.finish();
					}
				}
			}.init(this));
			items = new ArrayList<String>(Arrays.asList(this.getResources()
					.getStringArray(R.array.province_array)));	
			adapter = new ValueAdapter();
			// In province mode the arrow marks rows that open a city list.
			adapter.showArrows = true;
			listView.setAdapter(adapter);
			OnItemClickListener listener = new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Province level: a tap either returns the province at once or loads its
					// cities.
					if(!cityMode) {
						Intent intent = SelectValueActivity.this.getIntent();
						Bundle bundle = new Bundle();
						String province = items.get(position);
						// The first seven positions return only the province name; the adapter
						// hides their arrows by the same rule.
						if(position < 7) { // 直辖市，直接修改属地
							bundle.putString("mag_rank", province);
							bundle.putInt("index", position);
							intent.putExtras(bundle);
							SelectValueActivity.this.setResult(5, intent);
							SelectValueActivity.this.finish();
						} else {  // 非直辖市，显示地市
							selectedProvince = province;
							cityMode = true;
							ArrayList<String> cities = null;
							// A database is opened for each tap and closed after the query. The
							// LIKE pattern wraps the province in %, so any row whose province
							// column contains the tapped name matches.
							LocationDb db = new LocationDb(AppState.appContext);
							SQLiteDatabase database = db.database;
							Cursor cursor = database.rawQuery("SELECT city FROM district_cities where province like ?",
									new String[] { "%" + province + "%" });
							if (cursor != null) {
								// With no matching rows, cities stays null, which leads to the
								// fallback below.
								if (cursor.getCount() > 0) {
									cities = new ArrayList<String>();
									cursor.moveToFirst();
									while (!cursor.isAfterLast()) {
										cities.add(cursor.getString(cursor.getColumnIndex("city")));
										cursor.moveToNext();
									}
								}
								cursor.close();
							}
							db.close();
							items = cities;
							// With cities found, the list switches to them. With none, the
							// province itself is returned, as for the first seven rows.
							if(items != null) {
								TextView textView = (TextView) SelectValueActivity.this.findViewById(R.id.toolbar_title_textView);
								textView.setText("选择城市");
								
								// Cities are final choices, so no row shows an arrow.
								adapter.showArrows = false;	
								adapter.notifyDataSetChanged();
							} else {
								bundle.putString("mag_rank", province);
								bundle.putInt("index", position);
								intent.putExtras(bundle);
								SelectValueActivity.this.setResult(5, intent);
								SelectValueActivity.this.finish();
							}
							return;
						}	
					} else {
						// City level: the result text is province, a space, then city. For
						// province P and city C it is "P C", and index is the city's position in
						// the city list.
						Intent intent = SelectValueActivity.this.getIntent();
						Bundle bundle = new Bundle();
						String city = items.get(position);
						bundle.putString("mag_rank", selectedProvince + " " + city);
						bundle.putInt("index", position);
						intent.putExtras(bundle);
						SelectValueActivity.this.setResult(5, intent);
						SelectValueActivity.this.finish();
						// Reset after finish because the static flag would otherwise carry over.
						cityMode = false;  // 重置状态
					}
				}
			};
			listView.setOnItemClickListener(listener);
			listView.setOnItemSelectedListener(new OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					if(!cityMode) {
						cityMode = true;
					}
				}
				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	

	/**
	 * Reads the outer items field on every call, so it always reflects the current province or
	 * city list. Item ids are simply positions.
	 */
	public class ValueAdapter extends BaseAdapter {
		public boolean showArrows = true;
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a fresh row and ignores convertView, so every row's arrow
			// visibility is set from scratch.
			ViewHolder holder = new ViewHolder();
			convertView = LayoutInflater.from(SelectValueActivity.this)
					.inflate(R.layout.list_item_value, null);
			holder.textView = (TextView) convertView
					.findViewById(R.id.select_value_textView);
			if(showArrows) {
				// Matches the click rule: province rows 0 to 6 return directly, so only later rows
				// show the arrow.
				if(position >= 0 && position <7) {  // 直辖市不显示右箭头
					convertView.findViewById(R.id.arrw_right).setVisibility(View.GONE);
				} else {
					convertView.findViewById(R.id.arrw_right).setVisibility(View.VISIBLE);	
				}
			} else {
				convertView.findViewById(R.id.arrw_right).setVisibility(View.GONE);	
			}
			convertView.setTag(holder);
			// An empty entry is shown with a placeholder label instead of a blank row.
			if(items.get(position).equals("")) {
				holder.textView.setText("无");
			} else {
				holder.textView.setText(items.get(position));
			}
			
			return convertView;
		}
	}

	/**
	 * Holds the row's text view. It is attached to the row as its tag.
	 */
	public class ViewHolder {
		public TextView textView;
	}
}
