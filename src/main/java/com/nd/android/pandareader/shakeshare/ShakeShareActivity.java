/*
 * Lets the user share book files with nearby devices by shaking the phone, using the device
 * location to pair them, and lets the user pick up books others shared. onCreate either sends a
 * user without a session to the login screen, or starts location updates. With a last known fix it
 * fetches the total shake count and shows the init or share-in page; without one it runs the init
 * task. Three pages (share-in, share-other and share-out) are inflated from ViewStubs on first
 * use, and afterwards only their visibility changes. Shakes arrive through the accelerometer
 * listener registered in onResume and pass through onShake, which throttles them. The static
 * coordinates are shared by the signed URL builders, and covers come from a weak-reference map,
 * then a temp PNG, then HTTP.
 */
package com.nd.android.pandareader.shakeshare;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nd.android.pandareader.ActivityLauncher;
import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.ServerUrls;
import com.nd.android.pandareader.bookshelf.FirstRunChecker;
import com.nd.android.pandareader.bookshelf.ShelfItem;
import com.nd.android.pandareader.common.DrawableUtil;
import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.common.CommonUtils;
import com.nd.android.pandareader.common.widget.dialog.DialogBuilder;
import com.nd.android.pandareader.download.DownloadManager;
import com.nd.android.pandareader.download.DownloadType;
import com.nd.android.pandareader.misc.AppUtils;
import com.nd.android.pandareader.misc.skin.SkinManager2;
import com.nd.android.pandareader.setting.SettingManager;
import com.nd.android.pandareader.util.FileInfoUtils;
import com.nd.android.pandareader.zone.ndaction.DownloadNdAction;
import com.nd.android.pandareader.zone.ndaction.NdActionRouter;
import com.nd.android.pandareader.zone.sessionmanage.SessionManager;
import com.nd.android.pandareader.zone.sessionmanage.UserLoginActivity;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.android.pandareaderlib.parser.ndb.MobileKeyProvider;
import com.nd.android.pandareaderlib.util.Logger;
import com.nd.android.pandareaderlib.util.XmlUtils;
import com.nd.android.pandareaderlib.util.crypto.SignatureGenerator;
import com.nd.android.pandareaderlib.util.file.BookFileUtils;
import com.nd.cache.manager.CacheManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ShakeShareActivity extends BaseActivity {
    /**
     * Filled by buildSelectedBooks with one ShelfItem per path in selectedFiles, holding the file
     * name and its FileInfoUtils info; each such call replaces the list with a new one.
     */
    ArrayList selectedBooks;
    /**
     * Maps a cover URL to a WeakReference of its Bitmap. It is created in onCreate and set back to
     * null in onDestroy; while it is null, loadCoverBitmap still returns bitmaps but does not
     * cache them.
     */
    private HashMap bitmapCache;
    /**
     * Taken from the size of the default_cover drawable in onCreate; downloaded covers are scaled
     * to this width and to coverHeight before they are saved and cached.
     */
    private int coverWidth;
    private int coverHeight;
    /**
     * One listener shared by every instance, created in the static initializer.
     * startLocationUpdates registers it for the network provider and, when that has no last fix,
     * for GPS as well; onDestroy removes it from both.
     */
    private static final LocationListener locationListener;
    // 传感器和震动事件
    private SensorManager sensorManager = null;
    private Sensor shakeSensor = null;
    private ShakeSensorListener shakeListener = null;
    /**
     * onShake clears this when it accepts a shake and enableShake sets it again. While it is
     * false, up to five further shakes are only counted in shakeCount.
     */
    boolean canShake = true;

    // 数据:图书
    ShareLoadTask initLoader = null;
    ShareOutAdapter shareOutAdapter = null;
    ShareLoadTask otherLoader = null;

    private ShakeRecorder shakeHelper = null;
    private ShakeLocationHelper locationHelper = null;
    private LocationManager locationManager = null;
    private ShakeInitTask initTask = null;

    // 地理位置信息
    static double latitude = 0D;
    static double longitude = 0D;
    static double altitude = 0D;

    // 其它，网络加载以及缓存
    ArrayList otherFileList = new ArrayList();
    /**
     * showShareOutPage loads the first share-in page only while this list is empty.
     */
    ArrayList inList = new ArrayList();
    /**
     * showOutOtherPage loads its first page only while this list is empty.
     */
    ArrayList otherList = new ArrayList();
    /**
     * Holds the ShareFileItem entries waiting for upload or uploading, in upload order;
     * selectFiles refuses new files while it has any, and confirmExit checks their states.
     */
    ArrayList outFileList = new ArrayList();
    /**
     * parseShareResult clears this before each result, and applyShareList adds the md5 of each
     * item the server marks for upload.
     */
    ArrayList md5List = new ArrayList();// 缓存md5
    int shareInPage = 0;
    int pageSizeA;
    int pageSizeB;
    int pageSizeZ;
    int outPage = -1;
    int otherPage = -1;
    int inPage = -1;
    long lastSensorTime = 0L;
    long lastCheckTime = 0l;
    long lastSaveTime = 0l;
    boolean isLoadingOther = false;
    boolean isLoadingShareOut = false;
    boolean isLoadingShareIn = false;

    boolean hasLoadedList = false;

    // 随机赠送图书列表
    ArrayList randomBooks = new ArrayList();

    // 选择的文件列表
    ArrayList selectedFiles = null;

    // 允许通过震动分享的最大文件大小
    long maxFileSize = Long.MAX_VALUE;

    // 当前总震动次数
    long totalShakeCount = 0L;

    // 是否打开随机分享图书
    private boolean openRandomShare = false;

    /**
     * While true, onShake ignores every shake.
     */
    boolean isRequesting = false;
    boolean flagM = false;
    boolean flagN = false;
    boolean flagO = false;

    /**
     * Counts shakes received while canShake is false; once it reaches 5, a shake falls through to
     * the 3-second time check. An accepted shake resets it to 0.
     */
    int shakeCount = 0;

    /**
     * Footer of the listView_shareout_other list, created once by showOutOtherPage with the
     * progress bar and status visible and the load-more button hidden.
     */
    LinearLayout shareOutFooter = null;

    /**
     * Footer of the share-other list, created on the first switchTab(1).
     */
    LinearLayout shareOtherFooter = null;

    /**
     * Footer of the listView_shareout list, created once by showShareOutPage.
     */
    LinearLayout shareInFooter = null;

    /**
     * Page numbers start at 1 and are passed as the first page when each list is first shown.
     */
    int outPageNumber = 1;

    int otherPageNumber = 1;

    int inPageNumber = 1;

    // 上次触发震动的时间
    long lastShakeTime = 0L;

    private float lastTouchX = -1.0F;

    private float lastTouchY = -1.0F;

    /**
     * Set true by onShake when it accepts a shake, and set back to false by finishShaking.
     */
    boolean isShaking = false;

    public Handler messageHandler = new MessageHandler(this);

    /**
     * Formats with six fixed decimals, so 39.9 becomes "39.900000" and 0 becomes "0.000000". The
     * decimal separator follows the default locale's DecimalFormat symbols, and every signed URL
     * and the obtained-books bundle take their coordinates from here.
     */
    static String formatCoordinate(double d) {
        return (new DecimalFormat("0.000000")).format(d);
    }

    /**
     * Selects a page by index: 0 share-in, 1 books from others, 2 opens ShakeShareObtainedActivity
     * with the current coordinates, 3 share-out. Other values do nothing. onNewIntent calls it
     * with the "tag_tab" extra, which defaults to 0.
     */
    public final void switchTab(int i) {
        switch (i) {
            case 0:
                showShareInPage();
                break;

            case 1:
                setTitleText(1);
                setTopRightButton(0);

                // shareother_main only exists after the stub inflates, so this setup runs once;
                // later visits take the else branch and only make the page visible.
                if (findViewById(R.id.shareother_main) == null) {
                    ((ViewStub) findViewById(R.id.viewStub_shareother))
                            .setVisibility(View.VISIBLE);
                    PullToRefreshListView pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.refreshOtherListView);
                    // Pull-to-refresh is turned off for this list; onRefreshComplete resets the
                    // header state.
                    pullToRefreshListView.setRefreshEnabled(false);
                    pullToRefreshListView.onRefreshComplete();
                    pullToRefreshListView
                            .setBackgroundResource(R.color.transparent);
                    pullToRefreshListView
                            .setOnRefreshListener(new OtherRefreshListener(this));
                    // The inner ListView is made transparent, with no divider, selector highlight
                    // or fading edge, so the rows draw on the page background.
                    ListView listView = pullToRefreshListView.getRefreshableView();
                    listView.setFocusable(true);
                    listView.requestFocus();
                    listView.requestFocusFromTouch();
                    listView
                            .setSelector(getResources().getDrawable(R.color.transparent));
                    listView.setCacheColorHint(getResources().getColor(
                            R.color.transparent));
                    listView.setDivider(getResources()
                            .getDrawable(R.color.transparent));
                    listView.setDividerHeight(0);
                    listView.setFadingEdgeLength(0);
                    listView.setDrawSelectorOnTop(false);

                    // 添加footer
                    shareOtherFooter = (LinearLayout) LayoutInflater.from(
                            getApplicationContext()).inflate(
                            R.layout.shakeshare_list_footer, null);
                    listView.addFooterView(shareOtherFooter);
                    shareOtherFooter.findViewById(R.id.btn_loadmore)
                            .setVisibility(View.GONE);
                    shareOtherFooter.findViewById(R.id.progressBar)
                            .setVisibility(View.VISIBLE);
                    shareOtherFooter.findViewById(R.id.tv_status)
                            .setVisibility(View.VISIBLE);
                    listView.setOnItemClickListener(new OtherItemClickListener(
                            this));
                    listView.setOnScrollListener(new OtherScrollListener(this));
                    // The first page loads only when no items are cached, so a list kept from an
                    // earlier visit is not fetched again. showDialog is true, so the waiting
                    // dialog shows.
                    if (otherFileList != null && otherFileList.size() <= 0) {
                        // 显示otherList分享页面列表，初始化数据
                        loadOtherList(otherPageNumber, false, true);
                    }
                } else {
                    findViewById(R.id.shareother_main).setVisibility(
                            View.VISIBLE);
                }
                // The other pages are made INVISIBLE rather than GONE, so they keep their layout
                // while hidden.
                if (findViewById(R.id.sharein_main) != null) {
                    findViewById(R.id.sharein_main)
                            .setVisibility(View.INVISIBLE);
                }
                if (findViewById(R.id.shareout_main) != null) {
                    findViewById(R.id.shareout_main).setVisibility(
                            View.INVISIBLE);
                }
                break;

            case 2:
                // Each coordinate is passed as a six-decimal string, for example "30.123456".
                String s = formatCoordinate(latitude);
                String s1 = formatCoordinate(longitude);
                String s2 = formatCoordinate(altitude);
                Bundle bundle = new Bundle();
                bundle.putString("key_latitude", s);
                bundle.putString("key_longitude", s1);
                bundle.putString("key_altitude", s2);
                ActivityLauncher.start(this, ShakeShareObtainedActivity.class, bundle);
                break;

            case 3:
                setTitleText(2);
                setTopRightButton(1);
                // The init page is hidden (GONE) before share-out appears, for the case where the
                // user comes straight from it.
                if (findViewById(R.id.scrollView_share_init) != null) {
                    findViewById(R.id.scrollView_share_init).setVisibility(
                            View.GONE);
                }
                // Same run-once pattern as case 1: the stub inflates, the left tab starts
                // selected, both tabs share tabClickListener, and showShareOutPage builds the list
                // once.
                if (findViewById(R.id.shareout_main) == null) {
                    // 显示shareOut分享页面，初始化数据
                    ((ViewStub) findViewById(R.id.viewStub_shareout))
                            .setVisibility(View.VISIBLE);
                    findViewById(R.id.tab_left).setSelected(true);
                    findViewById(R.id.tab_left).setOnClickListener(
                            tabClickListener);
                    findViewById(R.id.tab_right).setSelected(false);
                    findViewById(R.id.tab_right).setOnClickListener(
                            tabClickListener);
                    showShareOutPage();
                } else {
                    findViewById(R.id.shareout_main).setVisibility(
                            View.VISIBLE);
                }
                if (findViewById(R.id.sharein_main) != null) {
                    findViewById(R.id.sharein_main).setVisibility(
                            View.INVISIBLE);
                }
                if (findViewById(R.id.shareother_main) != null) {
                    findViewById(R.id.shareother_main).setVisibility(
                            View.INVISIBLE);
                }
                break;
        }
    }

    /**
     * Shows the share-in page, inflating its stub and wiring the info and add-random-book buttons
     * on first use, and hides the init, other and out pages. The hosting ShakeShareGroup, when
     * there is one, is notified before any view changes.
     */
    final void showShareInPage() {
        ShakeShareGroup group = null;
        Activity parent = this.getParent();
        if (parent != null && parent instanceof ShakeShareGroup) {
            group = (ShakeShareGroup) parent;
            group.onShareInShown();
        }
        setTitleText(0);
        setTopRightButton(0);
        if (findViewById(R.id.sharein_main) == null) {
            // 显示shareIn分享页面，初始化数据
            ((ViewStub) findViewById(R.id.viewStub_sharein))
                    .setVisibility(View.VISIBLE);
            findViewById(R.id.img_info).setOnClickListener(
                    new ImgInfoClickListener(this));
            findViewById(R.id.btn_add_random_book).setOnClickListener(
                    new AddRandomClickListener(this));
            // The shake count is written into the newly inflated page, since the last count may
            // have arrived before the page existed.
            updateShakeCountText();
        } else {
            findViewById(R.id.sharein_main).setVisibility(View.VISIBLE);
        }
        if (findViewById(R.id.scrollView_share_init) != null) {
            findViewById(R.id.scrollView_share_init)
                    .setVisibility(View.GONE);
        }
        if (findViewById(R.id.shareother_main) != null) {
            findViewById(R.id.shareother_main).setVisibility(
                    View.INVISIBLE);
        }
        if (findViewById(R.id.shareout_main) != null) {
            findViewById(R.id.shareout_main).setVisibility(
                    View.INVISIBLE);
        }

        // The flag is cleared before loading, so the random list opens once per launch. Only the
        // non-random path hides the waiting dialog here.
        if (openRandomShare) {
            openRandomShare = false;
            loadRandomBookList();
        } else{
            hideWaiting();
        }
    }

    /**
     * Shows listView_shareout over the out-other list. shareOutListReady keeps the list setup and
     * footer from being added twice, so only the first call builds them and may load data.
     */
    final void showShareOutPage() {
        findViewById(R.id.listView_shareout_other).setVisibility(View.INVISIBLE);
        PullToRefreshListView pullToRefreshListView = (PullToRefreshListView)findViewById(R.id.listView_shareout);
        pullToRefreshListView.setVisibility(View.VISIBLE);
        if (!shareOutListReady) {
            shareOutListReady = true;
            pullToRefreshListView.onRefreshComplete();
            pullToRefreshListView.setBackgroundColor(getResources().getColor(
                    R.color.transparent));
            pullToRefreshListView.setOnRefreshListener(new ShareOutRefreshListener(this));
            ListView listView = pullToRefreshListView.getRefreshableView();
            listView.setFocusable(true);
            listView.requestFocus();
            listView.requestFocusFromTouch();
            listView.setDivider(getResources().getDrawable(
                    R.color.transparent));
            listView.setDividerHeight(0);
            listView.setCacheColorHint(getResources().getColor(
                    R.color.transparent));
            listView.setFadingEdgeLength(0);
            listView.setDrawSelectorOnTop(false);
            // 添加footer
            shareInFooter = (LinearLayout) LayoutInflater.from(this)
                    .inflate(R.layout.shakeshare_list_footer, null);
            // A ListView footer has to be added before the adapter is set, and applyShareList sets
            // the adapter later.
            listView.addFooterView(shareInFooter);
            shareInFooter.findViewById(R.id.btn_loadmore).setVisibility(
                    View.GONE);
            shareInFooter.findViewById(R.id.progressBar).setVisibility(
                    View.VISIBLE);
            shareInFooter.findViewById(R.id.tv_status).setVisibility(
                    View.VISIBLE);
            listView.setBackgroundColor(getResources().getColor(
                    R.color.transparent));
            listView
                    .setOnItemSelectedListener(new ShareOutItemSelectListener(
                            this));
            listView.setOnItemClickListener(new ShareOutItemClickListener(this));
            listView.setOnScrollListener(new ShareOutScrollListener(this));
            // Page -1 is passed as count, and the dialog is requested. The load only runs while
            // inList is empty.
            if(inList.size() <= 0 ){
                loadShareInList(inPageNumber, false, false, -1, true);
            }
        }
    }


    // 设置震动数量等文字描述
    final void updateShakeCountText() {
        if (findViewById(R.id.tv_shakecount) != null) {
            if (totalShakeCount > 0) {
                String s = NumberFormat.getNumberInstance().format(
                        totalShakeCount);
                ((TextView) findViewById(R.id.tv_shakecount))
                        .setText(this.getString(R.string.shakeshare_totalcount,
                                s));
                findViewById(R.id.tv_shakecount)
                        .setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.tv_shakecount)
                        .setVisibility(View.GONE);
            }
        }
    }

    /**
     * These listeners are created once with the activity and are swapped onto the top-right button
     * by setTopRightButton.
     */
    private View.OnClickListener settingsClickListener = new SettingsClickListener(this);

    private View.OnClickListener addClickListener = new TypefaceListListener(this);

    private View.OnClickListener tabClickListener = new TabClickListener(this);

    /**
     * Each call starts a new ShareOutLoadTask. The waiting dialog is shown only when showDialog is
     * true and none is showing already, so the quiet variant never opens one.
     */
    final void loadShareOutList(int page, boolean isAppend, boolean showDialog) {
        if (!this.isWaiting() && showDialog) {
            showWaiting(false, 0);
        }
        new ShareOutLoadTask(this, isAppend, page).start();
    }
   
    /**
     * Enables the add button only when at least one non-null random book is selected; a null or
     * empty list leaves it disabled. Nothing happens before the share-in page exists.
     */
    final void updateAddButtonState() {
        View addButton = findViewById(R.id.btn_add_random_book);
        if (addButton != null) {
            boolean isOk = false; // 是否可用
            if (this.randomBooks != null && !this.randomBooks.isEmpty()) {
                int count = this.randomBooks.size();
                for (int i = 0; i < count; ++i) {
                    ShareInBook book = (ShareInBook) this.randomBooks.get(i);
                    if (book != null && book.isSelected()) {
                        isOk = true;
                        break;
                    }
                }
            }
            addButton.setEnabled(isOk);
        }
    }

    /**
     * Takes the server's item elements and keeps the md5 of each one whose action equals
     * ShareFileItem.ACTION_UPLOAD with a non-empty md5. It then appends a ShareFileItem for each
     * selected path to outFileList, attaches the adapter and starts uploading at position 0.
     */
    private void applyShareList(List list) {

        if (list != null && !list.isEmpty()) {
            int item_count = list.size();
            Element element_item = null;
            for (int j = 0; j < item_count; j++) {
                element_item = (Element) list.get(j);
                if (element_item != null) {

                    String book_new_md5 = XmlUtils.getText(
                            element_item, "md5");
                    String action = XmlUtils.getText(element_item,
                            "action");

                    // Items with an empty md5 or any other action are skipped, so md5List holds
                    // only the files the server asked for.
                    if(!TextUtils.isEmpty(book_new_md5) && ShareFileItem.ACTION_UPLOAD.equals(action)){
                        md5List.add(book_new_md5);
                    }
                }
            }
        }
        if (selectedFiles != null && selectedFiles.size() > 0) {
            for (int i = 0; i < selectedFiles.size(); ++i) {
                File file = new File((String) selectedFiles.get(i));
                String fullFilePath = file.getAbsolutePath();
                String fileName = file.getName();
                long filesize = file.length();
                // Size comes from File.length(), which is 0 for a missing file; each item reports
                // upload progress through its UploadStateListener.
                ShareFileItem sf = new ShareFileItem(fullFilePath,
                        fileName, filesize);
                sf.setUploadListener(new UploadStateListener(this));
                outFileList.add(sf);
            }
            
            // The adapter is reattached with the full outFileList; prepareForRefresh followed by
            // onRefreshComplete puts the pull header back in its idle state.
            getShareOutAdapter().setItems(outFileList);
            PullToRefreshListView pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listView_shareout);
            pullToRefreshListView.prepareForRefresh();
            pullToRefreshListView.onRefreshComplete();
            ListView listView = pullToRefreshListView.getRefreshableView();
            listView.setAdapter(shareOutAdapter);
        }
        // Runs even when no files were selected, so a cleared list still redraws.
        getShareOutAdapter().notifyDataSetChanged();
        // uploadFile does nothing when outFileList is empty, so this call is harmless without
        // files.
        uploadFile(0, 0);
    }

    /**
     * Forwards its arguments to ShareInLoadTask. The waiting dialog follows the same rule as
     * loadShareOutList.
     */
    final void loadShareInList(int page, boolean b,boolean isEdit, int count,  boolean showDialog) {
        if (!this.isWaiting() && showDialog) {
            showWaiting(false, 0);
        }
        new ShareInLoadTask(this, b,isEdit, count, page).start();
    }
    /**
     * Starts an OtherLoadTask for the given page; b is passed through as the task's second
     * argument.
     */
    final void loadOtherList(int page, boolean b, boolean showDialog) {
        if (!this.isWaiting() && showDialog) {
            showWaiting(false, 0);
        }
        new OtherLoadTask(this, b, page).start();
    }



    /**
     * Starts the upload for one index only when it is inside outFileList. For example, with two
     * items position 2 does nothing. The item is marked not uploading before its task starts, and
     * sec is passed through to UploadFileTask.
     */
    final void uploadFile(int position, int sec) {
        if(outFileList!=null && outFileList.size() > position){
            ((ShareFileItem) outFileList.get(position)).setUploading(false);
            new UploadFileTask(this, position, sec).start();
        }
    }

    // 设置右上角的按钮的Listener
    private void setTopRightButton(int mode) {
        TextView textview = (TextView) findViewById(R.id.right_view);
        if (textview != null) {
            switch (mode) {
                case 0: // 设置
                    textview.setBackgroundResource(R.drawable.btn_topbar_edge_selector);
                    textview.setText(R.string.common_button_set);
                    textview.setOnClickListener(settingsClickListener);
                    textview.setVisibility(View.VISIBLE);
                    break;

                case 1: // 添加
                    textview.setBackgroundResource(R.drawable.btn_topbar_add_selector);
                    textview.setText("");
                    textview.setOnClickListener(addClickListener);
                    textview.setVisibility(View.VISIBLE);
                    break;

                case 2: // 隐藏
                    textview.setVisibility(View.GONE);
                    break;

                default:
                    break;
            }
        }
    }

    // 设置Top文字
    private void setTitleText(int mode) {
        TextView textview = (TextView) findViewById(R.id.name_label);
        if (textview != null) {
            switch (mode) {
                case 0:
                    textview.setText(R.string.label_shake_share);
                    break;

                case 1:
                    textview.setText(R.string.label_shake_other);
                    break;

                case 2:
                    textview.setText(R.string.label_shake_upload);
                    break;
            }
        }
    }

    /**
     * Returns true only when a last known position was found. Coordinates come from the network
     * provider first; when it has no fix, GPS updates are registered as well and GPS's last fix is
     * used. Updates arrive at most every 10 s with no distance threshold. Any exception, such as a
     * missing permission or provider, is swallowed and returns false.
     */
    private boolean startLocationUpdates() {
        // 获取位置。
        ShakeShareGroup group = null;
        Activity parent = this.getParent();
        if (parent != null && parent instanceof ShakeShareGroup) {
            group = (ShakeShareGroup) parent;
            // The group is notified before the lookup, so it can show a locating state.
            group.onLocating();
        }
        boolean result = false;
        try {
            this.locationManager = (LocationManager) super
                    .getSystemService(LOCATION_SERVICE);
            this.locationManager.requestLocationUpdates(
                    LocationManager.NETWORK_PROVIDER,
                    10000L, // locationManager请求数据改变的最小间隔时间(毫秒)
                    0, // 两次定位之间位置的最小变化距离，单位是“米“
                    ShakeShareActivity.locationListener); // 当位置改变时调用的监听器
            Location local1 = this.locationManager
                    .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (local1 != null) {
                ShakeShareActivity.latitude = local1.getLatitude();
                ShakeShareActivity.longitude = local1.getLongitude();
                ShakeShareActivity.altitude = local1.getAltitude();
                result = true;
            } else {
                this.locationManager
                        .requestLocationUpdates(
                                LocationManager.GPS_PROVIDER,
                                10000L, // 监听器变化情况的最小间隔(毫秒)
                                0, // 最小距离间隔(米)
                                ShakeShareActivity.locationListener);
                local1 = this.locationManager
                        .getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (local1 != null) {
                    // 这里是gps定位出的数据
                    ShakeShareActivity.latitude = local1.getLatitude();
                    ShakeShareActivity.longitude = local1.getLongitude();
                    ShakeShareActivity.altitude = local1.getAltitude();
                    result = true;
                } else {
                    result = false;
                }
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * The "load" indicator is shown before the background task starts.
     */
    final void loadRandomBookList() {
        View loading = findViewById(R.id.load);
        if (loading != null) {
            loading.setVisibility(View.VISIBLE);
        }
        new RandomBookTask(this).start();
    }
    final void loadShareCount() {
        new ShareCountTask(this).start();
    }       
    /**
     * Returns the cover for URL s, or null. A cached bitmap is used only when the map, key,
     * reference and referent all exist and DrawableUtil accepts the bitmap. Otherwise it tries the
     * temp PNG, then downloads, scales, saves and caches. It blocks on network and file I/O, so
     * callers such as CoverLoadThread run it off the main thread.
     */
    public final Bitmap loadCoverBitmap(String s) {
        Bitmap result = null;
        if (bitmapCache == null || !bitmapCache.containsKey(s) ||((Reference)this.bitmapCache.get(s))==null|| ((Reference)this.bitmapCache.get(s)).get() == null|| DrawableUtil.isInvalid((Bitmap)((Reference)this.bitmapCache.get(s)).get())) {
            // The temp file name comes from FirstRunChecker.getFileName(s) with "_new.png"
            // appended; the same path is used when saving the download below.
            String filePath = BookFileUtils.resolvePath("/temp/"+ FirstRunChecker.getFileName(s) + "_new.png");
            if (!TextUtils.isEmpty(filePath) && new File(filePath).exists()) {
                // The file is decoded through BitmapDrawable at its stored size; if decoding
                // returns null, the code falls through to the download.
                result = new BitmapDrawable(getResources(), filePath).getBitmap();
                if (result != null) {
                    if (bitmapCache != null) {
                        // 用弱引用缓存
                        this.bitmapCache.put(s, new WeakReference<Bitmap>(result));
                    }
                    return result;
                }
            }
            // 本地没有可用的封面时从网络下载
            try {
                // 打开httpClient 链接。
                DefaultHttpClient httpClient = new DefaultHttpClient();
                // httpget,请求方式
                InputStream inputstream1 = httpClient.execute(
                        new HttpGet(s)).getEntity().getContent();
                // 字节流输出
                ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
                // The response is read in 1 KB chunks into memory until read returns -1, because
                // BitmapFactory decodes from the complete byte array.
                byte abyte0[] = new byte[1024];
                int i = 0;

                while ((i = inputstream1.read(abyte0)) != -1) {
                    bytearrayoutputstream.write(abyte0, 0, i);
                    bytearrayoutputstream.flush();
                }
                inputstream1.close();
                abyte0 = bytearrayoutputstream.toByteArray();
                BitmapFactory.Options options = new BitmapFactory.Options();
                // With inJustDecodeBounds set, the first decode returns null and only fills the
                // options' width and height fields.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(abyte0, 0, abyte0.length,
                        options);
                options.inJustDecodeBounds = false;
                // ARGB_4444 stores 2 bytes per pixel instead of the 4 bytes of ARGB_8888, which
                // halves the memory for the full-size decode.
                options.inPreferredConfig = android.graphics.Bitmap.Config.ARGB_4444;
                try {
                    result = BitmapFactory.decodeByteArray(abyte0, 0, abyte0.length, options);
                    if (result != null) {
                        // Scales to the default cover size from onCreate. A 300 by 400 download,
                        // for example, becomes coverWidth by coverHeight whatever its aspect
                        // ratio.
                        result = Bitmap.createScaledBitmap(result, this.coverWidth, this.coverHeight, true);
                        // The second argument, 20 * 1024 * 1024 (20,971,520), is passed through to
                        // resolvePath; an empty result skips saving but keeps the bitmap.
                        String tempPath = BookFileUtils.resolvePath("/temp/"+ FirstRunChecker.getFileName(s) + "_new.png",
                                20 * 1024 * 1024);
                        if (!TextUtils.isEmpty(tempPath)) {
                            File tempFile = new File(tempPath);
                            // An existing file is deleted and recreated, so the PNG replaces the
                            // old contents rather than being appended to them.
                            if (tempFile.exists()) {
                                tempFile.delete();
                            }
                            try {
                                tempFile.createNewFile();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            FileOutputStream outStream = null;
                            try {
                                outStream = new FileOutputStream(tempFile);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }
                            try {
                                // If the stream failed to open, outStream is null, and compress
                                // throws; the Exception handler catches and logs it.
                                if (!DrawableUtil.isInvalid(result)) {
                                    result.compress(Bitmap.CompressFormat.PNG,100,outStream);
                                }
                            } catch (Exception e) {
                                Logger.error(e);
                            }
                            if (outStream != null) {
                                try {
                                    outStream.flush();
                                } catch (IOException e2) {
                                    e2.printStackTrace();
                                }
                                try {
                                    outStream.close();
                                } catch (IOException e3) {
                                    e3.printStackTrace();
                                }
                            }
                        }
                    }
                } catch (OutOfMemoryError e) {
                    Logger.error(e);
                }
                // The bitmap is cached even when writing the file failed, so the session still
                // reuses it.
                if (result != null && bitmapCache != null) {
                    // 用弱引用缓存
                    this.bitmapCache.put(s, new WeakReference<Bitmap>(result));
                }
            } catch (MalformedURLException e) {
                Logger.error(e);
                result = null;
            } catch (IOException e) {
                Logger.error(e);
                result = null;
            }
        } else {
            // Cache hit: the referent was checked as non-null and valid in the condition above.
            result = ((Bitmap) ((Reference) this.bitmapCache.get(s)).get());
        }
        return result;
    }

    /**
     * Created lazily. onDestroy releases it and sets it to null, so a later call would build a new
     * one.
     */
    final ShareOutAdapter getShareOutAdapter() {
        if (shareOutAdapter == null) {
            shareOutAdapter = new ShareOutAdapter(this);
        }
        return shareOutAdapter;
    }

    static void finishShaking(ShakeShareActivity activity) {
        activity.isShaking = false;
    }

    // 根据选择的文件生成书籍列表，返回文件数
    static int buildSelectedBooks(ShakeShareActivity activity) {
        int count = 0;
        if (activity.selectedFiles != null && activity.selectedFiles.size() > 0) {
            activity.selectedBooks = new ArrayList(activity.selectedFiles.size());
            count = activity.selectedFiles.size();
            for (int i = 0; i < count; i++) {
                File file = new File((String) activity.selectedFiles.get(i));
                String fullFilePath = file.getAbsolutePath();
                ShelfItem item = new ShelfItem();
                item.name = file.getName();
                item.info = FileInfoUtils.getInfo(fullFilePath);
                activity.selectedBooks.add(item);
            }
            return count;
        }
        return count;
    }

    static void refreshGroupState(ShakeShareActivity activity) {
        Activity parentActivity = activity.getParent();
        if (parentActivity != null && parentActivity instanceof ShakeShareGroup) {
            ((ShakeShareGroup) parentActivity).refreshState();
        }
    }

    // 生成上传单个文件的地址
    static String buildUploadUrl(String fileName, String md5, long fileSize) {
        String mobileKey = MobileKeyProvider.getMobileKey(ApplicationInit.appContext);
        long ts = System.currentTimeMillis();
        String lat = formatCoordinate(latitude);
        String lon = formatCoordinate(longitude);
        String alt = formatCoordinate(altitude);
        String signSource = new StringBuilder(String.valueOf(md5)).append(mobileKey).append(lon).append(lat)
                .append(alt).append(ts).append(1).append(AppUtils.getClientId())
                .append("SIGN_SALT_PLACEHOLDER").toString();
        String sign = new SignatureGenerator().digest(signSource);
        return new StringBuilder(CommonUtils.buildUrl(ServerUrls.SHAKE_UPLOAD_FILE))
                .append("&fmd=" + md5).append("&mobilekey=" + mobileKey).append("&longitude=" + lon)
                .append("&latitude=" + lat).append("&altitude=" + alt).append("&ts=" + ts)
                .append("&filecount=1").append("&sign=" + sign)
                .append("&filename=" + URLEncoder.encode(fileName)).append("&filesize=" + fileSize).toString();
    }

    /**
     * Same as loadOtherList without the waiting dialog, for refresh and paging listeners.
     */
    static void loadOtherListQuietly(ShakeShareActivity activity, int page, boolean b) {
        activity.loadOtherList(page, b, false);
    }

    /**
     * Same as loadShareInList without the waiting dialog.
     */
    static void loadShareInListQuietly(ShakeShareActivity activity, int page, boolean b, boolean isEdit, int count) {
        activity.loadShareInList(page, b, isEdit, count, false);
    }

    // 展示随机图书，每本书以随机方向滑入
    static void showRandomBooks(ShakeShareActivity activity, ScrollView scrollView) {
        if (scrollView == null) {
            return;
        }
        if (activity.randomBooks != null && !activity.randomBooks.isEmpty()) {
            ArrayList books = activity.randomBooks;
            int size = books.size();
            // Builds a permutation of 0..size-1 by drawing until every index has appeared;
            // contains compares the boxed ints by value.
            ArrayList order = new ArrayList();
            Random random = new Random();
            while (order.size() < size) {
                int next = random.nextInt(size);
                if (!order.contains(next)) {
                    order.add(Integer.valueOf(next));
                }
            }
            for (int i = 0; i < books.size() && i < order.size(); i++) {
                int position = (Integer) order.get(i);
                ShareInBook book = (ShareInBook) books.get(i);
                if (book != null) {
                    float fromX = 0.0F;
                    float fromY = 0.0F;
                    // The table covers indices 0 to 3 only. Any other pair keeps fromX and fromY
                    // at 0, so those books appear without moving. For example, i 0 and position 1
                    // starts one parent width to the right.
                    if (position == 0 && i == 0) {
                        fromX = -0.5F;
                        fromY = 0.0F;
                    } else if (position == 0 && i == 1) {
                        fromX = -1.0F;
                        fromY = 0.0F;
                    } else if (position == 0 && i == 2) {
                        fromX = -0.5F;
                        fromY = -0.5F;
                    } else if (position == 0 && i == 3) {
                        fromX = -1.0F;
                        fromY = -0.5F;
                    } else if (position == 1 && i == 0) {
                        fromX = 1.0F;
                        fromY = 0.0F;
                    } else if (position == 1 && i == 1) {
                        fromX = 0.5F;
                        fromY = 0.0F;
                    } else if (position == 1 && i == 2) {
                        fromX = 1.0F;
                        fromY = -0.5F;
                    } else if (position == 1 && i == 3) {
                        fromX = 0.5F;
                        fromY = -0.5F;
                    } else if (position == 2 && i == 0) {
                        fromX = -0.5F;
                        fromY = 0.5F;
                    } else if (position == 2 && i == 1) {
                        fromX = -1.0F;
                        fromY = 0.5F;
                    } else if (position == 2 && i == 2) {
                        fromX = -0.5F;
                        fromY = 0.0F;
                    } else if (position == 2 && i == 3) {
                        fromX = -1.0F;
                        fromY = 0.0F;
                    } else if (position == 3 && i == 0) {
                        fromX = 1.0F;
                        fromY = 0.5F;
                    } else if (position == 3 && i == 1) {
                        fromX = 0.5F;
                        fromY = 0.5F;
                    } else if (position == 3 && i == 2) {
                        fromX = 1.0F;
                        fromY = 0.0F;
                    } else if (position == 3 && i == 3) {
                        fromX = 0.5F;
                        fromY = 0.0F;
                    }
                    // Offsets are fractions of the parent's size, and each book slides from its
                    // offset back to its place over 700 ms.
                    TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, fromX,
                            Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, fromY,
                            Animation.RELATIVE_TO_PARENT, 0.0F);
                    animation.setDuration(700L);
                    animation.setStartOffset(0L);
                    book.setAnimation(animation);
                }
            }
            scrollView.findViewById(R.id.layout_none).setVisibility(View.GONE);
            scrollView.findViewById(R.id.layout_has).setVisibility(View.VISIBLE);
            int count = activity.randomBooks.size();
            LinearLayout container = (LinearLayout) scrollView.findViewById(R.id.layout_sharein_random);
            container.removeAllViews();
            // 每行两本
            int rows = count % 2 == 0 ? count / 2 : count / 2 + 1;
            for (int row = 0; row < rows; row++) {
                LinearLayout rowLayout = new LinearLayout(activity);
                rowLayout.setOrientation(LinearLayout.HORIZONTAL);
                for (int column = 0; column < 2; column++) {
                    // Items are placed by list order, not by the permutation, which only picks the
                    // animation.
                    int index = row * 2 + column;
                    View itemView;
                    if (index < count) {
                        itemView = View.inflate(activity, R.layout.shakeshare_bookitem_random, null);
                        ShareInBook book = (ShareInBook) activity.randomBooks.get(index);
                        View selectView = itemView.findViewById(R.id.btn_select);
                        selectView.setSelected(book.isSelected());
                        ImageView coverView = (ImageView) itemView.findViewById(R.id.cover);
                        String coverUrl = book.getCoverUrl();
                        CoverHandler coverHandler = new CoverHandler(activity, coverView);
                        // Each cover loads on a new thread, and CoverHandler puts the result into
                        // this row's ImageView.
                        new CoverLoadThread(activity, coverUrl, coverHandler).start();
                        ((TextView) itemView.findViewById(R.id.name)).setText(book.getName());
                        ((TextView) itemView.findViewById(R.id.user)).setText(book.getUserName());
                        ((TextView) itemView.findViewById(R.id.distance_size))
                                .setText(new StringBuilder(String.valueOf(book.getDistance())).append("|")
                                        .append(book.getSize()).toString());
                        itemView.setOnClickListener(new RandomBookClickListener(activity, selectView, book));
                        // Only a book that received an animation above is made visible and started
                        // here.
                        if (book.getAnimation() != null) {
                            itemView.setVisibility(View.VISIBLE);
                            itemView.startAnimation(book.getAnimation());
                        }
                    } else {
                        itemView = new LinearLayout(activity);
                    }
                    // Every cell, placeholders included, has weight 1, so both columns stay equal
                    // width.
                    LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    itemParams.weight = 1.0F;
                    itemView.setLayoutParams(itemParams);
                    rowLayout.addView(itemView);
                    // A 10 dp spacer goes only after the first column.
                    if (column <= 0) {
                        LinearLayout spacer = new LinearLayout(activity);
                        spacer.setLayoutParams(new LinearLayout.LayoutParams(AppUtils.dipToPx(10.0F),
                                LinearLayout.LayoutParams.WRAP_CONTENT));
                        rowLayout.addView(spacer);
                    }
                }
                LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Rows after the first get a 10 dp top margin.
                if (row != 0) {
                    rowParams.topMargin = AppUtils.dipToPx(10.0F);
                }
                rowLayout.setLayoutParams(rowParams);
                container.addView(rowLayout);
            }
            // The add button state is refreshed after the rows are built, since rebuilt rows show
            // each book's saved selection.
            activity.updateAddButtonState();
            return;
        }
        scrollView.findViewById(R.id.layout_has).setVisibility(View.GONE);
        scrollView.findViewById(R.id.layout_none).setVisibility(View.VISIBLE);
    }

    /**
     * Starts a download request for every non-null book in the list, through NdActionRouter. The
     * download sound plays first when the shake-sound setting is on; a failure to play it is only
     * logged and does not stop the downloads.
     */
    static void downloadBooks(ShakeShareActivity activity, ArrayList list) {
        if (list != null && !list.isEmpty()) {
            if (SettingManager.getInstance().isShakeSoundOn()) {
                try {
                    MediaPlayer player = MediaPlayer.create(activity.getApplicationContext(), R.raw.down_sound);
                    player.start();
                    player.setOnCompletionListener(new SoundCompletionListener(activity));
                } catch (Exception e) {
                    Logger.error(e);
                }
            }
            int size = list.size();
            for (int i = 0; i < size; i++) {
                ShareInBook book = (ShareInBook) list.get(i);
                if (book != null) {
                    NdActionRouter.dispatch(activity,
                            DownloadNdAction.buildRequest(book.getBookId(), book.getName(), 13, "", 1));
                }
            }
        }
    }

    /**
     * Static entry point for applyShareList, used outside the class.
     */
    static void handleShareList(ShakeShareActivity activity, List list) {
        activity.applyShareList(list);
    }

    // 解析分享结果
    static void parseShareResult(ShakeShareActivity activity, Document document) {
        activity.md5List.clear();
        if (document != null) {
            Element root = document.getDocumentElement();
            if (root != null) {
                if ("0".equals(XmlUtils.getText(root, "resultState/code"))) {
                    Element data = XmlUtils.getElement(root, "data");
                    if (data != null) {
                        List items = XmlUtils.getElements(data, "item");
                        String message = data.getAttribute("message");
                        if (!TextUtils.isEmpty(message)) {
                            new DialogBuilder(activity)
                                    .setTitle(R.string.hite_humoral).setMessage(message)
                                    .setPositiveButton(R.string.label_confirm, new MessageConfirmListener(activity, items))
                                    .show();
                        } else {
                            activity.applyShareList(items);
                        }
                    }
                } else {
                    // The description and each error text are joined with commas, so "Failed" with
                    // errors "a" and "b" shows "Failed,a,b".
                    String description = XmlUtils.getText(root, "resultState/description");
                    List errors = XmlUtils.getElements(root, "resultState/errorList/error");
                    if (errors != null && !errors.isEmpty()) {
                        for (Element error : (List<Element>) errors) {
                            description = new StringBuilder(String.valueOf(description)).append(",")
                                    .append(XmlUtils.getText(error)).toString();
                        }
                    }
                    ToastUtil.show(description);
                }
            }
        } else {
            ToastUtil.show(R.string.shakeshare_fail);
        }
    }

    // 获取总震动次数
    static void fetchShakeCount(ShakeShareActivity activity) {
        try {
            int index = 0;
            String mobileKey = MobileKeyProvider.getMobileKey(ApplicationInit.appContext);
            long ts = System.currentTimeMillis();
            String lat = formatCoordinate(latitude);
            String lon = formatCoordinate(longitude);
            String alt = formatCoordinate(altitude);
            String signSource = new StringBuilder(String.valueOf(mobileKey)).append(lon).append(lat).append(alt)
                    .append(ts).append(AppUtils.getClientId()).append("SIGN_SALT_PLACEHOLDER").toString();
            String sign = new SignatureGenerator().digest(signSource);
            StringBuilder url = new StringBuilder(CommonUtils.buildUrl(ServerUrls.SHAKE_COUNT))
                    .append("&mobilekey=" + mobileKey).append("&longitude=" + lon).append("&latitude=" + lat)
                    .append("&altitude=" + alt).append("&ts=" + ts).append("&sign=" + sign);
            Document document = DownloadManager.getInstance(DownloadType.get).getDocument(url.toString());
            if (document != null) {
                // A reply with no "code" element makes item(0) null, and the resulting exception
                // is caught and logged by the outer handler.
                NodeList codeNodes = ((Element) document.getElementsByTagName("code").item(0)).getChildNodes();
                if (codeNodes != null && codeNodes.getLength() > 0
                        && "0".equals(codeNodes.item(0).getNodeValue().trim())) {
                    NodeList dataNodes = document.getElementsByTagName("data");
                    if (dataNodes != null && dataNodes.getLength() > 0) {
                        // index starts at 0, so the body runs exactly once and reads only the
                        // first data element.
                        for (; index <= 0; index++) {
                            Node node = dataNodes.item(0);
                            if (node.getNodeType() == Node.ELEMENT_NODE) {
                                Element element = (Element) node;
                                try {
                                    activity.totalShakeCount = Long.parseLong(((Element) element
                                            .getElementsByTagName("count").item(0)).getChildNodes().item(0)
                                            .getNodeValue().trim());
                                } catch (Exception e) {
                                    Logger.error(e);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        } finally {
            // The message is sent in finally, so countHandler is told on success and failure
            // alike.
            if (activity.countHandler != null) {
                activity.countHandler.sendEmptyMessage(1);
            }
        }
    }

    // 生成获取文件服务的地址
    static String buildFileServiceUrl(int fileCount) {
        String mobileKey = MobileKeyProvider.getMobileKey(ApplicationInit.appContext);
        long ts = System.currentTimeMillis();
        String lat = formatCoordinate(latitude);
        String lon = formatCoordinate(longitude);
        String alt = formatCoordinate(altitude);
        String signSource = new StringBuilder(String.valueOf(mobileKey)).append(lon).append(lat).append(alt)
                .append(ts).append(fileCount).append(AppUtils.getClientId()).append("SIGN_SALT_PLACEHOLDER")
                .toString();
        String sign = new SignatureGenerator().digest(signSource);
        return new StringBuilder(CommonUtils.buildUrl(ServerUrls.SHAKE_FILE_SERVICE))
                .append("&mobilekey=" + mobileKey).append("&longitude=" + lon).append("&latitude=" + lat)
                .append("&altitude=" + alt).append("&ts=" + ts).append("&filecount=" + fileCount)
                .append("&sign=" + sign).toString();
    }

    /**
     * Same as loadShareOutList without the waiting dialog.
     */
    static void loadShareOutListQuietly(ShakeShareActivity activity, int page, boolean isAppend) {
        activity.loadShareOutList(page, isAppend, false);
    }

    /**
     * Returns false when the activity is not hosted by a ShakeShareGroup; showGroupMenu and
     * hideGroupMenu below do nothing in that case.
     */
    static boolean isGroupMenuShowing(ShakeShareActivity activity) {
        Activity parentActivity = activity.getParent();
        if (parentActivity != null && parentActivity instanceof ShakeShareGroup) {
            return ((ShakeShareGroup) parentActivity).isMenuShowing();
        }
        return false;
    }

    static void showGroupMenu(ShakeShareActivity activity) {
        Activity parentActivity = activity.getParent();
        if (parentActivity != null && parentActivity instanceof ShakeShareGroup) {
            ((ShakeShareGroup) parentActivity).showMenu();
        }
    }

    static void hideGroupMenu(ShakeShareActivity activity) {
        Activity parentActivity = activity.getParent();
        if (parentActivity != null && parentActivity instanceof ShakeShareGroup) {
            ((ShakeShareGroup) parentActivity).hideMenu();
        }
    }

    /**
     * Always starts a RandomShareTask for the index, showing the waiting dialog first if none is
     * open.
     */
    static void startRandomShare(ShakeShareActivity activity, int index) {
        if (!activity.isWaiting()) {
            activity.showWaiting(false, 0);
        }
        new RandomShareTask(activity, index).start();
    }

    // 无法定位时使用随机坐标
    static void randomizeLocation() {
        Random random = new Random();
        latitude = random.nextDouble() * 50.69 + 3.86;
        longitude = random.nextDouble() * 62.390000000000015 + 73.66;
        altitude = 0.0;
    }

    /**
     * New files can be picked only while outFileList is empty, so a batch must be cleared before
     * another is added. The result comes back as request code 0 in onActivityResult.
     */
    static void selectFiles(ShakeShareActivity activity) {
        if (activity.outFileList.size() > 0) {
            ToastUtil.show(R.string.shakeshare_cant_addfile_hint);
        } else {
            Intent intent = new Intent(activity, SelectFileActivity.class);
            intent.putExtra("ShakeShare_MaxSize", activity.maxFileSize);
            activity.startActivityForResult(intent, 0);
        }
    }

    /**
     * Deselects both tabs; tabs not yet inflated are skipped.
     */
    static void clearTabSelection(ShakeShareActivity activity) {
        View leftTab = activity.findViewById(R.id.tab_left);
        if (leftTab != null) {
            leftTab.setSelected(false);
        }
        View rightTab = activity.findViewById(R.id.tab_right);
        if (rightTab != null) {
            rightTab.setSelected(false);
        }
    }

    /**
     * Mirrors showShareOutPage for listView_shareout_other. shareOtherListReady makes the setup
     * run once, with refresh disabled, and the first page loads with a dialog only while otherList
     * is empty.
     */
    static void showOutOtherPage(ShakeShareActivity activity) {
        activity.findViewById(R.id.listView_shareout).setVisibility(View.INVISIBLE);
        PullToRefreshListView pullToRefreshListView = (PullToRefreshListView) activity.findViewById(R.id.listView_shareout_other);
        pullToRefreshListView.setVisibility(View.VISIBLE);
        if (!activity.shareOtherListReady) {
            activity.shareOtherListReady = true;
            pullToRefreshListView.setRefreshEnabled(false);
            pullToRefreshListView.onRefreshComplete();
            pullToRefreshListView.setBackgroundColor(activity.getResources().getColor(R.color.transparent));
            pullToRefreshListView.setOnRefreshListener(new OutOtherRefreshListener(activity));
            ListView listView = pullToRefreshListView.getRefreshableView();
            listView.setFocusable(true);
            listView.requestFocus();
            listView.requestFocusFromTouch();
            listView.setCacheColorHint(activity.getResources().getColor(R.color.transparent));
            listView.setDivider(activity.getResources().getDrawable(R.color.transparent));
            listView.setDividerHeight(0);
            listView.setFadingEdgeLength(0);
            listView.setDrawSelectorOnTop(false);
            // 添加footer
            activity.shareOutFooter = (LinearLayout) LayoutInflater.from(activity)
                    .inflate(R.layout.shakeshare_list_footer, null);
            listView.addFooterView(activity.shareOutFooter);
            activity.shareOutFooter.findViewById(R.id.btn_loadmore).setVisibility(View.GONE);
            activity.shareOutFooter.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
            activity.shareOutFooter.findViewById(R.id.tv_status).setVisibility(View.VISIBLE);
            listView.setOnItemClickListener(new OutOtherItemClickListener(activity));
            listView.setOnScrollListener(new OutOtherScrollListener(activity));
            if (activity.otherList.size() <= 0) {
                activity.loadShareOutList(activity.outPageNumber, false, true);
            }
        }
    }

    // 处理一次震动
    static void onShake(ShakeShareActivity activity) {
        if (!activity.isWaiting() && !activity.isRequesting) {
            if (!activity.canShake && activity.shakeCount < 5) {
                activity.shakeCount++;
            } else if (System.currentTimeMillis() - activity.lastShakeTime >= 3000L) {
                activity.lastShakeTime = System.currentTimeMillis();
                activity.isShaking = true;
                activity.shakeCount = 0;
                activity.canShake = false;
                if (activity.randomBooks != null) {
                    // Old random results are cleared and their area hidden before the new request
                    // starts.
                    activity.randomBooks.clear();
                }
                if (activity.findViewById(R.id.sharein_main) != null) {
                    activity.findViewById(R.id.sharein_random_book).setVisibility(View.INVISIBLE);
                }
                if (activity.randomHandler != null) {
                    // Message 0 is posted after 100 ms rather than handled inline.
                    activity.randomHandler.sendEmptyMessageDelayed(0, 100L);
                }
            }
        }
    }

    /**
     * Lets the next shake be accepted through the time check without first counting five ignored
     * ones.
     */
    static void enableShake(ShakeShareActivity activity) {
        activity.canShake = true;
    }

    // 删除第 position 个(从1开始)待分享文件
    static void removeShareFile(ShakeShareActivity activity, int position) {
        if (activity.outFileList != null && activity.outFileList.size() >= position) {
            ShareFileItem item = (ShareFileItem) activity.outFileList.get(position - 1);
            try {
                CacheManager.init();
                CacheManager.remove(item.getCacheKey(), item.getCacheEntry());
            } catch (Exception e) {
                Logger.warn(e);
            }
            activity.outFileList.remove(position - 1);
            activity.getShareOutAdapter().notifyDataSetChanged();
        }
    }

    /**
     * The first call inflates the error stub and hides the top-right button; later calls only show
     * the page again.
     */
    static void showErrorPage(ShakeShareActivity activity) {
        if (activity.isWaiting()) {
            activity.hideWaiting();
        }
        if (activity.findViewById(R.id.scrollView_error_main) == null) {
            ((ViewStub) activity.findViewById(R.id.viewStub_error)).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.right_view).setVisibility(View.GONE);
        } else {
            activity.findViewById(R.id.scrollView_error_main).setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * False when the activity is not hosted by a ShakeShareGroup, so back then goes to
     * confirmExit.
     */
    final boolean canGoBackInGroup() {
        Activity parentActivity = this.getParent();
        if (parentActivity != null && parentActivity instanceof ShakeShareGroup) { 
            return ((ShakeShareGroup) parentActivity).canGoBack();
        }
        return false;
    }
    
    /**
     * Until ShakeShareGroup reports ready, shows the init page with agree and later buttons and
     * hides share-out. Once it is ready, the share-in page is shown instead. The two button
     * listeners are set again on each call.
     */
    final void showInitPage() {
        if (!ShakeShareGroup.isGroupReady()) {
            if (isWaiting()) {
                hideWaiting();
            }
            setTitleText(0);
            setTopRightButton(2);
            if (findViewById(R.id.scrollView_share_init) == null) {
                ((ViewStub) findViewById(R.id.viewStub_init))
                        .setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.scrollView_share_init)
                        .setVisibility(View.VISIBLE);
            }
            if (findViewById(R.id.shareout_main) != null) {
                findViewById(R.id.shareout_main).setVisibility(
                        View.GONE);
            }

            findViewById(R.id.imageButton_agree)
                    .setOnClickListener(new AgreeClickListener(this));
            findViewById(R.id.imageButton_later)
                    .setOnClickListener(new LaterClickListener(this));
        } else {
            // 显示shareIn分享页面
            showShareInPage();
        }
    }
    

   
    /**
     * Passed to ShakeSensorListener in onResume, so sensor events reach the activity through this
     * callback.
     */
    private ShakeCallback sensorCallback = new SensorCallbackImpl(this);
    /**
     * Guards the run-once setup in showShareOutPage; shareOtherListReady does the same for
     * showOutOtherPage.
     */
    private boolean shareOutListReady = false;
    boolean shareOtherListReady = false;
    
    /**
     * onShake posts message 0 here after an accepted shake.
     */
    Handler randomHandler = new RandomHandler(this);
    
    /**
     * fetchShakeCount always sends message 1 here when it finishes.
     */
    Handler countHandler = new CountHandler(this);
    
    Handler shakeHandler = new ShakeHandler(this);
    
    Handler refreshHandler = new RefreshHandler(this);
    
	Handler listHandler = new ListHandler(this);
	
	Handler shareOtherHandler = new ShareOtherHandler(this);
	
	Handler uploadHandler = new UploadHandler(this);
	
	Handler fileHandler = new FileHandler(this);

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch is consumed while the waiting dialog is up, so no view underneath receives
		// any.
		if(isWaiting()){
			return true;
		}

		return super.dispatchTouchEvent(ev);
	}
	

    /**
     * If any pending file is uploading or waiting, asks for confirmation in a dialog built on the
     * parent activity; otherwise it finishes at once. An empty outFileList finishes directly.
     */
    public final void confirmExit() {
        boolean flag = false;
        int count = this.outFileList.size();
        for(int i = 0; i<count;i++){
            ShareFileItem shareFileItem = (ShareFileItem) this.outFileList.get(i);
            int state = shareFileItem.getStatus();
            if (state == ShareFileItem.STATUS_UPLOADING || state == ShareFileItem.STATUS_WAITING) {
                flag = true;
                break;
            }
        }
        if (flag) {
            DialogBuilder builder = new DialogBuilder(this
                    .getParent());
            builder.setTitle(R.string.hite_humoral);
            builder.setMessage(R.string.shakeshare_exit_hint);
            builder.setPositiveButton(R.string.common_button_confirm,
                    new ExitConfirmListener(this));
            builder.setNegativeButton(R.string.common_button_cancel,
                    new ExitCancelListener(this));
            builder.show();
        } else {
            finish();
        }
    }

	@Override
	public boolean onTrackballEvent(MotionEvent ev) {//此处实现拦截消息队列中的Trackball轨迹球消息
		// Trackball events are always consumed and never reach the views.
		return true;
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 comes from selectFiles. A result that is not RESULT_OK, or an empty
        // selection, leaves every page as it was.
        switch(requestCode){
            case 0: // 选择文件返回
                if (resultCode == Activity.RESULT_OK) {
                    selectedFiles = data.getStringArrayListExtra("ShakeShare_SelectedFileList");
                    if (selectedFiles != null && selectedFiles.size() > 0) {
                        // 显示shareOut分享页面
                        View leftTab = findViewById(R.id.tab_left); 
                        if (leftTab != null) {
                            leftTab.setSelected(true);
                        }
                        View rightTab = findViewById(R.id.tab_right);
                        if (rightTab != null) {
                            rightTab.setSelected(false);
                        }
                        // The share-out page is shown with the left tab selected before
                        // WaitingTask runs behind the waiting dialog.
                        showShareOutPage();
                        showWaiting(new WaitingTask(this));
                    }
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
        
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // Set before super.onCreate, so the base class sees skin switching already turned off.
        this.isNeedSkinSwitch = false;
        super.onCreate(bundle);
        //恢复状态栏
        if (Build.MODEL.equals("M040")) {
            AppUtils.fixStatusBar(getWindow().getDecorView());
        }
        
        setContentView(R.layout.shakeshare_layout);
        openRandomShare = this.getIntent().getBooleanExtra("randomShareBook", false);
        // When the launch carries the randomShareBook extra and no user is logged in, the login
        // screen opens with the flag and this activity finishes without any further setup.
        if (getIntent()!=null && getIntent().getExtras()!=null && getIntent().getExtras().containsKey("randomShareBook") && !SessionManager.hasUser()) {
            Intent intent = new Intent(getBaseContext(), UserLoginActivity.class);
            intent.putExtra("randomShareBook", openRandomShare);
            startActivity(intent);
            finish();
        }else{
            if (!isWaiting()) {
                showWaiting(false, 0);
            }
            Drawable drawable = getResources().getDrawable(R.drawable.default_cover);
            Bitmap bitmap_temp = ((BitmapDrawable) drawable).getBitmap();
            // The default cover's pixel size becomes the target size for downloaded covers.
            coverWidth = bitmap_temp.getWidth();
            coverHeight = bitmap_temp.getHeight();
            bitmapCache = new HashMap();
            setTitleText(0);
            View leftView = findViewById(R.id.common_back);
            leftView.setBackgroundResource(R.drawable.btn_topbar_back_selector);
            leftView.setOnClickListener(new BackClickListener(this));
            // With a last known fix, the count is fetched and the init page shown. Without one,
            // the init task runs with a shake recorder and a location helper.
            if (startLocationUpdates()) {
                loadShareCount();
                showInitPage();
            } else {
                shakeHelper = new ShakeRecorder(getApplicationContext());
                locationHelper = new ShakeLocationHelper(getApplicationContext());
                initTask = new ShakeInitTaskImpl(this, getApplicationContext(), shakeHelper, locationHelper);
                initTask.execute();
            }
        }
    }
    
    


    /**
     * Location updates stop, and the static coordinates are reset so the next instance starts at
     * 0. Cached bitmaps still reachable are recycled, so no view may draw them afterwards. Cache
     * entries of pending share files are removed.
     */
    @Override
    protected void onDestroy() {
        // Updates are removed before the static coordinates are reset, so the listener cannot
        // write a late fix after the reset.
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
        latitude = 0.0D;
        longitude = 0.0D;
        altitude = 0.0D;
        shakeHelper = null;
        locationHelper = null;
        initTask = null;
        if (shareOutAdapter != null) {
            shareOutAdapter.release();
            shareOutAdapter = null;
        }
        if (initLoader != null) {
            initLoader.cancel();
            initLoader = null;
        }
        if (otherLoader != null) {
            otherLoader.cancel();
            otherLoader = null;
        }
        if (bitmapCache != null) {
            // Bitmaps still reachable through their weak references are recycled before the map is
            // cleared.
            for (Map.Entry entry : ((Set<Map.Entry>) bitmapCache
                    .entrySet())) {
                if (entry != null) {
                    Bitmap bm = (Bitmap) ((Reference) entry
                            .getValue()).get();
                    if (bm != null && !bm.isRecycled()) {
                        bm.recycle();
                    }
                }
            }
            bitmapCache.clear();
            bitmapCache = null;
        }
        if(outFileList != null){
            // CacheManager.init is called before each remove, matching removeShareFile.
            for(ShareFileItem item : (ArrayList<ShareFileItem>)outFileList){
                if(item.getCacheEntry()!= null){
                    CacheManager.init();
                    CacheManager.remove(item.getCacheKey(), item.getCacheEntry());
                }
            }
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps back inside the hosting group when it can, and otherwise asks confirmExit.
        // Either way the key is consumed; other keys go to the superclass.
        boolean bRet = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (canGoBackInGroup()) {
                    bRet = true;
                    ShakeShareGroup parent = null;
                    Activity parentActivity = this.getParent();
                    if (parentActivity != null && parentActivity instanceof ShakeShareGroup) {
                        parent = (ShakeShareGroup) parentActivity;
                        parent.goBack();
                    }
                } else {
                    confirmExit();
                    bRet = true;
                }
                break;

            default:
                bRet = super.onKeyDown(keyCode, event);
                break;
        }
        return bRet;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent is needed so getIntent returns the new intent; its "tag_tab" value, default 0,
        // chooses the page.
        this.setIntent(intent);
        switchTab(this.getIntent().getIntExtra("tag_tab", 0));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so shake events stop while the activity is
        // paused.
        if (sensorManager != null && shakeListener != null) {
            Logger.flush();
            sensorManager.unregisterListener(shakeListener);
        }
    }

    @Override
    protected void onResume() {
        this.isNeedSkinSwitch = false;
        super.onResume();
        SkinManager2.getInstance().apply();
        if (sensorManager == null) {
            sensorManager = (SensorManager)ApplicationInit.appContext.getSystemService(SENSOR_SERVICE);
            List<Sensor> sensorList = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
            if (sensorList.size() <= 0) {
                sensorManager = null;
                return;
            }
            shakeSensor = sensorList.get(0);
            shakeListener = new ShakeSensorListener(sensorCallback);
        }
        sensorManager.registerListener(shakeListener, shakeSensor, SensorManager.SENSOR_DELAY_UI);
    }
    
    @Override
    public void onSkinChanged(boolean result) {
        // Only forwards to the base class.
        super.onSkinChanged(result);
    }

    static {
        // Runs once when the class loads: the coordinates start at 0, and the single shared
        // location listener is created here.
        altitude = 0.0D;
        latitude = 0.0D;
        longitude = 0.0D;
        locationListener = new LocationUpdateListener();
    }

}
