/*
 * Channel record with public tuning fields, plus helpers that derive a short key, a display
 * number, an HD flag and a logo asset path from the name and ids. Logo lookup first tries name
 * matches in the Myanmar asset folder and falls back to a normalised Philippines path.
 */
package com.dorvalia.channel2;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import melrarix.hyperplayer.CountryIndex;
import melrarix.hyperplayer.MyApplication;
import melrarix.hyperplayer.PrefsStore;

import java.io.IOException;

public class Channel {

    public String group;
    public String name;
    public int type;
    public int number;
    public int serviceId;
    public int channelId;
    public int frequency;
    public int[] frequencies;
    public int region;
    public int sortKey;
    public int order;
    public int hdLevel;
    private String logoPath;
    private String subtitle = "";
    private int cachedState = 0;

    public Channel() {
    }

    /**
     * Keeps the first three characters of serviceId: serviceId 12345 with number 7 gives 123_7,
     * which Program stores as its channelKey.
     */
    public String buildKey() {
        String temp = "" + serviceId;
        if (temp.length() > 3) {
            temp = temp.substring(0, 3);
        }

        return temp + "_" + number;
    }

    public int getNumber() {
        return number;
    }

    public String findLogoAsset(Context context) {
        // Strips everything except ASCII letters and digits and lowercases the rest, so the file
        // stems below are compared against a bare token.
        String dispName = getName().replaceAll("[^A-Za-z0-9]", "").toLowerCase();
        AssetManager mgr = context.getAssets();
        try {
            String[] files = mgr.list("logos/myanmar");
            // Find an equal name first
            for (String f : files) {
                // Each asset name must contain a dot with at least three characters before it; the
                // first three are skipped, so ch_abc.png yields abc.
                String name = f.substring(3, f.lastIndexOf('.'));
                if (dispName.equalsIgnoreCase(name)) {
                    return "logos/myanmar/" + f;
                }
            }
            // Find a similar name again
            for (String f : files) {
                // The loose pass returns the first listed file whose stem occurs anywhere in the
                // name, so list order decides between overlapping stems.
                String name = f.substring(3, f.lastIndexOf('.'));
                if (dispName.contains(name)) {
                    return "logos/myanmar/" + f;
                }
            }
        } catch (IOException e) {
            Log.e("tag", e.getMessage());
        }

        // Find a file named ch_<originalName>.<ext>
        String fileName = buildPhilippinesLogo();
        return fileName;
    }

    public String getDisplayNumber() {
        int num = channelId;
        // -1 marks a channel without its own id; the number is then read from preferences keyed by
        // the channel name.
        if (num == -1) {
            PrefsStore prefs = new PrefsStore(MyApplication.getInstance());
            num = prefs.getInt(name);
        }
        return "" + num;
    }

    public void setLogoPath(String path) {
        logoPath = path;
    }

    public String getLogoPath() {
        return logoPath;
    }

    public String getName() {
        return name;
    }

    public String buildPhilippinesLogo() {
        String logoName = getName();
        // A name starting with CH loses its first five characters, so it must be at least five
        // long. Trace: CH05 News 1Seg becomes News 1Seg, then News, then news, giving
        // logos/philippines/ch_news.webp.
        if (logoName.length() >= 2 && logoName.substring(0, 2).contains("CH")) {
            logoName = logoName.substring(5);
        }

        logoName = logoName.replaceAll("[\\s]+",  " ");
        logoName = logoName.replace(" Oneseg", "");
        logoName = logoName.replace("_Oneseg", "");
        // The space-prefixed forms are removed first, so the separator before the suffix goes with
        // it.
        logoName = logoName.replace(" 1SEG", "");
        logoName = logoName.replace("1SEG", "");
        logoName = logoName.replace("  ", " ");
        logoName = logoName.replace(" 1seg", "");
        logoName = logoName.replace(" 1Seg", "");
        logoName = logoName.replace("1seg", "");
        logoName = logoName.replace("1Seg", "");
        logoName = logoName.replace("-", "_");
        logoName = logoName.replace(" ", "_");
        logoName = logoName.replace('+', '_');
        // Only one trailing separator is trimmed, before the final pass drops any remaining
        // characters other than letters, digits and underscores.
        logoName = logoName.replaceAll("(\\s|_|-)$", "");
        logoName = logoName.replaceAll("[^a-zA-Z0-9_]", "");
        logoName = logoName.toLowerCase();

        return "logos/philippines/" + "ch_" + logoName + ".webp";
    }

    public boolean isHd() {
        // Country 6 treats every channel as HD unless its compacted uppercase name contains 1SEG
        // or ONESEG; other countries need HD anywhere in the name, in any case.
        switch (CountryIndex.getSelectedCountryId()) {
            case 6:
                String dispName = name.replaceAll("[^a-zA-Z0-9]", "").toUpperCase();
                return !(dispName.contains("1SEG") || dispName.contains("ONESEG"));
            default:
                if (name.toUpperCase().contains("HD")) {
                    return true;
                }
                return false;
        }
    }

    public boolean isForeverGroup() {
        boolean containsForeverGroup = false;

        // Exact match apart from case; names that only contain the phrase do not count.
        if (group.equalsIgnoreCase("Forever Group")) {
            containsForeverGroup = true;
        }

        return containsForeverGroup;
    }
}
