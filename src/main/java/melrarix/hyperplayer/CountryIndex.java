/*
 * Keeps the selected country's index in a static field and persists it in an int preference. When
 * nothing is stored it falls back to the Philippines entry, or to index 0. loadIndex or getIndex
 * must run before getSelectedCountryId, which indexes the array directly.
 */
package melrarix.hyperplayer;

import android.content.Context;

/**
 * Process-wide cache of the chosen index into CountryData.countries. -1 means not yet loaded.
 */
public class CountryIndex
{
  static int selectedIndex = -1;
  static String COUNTRY_INDEX_KEY = "COUNTRY INDEX";
  
  // Index of the "Philippines" entry, or 0 when it is not listed.
  public static int findDefaultIndex()
  {
    int i = 0;
    for (int j = CountryData.countries.length;
        	i < j;i++)
    {
      if (CountryData.countries[i].getName().equals("Philippines")) {
        return i;
      }
    }
    return 0;
  }
  
  public static void loadIndex(Context context)
  {
    selectedIndex = DeviceUtil.getIntPref(context, COUNTRY_INDEX_KEY, findDefaultIndex());
  }
  
  public static void saveIndex(Context context, int index)
  {
    selectedIndex = index;
    DeviceUtil.putIntPref(context, COUNTRY_INDEX_KEY, selectedIndex);
  }
  
  /**
   * While selectedIndex is still -1 this lookup throws, so the index must already be loaded.
   */
  public static int getSelectedCountryId()
  {
    return CountryData.countries[selectedIndex].getId();
  }
  
  /**
   * Reads the preference only on the first call. Later calls return the cached value.
   */
  public static int getIndex(Context context)
  {
    if (selectedIndex == -1) {
      selectedIndex = DeviceUtil.getIntPref(context, COUNTRY_INDEX_KEY, findDefaultIndex());
    }
    return selectedIndex;
  }
  
  /**
   * Returns -1 until one of the loading methods has run.
   */
  public static int getCachedIndex()
  {
    return selectedIndex;
  }
}
