/*
 * Shows an account summary panel: a balance header, a table of account entries and a table of
 * points entries, with a recharge button at the bottom. onCreate builds the views, creates a
 * retractor for NdAccoundData, replays any cached data through the retract listener and then
 * starts a network pull whose Future is kept in future. Pull results arrive at
 * retractListener.onPulled, which fills accountEntryList and pointsEntryList and rebuilds both
 * tables from them; failures go to onError and showErrorView. A pull-to-refresh or validate call
 * restarts the pull, with isOverdue telling onPulled to replace rather than append the stored
 * entries, and destroy cancels the pending work and releases the retractor.
 */
package com.nd.android.pandareader.zone.personal;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.misc.AppUtils;
import com.nd.android.pandareader.zone.ndaction.NdActionRouter;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.netprotocol.BaseNdData;
import com.nd.netprotocol.NdAccoundData;
import com.nd.netprotocol.NdPersonalData;

import java.util.ArrayList;
import java.util.concurrent.Future;

public class AccountMetaDetail extends MetaDetail {
    private String account;
    /**
     * Rows shown in the account table; they persist across pulls, so each result is appended to
     * them unless isOverdue asks for a reset first.
     */
    ArrayList accountEntryList;
    Button btn_bottom;
    /**
     * Handle of the pull currently in flight; it is cancelled on refresh and on destroy, and
     * cleared once onPulled runs.
     */
    Future future;
    protected View panelMetaDetail;
    LinearLayout panel_account;
    LinearLayout panel_point;
    ArrayList pointsEntryList;
    RefreshGroup refreshGroup;
    ScrollView sv_more;
    private TextView title_point;
    private TextView tv_account;
    TextView tv_total;
    TextView tv_total_coin;
    NdAccoundData ndAccoundData;
    /**
     * Stays -1 unless onCreate finds that the entry's template is auto, in which case it becomes
     * 1002; the value picks which retractor createRetractor builds.
     */
    private int retractType = -1;
    /**
     * True while a fresh pull is pending whose result must replace the stored entries; both
     * listener callbacks reset it to false.
     */
    boolean isOverdue;
    MetaDetailRetractor retractor;
    /**
     * Called by the refresh group when the user pulls the header down; scroll changes are ignored.
     */
    private RefreshGroup.OnRefreshListener onHeaderViewRefreshListener = new RefreshGroup.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Cancel the previous pull first so that two results cannot both be appended to the
            // entry lists.
            if (AccountMetaDetail.this.future != null && !AccountMetaDetail.this.future.isDone()) {
                AccountMetaDetail.this.future.cancel(true);
                AccountMetaDetail.this.future = null;
            }
            if (AccountMetaDetail.this.retractor != null) {
                AccountMetaDetail.this.retractor.cancel();
            }
            // Marks the coming result as a replacement, so onPulled clears the lists before adding
            // the new rows.
            AccountMetaDetail.this.isOverdue = true;
            AccountMetaDetail.this.future = AccountMetaDetail.this.retractor.pullNdData(null);
        }

        @Override
        public void onScrollChanged(int t) {
        }
    };
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override // android.view.View.OnClickListener
        public void onClick(View v) {
            switch (v.getId()) {
                // The only handled control; it opens the coin recharge flow from the hosting
                // activity.
                case R.id.btn_bottom:
                    NdActionRouter.rechargePandaCoin(AccountMetaDetail.this.activity);
                    return;
                default:
                    return;
            }
        }
    };
    private OnRetractListener retractListener = new OnRetractListener() {
        @Override // com.nd.android.pandareader.zone.personal.OnRetractListener
        public void onError(int type, int errorCode, OnRetractListener.PullFlag flag) {
            AccountMetaDetail.this.hideWaitting();
            // End the pull-to-refresh animation if this pull came from a header refresh, so the
            // spinner does not stay up after a failure.
            if (AccountMetaDetail.this.refreshGroup != null && AccountMetaDetail.this.refreshGroup.isHeaderViewRefresh()) {
                AccountMetaDetail.this.refreshGroup.doHeaderViewRefreshComplete();
            }
            AccountMetaDetail.this.showErrorView();
            AccountMetaDetail.this.isOverdue = false;
        }

        @Override // com.nd.android.pandareader.zone.personal.OnRetractListener
        public void onPulled(int type, BaseNdData ndData, OnRetractListener.PullFlag flag) {
            AccountMetaDetail.this.hideWaitting();
            if (AccountMetaDetail.this.refreshGroup != null && AccountMetaDetail.this.refreshGroup.isHeaderViewRefresh()) {
                AccountMetaDetail.this.refreshGroup.doHeaderViewRefreshComplete();
            }
            // Data is accepted only if it is an NdAccoundData and either the type is 1002 or the
            // entry uses template temp1. The cache replay in onCreate passes 1002, so cached
            // account data always passes the type check. Anything else takes the error path.
            if ((type != 1002 && (AccountMetaDetail.this.metaEntry == null || AccountMetaDetail.this.metaEntry.templet != NdPersonalData.Entry.Templet.temp1)) || ndData == null || !(ndData instanceof NdAccoundData)) {
                AccountMetaDetail.this.showErrorView();
            } else {
                AccountMetaDetail.this.ndAccoundData = (NdAccoundData) ndData;
                // Only result state 10000 fills the view; any other state leaves the screen as it
                // was, with no error shown.
                if (AccountMetaDetail.this.ndAccoundData.resultState == 10000) {
                    if (AccountMetaDetail.this.refreshGroup != null && AccountMetaDetail.this.refreshGroup.isErrorViewShow()) {
                        AccountMetaDetail.this.refreshGroup.hideErrorView();
                    }
                    // Success reveals the button and the scroll view that initView hid.
                    if (AccountMetaDetail.this.btn_bottom != null) {
                        AccountMetaDetail.this.btn_bottom.setVisibility(View.VISIBLE);
                    }
                    if (AccountMetaDetail.this.sv_more != null) {
                        AccountMetaDetail.this.sv_more.setVisibility(View.VISIBLE);
                    }
                    if (AccountMetaDetail.this.ndAccoundData.head != null) {
                        if (AccountMetaDetail.this.tv_total != null) {
                            AccountMetaDetail.this.tv_total.setText(AccountMetaDetail.this.ndAccoundData.head.title);
                        }
                        if (AccountMetaDetail.this.tv_total_coin != null) {
                            // totalCoin is cast to int before it is printed.
                            AccountMetaDetail.this.tv_total_coin.setText(Integer.toString((int) AccountMetaDetail.this.ndAccoundData.head.totalCoin));
                        }
                    }
                    // With isOverdue true the old rows are dropped first; otherwise the new rows
                    // are appended to those already held. For example, a cached result of 3 rows
                    // followed by a non-overdue result of 2 rows gives 5 rows.
                    if (AccountMetaDetail.this.ndAccoundData.accoundEntryList != null && !AccountMetaDetail.this.ndAccoundData.accoundEntryList.isEmpty() && AccountMetaDetail.this.accountEntryList != null) {
                        if (AccountMetaDetail.this.isOverdue) {
                            AccountMetaDetail.this.accountEntryList.clear();
                        }
                        AccountMetaDetail.this.accountEntryList.addAll(AccountMetaDetail.this.ndAccoundData.accoundEntryList);
                    }
                    // The table is rebuilt from the whole accumulated list, not only from the rows
                    // just added.
                    if (AccountMetaDetail.this.panel_account != null && AccountMetaDetail.this.accountEntryList != null && !AccountMetaDetail.this.accountEntryList.isEmpty()) {
                        AccountMetaDetail.this.createAccountTableLayout(AccountMetaDetail.this.panel_account, AccountMetaDetail.this.accountEntryList);
                    }
                    // Same replace-or-append rule, applied to the points entries.
                    if (AccountMetaDetail.this.ndAccoundData.integralEntryList != null && !AccountMetaDetail.this.ndAccoundData.integralEntryList.isEmpty() && AccountMetaDetail.this.accountEntryList != null) {
                        if (AccountMetaDetail.this.isOverdue) {
                            AccountMetaDetail.this.pointsEntryList.clear();
                        }
                        AccountMetaDetail.this.pointsEntryList.addAll(AccountMetaDetail.this.ndAccoundData.integralEntryList);
                    }
                    if (AccountMetaDetail.this.panel_point != null && AccountMetaDetail.this.pointsEntryList != null && !AccountMetaDetail.this.pointsEntryList.isEmpty()) {
                        AccountMetaDetail.this.createPointsTableLayout(AccountMetaDetail.this.panel_point, AccountMetaDetail.this.pointsEntryList);
                    }
                }
            }
            // Reset after every result, accepted or not, so a later pull appends unless something
            // sets the flag again.
            AccountMetaDetail.this.isOverdue = false;
            AccountMetaDetail.this.future = null;
        }
    };

    /**
     * Rebuilds the given layout from scratch: one inflated row per entry shows title, coin count
     * and an optional link, with a one-pixel divider between rows. For 3 entries it adds 3 rows
     * and 2 dividers. A null or empty list leaves the layout empty and without its rounded
     * background. Both table builders are synchronized on this instance, so they never run at the
     * same time.
     */
    final synchronized void createAccountTableLayout(LinearLayout lineLayout, ArrayList list) {
        if (lineLayout != null) {
            // Clearing first means a repeated call with the same list gives the same rows instead
            // of stacking duplicates.
            lineLayout.removeAllViews();
            if (list != null && !list.isEmpty()) {
                lineLayout.setBackgroundResource(R.drawable.item_radius_bg);
                int size = list.size();
                // MATCH_PARENT width and WRAP_CONTENT height, shared by every row.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
                for (int i = 0; i < size; i++) {
                    NdAccoundData.AccoundEntryList entry = (NdAccoundData.AccoundEntryList) list.get(i);
                    View view = View.inflate(this.activity, R.layout.meta_account_item, null);
                    ((TextView) view.findViewById(R.id.name)).setText(entry.title);
                    ((TextView) view.findViewById(R.id.coin)).setText(Integer.toString((int) entry.coin));
                    TextView txtUrl = (TextView) view.findViewById(R.id.url);
                    // The link line is hidden when the entry has no url, so no blank line remains
                    // in the row.
                    if (!TextUtils.isEmpty(entry.url)) {
                        txtUrl.setVisibility(View.VISIBLE);
                        PersonalHelper.urlSpan(this.activity, txtUrl, entry.url);
                    } else {
                        txtUrl.setVisibility(View.GONE);
                    }
                    lineLayout.addView(view, params);
                    // No divider after the last row.
                    if (i < size - 1) {
                        LinearLayout lineSplit = new LinearLayout(this.activity);
                        lineSplit.setBackgroundResource(R.drawable.line_v);
                        lineSplit.setLayoutParams(new LinearLayout.LayoutParams(-1, 1));
                        lineLayout.addView(lineSplit);
                    }
                }
            }
        }
    }

    /**
     * Same structure as createAccountTableLayout, but each row's title is one string made of the
     * entry title followed by its grade, colored in two parts.
     */
    final synchronized void createPointsTableLayout(LinearLayout lineLayout, ArrayList list) {
        if (lineLayout != null) {
            lineLayout.removeAllViews();
            if (list != null && !list.isEmpty()) {
                lineLayout.setBackgroundResource(R.drawable.item_radius_bg);
                int size = list.size();
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
                for (int i = 0; i < size; i++) {
                    NdAccoundData.IntegralEntry entry = (NdAccoundData.IntegralEntry) list.get(i);
                    View view = View.inflate(this.activity, R.layout.meta_points_item, null);
                    TextView txtTitle = (TextView) view.findViewById(R.id.title);
                    String left = entry.title;
                    String right = entry.grade;
                    // The two span ranges split at the length of the title. For a 5-character
                    // title and a 1-character grade, characters 0 to 5 get common_gray and 5 to 6
                    // get common_black.
                    SpannableString m_SpannableString = new SpannableString(String.valueOf(left) + right);
                    m_SpannableString.setSpan(new ForegroundColorSpan(ApplicationInit.appContext.getResources().getColor(R.color.common_gray)), 0, left.length(), 33);
                    m_SpannableString.setSpan(new ForegroundColorSpan(ApplicationInit.appContext.getResources().getColor(R.color.common_black)), left.length(), (String.valueOf(left) + right).length(), 33);
                    txtTitle.setText(m_SpannableString);
                    TextView txtUrl = (TextView) view.findViewById(R.id.url);
                    if (!TextUtils.isEmpty(entry.url)) {
                        txtUrl.setVisibility(View.VISIBLE);
                        PersonalHelper.urlSpan(this.activity, txtUrl, entry.url);
                    } else {
                        txtUrl.setVisibility(View.GONE);
                    }
                    lineLayout.addView(view, params);
                    if (i < size - 1) {
                        LinearLayout linesplit = new LinearLayout(this.activity);
                        linesplit.setBackgroundResource(R.drawable.line_v);
                        linesplit.setLayoutParams(new LinearLayout.LayoutParams(-1, 1));
                        lineLayout.addView(linesplit);
                    }
                }
            }
        }
    }

    /**
     * Gives fresh empty lists and no data. It must run before any pull result can arrive, because
     * onPulled adds rows to these lists only when they are not null.
     */
    private void initData() {
        this.ndAccoundData = null;
        this.accountEntryList = new ArrayList();
        this.isOverdue = false;
        this.pointsEntryList = new ArrayList();
    }

    /**
     * Inflates the panel and keeps references to its child views. The scroll view and button start
     * hidden and become visible only when onPulled gets a successful result. The account label
     * shows the string read in onCreate, or nothing.
     */
    private void initView() {
        this.panelMetaDetail = View.inflate(this.activity, R.layout.usergrade_type_1, null);
        this.sv_more = (ScrollView) this.panelMetaDetail.findViewById(R.id.sv_more);
        this.sv_more.setVisibility(View.GONE);
        this.refreshGroup = (RefreshGroup) this.panelMetaDetail.findViewById(R.id.refreshGroup);
        this.refreshGroup.setMode(3);
        this.refreshGroup.hideErrorView();
        // Header pulls go to onHeaderViewRefreshListener, which restarts the data pull.
        this.refreshGroup.setOnHeaderViewRefreshListener(this.onHeaderViewRefreshListener);
        this.tv_account = (TextView) this.panelMetaDetail.findViewById(R.id.tv_account);
        this.tv_account.setText(!TextUtils.isEmpty(this.account) ? this.account : "");
        this.tv_total = (TextView) this.panelMetaDetail.findViewById(R.id.tv_total);
        this.tv_total_coin = (TextView) this.panelMetaDetail.findViewById(R.id.tv_total_coin);
        this.panel_account = (LinearLayout) this.panelMetaDetail.findViewById(R.id.panel_account);
        this.btn_bottom = (Button) this.panelMetaDetail.findViewById(R.id.btn_bottom);
        this.btn_bottom.setText(R.string.usergrade_account_btn);
        this.btn_bottom.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_recharge, 0, 0, 0);
        int drawablePadding = AppUtils.dipToPx(5.0f);
        this.btn_bottom.setCompoundDrawablePadding(drawablePadding);
        this.btn_bottom.setVisibility(View.GONE);
        this.btn_bottom.setOnClickListener(this.listener);
        this.title_point = (TextView) this.panelMetaDetail.findViewById(R.id.title_point);
        this.title_point.setText(this.activity.getString(R.string.usergrade_points_label));
        this.panel_point = (LinearLayout) this.panelMetaDetail.findViewById(R.id.panel_point);
    }

    final void showErrorView() {
        // The content is hidden and the error panel shown only when at least one of the two lists
        // is empty. If both already hold rows, the old tables stay visible and the user gets just
        // the toast below.
        if (this.accountEntryList == null || this.accountEntryList.isEmpty() || this.pointsEntryList == null || this.pointsEntryList.isEmpty()) {
            if (this.sv_more != null) {
                this.sv_more.setVisibility(View.GONE);
            }
            if (this.btn_bottom != null) {
                this.btn_bottom.setVisibility(View.GONE);
            }
            if (this.refreshGroup != null) {
                this.refreshGroup.resetErrorMessage();
                this.refreshGroup.showErrorView();
            }
        }
        // The network error toast is shown in every case.
        ToastUtil.show(R.string.meta_network_error);
    }

    @Override // com.nd.android.pandareader.zone.personal.MetaDetail
    public void destroy() {
        // Cancel any pending pull with interruption allowed, then release the retractor and drop
        // the reference, so a second destroy does nothing more with it.
        super.destroy();
        if (this.future != null && !this.future.isDone()) {
            this.future.cancel(true);
            this.future = null;
        }
        if (this.retractor != null) {
            this.retractor.release();
            this.retractor = null;
        }
    }

    @Override // com.nd.android.pandareader.zone.personal.MetaDetail
    public void finish() {
        super.finish();
    }

    @Override // com.nd.android.pandareader.zone.personal.MetaDetail
    public MetaDetail.Meta getMeta() {
        // Identifies this panel as the account kind of meta detail.
        return MetaDetail.Meta.accound;
    }

    @Override // com.nd.android.pandareader.zone.personal.MetaDetail
    public View getView() {
        // Null until onCreate has run initView.
        return this.panelMetaDetail;
    }

    @Override // com.nd.android.pandareader.zone.personal.MetaDetail
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The account label comes only from the restored state; a fresh start shows an empty
        // label.
        if (savedInstanceState != null) {
            this.account = savedInstanceState.getString("account");
        } else {
            this.account = "";
        }
        initData();
        initView();
        // 1002 only for the auto template; every other case, including a missing entry, uses -1.
        this.retractType = (this.metaEntry == null || this.metaEntry.templet != NdPersonalData.Entry.Templet.auto) ? -1 : 1002;
        this.retractor = MetaDetailRetractor.createRetractor(NdAccoundData.class, this.retractType);
        if (this.retractor != null) {
            this.retractor.setMetadata(this.metaEntry);
            this.retractor.setOnRetractListener(this.retractListener);
            // Cached data, if any, is pushed through the same onPulled path as a network result,
            // so the screen fills at once.
            BaseNdData cacheData = this.retractor.getCacheData(null);
            if (this.retractListener != null && cacheData != null) {
                this.retractListener.onPulled(1002, cacheData, null);
            }
            // Setting isOverdue here makes the condition below true in every case, so a network
            // pull always follows. Its result replaces the cached rows instead of being appended
            // to them, and the waiting indicator stays until onPulled or onError hides it.
            this.isOverdue = true;
            if (cacheData == null || this.isOverdue) {
                this.future = this.retractor.pullNdData(null);
                showWaitting();
            }
        }
    }

    @Override // com.nd.android.pandareader.zone.personal.MetaDetail
    public void pause() {
        super.pause();
    }

    @Override // com.nd.android.pandareader.zone.personal.MetaDetail
    public void remuse() {
        super.remuse();
    }

    @Override // com.nd.android.pandareader.zone.personal.MetaDetail
    public void saveInstanceState(Bundle outState) {
        super.saveInstanceState(outState);
    }

    @Override // com.nd.android.pandareader.zone.personal.MetaDetail
    public void skinChanged() {
        super.skinChanged();
    }

    @Override // com.nd.android.pandareader.zone.personal.MetaDetail
    public void validate(int enterStyle) {
        super.validate(enterStyle);
        // Starts a header refresh each time the panel is validated, unless one is already running.
        if (this.refreshGroup != null && !this.refreshGroup.isHeaderViewRefresh()) {
            this.refreshGroup.doHeaderViewRefresh();
        }
    }
}
