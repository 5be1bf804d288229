package com.bravalia.band.List;

import android.util.SparseArray;
import android.view.View;

/**
 * Caches a row's child views by id in the row's tag, so a recycled row skips findViewById.
 * get returns null when the row has no view with that id.
 */
public class ListViewHolder {

    @SuppressWarnings("unchecked")
    public static View get(View row, int id) {
        SparseArray<View> holder = (SparseArray<View>) row.getTag();
        if (holder == null) {
            holder = new SparseArray<View>();
            row.setTag(holder);
        }
        View child = holder.get(id);
        if (child == null) {
            child = row.findViewById(id);
            if (child != null) {
                holder.put(id, child);
            }
        }
        return child;
    }
}
