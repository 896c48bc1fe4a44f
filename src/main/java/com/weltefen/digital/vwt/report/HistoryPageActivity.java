/*
 * Serves as a menu screen. It loads a banner ad and shows a quote drawn from the local quote
 * database. Its buttons open the real and corporate screens directly, and open the virtual
 * history, ranking, friends and report screens only when isConnectedToInternet reports a
 * connection. onCreate only sets up views and listeners; the quote is chosen in onResume through
 * showRandomQuote, so a new one appears each time the screen returns to the foreground. Tapping
 * the quote passes whatever text the quote view holds to speakQuote.
 */
package com.weltefen.digital.vwt.report;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.weltefen.digital.vwt.R;
import com.weltefen.digital.vwt.base.BaseActivity;
import com.weltefen.digital.vwt.corporate.CorporateHomeActivity;
import com.weltefen.digital.vwt.dbhandler.DBHandlerQuote;
import com.weltefen.digital.vwt.dbhandler.classes.Quote;
import com.weltefen.digital.vwt.friend.FriendHomeActivity;
import com.weltefen.digital.vwt.virtual.VirtualHistoryActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.List;
import java.util.Random;

public class HistoryPageActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_page);

        // The ad request is built with default settings and loaded once each time the activity is
        // created.
        AdView adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // Opens the locally stored real history with no connectivity check; that screen shows
        // stored rows first and starts its own server fetch.
        Button btnRealHistory = (Button) findViewById(R.id.btn_real_history);
        btnRealHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HistoryPageActivity.this, RealHistoryActivity.class);
                startActivity(intent);
            }
        });

        Button btnVirtualHistory = (Button) findViewById(R.id.btn_virtual_history);
        btnVirtualHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The connection is checked at click time rather than at creation, so the button
                // works again as soon as the network returns; without one, only a long toast
                // appears.
                if(isConnectedToInternet()) {
                    Intent intent = new Intent(HistoryPageActivity.this, VirtualHistoryActivity.class);
                    startActivity(intent);
                }
                else {
                    Toast.makeText(HistoryPageActivity.this, "No internet connection", Toast.LENGTH_LONG).show();
                }

            }
        });

        // Same click-time connectivity check as the virtual history button; the friends and
        // reports buttons below repeat the same pattern.
        Button btnRanking = (Button) findViewById(R.id.btn_ranking);
        btnRanking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isConnectedToInternet()) {
                    Intent intent = new Intent(HistoryPageActivity.this, RankingActivity.class);
                    startActivity(intent);
                }
                else {
                    Toast.makeText(HistoryPageActivity.this, "No internet connection", Toast.LENGTH_LONG).show();
                }
            }
        });

        Button btnFriends = (Button) findViewById(R.id.btn_friends);
        btnFriends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isConnectedToInternet()) {
                    Intent intent = new Intent(HistoryPageActivity.this, FriendHomeActivity.class);
                    startActivity(intent);
                }
                else {
                    Toast.makeText(HistoryPageActivity.this, "No internet connection", Toast.LENGTH_LONG).show();
                }
            }
        });

        Button btnReports = (Button) findViewById(R.id.btn_reports);
        btnReports.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isConnectedToInternet()) {
                    Intent intent = new Intent(HistoryPageActivity.this, ReportActivity.class);
                    startActivity(intent);
                }
                else {
                    Toast.makeText(HistoryPageActivity.this, "No internet connection", Toast.LENGTH_LONG).show();
                }
            }
        });

        // Declared final so the click listener can read it. The listener reads the view's current
        // text, so before showRandomQuote has set a quote, or when the database is empty, the
        // layout's own text is what gets spoken.
        final TextView txtQuoteText = (TextView) findViewById(R.id.textViewQuote);

        txtQuoteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String quote = txtQuoteText.getText().toString();
                speakQuote(quote);
            }
        });

        // Like the real history button, this opens its screen without a connectivity check.
        Button btnCorporate = (Button) findViewById(R.id.btn_corporate);
        btnCorporate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HistoryPageActivity.this, CorporateHomeActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Picking the quote here rather than in onCreate refreshes it on every return to this screen,
     * including after coming back from any of the screens opened above.
     */
    @Override
    protected void onResume() {
        super.onResume();
        showRandomQuote();
    }

    /**
     * Reads the full quote list from local storage on each call and shows one entry at random;
     * nextInt(size) yields 0 to size-1, e.g. 0 to 4 for five quotes.
     */
    private void showRandomQuote() {
        DBHandlerQuote handler = new DBHandlerQuote(this);

        List<Quote> quoteList = handler.getQuoteList();
        // With no quotes the method returns before nextInt, which throws on a bound of zero, and
        // both views keep the text they already had.
        if(quoteList.size()==0) {
            return;
        }
        Random random = new Random();
        int position = random.nextInt(quoteList.size());
        if(position>=quoteList.size()) {
            position = quoteList.size() - 1;
        }

        Quote quote = quoteList.get(position);
        TextView txtQuote = (TextView) findViewById(R.id.textViewQuote);
        txtQuote.setText(quote.text);

        TextView txtAuthor = (TextView) findViewById(R.id.textViewAuthor);
        // A null author is replaced by an empty string on the Quote object itself before it is
        // shown.
        if(quote.author==null) {
            quote.author = "";
        }
        txtAuthor.setText(quote.author);
    }
}
