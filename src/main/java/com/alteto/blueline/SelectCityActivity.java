package com.alteto.blueline;

import com.alteto.blueline.objects.City;

/**
 * Picks the city of the provider search (SearchProviderFragment): extras "City" (the cities)
 * and "CurrentLocationLookup" (the current one, also the answer).
 */
public class SelectCityActivity extends LookupPickerActivity<City> {
	public SelectCityActivity() {
		super(R.layout.activity_select_city, R.layout.select_city_inflate, "City", "CurrentLocationLookup");
	}
}
