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

/**
 * Programme list whose rows take their style from the "live" value in each row map.
 */
class TimeChannelAdapter
  extends SimpleAdapter
{
  private List<? extends Map<String, ?>> items;
  private Context context;
  
  public TimeChannelAdapter(Context paramContext, List<? extends Map<String, ?>> paramList, int paramInt, String[] paramArrayOfString, int[] paramArrayOfInt)
  {
    super(paramContext, paramList, paramInt, paramArrayOfString, paramArrayOfInt);
    items = paramList;
    context = paramContext;
  }
  
  public View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
  {
    if (paramView == null) {
      paramView = LayoutInflater.from(context).inflate(R.layout.channellisttem2, null);
    }
    TextView localTextView1 = (TextView)paramView.findViewById(R.id.channeltime);
    // Values are read from the list passed to the constructor, which bypasses the SimpleAdapter
    // binding.
    localTextView1.setText((String)((Map)items.get(paramInt)).get("channeltime"));
    TextView localTextView2 = (TextView)paramView.findViewById(R.id.channelname);
    localTextView2.setText((String)((Map)items.get(paramInt)).get("channelName"));
    String str = (String)((Map)items.get(paramInt)).get("live");
    // "live" gives a highlighted background, white text and a trailing live icon; "over" gives
    // grey text; anything else, null included, gives the plain row.
    if ("live".equals(str))
    {
      paramView.setBackgroundResource(R.drawable.channel2_bg_live);
      localTextView1.setTextColor(-1);
      localTextView2.setTextColor(-1);
      Drawable localDrawable = context.getResources().getDrawable(R.drawable.ic_live);
      // setCompoundDrawables needs explicit bounds, so the icon's minimum size is used.
      localDrawable.setBounds(0, 0, localDrawable.getMinimumWidth(), localDrawable.getMinimumHeight());
      localTextView2.setCompoundDrawablePadding(10);
      localTextView2.setCompoundDrawables(null, null, localDrawable, null);
    }
    else
    {
      if ("over".equals(str))
      {
        paramView.setBackgroundResource(R.drawable.channel2_bg_over);
        localTextView1.setTextColor(Color.GRAY);
        localTextView2.setTextColor(Color.GRAY);
      }
      else
      {
        paramView.setBackgroundResource(R.drawable.channel2_bg);
        localTextView1.setTextColor(-1);
        localTextView2.setTextColor(-1);
      }
      // Clears the live icon from a recycled row that was live before.
      localTextView2.setCompoundDrawables(null, null, null, null);
    }
    return paramView;
  }
}
