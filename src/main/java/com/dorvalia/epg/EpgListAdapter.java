/*
 * Lists one day's programs, showing a time label and title on each row. The row background marks a
 * live program, and an alarm icon appears only for programs whose status is "will". The icon shows
 * whether notified is set, and tapping it passes the program and position to EpgFragment's
 * AlarmClickListener. items stays null until updateData is called, so updateData must come before
 * the RecyclerView asks for the item count.
 */
package com.dorvalia.epg;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvalia.channel2.Program;
import com.dorvalia.mytv.R;

import java.util.List;

class EpgListAdapter extends RecyclerView.Adapter{

	private Context context;
    private List<Program> items;
	private EpgFragment.AlarmClickListener  listener;
	
	public EpgListAdapter(Context context,EpgFragment.AlarmClickListener listener)
	{
		this.context=context;
		this.listener=listener;
		
	}

	private void setItems(List<Program> programs) {
			// checkNotNull throws NullPointerException for a null list; otherwise the given list
			// is stored as is, with no copy.
			items = com.google.common.base.Preconditions.checkNotNull(programs);
			
	}

	public ViewHolder inflateViewHolder(ViewGroup parent, int i) 
	{
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_epg, parent, false);
		return new ViewHolder(view);
	}

	public void bindViewHolder(ViewHolder holder, int position) {
		// The program is final so that the click listener below can capture it.
		final Program program  = items.get(position);
		holder.showtime.setText(program.timeLabel);
		holder.title.setText(program.title);

		// Only "live" and "will" get special treatment; any other status gets a white background
		// and no icon.
		String status = program.computeStatus();
	
		if (status.equals("live"))
			holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.selected_channel_background));
		else
			holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.white));
		
		// Holders are recycled, so the icon is hidden first. Otherwise a row reused from a "will"
		// program would keep showing its icon.
		holder.isAlarm.setVisibility(View.GONE);

		if (status.equals("will"))
		{
			holder.isAlarm.setVisibility(View.VISIBLE);
		
			if (program.notified) {
                holder.isAlarm.setImageResource(R.drawable.ic_alarm_on_black_24dp);
            } else {
                holder.isAlarm.setImageResource(R.drawable.ic_add_alarm_black_24dp);
            }
			
			
			// The bound position is stored in the tag and read back on click, so it reflects the
			// position at bind time.
			holder.isAlarm.setTag(position);
			holder.isAlarm.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Log.d("ChannelAdapter", "onClick: "+(int) v.getTag());
						listener.onAlarmClick(program,(int) v.getTag());
					}

				});
		}
		
		
	}

    /**
     * notifyDataSetChanged redraws every row, not just the one that changed.
     */
    public void updateData(List<Program> programs) {
        setItems(programs);
        this.notifyDataSetChanged();
    }

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindViewHolder((ViewHolder) holder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return inflateViewHolder(parent,viewType);
	}

	
	public class ViewHolder extends RecyclerView.ViewHolder
	{
		public TextView showtime;
		public TextView title;
		public ImageView isAlarm;

		public ViewHolder(View itemView) {
			super(itemView);
			showtime = (TextView) itemView.findViewById(R.id.start_time);
			title = (TextView) itemView.findViewById(R.id.title);
			isAlarm = (ImageView) itemView.findViewById(R.id.is_alarm);
		}
	}

}
