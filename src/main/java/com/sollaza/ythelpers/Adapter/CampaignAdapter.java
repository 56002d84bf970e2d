package com.sollaza.ythelpers.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.sollaza.ythelpers.Common.Common;
import com.sollaza.ythelpers.Common.Functions;
import com.sollaza.ythelpers.Model.CampaignModel;
import com.sollaza.ythelpers.R;
import com.sollaza.ythelpers.Retrofit.IMySub4SubAppAPI;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * The user's campaigns, each of which can be deleted.
 */
public class CampaignAdapter extends RecyclerView.Adapter<CampaignAdapter.ViewHolder> {

    public interface OnListEmptyListener {
        void onListEmpty();
    }

    private Context context;
    private List<CampaignModel> campaignModels;
    private OnListEmptyListener listener;
    private IMySub4SubAppAPI sub4SubAppAPI;
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    public CampaignAdapter(Context context, List<CampaignModel> campaignModels) {
        this.context = context;
        this.campaignModels = campaignModels;
        sub4SubAppAPI = Functions.getAPI(context);
    }

    public void setListener(OnListEmptyListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_campaign_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        CampaignModel model = campaignModels.get(position);
        Picasso.get().load(model.getImage()).into(holder.img_campaign);
        holder.txt_campaign_title.setText(model.getTitle());
        holder.txt_campaign_count.setText("Count: " + model.getCount());
        holder.txt_campaign_time.setText("Time: " + model.getTime() + "s");
        holder.btn_delete_campaign.setOnClickListener(v -> deleteCampaign(model));
    }

    private void deleteCampaign(CampaignModel model) {
        compositeDisposable.add(sub4SubAppAPI.deleteCampaign(Common.userModel.getId(), model.getId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(responseModel -> {
                    if (responseModel.isSuccess()) {
                        int position = campaignModels.indexOf(model);
                        campaignModels.remove(position);
                        notifyItemRemoved(position);
                        if (campaignModels.isEmpty() && listener != null)
                            listener.onListEmpty();
                    }
                    Toast.makeText(context, responseModel.getMessage(), Toast.LENGTH_SHORT).show();
                }, throwable -> Toast.makeText(context, throwable.getMessage(), Toast.LENGTH_SHORT).show()));
    }

    @Override
    public int getItemCount() {
        return campaignModels.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView img_campaign;
        TextView txt_campaign_title, txt_campaign_count, txt_campaign_time;
        Button btn_delete_campaign;

        ViewHolder(View itemView) {
            super(itemView);
            img_campaign = itemView.findViewById(R.id.img_campaign);
            txt_campaign_title = itemView.findViewById(R.id.txt_campaign_title);
            txt_campaign_count = itemView.findViewById(R.id.txt_campaign_count);
            txt_campaign_time = itemView.findViewById(R.id.txt_campaign_time);
            btn_delete_campaign = itemView.findViewById(R.id.btn_delete_campaign);
        }
    }
}
