/*
 * Shows a paged magazine document in an Android activity. onCreate builds three thumbnail page
 * views (left, centre, right) plus image, text, mixed-content, whole-page and ad layers inside a
 * LayerManager, then posts message 2 so that startInit can measure the layout once it exists.
 * Touches and keys mostly route into handleMenuAction, which turns whole pages through requestTurn
 * and startEffect, or steps through a page's content objects with navigateNext and
 * navigatePrevious. A stack of PageContent mirrors how deep the reader has opened, and openLayer,
 * popLayer and refreshLayers keep that stack and the visible layer in step. Screen and layout
 * geometry is shared through the static NdbCache, and saveProgress writes the reading position to
 * the magazine store and the favourites table.
 */
package com.nd.android.pandareader.bookread.ndb;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nd.android.pandareader.ActivityType;
import com.nd.android.pandareader.bookread.ndb.data.EffectSettings;
import com.nd.android.pandareader.bookread.ndb.data.MagazineStore;
import com.nd.android.pandareader.bookread.ndb.effect.EffectListener;
import com.nd.android.pandareader.bookread.ndb.effect.EffectView;
import com.nd.android.pandareader.bookread.ndb.effect.PageEffect;
import com.nd.android.pandareader.bookread.ndb.effect.curl.CurlEffect;
import com.nd.android.pandareader.bookread.ndb.effect.flip.FlipEffect;
import com.nd.android.pandareader.bookread.ndb.effect.geometry.TouchPoint;
import com.nd.android.pandareader.bookread.ndb.util.LayerManager;
import com.nd.android.pandareader.bookread.ndb.util.PageAnimations;
import com.nd.android.pandareader.bookread.ndb.helper.TouchHelper;
import com.nd.android.pandareader.bookread.ndb.view.AdView;
import com.nd.android.pandareader.bookread.ndb.view.BaseLayerView;
import com.nd.android.pandareader.bookread.ndb.view.CatalogueView;
import com.nd.android.pandareader.bookread.ndb.view.ComposeLayerView;
import com.nd.android.pandareader.bookread.ndb.view.ImageLayerView;
import com.nd.android.pandareader.bookread.ndb.view.TextLayerView;
import com.nd.android.pandareader.bookread.ndb.view.ThumbImageView;
import com.nd.android.pandareader.bookread.ndb.view.WholeModeView;
import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.common.view.SeekBarHelper;
import com.nd.android.pandareader.favorite.FavoriteDao;
import com.nd.android.pandareader.favorite.model.FavoriteRecord;
import com.nd.android.pandareader.misc.AppUtils;
import com.nd.android.pandareader.misc.skin.SkinManager;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.android.pandareaderlib.parser.ndb.MobileKeyProvider;
import com.nd.android.pandareaderlib.parser.ndb.PageListener;
import com.nd.android.pandareaderlib.parser.ndb.ViewSnapshot;
import com.nd.android.pandareaderlib.parser.ndb.layer.ComposeLayer;
import com.nd.android.pandareaderlib.parser.ndb.item.CompressedText;
import com.nd.android.pandareaderlib.parser.ndb.item.PictureBlock;
import com.nd.android.pandareaderlib.parser.ndb.item.MagazineRecord;
import com.nd.android.pandareaderlib.parser.ndb.item.PageAction;
import com.nd.android.pandareaderlib.parser.ndb.item.PageContent;
import com.nd.android.pandareaderlib.parser.ndb.item.PageLoader;
import com.nd.android.pandareaderlib.util.Logger;
import android.text.TextUtils;
import com.nd.android.pandareader.favorite.BookMarkAddDiaActivity;

import java.io.IOException;
import java.util.Stack;

/**
 * Uses members it does not declare here, such as menuMode, viewSettings, effectSettings,
 * titleLayout, menuLayout and the menu animations, which it inherits from MagazineViewActivity.
 */
public class MagazineActivity extends MagazineViewActivity {
	// 杂志容器
	private ViewGroup mainLayout;
	// 底部工具条
	private ViewGroup toolbarLayout;

	// 文档对象
	MobileKeyProvider document;
	// 页面侦听器
	private PageListener pageListener;
	// 视图管理器
	LayerManager layerManager;
	// 图片层
	private ImageLayerView imageLayer;
	// 文本层
	private TextLayerView textLayer;
	// 合成层
	private ComposeLayerView composeLayer;

	// 图层访问栈
	private Stack layerStack;

	// 翻页特效侦听器
	private EffectListener effectListener;

	// 翻页特效显示器
	private EffectView effectView;

	// 广告视图
	private AdView adView;

	// 图层进入动画
	private Animation layerEntryAnimation;

	// 消息处理器
	Handler handler;

	/**
	 * Direction of the turn that settleThumbs still has to apply: navigatePrevious sets 1,
	 * navigateNext sets 2 and gotoPage sets 3, and settleThumbs resets it to 0 after acting on it.
	 */
	private byte turnDirection = 0; // 待翻的页面

	/**
	 * Holds the three ThumbImageViews; onCreate moves the left one to x = -screenWidth and the
	 * right one to x = +screenWidth, so only the centre one is on screen.
	 */
	AbsoluteLayout thumbLayout; // 缩略图漫游面板
	/**
	 * settleThumbs rotates thumbnail contents only while this is true, and sets it back to true
	 * afterwards.
	 */
	boolean thumbsInPlace = true; // 翻页后缩略图是否已经归位
	/**
	 * While true, the previous and next toolbar buttons are disabled and actions 4 and 5 close the
	 * top layer instead of turning. popLayer, gotoPage and action 9 clear it.
	 */
	boolean paused = false;
	/**
	 * -1 means no pending jump. navigateNext stores 0 and navigatePrevious stores
	 * Integer.MAX_VALUE when stepping past the last or first object of a page; applyPendingJump
	 * passes the value to document.getPageAction and resets it to -1.
	 */
	private int pendingPage = -1; // 待跳转的页码

	/**
	 * Built once in loadDocument at ThumbAdapter's size, handed to the jump gallery in action 8,
	 * and recycled in finish.
	 */
	private Drawable thumbDrawables[] = null; // 缩略图列表

	boolean dirty = false;
	boolean reserved = false;
	/**
	 * Set to the current page whenever action 8 opens the jump panel.
	 */
	int jumpTargetPage = -1; // 跳转到的目标页码

	ThumbImageView centerThumb; // 当前页缩略图
	ThumbImageView leftThumb; // 前一页缩略图
	ThumbImageView rightThumb; // 后一页缩略图

	WholeModeView wholeModeView; // 单面展开视图

	/**
	 * Set when navigateNext or navigatePrevious starts an animated slide, and cleared in
	 * openLayer's no-animation branch; while set, both navigation methods return at once.
	 */
	boolean flipping; // 翻页过程中标志
	/**
	 * Set only after effectView.start succeeds. While it is true, startEffect returns at once and
	 * requestTurn finishes the running effect instead of starting another.
	 */
	boolean effectRunning; // 翻页特效标志

	private Toast toast;

	private TextView statusView;
	TextView previousButton;
	TextView nextButton;

	private CatalogueView catalogueView; // 目录视图

	// 允许分发翻页请求
	private volatile boolean dispatching = true;

