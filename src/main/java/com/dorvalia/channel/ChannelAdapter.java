/*
 * Binds a list of Channel objects to item_channel rows, marks at most one row as selected, and
 * forwards row taps to a ChannelFragment.ItemListener. The fragment replaces the whole list
 * through replaceData and moves the highlight through setSelected. Both calls rebind every row,
 * and onBindViewHolder reads positionSelected to choose each row's background and whether its EPG
 * button shows.
 */
package com.dorvalia.channel;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvalia.channel2.Channel;
import com.dorvalia.mytv.R;
import com.bumptech.glide.Glide;

import java.util.List;

public class ChannelAdapter extends RecyclerView.Adapter<ChannelAdapter.ChannelViewHolder> {

    private static final String TAG = "ChannelAdapter";
    private List<Channel> channelList;
    private Context context;
    private ChannelFragment.ItemListener itemListener;

    /**
     * Index of the highlighted row; -1, or any index outside the list, highlights nothing.
     */
    private int positionSelected = -1;

    public ChannelAdapter(List<Channel> channelList, Context context, ChannelFragment.ItemListener itemListener) {
        this.channelList = channelList;
        this.context = context;
        this.itemListener = itemListener;
    }

    /**
     * The list passes through checkNotNull and its result is stored; getChannelList hands
     * out this same reference.
     */
    private void setList(List<Channel> channelList){
        this.channelList = com.google.common.base.Preconditions.checkNotNull(channelList);
    }

    /**
     * Returns the adapter's own list reference, so the ChannelSelectedEvent handler searches
     * exactly the rows being shown.
     */
    public List<Channel> getChannelList() {
        return channelList;
    }

    @Override
    public int getItemCount() {
        return channelList.size();
    }

    @Override
    public void onBindViewHolder(ChannelAdapter.ChannelViewHolder holder, final int position) {
        // The click listeners below capture channel and position from this bind; after a data
        // change every row is rebound, so taps report the values of the latest bind.
        final Channel channel = channelList.get(position);
        holder.channelName.setText(channel.getName());

        // Example: after setSelected(2), row 2 gets the selected background and a visible EPG
        // button that calls onEpgClick, while every other row turns white with the button gone.
        // The else branch resets both because a reused holder may still carry an earlier
        // highlight.
        if(positionSelected == position) {
            holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.selected_channel_background));
            holder.moreEPG.setVisibility(View.VISIBLE);
            holder.moreEPG.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemListener.onEpgClick(channel, position);
                }
            });
        }else{
            holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.white));
            holder.moreEPG.setVisibility(View.GONE);
        }

        String logoPath = channel.findLogoAsset(context);
        // The logo URL is built from the app's asset folder plus findLogoAsset's path, and
        // R.drawable.default_tv is passed into the chain before the target view.
        Glide.with(context).load("file:///android_asset/" + logoPath).centerCrop().crossFade().placeholder(R.drawable.default_tv).into(holder.logo);
        Log.d(TAG, "onBindViewHolder: " + (channel.isHd() ? "HD" : "SD") + ",DVB MODE=" + channel.getDisplayNumber() + ",logo=" + logoPath);

        // Forever-group channels always get the mobile icon, whatever their HD flag; all other
        // channels get the HD or SD icon.
        if(channel.isForeverGroup()){
            holder.type.setImageResource(R.drawable.ic_mobile_channel);
        }else {
            holder.type.setImageResource(channel.isHd() ? R.drawable.ic_hd_channel : R.drawable.ic_sd_channel);
        }

        // A display number of "0" hides the encryption icon and any other value shows it; the call
        // is on getDisplayNumber's result, so a null there would throw.
        if (channel.getDisplayNumber().equals("0")){
            holder.encrptyType.setVisibility(View.GONE);
        }else {
            holder.encrptyType.setVisibility(View.VISIBLE);
        }

        // Tapping the text block and tapping the logo both call onChannelClick with the same
        // channel and position.
        holder.channelInfo.setOnClickListener(
                new View.OnClickListener(){

                    @Override
                    public void onClick(View v) {
                        itemListener.onChannelClick(channel, position);
                    }
                }
        );

        holder.logo.setOnClickListener(
                new View.OnClickListener(){

                    @Override
                    public void onClick(View v) {
                        itemListener.onChannelClick(channel, position);
                    }
                }
        );
    }

    @Override
    public ChannelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // Inflated with attachToRoot false because the list attaches the row view itself.
        View chartView = inflater.inflate(R.layout.item_channel, parent, false);

        ChannelViewHolder viewHolder = new ChannelViewHolder(chartView);
        return viewHolder;
    }

    /**
     * Swaps the list and rebinds all rows; positionSelected is left unchanged, so the same index
     * stays highlighted in the new list.
     */
    public void replaceData(List<Channel> channelList){
        setList(channelList);
        notifyDataSetChanged();
    }

    public void setSelected(int pos){
        positionSelected = pos;
        notifyDataSetChanged();
    }

    /**
     * Holds a row's views, looked up once when the row is inflated so that binding does not search
     * the view tree again.
     */
    public class ChannelViewHolder extends RecyclerView.ViewHolder {

        public TextView channelName;
        public TextView program;
        public ImageView logo;
        public LinearLayout moreEPG;
        public ImageView type;
        public ImageView encrptyType;
        public LinearLayout channelInfo;

        public ChannelViewHolder(View itemView) {
            super(itemView);

            channelName = (TextView)itemView.findViewById(R.id.channel);
            program = (TextView)itemView.findViewById(R.id.program);
            logo = (ImageView)itemView.findViewById(R.id.logo);
            moreEPG = (LinearLayout)itemView.findViewById(R.id.button_epg);
            type = (ImageView)itemView.findViewById(R.id.ic_type);
            encrptyType = (ImageView)itemView.findViewById(R.id.ic_ac_type);
            channelInfo = (LinearLayout)itemView.findViewById(R.id.text_channel_info);
        }
    }
}
