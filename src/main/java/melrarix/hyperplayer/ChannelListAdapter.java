/*
 * Renders each ChannelBean as a list row with its name, a favourite toggle and a type icon, and
 * reuses row views through a ChannelViewHolder kept in the row's tag. Clicks act directly on
 * shared state. The favourite icon flips the bean's flag and saves or deletes it through the
 * DbHelper singleton. The name sets MediaPlayerActivity's static state, asks it to tune the
 * channel and finishes the hosting activity. The type icon depends on CountryIndex, so the country
 * index must be loaded before the list is drawn.
 */
package melrarix.hyperplayer;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvalia.mytv.R;

import java.util.List;

public class ChannelListAdapter
  extends ArrayAdapter<ChannelBean>
{
  /**
   * Shared DbHelper singleton that the favourite toggle uses to persist its changes.
   */
  protected DbHelper dbHelper;
  private Activity activity;
  private Context context;
  private LayoutInflater inflater;
  
  public ChannelListAdapter(Activity activity, Context context, List<ChannelBean> channels)
  {
    super(context, 0, channels);
    this.context = context;
    this.activity = activity;
    inflater = LayoutInflater.from(context);
    dbHelper = DbHelper.getInstance(context);
  }
  
  /**
   * Every visual property is set again on each call, including background and icons, because a
   * recycled row still carries the previous channel's state.
   */
  public View getView(int position, View convertView, ViewGroup parent)
  {
    ChannelViewHolder holder;
    if (convertView == null)
    {
      // Inflated only for a new row. Later calls reuse the view and recover its holder from the
      // tag.
      convertView = inflater.inflate(R.layout.channellisttem4, null);
      holder = new ChannelViewHolder();
      holder.nameView = ((TextView)convertView.findViewById(R.id.channelname));
      holder.favoriteIcon = ((ImageView)convertView.findViewById(R.id.isFavorites));
      holder.dvdIcon = ((ImageView)convertView.findViewById(R.id.dvd_mode));
      convertView.setTag(holder);
    }
    else
    {
      holder = (ChannelViewHolder)convertView.getTag();
    }
    ChannelBean channel = getItem(position);
    String name = channel.getChannelName();
    if (channel.isMobileTV())
    {
      String label = name + "  Mobile TV";
      SpannableString text = new SpannableString(label);
      // Shrinks only the appended "  Mobile TV" suffix to 14px. With a 4-character name the span
      // covers 4 to 15.
      text.setSpan(new AbsoluteSizeSpan(14), name.length(), label.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
      holder.nameView.setText(text);
    }
    else
    {
      holder.nameView.setText(channel.getChannelName());
    }
    // The favourite flag is a string, and only "1" counts as favourite; any other value shows the
    // unmarked icon. A null flag would throw here.
    if (channel.getIsFavorites().equals("1")) {
      holder.favoriteIcon.setImageResource(R.drawable.btn_fav_m);
    } else {
      holder.favoriteIcon.setImageResource(R.drawable.btn_fav_u);
    }
    // For country id 6 the icon follows dvd_mode first and the name second. For other countries
    // only the name is checked.
    if (CountryIndex.getSelectedCountryId() == 6)
    {
      if (!channel.getDvd_mode().equals("0"))
      {
        holder.dvdIcon.setImageResource(R.drawable.ic_channel_type1);
      }
      else
      {
        // Spaces and punctuation are stripped before matching, so "One-Seg" becomes "OneSeg",
        // upper-cases to "ONESEG" and gets the type0 icon.
        String letters = name.replaceAll("[^a-zA-Z0-9]", "");
        if ((letters.toUpperCase().contains("1SEG")) || (letters.toUpperCase().contains("ONESEG"))) {
          holder.dvdIcon.setImageResource(R.drawable.ic_channel_type0);
        } else {
          holder.dvdIcon.setImageResource(R.drawable.ic_channel_type2);
        }
      }
    }
    else if (!name.toUpperCase().contains("HD")) {
      // Reached when the name contains no "HD" in any case, e.g. "News". "News hd" upper-cases to
      // contain "HD" and gets type2 below.
      holder.dvdIcon.setImageResource(R.drawable.ic_channel_type0);
    } else {
      holder.dvdIcon.setImageResource(R.drawable.ic_channel_type2);
    }
    holder.channelId = channel.getId();
    // Only the channel that is currently playing while isTvState is 2 gets the live background.
    // Every other row is reset to the plain one.
    if ((MediaPlayerActivity.isTvState == 2) && (holder.channelId == MediaPlayerActivity.m_current_channel)) {
      convertView.setBackgroundResource(R.drawable.channel2_bg_live);
    } else {
      convertView.setBackgroundResource(R.drawable.channel2_bg);
    }
    // The tag holds the row position, which the click handler below passes to getItem().
    holder.favoriteIcon.setTag(position);
    // A new listener is attached on each bind. It reads the position from the tag at click time,
    // so a recycled view acts on its current row.
    holder.favoriteIcon.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        int i = (Integer) v.getTag();
        // Toggles the bean's flag, shows a short toast, and then saves the bean or deletes the
        // rows matching its channelId. notifyDataSetChanged then redraws the icon.
        if (!getItem(i).getIsFavorites().equals("1"))
        {
          getItem(i).setIsFavorites("1");
          ToastUtils.showCenterToast(context, context.getResources().getString(R.string.addSuccess), 600);
          dbHelper.save(getItem(i));
        }
        else
        {
          getItem(i).setIsFavorites("0");
          ToastUtils.showCenterToast(context, context.getResources().getString(R.string.deleteFavorite), 600);
          dbHelper.deleteByWhere(ChannelBean.class, "channelId ='" + getItem(i).getChannelId() + "'");
        }
        notifyDataSetChanged();
      }
    });
    // The name's tag carries the bean's getId() value, and that value is what gets tuned. The
    // favourite deletion matches getChannelId() instead.
    holder.nameView.setTag(holder.channelId);
    holder.nameView.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        int i = (Integer) v.getTag();
        // Sets the player state and result code 2 before asking MediaPlayerActivity to tune, then
        // closes this list.
        MediaPlayerActivity.isTvState = 2;
        activity.setResult(2);
        MediaPlayerActivity.tuneChannelProgress(context.getString(R.string.loading) + "...",i);
        activity.finish();
      }
    });
    return convertView;
  }
  
  /**
   * Caches the row's child views and the bound channel id, so recycled rows skip findViewById.
   */
  private class ChannelViewHolder
  {
    private int channelId;
    private ImageView dvdIcon;
    private ImageView favoriteIcon;
    private TextView nameView;
    
    private ChannelViewHolder() {}
  }
}
