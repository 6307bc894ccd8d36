/*
 * Renders favorite channels as rows showing a name, an asset logo, an HD/SD badge, a second badge
 * and a delete button. Taps on the text block or the logo go to the activity listener's
 * onChannelClick, and taps on the button go to its onDelete. Data enters only through replaceData,
 * which swaps in the whole list and redraws every row.
 */
package com.dorvalia.me.favorite;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvalia.channel2.Channel;
import com.dorvalia.mytv.R;
import com.bumptech.glide.Glide;
import com.google.common.base.Preconditions;

import java.util.List;

public class ChannelListAdapter extends RecyclerView.Adapter<ChannelListAdapter.ChannelViewHolder> {
    private static final String TAG = "ChannelAdapter";
    /**
     * Used for Glide image loading.
     */
    private Context context;
    private ChannelListActivity.ChannelClickListener itemListener;
    private List<Channel> channelList;

    public ChannelListAdapter(Context context, ChannelListActivity.ChannelClickListener listener) {
        this.context = context;
        itemListener = listener;

    }

    /**
     * checkNotNull returns the same reference, so the caller's list is stored rather than copied;
     * a null list throws NullPointerException.
     */
    private void setList(List<Channel> list) {
        channelList = Preconditions.checkNotNull(list);
    }

    @Override
    public int getItemCount() {
        // Depends on replaceData having supplied a list first.
        return channelList.size();
    }

    @Override
    public void onBindViewHolder(ChannelViewHolder holder, final int position) {
        // channel and position are final because the click listeners below capture them; position
        // stays fixed until the row is bound again.
        final Channel channel = channelList.get(position);
        holder.channelName.setText(channel.getName());

        // Set on every bind because recycled holders keep whatever the previous row set.
        holder.actionIcon.setImageResource(R.drawable.ic_delete_24dp);
        holder.actionButton.setVisibility(View.VISIBLE);

        Glide.with(context)
                .load("file:///android_asset/" + channel.buildPhilippinesLogo())
                .centerCrop().crossFade()
                .placeholder(R.drawable.ic_tv_black_24)
                .into(holder.logo);

        //type
        int resid;
        // HD channels get the HD badge and all others get the SD badge; the next badge is hidden
        // only when getDisplayNumber() is exactly "0".
        resid = channel.isHd() ? R.drawable.ic_hd_channel : R.drawable.ic_sd_channel;
        holder.type.setImageResource(resid);
        //加密类型
        holder.encrptyType.setVisibility(channel.getDisplayNumber()
                .equals("0")?View.GONE:View.VISIBLE);

        // Both the text block and the logo open the channel; only the action button deletes it.
        holder.channelInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemListener.onChannelClick(channel, position);
            }
        });

        holder.logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemListener.onChannelClick(channel, position);
            }
        });

        holder.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemListener.onDelete(channel, position);
            }
        });
    }

    @Override
    public ChannelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches rows itself.
        View convertView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_channel, parent, false);
        return new ChannelViewHolder(convertView);
    }

    /**
     * notifyDataSetChanged rebinds every row. This matters after a removal, because the positions
     * captured by the listeners of later rows shift down by one.
     */
    public void replaceData(List<Channel> channels) {
        setList(channels);
        notifyDataSetChanged();
    }

    /**
     * Holds the views of item_channel; button_epg and its icon serve as the delete button.
     */
    public class ChannelViewHolder extends RecyclerView.ViewHolder {
        public TextView channelName;
        public LinearLayout actionButton;
        public ImageView actionIcon;
        public ImageView type;
        public ImageView encrptyType;
        public TextView program;
        public ImageView logo;
        public LinearLayout channelInfo;

        public ChannelViewHolder(View itemView) {
            super(itemView);
            channelName = (TextView) itemView.findViewById(R.id.channel);
            program = (TextView) itemView.findViewById(R.id.program);
            logo = (ImageView) itemView.findViewById(R.id.logo);
            actionButton = (LinearLayout) itemView.findViewById(R.id.button_epg);
            channelInfo = (LinearLayout) itemView.findViewById(R.id.text_channel_info);
            actionIcon = (ImageView) itemView.findViewById(R.id.button_epg_icon);
            type = (ImageView) itemView.findViewById(R.id.ic_type);
            encrptyType = (ImageView) itemView.findViewById(R.id.ic_ac_type);
        }
    }
}
