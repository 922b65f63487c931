/*
 * Runs the reading settings screen for text color, font size, font style, character spacing and
 * line spacing, with a TextDemoPanel that previews the result. onCreate wires views, shared
 * listeners and spinners and starts BackgroundLoadThread, which later fills the backgrounds field;
 * onResume then reads every value back from the shared SettingManager into the panel, the spinners
 * and the summary labels. Changes come in through the package's listener classes, through the
 * managed dialogs 1 to 4 built in onCreateDialog and prepared in onPrepareDialog, and through
 * onActivityResult, which maps a color index to textColors. Back restores the saved mode when the
 * current mode differs from it.
 */
package com.nd.android.pandareader.setting.color;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.BaseActivity;
import com.nd.android.pandareader.bookread.text.textpanel.TextDemoPanel;
import com.nd.android.pandareader.common.widget.dialog.DialogBuilder;
import com.nd.android.pandareader.setting.SettingManager;
import com.nd.android.pandareader.setting.background.BackgroundItem;
import com.nd.android.pandareader_rmjdmm.R;

/**
 * 配色，行距等设置
 * 
 */
public class ColorSetting extends BaseActivity {

    /**
     * 字体名称列表
     */
    static final String[] fontStyleNames = { "default",
        ApplicationInit.appContext.getString(R.string.default_font_name) };

    /**
     * 预定义的文本颜色列表
     */
    private static final int[] textColors = {
        Color.rgb(0, 0, 0), Color.rgb(17, 37, 186),
        Color.rgb(20, 71, 100), Color.rgb(22, 143, 219),
        Color.rgb(51, 0, 0), Color.rgb(82, 116, 32), Color.rgb(112, 186, 6),
        Color.rgb(127, 26, 242), Color.rgb(153, 153, 153),
        Color.rgb(205, 1, 1),
        Color.rgb(209, 26, 203), Color.rgb(255, 255, 255) };

    /**
     * 根据颜色的数值，返回预定颜色的下标，不存在则默认为0
     */
    public static int findColorIndex(int color) {
        // Linear scan that returns the first matching index, e.g. Color.rgb(255, 255, 255) gives
        // 11 and Color.rgb(0, 0, 0) gives 0.
        for (int i = 0; i < textColors.length; i++) {
            if (color == textColors[i]) {
                return i;
            }
        }
        // Index 0 is also black, so an unknown color and black give the same answer.
        return 0;
    }

    /**
     * 设置管理对象
     */
    SettingManager settings;

    /**
     * 文本效果示例控件
     */
    TextDemoPanel demoPanel = null;

    /**
     * Spinner对象
     */
    private Spinner fontSizeSpinner = null;

    /**
     * Shows the R.array.v_spacing entries; onResume sets its position to the line spacing minus 4.
     */
    private Spinner verticalSpacingSpinner = null;

    /**
     * Shows the R.array.h_spacing entries; its position equals the character spacing value itself.
     */
    private Spinner horizontalSpacingSpinner = null;

    /**
     * Backed by fontStyleNames, so positions 0 and 1 line up with the style index SettingManager
     * returns from getFontStyleIndex.
     */
    private Spinner fontStyleSpinner = null;

    /**
     * 按钮对象
     */
    private Button fontSizeButton = null;
    private Button fontStyleButton = null;
    private Button fontColorButton = null;
    private Button fontSpacingButton = null;
    private Button lineSpacingButton = null;
    private Button fontTypeButton = null;

    /**
     * Shows the font size index plus 15. It is package-private, like the other value labels, so
     * classes in this package can reach it.
     */
    TextView fontSizeValue = null;

    TextView fontStyleValue = null;

    TextView fontSpacingValue = null;

    TextView lineSpacingValue = null;

    /**
     * Summary of bold, italic and underline, rebuilt on every onResume.
     */
    private TextView typefaceValue = null;

    /**
     * 当前颜色图片
     */
    private ImageView colorPreview = null;

    /**
     * 背景类型列表
     */
    BackgroundItem[] backgrounds = null;

