/*
 * Lists country names beside their codes from two parallel arrays, one row per name.
 */
package com.dalvolia.acts.protectors;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvolia.R;

final class CountryListAdapter extends BaseAdapter
{
	final SelectCountryActy activity;
	String[] countryNames;
	String[] countryCodes;
	public CountryListAdapter(SelectCountryActy act, String[] countryNames, String[] countryCodes)
	{
		activity = act;
		this.countryNames = countryNames;
		this.countryCodes = countryCodes;
	}

	@Override
	public final int getCount()
	{
		// The names array sets the row count, so the codes array must be at least as long or
		// getView fails on the missing index.
		return countryNames.length;
	}

	@Override
	public final Object getItem(int position) {
		return null;
	}

	@Override
	public final long getItemId(int position) {
		return 0;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		// Inflates a fresh row on every call and ignores convertView, so no row is recycled.
		LinearLayout area = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.countryitem, null);
		TextView nameView = (TextView) area.findViewById(R.id.countryname);
		TextView codeView = (TextView) area.findViewById(R.id.code);
		nameView.setText(countryNames[position]);
		codeView.setText(countryCodes[position]);
		return area;
	}
}
