/*
 * Orders two kinds of items, chosen by the kind given at construction: 0 sorts StorageFile objects
 * by modification time, and any other value sorts DeviceInfo2 objects by group and then by name.
 */
package com.gallavik.xdrop;

import java.text.Collator;
import java.text.RuleBasedCollator;
import java.util.Comparator;
import java.util.Locale;

public final class ItemComparator implements Comparator {

    public final int kind;

    public ItemComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(Object obj1, Object obj2) {
        int ret;
        switch (kind) {
            case 0:
                StorageFile storageFile = (StorageFile)obj1;
                StorageFile storageFile2 = (StorageFile)obj2;
                // The arguments are swapped in the compare below: if obj1 was modified at 100 and
                // obj2 at 200, the result is positive, so obj1 sorts after obj2.
                long ret2 = storageFile.lastModified();
                // Newest first
                ret = Long.compare(storageFile2.lastModified(), ret2);
                break;
            default:
                DeviceInfo2 first = (DeviceInfo2)obj1;
                DeviceInfo2 second = (DeviceInfo2)obj2;
                // Names within one group are compared with Chinese-locale collation rules; across
                // groups a group-0 item sorts before a group-2 item.
                RuleBasedCollator collator = (RuleBasedCollator)Collator.getInstance(Locale.CHINA);
                final int index1 = first.group;
                final int index2 = second.group;
                if (index1 == index2) {
                    ret = collator.compare(first.name, second.name);
                } else {
                    // Different groups, group 0 included, order by ascending group.
                    ret = Integer.compare(index1, index2);
                }
        }
        return ret;
    }
}
