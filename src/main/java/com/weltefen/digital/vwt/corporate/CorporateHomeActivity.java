/*
 * Shows the list of corporate groups and opens the member screen for a tapped one. onCreate wires
 * the back button and the list click, then starts a fetch through WSHandlerCorporate with this
 * activity as the listener. The progress dialog opened for the fetch is closed in
 * onCorporateListFetched, which stores the groups and binds them to the list.
 */
package com.weltefen.digital.vwt.corporate;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.weltefen.digital.vwt.R;
import com.weltefen.digital.vwt.base.BaseActivity;
import com.weltefen.digital.vwt.base.DetailedItemAdapter;
import com.weltefen.digital.vwt.user.UserMini;
import com.weltefen.digital.vwt.wshandler.WSHandlerCorporate;

import java.util.List;

public class CorporateHomeActivity extends BaseActivity implements WSHandlerCorporate.WSHandlerCorporateListener {

    private ListView listView;

    /**
     * Set in the same callback that binds the adapter, so a click position indexes the same list
     * the rows came from.
     */
    private List<CorporateGroup> corporateList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_corporate_home);

        Button btnBack = (Button)findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        this.listView = (ListView)findViewById(R.id.listCorporates);
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(CorporateHomeActivity.this, CorporateMembersActivity.class);
                CorporateGroup corporate = corporateList.get(i);
                intent.putExtra("group_id", corporate.corporateGroupId);
                // CorporateMembersActivity reads these two extras; the name passed is the combined
                // title, not corporateName alone.
                intent.putExtra("corporate_name", corporate.getTitle());
                startActivity(intent);
            }
        });

        fetchCorporates();
    }

    private void fetchCorporates() {
        this.showProgressDialog();

        WSHandlerCorporate wsHandler = new WSHandlerCorporate(this);
        wsHandler.addCorporateListener(this);
        wsHandler.fetchCorporateList();
    }

    @Override
    public void onCorporateMemberListFetched(int returnCode, List<UserMini> userList, String message, VolleyError error) {
    }

    @Override
    public void onCorporateListFetched(int returnCode, List<CorporateGroup> corporateList, String message, VolleyError error) {
        this.hideProgressDialog();

        // On a non-zero code the dialog is still closed, but the list keeps whatever it showed
        // before and nothing is shown to the user.
        if (returnCode == 0) {
            this.corporateList = corporateList;
            DetailedItemAdapter adapter = new DetailedItemAdapter(this, corporateList);
            this.listView.setAdapter(adapter);
        }
    }

}
