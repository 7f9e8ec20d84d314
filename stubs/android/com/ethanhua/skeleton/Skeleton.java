/* Stand-in for the skeleton library (not served by any registry): only the members this app calls. */
package com.ethanhua.skeleton;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Entry point: picks the kind of placeholder from the type of the bound view. */
public final class Skeleton {

    private Skeleton() {
    }

    /** A list gets placeholder rows in place of its adapter. */
    public static RecyclerViewSkeletonScreen.Builder bind(RecyclerView recyclerView) {
        return new RecyclerViewSkeletonScreen.Builder(recyclerView);
    }

    /** Any other view is swapped out for a placeholder layout. */
    public static ViewSkeletonScreen.Builder bind(View view) {
        return new ViewSkeletonScreen.Builder(view);
    }
}
