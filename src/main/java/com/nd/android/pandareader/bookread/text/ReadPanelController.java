/*
 * Runs the social panels around the open book: four tabs (comments, rewards, notes and book
 * detail), a write-comment panel, a tipping panel and a daily sign strip. Each panel is inflated
 * from a ViewStub the first time it is shown and reused after that, and showing one tab hides the
 * other three. Loading and sending happen on thread and task classes started here, while the
 * fields keep page numbers, counts, lists and recommendation data between calls. The setters must
 * run before initPanels, because an empty resId puts the controller offline. While offline, each
 * tab shows a recommendation gallery instead of its own list.
 */
package com.nd.android.pandareader.bookread.text;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nd.android.pandareader.AccountManager;
import com.nd.android.pandareader.AppConstants;
import com.nd.android.pandareader.AppConfig;
import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.bookread.ndz.NDZContents;
import com.nd.android.pandareader.common.ImageInfo;
import com.nd.android.pandareader.common.DrawableUtil;
import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.common.CommonUtils;
import com.nd.android.pandareader.common.widget.LeftLockedGallery.LeftLockedGallery;
import com.nd.android.pandareader.misc.AppUtils;
import com.nd.android.pandareader.setting.SettingManager;
import com.nd.android.pandareader.shakeshare.PullToRefreshListView;
import com.nd.android.pandareader.zone.RewardAdapter;
import com.nd.android.pandareader.zone.CommentAdapter;
import com.nd.android.pandareader.zone.CommentListAdapter;
import com.nd.android.pandareader.zone.ndaction.NdActionRouter;
import com.nd.android.pandareader.zone.sessionmanage.SessionManager;
import com.nd.android.pandareader.zone.sessionmanage.UserLoginActivity;
import com.nd.android.pandareaderlib.util.Logger;
import com.nd.netprotocol.NdAppraiseRecommendData;
import com.nd.netprotocol.NdBookInfoData;
import com.nd.netprotocol.NdCommentData;
import com.nd.netprotocol.NdDataHelper;
import com.nd.netprotocol.NdDetailData;
import com.nd.netprotocol.NdNoteData;
import com.nd.netprotocol.NdRewardData;
import com.nd.netprotocol.NdRewardInfoData;
import com.nd.netprotocol.NdSignData;
import com.nd.netprotocol.NdSignDetailData;
import com.nd.sdk.EventDispatcher;
import com.nd.sdk.SdkEntry;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * One controller belongs to one reader activity, and every view is found through that activity.
 * Every method that touches views therefore needs the activity's content to already hold the stubs
 * and buttons it looks up, and it must run on the activity's UI thread like any view change.
 */
public final class ReadPanelController {
    /**
     * Tip amounts offered as option buttons. showRewardInput builds one button for each entry and
     * lays them out in COIN_OPTIONS.length / 3 rows. selectedCoinIndex indexes this array, so
     * index 4 is 3000 coins.
     */
    static final int[] COIN_OPTIONS = {50, 100, 500, 1000, 3000, 5000};
    String resAuthor;
    View commentPanel;
    ListView commentListView;
    CommentAdapter commentAdapter;
    LinearLayout commentFooter;
    int loadedCommentCount;
    View rewardPanel;
    ListView rewardListView;
    RewardAdapter rewardAdapter;
    LinearLayout rewardFooter;
    View notePanel;
    ListView noteListView;
    Animation signAnimation;
    BaseActivity activity;
    LinearLayout signPanel;
    LinearLayout signOthersPanel;
    LinearLayout signDaysLayout;
    Button signButton;
    TextView signCountText;
    int todaySignIndex;
    NdSignDetailData signDetailData;
    NdSignData signData;
    CommentListAdapter noteAdapter;
    LinearLayout noteFooter;
    RecommendAdapter commentRecommendAdapter;
    RecommendAdapter rewardRecommendAdapter;
    RecommendAdapter noteRecommendAdapter;
    RecommendAdapter detailRecommendAdapter;
    View writeCommentPanel;
    View writeRewardPanel;
    /**
     * Session objects, created together on the first call of showRewardInput that inflates the tip
     * panel. changeSession does nothing while userSessionManager is still null.
     */
    SdkEntry sessionHelper;
    EventDispatcher taskRunner;
    NdActionRouter userSessionManager;
    String resId;
    String bookName;
    String resSource;
    String resExtra;
    /**
     * Holds the selector buttons in COIN_OPTIONS order, so a button's position in the list equals
     * its option index. updateCoinSelection walks this list to mark only the button at
     * selectedCoinIndex.
     */
    ArrayList coinButtons = new ArrayList();
    /**
     * Index into COIN_OPTIONS of the chosen amount. It starts at 4 to agree with the button that
     * showRewardInput pre-selects (3000 coins). A value of -1 means no choice, and then
     * submitReward counts 0 unless an amount is typed.
     */
    int selectedCoinIndex = 4;
    /**
     * Resource type sent with every comment and tip URL; it stays -1 until setResType is called.
     */
    int resType = -1;
    NdCommentData commentData = null;
    /**
     * Page numbers start at 1 and are passed to the load methods when a tab is first built.
     * commentCount, rewardCount and noteCount fill each tab's count hint at that moment.
     */
    int commentPageNo = 1;
    int commentCount = 0;
    int commentTotal = 0;
    long lastActionTime = 0L;
    ArrayList commentList = new ArrayList();
    boolean rewardLoaded = false;
    NdRewardData rewardData = null;
    int rewardCount = 0;
    int rewardTotal = 0;
    ArrayList rewardList = new ArrayList();
    int rewardPageNo = 1;
    boolean noteLoaded = false;
    NdNoteData noteData = null;
    int noteCount = 0;
    int noteTotal = 0;
    ArrayList noteList = new ArrayList();
    int notePageNo = 1;
    NdRewardInfoData rewardInfoData = null;
    NdBookInfoData bookInfoData = null;
    NdAppraiseRecommendData commentRecommendData = null;
    ArrayList commentRecommendList = new ArrayList();
    NdAppraiseRecommendData rewardRecommendData = null;
    ArrayList rewardRecommendList = new ArrayList();
    NdAppraiseRecommendData noteRecommendData = null;
    ArrayList noteRecommendList = new ArrayList();
    NdAppraiseRecommendData detailRecommendData = null;
    ArrayList detailRecommendList = new ArrayList();
    NdDetailData detailData = null;
    View detailPanel = null;
    /**
     * loadNoBookData clears this flag and only setOnline sets it again. While it is false, a newly
     * built tab hides its count hint, shows its no-book layout and starts a loader for the
     * recommendation gallery instead of loading its own list.
     */
    boolean online = true;
    int pendingCommentIndex = 0;
    long coinSubmitTime = 0L;
    /**
     * Each flag is set when a tab shows its no-book layout in offline mode. showSignPanel reads
     * each one together with online to decide whether that layout stays visible after the sign
     * strip appears.
     */
    boolean noBookShown = false;
    boolean noRewardShown = false;
    boolean noNoteShown = false;
    boolean noDetailShown = false;
    /**
     * One listener is shared by all four tab buttons, which initPanels wires to it.
     */
    private View.OnClickListener panelClickListener = new TabClickListener(this);

    /**
     * Every Handler is built with this controller when the controller is constructed, so all of
     * them exist before any thread or task started by the methods below can run. Of these
     * handlers, the methods in this class post directly only to signHandler, with messages 1000
     * and 1400.
     */
    Handler commentLoadHandler = new CommentListHandler(this);
    Handler rewardListHandler = new RewardListHandler(this);
    Handler noteListHandler = new NoteListHandler(this);
    Handler rewardHandler = new BookDetailHandler(this);
    Handler rewardPostHandler = new TabLoadHandler(this);
    Handler noteHandler = new NoteHandler(this);
    Handler noteSubmitHandler = new CommentResultHandler(this);
    Handler rewardSubmitHandler = new RewardSubmitHandler(this);
    Handler signHandlerA = new WaitingHideHandler(this);
    Handler signHandlerB = new NoteListRefreshHandler(this);
    Handler recommendHandler = new WaitingHideLoadHandler(this);
    Handler refreshHandler = new ListRefreshHandler(this);
    Handler coinHandler = new WaitingHideSafeHandler(this);
    Handler panelHandler = new NoteRecommendRefreshHandler(this);
    Handler loginHandler = new ViewerReadyHandler(this);
    Handler offlineHandler = new DetailRecommendRefreshHandler(this);
    /**
     * Measured height of the sign panel in pixels, set by showSignPanel. Both slide animations
     * move by this distance, so before the panel is measured the value is 0 and the slides do not
     * move.
     */
    int signPanelHeight = 0;
    boolean slidePending = false;
    /**
     * Holds the day cell built with state 1 (today). playSignAnimation animates that cell's mark
     * image.
     */
    View signItemView = null;
    Handler signHandler = new SignResultHandler(this);

    /**
     * The constructor only stores the activity and touches no view.
     */
    public ReadPanelController(BaseActivity paramBaseActivity) {
        this.activity = paramBaseActivity;
    }

