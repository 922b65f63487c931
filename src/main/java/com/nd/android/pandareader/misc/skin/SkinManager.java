/*
 * Loads the skins listed in a raw XML config, each from its own setup.xml in assets or in files,
 * and builds drawables by name for the current skin stored in SettingManager. loadSkins has to run
 * first: it fills the themes, the ordered skin keys and a cache flag for each drawable name.
 * getDrawable and getDrawableSet then look up the current theme's group for a name and build a
 * plain, selector, layer or indexed-set drawable through loadDrawable, which reads palette colors,
 * app resources, assets or files. Built drawables stay in static caches, and the config's
 * reference section sets how strongly each one is held. Switching skin by index, in order or at
 * random clears those caches, and recycleDrawables recycles them.
 */
package com.nd.android.pandareader.misc.skin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.text.TextUtils;
import android.view.View;

import com.nd.android.pandareader.ApplicationInit;
import com.nd.android.pandareader.common.DrawableUtil;
import com.nd.android.pandareader.common.ToastUtil;
import com.nd.android.pandareader.misc.StringChecker;
import com.nd.android.pandareader.setting.SettingManager;
import com.nd.android.pandareader_rmjdmm.R;
import com.nd.android.pandareaderlib.util.Logger;
import com.nd.android.pandareaderlib.util.XmlUtils;
import com.nd.android.pandareaderlib.util.file.BookFileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Not instantiable; all state is static and shared by every caller in the process.
 */
public class SkinManager {
    /**
     * Theme for each skin key, filled by loadTheme; a key whose setup.xml fails to load has no
     * entry.
     */
    private static Map themes = new HashMap();
    /**
     * Skin keys placed by each item's order attribute; a slot that no order filled stays null.
     * Callers read it through copies from getSkinKeys.
     */
    private static List skinKeys = new ArrayList();
    /**
     * Skin titles in the same order as the keys, built lazily by getSkinNames from the loaded
     * themes.
     */
    private static List skinTitles = new ArrayList();
    /**
     * Cache flag for each drawable name, taken from the config's reference section; loadSkins
     * treats an empty map as not yet loaded.
     */
    private static Map drawableFlags = new HashMap();
    /**
     * Weak or soft references to the drawables getDrawable builds for flags 0 and 1.
     */
    private static Map referenceCache = new HashMap();
    /**
     * Drawables that getDrawable holds with strong references.
     */
    private static Map strongCache = new HashMap();
    /**
     * Drawable arrays built by getDrawableSet, keyed by set name.
     */
    private static Map drawableSetCache = new HashMap();
    private static Map contextCache = new HashMap();
    /**
     * Number of item elements in the config, counting items whose theme failed to load; volatile
     * so readers without the lock see what loadSkins wrote.
     */
    private static volatile int skinCount = 0;
    /**
     * Source mode from the skin element's specify attribute: 1 reads skin files from assets, and
     * any other value reads files resolved by BookFileUtils.
     */
    private static int specifyMode;

    private SkinManager() {
    }

