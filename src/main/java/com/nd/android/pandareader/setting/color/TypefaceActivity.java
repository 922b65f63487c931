/*
 * Shows the font list: entries from the FontDataService cache, 10 per page, fill a TypefaceAdapter
 * inside a pull-to-refresh list. Reloads and loading states are driven by numbered messages sent
 * to TypefaceHandler through the static helpers here, which the package's listener classes call
 * with the activity passed in. Buying a font goes through startPayment, and the
 * TypefacePaymentCallback result ends in onPaymentResult. The download service is bound in
 * onResume and unbound in onPause, and the cache is cleared on login and in onDestroy.
 */
package com.nd.android.pandareader.setting.color;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.android.pandareader.ActivityType;
import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.bookread.ndb.data.MagazineStore;
import com.nd.android.pandareader.common.ServiceConnector;
import com.nd.android.pandareader.download.DownloadData;
import com.nd.android.pandareader.download.DownloadManagerService;
import com.nd.android.pandareader.download.DownloadServiceConnection;
import com.nd.android.pandareader.download.DownloadStateListener;
import com.nd.android.pandareader.download.FontDownloadTask;
import com.nd.android.pandareader.payment.PaymentEntity;
import com.nd.android.pandareader.payment.PaymentHandler;
import com.nd.android.pandareader.setting.SettingManager;
import com.nd.android.pandareader.shakeshare.ListRefreshListener;
import com.nd.android.pandareader.shakeshare.PullToRefreshListView;
import com.nd.android.pandareader.zone.sessionmanage.SessionManager;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.android.pandareaderlib.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 字体列表
 * 
 */
public class TypefaceActivity extends BaseActivity {

    /**
     * Cached entries from FontDataService, given to the adapter in onCreate and emptied in
     * onDestroy.
     */
    ArrayList<TypefaceEntity> typefaceList;

    TypefaceAdapter adapter;

    ListView listView;

    PullToRefreshListView refreshListView;

    /**
     * 支付任务
     */
    PaymentHandler paymentTask;

    /**
     * 字体文件目录
     */
    String fontDirPath;

    int pageIndex;

    int loadIndex;

    long lastLoadTime;

    /**
     * 页面容量
     */
    int pageSize;

    /**
     * 是否自动刷新
     */
    boolean needReload;

    /**
     * 是否领取即退
     */
    boolean finishAtOnce;

    List<DownloadData> pendingFonts;

    /**
     * 是否已绑定服务
     */
    private boolean serviceBound;

    /**
     * 字体下载服务连接
     */
    private DownloadServiceConnection downloadConnection;

    /**
     * 当前操作
     */
    int pendingAction;

    /**
     * 当前选中的字体ID
     */
    int currentFontId = -1;

    boolean purchaseInProgress = false;

    FontDownloadTask fontDownloadTask = null;

    /**
     * 列表的刷新回调
     */
    private ListRefreshListener refreshListener = new TypefaceRefreshCallback(this);

    /**
     * 列表的滑动事件监听
     */
    private AbsListView.OnScrollListener scrollListener = new TypefaceScrollListener(this);

    /**
     * 页面的处理器
     */
    Handler messageHandler = new TypefaceHandler(this);

    /**
     * 下载完成后的动作处理
     */
    DownloadStateListener downloadListener = new TypefaceDownloadListener(this);

    /**
     * 项目点击时调用
     */
    private AdapterView.OnItemClickListener itemClickListener = new TypefaceItemClickListener(this);

    /**
     * 按钮点击时调用
     */
    private View.OnClickListener actionClickListener = new TypefaceButtonClickListener(this);

    /**
     * 返回点击时调用
     */
    private View.OnClickListener backClickListener = new TypefaceCancelClickListener(this);

    /**
     * wifi点击时调用
     */
    private View.OnClickListener extraClickListener = new FileTransferClickListener(this);

    /**
     * 重新加载时调用
     */
    private View.OnClickListener moreClickListener = new TypefaceRetryClickListener(this);

