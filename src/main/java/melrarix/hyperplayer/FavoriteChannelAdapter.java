/*
 * Shows the saved favorite channels as list rows and handles taps on them. Each row gets the
 * channel name, with a smaller suffix for mobile TV, a mode icon chosen by selected country and
 * channel data, and a live background if it is the channel now playing. Tapping the favorite icon
 * deletes the channel from the database and the list. Tapping the name sets MediaPlayerActivity's
 * shared static state, tunes that channel and closes the activity.
 */
package melrarix.hyperplayer;

import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvalia.mytv.R;

import java.util.List;

public class FavoriteChannelAdapter extends ArrayAdapter<ChannelBean> {

	/**
	 * Used for toasts and string lookups in the click listeners.
	 */
	private Context context;
	private Activity activity;
	private LayoutInflater inflater;
	protected DbHelper database;

	public FavoriteChannelAdapter(Activity activity, Context mContext,List<ChannelBean> objects) {
		super(mContext, 0, objects);
		context = mContext;
		this.activity = activity;
		inflater = LayoutInflater.from(mContext);

		// Shared database handle used to delete rows when a favorite is removed.
		database = DbHelper.getInstance(mContext);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Rows are recycled: a new row is inflated only when none is passed in, and its child
		// views are cached in a ViewHolder tag so later calls skip findViewById.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.channellisttem4, null);
			convertView.setTag(holder = new ViewHolder());

			holder.channelNameView = (TextView) convertView.findViewById(R.id.channelname);
			holder.favoriteView = (ImageView) convertView.findViewById(R.id.isFavorites);
			holder.modeView = (ImageView)convertView.findViewById(R.id.dvd_mode);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ChannelBean channel = getItem(position);

		String channelName = channel.getChannelName();
		if(channel.isMobileTV()) {
			String  channelName2=channelName+"  Mobile TV";
			SpannableString spannableString = new SpannableString(channelName2);

			// Only the appended suffix is shrunk to 14 px. For "NHK" (length 3) the text is "NHK
			// Mobile TV" (length 14), so the span covers 3 to 14.
			spannableString.setSpan(new AbsoluteSizeSpan(14), channelName.length(), channelName2.length(),
					Spannable.SPAN_INCLUSIVE_INCLUSIVE);

			holder.channelNameView.setText(spannableString);
		}
		else{
			holder.channelNameView.setText(channelName);
		}


		if (CountryIndex.getSelectedCountryId() == 6) {

			if(!channel.getDvd_mode().equals("0")){
				holder.modeView.setImageResource(R.drawable.ic_channel_type1);
			}else{
				// Non-alphanumerics are stripped first, so a name like "1-Seg" becomes "1Seg" and
				// still matches "1SEG" after upper-casing.
				String channelName2 = channelName.replaceAll("[^a-zA-Z0-9]","");
				if(channelName2.toUpperCase().contains("1SEG") || channelName2.toUpperCase().contains("ONESEG")){
					holder.modeView.setImageResource(R.drawable.ic_channel_type0);
				}else {
					holder.modeView.setImageResource(R.drawable.ic_channel_type2);
				}
			}
		} else {
			if (channelName.toUpperCase().contains("HD")) {
				holder.modeView.setImageResource(R.drawable.ic_channel_type2);
			} else
				holder.modeView.setImageResource(R.drawable.ic_channel_type0);
		}

		holder.favoriteView.setImageResource(R.drawable.btn_fav_m);

		// The live background needs both conditions: TV state 2 and this row's id equal to the
		// current channel id.
		convertView.setBackgroundResource((MediaPlayerActivity.isTvState == 2 &&
				channel.getId() == MediaPlayerActivity.m_current_channel) ? R.drawable.channel2_bg_live
				: R.drawable.channel2_bg);

		holder.position = position;

		// The position is stored on the clicked view itself because a recycled row's listener may
		// outlive the position it was first bound to.
		holder.favoriteView.setTag(holder.position);
		holder.favoriteView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				int pos = (Integer)view.getTag();

				getItem(pos).setIsFavorites("0");

				ToastUtils.showCenterToast(context,context.getResources().getString(R.string.deleteFavorite),600);

				// quotes are doubled so the id cannot break out of the SQL literal
				database.deleteByWhere(ChannelBean.class, "channelId ='"+String.valueOf(getItem(pos).getChannelId()).replace("'", "''")+"'");
				// The item is removed only after its channelId is read for the database delete,
				// since getItem(pos) would point elsewhere afterwards.
				remove(getItem(pos));
				notifyDataSetChanged();
			}
		});

		holder.channelNameView.setTag(holder.position);
		holder.channelNameView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				int pos = (Integer)view.getTag();
				int channelId = getItem(pos).getId();

				// An id of -1 marks a favorite that cannot be tuned, so nothing is changed and the
				// activity stays open.
				if (channelId == -1) {
                    ToastUtils.showCenterToast(context, context.getString(R.string.favorite_invalid), 600);
					return;
				}


				// State and result code 2 are set before tuning and finishing, so the caller sees
				// live-TV mode when this activity closes.
				MediaPlayerActivity.isTvState = 2;
				activity.setResult(2);

				MediaPlayerActivity.tuneChannelProgress(context.getString(R.string.loading) + "...",channelId);

				activity.finish();
			}
		});

		return convertView;
	}

	private class ViewHolder {
		private TextView channelNameView;
		private ImageView favoriteView,  modeView;
		private int position;
	}
}
