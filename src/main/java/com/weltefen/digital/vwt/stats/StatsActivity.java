/*
 * Shows the activity totals passed in the starting Intent: a walk-equivalent distance in metres is
 * turned into kilometres, several derived figures and a list of per-mode distances shown through
 * StatAdapter. A user id of 0 marks the global view; any other id hides the globe and asks
 * WSHandlerProfile for that user's photo, which onProfilePhotoFetched shows once it arrives. Each
 * time the screen resumes, showRandomQuote fills the quote views from quotes stored through
 * DBHandlerQuote, and tapping a quote passes its shown text to speakQuote.
 */
package com.weltefen.digital.vwt.stats;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.weltefen.digital.vwt.R;
import com.weltefen.digital.vwt.base.BaseActivity;
import com.weltefen.digital.vwt.dbhandler.DBHandlerQuote;
import com.weltefen.digital.vwt.dbhandler.classes.Profile;
import com.weltefen.digital.vwt.dbhandler.classes.Quote;
import com.weltefen.digital.vwt.wshandler.WSHandlerProfile;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class StatsActivity extends BaseActivity implements WSHandlerProfile.WSHandlerProfileListener {
    private ListView listView;
    private CircleImageView ivProfile;

    private int userId;
    private boolean isGlobal;

    private double walkEquivalent;
    private double walkDistance;
    private double runDistance;
    private double cycleDistance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stats);

        Button btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        Intent intent = getIntent();

        // A missing user_id defaults to 0, which is then read as the global view.
        userId = intent.getIntExtra("user_id", 0);
        isGlobal = (userId == 0);

        String caption = intent.getStringExtra("caption");
        TextView txtCaption = findViewById(R.id.txtCaption);
        txtCaption.setText(caption);

        // The four distances are in metres, since each is divided by 1000 for the KM rows; missing
        // extras count as 0.
        walkEquivalent = intent.getDoubleExtra("walk_equivalent", 0);
        walkDistance = intent.getDoubleExtra("walking", 0);
        runDistance = intent.getDoubleExtra("running", 0);
        cycleDistance = intent.getDoubleExtra("cycling", 0);

        TextView txtCalorieBurnt = findViewById(R.id.calorie_burnt);
        TextView txtCO2 = findViewById(R.id.txtCO2);
        TextView txtHealth = findViewById(R.id.txtHealth);
        TextView txtExtraLife = findViewById(R.id.txtExtraLife);
        TextView txtFuel = findViewById(R.id.txtFuel);

        double walkEquivalentKM = walkEquivalent / 1000.0f;

        // Each figure is walkEquivalentKM times a fixed factor: for 5000 m, 5 km gives 225 KCals,
        // 70 H$, 1.2 Kg CO2 (5 × 0.2456 = 1.228) and 1.5 H EL. The int casts truncate rather than
        // round.
        int calorieBurnt = (int) (walkEquivalentKM * 45.0f);
        double co2 = (walkEquivalentKM*0.2456f);
        int healthSaved = (int) (walkEquivalentKM * 14.0f);
        double extraLife = (walkEquivalentKM*0.3f);
        double fuel = (walkEquivalentKM*0.09091f);

        txtCalorieBurnt.setText("" + calorieBurnt + " KCals");
        // String.format uses the device's default locale, so the decimal separator may show as a
        // comma.
        txtCO2.setText(String.format("%.1f Kg CO2", co2));
        txtHealth.setText("" + healthSaved + " H$");
        txtExtraLife.setText(String.format("%.1f H EL", extraLife));
        txtFuel.setText(String.format( "%.1f lit diesel", fuel));

        listView = (ListView) findViewById(R.id.listStats);

        ArrayList<KeyValuePair> stats = new ArrayList<>();
        stats.add(new KeyValuePair("Walk Equivalent", String.format("%.1f KM", walkEquivalentKM)));
        stats.add(new KeyValuePair("Walking", String.format("%.1f KM", walkDistance/1000.0f)));
        stats.add(new KeyValuePair("Running", String.format("%.1f KM", runDistance/1000.0f)));
        stats.add(new KeyValuePair("Cycling", String.format("%.1f KM", cycleDistance/1000.0f)));
        // These two rows give how many times the walk-equivalent distance covers 12742 km and
        // 40075 km; a 40075 km total shows 3.1451 and 1.0000 Times.
        stats.add(new KeyValuePair("Earth Diameter", String.format("%.4f Times", walkEquivalentKM /12742.0f)));
        stats.add(new KeyValuePair("Earth Equator", String.format("%.4f Times", walkEquivalentKM /40075.0f)));

        StatAdapter statAdapter = new StatAdapter(this, stats);
        listView.setAdapter(statAdapter);

        // Both quote views read out whatever text they show at tap time, so a later
        // showRandomQuote changes what is spoken.
        final TextView txtQuoteText = findViewById(R.id.textViewQuote);
        txtQuoteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String quoteText = txtQuoteText.getText().toString();
                speakQuote(quoteText);
            }
        });

        final TextView txtQuoteTextTwo = findViewById(R.id.textViewQuoteTwo);
        txtQuoteTextTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String quoteText = txtQuoteTextTwo.getText().toString();
                speakQuote(quoteText);
            }
        });

        ivProfile = findViewById(R.id.ivProfile);

        // For a single user the photo stays hidden until a non-null photo arrives in
        // onProfilePhotoFetched; the global view never requests one.
        if(userId != 0){
            ivProfile.setVisibility(View.GONE);
            findViewById(R.id.globe).setVisibility(View.GONE);
            fetchProfilePhoto();
        } else {
            ivProfile.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing here picks new quotes every time the screen comes back, not only when it is
        // first shown.
        showRandomQuote();
    }

    private void showRandomQuote(){

        DBHandlerQuote dbHandlerQuote = new DBHandlerQuote(this);
        List<Quote> quoteList = dbHandlerQuote.getQuoteList();

        // With no stored quotes, the quote and author views are left as they are.
        if(quoteList.size() == 0){
            return;
        }

        Random random = new Random();
        // nextInt(n) returns 0 to n-1, so with 3 quotes the index is 0, 1 or 2.
        int index = random.nextInt(quoteList.size());

        if(index >= quoteList.size()){
            index = quoteList.size() -1;
        }

        Quote quote = quoteList.get(index);
        TextView txtQuote = findViewById(R.id.textViewQuote);
        txtQuote.setText(quote.text);

        TextView txtAuthor = findViewById(R.id.textViewAuthor);

        // A null author is replaced in the Quote object itself before it is shown.
        if(quote.author == null){
            quote.author = "";
        }
        txtAuthor.setText(quote.author);
        txtQuote.setText( "● Serving Others to Serve Self" +"\n"+
                "● Contributions (Self & Others) Only Matters" +"\n"+
                "● Your Wellness is Our Wellness"
                );
        txtAuthor.setVisibility(View.GONE);


        // The second pick is independent of the first, so both views can show the same quote.
        index = random.nextInt(quoteList.size());

        if(index >= quoteList.size()){
            index = quoteList.size() -1;
        }

        Quote quote2 = quoteList.get(index);
        TextView txtQuoteTwo = findViewById(R.id.textViewQuoteTwo);
        txtQuoteTwo.setText(quote2.text);

        TextView txtAuthorTwo = findViewById(R.id.textViewAuthorTwo);

        if(quote2.author == null){
            quote2.author = "";
        }
        txtAuthorTwo.setText(quote2.author);

    }

    private void fetchProfilePhoto(){
        // This activity is registered as the listener, so the photo comes back later through
        // onProfilePhotoFetched.
        WSHandlerProfile profile = new WSHandlerProfile(this);
        profile.addProfileListener(this);
        profile.fetchProfilePhoto(userId);
    }

    @Override
    public void onProfileFetched(int errorCode, Profile profile, String errorMessage, VolleyError volleyError) {

    }

    @Override
    public void onProfilePhotoFetched(int errorCode, Bitmap profilePhoto, VolleyError volleyError) {
        // Only the bitmap is checked, not errorCode; a failed or empty fetch leaves the photo view
        // hidden.
        if(profilePhoto != null){
            ivProfile.setImageBitmap(profilePhoto);
            ivProfile.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onProfileUploaded(int errorCode, int userId, String errorMessage, VolleyError volleyError) {

    }

    @Override
    public void onProfilePhotoUploaded(int errorCode, int userId, String errorMessage, VolleyError volleyError) {

    }
}
