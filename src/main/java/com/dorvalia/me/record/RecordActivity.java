/*
 * Lists recorded .mtv files, newest first, and lets the user play or delete them. Files come from
 * the app folder on each storage volume, or from one internal path when DeviceUtil reports no SD
 * card. onCreate builds the storage-limit label and the RecyclerView with its adapter, then calls
 * flush() to fill fileList; every later change reaches the adapter through replaceData. A delete
 * updates fileList on the UI thread, while the file, its thumbnail and its stored entries are
 * removed on a background thread.
 */
package com.dorvalia.me.record;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.storage.StorageManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvalia.channel.DividerItemDecoration;
import com.dorvalia.mytv.R;

import melrarix.hyperplayer.DeviceUtil;
import melrarix.hyperplayer.FileSizeUtil;
import melrarix.hyperplayer.MediaPlayerActivity;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RecordActivity extends AppCompatActivity {
    private static final String TAG = "RecordActivity";
    /**
     * Filled by getSupportFormat in onCreate; isVideoFormat loops over this array, so it needs
     * that call first.
     */
    String[] supportVideoFormat;
    String[] supportAudioFormat;
    private RecyclerView fileListContainer;
    private RecordListAdapter mFileListAdapter;
    /**
     * Passed to the adapter through replaceData; the positions the adapter reports back are used
     * as indexes into this list.
     */
    public List<RecordFile> fileList = new ArrayList<RecordFile>();
    private LinearLayout noFileTip;
    private TextView recordStorage;

    /**
     * Empty input, or a number out of int range, leaves the limit unchanged but still closes the
     * dialog. The new value goes into the static field first, so other screens see it at once,
     * and is then saved as a long under "Storage_Reserve".
     */
    private void changeStorageSizeDialog() {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.reserve_storage_dialog, null);
        final EditText storageInput = (EditText) dialogView.findViewById(R.id.input_storage_number);
        storageInput.setText("" + MediaPlayerActivity.STORAGE_LIMIT);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                String input = storageInput.getText().toString();
                if (input.length() > 0) {
                    try {
                        MediaPlayerActivity.STORAGE_LIMIT = Integer.parseInt(input);
                    } catch (NumberFormatException e) {
                        dialog.dismiss();
                        return;
                    }
                    SharedPreferences pref = getSharedPreferences(getString(R.string.app), 0);
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putLong("Storage_Reserve", MediaPlayerActivity.STORAGE_LIMIT);
                    editor.commit();
                    setStorageSizeText(input);
                }
                dialog.dismiss();
            }
        }).setNegativeButton("Cancel", null).create().show();
    }

    /**
     * Appends to fileList without clearing it, so flush() can call it once per volume and build
     * one combined list. A path that is not a directory, or whose listing returns null, adds
     * nothing.
     */
    private void flush(String path) {
        File flushDir = new File(path);
        if (!flushDir.isDirectory())
            return;
        String[] list = flushDir.list(new FilenameFilter() {
            @Override
            public boolean accept(File file, String filename) {
                return filename.endsWith(".mtv");
            }
        });
        if (list != null) {
            for (String i : list) {
                RecordFile r = new RecordFile();
                r.fileName = i;
                // For a directory /rec and a file a.mtv, filePath becomes /rec/a.mtv; the modified
                // time is read from that path.
                r.filePath = path + "/" + i;
                r.modifiedTime = new File(r.filePath).lastModified();
                // The size is computed once here and stored as text with an MB suffix, so binding
                // a row does not touch the file for its size.
                String sizeLabel = FileSizeUtil.getFileSize(r.filePath, 3) + "MB";
                r.sizeLabel = sizeLabel;
                fileList.add(r);
            }
        }
    }

    /**
     * Colours and underlines only the inserted number. start is the length of the first string
     * resource and end adds the number's length; a 10-character prefix with text "500" styles
     * characters 10 to 13 and leaves both resource parts plain.
     */
    private void setStorageSizeText(String text) {
        SpannableString ss = new SpannableString(getString(R.string.storage_txt_p1) + text +
                getString(R.string.storage_txt_p2));
        int start = getString(R.string.storage_txt_p1).length();
        int end = start + String.valueOf(text).length();
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new UnderlineSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        recordStorage.setText(ss);
    }


    private void setupRecyclerView() {
        fileListContainer = (RecyclerView) findViewById(R.id.list);
        noFileTip = (LinearLayout) findViewById(R.id.no_file_tip);
        mFileListAdapter = new RecordListAdapter(getApplicationContext(), new RecordItemListener() {

            @Override
            public void onItemClick(final RecordFile file, int clickedPosition) {
                Intent intent = new Intent(RecordActivity.this, MediaPlayerActivity.class);
                // The player receives the display name, the full path and the action "file"; the
                // name is read from fileList at the clicked position, not from the file argument.
                RecordFile f = fileList.get(clickedPosition);
                intent.putExtra("name", f.fileName);
                intent.putExtra("file", file.filePath);
                intent.putExtra("action", "file");
                RecordActivity.this.startActivity(intent);

            }

            @Override
            public void onItemDelete(final RecordFile file, int clickedPosition) {
                // The entry is removed and the list redrawn before the file is deleted, so the row
                // vanishes at once. Deletion runs off the UI thread, and its boolean result is not
                // used.
                fileList.remove(clickedPosition);
                mFileListAdapter.replaceData(fileList);
                noFileTip.setVisibility(fileList.isEmpty() ? View.VISIBLE : View.GONE);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        delFile(file.filePath);
                    }
                }).start();
            }
        });
        fileListContainer.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
        fileListContainer.setAdapter(mFileListAdapter);
        fileListContainer.setHasFixedSize(true);
        RecyclerView.ItemDecoration dividerItemDecoration = new DividerItemDecoration(ContextCompat.getDrawable(this, R.drawable.item_decorator));
        fileListContainer.addItemDecoration(dividerItemDecoration);

    }

    /**
     * Cleanup happens only when the file existed and was deleted. The thumbnail path stored under
     * the file path in "recorded_thumb" is deleted if it exists, and that key is then removed from
     * both "recorded_thumb" and "recorded_time". If the file is missing or cannot be deleted,
     * nothing else is touched and false is returned.
     */
    public boolean delFile(String fileName) {
        File f = new File(fileName);
        if (f.exists() && f.delete()) {
            SharedPreferences pref = getSharedPreferences("recorded_thumb", 0);
            String thumbPath = pref.getString(fileName, "");
            if (!"".equals(thumbPath)) {
                File thumbFile = new File(thumbPath);
                if (thumbFile.exists())
                    thumbFile.delete();
            }
            SharedPreferences.Editor editor = pref.edit();
            editor.remove(fileName);
            editor.commit();
            pref = getSharedPreferences("recorded_time", 0);
            editor = pref.edit();
            editor.remove(fileName);
            editor.commit();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Rebuilds fileList from scratch each time it is called, then sorts it and refreshes the view.
     */
    public void flush() {
        fileList.clear();
        if (DeviceUtil.isSdCard) {
            //有sd卡
            String[] path = null;
            try {
                StorageManager storageManager = (StorageManager) getSystemService(Context.STORAGE_SERVICE);
                // getVolumePaths is found by reflection. If finding or calling it fails, the
                // method returns at once, leaving fileList empty, with no sort, no tip update and
                // no adapter refresh.
                Method mMethodGetPaths = storageManager.getClass().getMethod("getVolumePaths");
                path = (String[]) mMethodGetPaths.invoke(storageManager);
            } catch (Exception e) {
                return;
            }
            // The same folder name is searched on every volume: volumes /a and /b give /a/ and /b/
            // each followed by that folder.
            String dirName = "/" + getString(R.string.app_folder);
            for (int i = 0; i < path.length; i++) {
                flush(path[i] + dirName);
            }
        } else {
            //没有sd卡，用内部存储
            String path = DeviceUtil.mytvPath;
            flush(path);
        }
        // Sorts by modifiedTime in descending order. The entry with the older time gets 1 and
        // moves after the other, so the newest recording comes first.
        Collections.sort(fileList, new Comparator() {
            public int compare(Object arg0, Object arg1) {
                RecordFile user1 = (RecordFile) arg0;
                RecordFile user2 = (RecordFile) arg1;
                if (user1.modifiedTime < user2.modifiedTime) {
                    return 1;
                } else {
                    return -1;
                }
            }
        });

        // The tip is shown only when no recording was found, and is hidden otherwise.
        noFileTip.setVisibility(fileList.isEmpty() ? View.VISIBLE : View.GONE);
        mFileListAdapter.replaceData(fileList);
    }

    public void getSupportFormat() {
        supportVideoFormat = new String[]{".mp4", ".3gp", ".ts"};
        supportAudioFormat = new String[]{".mp3"};
    }

    /**
     * Matches by suffix only, so case matters: a name ending in .mp4 matches and one ending in
     * .MP4 does not.
     */
    public boolean isVideoFormat(String name) {
        if (name == null) {
            return false;
        }
        for (String format : supportVideoFormat) {
            if (name.endsWith(format)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record);
        getSupportFormat();

        recordStorage = (TextView) findViewById(R.id.storage_limit);
        recordStorage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeStorageSizeDialog();
            }
        });
        // Shows the current static limit before the dialog has ever changed it.
        setStorageSizeText("" + MediaPlayerActivity.STORAGE_LIMIT);
        setupRecyclerView();
        flush();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The adapter calls these with the bound item and the position it was bound at.
     */
    public interface RecordItemListener {
        void onItemClick(RecordFile channel, int clickedPosition);

        void onItemDelete(RecordFile channel, int clickedPosition);
    }

    /**
     * modifiedTime is a boxed Long that the comparator unboxes with <, so every entry needs it
     * set, as flush(String) does.
     */
    public class RecordFile {
        String fileName;
        String sizeLabel;
        String filePath;
        Long modifiedTime;
    }
}
