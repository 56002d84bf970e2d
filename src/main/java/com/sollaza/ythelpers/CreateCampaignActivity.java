/*
 * Runs the screen where a user builds a promotion campaign from a pasted URL, shows what it will
 * cost, and submits it. The int extra "type" picks the count field (sub, views, likes or review)
 * and the item list the spinners use. A search parses a video ID and fetches the video snippet
 * from the YouTube Data API in an AsyncTask. For type 0 a second task fetches the channel's
 * snippet. setExtractedData then stores channelID and imageURL and reveals the details panel.
 * initValues turns the spinner choices into a price written to txt_total_charges, and
 * proceedToCreateCampaign reads that price back, checks the wallet balance and posts the campaign
 * through Retrofit and RxJava.
 */
package com.sollaza.ythelpers;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;

import com.google.android.material.snackbar.Snackbar;
import com.squareup.picasso.Picasso;
import com.sollaza.ythelpers.Common.Common;
import com.sollaza.ythelpers.Common.Functions;
import com.sollaza.ythelpers.Retrofit.IMySub4SubAppAPI;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateCampaignActivity extends AppCompatActivity implements View.OnClickListener {

    private Toolbar toolbar;
    private Button btn_search,btn_create_campaign;
    private EditText edt_search;
    private TextView txt_campaign_item_id,txt_campaign_item_name,txt_info_about_campaign,txt_info_about_video_url,txt_per_item_charges,txt_total_charges;
    private ImageView img_campaign;
    private LinearLayout layout_campaign_details,campaign_layout;
    private ProgressBar progress_bar;
    private Spinner spinner_time,spinner_item_count;

    /**
     * Read from the launching intent with -1 when absent; no branch handles -1, so no count
     * spinner is filled and no price is computed for it.
     */
    private int type;
    /**
     * Both stay null until setExtractedData runs after a successful lookup, and createCampaign
     * sends them as they are.
     */
    private String imageURL, channelID;

    private IMySub4SubAppAPI sub4SubAppAPI;

    /**
     * Defaults used by initValues before any spinner selection; only the field matching type and
     * time take part in a price.
     */
    private Integer views=50, sub=10, time=30, review=50, likes=50;

    /**
     * Collects the subscription made in createCampaign.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_campaign);
        // Views must be bound before initView, which configures them and attaches listeners.
        init();
        initView();
    }

    private void init() {
        toolbar = findViewById(R.id.toolbar);
        edt_search = findViewById(R.id.edt_video_url);
        btn_create_campaign = findViewById(R.id.btn_create_campaign);
        btn_search = findViewById(R.id.btn_search);
        txt_campaign_item_id = findViewById(R.id.txt_campaign_item_channel_id);
        txt_campaign_item_name = findViewById(R.id.txt_campaign_name);
        txt_info_about_campaign = findViewById(R.id.txt_info_about_campaign);
        txt_info_about_video_url = findViewById(R.id.txt_info_about_video_url);
        txt_per_item_charges = findViewById(R.id.txt_per_item_charges);
        txt_total_charges = findViewById(R.id.txt_total_amount);
        img_campaign = findViewById(R.id.img_campaign_item);
        layout_campaign_details = findViewById(R.id.layout_campaign_details);
        campaign_layout = findViewById(R.id.campaign_layout);
        spinner_time = findViewById(R.id.spinner_item_time);
        spinner_item_count = findViewById(R.id.spinner_item_count);
        progress_bar= findViewById(R.id.progress_bar);
        sub4SubAppAPI = Functions.getAPI(this);
        type = getIntent().getIntExtra("type",-1);
    }

    private void initView() {
        toolbar.setTitle(getString(R.string.create_campaign));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        btn_search.setOnClickListener(this);
        btn_create_campaign.setOnClickListener(this);
        // For type 3 the field asks for an app package URL and the time spinner is hidden, so time
        // stays at its default for pricing.
        if (type==3) {
            txt_info_about_video_url.setText(getString(R.string.enter_your_app_package_url));
            txt_info_about_campaign.setVisibility(View.GONE);
            spinner_time.setVisibility(View.GONE);
        }
        if (type==1) {
            txt_info_about_campaign.setText(getString(R.string.warning_02));
        }
        initSpinner();
    }

    private void initSpinner() {
        initAllSpinner();
        initTimeSpinner();

        spinner_time.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Spinner entries must be numeric strings; a non-numeric entry throws
                // NumberFormatException here, inside the callback.
                time = Integer.parseInt(spinner_time.getSelectedItem().toString());
                initValues();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spinner_item_count.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only the counter for the current type changes, then the price is recomputed with
                // the new value.
                if (type==0)
                    sub = Integer.parseInt(spinner_item_count.getSelectedItem().toString());
                else if (type==1)
                    views = Integer.parseInt(spinner_item_count.getSelectedItem().toString());
                else if (type==2)
                    likes = Integer.parseInt(spinner_item_count.getSelectedItem().toString());
                else if (type==3)
                    review = Integer.parseInt(spinner_item_count.getSelectedItem().toString());
                initValues();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    private void initAllSpinner() {
        // Stays null for any type outside 0 to 3, which leaves spinner_item_count without an
        // adapter.
        String[] itemsArray = null;
        if (type == 0)
            itemsArray = getResources().getStringArray(R.array.array_spinner_subscribers_count);
        else if (type == 1)
            itemsArray = getResources().getStringArray(R.array.array_spinner_views_count);
        else if (type == 2)
            itemsArray = getResources().getStringArray(R.array.array_spinner_likes_count);
        else if (type==3)
            itemsArray = getResources().getStringArray(R.array.array_spinner_reviews_count);

        if (itemsArray !=null) {
            ArrayAdapter arrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, itemsArray);
            arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner_item_count.setAdapter(arrayAdapter);
        }
    }

    private void initTimeSpinner() {
        ArrayAdapter arrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.array_spinner_time_count));
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_time.setAdapter(arrayAdapter);
    }

    private void proceedWithYoutubeVideoURL(String videoURL) {
        String videoID = parseVideoID(videoURL);
        // An empty ID means parseVideoID found neither a youtu.be path nor a v parameter.
        if (!videoID.equals(""))
            new RequestChannelINFO(videoID.trim()).execute();
        else
            searchFailed();
    }

    // Takes the ID from a youtu.be short link's path or from the v parameter of a full URL
    private String parseVideoID(String videoURL) {
        if (videoURL.contains("https://youtu.be/") || videoURL.contains("http://youtu.be/"))
            return videoURL.replaceFirst(".*youtu\\.be/([^/?#]*).*", "$1");
        else if (Uri.parse(videoURL).getQueryParameter("v") != null)
            return Uri.parse(videoURL).getQueryParameter("v");
        // Callers treat the empty string as "no ID found".
        return "";
    }

    private void proceedToCreateCampaign() {
        if (type!=3) {
            // Types other than 3 need a finished search, since channelID is only set by
            // setExtractedData.
            if (channelID == null || TextUtils.isEmpty(txt_campaign_item_id.getText())) {
                Toast.makeText(this, "Channel ID is not loaded. Please try again", Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(edt_search.getText().toString()) &&
                    !edt_search.getText().toString().contains("https://www.youtube.com/watch?v=") &&
                    !edt_search.getText().toString().contains("https://youtu.be/") ||
                    !edt_search.getText().toString().startsWith("http://") &&
                            !edt_search.getText().toString().startsWith("https://") ||
                    edt_search.getText().toString().trim().contains(" ")) {
                Toast.makeText(this, "Please enter a valid ID in Search bar", Toast.LENGTH_SHORT).show();
                return;
            }
        } else {
            if (TextUtils.isEmpty(edt_search.getText().toString())) {
                Toast.makeText(this, "Please enter a valid ID in Search bar", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // Reads back the total that initValues last wrote, so the charge matches what the user
        // saw.
        int totalAmount = Integer.parseInt(txt_total_charges.getText().toString());
        String raw_url = edt_search.getText().toString();
        String id_url;
        // Whatever URL form was pasted, the stored link is rebuilt as a short link from the parsed
        // ID.
        if (type!=3)
            id_url = "https://youtu.be/"+parseVideoID(edt_search.getText().toString());
        else
            id_url = raw_url;
        try {
            // The balance is kept as a string, so a non-numeric balance or spinner entry lands in
            // the catch and shows the exception message.
            if (Integer.parseInt(Common.userModel.getBalance()) >= totalAmount) {
                createCampaign(id_url,
                        txt_campaign_item_name.getText().toString(),
                        totalAmount,
                        Integer.parseInt(spinner_item_count.getSelectedItem().toString()),
                        Integer.parseInt(spinner_time.getSelectedItem().toString()));
            } else {
                Toast.makeText(this, "You don't have required amount in your wallet", Toast.LENGTH_SHORT).show();
            }
        } catch (NumberFormatException ex) {
            Toast.makeText(this, ex.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void createCampaign(String id_url, String channel_name, int totalAmount, int item_count, int time_count) {
        // channelID and imageURL come from setExtractedData, so they are null until a search has
        // succeeded.
        compositeDisposable.add(sub4SubAppAPI.addNewCampaign(Common.userModel.getId(),
                channelID,
                channel_name,
                id_url,
                imageURL,
                item_count,
                time_count,
                type,
                totalAmount)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(responseModel -> {
            if (responseModel.isSuccess()) {
                // Subtracts the same total locally once the server reports success. For example, a
                // balance of 2000 and a total of 1220 leaves 780.
                Common.userModel.setBalance(String.valueOf(Integer.parseInt(Common.userModel.getBalance()) - totalAmount));
                Toast.makeText(this, responseModel.getMessage(), Toast.LENGTH_SHORT).show();
                // Closes the screen only on success; a failure message keeps the form open for
                // another try.
                finish();
            } else {
                Toast.makeText(this, responseModel.getMessage(), Toast.LENGTH_SHORT).show();
            }
        },throwable -> {
            Toast.makeText(this, throwable.getMessage(), Toast.LENGTH_SHORT).show();
        }));
    }

    private void parseChannelIdFromResponse(JSONObject jsonObject) {
        if (jsonObject.has("items")) {
            try {
                JSONArray result = jsonObject.getJSONArray("items");
                // The snippet is read as a string and parsed again into a JSONObject; only the
                // first item is used.
                JSONObject snippet = new JSONObject(result.getJSONObject(0).getString("snippet"));
                String channelId = snippet.getString("channelId");
                // For subscriber campaigns the channel's own title and thumbnail are fetched next.
                // Other types use the video's title and medium thumbnail straight from this
                // response.
                if (type == 0)
                    new RequestChannelImage(channelId).execute();
                else {
                    String title = snippet.getString("title");
                    String imageURL = snippet.getJSONObject("thumbnails").getJSONObject("medium").getString("url");
                    setExtractedData(title, imageURL, channelId);
                }

            } catch (JSONException e) {
                e.printStackTrace();
                // Missing keys or an empty items array end in the same failure path as a failed
                // request.
                searchFailed();
            }
        } else
            searchFailed();
    }

    // A lookup that failed or found nothing stops the progress bar and lets the user search again.
    private void searchFailed() {
        progress_bar.setVisibility(View.GONE);
        btn_search.setEnabled(true);
        // The error shows on the URL field, so the user can correct it and press search again.
        edt_search.setError("Please add a correct video url");
    }

    private void setExtractedData(String extractedChannelName, String extractedImageURL, String channelID) {
        // These fields are what createCampaign sends, so a later successful search replaces them.
        this.channelID = channelID;
        this.imageURL = extractedImageURL;
        txt_campaign_item_name.setText(extractedChannelName);
        txt_campaign_item_id.setText(channelID);
        // Picasso loads the thumbnail asynchronously; the rest of this method does not wait for
        // it.
        Picasso.get().load(extractedImageURL).into(img_campaign);
        // Prices are refreshed now that a result is on screen.
        initValues();
        progress_bar.setVisibility(View.GONE);
        layout_campaign_details.setVisibility(View.VISIBLE);
        btn_search.setEnabled(true);

    }

    private void initValues() {
        int amount = 0;
        int item_count = 0;
        if (type==0) {
            // Integer arithmetic: with sub=10 and time=30, (10*240 + (10/10*30)*10)/2 = (2400 +
            // 300)/2 = 1350. sub/10 truncates, so sub=15 adds the same time part as sub=10.
            amount = ((sub*240)+((sub/10)*time)*10)/2;
            item_count = sub;
        } else if (type==1) {
            // With views=50 and time=30 this gives 50*30/2 = 750.
            amount = (views*time)/2;
            item_count = views;
        } else if (type==2) {
            // With likes=50 and time=30: (5000 + (5*30)*10)/2 = (5000 + 1500)/2 = 3250.
            amount = ((likes*100)+((likes/10)*time)*10)/2;
            item_count = likes;
        } else if (type==3) {
            // Reviews have no time option, so time keeps its default: 50*30/2 = 750.
            amount = (review*time)/2;
            item_count = review;
        }
        // The snackbar shows the undiscounted amount before it is reduced.
        if (Common.userModel != null && Common.userModel.isPremium()) {
            Snackbar.make(campaign_layout,"10% campaign amount is less. Original amount is "+amount,Snackbar.LENGTH_LONG).show();
            // The 10% cut uses integer division first: 1350/100 = 13, times 10 = 130, so 1350
            // becomes 1220.
            amount = amount - ((amount/100)*10);
        }
        // Per-item charge is truncated, e.g. 1220/10 = 122; the total keeps the exact amount.
        txt_per_item_charges.setText(String.valueOf(amount/item_count));
        txt_total_charges.setText(String.valueOf(amount));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the screen.
        if (item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_search) {
            if (Functions.isInternetAvailable(this)) {
                // Requiring more than 7 characters keeps the substring(0, 7) and substring(0, 8)
                // calls below in range.
                if (edt_search.getText().toString().length() > 7) {
                    if (TextUtils.isEmpty(edt_search.getText().toString()) &&
                            !edt_search.getText().toString().contains("https://www.youtube.com/watch?v=") &&
                            !edt_search.getText().toString().contains("http://www.youtube.com/watch?v=") &&
                            !edt_search.getText().toString().contains("https://youtu.be/") ||
                            !edt_search.getText().toString().substring(0, 7).contains("http://") &&
                                    !edt_search.getText().toString().substring(0, 8).contains("https://") ||
                            edt_search.getText().toString().trim().contains(" ")) {
                        edt_search.setError("Please fill in the field correctly");
                        return;
                    }
                    progress_bar.setVisibility(View.VISIBLE);
                    // Search stays disabled while a lookup is running; searchFailed and
                    // setExtractedData turn it back on.
                    btn_search.setEnabled(false);
                    // Old details are hidden, so stale channel data is not shown next to a new
                    // search.
                    layout_campaign_details.setVisibility(View.GONE);
                    proceedWithYoutubeVideoURL(edt_search.getText().toString());
                } else
                    edt_search.setError("Please fill in the field correctly");
            } else {
                Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
            }
        } else if (v.getId() == R.id.btn_create_campaign) {
            proceedToCreateCampaign();

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home,menu);
        MenuItem menuItem = menu.findItem(R.id.menu_balance);
        // Replaces the balance item with a custom layout whose text view shows the user's current
        // balance.
        MenuItemCompat.setActionView(menuItem,R.layout.layout_menu);
        RelativeLayout rootView = (RelativeLayout)MenuItemCompat.getActionView(menuItem);
        TextView textView = rootView.findViewById(R.id.txt_menu_balance);
        // Skipped when no user is loaded, which leaves the layout's own text.
        if (textView != null && Common.userModel != null)
            textView.setText(String.valueOf(Common.userModel.getBalance()));
        return true;
    }



    /**
     * Fetches the video's snippet for one video ID off the main thread. It hands the JSON to
     * parseChannelIdFromResponse, or calls searchFailed when the request or the parsing fails.
     */
    private class RequestChannelINFO extends AsyncTask<Void,String,String> {

        private JSONObject jsonObject;
        private String videoID;

        public RequestChannelINFO(String videoID) {
            this.videoID = videoID;
        }

        @Override
        protected String doInBackground(Void... voids) {
            HttpClient httpClient = new DefaultHttpClient();
            // The base URL and API key come from string resources; the video ID is appended as
            // given.
            HttpGet httpGet = new HttpGet(getString(R.string.youtube_api_url)+"youtube/v3/videos?part=snippet&id="+videoID+"&key="+getString(R.string.REF_KEY));
            HttpResponse response;
            try {
                response = httpClient.execute(httpGet);
                HttpEntity entity = response.getEntity();
                // Returns the raw response body whatever the HTTP status; an error body then fails
                // in the parsing step.
                return  EntityUtils.toString(entity);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Reached only after an IOException, and onPostExecute treats null as a failed search.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // A failed request or unparsable JSON gives the search back.
            if (s != null) {
                try {
                    jsonObject = new JSONObject(s);
                    parseChannelIdFromResponse(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                    searchFailed();
                }
            } else
                searchFailed();
        }
    }

    /**
     * Used only for subscriber campaigns. It fetches a channel's snippet so the channel's title
     * and default thumbnail are shown, and keeps the channel ID it was given for setExtractedData.
     */
    private class RequestChannelImage extends AsyncTask<Void,String,String> {

        private JSONObject jsonObject;
        private String channelID;

        public RequestChannelImage(String channelID) {
            this.channelID = channelID;
        }

        @Override
        protected String doInBackground(Void... voids) {
            HttpClient httpClient = new DefaultHttpClient();
            // The fields parameter limits the response to the items' snippets, which is all
            // parseDataFromJsonObject reads.
            HttpGet httpGet = new HttpGet(getString(R.string.youtube_api_url)+"youtube/v3/channels?part=snippet&fields=items%2Fsnippet&id="+channelID+"&key="+getString(R.string.REF_KEY));
            HttpResponse response;
            try {
                response = httpClient.execute(httpGet);
                HttpEntity entity = response.getEntity();
                return  EntityUtils.toString(entity);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Same failure handling as the video lookup: no body or invalid JSON gives the search
            // back.
            if (s != null) {
                try {
                    jsonObject = new JSONObject(s);
                    parseDataFromJsonObject(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                    searchFailed();
                }
            } else
                searchFailed();
        }

        private void parseDataFromJsonObject(JSONObject jsonObject) {
            try {
                String extractedChannelName;
                String extractedImageURL;
                if (jsonObject.has("items")) {
                    JSONArray result = jsonObject.getJSONArray("items");
                    // Only the first item is used; an empty items array throws JSONException and
                    // ends in searchFailed.
                    JSONObject snippet = new JSONObject(result.getString(0));
                    extractedChannelName = snippet.getJSONObject("snippet").getString("title");
                    // Uses the "default" thumbnail size, while the video path uses "medium".
                    extractedImageURL = snippet.getJSONObject("snippet").getJSONObject("thumbnails").getJSONObject("default").getString("url");
                    setExtractedData(extractedChannelName,extractedImageURL,channelID);
                } else
                    searchFailed();
            } catch (JSONException e) {
                e.printStackTrace();
                searchFailed();
            }
        }
    }
}