    /**
     * 清除错误状态并发消息刷新列表
     */
    static void startRefresh(TypefaceActivity activity) {
        // The adapter's error flag is cleared first. Then 1100 and 1600 are queued on the same
        // handler, which handles them in that order.
        activity.adapter.setHasError(false);
        activity.messageHandler.sendEmptyMessage(1100);
        activity.messageHandler.sendEmptyMessage(1600);
    }

    /**
     * 处理支付结果
     */
    static void onPaymentResult(TypefaceActivity activity, PaymentEntity entity, boolean failed) {
        // The waiting indicator is hidden on both paths. On failure the selection is reset to -1.
        // If no font exists for the entity's download address, message 1300 is sent and the first
        // page of pageSize entries is requested again; exceptions there are only logged. On
        // success the font is stored by its file name and the list is redrawn. With finishAtOnce
        // set, the activity returns -1 (RESULT_OK) and closes.
        activity.hideWaiting();
        if (failed) {
            activity.currentFontId = -1;
            if (!FontDataService.isInstalled(entity.getDownloadUrl())) {
                try {
                    activity.messageHandler.sendEmptyMessage(1300);
                    FontDataService.refreshAfterPurchase(null, activity.pageSize, new TypefaceLoadCallback(activity));
                } catch (Exception e) {
                    Logger.error(e);
                }
            }
        } else {
            // The style index belongs to the font tab's fixed styles; a font of the list is none.
            SettingManager.getInstance().setFontName(entity.getDownloadUrl());
            // The font name stored in the line above is the entity's download URL.
            // notifyDataSetChanged makes the list rebuild its rows.
            activity.adapter.notifyDataSetChanged();
            if (activity.finishAtOnce) {
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }
        }
    }

    /**
     * 开始购买字体
     */
    static void startPayment(TypefaceActivity activity, TypefaceEntity entity) {
        // currentFontId marks the font being bought: the entity's list position serves as the id.
        // fontDirPath must already have been set by onCreate.
        activity.currentFontId = entity.getPosition();
        // paymentTask is replaced on every call, so only the latest purchase stays referenced.
        activity.paymentTask = new TypefacePaymentCallback(activity, activity, entity);
        activity.paymentTask.setFilePath(activity.fontDirPath);
        // The check starts only after the file path has been handed over.
        activity.paymentTask.startPayCheck();
    }

    static void clearReloadFlag(TypefaceActivity activity) {
        // needReload is set by requestReload and cleared only here.
        activity.needReload = false;
    }

    static void clearPendingAction(TypefaceActivity activity) {
        // 0 means no pending action; the login result sets 7040.
        activity.pendingAction = 0;
    }

    public final void updateLoadingState() {
        // Skipped until both the handler and the adapter exist. Message 1500 is sent when the
        // adapter has no error, 1800 when it has one.
        if (messageHandler != null && adapter != null) {
            if (!adapter.getHasError()) {
                messageHandler.sendEmptyMessage(1500);
            } else {
                messageHandler.sendEmptyMessage(1800);
            }
        }
    }

    public final void startFontDownload(DownloadData task) {
        // Each call starts a separate TypefaceInstallThread for the given task.
        TypefaceInstallThread downThread = new TypefaceInstallThread(this, task);
        downThread.start();
    }

