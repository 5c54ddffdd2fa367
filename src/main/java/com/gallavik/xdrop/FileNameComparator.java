/*
 * Orders content items for display. When both items are apps, the pinned package comes first. Next
 * come items with one fixed name, compared case-insensitively. Then items are grouped by the first
 * character of their sort name: letters, then digits, then anything else, including empty names.
 * Within a group, the collator decides the order. The collator is held as Object because its class
 * depends on the API level.
 */
package com.gallavik.xdrop;

import android.icu.text.Collator;
import android.os.Build;
import android.text.TextUtils;

import java.util.Comparator;

public final class FileNameComparator implements Comparator {
    // Pinned app package name
    public final String pinnedName;
    // Locale-aware collator 【排序器】
    public final Object collator;

    public FileNameComparator(Object collator, String pinnedName) {
        this.pinnedName = pinnedName;
        this.collator = collator;
    }

    @Override
    public final int compare(Object object1, Object object2) {
        int type1, type2;

        ContentItem2 sourceItem = (ContentItem2) object1;
        ContentItem2 targetItem = (ContentItem2) object2;

        // Handle pinned app case
        if (sourceItem instanceof AppItem2 && targetItem instanceof AppItem2) {
            String sourcePkg = ((AppItem2) sourceItem).packageName;
            String targetPkg = ((AppItem2) targetItem).packageName;
            // pinnedName is the receiver here, so it must be non-null. If both items match it, the
            // first one still wins with -1.
            if (pinnedName.equalsIgnoreCase(sourcePkg)) return -1;
            if (pinnedName.equalsIgnoreCase(targetPkg)) return 1;
        }

        String sourceName = sourceItem.name;
        String targetName = targetItem.name;

        // This check uses the raw name, before the sort-form conversion.
        if ("ShareMi".equalsIgnoreCase(sourceName)) return -1;
        if ("ShareMi".equalsIgnoreCase(targetName)) return 1;

        // Convert names to their sort form, then categorize by first character
        sourceName = SortNameUtil.toSortName(sourceName);
        targetName = SortNameUtil.toSortName(targetName);

        // An empty sort name falls into the last group, together with names that start with a
        // symbol.
        if (TextUtils.isEmpty(sourceName)) {
            type1 = 2;
        } else {
            char c1 = sourceName.charAt(0);
            if (Character.isLetter(c1)) {
                type1 = 0;
            } else if (Character.isDigit(c1)) {
                type1 = 1;
            } else {
                type1 = 2;
            }
        }

        if (TextUtils.isEmpty(targetName)) {
            type2 = 2;
        } else {
            char c2 = targetName.charAt(0);
            if (Character.isLetter(c2)) {
                type2 = 0;
            } else if (Character.isDigit(c2)) {
                type2 = 1;
            } else {
                type2 = 2;
            }
        }

        if (type1 != type2) {
            // Example: a letter (0) against a digit (1) returns -1, so letters sort first.
            return type1 - type2;
        }

        // Locale-aware filename comparison based on Android version
        if (Build.VERSION.SDK_INT >= 24) {
            return ((Collator) collator).compare(sourceName, targetName);
        } else {
            return ((java.text.Collator) collator).compare(sourceName, targetName);
        }
    } // End compare method
} // End FileNameComparator class