    /**
     * Returns the current skin's drawable for a group name, or null for an empty name, an unknown
     * group, a set or scale group, or a load failure. A cached value is reused unless
     * DrawableUtil.isInvalid rejects it. Otherwise the drawable is built from the theme group and
     * stored back under the name's cache flag.
     */
    public static synchronized Drawable getDrawable(String str) {
        Drawable cached;
        Drawable drawable = null;
        if (!TextUtils.isEmpty(str)) {
            // Cache flag: 0 weak reference, 1 soft reference, 2 strong reference, 3 not cached
            int flag = getCacheFlag(str);
            switch (flag) {
                case 0:
                case 1:
                    // Flags 0 and 1 share referenceCache; a cleared reference reads as null.
                    Reference reference = (Reference) referenceCache.get(str);
                    cached = reference != null ? (Drawable) reference.get() : null;
                    break;
                case 3:
                    cached = null;
                    break;
                // Flag 2, and any value not listed, reads the strong cache.
                default:
                    cached = (Drawable) strongCache.get(str);
                    break;
            }
            if (DrawableUtil.isInvalid(cached)) {
                if (!TextUtils.isEmpty(str)) {
                    Theme theme = getCurrentTheme();
                    // The group comes from the theme of the skin setting at call time, so entries
                    // cached under an earlier skin stay until clearCache drops them.
                    ThemeGroup group = theme != null ? theme.getGroup(str) : null;
                    if (group != null) {
                        String kind = group.getKind();
                        // Selector: the group's own src is the normal state, and each item's src
                        // is loaded and filed by its state tag. The focused drawable travels in
                        // the drawable variable into createSelector.
                        if ("selector".equalsIgnoreCase(kind)) {
                            if (group != null) {
                                List elements = group.getElements();
                                if (elements != null && !elements.isEmpty()) {
                                    String skin = group.theme.name;
                                    Drawable normal = loadDrawable(skin, group.getLabel());
                                    Drawable selected = null;
                                    Drawable pressed = null;
                                    for (ThemeElement themeElement : (List<ThemeElement>) elements) {
                                        String tag = themeElement.getTag();
                                        Drawable stateDrawable = loadDrawable(skin, themeElement.getExtra());
                                        if ("focused".equalsIgnoreCase(tag) || "enabled_focused".equalsIgnoreCase(tag)) {
                                            drawable = stateDrawable;
                                        } else if ("selected".equalsIgnoreCase(tag)) {
                                            selected = stateDrawable;
                                        } else if ("pressed".equalsIgnoreCase(tag)) {
                                            pressed = stateDrawable;
                                        }
                                    }
                                    drawable = DrawableUtil.createSelector(normal, selected, pressed, drawable);
                                } else {
                                    drawable = null;
                                }
                            } else {
                                drawable = null;
                            }
                        } else if ("layer".equalsIgnoreCase(kind)) {
                            // Layer: each item goes into the slot its index names, so indexes must
                            // lie in 0..count-1. For example, items with index 1 and 0 give a
                            // two-layer drawable with index 0 drawn at the bottom. Insets are set
                            // in a second pass because setLayerInset needs the LayerDrawable built
                            // from the full array.
                            if (group != null) {
                                List elements2 = group.getElements();
                                if (elements2 != null && !elements2.isEmpty()) {
                                    Drawable[] drawableArr = new Drawable[elements2.size()];
                                    for (ThemeElement themeElement2 : (List<ThemeElement>) elements2) {
                                        if (themeElement2 != null) {
                                            drawableArr[themeElement2.getPosition()] = loadDrawable(group.theme.name, themeElement2.getExtra());
                                        }
                                    }
                                    LayerDrawable layerDrawable = new LayerDrawable(drawableArr);
                                    for (ThemeElement themeElement2 : (List<ThemeElement>) elements2) {
                                        if (themeElement2 != null) {
                                            int position = themeElement2.getPosition();
                                            Rect bounds = themeElement2.getBounds();
                                            layerDrawable.setLayerInset(position, bounds.left, bounds.top, bounds.right, bounds.bottom);
                                        }
                                    }
                                    drawable = layerDrawable;
                                }
                            }
                        } else {
                            // Scale and set groups give null here; set groups are read through
                            // getDrawableSet. Any other kind is a single image loaded from the
                            // group's src.
                            drawable = ("scale".equalsIgnoreCase(kind) || "set".equalsIgnoreCase(kind) || group == null) ? null : loadDrawable(group.theme.name, group.getLabel());
                        }
                    }
                }
            } else {
                drawable = cached;
            }
            // The result, null included, is stored under the same flag it was read with; flag 3
            // reads and writes no cache.
            switch (flag) {
                case 1:
                    referenceCache.put(str, new SoftReference(drawable));
                    break;
                case 2:
                    strongCache.put(str, drawable);
                    break;
                case 3:
                    break;
                default:
                    referenceCache.put(str, new WeakReference(drawable));
                    break;
            }
        }
        return drawable;
    }

