package com.sollaza.ythelpers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.Subscription;
import com.squareup.picasso.Picasso;
import com.sollaza.ythelpers.Common.Common;
import com.sollaza.ythelpers.Common.Functions;
import com.sollaza.ythelpers.Model.CampaignModel;

import de.hdodenhof.circleimageview.CircleImageView;

import io.paperdb.Paper;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the channels the user was paid to subscribe to and has left, until none is left.
 */
public class UnSubChannelListActivity extends AppCompatActivity {

    private RecyclerView recycler_unsub_channel;
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unsub_channel_list);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Subscribe again");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        recycler_unsub_channel = findViewById(R.id.recycler_unsub_channel);
        recycler_unsub_channel.setLayoutManager(new LinearLayoutManager(this));
    }

    /**
     * Checks again on every return, from YouTube too.
     */
    @Override
    protected void onResume() {
        super.onResume();
        compositeDisposable.add(checkUnsubscribedChannels(this).subscribe(channels -> {
            if (channels.isEmpty())
                finish();
            else
                recycler_unsub_channel.setAdapter(new ChannelAdapter(channels));
        }, throwable -> Toast.makeText(this, throwable.getMessage(), Toast.LENGTH_SHORT).show()));
    }

    /**
     * The channels the user was paid to subscribe to that YouTube says the account no longer
     * subscribes to. They are stored under "unsub", which is deleted when there are none.
     */
    public static Observable<List<CampaignModel>> checkUnsubscribedChannels(Context context) {
        YouTube mService = new YouTube.Builder(
                AndroidHttp.newCompatibleTransport(), JacksonFactory.getDefaultInstance(), Functions.getAccountCredential(context))
                .setApplicationName(context.getString(R.string.app_name))
                .setRootUrl(context.getString(R.string.youtube_api_url))
                .build();
        return Functions.getAPI(context).getSubscribedChannel(Common.userModel.getId())
                .map(channels -> {
                    List<CampaignModel> unsubscribed = new ArrayList<>();
                    for (CampaignModel channel : channels) {
                        List<Subscription> subscriptions = mService.subscriptions().list("snippet")
                                .setForChannelId(channel.getChannelId()).setMine(true).execute().getItems();
                        if (subscriptions == null || subscriptions.isEmpty())
                            unsubscribed.add(channel);
                    }
                    if (unsubscribed.isEmpty())
                        Paper.book().delete("unsub");
                    else
                        Paper.book().write("unsub", unsubscribed);
                    return unsubscribed;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        compositeDisposable.clear();
        super.onDestroy();
    }

    private class ChannelAdapter extends RecyclerView.Adapter<ChannelAdapter.ViewHolder> {

        private final List<CampaignModel> channels;

        ChannelAdapter(List<CampaignModel> channels) {
            this.channels = channels;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_unsub_channel_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            CampaignModel channel = channels.get(position);
            Picasso.get().load(channel.getImage()).into(holder.img_channel);
            holder.txt_channel_title.setText(channel.getTitle());
            holder.itemView.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://www.youtube.com/channel/" + channel.getChannelId()))));
        }

        @Override
        public int getItemCount() {
            return channels.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            CircleImageView img_channel;
            TextView txt_channel_title;

            ViewHolder(View itemView) {
                super(itemView);
                img_channel = itemView.findViewById(R.id.img_channel);
                txt_channel_title = itemView.findViewById(R.id.txt_channel_title);
            }
        }
    }
}
