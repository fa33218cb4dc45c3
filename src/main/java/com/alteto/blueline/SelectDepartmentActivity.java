package com.alteto.blueline;

import com.alteto.blueline.objects.XmlLookup;

/**
 * Picks the department of the provider search (SearchProviderFragment): extras "Departments"
 * (the departments) and "CurrentDepartment" (the current one, also the answer).
 */
public class SelectDepartmentActivity extends LookupPickerActivity<XmlLookup> {
	public SelectDepartmentActivity() {
		super(R.layout.activity_select_department, R.layout.select_department_inflate, "Departments", "CurrentDepartment");
	}
}