	/**
	 * Checks run in a fixed order: an open overlay, then the top menu, then the jump panel, each
	 * consuming the touch. Only when the thumbnail layer is on screen are gestures fed to
	 * TouchHelper; in every other case the event is left to the layer views.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (dismissOverlay()) {
			return false;
		} else if (menuMode == 1) { // 关闭顶部工具条
			hideMenu();
			return true;
		} else if (findViewById(R.id.jumpLayout).getVisibility() == View.VISIBLE
				&& layerManager.isShowing(imageLayer)) {
			findViewById(R.id.jumpLayout).setVisibility(View.GONE);
			if (layerManager.isShowing(wholeModeView) && wholeModeView != null) {
				wholeModeView.setOverlay(null);
			}
			return true;
		}
		if (!layerManager.isShowing(thumbLayout)) {
			return false;
		}

		TouchHelper.onTouch(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_MOVE:
			// A horizontal fling acts like a key press: a leftward fling turns forward and a
			// rightward fling turns back, and TouchHelper is reset first so the same gesture
			// cannot fire twice.
			if (TouchHelper.isFling()) { // 模拟键盘操作
				if (TouchHelper.isDirection(View.FOCUS_LEFT)) {
					TouchHelper.reset();
					turnPage(false);
				} else if (TouchHelper.isDirection(View.FOCUS_RIGHT)) {
					TouchHelper.reset();
					turnPage(true);
				}
			} else if (TouchHelper.isClick()) {
				// If the centre thumb is not at x = 0, turnDirection is forced to 0, so
				// settleThumbs loads nothing and only requests a new layout.
				if (((AbsoluteLayout.LayoutParams) centerThumb
						.getLayoutParams()).x != 0) {
					turnDirection = 0;
					settleThumbs();
				}
				// The tap is converted to thumbLayout coordinates using the screen offset that
				// startInit stored; only a hit-test result of 0 falls through to the screen-third
				// check below.
				int effectType = centerThumb.hitTest(new TouchPoint(event.getX()
						- NdbCache.layoutLocation[0], event.getY()
						- NdbCache.layoutLocation[1]));
				if (effectType == 0) {
					// The screen is split into thirds: with a width of 720, a tap at x > 480 runs
					// action 5 (next unit), x < 240 runs action 4 (previous unit), and anything
					// between opens the top menu.
					int width = getResources().getDisplayMetrics().widthPixels; // 点击区域大小
					if (event.getX() > width * 2 / 3) { // 进入下一单元操作
						TouchHelper.reset();
						handleMenuAction(5);
					} else if (event.getX() < width / 3) { // 返回上一单元操作
						TouchHelper.reset();
						handleMenuAction(4);
					} else { // 同步显示顶部工具条
						showMenu();
					}
				}
			}
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * Picture and mixed layers share the preloaded layerEntryAnimation, text layers load a fresh
	 * animation on each call, and any other type gets null, which showLayerView treats as no
	 * animation.
	 */
	private Animation getImageLayerAnimation(PageContent layer) {
		Animation animation = null;
		if (layer instanceof PictureBlock || layer instanceof ComposeLayer) {
			animation = layerEntryAnimation;
		} else if (layer instanceof CompressedText) {
			animation = AnimationUtils.loadAnimation(this,
					R.anim.text_layer_entry);
		}
		return animation;
	}

	// effectDir: DIRECTION_NEXT 为下一页, DIRECTION_PREVIOUS 为上一页
	private synchronized void startEffect(int effectNum, int effectDir) {
		try {
			if (effectRunning) {
				return;
			}

			int effect = effectSettings.getEffectType();
			if (effect == 0) {
				if (effectDir == PageEffect.DIRECTION_NEXT) {
					gotoPage(document.pageIndex + 1);
				} else if (effectDir == PageEffect.DIRECTION_PREVIOUS) {
					gotoPage(document.pageIndex - 1);
				}
			} else {
				PageEffect ve;
				if (effect == 1) {
					ve = new CurlEffect();
				} else if (effect == 4) {
					ve = new FlipEffect();
				} else {
					ve = new PageEffect();
				}
				try {
					ve.setCurrentPage(ViewSnapshot.capture(centerThumb));
					if (effectDir == PageEffect.DIRECTION_NEXT) {
						ve.setNextPage(ViewSnapshot.capture(rightThumb));
					} else if (effectDir == PageEffect.DIRECTION_PREVIOUS) {
						ve.setPreviousPage(ViewSnapshot.capture(leftThumb));
					}
					ve.prepare(this);
				} catch (Throwable e) {
					System.gc(); // 内存溢出错误，自动关闭特效
					if (effectSettings.getEffectType() != 0) {
						effectSettings.setEffectType(0);
						ToastUtil.show(R.string.hint_close_zine_effect);
					}
					if (effectDir == PageEffect.DIRECTION_NEXT) {
						gotoPage(document.pageIndex + 1);
					} else if (effectDir == PageEffect.DIRECTION_PREVIOUS) {
						gotoPage(document.pageIndex - 1);
					}
					return;
				}
				// In full screen the effect area grows by 25 pixels at top and bottom: a thumb
				// layout whose top is at y = 75 gives a top of 50, and a remaining height of 120
				// below it gives a bottom of 145.
				ve.setTop(NdbCache.layoutLocation[1] - (effectSettings.isFullScreen() ? 25 : 0));
				ve.setBottom(NdbCache.layoutLocation[2] + (effectSettings.isFullScreen() ? 25 : 0));
				ve.setWidth(NdbCache.screenWidth);
				ve.setHeight(NdbCache.screenHeight);
				ve.setMode(effectNum);
				ve.setDirection(effectDir);
				effectView.setGloss(effectSettings.getGloss());
				if (effectListener == null) {
					effectListener = new PageFlipListener(this);
				}
				// Once the effect has started, the document is advanced at once with mode 2 (no
				// slide), so the effect view draws over a page that is already in place
				// underneath.
				if (effectView.start(effect, ve, effectListener)) { // 启动翻页特效
					effectRunning = true;
					if (effectDir == PageEffect.DIRECTION_NEXT) {
						navigateNext(2);
					} else if (effectDir == PageEffect.DIRECTION_PREVIOUS) {
						navigatePrevious(2);
					}
					effectView.setMode(effectNum);
					effectView.setVisibility(View.VISIBLE);
				}
			}
		} catch (Exception e) {
			System.gc(); // 内存溢出错误，自动关闭特效
			if (effectSettings.getEffectType() != 0) {
				effectSettings.setEffectType(0);
				ToastUtil.show(R.string.hint_close_zine_effect);
			}
			if (effectDir == PageEffect.DIRECTION_NEXT) {
				gotoPage(document.pageIndex + 1);
			} else if (effectDir == PageEffect.DIRECTION_PREVIOUS) {
				gotoPage(document.pageIndex - 1);
			}
		}
	}

	/**
	 * Adds to the item's current AbsoluteLayout x rather than setting it, so repeated calls
	 * accumulate; the parent must then re-layout for the move to show.
	 */
	private static void offsetView(View parent, View item, int offset) {
		AbsoluteLayout.LayoutParams position = (AbsoluteLayout.LayoutParams) item
				.getLayoutParams();
		position.x += offset;
		parent.requestLayout();
	}