    /**
     * 类本身
     */
    Activity activity = null;

    /**
     * Attached to fontSizeSpinner in onCreate.
     */
    private AdapterView.OnItemSelectedListener fontSizeListener = new ColorSettingItemSelectedListener(this);

    /**
     * Attached to fontStyleSpinner, whose adapter is built over fontStyleNames.
     */
    private AdapterView.OnItemSelectedListener fontStyleListener = new FontStyleSelectListener(this);

    /**
     * Attached to verticalSpacingSpinner, the line spacing spinner.
     */
    private AdapterView.OnItemSelectedListener verticalSpacingListener = new FontSizeSelectListener(this);

    /**
     * Attached to horizontalSpacingSpinner, the character spacing spinner.
     */
    private AdapterView.OnItemSelectedListener horizontalSpacingListener = new CharSpacingSelectListener(this);

    /**
     * 设置项被点击时的事件响应
     */
    View.OnClickListener clickListener = new FontOptionClickListener(this);

    /**
     * The label strings are read once in onCreate; onResume and onCreateDialog reuse them without
     * another resource lookup.
     */
    private String textColorLabel;

    private String fontSizeLabel;

    private String fontStyleLabel;

    private String fontSpacingLabel;

    private String lineSpacingLabel;

    /**
     * Set in onResume from whether SettingManager returns a non-null bold style; only the style
     * summary reads it.
     */
    private boolean boldEnabled;

    private String boldLabel;

    /**
     * Same rule as boldEnabled, for the italic style.
     */
    private boolean italicEnabled;

    private String italicLabel;

    /**
     * Same rule as boldEnabled, for the underline style.
     */
    private boolean underlineEnabled;

    private String underlineLabel;

