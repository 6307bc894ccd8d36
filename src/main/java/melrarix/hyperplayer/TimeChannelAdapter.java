/*
 * List adapter that draws each map as a row with a time, a channel name and a style chosen by its
 * "live" entry. It overrides getView completely and inflates its own layout, so the resource, from
 * and to passed to SimpleAdapter are not used for these rows.
 */
package melrarix.hyperplayer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.dorvalia.mytv.R;

import java.util.List;
import java.util.Map;

class TimeChannelAdapter
  extends SimpleAdapter
{
  private List<? extends Map<String, ?>> items;
  private Context context;
  
  public TimeChannelAdapter(Context context, List<? extends Map<String, ?>> items, int resource, String[] from, int[] to)
  {
    super(context, items, resource, from, to);
    this.items = items;
    this.context = context;
  }
  
  public View getView(int position, View convertView, ViewGroup parent)
  {
    if (convertView == null) {
      convertView = LayoutInflater.from(context).inflate(R.layout.channellisttem2, null);
    }
    TextView timeView = (TextView)convertView.findViewById(R.id.channeltime);
    // The "channeltime" and "channelName" values must be Strings; any other type throws on the
    // cast.
    timeView.setText((String)items.get(position).get("channeltime"));
    TextView nameView = (TextView)convertView.findViewById(R.id.channelname);
    nameView.setText((String)items.get(position).get("channelName"));
    String live = (String)items.get(position).get("live");
    // "live" gets the live background, white text and the live icon right of the name with 10px
    // padding. "over" turns the text grey. Any other value, including null, gets the plain style.
    if ("live".equals(live))
    {
      convertView.setBackgroundResource(R.drawable.channel2_bg_live);
      timeView.setTextColor(Color.WHITE);
      nameView.setTextColor(Color.WHITE);
      Drawable liveIcon = context.getResources().getDrawable(R.drawable.ic_live);
      // setCompoundDrawables needs explicit bounds, so the icon is sized to its minimum width and
      // height.
      liveIcon.setBounds(0, 0, liveIcon.getMinimumWidth(), liveIcon.getMinimumHeight());
      nameView.setCompoundDrawablePadding(10);
      nameView.setCompoundDrawables(null, null, liveIcon, null);
    }
    else
    {
      if ("over".equals(live))
      {
        convertView.setBackgroundResource(R.drawable.channel2_bg_over);
        timeView.setTextColor(Color.GRAY);
        nameView.setTextColor(Color.GRAY);
      }
      else
      {
        convertView.setBackgroundResource(R.drawable.channel2_bg);
        timeView.setTextColor(Color.WHITE);
        nameView.setTextColor(Color.WHITE);
      }
      // Clears the icon, so a recycled row that last showed a live item does not keep it.
      nameView.setCompoundDrawables(null, null, null, null);
    }
    return convertView;
  }
}
