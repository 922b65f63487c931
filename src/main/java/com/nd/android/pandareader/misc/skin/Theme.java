/*
 * Holds a theme's name, author and level, plus two maps. One map holds groups keyed by tag and the
 * other holds integer attributes keyed by name. Entries go in through the put methods and are read
 * back by key.
 */
package com.nd.android.pandareader.misc.skin;

import java.util.HashMap;
import java.util.Map;

public final class Theme {
    String name;
    private String author;
    private int level;
    private Map groupMap;
    private Map attributeMap;

    public Theme() {
        groupMap = new HashMap();
        attributeMap = new HashMap();
    }

    public final String getName() {
        return name;
    }

    public final void setLevel(int i) {
        level = i;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void putAttribute(String s, ThemeAttribute themeAttribute) {
        if (attributeMap == null) {
            return;
        }
        attributeMap.put(s, themeAttribute);
    }

    public final void putGroup(String name, ThemeGroup group) {
        // A null group is dropped, but a null name is accepted as a HashMap key.
        if (group == null) {
            return;
        }
        groupMap.put(name, group);
    }

    public final String getAuthor() {
        return author;
    }

    public final void setAuthor(String s) {
        author = s;
    }

    public final int getLevel() {
        return level;
    }

    public final ThemeGroup getGroup(String tag) {
        // Returns null for an unknown tag.
        return (ThemeGroup) groupMap.get(tag);
    }

    /**
     * Returns 0 for a missing key, so a stored 0 and an absent key look the same.
     */
    public final int getAttributeValue(String key) {
        if (attributeMap != null) {
            ThemeAttribute themeAttribute = (ThemeAttribute) attributeMap.get(key);
            if (themeAttribute != null) {
                return themeAttribute.getValue();
            }
        }
        return 0;
    }
}
