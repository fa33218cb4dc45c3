package com.alteto.blueline;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;

import com.alteto.blueline.objects.City;

import java.util.ArrayList;

/**
 * Picks the city of the provider search (SearchProviderFragment). Extras in: "City" (the cities,
 * ArrayList of City) and "CurrentLocationLookup" (the current City, checked in the list). Typed
 * text filters the list. A tapped city goes back under "CurrentLocationLookup" with RESULT_OK;
 * back leaves the choice as it was.
 */
public class SelectCityActivity extends Activity {

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_city);

		ArrayList<City> cities = (ArrayList<City>) getIntent().getSerializableExtra("City");
		final City current = (City) getIntent().getSerializableExtra("CurrentLocationLookup");

		final ArrayAdapter<City> adapter = new ArrayAdapter<City>(this, R.layout.select_city_inflate, R.id.name, cities) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				CheckedTextView row = (CheckedTextView) super.getView(position, convertView, parent);
				String id = getItem(position).getId();
				row.setChecked(current != null && id != null && id.equals(current.getId()));
				return row;
			}
		};
		ListView list = (ListView) findViewById(R.id.listview);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				setResult(RESULT_OK, new Intent().putExtra("CurrentLocationLookup", adapter.getItem(position)));
				finish();
			}
		});

		((EditText) findViewById(R.id.search)).addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				adapter.getFilter().filter(s);
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
}
