/*
 * Lists countries loaded from the local database and returns the tapped one to the caller through
 * setResult, with RESULT_OK and countryId and countryName extras, then closes. The caller gets the
 * choice in its activity-result callback. The countryId extra from the caller sets where the list
 * starts. The inner adapter reads the activity's countryList directly, so the list is loaded
 * before setAdapter.
 */
package com.weltefen.digital.vwt.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.weltefen.digital.vwt.R;
import com.weltefen.digital.vwt.dbhandler.DBHandlerCountry;
import com.weltefen.digital.vwt.dbhandler.classes.Country;

import java.util.List;

public class CountrySelectorActivity extends Activity {

    private ListView listView;
    /**
     * Loaded once in onCreate and shared with the adapter, so list positions and indexes into this
     * list always agree.
     */
    List<Country> countryList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_country);

        listView = (ListView) findViewById(R.id.listCountry);

        DBHandlerCountry dbHandlerCountry = new DBHandlerCountry(CountrySelectorActivity.this);
        countryList = dbHandlerCountry.getCountryList();

        CountryAdapter countryAdapter = new CountryAdapter();
        listView.setAdapter(countryAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position indexes countryList directly, because the adapter draws
                // rows in the same order.
                Country country = countryList.get(position);
                Intent intent = new Intent();
                intent.putExtra("countryId", country.countryId);
                intent.putExtra("countryName", country.countryName);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        Bundle bundle = getIntent().getExtras();
        // A missing countryId extra gives 0.
        int countryId = bundle.getInt("countryId", 0);

        // Treats the id as a 1-based row number: countryId 5 selects row index 4.
        listView.setSelection(countryId - 1);
    }

    public class CountryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return countryList.size();
        }

        @Override
        public Object getItem(int position) {
            return countryList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Returns the country's database id rather than the position, which is the id passed
            // to item-click listeners.
            return countryList.get(position).countryId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // View holder pattern: the first inflation stores the two text views in the row's tag,
            // and recycled rows reuse them without calling findViewById.
            ViewHolderCountry viewHolder;
            TextView txtCode, txtName;

            // First let's verify the convertView is not null
            if (convertView == null) {
                // This a new view we inflate the new layout

                LayoutInflater inflater = LayoutInflater.from(CountrySelectorActivity.this);
                convertView = inflater.inflate(R.layout.country_item,
                        parent, false);

                // Now we can fill the layout with the right values

                txtCode = (TextView) convertView.findViewById(R.id.txtCountryCode);
                txtName = (TextView) convertView.findViewById(R.id.txtName);


                viewHolder = new ViewHolderCountry(txtCode, txtName);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolderCountry) convertView.getTag();
                txtCode = viewHolder.txtCode;
                txtName = viewHolder.txtName;

            }

            Country country = countryList.get(position);

            txtCode.setText(country.countryCode);
            txtName.setText(country.countryName);

            return convertView;
        }

        private class ViewHolderCountry {
            private TextView txtCode, txtName;

            private ViewHolderCountry(TextView txtCode, TextView txtName) {
                this.txtCode = txtCode;
                this.txtName = txtName;
            }
        }
    }
}