    private Resources resources;

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onActivityResult(int, int,
     * android.content.Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request 1 carries the chosen color as its index into textColors in resultCode. Codes
        // outside 0 to 11 fall through. For example, resultCode 2 paints the panel with
        // Color.rgb(20, 71, 100) and stores that color together with index 2.
        if (requestCode == 1 && resultCode >= 0 && resultCode < textColors.length) {
            demoPanel.setTextColor(textColors[resultCode]);
            settings.setTextColor(textColors[resultCode], resultCode);
            // Index 4 stores the color but skips updateColorScheme; every other index refreshes
            // the scheme.
            if (resultCode != 4) {
                settings.updateColorScheme();
            }
        } else if (requestCode == 4001 && resultCode == RESULT_OK) {
            // Request 4001 with RESULT_OK only refreshes the style label from SettingManager's
            // current name.
            fontStyleValue.setText(settings.getFontStyleName());
        }
        // The redraw runs for any request, including unmatched ones.
        demoPanel.invalidate();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = this;

        // The layout must be set before any findViewById below, which otherwise finds nothing.
        setContentView(R.layout.color_layout);

        // SettingManager is a shared instance: values the listeners and dialogs write to it are
        // the ones onResume reads back.
        settings = SettingManager.getInstance();
        resources = getResources();
        textColorLabel = resources.getString(R.string.text_color);
        fontSizeLabel = resources.getString(R.string.font_size);
        fontStyleLabel = resources.getString(R.string.font_style);
        fontSpacingLabel = resources.getString(R.string.font_spacing);
        lineSpacingLabel = resources.getString(R.string.line_spacing);
        boldLabel = resources.getString(R.string.bold_type);
        italicLabel = resources.getString(R.string.italic_type);
        underlineLabel = resources.getString(R.string.underline);

        // The same clickListener serves these six rows and the six buttons below, so one handler
        // receives clicks from all twelve views.
        findViewById(R.id.font_prevtv_first_first).setOnClickListener(clickListener);
        findViewById(R.id.font_prevtv_first_second).setOnClickListener(clickListener);
        findViewById(R.id.layout_font_color).setOnClickListener(clickListener);
        findViewById(R.id.font_prevtv_second_first).setOnClickListener(clickListener);
        findViewById(R.id.font_prevtv_second_second).setOnClickListener(clickListener);
        findViewById(R.id.font_type_layout).setOnClickListener(clickListener);

        fontSizeButton = (Button) findViewById(R.id.button_font_size);
        fontStyleButton = (Button) findViewById(R.id.button_font_style);
        fontColorButton = (Button) findViewById(R.id.button_font_color);
        fontSpacingButton = (Button) findViewById(R.id.button_font_spacing);
        lineSpacingButton = (Button) findViewById(R.id.button_line_spacing);
        fontTypeButton = (Button) findViewById(R.id.button_font_type);

        fontSizeButton.setOnClickListener(clickListener);
        fontStyleButton.setOnClickListener(clickListener);
        fontColorButton.setOnClickListener(clickListener);
        fontSpacingButton.setOnClickListener(clickListener);
        lineSpacingButton.setOnClickListener(clickListener);
        fontTypeButton.setOnClickListener(clickListener);

        fontSizeValue = (TextView) findViewById(R.id.font_size_label_show);
        fontStyleValue = (TextView) findViewById(R.id.font_style_label_show);
        fontSpacingValue = (TextView) findViewById(R.id.font_spacing_label_show);
        lineSpacingValue = (TextView) findViewById(R.id.line_spacing_label_show);
        typefaceValue = (TextView) findViewById(R.id.font_typelabel_show);

        colorPreview = (ImageView) findViewById(R.id.text_color_view);

        // 开启背景类型加载线程
        new BackgroundLoadThread(this).start();

        // BackgroundLoadThread is already running at this point, so backgrounds may still be null
        // for the rest of onCreate and onResume.
        demoPanel = (TextDemoPanel) findViewById(R.id.textDemoPanel);

        // Fixed id 1000, and padding of 5, 20, 5 and 0 pixels for left, top, right and bottom.
        demoPanel.setId(1000);
        demoPanel.setPadding(5, 20, 5, 0);
        ((TextView) findViewById(R.id.text_color_label)).setText(textColorLabel);
        // The panel pulls the current settings before its first draw; onResume does this again
        // after applying its own values.
        demoPanel.loadSettings();
        demoPanel.invalidate();

        fontSizeSpinner = (Spinner) findViewById(R.id.spinner_font_size);

        // Entries come from R.array.font_size; the position is the font size index, and the
        // displayed size is that index plus 15.
        ArrayAdapter<CharSequence> sizeAdapter = ArrayAdapter
            .createFromResource(this, R.array.font_size, android.R.layout.simple_spinner_item);

        sizeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        fontSizeSpinner.setAdapter(sizeAdapter);

        fontSizeSpinner.setOnItemSelectedListener(fontSizeListener);
        
        fontStyleSpinner = (Spinner) findViewById(R.id.spinner_font_style);
        // The adapter is built over fontStyleNames itself, the same array FontStyleSelectListener
        // indexes with the selected position.
        ArrayAdapter<String> styleAdapter = new ArrayAdapter<String>(this,
            android.R.layout.simple_spinner_item, fontStyleNames);
        styleAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        fontStyleSpinner.setAdapter(styleAdapter);
        fontStyleSpinner.setOnItemSelectedListener(fontStyleListener);
        
        
        horizontalSpacingSpinner = (Spinner) findViewById(R.id.spinner_hor_spac);

        // The position maps one to one onto the character spacing value.
        ArrayAdapter<CharSequence> sizeAdapter3 = ArrayAdapter
            .createFromResource(this, R.array.h_spacing, android.R.layout.simple_spinner_item);

        sizeAdapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        horizontalSpacingSpinner.setAdapter(sizeAdapter3);

        horizontalSpacingSpinner.setOnItemSelectedListener(horizontalSpacingListener);

        verticalSpacingSpinner = (Spinner) findViewById(R.id.spinner_ver_spac);

        // onResume maps a stored line spacing n to position n minus 4.
        ArrayAdapter<CharSequence> sizeAdapter2 = ArrayAdapter
            .createFromResource(this, R.array.v_spacing, android.R.layout.simple_spinner_item);

        sizeAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        verticalSpacingSpinner.setAdapter(sizeAdapter2);

        verticalSpacingSpinner.setOnItemSelectedListener(verticalSpacingListener);

    }