	/**
	 * The thumbnail and whole-page views hide every layer first. The image layer replaces the top
	 * layer except when paused over a mixed layer, in which case it opens above it; text and mixed
	 * layers always replace the top layer.
	 */
	private void showLayer(ViewGroup targetLayer) {
		if (targetLayer == thumbLayout) {
			layerManager.hideAll();
			thumbLayout.setVisibility(View.VISIBLE);
		} else if (targetLayer == wholeModeView) {
			layerManager.hideAll();
			wholeModeView.setVisibility(View.VISIBLE);
		} else if (targetLayer == imageLayer) {
			if (!paused || !layerManager.isShowing(composeLayer)) {
				layerManager.hideTop();
			}
			layerManager.show(targetLayer);
		} else if (targetLayer == textLayer) {
			layerManager.hideTop();
			layerManager.show(targetLayer);
		} else if (targetLayer == composeLayer) {
			layerManager.hideTop();
			layerManager.show(targetLayer);
		}
		layerManager.refresh();
		updateToolbar();
	}

	/**
	 * Pushes the content onto layerStack before showing the view, so the stack depth matches the
	 * layer that is visible. onLayerShown gets true when the previous top view was not one of the
	 * three content layers, that is when coming from the thumbnails, the whole-page view or the
	 * ad.
	 */
	private void showLayerView(BaseLayerView view, PageContent layer,
			Animation item) throws IOException {
		view.load(layer, document.hasNextObject(), document.hasNextPage());
		layerStack.push(layer);
		View target = layerManager.getTopView();
		if (target != view) {
			showLayer(view);
		} else {
			updateToolbar();
		}
		if (item != null) {
			try {
				// The content is prepared from the document reader only when it is animated; an
				// IOException here is ignored and the animation still starts.
				layer.prepare(document.getReader());
			} catch (IOException e) {
			}
			view.getContentView().startAnimation(item);
		}
		view.onLayerShown(target != imageLayer && target != textLayer
				&& target != composeLayer);
	}

