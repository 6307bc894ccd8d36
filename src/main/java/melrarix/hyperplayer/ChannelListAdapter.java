package melrarix.hyperplayer;

import android.app.Activity;
import android.content.Context;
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

/**
 * Channel list whose rows toggle favourites and tune the player when tapped.
 */
public class ChannelListAdapter
  extends ArrayAdapter<ChannelBean>
{
  protected DbHelper dbHelper;
  private Activity activity;
  private Context context;
  private LayoutInflater inflater;
  
  public ChannelListAdapter(Activity paramActivity, Context paramContext, List<ChannelBean> paramList)
  {
    // Resource id 0 is passed because getView() inflates its own row layout.
    super(paramContext, 0, paramList);
    context = paramContext;
    activity = paramActivity;
    inflater = LayoutInflater.from(paramContext);
    dbHelper = DbHelper.getInstance(paramContext);
  }
  
  public View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
  {
    ChannelViewHolder localChannelViewHolder;
    if (paramView == null)
    {
      paramView = inflater.inflate(R.layout.channellisttem4, null);
      localChannelViewHolder = new ChannelViewHolder();
      localChannelViewHolder.nameView = ((TextView)paramView.findViewById(R.id.channelname));
      localChannelViewHolder.favoriteIcon = ((ImageView)paramView.findViewById(R.id.isFavorites));
      localChannelViewHolder.dvdIcon = ((ImageView)paramView.findViewById(R.id.dvd_mode));
      paramView.setTag(localChannelViewHolder);
    }
    else
    {
      localChannelViewHolder = (ChannelViewHolder)paramView.getTag();
    }
    ChannelBean localChannelBean = (ChannelBean)getItem(paramInt);
    String str = localChannelBean.getChannelName();
    if (localChannelBean.isMobileTV())
    {
      Object localObject = str + "  Mobile TV";
      SpannableString localSpannableString = new SpannableString((CharSequence)localObject);
      // Shrinks only the appended "  Mobile TV" suffix to 14px. With a 4-character name the span
      // covers 4 to 15. Flag 18 is SPAN_INCLUSIVE_INCLUSIVE.
      localSpannableString.setSpan(new AbsoluteSizeSpan(14), str.length(), ((String)localObject).length(), 18);
      localChannelViewHolder.nameView.setText(localSpannableString);
    }
    else
    {
      localChannelViewHolder.nameView.setText(localChannelBean.getChannelName());
    }
    if (localChannelBean.getIsFavorites().equals("1")) {
      localChannelViewHolder.favoriteIcon.setImageResource(R.drawable.btn_fav_m);
    } else {
      localChannelViewHolder.favoriteIcon.setImageResource(R.drawable.btn_fav_u);
    }
    Object localObject;
    // For country id 6, the icon depends on dvd_mode and on whether the name, with everything but
    // letters and digits stripped, contains "1SEG" or "ONESEG". For other countries it depends
    // only on "HD" in the name.
    if (CountryIndex.getSelectedCountryId() == 6)
    {
      if (!localChannelBean.getDvd_mode().equals("0"))
      {
        localChannelViewHolder.dvdIcon.setImageResource(R.drawable.ic_channel_type1);
      }
      else
      {
        localObject = str.replaceAll("[^a-zA-Z0-9]", "");
        if ((((String)localObject).toUpperCase().contains("1SEG")) || (((String)localObject).toUpperCase().contains("ONESEG"))) {
          localChannelViewHolder.dvdIcon.setImageResource(R.drawable.ic_channel_type0);
        } else {
          localChannelViewHolder.dvdIcon.setImageResource(R.drawable.ic_channel_type2);
        }
      }
    }
    else if (!str.toUpperCase().contains("HD")) {
      localChannelViewHolder.dvdIcon.setImageResource(R.drawable.ic_channel_type0);
    } else {
      localChannelViewHolder.dvdIcon.setImageResource(R.drawable.ic_channel_type2);
    }
    localChannelViewHolder.channelId = localChannelBean.getId();
    // Highlights the row being played while the player is in TV state 2.
    if ((MediaPlayerActivity.isTvState == 2) && (localChannelViewHolder.channelId == MediaPlayerActivity.m_current_channel)) {
      paramView.setBackgroundResource(R.drawable.channel2_bg_live);
    } else {
      paramView.setBackgroundResource(R.drawable.channel2_bg);
    }
    // The tag holds the row position, which the click handler below passes to getItem().
    localChannelViewHolder.favoriteIcon.setTag(Integer.valueOf(paramInt));
    localChannelViewHolder.favoriteIcon.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View paramAnonymousView)
      {
        int i = ((Integer)paramAnonymousView.getTag()).intValue();
        if (!((ChannelBean)getItem(i)).getIsFavorites().equals("1"))
        {
          ((ChannelBean)getItem(i)).setIsFavorites("1");
          ToastUtils.showCenterToast(context, context.getResources().getString(R.string.addSuccess), 600);
          dbHelper.save((ChannelBean)getItem(i));
        }
        else
        {
          ((ChannelBean)getItem(i)).setIsFavorites("0");
          ToastUtils.showCenterToast(context, context.getResources().getString(R.string.deleteFavorite), 600);
          // The row is deleted by its channelId, built into the where-clause string.
          dbHelper.deleteByWhere(ChannelBean.class, "channelId ='" + ((ChannelBean)getItem(i)).getChannelId() + "'");
        }
        notifyDataSetChanged();
      }
    });
    localChannelViewHolder.nameView.setTag(Integer.valueOf(localChannelViewHolder.channelId));
    localChannelViewHolder.nameView.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View paramAnonymousView)
      {
        int i = ((Integer)paramAnonymousView.getTag()).intValue();
        // Marks TV mode, reports result code 2 to the caller, starts tuning, then closes the list.
        MediaPlayerActivity.isTvState = 2;
        activity.setResult(2);
        MediaPlayerActivity.tuneChannelProgress(context.getString(R.string.loading) + "...",i);
        activity.finish();
      }
    });
    return paramView;
  }
  
  private class ChannelViewHolder
  {
    private int channelId;
    private ImageView dvdIcon;
    private ImageView favoriteIcon;
    private TextView nameView;
    
    private ChannelViewHolder() {}
  }
}
