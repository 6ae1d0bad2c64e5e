/*
 * Lets the user pick a country from the parallel name and code arrays in CountryData, filtering by
 * name prefix as text is typed. afterTextChanged narrows the current arrays when the new text
 * extends the previous keyword and restarts from the full arrays otherwise, then installs a new
 * adapter. A tap maps the chosen name back to its position in CountryData.names and returns it as
 * COUNTRY_INDEX with RESULT_OK.
 */
package com.dalvolia.acts.protectors;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.dalvolia.R;
import com.dalvolia.acts.SingleActivity;
import com.dalvolia.util.CountryData;
import com.dalvolia.util.DebugLog;

import java.util.Vector;

public class SelectCountryActy extends SingleActivity implements TextWatcher, View.OnClickListener, AdapterView.OnItemClickListener {
    CountryListAdapter adapter = null;
    EditText searchBox = null;
    /**
     * Hold the rows currently shown, so a list position indexes these arrays and not CountryData.
     */
    String[] countryNames = null;
    String[] countryCodes = null;
    ListView listView = null;
    Intent intent = null;
    String lastKeyword = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        intent = getIntent();
        setContentView(R.layout.selectcountry);
        adapter = new CountryListAdapter(this, CountryData.names, CountryData.codes);
        listView = (ListView) findViewById(R.id.dataview);

        listView.setAdapter(adapter);
        searchBox = (EditText) findViewById(R.id.keyword);
        searchBox.addTextChangedListener(this);

        countryNames = CountryData.names;
        countryCodes = CountryData.codes;
        listView.setOnItemClickListener(this);
        super.setTitle(R.string.selectcountrytitle);

    }

    @Override
    public void onClick(View view) {

    }


    @Override
    public void afterTextChanged(Editable s) {
        DebugLog.logDebug("s=" + s.toString());
        String keyword = s.toString();
        // Narrowing the previous matches is valid only when the text grows, since every name
        // starting with "fra" also starts with "fr"; going from "fra" back to "fr" resets to the
        // full arrays.
        if (!keyword.startsWith(lastKeyword)) {
            countryNames = CountryData.names;
            countryCodes = CountryData.codes;
        }
        if (countryNames == null || countryNames.length == 0) return;

        Vector matchedNames = new Vector();
        Vector matchedCodes = new Vector();
        for (int i = 0; i < countryNames.length; i++) {
            // Case-insensitive prefix test; an empty keyword matches every name.
            if (countryNames[i].toLowerCase().startsWith(keyword.toLowerCase())) {
                matchedNames.add(countryNames[i]);
                matchedCodes.add(countryCodes[i]);
            }
        }

        countryNames = new String[matchedNames.size()];
        countryCodes = new String[matchedNames.size()];

        for (int i = 0; i < matchedNames.size(); i++) {
            countryNames[i] = (String) matchedNames.get(i);
            countryCodes[i] = (String) matchedCodes.get(i);
        }
        DebugLog.logDebug("");
        // The filtered arrays get a fresh adapter, keeping list positions aligned with
        // countryNames for onItemClick.
        adapter = new CountryListAdapter(this, countryNames, countryCodes);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        listView.setOnItemClickListener(this);
        lastKeyword = keyword;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void onItemClick(AdapterView parent, View v, int position, long id) {
        String key = countryNames[position];
        // Stays 0 when no name in CountryData matches the chosen one.
        int index = 0;
        int i = 0;
        for (i = 0; i < CountryData.names.length; i++) {
            if (key.equals(CountryData.names[i])) {
                index = i;
                break;
            }
        }
        intent.putExtra("COUNTRY_INDEX", index);
        setResult(RESULT_OK, intent);
        finish();
    }
}
