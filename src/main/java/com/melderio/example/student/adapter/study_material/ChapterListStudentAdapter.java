/*
 * Lists study-material chapters (Category objects) as title-bar rows inflated from
 * chapter_title_bar_layout. Each row's root layout and title image share the caller's click
 * listener. Both carry the category under a keyed tag, so the listener must read it with getTag
 * using the same view id as the key. The menu button in the layout is hidden on every bind.
 */
package com.melderio.example.student.adapter.study_material;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melderio.example.R;
import com.melderio.example.student.dao.study_material.Category;

import java.util.List;

public class ChapterListStudentAdapter extends RecyclerView.Adapter<ChapterListStudentAdapter.MyViewHolder> {

    /**
     * Categories backing the rows, held by reference from the caller.
     */
    private List<Category> categoryList;
    private Context context;

    private View.OnClickListener onClickListener;


    public ChapterListStudentAdapter(Context mcontext, List<Category> categoryList, View.OnClickListener onClickListener) {
        this.context = mcontext;
        this.categoryList = categoryList;
        this.onClickListener = onClickListener;
    }

    @Override
    public ChapterListStudentAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the stored context, but still passes the parent so the layout's params
        // resolve.
        View v = LayoutInflater.from(context).inflate(R.layout.chapter_title_bar_layout, parent, false);
        return new ChapterListStudentAdapter.MyViewHolder(v);
    }


    /**
     * Holds the title text, the clickable root and image, and the menu button, each found once per
     * row.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {


        public TextView chapter_name;
        private View chapterRootLayout, titleImage, ibChapterMenuBar;

        public MyViewHolder(View view) {
            super(view);

            chapter_name = view.findViewById(R.id.titleText);

            chapterRootLayout = view.findViewById(R.id.chapterRootLayout);
            titleImage = view.findViewById(R.id.titleImage);
            ibChapterMenuBar = view.findViewById(R.id.ibChapterMenuBar);

        }
    }


    @Override
    public void onBindViewHolder(MyViewHolder holder, final int i) {

        try {

            Category category = categoryList.get(i);

            holder.chapter_name.setText(category.getName());
            holder.chapter_name.setSelected(true);

            holder.chapterRootLayout.setOnClickListener(onClickListener);
            // These are keyed tags, so plain getTag() returns nothing set here. The listener must
            // call getTag(R.id.chapterRootLayout) or getTag(R.id.titleImage) to get the category.
            holder.chapterRootLayout.setTag(R.id.chapterRootLayout, category);

            holder.titleImage.setOnClickListener(onClickListener);
            holder.titleImage.setTag(R.id.titleImage, category);

            // Hidden on every bind, so no row shows the menu button.
            holder.ibChapterMenuBar.setVisibility(View.GONE);

        } catch (Exception e) {
            // A failed bind is printed, and the row keeps only what was set before the failure.
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        return categoryList.size();
    }
}