    public final void requestReload() {
        needReload = true;
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public ActivityType getActivityType() {
        // Reports ActivityType.typeface for this screen.
        return ActivityType.typeface;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only request code 7040, the login result, is handled here; the others end after super.
        switch (requestCode) {
        // 登录完成
        case 7040:
            // 登录成功
            if (SessionManager.hasUser()) {
                // The cache is cleared and the first 10 entries are loaded again, with the
                // returned list discarded. pendingAction is set to 7040 before message 1000 is
                // queued.
                FontDataService.clearCache();
                FontDataService.loadTypefaces(10, false);

                pendingAction = 7040;

                // 发消息重新加载列表
                messageHandler.sendEmptyMessage(1000);
            } else {
                // Without a logged-in user, the waiting indicator is just hidden.
                hideWaiting();
            }
            break;
        default:
            break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Android requires requestWindowFeature before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.layout_typeface_list);

        // Read once here; startPayment passes it to every payment task.
        fontDirPath = FontDataService.getFontDir();

        // pageSize ends at 10. It sizes the cache load, the adapter's item count and the reload
        // check at the end of onCreate.
        pageSize = 0;
        pageSize += 10;

        needReload = false;

        // 从缓存中获取
        typefaceList = FontDataService.loadTypefaces(pageSize, false);

        // Both intent extras default to true when absent: closing after a successful purchase, and
        // showing the adapter's footer.
        finishAtOnce = getIntent().getBooleanExtra("need_finish_at_once", true);

        adapter = new TypefaceAdapter(this);

        adapter.setItemCount(pageSize);
        adapter.setTypefaces(typefaceList);

        adapter.setItemClickListener(actionClickListener);

        adapter.setWifiClickListener(extraClickListener);

        adapter.setReloadClickListener(moreClickListener);

        adapter.setHasFooter(getIntent().getBooleanExtra("need_show_wifibtn", true));

        TextView pageTitle = (TextView) findViewById(R.id.name_label);

        pageTitle.setText(R.string.font_style);

        findViewById(R.id.common_back).setOnClickListener(backClickListener);

        findViewById(R.id.common_back).setBackgroundResource(R.drawable.btn_topbar_back_selector);

        refreshListView = (PullToRefreshListView) findViewById(R.id.typeface_list);
        Resources res = getResources();
        refreshListView.setBackgroundColor(res.getColor(R.color.transparent));

        // The refresh state is reset and pull-to-refresh is switched off, although the listener is
        // still registered below.
        refreshListView.onRefreshComplete();
        refreshListView.setRefreshEnabled(false);

        refreshListView.setOnRefreshListener(refreshListener);

        // The inner ListView gets the divider, scroll and click settings; the adapter is set last.
        listView = refreshListView.getRefreshableView();

        listView.setDivider(res.getDrawable(R.color.transparent));

        listView.setDividerHeight(0);

        listView.setFadingEdgeLength(0);

        listView.setFooterDividersEnabled(true);

        listView.setCacheColorHint(Color.TRANSPARENT);

        listView.setOnItemClickListener(itemClickListener);

        listView.setOnScrollListener(scrollListener);

        listView.setAdapter(adapter);

        // 根据缓存来状况来自动重加载
        if (typefaceList == null || typefaceList.size() < pageSize) {
            // The list reloads when the cache is missing or short. For example, 7 cached entries
            // are fewer than 10, so message 1000 is sent, while 10 or more entries show without a
            // reload.
            messageHandler.sendEmptyMessage(1000);
        }
    }

    @Override
    protected void onDestroy() {
        // The shared cache is cleared; removeAll with the list itself then removes every element
        // of the local list.
        FontDataService.clearCache();
        if (typefaceList != null) {
            typefaceList.removeAll(typefaceList);
        }
        super.onDestroy();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause() {
        super.onPause();
        // 解绑定服务
        if (serviceBound) {
            // Unbinds only when onResume's bind reported success. The last argument is true only
            // when MagazineStore reports no download in progress.
            ServiceConnector.getInstance().unbindService(getApplicationContext(), DownloadManagerService.class,
                downloadConnection, !MagazineStore.hasDownloading());

        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        // Each resume builds a fresh TypefaceServiceTask connection and binds it, and serviceBound
        // keeps the result for onPause, so binds and unbinds pair up for each foreground period.
        super.onResume();

        // 初始化下载服务连接
        downloadConnection = new TypefaceServiceTask(this);

        // 绑定下载服务
        serviceBound = ServiceConnector.getInstance().bindService(getApplicationContext(), DownloadManagerService.class,
            downloadConnection);
    }

    @Override
    public void onSkinChanged(boolean isDark) {
        super.onSkinChanged(isDark);
    }
}
