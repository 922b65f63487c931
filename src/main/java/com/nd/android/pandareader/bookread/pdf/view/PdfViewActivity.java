/*
 * Opens a PDF file named by the intent and shows one page at a time as a bitmap, with a page label
 * between previous and next buttons. The static helpers start the viewer either directly or from a
 * confirm dialog. onCreate builds the views, opens the file descriptor and then the renderer, and
 * draws the start page. After that, only showPage changes the page, and onDestroy closes the
 * renderer and then the descriptor.
 */
package com.nd.android.pandareader.bookread.pdf.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.common.widget.dialog.DialogBuilder;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.android.pandareaderlib.util.Logger;

import java.io.File;
import java.io.IOException;

/**
 * Shows a PDF one page at a time (the platform's PdfRenderer), with buttons for the previous and
 * next page. Extras: "absolutePath" the file, "page" the page to start at (from 0).
 */
public class PdfViewActivity extends Activity {
	/**
	 * Null until onCreate opens the file; showPage does nothing while it is null.
	 */
	private PdfRenderer renderer;
	private ParcelFileDescriptor descriptor;
	/**
	 * Starts as the "page" extra; showPage changes it only for an index in range.
	 */
	private int page;
	private ImageView pageView;
	private TextView pageLabel;

	/** Opens the PDF at page (from 0). */
	public static void open(Activity activity, String path, int page) {
		Intent intent = new Intent(activity, PdfViewActivity.class);
		intent.putExtra("absolutePath", path);
		intent.putExtra("page", page);
		activity.startActivity(intent);
	}

	/** Asks to go on reading the PDF at page (from 0); OK opens it there. */
	public static Dialog createReadDialog(final Activity activity, final String path, final int page) {
		// The message shows page + 1, so page 0 reads as page 1; OK dismisses the dialog before
		// starting the viewer at the 0-based page, and Cancel has no listener, so it only closes
		// the dialog.
		return new DialogBuilder(activity).setTitle(new File(path).getName())
				.setMessage(activity.getString(R.string.shelf_pdf_open_at, Integer.valueOf(page + 1)))
				.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						open(activity, path, page);
					}
				}).setNegativeButton(R.string.cancel, null).create();
	}

	/** Offers the PDF plug-in; the listener hears the answer. */
	public static Dialog createDownloadDialog(Activity activity, DialogInterface.OnClickListener listener) {
		// OK and Cancel both get the same listener.
		return new DialogBuilder(activity).setMessage(R.string.shelf_pdf_plugin_hint)
				.setPositiveButton(R.string.OK, listener).setNegativeButton(R.string.cancel, listener).create();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String path = getIntent().getStringExtra("absolutePath");
		page = getIntent().getIntExtra("page", 0);

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		pageView = new ImageView(this);
		pageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// Full width and height 0 with weight 1, so the page image takes all the height the button
		// bar leaves over.
		root.addView(pageView, new LinearLayout.LayoutParams(-1, 0, 1.0F));
		LinearLayout bar = new LinearLayout(this);
		bar.setGravity(Gravity.CENTER);
		Button previous = new Button(this);
		previous.setText("<");
		pageLabel = new TextView(this);
		pageLabel.setPadding(24, 0, 24, 0);
		Button next = new Button(this);
		next.setText(">");
		bar.addView(previous);
		bar.addView(pageLabel);
		bar.addView(next);
		root.addView(bar, new LinearLayout.LayoutParams(-1, -2));
		setContentView(root);
		// Each button reads page when it is clicked, so it steps from the page shown last.
		previous.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showPage(page - 1);
			}
		});
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showPage(page + 1);
			}
		});

		// A missing path extra makes new File throw too; any failure logs, shows a toast and
		// finishes, and the return stops the first page from being drawn.
		try {
			descriptor = ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
			renderer = new PdfRenderer(descriptor);
		} catch (Exception e) {
			Logger.error(e);
			ToastUtil.show(R.string.edit_name_failed_for_error_name);
			finish();
			return;
		}
		showPage(page);
	}

	private void showPage(int index) {
		// An index out of range, such as -1 from the first page's < button or the page count from
		// the last page's > button, leaves page and the view unchanged.
		if (renderer == null || index < 0 || index >= renderer.getPageCount()) {
			return;
		}
		page = index;
		PdfRenderer.Page pdfPage = renderer.openPage(index);
		// The bitmap fills the screen width and keeps the page's aspect ratio: a 612 x 792 page on
		// a 1080-pixel-wide screen gives 1080 * 792 / 612 = 1397 rows, and the Math.max calls keep
		// both sizes at least 1.
		int width = Math.max(1, getResources().getDisplayMetrics().widthPixels);
		int height = Math.max(1, width * pdfPage.getHeight() / Math.max(1, pdfPage.getWidth()));
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// The renderer draws only the page content, so the bitmap is filled white first to give
		// the page its background.
		bitmap.eraseColor(Color.WHITE);
		pdfPage.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
		// PdfRenderer allows only one open page at a time, so the page must be closed before the
		// next openPage.
		pdfPage.close();
		pageView.setImageBitmap(bitmap);
		// The label takes the 1-based page and the page count.
		pageLabel.setText(getString(R.string.shelf_pdf_page, Integer.valueOf(index + 1), Integer.valueOf(renderer.getPageCount())));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The renderer is closed before its descriptor.
		if (renderer != null) {
			renderer.close();
		}
		if (descriptor != null) {
			try {
				descriptor.close();
			} catch (IOException e) {
				Logger.error(e);
			}
		}
	}
}