    @Override
    protected Dialog onCreateDialog(int dialogId) {
        Dialog dialog = null;
        // Each case builds a single-choice dialog with a cancel button that closes it. Ids other
        // than 1 to 4 return null.
        switch (dialogId) {
        case 1: // 字号

            // The checked row is the stored font size index.
            dialog = new DialogBuilder(this).setTitle(R.string.font_size).setSingleChoiceItems(R.array.font_size,
                settings.getFontSize(), new FontSizeDialogClickListener(this))
                .setNegativeButton(R.string.common_button_cancel, new DialogCloseClickListener(this)).create();

            break;
        case 2: // 字体

            // The checked row is the stored style index into fontStyleNames.
            dialog = new DialogBuilder(this).setTitle(fontStyleLabel).setSingleChoiceItems(fontStyleNames,
                settings.getFontStyleIndex(), new ColorSchemeDialogListener(this))
                .setNegativeButton(R.string.common_button_cancel, new DialogCloseClickListener(this)).create();

            break;
        case 3: // 水平间距
            // The character spacing value doubles as the checked row index.
            dialog = new DialogBuilder(this).setTitle(fontSpacingLabel).setSingleChoiceItems(R.array.h_spacing,
                settings.getCharSpacing(), new ColorSizeDialogListener(this))
                .setNegativeButton(R.string.common_button_cancel, new DialogCloseClickListener(this)).create();

            break;
        case 4: // 行间距

            // The checked row is the line spacing minus 1, e.g. a stored spacing of 5 preselects
            // row 4.
            dialog = new DialogBuilder(this).setTitle(lineSpacingLabel).setSingleChoiceItems(R.array.v_spacing,
                settings.getLineSpacing() - 1, new ColorLevelDialogListener(this)).setNegativeButton(
                R.string.common_button_cancel, new DialogCloseClickListener(this)).create();

            break;
        }
        return dialog;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onDestroy()
     */
    @Override
    public void onDestroy() {
        // The panel's background is released before the field is cleared. System.gc only requests
        // a collection.
        demoPanel.recycleBackground();
        demoPanel = null;
        System.gc();
        super.onDestroy();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back reverts a mode change that was not saved: the saved mode is copied into the
            // current mode and applied to this activity.
            if (settings.getCurrentMode() != settings
                .getSavedMode()) {
                settings.setCurrentMode(settings.getSavedMode());
                settings.apply(this);                
            }
        }

        // Returns false for every key, including Back, so this method never reports a key as
        // consumed.
        return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onPrepareDialog(int dialogId, Dialog dialog) {
        switch (dialogId) {
        case 1: // 字号
        case 2: // 字体
        case 3: // 水平间距
        case 4: // 行间距
            // New dismiss and cancel listeners carrying the dialog's id are attached each time one
            // of the four dialogs is about to show.
            dialog.setOnDismissListener(new DialogDismissListener(this, dialogId));
            dialog.setOnCancelListener(new DialogCancelListener(this, dialogId));
            break;
        default:
            super.onPrepareDialog(dialogId, dialog);
            break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, before any setting is read.
        FontDataService.init();

        demoPanel.setTextColor(settingContent.getTextColor());

        ((TextView) findViewById(R.id.font_size_label)).setText(fontSizeLabel);
        ((TextView) findViewById(R.id.font_style_label)).setText(fontStyleLabel);
        ((TextView) findViewById(R.id.font_spacing_label)).setText(fontSpacingLabel);
        ((TextView) findViewById(R.id.line_spacing_label)).setText(lineSpacingLabel);

        int sizeIdx = settings.getFontSize();
        // A negative size index is clamped to 0, e.g. -1 becomes 0 and the panel shows 15 dp text.
        sizeIdx = sizeIdx >= 0 ? sizeIdx : 0;
        // The size in dp is the index plus 15: index 3 gives 18 dp.
        demoPanel.setTextSizeDp(sizeIdx + 15);
        fontSizeSpinner.setSelection(sizeIdx);
        
        int styleIdx = settings.getFontStyleIndex();
        // -1: a font of the font list is in use, none of fontStyleNames.
        if (styleIdx >= 0) {
            fontStyleSpinner.setSelection(styleIdx);
        }

        int rows = settings.getLineSpacing();
        // -1 means no line spacing is stored; the panel then uses 4 and the spinner its first row.
        // Otherwise, for example, a stored 6 gives spinner position 2.
        if (rows != -1) {
            demoPanel.setLineSpacing(rows);
            verticalSpacingSpinner.setSelection(rows - 4);
        } else {
            demoPanel.setLineSpacing(4);
            verticalSpacingSpinner.setSelection(0);
        }

        int ems = settings.getCharSpacing();
        // -1 means no character spacing is stored and maps to 0; any other value is used directly
        // as the spinner position.
        if (ems != -1) {
            demoPanel.setCharSpacing(ems);
            horizontalSpacingSpinner.setSelection(ems);
        } else {
            demoPanel.setCharSpacing(0);
            horizontalSpacingSpinner.setSelection(0);
        }

        // A non-null style object counts as enabled. Only the enabled case touches the panel; a
        // null style leaves the panel's bold flag as it was.
        if (settings.getBoldStyle() != null) {
            this.boldEnabled = true;
            demoPanel.setBold(true);
        } else {
            this.boldEnabled = false;
        }

        if (settings.getItalicStyle() != null) {
            this.italicEnabled = true;
            demoPanel.setItalic(true);
        } else {
            this.italicEnabled = false;
        }

        if (settings.getUnderlineStyle() != null) {
            this.underlineEnabled = true;
            demoPanel.setUnderline(true);
        } else {
            this.underlineEnabled = false;
        }

        // The panel reloads and redraws only after all values above are applied.
        demoPanel.loadSettings();
        demoPanel.invalidate();

        // 配色
        final Drawable drawable = new ColorDrawable(settings.getTextColor());
        // The preview swatch is a plain fill of the current text color.
        colorPreview.setImageDrawable(drawable);

        // 字号
        fontSizeValue.setText(settings.getFontSize() + 15 + "");

        // 字体
        fontStyleValue.setText(settings.getFontStyleName());

        // 水平间距
        fontSpacingValue.setText(settings.getCharSpacing() + "");

        // 行间距
        lineSpacingValue.setText(settings.getLineSpacing() + "");

        // Local copies of the three flags, for the summary below.
        final boolean bold = boldEnabled;
        final boolean italic = italicEnabled;
        final boolean underline = underlineEnabled;

        // 字体显示
        if (bold && italic && underline) {
            // The labels are joined in the fixed order bold, italic, underline with single spaces;
            // the eight branches cover every combination.
            typefaceValue.setText(boldLabel + " " + italicLabel + " " + underlineLabel);
        } else if (bold && italic && !underline) {
            typefaceValue.setText(boldLabel + " " + italicLabel);
        } else if (bold && !italic && underline) {
            typefaceValue.setText(boldLabel + " " + underlineLabel);
        } else if (!bold && italic && underline) {
            typefaceValue.setText(italicLabel + " " + underlineLabel);
        } else if (bold && !italic && !underline) {
            typefaceValue.setText(boldLabel);
        } else if (!bold && !italic && underline) {
            typefaceValue.setText(underlineLabel);
        } else if (!bold && italic && !underline) {
            typefaceValue.setText(italicLabel);
        } else if (!bold && !italic && !underline) {
            // With no style enabled the summary is empty.
            typefaceValue.setText("");
        }
    }

    @Override
    public void onSkinChanged(boolean isDark) {
        // Only delegates; this screen adds no skin handling of its own.
        super.onSkinChanged(isDark);
    }

}
