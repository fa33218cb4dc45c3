package com.alteto.blueline;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alteto.blueline.objects.Provider;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import backend.SearchRequests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 19-21: provider search, doctors and hospitals, booking an appointment. */
public class FindAndBookTest extends AppTestBase {

	/** The signed-in main screen showing the drawer section at this position. */
	private View section(int position) {
		signIn("9800000001");
		MainAppActivity main = start(MainAppActivity.class, new Intent(app(), MainAppActivity.class));
		ListView drawer = (ListView) main.findViewById(R.id.list_slidermenu);
		drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, position);
		waitFor("section " + position, () -> main.getFragmentManager().findFragmentById(R.id.frame_container) != null
				&& main.getFragmentManager().findFragmentById(R.id.frame_container).getView() != null);
		return main.getFragmentManager().findFragmentById(R.id.frame_container).getView();
	}

	private static void click(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** Runs the picker the click opened, taps the row the text leaves first, and hands its result back. */
	private Activity pick(MainAppActivity main, View opener, Class<? extends Activity> picker, String text) {
		opener.performClick();
		ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(picker.getName(), request.intent.getComponent().getClassName());
		Activity a = start(picker, request.intent);
		ListView list = (ListView) a.findViewById(R.id.listview);
		((EditText) a.findViewById(R.id.search)).setText(text);
		waitFor("picker filtered to " + text, () -> list.getAdapter().getCount() == 1);
		click(list, 0);
		assertTrue(a.isFinishing());
		shadowOf(main).receiveResult(request.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
		return a;
	}

	@Test
	public void providersAreListedFilteredAndAPickedCityOrDepartmentIsShown() {
		View root = section(7);
		MainAppActivity main = (MainAppActivity) root.getContext();
		int providers = SearchRequests.directory(server.state()).doctors.size() + SearchRequests.directory(server.state()).hospitals.size();
		ListView list = (ListView) root.findViewById(R.id.listview);
		waitFor("10014", () -> list.getAdapter() != null && list.getAdapter().getCount() == providers);

		((EditText) root.findViewById(R.id.search)).setText("river");
		waitFor("filtered list", () -> list.getAdapter().getCount() == 1);
		assertEquals("Riverside Multispeciality Hospital", ((Provider) list.getAdapter().getItem(0)).getHODO_Name());

		// the city picker marks the current city (the server's CurrentLocation)
		root.findViewById(R.id.current_location).performClick();
		Intent cities = shadowOf(main).getNextStartedActivityForResult().intent;
		SelectCityActivity city = start(SelectCityActivity.class, cities);
		ListView cityList = (ListView) city.findViewById(R.id.listview);
		CheckedTextView kochi = (CheckedTextView) cityList.getAdapter().getView(0, null, cityList);
		assertEquals("Kochi", kochi.getText().toString());
		assertTrue(kochi.isChecked());
		assertFalse(((CheckedTextView) cityList.getAdapter().getView(1, null, cityList)).isChecked());

		pick(main, root.findViewById(R.id.current_location), SelectCityActivity.class, "Kozh");
		waitFor("reload", () -> server.exchanges("10014").size() == 2);
		assertEquals("Kozhikode", ((TextView) root.findViewById(R.id.current_location_text)).getText().toString());
		assertEquals(providers, list.getAdapter().getCount());

		pick(main, root.findViewById(R.id.current_department), SelectDepartmentActivity.class, "Cardio");
		waitFor("reload", () -> server.exchanges("10014").size() == 3);
		assertEquals("Cardiology", ((TextView) root.findViewById(R.id.current_department_text)).getText().toString());
		assertEquals(providers, list.getAdapter().getCount());
	}
}
