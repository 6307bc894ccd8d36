/*
 * Lists the recorded ".mtv" files in the app folder of each storage volume, or in one configured
 * path, newest first, and lets the user open one or delete a selection. flush() clears and refills
 * the shared static fileList, and the adapter renders it row by row. Tapping a row either returns
 * that row's name and index to the caller or, in selection mode, toggles its selected flag. The
 * delete button first toggles selection mode; once something is selected, it confirms and then
 * removes each file along with its cached thumbnail and length.
 */
package melrarix.hyperplayer;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.storage.StorageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.dorvalia.mytv.R;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FileListActivity extends BaseActivity {

	/**
	 * Static, so it outlives this activity and is shared by every instance; row positions and
	 * returned indexes refer to its sorted order.
	 */
	public static List<FileEntry> fileList = new ArrayList<FileEntry>();
	public static class FileEntry {
		String fileName,filePath;
		String fileSize;
		Long lastModified;
		/**
		 * Set from row taps, the row checkbox and the select-all button; the delete button
		 * collects the entries that have it set.
		 */
		boolean selected;
		public void setSelected(boolean selected) {
			this.selected = selected;
		}
		public boolean isSelected() {
			return selected;
		}
	}
	
	XListView myListView;
	FileListAdapter adapter;
	String[] supportVideoFormat;
	String[] supportAudioFormat;
	private LayoutInflater mInflater;
	/**
	 * Snapshot of the selected entries taken when delete is pressed, so looping over it is not
	 * disturbed when delFile's flush() rebuilds fileList.
	 */
	private ArrayList<FileEntry> deleteList = new ArrayList<FileEntry>();
	private ImageButton file_delete;
	public ImageButton ib_select;
	/**
	 * Flips on every select-all press and decides whether that press selects or clears every
	 * entry.
	 */
	private boolean isAllSelected = false;
	/**
	 * Selection mode: when true, rows show checkboxes and a tap toggles selection instead of
	 * opening the file.
	 */
	boolean flag = false;

	/**
	 * Appends every ".mtv" entry of one directory to fileList without clearing it. file_path must
	 * end with a separator because names are appended directly, and a path that is not a directory
	 * adds nothing.
	 */
	private void flush(String file_path){
		File f = new File(file_path);
		if(f.isDirectory() == false)
			return;

		String[] file_list = f.list(new FilenameFilter() {
			@Override
			public boolean accept(File file, String name) {
				// The suffix match is case-sensitive, so "a.MTV" is skipped.
				if(name.endsWith(".mtv"))
					return true;
				else
					return false;
			}
		});

		// File.list returns null on an I/O error, in which case nothing is added.
		if(file_list != null) {
			for(String file_name : file_list) {
				FileEntry fe = new FileEntry();
				fe.fileName = file_name;
				fe.filePath = file_path + file_name;
				fe.lastModified = new File(fe.filePath).lastModified();
				fe.fileSize = FileSizeUtil.getFileSize(fe.filePath, 3) + "MB";
				fileList.add(fe);
			}
		}
	}

	/**
	 * Returns false, leaving preferences untouched, when the file is missing or cannot be deleted.
	 * On success it deletes the thumbnail file stored for this path in "recorded_thumb", drops the
	 * path from both preference files so a later file at that path gets no stale thumbnail or
	 * length, and rebuilds the list.
	 */
	public boolean delFile(String file_path){
		File f = new File(file_path);
		if(f.exists() && f.delete()){
			//Obriši datoteke s sličicama
			SharedPreferences preferences = getSharedPreferences("recorded_thumb", 0);
			String thumb_path = preferences.getString(file_path, "");
			if(!"".equals(thumb_path)){
				File thumb_f = new File(thumb_path);
				if(thumb_f.exists()){
					thumb_f.delete();
				}
			}
			SharedPreferences.Editor editor = preferences.edit();
			editor.remove(file_path);
			editor.commit();

			preferences = getSharedPreferences("recorded_time", 0);
			editor = preferences.edit();
			editor.remove(file_path);
			editor.commit();

			flush();

			return true;
		}
		return false;
	}

	/**
	 * Rebuilds fileList from every storage volume or from DeviceUtil.mytvPath, sorts it newest
	 * first, and binds or refreshes the adapter.
	 */
	public void flush(){
		fileList.clear();

		// On this branch every volume is scanned, for example "/storage/emulated/0" plus "/", the
		// app folder name and "/".
		if(DeviceUtil.isSdCard) {
			String[] path_list;
			try {
				StorageManager storageManager = (StorageManager) getSystemService(STORAGE_SERVICE);
				Class<?> myClass = storageManager.getClass();
				// The volume paths are read through reflection. If that throws, no volume is
				// scanned and the list stays empty.
				path_list = (String[]) myClass.getMethod("getVolumePaths").invoke(storageManager);
			} catch (Exception e) {
				path_list = new String[0];
			}

			String recordpath1 = "/" + getString(R.string.app_folder) + "/";
			for (int i = 0; i < path_list.length; i++) {
				flush(path_list[i] + recordpath1);
			}
		}
		else{
			flush(DeviceUtil.mytvPath);
		}

		// Sorts by lastModified descending: entries modified at 2000 and 1000 come out as 2000,
		// then 1000. The raw Comparator forwards to the typed overload.
		Collections.sort(fileList, new Comparator() {
			@Override
			public int compare(Object o1, Object o2) {
				return compare((FileEntry)o1, (FileEntry)o2);
			};
			public int compare(FileEntry o1, FileEntry o2) {
				return Long.compare(o2.lastModified, o1.lastModified);
			}
		});

		// The first call, from onCreate, creates and binds the adapter; later calls only refresh
		// it.
		if(adapter == null) {
			adapter = new FileListAdapter();
			myListView.setAdapter(adapter);
		}

		else{
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Returns the cached length in milliseconds, or -1 when none is stored for this path.
	 */
	public Long recorded_get_time(String filePath){
		SharedPreferences preferences = getSharedPreferences("recorded_time", 0);
		return preferences.getLong(filePath, -1);
	}

	public void recorded_set_time(String filePath, Long time){
		SharedPreferences preferences = getSharedPreferences("recorded_time", 0);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong(filePath,time);
		editor.commit();
	}


	class FileListAdapter extends BaseAdapter {
		FileListAdapter() {
		}

		//Provjerava jesu li sve datoteke odabrane
		private boolean areAllSelected() {
			for(FileEntry entry : fileList) {
				if(!entry.isSelected()) {
					return false;
				}
			}
			return true;
		}

		public int getCount() {
			return fileList.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows are recycled, so the thumbnail, texts, listeners and checkbox state are all reset
		 * here for the current position.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.simple_file_list, null);
			}

			TextView tvname = convertView.findViewById(R.id.text);
			ImageView icon_recording = convertView.findViewById(R.id.img_icon);
			TextView tvsize = convertView.findViewById(R.id.text2);
			TextView tstime = convertView.findViewById(R.id.text3);
			CheckBox cb_file = convertView.findViewById(R.id.cb_file);

			String file_path = fileList.get(position).filePath;
			// Swaps the extension for ".thumb", so "/x/rec1.mtv" gives "/x/rec1.thumb". A missing
			// or unreadable thumbnail leaves a black background.
			String file_path_t = file_path.substring(0, file_path.lastIndexOf('.'));
			file_path_t += ".thumb";
			Bitmap thumbnail = BitmapFactory.decodeFile(file_path_t);
			if (thumbnail == null) {
				icon_recording.setBackgroundColor(Color.BLACK);
			} else {
				icon_recording.setBackground(new BitmapDrawable(thumbnail));
			}
			long time = 0;
			// The file being recorded is still growing, so it gets the record icon and its length
			// is read live without being cached.
			if(PlayerNative.getPlayerStatus().recording != 0 &&
					fileList.get(position).filePath.equals(MediaPlayerActivity.record_filename)) {
				icon_recording.setImageResource(R.drawable.ic_record);
				time = Native.get_file_time(fileList.get(position).filePath);
			}else {
				icon_recording.setImageDrawable(null);
				Long err = recorded_get_time(fileList.get(position).filePath);
				// -1 means no cached length, so it is measured once and stored, and later redraws
				// skip the native call.
				if(err == -1){
					long n = Native.get_file_time(fileList.get(position).filePath);
					time = n;
					recorded_set_time(fileList.get(position).filePath, n);
				}else{
					time = err;
				}
			}

			// Converts milliseconds to minutes and seconds: 125000 ms gives 125 s and shows
			// "Length:2m5s".
			int seconds = (int)(time / 1000);
			tstime.setText("Length:" + seconds / 60 + "m" + seconds % 60 + "s");
			tvsize.setText("Size:" + fileList.get(position).fileSize);
			tvname.setText(fileList.get(position).fileName);
			// The click listener reads the row's position back from this tag.
			convertView.setTag(position);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int index = (Integer)v.getTag();
					if(flag){
						boolean selected = !fileList.get(index).selected;
						fileList.get(index).setSelected(selected);

						CheckBox cb_file = v.findViewById(R.id.cb_file);
						cb_file.setChecked(selected);
					}
					else {
						String file = fileList.get(index).filePath;
						File f = new File(file);
						if (!f.isDirectory()) {
							Intent intent = new Intent();
							intent.putExtra("name", fileList.get(index).fileName);
							intent.putExtra("index",(int)index);
							// Result code 1 carries the file name and its index in the sorted
							// fileList, then the activity closes; directories are ignored.
							setResult(1, intent);
							finish();
						}
					}
				}
			});

			// The listener is replaced before setChecked below, so restoring a recycled row
			// updates this position's entry rather than the one the view showed before. Each
			// change also updates the select-all icon.
			cb_file.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
					fileList.get(position).setSelected(b);
					//Ako su sve datoteke odabrane, prikaži drugačiji prikaz ikone
					if(areAllSelected()) {
						ib_select.setImageResource(R.drawable.btn_select_y);
					}else {
						ib_select.setImageResource(R.drawable.btn_select_n);
					}
				}
			});
			cb_file.setChecked(fileList.get(position).selected);

			if(flag){
				cb_file.setVisibility(View.VISIBLE);
			}else {
				cb_file.setVisibility(View.GONE);
			}
			return convertView;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.filemanager);
		// Full screen, with the navigation bar hidden in immersive mode.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		int uiFlags = getWindow().getDecorView().getSystemUiVisibility();
		uiFlags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		uiFlags |= View.SYSTEM_UI_FLAG_IMMERSIVE;
		getWindow().getDecorView().setSystemUiVisibility(uiFlags);

		// The inflater and the list view must be set before flush(), because flush() creates the
		// adapter on myListView and its getView uses mInflater.
		mInflater = getLayoutInflater();
		file_delete = findViewById(R.id.file_delete);
		ImageButton ib_cencel = findViewById(R.id.file_cancel);
		ib_select = findViewById(R.id.ib_select);
		ib_cencel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		getSupportFormat();
		myListView = findViewById(R.id.list);
		myListView.setPullLoadEnable(false);
		myListView.setPullRefreshEnable(false);

		flush();

		//Klikom na gumb za brisanje, svaka datoteka dobiva svoj gumb kvačice
		file_delete.setOnClickListener(new View.OnClickListener() {
			View ivv;
			@Override
			public void onClick(View v) {
				// Collects the selected entries. With none selected, the button only toggles
				// selection mode, showing or hiding the select-all button and the row checkboxes.
				deleteList.clear();
				for(int i = 0; i < fileList.size(); i++){
					if(fileList.get(i).isSelected()){
						deleteList.add(fileList.get(i));
					}
				}
				if(deleteList.size() == 0){
					if(ib_select.getVisibility() == View.GONE) {
						flag = true;
						ib_select.setImageResource(R.drawable.btn_select_n);
						ib_select.setVisibility(View.VISIBLE);
					}else {
						flag = false;
						ib_select.setVisibility(View.GONE);
					}
					adapter.notifyDataSetChanged();
				}else {
					ivv = v;
					new SweetAlertDialog(FileListActivity.this, SweetAlertDialog.WARNING_TYPE).setTitleText("These video(s) will be deleted.")
							.setConfirmText("Yes").showCancelButton(true).setCancelText("No").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
						@Override
						public void onClick(SweetAlertDialog sweetAlertDialog) {
							// The cancel button shows only on the first confirmation; after the
							// dialog switches to a success or failure message it is hidden, so the
							// next press just dismisses.
							if(sweetAlertDialog.isShowCancelButton()) {
								boolean failed = false;
								for(int i = 0; i < deleteList.size(); i++) {
									// A failed delete switches the dialog to an error; with
									// several failures, the content text ends up naming the last
									// one.
									if(!delFile(deleteList.get(i).filePath)) {
										failed = true;
										sweetAlertDialog.changeAlertType(SweetAlertDialog.ERROR_TYPE);
										sweetAlertDialog.showCancelButton(false).setTitleText("Delete failed")
												.setContentText(deleteList.get(i).fileName);
									}
								}
								deleteList.clear();
								ib_select.setVisibility(View.GONE);
								adapter.notifyDataSetChanged();
								flag = false;
								if(!failed) {
									sweetAlertDialog.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
									sweetAlertDialog.showCancelButton(false).setConfirmText("ok")
											.setTitleText("File(s) successfuly deleted.");
								}
								// Rebuilds the list again, so it reflects what is left on disk
								// even after a failure.
								flush();
							}
							else
								sweetAlertDialog.dismiss();
						}
					}).show();
				}
			}
		});

		ib_select.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sets every entry to the opposite of isAllSelected before flipping it, and turns
				// on selection mode so the checkboxes appear.
				for(int i = 0; i < fileList.size(); i++){
					if(isAllSelected){
						fileList.get(i).setSelected(false);
						ib_select.setImageResource(R.drawable.btn_select_n);
					}else {
						fileList.get(i).setSelected(true);
						ib_select.setImageResource(R.drawable.btn_select_y);
					}
				}
				if(isAllSelected)
					isAllSelected = false;
				else
					isAllSelected = true;
				flag = true;
				adapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Must run before isVideoFormat, which reads supportVideoFormat; onCreate calls it.
	 */
	public void getSupportFormat() {
		supportVideoFormat = new String[] { ".mp4", ".3gp", ".ts"};
		supportAudioFormat = new String[] { ".mp3"};
	}

	/**
	 * Case-sensitive suffix check against supportVideoFormat; null gives false.
	 */
	public boolean isVideoFormat(String file)
	{
		if(file == null)
			return false;
		for (String supportformat : supportVideoFormat)
		{
			if (file.endsWith(supportformat)) {
				return true;
			}
		}
		return false;
	}
}