    /**
     * Opens the tipping input. The first call inflates viewStub_toReward and wires every control.
     * Later calls only refresh the user fields and reset the inputs. rewardInfoData must be loaded
     * before either path, because its imgUrl, userName and coin are read without a null check.
     */
    final void showRewardInput() {
        String[] rewardComments = this.activity.getResources()
                .getStringArray(com.nd.android.pandareader_rmjdmm.R.array.rewardComment);
        // reward_main exists only after its stub has been inflated, so a null lookup marks the
        // first call.
        if (this.activity.findViewById(com.nd.android.pandareader_rmjdmm.R.id.reward_main) == null) {
            ((ViewStub) this.activity.findViewById(com.nd.android.pandareader_rmjdmm.R.id.viewStub_toReward)).setVisibility(View.VISIBLE);
            this.writeRewardPanel = this.activity.findViewById(com.nd.android.pandareader_rmjdmm.R.id.reward_main);
            this.writeRewardPanel.findViewById(com.nd.android.pandareader_rmjdmm.R.id.tv_back).setOnClickListener(new PageLoadClickListener(this));
            this.writeRewardPanel.findViewById(com.nd.android.pandareader_rmjdmm.R.id.tv_send).setOnClickListener(new ThrottledClickListener(this));
            this.writeRewardPanel.findViewById(com.nd.android.pandareader_rmjdmm.R.id.btn_recharge).setOnClickListener(new RechargeClickListener(this));
            ((EditText) this.writeRewardPanel.findViewById(com.nd.android.pandareader_rmjdmm.R.id.editText_coin))
                    .setOnFocusChangeListener(new EditFocusHintListener(this, rewardComments));
            EditText contentEdit = (EditText) this.writeRewardPanel.findViewById(com.nd.android.pandareader_rmjdmm.R.id.editText_content);
            // The message hint starts as entry 4 of the rewardComment array, the same index as the
            // pre-selected coin option. If nothing is typed, submitReward sends this hint as the
            // message.
            contentEdit.setHint(rewardComments[4]);
            contentEdit.setOnFocusChangeListener(new EditFocusSelectListener(this, rewardComments));
            contentEdit.setOnTouchListener(new RewardScrollTouchListener(this));
            ImageView avatarView = (ImageView) this.writeRewardPanel.findViewById(com.nd.android.pandareader_rmjdmm.R.id.img_user);
            ImageInfo avatarSize = DrawableUtil.getImageInfo(com.nd.android.pandareader_rmjdmm.R.drawable.default_avatar);
            // On first inflation the avatar is sized to the default avatar drawable. The reuse
            // path below loads it at a fixed 40 dp square instead.
            AppUtils.loadImage(this.rewardInfoData.imgUrl, avatarView, avatarSize.width, avatarSize.height);
            ((TextView) this.writeRewardPanel.findViewById(com.nd.android.pandareader_rmjdmm.R.id.tv_userName))
                    .setText(this.rewardInfoData.userName);
            ((TextView) this.writeRewardPanel.findViewById(com.nd.android.pandareader_rmjdmm.R.id.tv_balance))
                    .setText(this.rewardInfoData.coin);
            ((TextView) this.writeRewardPanel.findViewById(com.nd.android.pandareader_rmjdmm.R.id.tv_bookName))
                    .setText(this.activity.getString(com.nd.android.pandareader_rmjdmm.R.string.reward_hint, this.bookName));
            this.writeRewardPanel.findViewById(com.nd.android.pandareader_rmjdmm.R.id.panel_content)
                    .setOnClickListener(new KeyboardHideClickListener(this, contentEdit, avatarView));
            boolean highDensity;
            // Screens above 240 dpi lose the right padding of each option's selector panel, and
            // true is passed on to each TextShrinkLayoutListener.
            if (this.activity.getResources().getDisplayMetrics().densityDpi > 240) {
                highDensity = true;
            } else {
                highDensity = false;
            }
            // A negative offset of 5 dp, converted to pixels once and handed to every option's
            // layout listener.
            int textOffset = AppUtils.dipToPx(-5.0F);
            // Index of the last row: 6 options / 3 - 1 = 1.
            int lastRow = COIN_OPTIONS.length / 3 - 1;
            LinearLayout coinLayout = (LinearLayout) this.writeRewardPanel.findViewById(com.nd.android.pandareader_rmjdmm.R.id.layout_coin_item);
            LinearLayout rowLayout = null;
            // coin options are laid out three per row
            for (int index = 0; index < COIN_OPTIONS.length; index++) {
                // Example for index 4: column 1 and row 1. That cell shows its right and bottom
                // lines but no left or top line. Only column 0 draws a left line and only row 0
                // draws a top line, so two neighbouring cells never both draw the border they
                // share.
                int column = index % 3;
                int row = index / 3;
                // Each column 0 starts a new row. Index 0 is column 0, so rowLayout is never null
                // when the first cell is added.
                if (column == 0) {
                    rowLayout = new LinearLayout(this.activity);
                    coinLayout.addView(rowLayout, new ViewGroup.LayoutParams(-1, -2));
                }
                LinearLayout itemLayout = (LinearLayout) View.inflate(this.activity,
                        com.nd.android.pandareader_rmjdmm.R.layout.meta_hasten_exchange_item, null);
                itemLayout.findViewById(com.nd.android.pandareader_rmjdmm.R.id.line_right).setVisibility(column <= 2 ? View.VISIBLE : View.GONE);
                itemLayout.findViewById(com.nd.android.pandareader_rmjdmm.R.id.line_bottom).setVisibility(row <= lastRow ? View.VISIBLE : View.GONE);
                itemLayout.findViewById(com.nd.android.pandareader_rmjdmm.R.id.line_left).setVisibility(column == 0 ? View.VISIBLE : View.GONE);
                itemLayout.findViewById(com.nd.android.pandareader_rmjdmm.R.id.line_top).setVisibility(row == 0 ? View.VISIBLE : View.GONE);
                if (highDensity) {
                    View selectorPanel = itemLayout.findViewById(com.nd.android.pandareader_rmjdmm.R.id.panel_selector);
                    selectorPanel.setPadding(selectorPanel.getPaddingLeft(), selectorPanel.getPaddingTop(), 0,
                            selectorPanel.getPaddingBottom());
                }
                Button selector = (Button) itemLayout.findViewById(com.nd.android.pandareader_rmjdmm.R.id.selector);
                // The button is added before any listener can fire, which keeps list position
                // equal to option index.
                this.coinButtons.add(selector);
                // Pre-selects option 4 to agree with the starting value of selectedCoinIndex.
                if (index == 4) {
                    selector.setSelected(true);
                }
                // The button and the whole cell each get a listener that carries the same option
                // index and comment strings.
                selector.setOnClickListener(new CoinChoiceClickListener(this, index, rewardComments));
                itemLayout.setOnClickListener(new ContentChoiceClickListener(this, index, rewardComments));
                TextView scaleView = (TextView) itemLayout.findViewById(com.nd.android.pandareader_rmjdmm.R.id.scale);
                scaleView.setText(String.valueOf(COIN_OPTIONS[index]));
                // A global layout listener runs after layout passes, when the label has its
                // laid-out size. It receives the density flag and the pixel offset.
                scaleView.getViewTreeObserver().addOnGlobalLayoutListener(
                        new TextShrinkLayoutListener(this, scaleView, highDensity, textOffset));
                // Every cell uses MATCH_PARENT with weight 1 in a horizontal row. The leftover
                // width is negative and split equally, so each of the three cells ends up one
                // third of the row.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -1);
                params.weight = 1.0F;
                rowLayout.addView(itemLayout, params);
            }
            // The session objects are created only on this first-inflation path, and changeSession
            // depends on them.
            this.userSessionManager = NdActionRouter.forActivity(this.activity);
            this.sessionHelper = SdkEntry.getInstance();
            SdkEntry.setPlatform(AppConfig.platform);
            this.taskRunner = new EventDispatcher();
            this.taskRunner.setListener(new SessionChangeCallback(this));
        } else {
            // The panel already exists, so only the user fields change. The avatar is loaded at a
            // fixed 40 dp square, and ResetInputHandler is posted with the comment strings 200 ms
            // later.
            ImageView avatarView = (ImageView) this.writeRewardPanel.findViewById(com.nd.android.pandareader_rmjdmm.R.id.img_user);
            AppUtils.loadScaledImage(this.rewardInfoData.imgUrl, avatarView, AppUtils.dipToPx(40.0F),
                    AppUtils.dipToPx(40.0F));
            ((TextView) this.writeRewardPanel.findViewById(com.nd.android.pandareader_rmjdmm.R.id.tv_userName))
                    .setText(this.rewardInfoData.userName);
            ((TextView) this.writeRewardPanel.findViewById(com.nd.android.pandareader_rmjdmm.R.id.tv_balance))
                    .setText(this.rewardInfoData.coin);
            ((TextView) this.writeRewardPanel.findViewById(com.nd.android.pandareader_rmjdmm.R.id.tv_bookName))
                    .setText(this.activity.getString(com.nd.android.pandareader_rmjdmm.R.string.reward_hint, this.bookName));
            new ResetInputHandler(this, rewardComments).sendEmptyMessageDelayed(0, 200L);
        }
        // leave full screen while the reward panel is shown
        WindowManager.LayoutParams attributes = this.activity.getWindow().getAttributes();
        // Full screen is cleared so the input panel is not laid out full screen.
        // updateReaderWindow puts it back only if the reader setting asks for full screen.
        if ((attributes.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN) {
            attributes.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            this.activity.getWindow().setAttributes(attributes);
        }
        // The drawer is locked while the panel is open and unlocked
        // again in updateReaderWindow.
        this.activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        // The drawer may be missing from the layout, so the lock is skipped when it is not found.
        // updateReaderWindow makes the same null check before unlocking.
        CustomDrawer slidingDrawer = (CustomDrawer) this.activity.findViewById(com.nd.android.pandareader_rmjdmm.R.id.slidingDrawer);
        if (slidingDrawer != null) {
            slidingDrawer.lock();
        }
        // The panel is made visible before its 150 ms show animation starts, so the animation has
        // something to draw.
        this.writeRewardPanel.setVisibility(View.VISIBLE);
        Animation anim = AnimationUtils.loadAnimation(this.activity, com.nd.android.pandareader_rmjdmm.R.anim.show_anim);
        anim.setDuration(150L);
        this.writeRewardPanel.startAnimation(anim);
    }

    /**
     * Fills the comments tab's recommendation gallery from commentRecommendList, which
     * loadCommentRecommend fills. It acts only while offline; online, it just hides
     * layout_recommend. A new RecommendAdapter is built on every call. Unlike the reward, note and
     * detail versions, any exception here is logged instead of thrown.
     */
    final void showCommentRecommend() {
        try {
            if (!this.online) {
                this.activity.findViewById(com.nd.android.pandareader_rmjdmm.R.id.img_nobook_arrows).setVisibility(View.INVISIBLE);
                this.commentPanel.findViewById(com.nd.android.pandareader_rmjdmm.R.id.layout_recommend).setVisibility(View.VISIBLE);
                LeftLockedGallery gallery = (LeftLockedGallery) this.commentPanel.findViewById(com.nd.android.pandareader_rmjdmm.R.id.recommendGallery);
                // An empty list hides the whole recommend area. With items, the empty-state view
                // is hidden and the label takes the title from commentRecommendData.
                if (this.commentRecommendList != null && this.commentRecommendList.size() > 0) {
                    this.commentPanel.findViewById(com.nd.android.pandareader_rmjdmm.R.id.layout_recommend_none).setVisibility(View.GONE);
                    this.commentRecommendAdapter = new RecommendAdapter(this.activity);
                    this.commentRecommendAdapter.setItems(this.commentRecommendList);
                    gallery.setRecommendAdapter(this.commentRecommendAdapter);
                    gallery.setVisibility(View.VISIBLE);
                    gallery.setFadingEdgeLength(0);
                    ((TextView) this.commentPanel.findViewById(com.nd.android.pandareader_rmjdmm.R.id.recommend_label))
                            .setText(this.commentRecommendData.pandaLocalIdentifyTitle);
                    gallery.setItemClickListener(new CommentRecommendClickListener(this));
                    gallery.setItemSelectedListener(new GalleryIdleListener(this));
                } else {
                    this.commentPanel.findViewById(com.nd.android.pandareader_rmjdmm.R.id.layout_recommend).setVisibility(View.GONE);
                }
                // While the sign panel is visible or still animating, layout_nobook is hidden.
                // getPanelTopPadding applies the same visible-or-animating test.
                if (this.signPanel != null && (this.signPanel.getVisibility() == View.VISIBLE || this.signPanel.getAnimation() != null)) {
                    View noBookView = this.activity.findViewById(com.nd.android.pandareader_rmjdmm.R.id.layout_nobook);
                    if (noBookView != null) {
                        noBookView.setVisibility(View.GONE);
                    }
                }
            } else {
                this.commentPanel.findViewById(com.nd.android.pandareader_rmjdmm.R.id.layout_recommend).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Same flow as showCommentRecommend, for the rewards tab. There is no try/catch, and
     * layout_recommend_none is hidden before the list is checked rather than only when it has
     * items.
     */
    final void showRewardRecommend() {
        if (!this.online) {
            this.activity.findViewById(com.nd.android.pandareader_rmjdmm.R.id.img_reward_arrows).setVisibility(View.INVISIBLE);
            this.rewardPanel.findViewById(com.nd.android.pandareader_rmjdmm.R.id.layout_recommend).setVisibility(View.VISIBLE);
            this.rewardPanel.findViewById(com.nd.android.pandareader_rmjdmm.R.id.layout_recommend_none).setVisibility(View.GONE);
            LeftLockedGallery gallery = (LeftLockedGallery) this.rewardPanel.findViewById(com.nd.android.pandareader_rmjdmm.R.id.recommendGallery);
            if (this.rewardRecommendList != null && this.rewardRecommendList.size() > 0) {
                this.rewardRecommendAdapter = new RecommendAdapter(this.activity);
                this.rewardRecommendAdapter.setItems(this.rewardRecommendList);
                gallery.setRecommendAdapter(this.rewardRecommendAdapter);
                gallery.setVisibility(View.VISIBLE);
                gallery.setFadingEdgeLength(0);
                ((TextView) this.rewardPanel.findViewById(com.nd.android.pandareader_rmjdmm.R.id.recommend_label))
                        .setText(this.rewardRecommendData.pandaLocalIdentifyTitle);
                gallery.setItemClickListener(new RewardRecommendClickListener(this));
                gallery.setItemSelectedListener(new GalleryScrollListener(this));
            } else {
                this.rewardPanel.findViewById(com.nd.android.pandareader_rmjdmm.R.id.layout_recommend).setVisibility(View.GONE);
            }
            if (this.signPanel != null && (this.signPanel.getVisibility() == View.VISIBLE || this.signPanel.getAnimation() != null)) {
                View noRewardView = this.activity.findViewById(com.nd.android.pandareader_rmjdmm.R.id.layout_noreward);
                if (noRewardView != null) {
                    noRewardView.setVisibility(View.GONE);
                }
            }
        } else {
            this.rewardPanel.findViewById(com.nd.android.pandareader_rmjdmm.R.id.layout_recommend).setVisibility(View.GONE);
        }
    }

    /**
     * Notes-tab version of the same flow; layout_recommend_none is hidden only when the list has
     * items.
     */
    final void showNoteRecommend() {
        if (!this.online) {
            this.activity.findViewById(com.nd.android.pandareader_rmjdmm.R.id.img_note_arrows).setVisibility(View.INVISIBLE);
            this.notePanel.findViewById(com.nd.android.pandareader_rmjdmm.R.id.layout_recommend).setVisibility(View.VISIBLE);
            LeftLockedGallery gallery = (LeftLockedGallery) this.notePanel.findViewById(com.nd.android.pandareader_rmjdmm.R.id.recommendGallery);
            if (this.noteRecommendList != null && this.noteRecommendList.size() > 0) {
                this.notePanel.findViewById(com.nd.android.pandareader_rmjdmm.R.id.layout_recommend_none).setVisibility(View.GONE);
                this.noteRecommendAdapter = new RecommendAdapter(this.activity);
                this.noteRecommendAdapter.setItems(this.noteRecommendList);
                gallery.setRecommendAdapter(this.noteRecommendAdapter);
                gallery.setVisibility(View.VISIBLE);
                gallery.setFadingEdgeLength(0);
                ((TextView) this.notePanel.findViewById(com.nd.android.pandareader_rmjdmm.R.id.recommend_label))
                        .setText(this.noteRecommendData.pandaLocalIdentifyTitle);
                gallery.setItemClickListener(new RecommendGalleryClickListener(this));
                gallery.setItemSelectedListener(new RecommendGalleryIdleListener(this));
            } else {
                this.notePanel.findViewById(com.nd.android.pandareader_rmjdmm.R.id.layout_recommend).setVisibility(View.GONE);
            }
            if (this.signPanel != null && (this.signPanel.getVisibility() == View.VISIBLE || this.signPanel.getAnimation() != null)) {
                View noNoteView = this.activity.findViewById(com.nd.android.pandareader_rmjdmm.R.id.layout_nonote);
                if (noNoteView != null) {
                    noNoteView.setVisibility(View.GONE);
                }
            }
        } else {
            this.notePanel.findViewById(com.nd.android.pandareader_rmjdmm.R.id.layout_recommend).setVisibility(View.GONE);
        }
    }

    /**
     * Detail-tab version. Unlike the other three, it sets no title label, so detailRecommendData
     * is never read here.
     */
    final void showDetailRecommend() {
        if (!this.online) {
            this.activity.findViewById(com.nd.android.pandareader_rmjdmm.R.id.img_detail_arrows).setVisibility(View.INVISIBLE);
            this.detailPanel.findViewById(com.nd.android.pandareader_rmjdmm.R.id.layout_recommend).setVisibility(View.VISIBLE);
            LeftLockedGallery gallery = (LeftLockedGallery) this.detailPanel.findViewById(com.nd.android.pandareader_rmjdmm.R.id.recommendGallery);
            if (this.detailRecommendList != null && this.detailRecommendList.size() > 0) {
                this.detailPanel.findViewById(com.nd.android.pandareader_rmjdmm.R.id.layout_recommend_none).setVisibility(View.GONE);
                this.detailRecommendAdapter = new RecommendAdapter(this.activity);
                this.detailRecommendAdapter.setItems(this.detailRecommendList);
                gallery.setRecommendAdapter(this.detailRecommendAdapter);
                gallery.setVisibility(View.VISIBLE);
                gallery.setFadingEdgeLength(0);
                gallery.setItemClickListener(new RecommendListClickListener(this));
                gallery.setItemSelectedListener(new RecommendListIdleListener(this));
            } else {
                this.detailPanel.findViewById(com.nd.android.pandareader_rmjdmm.R.id.layout_recommend).setVisibility(View.GONE);
            }
            if (this.signPanel != null && (this.signPanel.getVisibility() == View.VISIBLE || this.signPanel.getAnimation() != null)) {
                View noDetailView = this.activity.findViewById(com.nd.android.pandareader_rmjdmm.R.id.layout_nodetail);
                if (noDetailView != null) {
                    noDetailView.setVisibility(View.GONE);
                }
            }
        } else {
            this.detailPanel.findViewById(com.nd.android.pandareader_rmjdmm.R.id.layout_recommend).setVisibility(View.GONE);
        }
    }

    /**
     * Records the sign-click event first, then starts SignTask with an empty argument array.
     */
    final void startSign() {
        AppConstants.onEvent(this.activity, AppConstants.EVENT_SIGN_CLICK, AppConstants.PARAM_SIGN);
        new SignTask(this).execute(new String[0]);
    }

    final void clearSlidePending() {
        this.slidePending = false;
    }

    /**
     * Slides the sign panel and the panel below it upward by signPanelHeight over 700 ms. Only the
     * sign panel's animation carries a listener, so the end-of-slide work runs once even though
     * two panels move. Either panel may be null and is then skipped.
     */
    final void hideSignPanel() {
        TranslateAnimation anim = new TranslateAnimation(0.0F, 0.0F, 0.0F, -this.signPanelHeight);
        anim.setDuration(700L);
        anim.setAnimationListener(new EmptyLayoutAnimationListener(this));
        TranslateAnimation othersAnim = new TranslateAnimation(0.0F, 0.0F, 0.0F, -this.signPanelHeight);
        othersAnim.setDuration(700L);
        if (this.signPanel != null) {
            this.signPanel.startAnimation(anim);
        }
        if (this.signOthersPanel != null) {
            this.signOthersPanel.startAnimation(othersAnim);
        }
    }

    /**
     * Builds one day cell. paramInt1 is the day number for the day text and paramString is the
     * reward text. paramInt2 is the state: 0 is plain, 1 is today (marked and kept in
     * signItemView) and 2 is signed (marked, with the right-hand image shown). Any other state is
     * drawn plain, and missing child views are skipped.
     */
    final View createSignItemView(int paramInt1, String paramString, int paramInt2) {
        View view = View.inflate(this.activity, com.nd.android.pandareader_rmjdmm.R.layout.comment_sign_item, null);
        TextView dayView = (TextView) view.findViewById(com.nd.android.pandareader_rmjdmm.R.id.day);
        if (dayView != null) {
            dayView.setText(this.activity.getString(com.nd.android.pandareader_rmjdmm.R.string.comment_sign_day, paramInt1));
        }
        // The dayView variable is reused here for the reward text view.
        dayView = (TextView) view.findViewById(com.nd.android.pandareader_rmjdmm.R.id.get);
        if (dayView != null) {
            dayView.setText(paramString);
        }
        ImageView imageView;
        switch (paramInt2) {
            default:
                break;
            case 1:
                imageView = (ImageView) view.findViewById(com.nd.android.pandareader_rmjdmm.R.id.imgv);
                if (imageView != null) {
                    imageView.setImageResource(com.nd.android.pandareader_rmjdmm.R.drawable.comment_sign_font);
                }
                // Only the latest state-1 cell is kept; a later call with state 1 replaces it.
                this.signItemView = view;
                break;
            case 2:
                imageView = (ImageView) view.findViewById(com.nd.android.pandareader_rmjdmm.R.id.imgv);
                if (imageView != null) {
                    imageView.setImageResource(com.nd.android.pandareader_rmjdmm.R.drawable.comment_sign_font);
                }
                imageView = (ImageView) view.findViewById(com.nd.android.pandareader_rmjdmm.R.id.imgv_right);
                if (imageView != null) {
                    imageView.setVisibility(View.VISIBLE);
                }
                break;
        }
        return view;
    }

    /**
     * Shows the waiting indicator unless one is already up, then starts CommentLoadThread for the
     * page. The boolean is passed through unchanged. loadRewards and loadNotes follow the same
     * pattern.
     */
    final void loadComments(int pageNo, boolean paramBoolean) {
        if (!this.activity.isWaiting()) {
            this.activity.showWaiting(false, 1);
        }
        new CommentLoadThread(this, pageNo, paramBoolean).start();
    }

    /**
     * Redraws the day strip after a successful sign. Unlike showSignPanel, it centres the window
     * on the signed index and marks every day up to and including it as signed. It then hides the
     * sign button, switches to the logged-in and signed views, and posts message 1400 to
     * signHandler after 1000 ms.
     */
    final void showSignedResult(NdSignDetailData data) {
        int visibleDays = 5;
        if (this.signDaysLayout != null) {
            this.signDaysLayout.removeAllViews();
            LinearLayout daysLayout = this.signDaysLayout;
            String[] coinList = data.getCoinList();
            int count = coinList.length;
            int index = data.getIndex();
            int firstDay;
            // Lists of five or fewer days show every day from day 1. The other branches
            // always read five entries starting at firstDay, so coinList must hold at least five
            // when they are taken.
            if (count <= 5) {
                visibleDays = count;
                firstDay = 1;
            } else if (index - 2 <= 0) {
                firstDay = 1;
            } else if (index + 2 > count) {
                firstDay = count - 4;
            } else {
                firstDay = index - 2;
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -1);
            params.weight = 1.0F;
            for (int offset = 0; offset < visibleDays; offset++) {
                // Days up to the index are state 2 and later days are state 0. State 1 never
                // occurs here, so signItemView keeps the cell that showSignPanel set.
                int state = firstDay + offset <= index ? 2 : 0;
                // coinList is zero-based while day numbers start at 1, hence the minus one. Day 2
                // reads coinList[1].
                View dayView = createSignItemView(firstDay + offset, coinList[firstDay + offset - 1], state);
                if (dayView != null) {
                    daysLayout.addView(dayView, params);
                }
            }
        }
        if (this.signCountText != null) {
            this.signCountText.setText(Integer.toString(data.getIndex()));
        }
        if (this.signButton != null) {
            this.signButton.setVisibility(View.GONE);
        }
        View loginPanel = this.activity.findViewById(com.nd.android.pandareader_rmjdmm.R.id.panel_login);
        if (loginPanel != null) {
            loginPanel.setVisibility(View.VISIBLE);
        }
        View logoutPanel = this.activity.findViewById(com.nd.android.pandareader_rmjdmm.R.id.panel_logout);
        if (logoutPanel != null) {
            logoutPanel.setVisibility(View.GONE);
        }
        View signedPanel = this.activity.findViewById(com.nd.android.pandareader_rmjdmm.R.id.panel_signed);
        if (signedPanel != null) {
            signedPanel.setVisibility(View.VISIBLE);
        }
        this.signHandler.sendEmptyMessageDelayed(1400, 1000L);
    }

    /**
     * Builds the sign strip before signing and caches signDaysLayout, signCountText, signButton,
     * signPanel and signOthersPanel. showSignedResult, hideSignPanel and getPanelTopPadding read
     * these, so this method must run before them. When noAnimation is false, the panel slides down
     * from above over 700 ms.
     */
    final void showSignPanel(NdSignDetailData data, boolean noAnimation) {
        int visibleDays = 5;
        this.signDaysLayout = (LinearLayout) this.activity.findViewById(com.nd.android.pandareader_rmjdmm.R.id.layout_sign);
        if (this.signDaysLayout != null) {
            this.signDaysLayout.removeAllViews();
            LinearLayout daysLayout = this.signDaysLayout;
            String[] coinList = data.getCoinList();
            int count = coinList.length;
            int index = data.getIndex();
            // Today is the day after the last signed one: with index 3, day 4 is today.
            this.todaySignIndex = index + 1;
            int firstDay;
            // A logged-in user with more than five days sees five days with today third. Count 7
            // and index 3 give firstDay 2, so days 2 to 6 show with today (4) in the middle. Index
            // 5 gives 5 + 3 = 8 > 7, so firstDay 3 and days 3 to 7, with today (6) fourth.
            if (count > 5 && SessionManager.hasUser()) {
                if (index - 1 <= 0) {
                    firstDay = 1;
                } else if (index + 3 > count) {
                    firstDay = count - 4;
                } else {
                    firstDay = index - 1;
                }
            } else {
                // With no user, or with five days or fewer, the strip starts at day 1 and shows at
                // most five days.
                if (count > 5) {
                    count = 5;
                }
                visibleDays = count;
                firstDay = 1;
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -1);
            params.weight = 1.0F;
            for (int offset = 0; offset < visibleDays; offset++) {
                int state;
                // For a logged-in user, today is state 1 and becomes signItemView, earlier days
                // are state 2 and later days are state 0. With no user, every day is drawn plain.
                if (SessionManager.hasUser()) {
                    if (firstDay + offset == this.todaySignIndex) {
                        state = 1;
                    } else if (firstDay + offset < this.todaySignIndex) {
                        state = 2;
                    } else {
                        state = 0;
                    }
                } else {
                    state = 0;
                }
                View dayView = createSignItemView(firstDay + offset, coinList[firstDay + offset - 1], state);
                if (dayView != null) {
                    daysLayout.addView(dayView, params);
                }
            }
        }
        this.signCountText = (TextView) this.activity.findViewById(com.nd.android.pandareader_rmjdmm.R.id.tv_sign);
        if (this.signCountText != null) {
            this.signCountText.setText(Integer.toString(data.getIndex()));
        }
        this.signButton = (Button) this.activity.findViewById(com.nd.android.pandareader_rmjdmm.R.id.btn_sign);
        if (this.signButton != null) {
            // The same button reads sign or log in depending on the session, and SignClickListener
            // receives the tap in both cases.
            this.signButton.setText(SessionManager.hasUser()
                    ? this.activity.getString(com.nd.android.pandareader_rmjdmm.R.string.comment_sign)
                    : this.activity.getString(com.nd.android.pandareader_rmjdmm.R.string.comment_login));
            this.signButton.setOnClickListener(new SignClickListener(this));
        }
        View loginPanel = this.activity.findViewById(com.nd.android.pandareader_rmjdmm.R.id.panel_login);
        if (loginPanel != null) {
            loginPanel.setVisibility(SessionManager.hasUser() ? View.VISIBLE : View.GONE);
        }
        View logoutPanel = this.activity.findViewById(com.nd.android.pandareader_rmjdmm.R.id.panel_logout);
        if (logoutPanel != null) {
            logoutPanel.setVisibility(SessionManager.hasUser() ? View.GONE : View.VISIBLE);
        }
        this.signPanel = (LinearLayout) this.activity.findViewById(com.nd.android.pandareader_rmjdmm.R.id.panel_sign);
        if (this.signPanel != null) {
            // measure(0, 0) passes two UNSPECIFIED specs, which gives the panel's natural height
            // before layout. The slide distance needs that height.
            this.signPanel.measure(0, 0);
            this.signPanelHeight = this.signPanel.getMeasuredHeight();
        }
        this.signOthersPanel = (LinearLayout) this.activity.findViewById(com.nd.android.pandareader_rmjdmm.R.id.panel_sign_others);
        // When noAnimation is true, neither panel moves and the sign panel's visibility is left as
        // it was.
        if (!noAnimation) {
            TranslateAnimation anim = new TranslateAnimation(0.0F, 0.0F, -this.signPanelHeight, 0.0F);
            anim.setDuration(700L);
            TranslateAnimation othersAnim = new TranslateAnimation(0.0F, 0.0F, -this.signPanelHeight, 0.0F);
            othersAnim.setDuration(700L);
            if (this.signPanel != null) {
                this.signPanel.setVisibility(View.VISIBLE);
                this.signPanel.startAnimation(anim);
            }
            if (this.signOthersPanel != null) {
                this.signOthersPanel.startAnimation(othersAnim);
            }
        }
        // Each tab's no-book layout is shown only when online and its flag is set. Its top padding
        // comes from getPanelTopPadding: 30 dp when the strip is visible or animating, 70 dp
        // otherwise. The notes layout gets no padding change.
        if (this.signPanel != null) {
            View noBookView = this.activity.findViewById(com.nd.android.pandareader_rmjdmm.R.id.layout_nobook);
            if (noBookView != null) {
                noBookView.setVisibility(this.online && this.noBookShown ? View.VISIBLE : View.GONE);
                noBookView.setPadding(0, getPanelTopPadding(), 0, 0);
            }
            View noRewardView = this.activity.findViewById(com.nd.android.pandareader_rmjdmm.R.id.layout_noreward);
            if (noRewardView != null) {
                noRewardView.setVisibility(this.online && this.noRewardShown ? View.VISIBLE : View.GONE);
                noRewardView.setPadding(0, getPanelTopPadding(), 0, 0);
            }
            View noNoteView = this.activity.findViewById(com.nd.android.pandareader_rmjdmm.R.id.layout_nonote);
            if (noNoteView != null) {
                noNoteView.setVisibility(this.online && this.noNoteShown ? View.VISIBLE : View.GONE);
            }
            View noDetailView = this.activity.findViewById(com.nd.android.pandareader_rmjdmm.R.id.layout_nodetail);
            if (noDetailView != null) {
                noDetailView.setVisibility(this.online && this.noDetailShown ? View.VISIBLE : View.GONE);
                noDetailView.setPadding(0, getPanelTopPadding(), 0, 0);
            }
        }
    }

    /**
     * Runs sign_anim on today's mark image, with SignAnimationEndListener holding the message. If
     * no state-1 cell was built, no animation starts and the listener never runs.
     */
    final void playSignAnimation(String message) {
        this.signAnimation = AnimationUtils.loadAnimation(this.activity, com.nd.android.pandareader_rmjdmm.R.anim.sign_anim);
        this.signAnimation.setAnimationListener(new SignAnimationEndListener(this, message));
        if (this.signItemView != null) {
            ImageView imageView = (ImageView) this.signItemView.findViewById(com.nd.android.pandareader_rmjdmm.R.id.imgv);
            if (imageView != null) {
                imageView.startAnimation(this.signAnimation);
            }
        }
    }

    /**
     * Fetches recommendation data of kind 1; the next three methods use kinds 2, 3 and 4. The data
     * field always takes the new result. The list is replaced only for a non-null result with
     * resultState 10000 and at least one entry; any other result leaves the previous list
     * unchanged. Errors are logged, and no view is touched.
     */
    final void loadCommentRecommend() {
        try {
            this.commentRecommendData = NdDataHelper.getAppraiseRecommendDatas(1);
            if (this.commentRecommendData != null && this.commentRecommendData.resultState == 10000
                    && this.commentRecommendData.getNoteDatas() != null
                    && this.commentRecommendData.getNoteDatas().size() > 0) {
                this.commentRecommendList.clear();
                this.commentRecommendList.addAll(this.commentRecommendData.getNoteDatas());
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Kind-2 version that fills rewardRecommendList for showRewardRecommend.
     */
    final void loadRewardRecommend() {
        try {
            this.rewardRecommendData = NdDataHelper.getAppraiseRecommendDatas(2);
            if (this.rewardRecommendData != null && this.rewardRecommendData.resultState == 10000
                    && this.rewardRecommendData.getNoteDatas() != null
                    && this.rewardRecommendData.getNoteDatas().size() > 0) {
                this.rewardRecommendList.clear();
                this.rewardRecommendList.addAll(this.rewardRecommendData.getNoteDatas());
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Kind-3 version that fills noteRecommendList for showNoteRecommend.
     */
    final void loadNoteRecommend() {
        try {
            this.noteRecommendData = NdDataHelper.getAppraiseRecommendDatas(3);
            if (this.noteRecommendData != null && this.noteRecommendData.resultState == 10000
                    && this.noteRecommendData.getNoteDatas() != null
                    && this.noteRecommendData.getNoteDatas().size() > 0) {
                this.noteRecommendList.clear();
                this.noteRecommendList.addAll(this.noteRecommendData.getNoteDatas());
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Kind-4 version that fills detailRecommendList for showDetailRecommend.
     */
    final void loadDetailRecommend() {
        try {
            this.detailRecommendData = NdDataHelper.getAppraiseRecommendDatas(4);
            if (this.detailRecommendData != null && this.detailRecommendData.resultState == 10000
                    && this.detailRecommendData.getNoteDatas() != null
                    && this.detailRecommendData.getNoteDatas().size() > 0) {
                this.detailRecommendList.clear();
                this.detailRecommendList.addAll(this.detailRecommendData.getNoteDatas());
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    final void resetSignIndex() {
        // -1 matches no day, since day numbers start at 1, until showSignPanel sets the value
        // again.
        this.todaySignIndex = -1;
    }

    final void refreshNdzContents() {
        // NDZContents is reset only when the activity is a ViewerActivity that reports the .ndz
        // file type.
        if (this.activity != null && this.activity instanceof ViewerActivity
                && ((ViewerActivity) this.activity).isFileType(".ndz")) {
            NDZContents.reset();
        }
    }

    /** Closes the reader's drawer, for example before a recommended book opens. */
    final void hideReaderMenu() {
        if (this.activity instanceof TextViewerActivity && ((TextViewerActivity) this.activity).drawer != null) {
            ((TextViewerActivity) this.activity).drawer.close();
        }
    }

    /** No coin amount is chosen while the amount is typed. */
    final void resetRewardSelection() {
        this.selectedCoinIndex = -1;
        // Called with -1, updateCoinSelection leaves every option unselected.
        updateCoinSelection();
    }

    /**
     * A local book the shop identified keeps the shop's id (see NdDataHelper.getAppraisedInfo), so
     * it is not looked up again.
     */
    final void initLocalBookIdIfNeeded() {
        // Returns early when the activity is not a ViewerActivity, no book info is loaded, or the
        // book id is empty.
        if (!(this.activity instanceof ViewerActivity) || this.bookInfoData == null
                || TextUtils.isEmpty(this.bookInfoData.bookId)) {
            return;
        }
        String path = ((ViewerActivity) this.activity).filePath;
        // A null path, or an existing AppraisedInfo entry for the path, also ends here. This
        // prevents the same path from being inserted twice.
        if (path == null || NdDataHelper.getAppraisedInfo(path) != null) {
            return;
        }
        // The database is closed in finally even if the insert throws. If db.database is null
        // after open, nothing is written.
        BookDatabase db = new BookDatabase(this.activity);
        try {
            db.open();
            if (db.database != null) {
                android.content.ContentValues values = new android.content.ContentValues();
                values.put("filePath", path);
                values.put("bookId", this.bookInfoData.bookId);
                values.put("bookName", this.bookInfoData.bookName);
                values.put("resType", this.bookInfoData.resType);
                db.database.insert("AppraisedInfo", null, values);
            }
        } finally {
            db.close();
        }
    }

    final void setOnline() {
        // The panels read this flag only when they are shown or built, so views already set up
        // stay as they are.
        this.online = true;
    }

    /**
     * Sends the typed comment with its rating. Empty text only shows a hint toast. Otherwise the
     * URL carries resType, resId, the rating cut to an int (4.5 stars sends 4) and the encoded
     * text. CommentSubmitThread is started with that URL while the waiting indicator shows.
     */
    final void submitComment() {
        String content = ((EditText) this.writeCommentPanel.findViewById(com.nd.android.pandareader_rmjdmm.R.id.editText_content))
                .getText().toString();
        if (TextUtils.isEmpty(content)) {
            ToastUtil.show(com.nd.android.pandareader_rmjdmm.R.string.comment_empty_hint);
        } else {
            RatingBar ratingBar = (RatingBar) this.writeCommentPanel.findViewById(com.nd.android.pandareader_rmjdmm.R.id.ratingBar);
            String url = new StringBuffer(CommonUtils.buildUrl(AppConfig.URL_COMMENT))
                    .append("&resType=").append(this.resType).append("&resId=").append(this.resId).append("&scoreValue=")
                    .append((int) ratingBar.getRating()).append("&content=").append(URLEncoder.encode(content)).toString();
            if (!this.activity.isWaiting()) {
                this.activity.showWaiting(false, 1, true);
            }
            new CommentSubmitThread(this, url).start();
        }
    }

    /**
     * Sends a tip. The base amount is COIN_OPTIONS[selectedCoinIndex], or 0 when the index is out
     * of range, such as -1. Example: option 4 and nothing typed sends 3000; typing 20 sends 20.
     * Text that is not an integer logs the error and keeps the selected amount.
     */
    final void submitReward() {
        int coin = this.selectedCoinIndex >= 0 && this.selectedCoinIndex < COIN_OPTIONS.length
                ? COIN_OPTIONS[this.selectedCoinIndex] : 0;
        String coinText = ((EditText) this.writeRewardPanel.findViewById(com.nd.android.pandareader_rmjdmm.R.id.editText_coin))
                .getText().toString();
        // a typed amount overrides the selected option
        if (!TextUtils.isEmpty(coinText)) {
            try {
                coin = Integer.valueOf(coinText);
            } catch (Exception e) {
                Logger.error(e);
            }
        }
        // An amount of zero or less, such as a typed 0 or no choice at all, shows a centred toast
        // (gravity 17 is Gravity.CENTER). It also resets coinSubmitTime to 0 instead of sending.
        if (coin <= 0) {
            Toast toast = Toast.makeText(this.activity, com.nd.android.pandareader_rmjdmm.R.string.reward_coin_hint, Toast.LENGTH_SHORT);
            toast.setGravity(17, 0, 0);
            toast.show();
            this.coinSubmitTime = 0L;
        } else {
            EditText contentEdit = (EditText) this.writeRewardPanel.findViewById(com.nd.android.pandareader_rmjdmm.R.id.editText_content);
            String input = contentEdit.getText().toString();
            // An empty message falls back to the field's current hint, so the request still
            // carries content text.
            String content = TextUtils.isEmpty(input) ? contentEdit.getHint().toString() : input;
            // Besides resource and coin, the URL carries the app's channel id as chl, and
            // RewardSubmitThread is started with it.
            String url = new StringBuffer(CommonUtils.buildUrl(AppConfig.URL_REWARD))
                    .append("&resType=").append(this.resType).append("&resId=").append(this.resId).append("&content=")
                    .append(URLEncoder.encode(content)).append("&resCoin=").append(coin).append("&chl=")
                    .append(ApplicationInit.channelId).toString();
            if (!this.activity.isWaiting()) {
                this.activity.showWaiting(false, 1, true);
            }
            new RewardSubmitThread(this, url).start();
        }
    }

    /**
     * Marks only the button at selectedCoinIndex as selected. An index outside the list, such as
     * -1, leaves all buttons unselected.
     */
    final void updateCoinSelection() {
        if (this.coinButtons != null && this.coinButtons.size() > 0) {
            int size = this.coinButtons.size();
            for (int index = 0; index < size; index++) {
                View button = (View) this.coinButtons.get(index);
                if (button != null) {
                    button.findViewById(com.nd.android.pandareader_rmjdmm.R.id.selector).setSelected(index == this.selectedCoinIndex);
                }
            }
        }
    }

    final void loadRewards(int pageNo, boolean paramBoolean) {
        if (!this.activity.isWaiting()) {
            this.activity.showWaiting(false, 1);
        }
        new RewardLoadThread(this, pageNo, paramBoolean).start();
    }

    final void openLink(String link) {
        // Null or empty links are ignored.
        if (!TextUtils.isEmpty(link)) {
            AppUtils.openUrl(this.activity, link);
        }
    }

    final void loadNotes(int pageNo, boolean paramBoolean) {
        if (!this.activity.isWaiting()) {
            this.activity.showWaiting(false, 1);
        }
        new NoteLoadThread(this, pageNo, paramBoolean).start();
    }

    /**
     * Shows the rewards tab. The first call inflates viewStub_reward and builds the
     * pull-to-refresh list, its load-more footer and RewardAdapter. Online, it loads rewardPageNo;
     * offline, it starts SecondaryLoadThread and shows the no-reward layout with try-again text.
     * Later calls only make the panel visible. In every case the count hint follows online and the
     * other three panels are hidden.
     */
    final void showRewardPanel() {
        if (this.activity.findViewById(com.nd.android.pandareader_rmjdmm.R.id.layout_reward_include) == null) {
            ((ViewStub) this.activity.findViewById(com.nd.android.pandareader_rmjdmm.R.id.viewStub_reward)).setVisibility(View.VISIBLE);
            this.rewardPanel = this.activity.findViewById(com.nd.android.pandareader_rmjdmm.R.id.layout_reward_include);
            this.rewardPanel.setOnClickListener(new NoOpClickListener2(this));
            ((TextView) this.activity.findViewById(com.nd.android.pandareader_rmjdmm.R.id.tv_reward_count_hint))
                    .setText(this.activity.getString(com.nd.android.pandareader_rmjdmm.R.string.reward_count_hint, this.rewardCount));
            PullToRefreshListView ptrListView = (PullToRefreshListView) this.activity.findViewById(com.nd.android.pandareader_rmjdmm.R.id.rewardListView);
            // The list is set INVISIBLE here and GONE at the end of setup; this method never makes
            // it visible.
            ptrListView.setVisibility(View.INVISIBLE);
            ptrListView.onRefreshComplete();
            ptrListView.setBackgroundColor(this.activity.getResources().getColor(com.nd.android.pandareader_rmjdmm.R.color.transparent));
            ptrListView.setOnRefreshListener(new RewardRefreshListener(this));
            this.rewardListView = ptrListView.getRefreshableView();
            this.rewardListView.setSelector(com.nd.android.pandareader_rmjdmm.R.color.transparent);
            this.rewardListView.setBackgroundColor(this.activity.getResources().getColor(com.nd.android.pandareader_rmjdmm.R.color.transparent));
            this.rewardListView.setDivider(this.activity.getResources().getDrawable(com.nd.android.pandareader_rmjdmm.R.drawable.dotted_line_repeat));
            this.rewardFooter = (LinearLayout) LayoutInflater.from(this.activity).inflate(com.nd.android.pandareader_rmjdmm.R.layout.shakeshare_list_footer, null);
            // The footer is added before setAdapter, which Android versions before 4.4 require.
            this.rewardListView.addFooterView(this.rewardFooter);
            this.rewardAdapter = new RewardAdapter(this.activity);
            this.rewardListView.setAdapter(this.rewardAdapter);
            ((Button) this.rewardFooter.findViewById(com.nd.android.pandareader_rmjdmm.R.id.btn_loadmore)).setOnClickListener(new RewardLoadMoreListener(this));
            this.rewardListView.setOnScrollListener(new ListScrollListener(this));
            this.activity.findViewById(com.nd.android.pandareader_rmjdmm.R.id.reward_bottom_layout).setOnClickListener(new FooterClickListener(this));
            ptrListView.setVisibility(View.GONE);
            if (this.online) {
                this.rewardPanel.findViewById(com.nd.android.pandareader_rmjdmm.R.id.layout_count_hint).setVisibility(View.VISIBLE);
                loadRewards(this.rewardPageNo, true);
            } else {
                this.rewardPanel.findViewById(com.nd.android.pandareader_rmjdmm.R.id.layout_count_hint).setVisibility(View.GONE);
                if (!this.activity.isWaiting()) {
                    this.activity.showWaiting(false, 1);
                }
                new SecondaryLoadThread(this).start();
                ((TextView) this.activity.findViewById(com.nd.android.pandareader_rmjdmm.R.id.tv_reward_bottom))
                        .setText(com.nd.android.pandareader_rmjdmm.R.string.try_again);
                ((ImageView) this.activity.findViewById(com.nd.android.pandareader_rmjdmm.R.id.img_reward_info))
                        .setImageResource(com.nd.android.pandareader_rmjdmm.R.drawable.comment_nobook_info);
                this.activity.findViewById(com.nd.android.pandareader_rmjdmm.R.id.img_reward_arrows).setVisibility(View.INVISIBLE);
                // noRewardShown records that this layout was shown, and showSignPanel reads it.
                this.activity.findViewById(com.nd.android.pandareader_rmjdmm.R.id.layout_noreward).setVisibility(View.VISIBLE);
                this.activity.findViewById(com.nd.android.pandareader_rmjdmm.R.id.layout_noreward)
                        .setPadding(0, getPanelTopPadding(), 0, 0);
                this.noRewardShown = true;
            }
        } else {
            this.activity.findViewById(com.nd.android.pandareader_rmjdmm.R.id.layout_reward_include).setVisibility(View.VISIBLE);
        }
        // This runs on every call, so a panel built online and shown again after going offline
        // hides its count hint.
        this.rewardPanel.findViewById(com.nd.android.pandareader_rmjdmm.R.id.layout_count_hint).setVisibility(
                this.online ? View.VISIBLE : View.GONE);
        if (this.activity.findViewById(com.nd.android.pandareader_rmjdmm.R.id.layout_comment_include) != null) {
            this.activity.findViewById(com.nd.android.pandareader_rmjdmm.R.id.layout_comment_include).setVisibility(View.GONE);
        }
        if (this.activity.findViewById(com.nd.android.pandareader_rmjdmm.R.id.layout_note_include) != null) {
            this.activity.findViewById(com.nd.android.pandareader_rmjdmm.R.id.layout_note_include).setVisibility(View.GONE);
        }
        if (this.activity.findViewById(com.nd.android.pandareader_rmjdmm.R.id.layout_detail_include) != null) {
            this.activity.findViewById(com.nd.android.pandareader_rmjdmm.R.id.layout_detail_include).setVisibility(View.GONE);
        }
    }

    /**
     * Notes-tab counterpart of showRewardPanel, using CommentListAdapter, notePageNo and
     * TertiaryLoadThread. Offline it also shows note_bottom_layout and leaves layout_nonote's
     * padding unchanged. Its list is left INVISIBLE rather than GONE.
     */
    final void showNotePanel() {
        if (this.activity.findViewById(com.nd.android.pandareader_rmjdmm.R.id.layout_note_include) == null) {
            ((ViewStub) this.activity.findViewById(com.nd.android.pandareader_rmjdmm.R.id.viewStub_note)).setVisibility(View.VISIBLE);
            this.notePanel = this.activity.findViewById(com.nd.android.pandareader_rmjdmm.R.id.layout_note_include);
            this.notePanel.setOnClickListener(new ClickNoopListener(this));
            ((TextView) this.activity.findViewById(com.nd.android.pandareader_rmjdmm.R.id.tv_note_count_hint))
                    .setText(this.activity.getString(com.nd.android.pandareader_rmjdmm.R.string.note_count_hint, this.noteCount));
            PullToRefreshListView ptrListView = (PullToRefreshListView) this.activity.findViewById(com.nd.android.pandareader_rmjdmm.R.id.noteListView);
            ptrListView.setVisibility(View.INVISIBLE);
            ptrListView.onRefreshComplete();
            ptrListView.setBackgroundColor(this.activity.getResources().getColor(com.nd.android.pandareader_rmjdmm.R.color.transparent));
            ptrListView.setOnRefreshListener(new NoteRefreshListener(this));
            this.noteListView = ptrListView.getRefreshableView();
            this.noteListView.setSelector(com.nd.android.pandareader_rmjdmm.R.color.transparent);
            this.noteListView.setBackgroundColor(this.activity.getResources().getColor(com.nd.android.pandareader_rmjdmm.R.color.transparent));
            this.noteListView.setDivider(this.activity.getResources().getDrawable(com.nd.android.pandareader_rmjdmm.R.drawable.dotted_line_repeat));
            this.noteFooter = (LinearLayout) LayoutInflater.from(this.activity).inflate(com.nd.android.pandareader_rmjdmm.R.layout.shakeshare_list_footer, null);
            this.noteListView.addFooterView(this.noteFooter);
            this.noteAdapter = new CommentListAdapter(this.activity);
            this.noteListView.setAdapter(this.noteAdapter);
            ((Button) this.noteFooter.findViewById(com.nd.android.pandareader_rmjdmm.R.id.btn_loadmore)).setOnClickListener(new NoteLoadMoreListener(this));
            this.noteListView.setOnScrollListener(new NotePagingScrollListener(this));
            this.activity.findViewById(com.nd.android.pandareader_rmjdmm.R.id.note_bottom_layout).setOnClickListener(new CommentReloadClickListener(this));
            if (this.online) {
                this.notePanel.findViewById(com.nd.android.pandareader_rmjdmm.R.id.layout_count_hint).setVisibility(View.VISIBLE);
                loadNotes(this.notePageNo, true);
            } else {
                this.notePanel.findViewById(com.nd.android.pandareader_rmjdmm.R.id.layout_count_hint).setVisibility(View.GONE);
                if (!this.activity.isWaiting()) {
                    this.activity.showWaiting(false, 1);
                }
                new TertiaryLoadThread(this).start();
                this.activity.findViewById(com.nd.android.pandareader_rmjdmm.R.id.note_bottom_layout).setVisibility(View.VISIBLE);
                ((ImageView) this.activity.findViewById(com.nd.android.pandareader_rmjdmm.R.id.img_note_info))
                        .setImageResource(com.nd.android.pandareader_rmjdmm.R.drawable.comment_nobook_info);
                this.activity.findViewById(com.nd.android.pandareader_rmjdmm.R.id.img_note_arrows).setVisibility(View.INVISIBLE);
                this.activity.findViewById(com.nd.android.pandareader_rmjdmm.R.id.layout_nonote).setVisibility(View.VISIBLE);
                this.noNoteShown = true;
            }
        } else {
            this.activity.findViewById(com.nd.android.pandareader_rmjdmm.R.id.layout_note_include).setVisibility(View.VISIBLE);
        }
        this.notePanel.findViewById(com.nd.android.pandareader_rmjdmm.R.id.layout_count_hint).setVisibility(
                this.online ? View.VISIBLE : View.GONE);
        if (this.activity.findViewById(com.nd.android.pandareader_rmjdmm.R.id.layout_comment_include) != null) {
            this.activity.findViewById(com.nd.android.pandareader_rmjdmm.R.id.layout_comment_include).setVisibility(View.GONE);
        }
        if (this.activity.findViewById(com.nd.android.pandareader_rmjdmm.R.id.layout_reward_include) != null) {
            this.activity.findViewById(com.nd.android.pandareader_rmjdmm.R.id.layout_reward_include).setVisibility(View.GONE);
        }
        if (this.activity.findViewById(com.nd.android.pandareader_rmjdmm.R.id.layout_detail_include) != null) {
            this.activity.findViewById(com.nd.android.pandareader_rmjdmm.R.id.layout_detail_include).setVisibility(View.GONE);
        }
    }

    /**
     * Shows the detail tab. First use is marked by detailPanel being null rather than by a view
     * lookup. Online it calls loadDetailData; offline it starts ViewLoadThread and shows the
     * no-detail layout with padding from getPanelTopPadding. Both labels are drawn with fake bold,
     * and the other three panels are then hidden.
     */
    final void showDetailPanel() {
        if (this.detailPanel == null) {
            ((ViewStub) this.activity.findViewById(com.nd.android.pandareader_rmjdmm.R.id.viewStub_detail)).setVisibility(View.VISIBLE);
            this.detailPanel = this.activity.findViewById(com.nd.android.pandareader_rmjdmm.R.id.layout_detail_include);
            this.detailPanel.setOnClickListener(new ClickNoopListener2(this));
            ((TextView) this.detailPanel.findViewById(com.nd.android.pandareader_rmjdmm.R.id.tv_bookName)).getPaint()
                    .setFakeBoldText(true);
            ((TextView) this.detailPanel.findViewById(com.nd.android.pandareader_rmjdmm.R.id.tv_content_label)).getPaint()
                    .setFakeBoldText(true);
            this.activity.findViewById(com.nd.android.pandareader_rmjdmm.R.id.detail_bottom_layout)
                    .setOnClickListener(new ToggleClickListener(this));
            if (this.online) {
                loadDetailData();
            } else {
                if (!this.activity.isWaiting()) {
                    this.activity.showWaiting(false, 1);
                }
                new ViewLoadThread(this).start();
                this.activity.findViewById(com.nd.android.pandareader_rmjdmm.R.id.detail_bottom_layout).setVisibility(View.VISIBLE);
                this.activity.findViewById(com.nd.android.pandareader_rmjdmm.R.id.img_detail_arrows).setVisibility(View.INVISIBLE);
                this.activity.findViewById(com.nd.android.pandareader_rmjdmm.R.id.layout_nodetail).setVisibility(View.VISIBLE);
                this.activity.findViewById(com.nd.android.pandareader_rmjdmm.R.id.layout_nodetail)
                        .setPadding(0, getPanelTopPadding(), 0, 0);
                this.noDetailShown = true;
            }
        } else {
            this.detailPanel.setVisibility(View.VISIBLE);
        }
        if (this.activity.findViewById(com.nd.android.pandareader_rmjdmm.R.id.layout_comment_include) != null) {
            this.activity.findViewById(com.nd.android.pandareader_rmjdmm.R.id.layout_comment_include).setVisibility(View.GONE);
        }
        if (this.activity.findViewById(com.nd.android.pandareader_rmjdmm.R.id.layout_reward_include) != null) {
            this.activity.findViewById(com.nd.android.pandareader_rmjdmm.R.id.layout_reward_include).setVisibility(View.GONE);
        }
        if (this.activity.findViewById(com.nd.android.pandareader_rmjdmm.R.id.layout_comment_include) != null) {
            this.activity.findViewById(com.nd.android.pandareader_rmjdmm.R.id.layout_comment_include).setVisibility(View.GONE);
        }
        if (this.activity.findViewById(com.nd.android.pandareader_rmjdmm.R.id.layout_note_include) != null) {
            this.activity.findViewById(com.nd.android.pandareader_rmjdmm.R.id.layout_note_include).setVisibility(View.GONE);
        }
    }

    final void changeSession(String sessionId) {
        // Passes a new session id to the SDK, with taskRunner as the receiver. Nothing happens for
        // an empty id, or before showRewardInput has first created the session objects.
        if (this.userSessionManager != null && !TextUtils.isEmpty(sessionId)) {
            SdkEntry.requestSession(this.activity, sessionId, this.taskRunner);
            Logger.debug("$$  uniChange sessionId updated");
        }
    }

    /**
     * Comments-tab counterpart, run by initPanels when a resource id is set. On first build it
     * also marks btn_comment selected. Online it loads commentPageNo; offline it starts
     * DataLoadThread and shows layout_nobook padded by getPanelTopPadding.
     */
    final void setupCommentPanel() {
        if (this.activity.findViewById(com.nd.android.pandareader_rmjdmm.R.id.layout_comment_include) == null) {
            ((ViewStub) this.activity.findViewById(com.nd.android.pandareader_rmjdmm.R.id.viewStub_comment)).setVisibility(View.VISIBLE);
            this.commentPanel = this.activity.findViewById(com.nd.android.pandareader_rmjdmm.R.id.layout_comment_include);
            this.activity.findViewById(com.nd.android.pandareader_rmjdmm.R.id.btn_comment).setSelected(true);
            this.commentPanel.setOnClickListener(new NoOpClickListener(this));
            ((TextView) this.activity.findViewById(com.nd.android.pandareader_rmjdmm.R.id.tv_comment_count_hint))
                    .setText(this.activity.getString(com.nd.android.pandareader_rmjdmm.R.string.comment_count_hint, this.commentCount));
            PullToRefreshListView ptrListView = (PullToRefreshListView) this.activity.findViewById(com.nd.android.pandareader_rmjdmm.R.id.commentListView);
            ptrListView.setVisibility(View.INVISIBLE);
            ptrListView.onRefreshComplete();
            ptrListView.setBackgroundColor(this.activity.getResources().getColor(com.nd.android.pandareader_rmjdmm.R.color.transparent));
            ptrListView.setOnRefreshListener(new RefreshTriggerListener(this));
            this.commentListView = ptrListView.getRefreshableView();
            this.commentListView.setSelector(com.nd.android.pandareader_rmjdmm.R.color.transparent);
            this.commentListView.setBackgroundColor(this.activity.getResources().getColor(com.nd.android.pandareader_rmjdmm.R.color.transparent));
            this.commentListView.setDivider(this.activity.getResources().getDrawable(com.nd.android.pandareader_rmjdmm.R.drawable.dotted_line_repeat));
            this.commentFooter = (LinearLayout) LayoutInflater.from(this.activity).inflate(com.nd.android.pandareader_rmjdmm.R.layout.shakeshare_list_footer, null);
            this.commentListView.addFooterView(this.commentFooter);
            this.commentAdapter = new CommentAdapter(this.activity);
            this.commentListView.setAdapter(this.commentAdapter);
            ((Button) this.commentFooter.findViewById(com.nd.android.pandareader_rmjdmm.R.id.btn_loadmore)).setOnClickListener(new CommentLoadMoreListener(this));
            this.commentListView.setOnScrollListener(new CommentPagingScrollListener(this));
            this.activity.findViewById(com.nd.android.pandareader_rmjdmm.R.id.comment_bottom_layout).setOnClickListener(new PrimaryClickListener(this));
            if (this.online) {
                this.commentPanel.findViewById(com.nd.android.pandareader_rmjdmm.R.id.layout_count_hint).setVisibility(View.VISIBLE);
                loadComments(this.commentPageNo, true);
            } else {
                if (!this.activity.isWaiting()) {
                    this.activity.showWaiting(false, 1);
                }
                new DataLoadThread(this).start();
                this.commentPanel.findViewById(com.nd.android.pandareader_rmjdmm.R.id.layout_count_hint).setVisibility(View.GONE);
                ((ImageView) this.activity.findViewById(com.nd.android.pandareader_rmjdmm.R.id.img_comment_info))
                        .setImageResource(com.nd.android.pandareader_rmjdmm.R.drawable.comment_nobook_info);
                this.activity.findViewById(com.nd.android.pandareader_rmjdmm.R.id.img_nobook_arrows)
                        .setVisibility(View.INVISIBLE);
                this.activity.findViewById(com.nd.android.pandareader_rmjdmm.R.id.layout_nobook).setVisibility(View.VISIBLE);
                this.activity.findViewById(com.nd.android.pandareader_rmjdmm.R.id.layout_nobook)
                        .setPadding(0, getPanelTopPadding(), 0, 0);
                this.noBookShown = true;
            }
        } else {
            this.activity.findViewById(com.nd.android.pandareader_rmjdmm.R.id.layout_comment_include).setVisibility(View.VISIBLE);
        }
        this.commentPanel.findViewById(com.nd.android.pandareader_rmjdmm.R.id.layout_count_hint).setVisibility(
                this.online ? View.VISIBLE : View.GONE);
        if (this.activity.findViewById(com.nd.android.pandareader_rmjdmm.R.id.layout_reward_include) != null) {
            this.activity.findViewById(com.nd.android.pandareader_rmjdmm.R.id.layout_reward_include).setVisibility(View.GONE);
        }
        if (this.activity.findViewById(com.nd.android.pandareader_rmjdmm.R.id.layout_note_include) != null) {
            this.activity.findViewById(com.nd.android.pandareader_rmjdmm.R.id.layout_note_include).setVisibility(View.GONE);
        }
        if (this.activity.findViewById(com.nd.android.pandareader_rmjdmm.R.id.layout_detail_include) != null) {
            this.activity.findViewById(com.nd.android.pandareader_rmjdmm.R.id.layout_detail_include).setVisibility(View.GONE);
        }
    }

    /**
     * Same pattern as loadComments with no page number; showDetailPanel calls it while online.
     */
    final void loadDetailData() {
        if (!this.activity.isWaiting()) {
            this.activity.showWaiting(false, 1);
        }
        new BookDetailLoadThread(this).start();
    }

    final void loadNoBookData() {
        // The flag is cleared before anything else, so every tab built after this call takes its
        // offline branch. AppraiseBookThread then starts under the waiting indicator.
        this.online = false;
        if (!this.activity.isWaiting()) {
            this.activity.showWaiting(false, 1);
        }
        new AppraiseBookThread(this).start();
    }

    /**
     * Undoes the window changes made when an input panel opens. Full screen comes back only if the
     * window lacks it and SettingManager asks for it, and the drawer is unlocked if present. Both
     * hide methods call this.
     */
    private void updateReaderWindow() {
        WindowManager.LayoutParams localLayoutParams = this.activity.getWindow().getAttributes();
        if (((localLayoutParams.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN ? 1 : 0) == 0 && SettingManager.getInstance().isFullScreen()) {
            localLayoutParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            this.activity.getWindow().setAttributes(localLayoutParams);
        }
        CustomDrawer slidingDrawer = (CustomDrawer) this.activity.findViewById(com.nd.android.pandareader_rmjdmm.R.id.slidingDrawer);
        if (slidingDrawer == null) {
            return;
        }
        slidingDrawer.unlock();
    }

    /**
     * Top padding for the no-book layouts. It is 30 dp while the sign panel exists and is visible
     * or animating, and 70 dp otherwise, including before any sign panel exists. The result is
     * converted to pixels by dipToPx.
     */
    final int getPanelTopPadding() {
        int h;
        if (this.signPanel == null) {
            h = 0;
        } else if (this.signPanel.getVisibility() == View.VISIBLE) {
            h = 1;
        } else if (this.signPanel.getAnimation() != null) {
            h = 1;
        } else {
            h = 0;
        }
        if (h != 0) {
            h = 30;
        } else {
            h = 70;
        }
        return AppUtils.dipToPx(h);
    }

    /**
     * Entry point once the setters have run. A non-empty resId builds the comments tab, and any
     * error from that is logged. An empty resId shows the appraising stub and goes offline through
     * loadNoBookData. All four tab buttons then share panelClickListener, and signHandler gets
     * message 1000 when a sign prompt is due.
     */
    public final void initPanels() {
        this.pendingCommentIndex = 0;

        if (!TextUtils.isEmpty(resId)) {
            try {
                setupCommentPanel();
            } catch (Throwable localException) {
                Logger.error(localException);
            }
        } else {
            if (this.activity.findViewById(com.nd.android.pandareader_rmjdmm.R.id.layout_appraising_include) == null) {
                ((ViewStub) this.activity.findViewById(com.nd.android.pandareader_rmjdmm.R.id.viewStub_appraising)).setVisibility(View.VISIBLE);
                this.activity.findViewById(com.nd.android.pandareader_rmjdmm.R.id.btn_comment).setSelected(true);
            } else {
                this.activity.findViewById(com.nd.android.pandareader_rmjdmm.R.id.layout_appraising_include)
                        .setVisibility(View.VISIBLE);
            }
            loadNoBookData();
        }
        this.activity.findViewById(com.nd.android.pandareader_rmjdmm.R.id.btn_comment).setOnClickListener(this.panelClickListener);
        this.activity.findViewById(com.nd.android.pandareader_rmjdmm.R.id.btn_reward).setOnClickListener(this.panelClickListener);
        this.activity.findViewById(com.nd.android.pandareader_rmjdmm.R.id.btn_note).setOnClickListener(this.panelClickListener);
        this.activity.findViewById(com.nd.android.pandareader_rmjdmm.R.id.btn_detail).setOnClickListener(this.panelClickListener);

        // prompt for the daily sign unless already signed today
        boolean needSign;
        // There is no prompt when the feature config disables signing. When the sign check runs,
        // the prompt appears only if the last sign time is on another calendar day, compared as
        // yyyy/MM/dd in the default time zone. Signing at 23:50 yesterday prompts today; signing
        // at 00:10 today does not. When the check is skipped, the prompt is sent.
        if (com.nd.android.pandareader.FeatureConfig.getInstance().isSignDisabled()) {
            needSign = false;
        } else if (!AccountManager.getInstance().isSignCheckSkipped()) {
            Date todayDate = new Date(System.currentTimeMillis());
            Date lastDate = new Date(NdDataHelper.getLastSignTime());
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
            if (sdf.format(todayDate).equals(sdf.format(lastDate))) {
                needSign = false;
            } else {
                needSign = true;
            }
        } else {
            needSign = true;
        }
        if (needSign) {
            signHandler.sendEmptyMessage(1000);
        }
    }

    public final void setResType(int resType) {
        this.resType = resType;
    }

    /**
     * initPanels reads this value: null or empty switches the panels offline. Comment and tip URLs
     * send it as resId.
     */
    public final void setResId(String resId) {
        this.resId = resId;
    }

    /**
     * Clears the draft and its focus, hides the write panel with an optional 150 ms hide
     * animation, then restores the window state. writeCommentPanel must already exist, so call
     * this only after showCommentPanel has inflated it.
     */
    public final void hideCommentPanel(boolean paramBoolean) {
        EditText contentEdit = (EditText) this.writeCommentPanel.findViewById(com.nd.android.pandareader_rmjdmm.R.id.editText_content);
        contentEdit.setText("");
        contentEdit.clearFocus();
        this.writeCommentPanel.setVisibility(View.GONE);
        if (paramBoolean) {
            Animation anim = AnimationUtils.loadAnimation(this.activity, com.nd.android.pandareader_rmjdmm.R.anim.hide_anim);
            anim.setDuration(150L);
            this.writeCommentPanel.startAnimation(anim);
        }
        updateReaderWindow();
    }

    public final void showCommentPanel() {
        // Without a logged-in user, this opens the login screen with request code 999 instead.
        if (!SessionManager.hasUser()) {
            Intent loginIntent = new Intent(this.activity, UserLoginActivity.class);
            this.activity.startActivityForResult(loginIntent, 999);
        } else {
            // The panel is inflated once, and focus moves from the text box to the send button so
            // the keyboard does not open at once.
            if (this.activity.findViewById(com.nd.android.pandareader_rmjdmm.R.id.comment_main) == null) {
                ((ViewStub) this.activity.findViewById(com.nd.android.pandareader_rmjdmm.R.id.viewStub_toComment)).setVisibility(View.VISIBLE);
                this.writeCommentPanel = this.activity.findViewById(com.nd.android.pandareader_rmjdmm.R.id.comment_main);
                this.writeCommentPanel.findViewById(com.nd.android.pandareader_rmjdmm.R.id.tv_back).setOnClickListener(new ForceRefreshClickListener(this));
                this.writeCommentPanel.findViewById(com.nd.android.pandareader_rmjdmm.R.id.tv_send).setOnClickListener(new ActionClickListener(this));
                EditText contentEdit = (EditText) this.writeCommentPanel.findViewById(com.nd.android.pandareader_rmjdmm.R.id.editText_content);
                contentEdit.setOnFocusChangeListener(new KeyboardHideFocusListener(this));
                contentEdit.clearFocus();
                this.writeCommentPanel.findViewById(com.nd.android.pandareader_rmjdmm.R.id.tv_send).requestFocus();
            }
            RatingBar ratingBar = (RatingBar) this.writeCommentPanel.findViewById(com.nd.android.pandareader_rmjdmm.R.id.ratingBar);
            // Every opening resets the rating to the bar's maximum, so each new comment starts at
            // full stars.
            ratingBar.setProgress(ratingBar.getMax());
            this.writeCommentPanel.setVisibility(View.VISIBLE);
            Animation anim = AnimationUtils.loadAnimation(this.activity, com.nd.android.pandareader_rmjdmm.R.anim.show_anim);
            anim.setDuration(150L);
            this.writeCommentPanel.startAnimation(anim);

            anim.setAnimationListener(new EditFocusAnimationListener(this));
        }
    }

    public final void setBookName(String bookName) {
        this.bookName = bookName;
    }

    /**
     * Same as hideCommentPanel for the tip panel, but the typed amount and message are not cleared
     * here.
     */
    public final void hideRewardPanel(boolean paramBoolean) {
        this.writeRewardPanel.setVisibility(View.GONE);
        if (paramBoolean) {
            Animation anim = AnimationUtils.loadAnimation(this.activity, com.nd.android.pandareader_rmjdmm.R.anim.hide_anim);
            anim.setDuration(150L);
            this.writeRewardPanel.startAnimation(anim);
        }
        updateReaderWindow();
    }

    /**
     * Tipping requires a logged-in user. Otherwise the login screen opens with request code 888;
     * with one, the user's coins load and the tip panel opens (NoteHandler).
     */
    public final void signIn() {
        if (!SessionManager.hasUser()) {
            Intent loginIntent = new Intent(this.activity, UserLoginActivity.class);
            this.activity.startActivityForResult(loginIntent, 888);
        } else {
            if (!this.activity.isWaiting()) {
                this.activity.showWaiting(false, 1);
            }
            new RewardInfoLoadThread(this).start();
        }
    }

    public final void setResAuthor(String resAuthor) {
        this.resAuthor = resAuthor;
    }

    public final void setResSource(String resSource) {
        this.resSource = resSource;
    }

    /**
     * Returns false until the write panel has been inflated, as well as when it is hidden.
     * isRewardShowing works the same way.
     */
    public final boolean isCommentShowing() {
        return (this.writeCommentPanel != null) && (this.writeCommentPanel.getVisibility() == View.VISIBLE);
    }

    public final void setResExtra(String resExtra) {
        this.resExtra = resExtra;
    }

    public final boolean isRewardShowing() {
        return (this.writeRewardPanel != null) && (this.writeRewardPanel.getVisibility() == View.VISIBLE);
    }

    /**
     * Recycles each recommendation adapter's cache and drops the adapter. The next show call for
     * that tab builds a fresh adapter, and a second call here skips the null adapters.
     */
    public final void releaseAdapters() {
        if (this.commentRecommendAdapter != null) {
            this.commentRecommendAdapter.recycleCache();
            this.commentRecommendAdapter = null;
        }
        if (this.rewardRecommendAdapter != null) {
            this.rewardRecommendAdapter.recycleCache();
            this.rewardRecommendAdapter = null;
        }
        if (this.noteRecommendAdapter != null) {
            this.noteRecommendAdapter.recycleCache();
            this.noteRecommendAdapter = null;
        }
        if (this.detailRecommendAdapter != null) {
            this.detailRecommendAdapter.recycleCache();
            this.detailRecommendAdapter = null;
        }
    }

    public final void markSlidePending() {
        this.slidePending = true;
    }

    public final void loadSignStatus() {
        // Starts SignDetailTask with an empty argument array.
        new SignDetailTask(this).execute(new String[0]);
    }
}
