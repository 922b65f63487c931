/*
 * Shows a book's synopsis in a narrowed, title-less window with cover, name, author, a type label,
 * an optional introduction, a link, and OK and cancel buttons. The book is loaded from the path in
 * the "internal_bookpath" extra, and the activity closes at once if it cannot be loaded. Clicks on
 * the link and buttons go to a shared SynopsisClickListener, which reads the url view's tag and
 * bookInfo directly. A press outside the panel closes the window, and open and close transitions
 * are disabled.
 */
package com.nd.android.pandareader.bookshelf.synopsis;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.AppConfig;
import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.bookread.info.BookInfo;
import com.nd.android.pandareader.bookread.info.BookInfoLoader;
import com.nd.android.pandareader.bookshelf.BookCoverCache;
import com.nd.android.pandareader.common.CommonUtils;
import com.nd.android.pandareader.zone.ndaction.NdActionRouter;
import com.nd.android.pandareader_rmjdmm.R;

public class SynopsisActivity extends BaseActivity {
	private String bookPath;
	/**
	 * Package-visible, like url, so SynopsisClickListener can read the book key, its action URL
	 * and the link stored as the url view's tag.
	 */
	BookInfo bookInfo;

	TextView url;
	private View panel;
	/**
	 * One listener serves the panel, the link and both buttons; it acts only on the link and
	 * button ids, so a click on the panel does nothing there.
	 */
	private View.OnClickListener clickListener = new SynopsisClickListener(this);

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// A press whose coordinates fall outside the panel's left, right, top or bottom edge
		// finishes the activity and consumes the event; all other events are dispatched normally.
		if (ev.getAction()==MotionEvent.ACTION_DOWN
				&& (ev.getX()<panel.getLeft() ||
						ev.getX() > panel.getRight() ||
						ev.getY() < panel.getTop() ||
						ev.getY() > panel.getBottom() )) {
			finish();
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void enterAnimation() {
		overridePendingTransition(0, 0);
	}

	@Override
	protected void exitAnimation() {
		overridePendingTransition(0, 0);
	}

	@Override
	public void finish() {
		super.finish();
	}

	private ImageView cover;
	private TextView name;
	private TextView author;
	private TextView type;
	private View lineTop;
	private View panelContent;
	private TextView content;
	private Button okButton;
	private Button cancelButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.layout_synopsis);
		Display d = this.getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams p = this.getWindow().getAttributes();
		// With a 1080-pixel-wide display this gives 918, since the product is cast down to an int.
		p.width = (int)(d.getWidth()*0.85f);    //宽度设置为屏幕的0.85
		this.getWindow().setAttributes(p);

		bookPath = this.getIntent().getStringExtra("internal_bookpath");
		bookInfo = BookInfoLoader.load(bookPath);
		if (bookInfo == null) {
			finish();
			return;
		}

		// Passes the book's action URL to the router with type 1 as soon as the book loads; the OK
		// button later passes the same URL with type 0.
		NdActionRouter.forActivity(SynopsisActivity.this).handleUrlWithType(bookInfo.getUrl(), 1);

		panel = findViewById(R.id.panel_contain);
		panel.setFocusable(true);
		panel.setOnClickListener(clickListener);
		// Returning true from this listener skips the panel's own touch handling, so touches do
		// not reach its click listener.
		panel.setOnTouchListener(new SynopsisTouchListener(this));//屏蔽点击事件的穿透


		cover = (ImageView)findViewById(R.id.cover);
		Bitmap bm = BookCoverCache.getInstance().getCover(bookPath);
		cover.setImageBitmap(bm);

		name = (TextView)findViewById(R.id.name);
		name.setMaxLines(2);
		name.setEllipsize(TextUtils.TruncateAt.END);
		name.setText(bookInfo.getName());

		author = (TextView)findViewById(R.id.author);
		author.setText(bookInfo.getAuthor());

		type = (TextView)findViewById(R.id.type);
		// The type defaults to 5 when it is missing or not all digits, e.g. "8" parses to 8 but ""
		// or "8a" stays 5; a numeric type other than 5, 6, 8 or 11 leaves the label null.
		int bookType = 5;
		if( !TextUtils.isEmpty(bookInfo.getType()) && TextUtils.isDigitsOnly(bookInfo.getType()) ){
			bookType = Integer.parseInt(bookInfo.getType());
		}
		String typeLabel = null;
		switch(bookType) {
			case 5:
				typeLabel = ApplicationInit.appContext.getString(R.string.label_novel);
				break;
			case 6:
				typeLabel = ApplicationInit.appContext.getString(R.string.label_magazine);
				break;
			case 8:
				typeLabel = ApplicationInit.appContext.getString(R.string.label_book);
				break;
			case 11:
				typeLabel = ApplicationInit.appContext.getString(R.string.label_cartoon);
				break;
		}
		type.setText(typeLabel);

		url = (TextView)findViewById(R.id.url);
		url.setOnClickListener(clickListener);
		final String bookId = bookInfo.getId();
		StringBuffer urlSb = null;
		switch(bookType) {
			case 11:
				urlSb = new StringBuffer(CommonUtils.buildUrl(AppConfig.cartoonUrl));
				urlSb.append("&id=").append(bookId);
				break;
			case 8:
				urlSb = new StringBuffer(CommonUtils.buildUrl(AppConfig.bookUrl));
				urlSb.append("&id=").append(bookId);
				break;
			case 6:
				urlSb = new StringBuffer(CommonUtils.buildUrl(AppConfig.magazineUrl));
				urlSb.append("&id=").append(bookId);
				break;
			case 5:
				urlSb = new StringBuffer(CommonUtils.buildUrl(AppConfig.novelUrl));
				urlSb.append("&id=").append(bookId);
				break;
		}
		// For an unmatched type no link is built and the tag is null, so tapping the url view
		// leaves the window open.
		url.setTag(urlSb != null ? urlSb.toString() : null);

		lineTop = findViewById(R.id.line_top);
		// The divider and the introduction panel start hidden and are shown only when the book has
		// a non-empty introduction.
		lineTop.setVisibility(View.GONE);
		panelContent = findViewById(R.id.panel_content);
		panelContent.setVisibility(View.GONE);
		content = (TextView)findViewById(R.id.content);
		content.setMovementMethod(ScrollingMovementMethod.getInstance());
		if( !TextUtils.isEmpty(bookInfo.getIntroduction()) ){
			content.setText(bookInfo.getIntroduction());
			lineTop.setVisibility(View.VISIBLE);
			panelContent.setVisibility(View.VISIBLE);
		}

		okButton = (Button)findViewById(R.id.btn_ok);
		okButton.setText(R.string.synopsis_btn_ok);
		okButton.setOnClickListener(clickListener);

		cancelButton = (Button)findViewById(R.id.btn_cancel);
		cancelButton.setText(R.string.synopsis_btn_cancel);
		cancelButton.setOnClickListener(clickListener);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

}
