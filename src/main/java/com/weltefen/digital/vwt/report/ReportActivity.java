/*
 * Shows a user's activity over a seven-day window as a bar chart plus a summary list. The window
 * starts at startDate, six days before now at launch so that it ends today. The arrow buttons move
 * it a week at a time and the top tabs set travelMode; both then fetch reports from the web
 * service. A successful fetch lands in onReportObtained, which stores the list and redraws. The
 * bottom tabs only change contentType and redraw from the stored list. Calories and steps are both
 * derived from distance with fixed factors.
 */
package com.weltefen.digital.vwt.report;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.weltefen.digital.vwt.R;
import com.weltefen.digital.vwt.base.BaseActivity;
import com.weltefen.digital.vwt.stats.KeyValuePair;
import com.weltefen.digital.vwt.stats.StatAdapter;
import com.weltefen.digital.vwt.utils.SHUtil;
import com.weltefen.digital.vwt.wshandler.WSHandlerReport;
import com.google.android.material.tabs.TabLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.eazegraph.lib.charts.BarChart;
import org.eazegraph.lib.models.BarModel;

public class ReportActivity extends BaseActivity implements WSHandlerReport.WSHandlerReportListener
{
    private ListView listView;
    private StatAdapter adapter;
    private CircleImageView profileImageView;
    private BarChart barChart;
    /**
     * Last successfully fetched reports. It is null until the first success, and getDistance then
     * gives 0 for every day.
     */
    private List<Report> reportList;
    /**
     * Tag of the selected top tab; the default 0 matches the Walking tab.
     */
    private int travelMode;
    private int contentType = 1;		// 1 == Distance, 2 == Calories, 3 == Steps
    private TextView textViewDate;
    /**
     * First day of the shown window; the last day is six days later.
     */
    private Date startDate;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_reports);

        Button btnClose = (Button) findViewById(R.id.btn_back);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ReportActivity.this.finish();
            }
        });

        listView = (ListView) findViewById(R.id.listStats);
        profileImageView = findViewById(R.id.ivProfile);
        loadProfileImage();

        final TextView txtQuoteText = (TextView) findViewById(R.id.textViewQuote);
        txtQuoteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                final String quote = txtQuoteText.getText().toString();
                speakQuote(quote);
            }
        });

        ImageButton btnNext = (ImageButton) findViewById(R.id.btnNext);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Moves the window forward by seven 24-hour spans, then relabels it and refetches.
                startDate = new Date(startDate.getTime() + (86400000L * 7));
                showDate();
                fetchReports();
            }
        });

        ImageButton btnPrevious = (ImageButton) findViewById(R.id.btnPrevious);
        btnPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same shift, backwards by one week.
                startDate = new Date(startDate.getTime() - (86400000L * 7));
                showDate();
                fetchReports();
            }
        });

        TabLayout tabLayoutTop = (TabLayout) findViewById(R.id.tabLayoutTravelMode);
        tabLayoutTop.addTab(tabLayoutTop.newTab().setText("Walking").setTag(Integer.valueOf(0)));
        tabLayoutTop.addTab(tabLayoutTop.newTab().setText("Running").setTag(Integer.valueOf(1)));
        tabLayoutTop.addTab(tabLayoutTop.newTab().setText("Cycling").setTag(Integer.valueOf(2)));

        // The listener is attached after the tabs are added, so the first tab's selection on
        // adding fires nothing here.
        tabLayoutTop.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The tag holds 0, 1 or 2, as set on the tabs above.
                travelMode = (Integer) tab.getTag();
                fetchReports();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab)
            {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab)
            {
            }
        });

        TabLayout tabLayoutBottom = (TabLayout) findViewById(R.id.tabLayoutBottom);
        tabLayoutBottom.addTab(tabLayoutBottom.newTab().setText("Distances").setTag(Integer.valueOf(1)));
        tabLayoutBottom.addTab(tabLayoutBottom.newTab().setText("Calories").setTag(Integer.valueOf(2)));
        tabLayoutBottom.addTab(tabLayoutBottom.newTab().setText("Steps").setTag(Integer.valueOf(3)));

        tabLayoutBottom.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener()
        {
            @Override
            public void onTabSelected(TabLayout.Tab tab)
            {
                // Only redraws: the stored reports already hold the distances, so no new fetch is
                // needed.
                contentType = (Integer) tab.getTag();
                showBarChart();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab)
            {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab)
            {
            }
        });


        // Six days back, so the seven-day window ends today.
        startDate = new Date(System.currentTimeMillis() - (86400000L * 6));
        textViewDate = (TextView) findViewById(R.id.textViewDate);

        showDate();

        barChart = (BarChart) findViewById(R.id.barchartSummary);
        barChart.setAnimationTime(100);

        // Initial load; no tab listener has fired for the first tabs, so nothing else fetches at
        // start.
        fetchReports();

        findViewById(R.id.btnShare).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                onShare();
            }
        });
    }

    /**
     * Shows profile.jpg from the resource folder when it exists; otherwise the layout's image
     * stays.
     */
    protected void loadProfileImage() {
        File prof = new File(SHUtil.getResourcePath(this), "profile.jpg");

        if (prof.exists()) {
            // Clearing first makes the view reload even when the new URI equals the one it already
            // holds, so a replaced file on disk still shows.
            this.profileImageView.setImageURI(null);
            this.profileImageView.setImageURI(Uri.fromFile(prof));
        }
    }

    private void showDate()
    {
        SimpleDateFormat sdt = new SimpleDateFormat("MMM dd, yyyy", Locale.US);
        // Inclusive end: start plus six days, the same range fetchReports requests.
        Date endDate = new Date(startDate.getTime() + (86400000L * 6));
        textViewDate.setText("From "+ sdt.format(startDate.getTime()) + " to " + sdt.format(endDate.getTime()));
    }

    private void fetchReports()
    {
        // The dialog is hidden again in onReportObtained.
        showProgressDialog("Please Wait....");
        // A new handler for each fetch, with this activity as its listener.
        WSHandlerReport wsHandlerReport = new WSHandlerReport(this);
        wsHandlerReport.addReportListener(this);
        int userId = getLoggedInUserId();

        Date endDate = new Date(startDate.getTime() + (86400000L * 6));
        wsHandlerReport.fetchReports(userId, startDate, endDate, travelMode);
    }

    /**
     * Rebuilds the seven bars and the summary rows from reportList, contentType and travelMode.
     */
    private void showBarChart()
    {
        barChart.clearChart();
        SimpleDateFormat sdfSave = new SimpleDateFormat("yyyy-MM-dd");

        double totalDistance = 0d;

        // One bar per day of the window, counted in calendar days so a daylight-saving change
        // neither repeats nor skips one.
        for (int i = 0; i < 7; i++)
        {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(startDate);
            calendar.add(Calendar.DATE, i);
            Date date = calendar.getTime();
            // Day key in yyyy-MM-dd, the same form getDistance builds from each report's date.
            String strDate = sdfSave.format(date);
            SimpleDateFormat sdf = new SimpleDateFormat("EEEE", Locale.ENGLISH);
            String day = sdf.format(date);
            float distance = getDistance(reportList, strDate);
            float value = distance;
            // Calories are 46 per km and steps 1300 per km; for example 2.3 km gives a bar of
            // about 105.8, or 2990 steps.
            if (contentType == 2)
            {
                value = distance * 46;
            }
            else if (contentType == 3)
            {
                value = distance * 1300;
            }

            // The total always sums kilometres, whatever contentType the bars show.
            totalDistance = totalDistance + distance;

            // The bar label is the first two letters of the English weekday, such as "Mo"; the
            // colour is an opaque ARGB value.
            barChart.addBar(new BarModel(day.substring(0, 2), value, 0xFF123456));
        }

        barChart.startAnimation();

        ArrayList<KeyValuePair> keyValuePairs = new ArrayList<KeyValuePair>();
        // The mode row is added only for tags 0 to 2; any other value leaves just the calories and
        // steps rows.
        if (travelMode == 0)
            keyValuePairs.add(new KeyValuePair("Walking", String.format("%.1f KM", totalDistance)));
        else if (travelMode == 1)
            keyValuePairs.add(new KeyValuePair("Running", String.format("%.1f KM", totalDistance)));
        else if (travelMode == 2)
            keyValuePairs.add(new KeyValuePair("Cycling", String.format("%.1f KM", totalDistance)));

        double calories = totalDistance * 46;
        // The cast truncates toward zero.
        int steps = (int)(totalDistance * 1300);

        keyValuePairs.add(new KeyValuePair("Calories Burnt", String.format("%.1f KCals", calories)));
        keyValuePairs.add(new KeyValuePair("Steps", steps + " Steps"));

        // The adapter is made once; later redraws only hand it new items.
        if (adapter == null)
        {
            adapter = new StatAdapter(ReportActivity.this, keyValuePairs);
            listView.setAdapter(adapter);
        }
        else
        {
            adapter.setItems(keyValuePairs);
        }
    }

    /**
     * Returns the kilometres of the first report on the given yyyy-MM-dd day, cut to one decimal.
     * For example 2345 m gives 2.345, then 23.45, cast to 23, then 2.3. Returns 0 when no report
     * matches.
     */
    private float getDistance(List<Report> reports, String date)
    {
        // Reports are not loaded yet or the request failed
        if (reports == null)
        {
            return 0;
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        for (int i = 0; i < reports.size(); i++)
        {
            Report report = reports.get(i);
            // Compares day strings rather than Date values, so a report's time of day does not
            // matter.
            if (date.compareTo(sdf.format(report.date)) == 0)
            {
                return (int)(report.distance / 1000d * 10d) / 10f;
            }
        }

        return 0;
    }

    @Override
    public void onReportObtained(int result, List<Report> reports, String response, VolleyError error)
    {
        // The dialog hides on every result, but only result 0 replaces reportList and redraws. Any
        // other result leaves the chart and list as they were.
        hideProgressDialog();
        if (result == 0)
        {
            reportList = reports;
            showBarChart();
        }
    }
}
