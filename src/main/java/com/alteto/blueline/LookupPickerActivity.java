/*
 * Shows the passed list in a ListView with the current item checked, narrows it with the adapter's
 * filter as the user types, and ends with the tapped item as the result. Subclasses supply the
 * screen layout, the row layout and the two extra keys through the constructor.
 */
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

import com.alteto.blueline.objects.XmlLookup;

import java.util.ArrayList;

/**
 * The pickers of the provider search (SelectCityActivity, SelectDepartmentActivity). Extras in:
 * the items (an ArrayList under listKey) and the current item (under currentKey, checked in the
 * list). Typed text filters the list. A tapped item goes back under currentKey with RESULT_OK;
 * back leaves the choice as it was.
 */
abstract class LookupPickerActivity<T extends XmlLookup> extends Activity {
	private final int layout, rowLayout;
	private final String listKey, currentKey;

	LookupPickerActivity(int layout, int rowLayout, String listKey, String currentKey) {
		this.layout = layout;
		this.rowLayout = rowLayout;
		this.listKey = listKey;
		this.currentKey = currentKey;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must hold a ListView with id listview and an EditText with id search.
		setContentView(layout);

		ArrayList<T> items = (ArrayList<T>) getIntent().getSerializableExtra(listKey);
		final T current = (T) getIntent().getSerializableExtra(currentKey);

		final ArrayAdapter<T> adapter = new ArrayAdapter<T>(this, rowLayout, R.id.name, items) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// The cast needs the row layout's root to be a CheckedTextView with id name, which
				// also receives the item's toString text.
				CheckedTextView row = (CheckedTextView) super.getView(position, convertView, parent);
				String id = getItem(position).getId();
				// Items match by id, so an equal item from another list instance is still checked;
				// an item with a null id is never checked.
				row.setChecked(current != null && id != null && id.equals(current.getId()));
				return row;
			}
		};
		ListView list = (ListView) findViewById(R.id.listview);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// adapter.getItem follows the filtered list, so after filtering the tapped
				// position still gives the item shown.
				setResult(RESULT_OK, new Intent().putExtra(currentKey, adapter.getItem(position)));
				finish();
			}
		});

		((EditText) findViewById(R.id.search)).addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// ArrayAdapter's filter keeps items whose text, or one of its words, starts with
				// the typed text, ignoring case, so "ban" keeps Bangalore.
				adapter.getFilter().filter(s);
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
}
