/*
 * Reacts to download-service events for the typeface screen by matching each event title against
 * label_typeface + "_" + a font's file name. Progress updates the matching on-screen row and
 * FontDataService's stored progress. Completion looks up the stored DownloadData by key and hands
 * it to TypefaceActivity.startFontDownload. The other events do nothing, and asBinder returns
 * null.
 */
package com.nd.android.pandareader.setting.color;

import android.os.IBinder;
import android.view.View;
import android.widget.ProgressBar;

import java.util.List;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.bookread.ndb.data.MagazineStore;
import com.nd.android.pandareader.download.DownloadData;
import com.nd.android.pandareader.download.DownloadStateListener;
import com.nd.android.pandareader_rmjdmm.R;

/**
 * Download callbacks for typeface rows, only for type 12: progress moves the row's bar, and a
 * finished download is installed.
 */
final class TypefaceDownloadListener implements DownloadStateListener {

	TypefaceDownloadListener(TypefaceActivity activity) {
		this.activity = activity;
	}

	final TypefaceActivity activity;

	@Override
	public final void onStart(int type, String title) {

	}

	@Override
	public final void onProgress(int type, String title, int percent) {
		// Progress for other download types is ignored, as is progress that arrives before the
		// adapter has a list.
		if(type != 12 || activity.adapter == null || activity.adapter.getTypefaces() == null) return;//更新进度条进度
		// Percent is divided by 10 and truncated, so 75 becomes 7 and 100 becomes 10.
		int progress = (int) (percent / 10f);
		for(int i = 0, size = activity.adapter.getTypefaces().size(); i < size; i++){
			String downloadTitle = activity.getString(R.string.label_typeface)+"_"+activity.adapter.getTypefaceAt(i).getDownloadUrl();
			if(downloadTitle.equals(title)){
				// Row ids equal list positions, so only rows currently on screen are found.
				// FontDataService.updateProgress runs only when the row is found.
				View itemView = activity.findViewById((int) activity.adapter.getItemId(i));
				if(itemView != null){
					// The row is disabled and both buttons are hidden while the progress panel is
					// shown.
					itemView.setEnabled(false);
					View button = itemView.findViewById(R.id.btn_typeface_install);
					button.setVisibility(View.GONE);
					itemView.findViewById(R.id.btn_typeface_use).setVisibility(View.GONE);
					itemView.findViewById(R.id.panel_pgb).setVisibility(View.VISIBLE);
					ProgressBar progressBar = (ProgressBar) itemView.findViewById(R.id.typeface_install_pgb);
					progressBar.setProgress(progress);
					FontDataService.updateProgress(i, progress);
				}
			}
		}
	}

	@Override
	public final void onComplete(int type, String title) {
		if (type != 12) return;
		// A finished font archive is unpacked into the font folder.
		List downloads = MagazineStore.getAllDownloads(ApplicationInit.appContext);
		// Finds the download record whose key equals the event title. A null title or a null list
		// matches nothing, and only the first match is installed.
		for (int i = 0; downloads != null && i < downloads.size(); i++) {
			if (title != null && title.equals(((DownloadData) downloads.get(i)).getKey())) {
				activity.startFontDownload((DownloadData) downloads.get(i));
				return;
			}
		}
	}
	
	@Override
	public final void onCancel(int type, String title) {
		
	}

	@Override
	public final void onFail(int type, String title) {
		
	}

	@Override
	public final void onPause(int type, String title) {

	}

	@Override
	public final void onAttach() {

	}

	@Override
	public final void onSize(int type, String title, long totalSize) {

	}

	@Override
	public final void onSpeed(int type, String title, long speed, long lessTime) {

	}

	@Override
	public final IBinder asBinder() {
		return null;
	}

}