    private static Drawable loadDrawable(String skin, String src) {
        Drawable drawable = null;
        if (TextUtils.isEmpty(skin)) {
            skin = "brown";
        }
        if (!TextUtils.isEmpty(src)) {
            // Only this prefix is matched regardless of case, and stripPrefix removes it by
            // length. The color comes from the current theme's palette, not from the skin
            // argument.
            if (src.toLowerCase().startsWith("@palette/")) {
                int color = getPaletteColor(stripPrefix(src, "@palette/"));
                drawable = new ColorDrawable(color);
            } else if (src.startsWith("@R.drawable/")) {
                String resourceName = stripPrefix(src, "@R.drawable/");
                int identifier = ApplicationInit.appContext.getResources()
                        .getIdentifier(resourceName, "drawable", ApplicationInit.appContext.getPackageName());
                // getIdentifier returns 0 for an unknown name, which leaves the result null and
                // shows no toast.
                if (identifier != 0) {
                    try {
                        drawable = ApplicationInit.appContext.getResources().getDrawable(identifier);
                    } catch (OutOfMemoryError e) {
                        Logger.error(e);
                    } catch (Throwable th) {
                        ToastUtil.show(R.string.error_no_resource);
                        Logger.error(th);
                    }
                }
            } else if (src.startsWith("$R.drawable/")) {
                // For example, skin "night" with src "$R.drawable/bg" looks up "night_bg" first
                // and then "brown_bg".
                String resourceName = new StringBuilder(String.valueOf(skin)).append("_").append(stripPrefix(src, "$R.drawable/")).toString();
                int identifier = ApplicationInit.appContext.getResources()
                        .getIdentifier(resourceName, "drawable", ApplicationInit.appContext.getPackageName());
                if (identifier == 0) {
                    // Fall back to the default skin's resource
                    String fallbackName = "brown_" + stripPrefix(src, "$R.drawable/");
                    identifier = ApplicationInit.appContext.getResources()
                            .getIdentifier(fallbackName, "drawable", ApplicationInit.appContext.getPackageName());
                }
                if (identifier != 0) {
                    try {
                        drawable = ApplicationInit.appContext.getResources().getDrawable(identifier);
                    } catch (OutOfMemoryError e) {
                        Logger.error(e);
                    } catch (Throwable th) {
                        ToastUtil.show(R.string.error_no_resource);
                        Logger.error(th);
                    }
                }
            } else {
                InputStream stream = null;
                try {
                    if (src.startsWith("@assets/")) {
                        stream = ApplicationInit.appContext.getAssets().open(stripPrefix(src, "@assets/"));
                    } else if (src.startsWith("$assets/")) {
                        // Skin "night" with "$assets/a.png" opens the asset "skin/night/a.png".
                        String path = "skin/" + skin + File.separator + stripPrefix(src, "$assets/");
                        stream = ApplicationInit.appContext.getAssets().open(path);
                    } else if (specifyMode == 1) {
                        String path = "skin/" + skin + File.separator + src;
                        stream = ApplicationInit.appContext.getAssets().open(path);
                    } else if (specifyMode == 2) {
                        String path = BookFileUtils.resolvePath("skin/" + skin + File.separator + src);
                        stream = new FileInputStream(path);
                    } else {
                        String path = BookFileUtils.resolvePath("skin/" + skin + File.separator + src);
                        stream = new FileInputStream(path);
                    }
                    // decodeStream returns null for data it can't decode, and the next call then
                    // throws into the Throwable handler, so the result stays null.
                    Bitmap bitmap = BitmapFactory.decodeStream(stream);
                    byte[] ninePatchChunk = bitmap.getNinePatchChunk();
                    // A bitmap that carries a nine-patch chunk becomes a stretchable
                    // NinePatchDrawable with empty padding; any other bitmap goes through
                    // DrawableUtil.toDrawable.
                    drawable = NinePatch.isNinePatchChunk(ninePatchChunk)
                            ? new NinePatchDrawable(bitmap, ninePatchChunk, new Rect(), null)
                            : DrawableUtil.toDrawable(bitmap);
                } catch (OutOfMemoryError e) {
                    Logger.error(e);
                } catch (Throwable th) {
                    Logger.error(th);
                } finally {
                    // The stream is closed on every path, including decode failures.
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (IOException e) {
                            Logger.error(e);
                        }
                    }
                }
            }
        }
        return drawable;
    }

    /**
     * Returns the drawable at index i2 of a set group, or null for an unknown or empty set or an
     * index outside 0..length-1. The cached array element itself is returned after mutate(), so
     * later state or alpha changes don't spread through its shared constant state. The inner block
     * re-enters the class monitor that the synchronized modifier already holds.
     */
    public static synchronized Drawable getDrawableAt(String str, int i2) {
        Drawable drawable;
        synchronized (SkinManager.class) {
            drawable = null;
            Drawable[] drawables = getDrawableSet(str);
            if (drawables != null) {
                int length = drawables.length;
                if (length > 0 && i2 >= 0 && i2 < length) {
                    Drawable drawable2 = drawables[i2];
                    if (drawable2 != null) {
                        drawable2.mutate();
                    }
                    drawable = drawable2;
                }
            }
        }
        return drawable;
    }

    /**
     * Resolves the skin at the given index of the ordered keys and clears the caches when it differs from
     * the current skin. It does not store the choice in SettingManager.
     */
    public static String getSkinNameAt(int index) {
        return resolveSkinAt(index);
    }

    /**
     * Parses the raw skin_config once, with double-checked locking on drawableFlags being empty.
     * Each item's theme is loaded from its own setup.xml, and its key goes to the slot its order
     * attribute names. For example, items a, b and c with orders 2, 0 and 1 give the keys [b, c,
     * a]. The current skin setting is then checked and the reference flags are read.
     */
    public static void loadSkins() {
        SettingManager.getInstance();
        if (drawableFlags.isEmpty()) {
            synchronized (SkinManager.class) {
                if (drawableFlags.isEmpty()) {
                    try {
                        Document document = XmlUtils.parse(ApplicationInit.appContext.getResources().openRawResource(R.raw.skin_config));
                        if (document != null) {
                            Element documentElement = document.getDocumentElement();
                            if (documentElement != null) {
                                Element skinElement = XmlUtils.getElement(documentElement, "skin");
                                if (skinElement != null) {
                                    // specifyMode has to be set before loadTheme runs, since it
                                    // chooses between assets and files.
                                    specifyMode = StringChecker.parseInt(skinElement.getAttribute("specify"));
                                    List items = XmlUtils.getElements(skinElement, "item");
                                    if (items != null && items.size() > 0) {
                                        // skinCount counts every item, so the keys and titles are
                                        // sized to include items whose theme fails to load.
                                        skinCount = items.size();
                                        String[] strArr = new String[skinCount];
                                        for (Element element : (List<Element>) items) {
                                            if (element != null) {
                                                String attribute = element.getAttribute("name");
                                                Theme theme = loadTheme(attribute);
                                                if (theme != null) {
                                                    theme.setName(attribute);
                                                    theme.setAuthor(element.getAttribute("title"));
                                                    theme.setLevel(StringChecker.parseInt(element.getAttribute("order")));
                                                    // An order outside 0..count-1 throws, and the
                                                    // handler below shows a toast. skinKeys, the skin
                                                    // check and the reference flags are then left unset,
                                                    // because the keys are only added after the loop.
                                                    strArr[theme.getLevel()] = attribute;
                                                    Logger.debug("[" + theme.getLevel() + "]:" + theme.getName() + "-" + theme.getAuthor());
                                                }
                                            }
                                        }
                                        skinKeys.addAll(Arrays.asList(strArr));
                                    }
                                }
                                // ensureCurrentSkinValid builds skinTitles from the themes, so it
                                // has to follow the item loop.
                                ensureCurrentSkinValid();
                                parseReference(XmlUtils.getElement(documentElement, "reference"));
                            }
                        }
                    } catch (OutOfMemoryError e) {
                        Logger.error(e);
                    } catch (Throwable th) {
                        ToastUtil.show(R.string.skin_error_reference);
                        Logger.error(th);
                    }
                }
            }
        }
    }

    /**
     * Recycles every drawable in the three drawable caches. The reference and strong entries are
     * kept and the set entries are dropped, so getDrawableSet builds them again. getDrawable
     * rebuilds any entry that DrawableUtil.isInvalid rejects. Only the given context's entry
     * leaves contextCache.
     */
    public static synchronized void recycleDrawables(Context context) {
        synchronized (SkinManager.class) {
            for (Map.Entry entry : (Set<Map.Entry>) referenceCache.entrySet()) {
                if (entry != null) {
                    Reference reference = (Reference) entry.getValue();
                    if (reference != null) {
                        DrawableUtil.recycle((Drawable) reference.get());
                    }
                }
            }
            for (Map.Entry entry2 : (Set<Map.Entry>) strongCache.entrySet()) {
                if (entry2 != null) {
                    DrawableUtil.recycle((Drawable) entry2.getValue());
                }
            }
            for (Map.Entry entry3 : (Set<Map.Entry>) drawableSetCache.entrySet()) {
                if (entry3 != null) {
                    Drawable[] drawableArr = (Drawable[]) entry3.getValue();
                    if (drawableArr != null) {
                        for (Drawable drawable : drawableArr) {
                            DrawableUtil.recycle(drawable);
                        }
                    }
                }
            }
            drawableSetCache.clear();
            for (Map.Entry entry4 : (Set<Map.Entry>) contextCache.entrySet()) {
                if (entry4 != null) {
                    entry4.getValue();
                }
            }
            contextCache.remove(context);
        }
    }

    /**
     * Sets the drawable built for str as the view's background. When none is built and the
     * existing background's bitmap has been recycled, the background is removed so the view
     * doesn't draw a recycled bitmap.
     */
    public static void applyBackground(View view, String str) {
        if (view != null && !TextUtils.isEmpty(str)) {
            Drawable drawable = getDrawable(str);
            if (drawable != null) {
                view.setBackgroundDrawable(drawable);
            } else if (view.getBackground() != null) {
                Bitmap bitmap = DrawableUtil.toBitmap(view.getBackground());
                if (bitmap != null && bitmap.isRecycled()) {
                    view.setBackgroundDrawable(null);
                }
            }
        }
    }

    /**
     * Reads each palette item into the theme as a name-to-color attribute. Color.parseColor throws
     * for a color string it can't parse, and loadTheme's Throwable handler then drops the whole
     * theme.
     */
    private static void parsePalette(Theme theme, Element element) {
        List<Element> items;
        if (theme != null && element != null) {
            Element paletteElement = XmlUtils.getElement(element, "palette");
            if (paletteElement != null && (items = XmlUtils.getElements(paletteElement, "item")) != null && items.size() > 0) {
                for (Element element2 : items) {
                    if (element2 != null) {
                        String attribute = element2.getAttribute("name");
                        theme.putAttribute(attribute, new ThemeAttribute(theme, attribute, Color.parseColor(element2.getAttribute("color"))));
                    }
                }
            }
        }
    }

    /**
     * Turns each item of a set group into an element placed at its index attribute, with title as
     * its text and src as its image source. getDrawableSet later uses the same index as the array
     * slot.
     */
    private static void parseSetItems(ThemeGroup themeGroup, Element element) {
        List<Element> items;
        if (themeGroup != null && element != null && (items = XmlUtils.getElements(element, "item")) != null && items.size() > 0) {
            for (Element element2 : items) {
                if (element2 != null) {
                    int index = StringChecker.parseInt(element2.getAttribute("index"));
                    ThemeElement themeElement = new ThemeElement(themeGroup);
                    themeElement.setPosition(index);
                    themeElement.setText(element2.getAttribute("title"));
                    themeElement.setExtra(element2.getAttribute("src"));
                    themeGroup.addElementAt(index, themeElement);
                }
            }
        }
    }

    /**
     * Records each item's reflag under its drawable name. A name listed twice keeps its last flag,
     * and names not listed fall back to flag 0 in getCacheFlag.
     */
    private static void parseReference(Element element) {
        List<Element> items;
        if (element != null && (items = XmlUtils.getElements(element, "item")) != null && items.size() > 0) {
            for (Element element2 : items) {
                if (element2 != null) {
                    String attribute = element2.getAttribute("drawable");
                    int flag = StringChecker.parseInt(element2.getAttribute("reflag"));
                    drawableFlags.put(attribute, new ThemeValue(attribute, flag));
                }
            }
        }
    }

    /**
     * Position of the current skin setting among the ordered keys, or -1 when the setting is not
     * one of the keys.
     */
    public static int getCurrentSkinIndex() {
        return getSkinKeys().indexOf(TextUtils.isEmpty(null) ? SettingManager.getInstance().getCurrentSkin() : null);
    }

    /**
     * Element count of a set group, or 0 when there is no such set; the lookup also builds and
     * caches the set.
     */
    public static int getDrawableSetSize(String str) {
        Drawable[] drawables = getDrawableSet(str);
        return drawables != null ? drawables.length : 0;
    }

    /**
     * Throws IndexOutOfBoundsException for an index outside the keys. A null slot, from an order no item
     * used, resolves to "brown".
     */
    private static String resolveSkinAt(int index) {
        String str = (String) getSkinKeys().get(index);
        if (TextUtils.isEmpty(str)) {
            str = "brown";
        }
        Logger.debug("[" + index + "]: " + str);
        boolean empty = TextUtils.isEmpty(str);
        String skinName = empty ? "brown" : str;
        // Drop cached drawables when switching to another known skin
        if ((empty || !skinName.equals(SettingManager.getInstance().getCurrentSkin())) && skinKeys.contains(skinName)) {
            clearCache();
        }
        return str;
    }

    /**
     * Removes as many leading characters as prefix has without comparing them; every caller tests
     * the prefix first.
     */
    private static String stripPrefix(String str, String prefix) {
        if (TextUtils.isEmpty(str) || TextUtils.isEmpty(prefix)) {
            return str;
        }
        return str.substring(prefix.length());
    }

    /**
     * Picks the next skin index and resolves it through resolveSkinAt, which clears the caches
     * when the skin changes. Random mode draws from 0..skinCount-1 and draws again while it hits
     * the current index, which ends because skinCount is at least 2 here. Sequential mode wraps:
     * current 2 of 3 gives 3, which is not below 3, so 0, and a current index of -1 gives 0. With
     * one skin or none, the current index is resolved unchanged.
     */
    private static synchronized String nextSkin(boolean random) {
        String skinName;
        synchronized (SkinManager.class) {
            int currentSkinIndex = getCurrentSkinIndex();
            int i2 = 0;
            if (skinCount > 1) {
                if (random) {
                    do {
                        // The bound works out to skinCount, so nextInt yields 0..skinCount-1.
                        i2 = new Random().nextInt((skinCount - 1) + 0 + 1) + 0;
                    } while (i2 == currentSkinIndex);
                } else {
                    int i3 = currentSkinIndex + 1;
                    if (i3 < skinCount) {
                        i2 = i3;
                    }
                }
                currentSkinIndex = i2;
            }
            skinName = resolveSkinAt(currentSkinIndex);
        }
        return skinName;
    }

    /**
     * Builds one ThemeGroup for each gallery drawable element, keyed by its name attribute and
     * typed by its type attribute. A selector keeps src as the normal state plus state/src items,
     * and both are set only when items exist. A layer keeps items placed by index with
     * left/top/right/bottom insets. A scale keeps src, a set goes through parseSetItems, and any
     * other type is a single image from src.
     */
    private static void parseGallery(Theme theme, Element element) {
        List<Element> drawables;
        if (theme != null && element != null) {
            Element galleryElement = XmlUtils.getElement(element, "gallery");
            if (galleryElement != null && (drawables = XmlUtils.getElements(galleryElement, "drawable")) != null && drawables.size() > 0) {
                Iterator it = drawables.iterator();
                while (true) {
                    if (it.hasNext()) {
                        Element element2 = (Element) it.next();
                        if (element2 != null) {
                            String attribute = element2.getAttribute("name");
                            String attribute2 = element2.getAttribute("type");
                            ThemeGroup themeGroup = new ThemeGroup(theme);
                            themeGroup.setName(attribute);
                            themeGroup.setKind(attribute2);
                            if ("selector".equalsIgnoreCase(attribute2)) {
                                if (element2 != null) {
                                    List<Element> selectorItems = XmlUtils.getElements(element2, "item");
                                    if (selectorItems != null && selectorItems.size() > 0) {
                                        themeGroup.setLabel(element2.getAttribute("src"));
                                        for (Element element3 : selectorItems) {
                                            if (element3 != null) {
                                                ThemeElement themeElement = new ThemeElement(themeGroup);
                                                themeElement.setTag(element3.getAttribute("state"));
                                                themeElement.setExtra(element3.getAttribute("src"));
                                                themeGroup.addElement(themeElement);
                                            }
                                        }
                                    }
                                }
                            } else if ("layer".equalsIgnoreCase(attribute2)) {
                                if (element2 != null) {
                                    List<Element> layerItems = XmlUtils.getElements(element2, "item");
                                    if (layerItems != null && layerItems.size() > 0) {
                                        for (Element element4 : layerItems) {
                                            if (element4 != null) {
                                                // The index is both the element's position and its
                                                // slot in the group, and getDrawable uses it as an
                                                // array index, so it must lie in 0..count-1.
                                                int index = StringChecker.parseInt(element4.getAttribute("index"));
                                                ThemeElement themeElement2 = new ThemeElement(themeGroup);
                                                themeElement2.setPosition(index);
                                                themeElement2.setExtra(element4.getAttribute("src"));
                                                Rect rect = new Rect();
                                                rect.left = StringChecker.parseInt(element4.getAttribute("left"));
                                                rect.top = StringChecker.parseInt(element4.getAttribute("top"));
                                                rect.right = StringChecker.parseInt(element4.getAttribute("right"));
                                                rect.bottom = StringChecker.parseInt(element4.getAttribute("bottom"));
                                                themeElement2.setBounds(rect);
                                                themeGroup.addElementAt(index, themeElement2);
                                            }
                                        }
                                    }
                                }
                            } else if ("scale".equalsIgnoreCase(attribute2)) {
                                if (element2 != null) {
                                    themeGroup.setLabel(element2.getAttribute("src"));
                                }
                            } else if ("set".equalsIgnoreCase(attribute2)) {
                                parseSetItems(themeGroup, element2);
                            } else {
                                themeGroup.setLabel(element2.getAttribute("src"));
                            }
                            theme.putGroup(attribute, themeGroup);
                        }
                    } else {
                        break;
                    }
                }
            }
        }
    }

    /**
     * Looks a palette name up in the current theme; returns 0, fully transparent, when the name is
     * empty or no theme is loaded.
     */
    public static int getPaletteColor(String str) {
        Theme theme;
        if (TextUtils.isEmpty(str) || (theme = getCurrentTheme()) == null) {
            return 0;
        }
        return theme.getAttributeValue(str);
    }

    /**
     * Drops every entry of the reference, strong and set caches without recycling the drawables,
     * so the next lookups build them from the theme that is now current. contextCache keeps its
     * entries.
     */
    public static synchronized void clearCache() {
        synchronized (SkinManager.class) {
            if (!referenceCache.isEmpty()) {
                for (Map.Entry entry : (Set<Map.Entry>) referenceCache.entrySet()) {
                    if (entry != null) {
                        entry.getValue();
                    }
                }
                referenceCache.clear();
            }
            if (!strongCache.isEmpty()) {
                strongCache.clear();
            }
            if (!drawableSetCache.isEmpty()) {
                for (Map.Entry entry3 : (Set<Map.Entry>) drawableSetCache.entrySet()) {
                    if (entry3 != null) {
                        entry3.getValue();
                    }
                }
                drawableSetCache.clear();
            }
            if (!contextCache.isEmpty()) {
                for (Map.Entry entry4 : (Set<Map.Entry>) contextCache.entrySet()) {
                    if (entry4 != null) {
                        entry4.getValue();
                    }
                }
            }
        }
    }

    /**
     * Number of configured skin items, including those whose theme failed to load.
     */
    public static synchronized int getSkinCount() {
        int count;
        synchronized (SkinManager.class) {
            count = skinCount;
        }
        return count;
    }

    /**
     * Builds or reuses the drawable array for a set group of the current theme, loading each
     * element into the slot its position names. The array is sized to the element count, so
     * positions must lie in 0..count-1. Flag 3 bypasses drawableSetCache for both reading and
     * writing. Any other flag stores the result, null included, and a null entry is built again on
     * the next call.
     */
    private static synchronized Drawable[] getDrawableSet(String str) {
        Drawable[] drawableArr;
        synchronized (SkinManager.class) {
            if (!TextUtils.isEmpty(str)) {
                int flag = getCacheFlag(str);
                Drawable[] drawableArr2 = flag != 3 ? (Drawable[]) drawableSetCache.get(str) : null;
                if (drawableArr2 == null) {
                    if (!TextUtils.isEmpty(str)) {
                        Theme theme = getCurrentTheme();
                        ThemeGroup group = theme != null ? theme.getGroup(str) : null;
                        if (group != null && "set".equalsIgnoreCase(group.getKind()) && group != null) {
                            List elements = group.getElements();
                            if (elements != null && !elements.isEmpty()) {
                                Drawable[] drawableArr3 = new Drawable[elements.size()];
                                Iterator it = elements.iterator();
                                drawableArr2 = drawableArr3;
                                while (it.hasNext()) {
                                    ThemeElement themeElement = (ThemeElement) it.next();
                                    if (themeElement != null) {
                                        drawableArr2[themeElement.getPosition()] = loadDrawable(group.theme.name, themeElement.getExtra());
                                    }
                                }
                            }
                        }
                    }
                }
                if (flag != 3) {
                    drawableSetCache.put(str, drawableArr2);
                }
                drawableArr = drawableArr2;
            } else {
                drawableArr = null;
            }
        }
        return drawableArr;
    }

    /**
     * Reads skin/<key>/setup.xml, from assets when specifyMode is 1 and otherwise from the file
     * BookFileUtils resolves. It parses the palette and then the gallery into a new Theme and
     * registers it in themes under the key, where an empty key means "brown". loadSkins sets the
     * name, title and order afterwards. A failure returns null and leaves that skin without a
     * theme; every failure except out-of-memory also shows a toast.
     */
    private static Theme loadTheme(String str) {
        Theme theme = null;
        try {
            if (TextUtils.isEmpty(str)) {
                str = "brown";
            }
            String path = "skin/" + str + File.separator + "setup.xml";
            Document document = XmlUtils.parse(specifyMode == 1 ? ApplicationInit.appContext.getAssets().open(path) : new FileInputStream(BookFileUtils.resolvePath(path)));
            if (document != null) {
                Element documentElement = document.getDocumentElement();
                if (documentElement != null) {
                    theme = new Theme();
                    parsePalette(theme, documentElement);
                    parseGallery(theme, documentElement);
                    themes.put(str, theme);
                    return theme;
                }
            }
            theme = null;
        } catch (OutOfMemoryError e) {
            Logger.error(e);
        } catch (Throwable th) {
            ToastUtil.show(R.string.skin_error);
            Logger.error(th);
        }
        return theme;
    }

    /**
     * true picks a random other skin and false the next one in order; the key is returned without
     * being saved as the current skin.
     */
    public static String switchSkin(boolean z) {
        return nextSkin(z);
    }

    /**
     * Fills the titles once, putting each theme's title at its order slot, so the slots of skins
     * whose theme failed stay null. Unlike getSkinKeys, it returns the shared list itself. A
     * failure, such as an order beyond getSkinCount, shows a toast and leaves the list empty, so
     * the next call tries again.
     */
    public static List getSkinNames() {
        if (skinTitles.isEmpty()) {
            synchronized (SkinManager.class) {
                if (skinTitles.isEmpty() && themes != null && !themes.isEmpty()) {
                    try {
                        String[] strArr = new String[getSkinCount()];
                        for (Map.Entry entry : (Set<Map.Entry>) themes.entrySet()) {
                            if (entry != null) {
                                Theme theme = (Theme) entry.getValue();
                                strArr[theme.getLevel()] = theme.getAuthor();
                            }
                        }
                        skinTitles.addAll(Arrays.asList(strArr));
                    } catch (OutOfMemoryError e) {
                        Logger.error(e);
                    } catch (Throwable th) {
                        ToastUtil.show(R.string.skin_error_order);
                        Logger.error(th);
                    }
                }
            }
        }
        return skinTitles;
    }

    /**
     * Gives flag 0, a weak reference, for names the reference section doesn't list.
     */
    private static int getCacheFlag(String str) {
        ThemeValue themeValue = (ThemeValue) drawableFlags.get(str);
        return themeValue == null ? 0 : themeValue.getValue();
    }

    /**
     * Title of the current skin, which loadSkins stores as the theme's author; null when the
     * current skin has no theme.
     */
    public static String getCurrentSkinName() {
        Theme theme = getCurrentTheme();
        if (theme != null) {
            return theme.getAuthor();
        }
        return null;
    }

    /**
     * A fresh copy on each call, so callers can't change the shared key order.
     */
    private static List getSkinKeys() {
        ArrayList arrayList = new ArrayList();
        arrayList.addAll(skinKeys);
        return arrayList;
    }

    /**
     * An empty current skin, the setting's default, is "brown" as everywhere else here.
     */
    private static Theme getCurrentTheme() {
        String skin = SettingManager.getInstance().getCurrentSkin();
        return (Theme) themes.get(TextUtils.isEmpty(skin) ? "brown" : skin);
    }

    /**
     * Resets the current skin to "brown" unless it is a configured key or equals one of the
     * titles. The loop stops at the first title for which the test holds. Because the key check
     * doesn't depend on the title, a key match only counts when at least one title exists. A null
     * setting is always reset.
     */
    private static void ensureCurrentSkinValid() {
        boolean found;
        List skinNames = getSkinNames();
        List keys = getSkinKeys();
        String currentSkin = SettingManager.getInstance().getCurrentSkin();
        if (skinNames == null || keys == null || currentSkin == null) {
            found = false;
        } else {
            Iterator it = skinNames.iterator();
            do {
                found = false;
                if (!it.hasNext()) {
                    break;
                }
                String str = (String) it.next();
                if (keys.contains(currentSkin) || currentSkin.equals(str)) {
                    found = true;
                    continue;
                }
            } while (!found);
        }
        if (!found) {
            SettingManager.getInstance().setCurrentSkin("brown");
        }
    }
}