	/**
	 * Three cases. A content object with data opens in the layer view that matches its type. A
	 * page (PageLoader) or null with an animation slides the thumbnails. Without an animation the
	 * thumbnails are settled and shown at once, flipping is cleared and any pending jump is
	 * applied.
	 */
	void openLayer(PageContent targetLayer, Animation item) {
		if (targetLayer != null && !(targetLayer instanceof PageLoader)) {
			try {
				if (targetLayer.getData() != null) {
					if (targetLayer instanceof PictureBlock) { // 图片层
						showLayerView(imageLayer, targetLayer, item);
					} else if (targetLayer instanceof CompressedText) { // 文字层
						showLayerView(textLayer, targetLayer, item);
					} else if (targetLayer instanceof ComposeLayer) { // 图文混排
						showLayerView(composeLayer, targetLayer, item);
					}
				}
			} catch (IOException e) {
				// An IOException is reported as a missing file; any other failure while loading is
				// reported as a format error. Both are logged and leave the current layer as it
				// was.
				Toast.makeText(getApplicationContext(), R.string.file_not_exist, Toast.LENGTH_SHORT)
						.show();
				Logger.error(e);
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), R.string.fileFormatError, Toast.LENGTH_SHORT)
						.show();
				Logger.error(e);
			}
		} else if (item != null) {
			viewSettings.isWholeMode();
			// ThumbAnimationListener receives the end of the centre slide. The neighbour that is
			// coming in slides the same screen width in the same direction and keeps its end
			// position through fillAfter, so no gap shows before the thumbnails are settled.
			item.setAnimationListener(new ThumbAnimationListener(this));
			item.setFillEnabled(false);
			centerThumb.startAnimation(item);
			if (turnDirection == 2) {
				Animation slide = PageAnimations.slide(-NdbCache.screenWidth);
				slide.setFillAfter(true);
				rightThumb.startAnimation(slide);
			} else if (turnDirection == 1) {
				Animation slide = PageAnimations.slide(NdbCache.screenWidth);
				slide.setFillAfter(true);
				leftThumb.startAnimation(slide);
			}
		} else {
			settleThumbs();
			showThumbs();
			if (viewSettings.isWholeMode()) {
				refreshLayers();
			}
			flipping = false;
			applyPendingJump();
		}
	}

	// 关闭当前图层
	private boolean popLayer() {
		try {
			layerManager.hideTop();
			if (layerStack.size() > 1) {
				layerStack.pop();
			}
			paused = false;
			if (layerManager.isShowing(thumbLayout)) {
				centerThumb.restoreState(document.getThumbState());
			}
			mainLayout.requestLayout();
		} finally {
			updateToolbar();
		}
		return true;
	}

	/**
	 * Returns pageIndex / pageCount, except on the last page, which reports 1.0 so that a finished
	 * magazine shows full progress. For example, with 20 pages, index 5 gives 0.25 and index 19
	 * gives 1.0; with one page, index 0 gives 1.0.
	 */
	private float getProgressRatio() {
		return document.pageIndex < document.getPageCount() - 1
				? document.pageIndex / (float) document.getPageCount() : 1.0f;
	}

	/**
	 * A link that resolves to a whole page becomes a gotoPage to its target page; any other target
	 * opens as a content layer with the entry animation for its type. An unresolved link is only
	 * logged.
	 */
	void openLink(PageAction link) {
		PageContent navTo = document.resolve(link);
		if (navTo == null) {
			Logger.error("not found layer. invalid ndb format");
		} else if (navTo instanceof PageLoader) {
			gotoPage(link.targetPage);
		} else {
			openLayer(navTo, getImageLayerAnimation(navTo));
		}
	}

	@Override
	protected final void closeActivity() {
		// Calls finish before clearing the static NdbCache, so the geometry stays available while
		// finish runs.
		finish();
		NdbCache.clear();
	}

	/**
	 * Reuses one Toast, cancelling it and replacing its text, so quick repeated presses show the
	 * latest message instead of queuing several.
	 */
	private void showToast(int text) {
		if (toast != null) {
			toast.cancel();
			toast.setText(text);
		} else {
			toast = Toast.makeText(this.getApplicationContext(), text,
					Toast.LENGTH_SHORT);
		}
		toast.show();
	}

	/**
	 * Each view takes the content of the one after it and the last is cleared. For example, (left,
	 * centre, right) leaves left with the old centre, centre with the old right and right empty,
	 * ready for settleThumbs to load the next page into it.
	 */
	private static void shiftThumbs(ThumbImageView... thumbs) {
		if (thumbs.length <= 0) {
			return;
		}
		for (int i = 0; i < thumbs.length - 1; ++i) {
			thumbs[i].takeContentFrom(thumbs[i + 1]);
		}
		thumbs[thumbs.length - 1].clearContent();
	}

	// 方式 0 带动画翻到下一页，2 不带动画
	private void navigateNext(int mode) {
		if (flipping) {
			return;
		}
		int layerCount = layerStack.size();
		PageContent top = (PageContent) layerStack.pop();
		if (layerCount == 1) {
			if (document.moveToNextPage()) {
				turnDirection = 2;
				Animation item;
				if (mode == 0) {
					item = PageAnimations.slide(-NdbCache.screenWidth);
					flipping = true;
				} else {
					item = null;
				}
				openLayer(document.getCurrentPage(), item);
			} else {
				layerStack.push(top);
			}
		} else if (layerCount == 2) {
			if (document.nextObject()) {
				PageContent previous = document.getCurrentObject();
				if (previous != null) {
					top.release();
					openLayer(previous, getImageLayerAnimation(previous));
				} else {
					layerStack.push(top);
				}
			} else {
				// Releases the content object before the page changes.
				top.release();
				if (document.moveToNextPage()) {
					pendingPage = 0;
					turnDirection = 2;
				} else {
					turnDirection = 0;
				}
				openLayer(document.getCurrentPage(), null);
			}
		} else {
			layerStack.push(top);
			popLayer();
		}
	}

	// 方式 0 带动画翻到上一页，2 不带动画
	private void navigatePrevious(int mode) {
		if (flipping) {
			return;
		}
		int layerCount = layerStack.size();
		PageContent top = (PageContent) layerStack.pop();
		if (layerCount == 1) {
			if (document.moveToPreviousPage()) {
				turnDirection = 1;
				Animation item;
				if (mode == 0) {
					item = PageAnimations.slide(+NdbCache.screenWidth);
					flipping = true;
				} else {
					item = null;
				}
				openLayer(document.getCurrentPage(), item);
			} else {
				layerStack.push(top);
			}
		} else if (layerCount == 2) {
			if (document.previousObject()) {
				PageContent previous = document.getCurrentObject();
				if (previous != null) {
					top.release();
					openLayer(previous, getImageLayerAnimation(previous));
				} else {
					layerStack.push(top);
				}
			} else {
				top.release();
				if (document.moveToPreviousPage()) {
					pendingPage = Integer.MAX_VALUE;
					turnDirection = 1;
				} else {
					turnDirection = 0;
				}
				openLayer(document.getCurrentPage(), null);
			}
		} else {
			layerStack.push(top);
			popLayer();
		}
	}

	/**
	 * Resets the stack to the current page alone and shows either the thumbnail layer or the
	 * whole-page view. If the whole-page load fails, a toast is shown and the previous view stays.
	 */
	final void refreshLayers() {
		layerStack.clear();
		layerStack.push(document.getCurrentPage());
		if (!document.isWholeMode()) { // 正常缩略图漫游模式
			showLayer(thumbLayout);
		} else {
			try {// 尝试打开单面展开模式
				wholeModeView.load(document.getCurrentPage(),
						document.hasNextPage());
				showLayer(wholeModeView);
			} catch (IOException e) {
				Toast.makeText(getApplicationContext(),
						R.string.file_not_exist, Toast.LENGTH_SHORT).show();
				Logger.error(e);
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(),
						R.string.fileFormatError, Toast.LENGTH_SHORT).show();
				Logger.error(e);
			}
		}
	}

	// direction: DIRECTION_NEXT 为下一页, DIRECTION_PREVIOUS 为上一页
	final void requestTurn(int direction) {
		if (!dispatching) {
			return;
		}
		if (refuseUnlicensed()) {
			return;
		}
		try {
			dispatching = false;
			boolean next = false;
			if (document != null && document.isReady()) {
				if (effectRunning) {
					effectView.finishEffect(); // 结束当前的动态效果
				} else {
					if (direction == PageEffect.DIRECTION_NEXT) {
						if (pendingPage >= 0 && document.isNextPending()) {
							navigateNext(2);
						} else {
							startEffect(PageEffect.MODE_RIGHT_EDGE, PageEffect.DIRECTION_NEXT); // 启动翻页效果
						}
					} else if (direction == PageEffect.DIRECTION_PREVIOUS) {
						if (pendingPage >= 0 && document.isPreviousPending()) {
							navigatePrevious(2);
						} else {
							startEffect(PageEffect.MODE_LEFT_EDGE, PageEffect.DIRECTION_PREVIOUS); // 启动翻页效果
						}
					}

					next = true;
				}
			}
			if (!next) { // 稍后重试
				handler.removeMessages(3);
				Message msg = handler.obtainMessage(3, direction);
				handler.sendMessageDelayed(msg, 50);
			}
		} catch (Exception e) {
			Logger.error(e);
		} finally {
			dispatching = true;
		}
	}

	/** A copy not licensed to this device shows no page: true, with the licence message. */
	private boolean refuseUnlicensed() {
		// A null document is not refused here; the message 6 sent otherwise carries the licence
		// text to the handler.
		if (document == null || document.isAuthorized(this)) {
			return false;
		}
		handler.sendMessage(handler.obtainMessage(6, getString(R.string.ndb_not_authorized)));
		return true;
	}

	/**
	 * Uses thumbLayout's screen position and size as the reference for touches and effects. A
	 * width of 0 means layout has not happened yet, so the thrown exception leads to another
	 * message 2 after 20 ms until it has.
	 */
	void startInit() {
		try {
			NdbCache.layoutLocation = new int[3];
			thumbLayout.getLocationOnScreen(NdbCache.layoutLocation);
			NdbCache.layoutWidth = thumbLayout.getWidth();
			NdbCache.layoutHeight = thumbLayout.getHeight();
			if (NdbCache.layoutWidth == 0) {
				throw new RuntimeException();
			}
			// 保存缩略图的位置和尺寸
			NdbCache.layoutBounds = new Rect(0, 0, NdbCache.layoutWidth, NdbCache.layoutHeight);
			Rect rc = new Rect(NdbCache.layoutBounds);
			// Keeps a 25-pixel margin on each side: a 720×1000 layout gives touch bounds of (25,
			// 25, 695, 975).
			rc.inset(25, 25);
			NdbCache.touchBounds = rc;
			// 计算缩略图下方剩余的高度
			NdbCache.layoutLocation[2] = NdbCache.screenHeight
					- (NdbCache.layoutLocation[1] + NdbCache.layoutHeight);
			new LayoutWaitThread(this).start();
		} catch (Exception e) {
			// 布局尚未完成，稍后重试
			handler.sendMessageDelayed(
					handler.obtainMessage(2), 20);
		}
	}

	/**
	 * A failing setPage is only logged, and the current page is displayed anyway. turnDirection 3
	 * makes settleThumbs reload both neighbours, and openLayer with a page and no animation
	 * settles and shows the thumbnails at once.
	 */
	final void gotoPage(int page) {
		if (refuseUnlicensed()) {
			return;
		}
		paused = false;
		try {
			document.setPage(page); // 这一步有可能抛出异常，视NDB文件的具体结构而定
		} catch (Exception e) {
			Logger.error(e);
		}
		PageLoader icon = document.getCurrentPage();
		centerThumb.load(icon);
		turnDirection = 3;
		openLayer(icon, null);
		// When the page has flag 3, the top layer is hidden once more, or twice when paused.
		if (icon.hasFlag((short) 3)) {
			if (paused) {
				layerManager.hideTop();
			}
			layerManager.hideTop();
			mainLayout.requestLayout();
		}
	}

	/**
	 * Fills all three thumbnails from the current page index and its neighbours, sets the title
	 * when a title bar exists, then hides the waiting screen.
	 */
	void populateContent() {
		centerThumb.load(document.getCurrentPage());
		leftThumb.load(document.getPage(document.pageIndex - 1));
		rightThumb.load(document.getPage(document.pageIndex + 1));
		if (viewSettings.isWholeMode()) {
			refreshLayers();
		}
		if (titleLayout != null) {
			TextView titleLabel = (TextView) findViewById(R.id.name_label);
			titleLabel.setText(document.getName());
		}
		// 更新底部工具条的状态
		updateToolbar();
		hideWaiting();
	}

	/**
	 * Labels depend on what is open. With the ad showing, they read previous page and back to
	 * shelf. With no content layer, they follow hasPreviousPage and hasNextPage, and a pending ad
	 * also counts as a next page. With one content layer, the object labels stay until there is no
	 * further object in that direction. Each button's tag stores whether it reads back to shelf,
	 * and the finally block applies labels and tags even if a check throws.
	 */
	final void updateToolbar() {
		if (statusView != null) {
			boolean questIcon = layerManager.isShowing(adView);
			statusView.setText(questIcon ? "" : document.getPageTitle());
			previousButton.setEnabled(!paused);
			nextButton.setEnabled(!paused);
			if (!paused) {
				int previousLabel = R.string.menu_previous_object;
				int nextLabel = R.string.menu_next_object;
				try {
					int layerCount = layerManager.getCount();
					if (questIcon) {
						previousLabel = R.string.menu_previous_page;
						nextLabel = R.string.menu_back_shelf;
					} else if (layerCount <= 1) {
						previousLabel = document.hasPreviousPage()
								? R.string.menu_previous_page
								: R.string.menu_back_shelf;
						nextLabel = document.hasNextPage() || adView.hasAd()
								? R.string.menu_next_page
								: R.string.menu_back_shelf;
					} else if (layerCount == 2) {
						if (!document.hasPreviousObject()) {
							previousLabel = document.hasPreviousPage()
									? R.string.menu_previous_page
									: R.string.menu_back_shelf;
						}
						if (!document.hasNextObject()) {
							nextLabel = document.hasNextPage() || adView.hasAd()
									? R.string.menu_next_page
									: R.string.menu_back_shelf;
						}
					}
				} finally {
					previousButton.setTag(previousLabel == R.string.menu_back_shelf);
					previousButton.setText(previousLabel);
					nextButton.setTag(nextLabel == R.string.menu_back_shelf);
					nextButton.setText(nextLabel);
				}
			}
		}
	}

	/**
	 * Past the last page, an available ad is shown as a layer instead of the last-page toast. The
	 * first-page and last-page toasts are suppressed while an effect is running.
	 */
	private void turnPage(boolean gotoNext) {
		if (document == null) {
			return;
		}
		if (gotoNext) {
			if (document.hasNextPage()) {
				requestTurn(PageEffect.DIRECTION_NEXT);
			} else if (adView.hasAd()) { // 最后一页之后显示广告
				layerManager.show(adView);
				updateToolbar();
				adView.load(null, new Object[0]);
			} else if (!effectRunning) {
				showToast(R.string.last_page);
			}
		} else if (document.hasPreviousPage()) {
			requestTurn(PageEffect.DIRECTION_PREVIOUS);
		} else if (!effectRunning) {
			showToast(R.string.first_page);
		}
	}

	/**
	 * After a forward turn the contents move one slot left and the new right neighbour is loaded.
	 * For example, with pages 4, 5, 6 showing and the document now on 6, the thumbs hold 5, 6,
	 * empty and then load 7 on the right. A backward turn mirrors this, and a jump reloads both
	 * neighbours.
	 */
	final void settleThumbs() {
		if (turnDirection == 2) {
			if (thumbsInPlace) {
				shiftThumbs(leftThumb, centerThumb, rightThumb);
			}
			thumbsInPlace = true;
			rightThumb.load(document.getPage(document.pageIndex + 1));
		} else if (turnDirection == 1) {
			if (thumbsInPlace) {
				shiftThumbs(rightThumb, centerThumb, leftThumb);
			}
			thumbsInPlace = true;
			leftThumb.load(document.getPage(document.pageIndex - 1));
		} else if (turnDirection == 3) {
			leftThumb.load(document.getPage(document.pageIndex - 1));
			rightThumb.load(document.getPage(document.pageIndex + 1));
		}
		thumbLayout.requestLayout();
		turnDirection = 0;
	}

	/**
	 * Resets the stack to the current page alone, so that navigation starts from page level.
	 */
	final void showThumbs() {
		layerStack.clear();
		layerStack.push(document.getCurrentPage());
		showLayer(thumbLayout);
	}

	/**
	 * Applies only in thumbnail mode and only to an action whose type is 1; the object cursor is
	 * reset before the link is opened. pendingPage is cleared first, so a failed jump is not
	 * retried.
	 */
	final void applyPendingJump() {
		if (pendingPage >= 0 && !viewSettings.isWholeMode()) { // 应用远距离翻页
			PageAction jumpAction = document.getPageAction(pendingPage);
			pendingPage = -1;
			if (jumpAction != null && jumpAction.type == 1) {
				document.resetObjects();
				openLink(jumpAction);
			}
		}
	}

	/**
	 * The mode button shows viewSettings' label and cannot be clicked while the ad is showing. In
	 * whole-page mode the other button offers font size, otherwise zoom.
	 */
	@Override
	protected final void showMenu() { // 顶部工具条
		super.showMenu();
		menuMode = 1;
		titleLayout.setOnClickListener(titleClickListener);
		TextView menuButton1 = ((TextView) findViewById(R.id.text_menu_item_6));
		TextView menuButton2 = ((TextView) findViewById(R.id.text_menu_item_4));
		menuButton2.setText(viewSettings.getLabel());
		menuButton2.setClickable(!layerManager.isShowing(adView));
		if (viewSettings.isWholeMode()) {
			menuButton2.setCompoundDrawablesWithIntrinsicBounds(null,
					getResources().getDrawable(R.drawable.menu_whole_selector),
					null, null);
			Drawable fontSize = getResources().getDrawable(
					R.drawable.magazine_font);
			menuButton1.setText(R.string.font_size);
			menuButton1
					.setCompoundDrawablesWithIntrinsicBounds(null, fontSize,
							null, null);
		} else {
			menuButton2.setCompoundDrawablesWithIntrinsicBounds(null,
					getResources().getDrawable(R.drawable.menu_focus_selector),
					null, null);
			Drawable search = getResources().getDrawable(R.drawable.menu_search);
			menuButton1.setText(R.string.blow_shrink);
			menuButton1.setCompoundDrawablesWithIntrinsicBounds(null, search,
					null, null);
		}
		menuLayout.setVisibility(View.VISIBLE);
		menuLayout.startAnimation(this.menuShowAnimation);
	}

	@Override
	protected final void hideMenu() {
		super.hideMenu();
		menuMode = 0;
		mainLayout.requestLayout();
		menuLayout.setVisibility(View.GONE);
		menuLayout.startAnimation(menuHideAnimation);
	}

	/**
	 * Recycles every thumbnail bitmap that is still alive and drops the array, so the bitmaps are
	 * freed even before the activity is destroyed.
	 */
	@Override
	public void finish() {
		super.finish();
		// 回收缩略图
		if (thumbDrawables != null) {
			for (int i = 0; i < thumbDrawables.length; i++) {
				if (thumbDrawables[i] != null
						&& ((BitmapDrawable) thumbDrawables[i]).getBitmap() != null
						&& !((BitmapDrawable) thumbDrawables[i]).getBitmap()
								.isRecycled()) {
					((BitmapDrawable) thumbDrawables[i]).getBitmap().recycle();
					thumbDrawables[i] = null;
				}
			}
			thumbDrawables = null;
		}
	}

	@Override
	protected final BaseLayerView currentLayerView() {
		// The thumbnail layer maps to the centre thumb, so zoom actions act on the visible page.
		View view = layerManager.getTopView();
		return view == thumbLayout ? centerThumb : (BaseLayerView) view;
	}

	@Override
	protected final void addBookmarkHere() {
		// The bookmark records the current page index with a fixed location of 0 and the same
		// progress ratio that saveProgress stores.
		showAddBookmarkView(document.getPath(), document.getName(), 0L, getProgressRatio(), document.pageIndex,
				new BookmarkSavedListener(this));
	}

	@Override
	protected final boolean hasBookmark() {
		return hasBookMark(document.getPath(), 0L, document.pageIndex);
	}

	@Override
	protected final boolean removeBookmark() {
		return delectBookMark(document.getPath(), -1, document.getName(), 0L, document.pageIndex,
				0);
	}

	@Override
	public ActivityType getActivityType() {
		return ActivityType.magazine;
	}

	/**
	 * Opens the document either from a stored record named by the "bookId" extra or from the
	 * intent's data path. It returns false after sending message 6 when the file is invalid or not
	 * licensed. A file opened by path gets a new store record. The start page comes from the
	 * "sectOffset" extra, then from the saved favourite offset, and otherwise is 0.
	 */
	final boolean loadDocument() {
		// 获得该杂志的文件
		Intent intent = getIntent();
		String bookId = intent.getStringExtra("bookId");
		String path;
		if (TextUtils.isEmpty(bookId)) {
			if (intent.getData() == null) {
				path = null;
			} else {
				path = intent.getData().getPath();
			}
			document = MobileKeyProvider.open(path);
		} else {
			path = MagazineStore.findById(this, bookId).getKey();
			document = MobileKeyProvider.open(path);
		}
		if (document == null || !document.isValid()) {
			String message = getString(R.string.can_not_open_ndb);
			handler.sendMessage(handler.obtainMessage(6, message));
			return false;
		}
		if (!document.isAuthorized(this)) {
			String message = getString(R.string.ndb_not_authorized);
			handler.sendMessage(handler.obtainMessage(6, message));
			return false;
		}
		if (TextUtils.isEmpty(bookId)) {
			MagazineRecord record = document
					.createRecord(getString(R.string.date_format));
			try {
				bookId = MagazineStore
						.insert(this, record);
				MagazineStore.findById(this, bookId);
			} catch (Throwable e) {
				Logger.error(e);
			}
		}
		document.setContext(getBaseContext());
		document.setBookId(bookId);
		MobileKeyProvider.getMobileKey(this);
		int offset = 0;
		int sectOffset = intent.getIntExtra("sectOffset", -1);
		// -1 means the intent gave no start page.
		if (sectOffset == -1) {
			// 从收藏记录中读取上次阅读的位置
			FavoriteDao favoriteDao = new FavoriteDao();
			try {
				favoriteDao.open();
				if (!favoriteDao.isMissing(path)) {
					sectOffset = favoriteDao.getOffset(path);
				}
			} catch (Exception e) {
			} finally {
				try {
					favoriteDao.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (sectOffset != -1) {
				offset = sectOffset;
			}
		} else {
			offset = sectOffset;
		}
		try {
			document.setPage(offset);
		} catch (Exception e) {
			Logger.error(e);
		}
		// The stack starts with only the current page, the state that navigateNext and
		// navigatePrevious treat as page level.
		layerStack = new Stack();
		layerStack.push(document.getCurrentPage());
		thumbDrawables = document.createThumbnails(ThumbAdapter.thumbWidth, ThumbAdapter.thumbHeight);
		return true;
	}

	/**
	 * The content view is set before super.onCreate. The neighbour thumbs are pushed one screen
	 * width off each side, the layers are registered with the LayerManager in a fixed order, and
	 * the effect view is added above everything, hidden. Message 2 after 20 ms is the same message
	 * startInit posts to retry, and the "showdir" extra adds message 7 after 300 ms.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// 初始化界面及各类组件
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mainLayout = (ViewGroup) LayoutInflater.from(this).inflate(
				R.layout.main_ezine, null);
		setContentView(mainLayout);
		super.onCreate(savedInstanceState);
		showWaiting(true, 0); // 显示等待界面
		// 获取屏幕尺寸
		Display display = getWindowManager().getDefaultDisplay();
		NdbCache.screenWidth = display.getWidth();
		NdbCache.screenHeight = display.getHeight();
		// 初始化阅读界面
		LayoutInflater inflater = LayoutInflater.from(this);
		ViewGroup contentLayout;
		contentLayout = (ViewGroup) mainLayout.findViewById(R.id.contentLayout);
		toolbarLayout = (ViewGroup) mainLayout.findViewById(R.id.toolbarLayout);
		thumbLayout = (AbsoluteLayout) inflater.inflate(R.layout.thumb, null);
		centerThumb = (ThumbImageView) thumbLayout
				.findViewById(R.id.thumb);
		leftThumb = (ThumbImageView) thumbLayout.findViewById(R.id.thumb1);
		rightThumb = (ThumbImageView) thumbLayout.findViewById(R.id.thumb2);
		boolean playAnimation = effectSettings.isAnimationEnabled();
		boolean hasShadow = effectSettings.isShadowEnabled();
		centerThumb.initOptions(playAnimation, hasShadow);
		leftThumb.initOptions(playAnimation, hasShadow);
		rightThumb.initOptions(playAnimation, hasShadow);
		pageListener = new LayerPageListener(this);
		centerThumb.setPageListener(pageListener);
		leftThumb.setPageListener(pageListener);
		rightThumb.setPageListener(pageListener);
		// 摆好前后缩略图的初始位置
		offsetView(thumbLayout, leftThumb, -NdbCache.screenWidth);
		offsetView(thumbLayout, rightThumb, NdbCache.screenWidth);
		LayerLinkListener layerListener = new LayerLinkListener(
				this);
		imageLayer = new ImageLayerView(this);
		imageLayer.setPageListener(pageListener);
		textLayer = new TextLayerView(this);
		textLayer.setPageListener(pageListener);
		composeLayer = new ComposeLayerView(this);
		composeLayer.setPageListener(pageListener);
		composeLayer.setLayerListener(layerListener);
		wholeModeView = new WholeModeView(this);
		wholeModeView.setPageListener(pageListener);
		wholeModeView.setLayerListener(layerListener);
		adView = new AdView(this);
		RelativeLayout wrapRelatLayout = new RelativeLayout(this);
		View imageButton = createCornerView();
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		wrapRelatLayout.addView(imageButton, params);
		thumbLayout.addView(wrapRelatLayout, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT));
		layerManager = new LayerManager(contentLayout); // 主显示区
		layerManager.setLayers(thumbLayout, wholeModeView, adView,
				composeLayer, imageLayer, textLayer);
		layerManager.hideAll();
		thumbLayout.setVisibility(View.VISIBLE);
		thumbLayout.setOnTouchListener(touchListener);
		wholeModeView.setOnTouchListener(touchListener);
		if (toolbarLayout != null) { // 底部工具条
			statusView = (TextView) findViewById(R.id.toolbar_status);
			previousButton = (TextView) findViewById(R.id.toolbar_previous);
			nextButton = (TextView) findViewById(R.id.toolbar_next);
			((Button) findViewById(R.id.toolbar_previous)).setTextColor(getResources()
					.getColor(R.color.common_buttonTextColor_black));
			((Button) findViewById(R.id.toolbar_next)).setTextColor(getResources()
					.getColor(R.color.common_buttonTextColor_black));
			statusView.setOnClickListener(statusClickListener);
			previousButton.setOnClickListener(new PreviousClickListener(this));
			nextButton.setOnClickListener(new NextClickListener(this));
		}
		effectView = new EffectView(this);
		// When a page effect is selected, the effect view is given a software layer.
		if (effectView != null && effectSettings.getEffectType() != 0) {
			AppUtils.setLayerType(effectView, View.LAYER_TYPE_SOFTWARE);
		}
		effectRunning = false;
		addContentView(effectView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		effectView.setVisibility(View.GONE);
		layerEntryAnimation = AnimationUtils.loadAnimation(this,
				R.anim.layer_entry);
		handler = new MagazineHandler(this);
		handler.sendMessageDelayed(
				handler.obtainMessage(2),
				20);
		if (getIntent().getBooleanExtra("showdir", false)) {
			handler.sendMessageDelayed(
					handler
							.obtainMessage(7),
					300);
		}
	}

	// 处理菜单动作
	@Override
	protected final boolean handleMenuAction(int action) {
		if (!document.isAuthorized(this)) {
			String message = getString(R.string.ndb_not_authorized);
			handler.sendMessage(handler.obtainMessage(6, message));
			return true;
		}
		switch (action) {
		case 1:
			currentLayerView().zoomIn();
			break;
		case 2:
			currentLayerView().zoomOut();
			break;
		case 3: // 目录
			if (catalogueView != null) {
				catalogueView.show();
			} else {
				int pageIndex = document.getCatalogPage();
				if (pageIndex >= 0) {
					gotoPage(pageIndex);
				} else {
					ToastUtil.show(R.string.no_catalog);
				}
			}
			break;
		case 4: // 上一单元
			dismissOverlay();
			if (menuMode == 1) {
				hideMenu();
			} else if (paused) {
				popLayer();
			} else if (layerManager.isShowing(adView)) {
				layerManager.hideTop();
				updateToolbar();
			} else {
				if (layerManager
						.isShowing(imageLayer, textLayer, composeLayer)
						&& document.isReady()) {
					if (!document.hasPreviousObject()
							&& document.hasPreviousPage()) {
						popLayer(); // 将内容对象丢弃
						pendingPage = Integer.MAX_VALUE;
					}
				}
				if (layerManager
						.isShowing(wholeModeView, thumbLayout)) {
					if (layerManager.isShowing(wholeModeView) && document.hasPreviousPage()) {
						refreshLayers();
					}
					turnPage(false);
				} else {
					navigatePrevious(0);
				}
			}
			break;
		case 5: // 下一单元
			dismissOverlay();
			if (menuMode == 1) {
				hideMenu();
			} else if (paused) {
				popLayer();
			} else if (layerManager.isShowing(adView)) {
				showToast(R.string.last_page);
			} else {
				if (layerManager
						.isShowing(imageLayer, textLayer, composeLayer)
						&& document.isReady()) {
					if (!document.hasNextObject()
							&& document.hasNextPage()) {
						popLayer();
						pendingPage = 0;
					}
				}
				if (layerManager
						.isShowing(wholeModeView, thumbLayout)) {
					if (layerManager.isShowing(wholeModeView)
							&& document.hasNextPage()) {
						refreshLayers();
					}
					turnPage(true);
				} else {
					navigateNext(0);
				}
			}
			break;
		case 7:
			exitReader();
			break;
		case 8: { // 跳转界面
			// Reloading the current page first settles the thumbnails, so the panel starts from a
			// clean page.
			gotoPage(document.pageIndex); // 调用跳转界面时，重置当前页
			jumpTargetPage = document.pageIndex;
			View view = findViewById(R.id.jumpLayout);
			view.setOnTouchListener(new JumpLayoutTouchListener(this));
			view.setVisibility(View.VISIBLE);
			if (layerManager.isShowing(wholeModeView)
					&& wholeModeView != null) {
				wholeModeView.setOverlay(findViewById(R.id.jumpLayout));
			}
			Animation ani2 = AnimationUtils.loadAnimation(this, R.anim.show_anim);
			view.requestFocus();
			view.startAnimation(ani2);
			TextView title = (TextView) view.findViewById(R.id.title);
			title.setText(document.getName());
			final Gallery gallery = (Gallery) findViewById(R.id.thumbGallery);
			SeekBar seek = (SeekBar) view.findViewById(R.id.jumpSeekBar);
			// The seek bar runs from 0 to pageCount − 1, so its progress equals a page index: 30
			// pages give a range of 0 to 29.
			seek.setMax(document.getPageCount() - 1);
			seek.setProgress(document.pageIndex);
			TextView seekbarStatus = (TextView) findViewById(R.id.Seekbar_Status);
			seekbarStatus.setText(document.getPageLabel(seek.getProgress()));
			final GallerySelectListener seekGallery = new GallerySelectListener(this,
					seek);
			seek.setOnSeekBarChangeListener(new JumpSeekBarListener(this,
					gallery, seek));
			SeekBarHelper.setup(seek);
			gallery.setAdapter(new ThumbAdapter(getApplicationContext(),
					thumbDrawables));
			gallery.setOnTouchListener(new GalleryTouchListener(this,
					gallery, seekGallery));
			gallery.setOnItemClickListener(new GalleryItemClickListener(this));
			gallery.setSelection(document.pageIndex);
			gallery.setOnItemSelectedListener(seekGallery);
			findViewById(R.id.cancelButton).setOnClickListener(
					new JumpCancelClickListener(this));
			break;
		}
		case 9:
			viewSettings.toggle();
			paused = false;
			if (viewSettings.isWholeMode()) {
				refreshLayers();
			} else {
				showThumbs();
			}
			break;
		case 10:
			startActivityForResult(new Intent(MagazineActivity.this,
					EffectActivity.class), 10001);
			break;
		case 11:
		// Actions 11, 17 and 18 close the jump panel if it is open, otherwise the top layer.
		case 17:
		case 18:
			if (findViewById(R.id.jumpLayout).getVisibility() == View.VISIBLE) {
				findViewById(R.id.jumpLayout).setVisibility(View.GONE);
				if (layerManager.isShowing(wholeModeView)
						&& wholeModeView != null) {
					wholeModeView.setOverlay(null);
				}
			} else {
				popLayer();
			}
			break;
		case 12:
			startActivityForResult(new Intent("nd.android.magazine.CONFIG"),
					10001);
			break;
		case 13:
			boolean animationAttr = effectSettings.isAnimationEnabled();
			boolean shadowAttr = effectSettings.isShadowEnabled();
			animationAttr = !animationAttr; // 切换动画属性
			effectSettings.setThumbOptions(animationAttr, shadowAttr);
			centerThumb.setOptions(animationAttr, shadowAttr);
			leftThumb.setOptions(animationAttr, shadowAttr);
			rightThumb.setOptions(animationAttr, shadowAttr);
			break;
		case 14:
			animationAttr = effectSettings.isAnimationEnabled();
			// Shadow can only be toggled while animation is enabled.
			if (animationAttr) {
				shadowAttr = effectSettings.isShadowEnabled();
				shadowAttr = !shadowAttr; // 切换阴影属性
				effectSettings.setThumbOptions(animationAttr, shadowAttr);
				centerThumb.setOptions(animationAttr, shadowAttr);
				leftThumb.setOptions(animationAttr, shadowAttr);
				rightThumb.setOptions(animationAttr, shadowAttr);
			}
			break;
		case 15:
		case 21:
			showAddBookmarkView(document.getPath(), document.getName(), 0L,
					getProgressRatio(), document.pageIndex);
			break;
		case 16:
			if (!viewSettings.isWholeMode()) {// 单面展开模式不允许搜索
				openSearch();
			}
			break;
		case 19:
			// When title bar and toolbar are both visible, both are hidden; otherwise both are
			// shown. The page is then saved and reloaded to apply the change.
			boolean isPanoramaModel = effectSettings.isTitleVisible();
			boolean enabled = effectSettings.isToolbarVisible();
			isPanoramaModel = isPanoramaModel && enabled;
			titleLayout = (ViewGroup) mainLayout
					.findViewById(R.id.main_ezine_titleLayout);
			toolbarLayout = (ViewGroup) mainLayout
					.findViewById(R.id.toolbarLayout);
			if (isPanoramaModel) {
				effectSettings.setDisplayOptions(effectSettings.isFullScreen(),
						false, false);
			} else {
				effectSettings.setDisplayOptions(effectSettings.isFullScreen(), true,
						true);
			}
			saveProgress();
			reloadPage();
			break;
		case 20:
			toggleOrientation();
			break;
		default:
			dismissOverlay();
		}
		return true;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		return super.onCreateDialog(id);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 10000:
			// Only a trimmed, non-empty summary is saved as a bookmark; any failure is swallowed.
			if (BookMarkAddDiaActivity.RESULT_ADD == resultCode) {
				try {
					String summary = data.getStringExtra("summary");
					if (summary != null) {
						summary = summary.trim();
						if (summary.length() != 0) {
							addBookmark(document.getPath(), summary, 0L,
									getProgressRatio(), document.pageIndex);
						}
					}
				} catch (Throwable e) {
				}
			}
			break;
		case 10001:
			// A changed page mode needs a full reload. Otherwise the new settings are adopted in
			// place.
			if (resultCode > 0) {
				EffectSettings newSettings = new EffectSettings(this);
				if (newSettings.getPageMode() != effectSettings.getPageMode()) {
					saveProgress();
					reloadPage();
				} else {
					effectSettings = newSettings;
					// 先取反，再由动作 13 切换回来并应用到缩略图
					effectSettings.setThumbOptions(!effectSettings.isAnimationEnabled(),
							effectSettings.isShadowEnabled());
					handleMenuAction(13);
					if (effectView != null
							&& effectSettings.getEffectType() != 0) {
						AppUtils.setLayerType(effectView, View.LAYER_TYPE_SOFTWARE);
					}
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		document = null;
		if (adView != null) {
			adView.release();
		}
	}
	
	@Override
	public void onSkinChanged(boolean firstLoad) {
		super.onSkinChanged(firstLoad);
		// Applies the skin's button background to the toolbar buttons but keeps the magazine area
		// white.
		SkinManager.applyBackground(nextButton,
				"default_button_selector");
		SkinManager.applyBackground(previousButton,
				"default_button_selector");
		if (mainLayout != null) {
			mainLayout.setBackgroundColor(Color.WHITE);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_DOWN:
		case KeyEvent.KEYCODE_VOLUME_UP:
			// Volume keys are handled in onKeyDown; consuming them here as well stops the key-up
			// from reaching the system.
			return true;
		case KeyEvent.KEYCODE_DPAD_DOWN:
		case KeyEvent.KEYCODE_DPAD_UP:
			// With the menu closed, up and down scroll whichever of the whole-page or text views
			// is showing; left and right run actions 4 and 5, and centre closes the top layer.
			if (menuMode == 0) {
				if (layerManager.isShowing(wholeModeView)) {
					wholeModeView.scroll();
				} else if (layerManager.isShowing(textLayer)) {
					textLayer.scroll();
				}
				return true;
			}
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			if (menuMode == 0) {
				return handleMenuAction(4);
			}
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			if (menuMode == 0) {
				return handleMenuAction(5);
			}
			break;
		case KeyEvent.KEYCODE_DPAD_CENTER:
			if (menuMode == 0) {
				popLayer();
				return true;
			}
			break;
		default:
			break;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Volume up and down step to the previous and next unit only while the menu is closed, and
		// are consumed either way. Back closes, in order, an overlay, the menu, the jump panel and
		// an open layer, and only then leaves the reader.
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			if (menuMode == 0) {
				handleMenuAction(4);
			}
			return true;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			if (menuMode == 0) {
				handleMenuAction(5);
			}
			return true;
		case KeyEvent.KEYCODE_MENU:
			if (document.isAuthorized(this)) {
				if (!dismissOverlay()) {
					if (findViewById(R.id.jumpLayout).getVisibility() == View.VISIBLE) {
						findViewById(R.id.jumpLayout).setVisibility(View.GONE);
					} else if (menuMode == 1) {
						hideMenu();
					} else if (menuMode == 0) {
						showMenu();
					}
				}
			} else {
				String message = getString(R.string.ndb_not_authorized);
				handler.sendMessage(handler.obtainMessage(6, message));
			}
			return true;
		case KeyEvent.KEYCODE_BACK:
			if (!dismissOverlay()) {
				if (menuMode == 1) {
					hideMenu();
				} else if (findViewById(R.id.jumpLayout).getVisibility() == View.VISIBLE) {
					findViewById(R.id.jumpLayout).setVisibility(View.GONE);
				} else if (layerManager.getCount() > 1) {
					handleMenuAction(11);
				} else {
					exitReader();
				}
			}
			return true;
		case KeyEvent.KEYCODE_A:
			if (menuMode == 0 && event.isShiftPressed()) {
				handleMenuAction(14);
			}
			return true;
		case KeyEvent.KEYCODE_M:
			if (menuMode == 0 && event.isShiftPressed()) {
				handleMenuAction(13);
			}
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Created with the instance, before onCreate, so it is ready when onCreate attaches it to the
	 * thumbnail and whole-page views.
	 */
	View.OnTouchListener touchListener = new ThumbTouchListener(this);

	/**
	 * Writes progress in two places: the magazine store, keyed by book id, when one is set; and
	 * the favourites table, keyed by file path, where the old row is deleted before a new one is
	 * inserted. The ratio is stored as a whole percentage, so 0.256 becomes 25. Any failure is
	 * logged.
	 */
	@Override
	protected final void saveProgress() {
		try {
			String path = document.getBookId();
			int index = document.pageIndex;
			if (path != null && index >= 0) {
				MagazineStore.updateProgress(this, path, index,
						document.getPageTitle());
			}
			String book = document.getPath();
			String summary = document.getPageTitle();
			float progress = getProgressRatio();
			FavoriteDao dao = new FavoriteDao();
			dao.open();
			dao.delete(book); // delete favorite before add favorite to avoid
							// duplicative favorite
			FavoriteRecord favorite = new FavoriteRecord();
			favorite.setFilePath(book);
			favorite.setLocation(0L);
			favorite.setChapterName(summary);
			favorite.setProgress((int) (progress * 100));
			favorite.setReadTime(System.currentTimeMillis());
			favorite.setSectOffset(document.pageIndex);
			dao.insert(favorite);
			dao.close();
		} catch (Throwable e) {
			Logger.error(e);
		}
	}

}
