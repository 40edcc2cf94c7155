/*
 * Callback that receives the context and the list item of a clicked mosque entry.
 */
package com.velrero.salahnearby.listners;

import android.content.Context;

import com.velrero.salahnearby.models.ListViewModel;

public interface MosqueItemClickListener {
    void onMosqueItemClick(Context context, ListViewModel listViewModel);
}
