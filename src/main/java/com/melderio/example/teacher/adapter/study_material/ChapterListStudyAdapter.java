/*
 * Lists chapter categories as title bars in a RecyclerView and sends clicks from three views in
 * each row to one listener supplied by the caller. The listener tells rows apart through tags. The
 * card and title image use keyed tags and the menu button a plain tag, so the listener must read
 * the form that matches the clicked view. Errors during binding are printed and swallowed, which
 * can leave a row partly filled.
 */
package com.melderio.example.teacher.adapter.study_material;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.melderio.example.R;
import com.melderio.example.teacher.dao.study_material.Category;

import java.util.List;

public class ChapterListStudyAdapter extends RecyclerView.Adapter<ChapterListStudyAdapter.MyViewHolder> {

    private List<Category> categoryList;
    private Context context;
    private View.OnClickListener onClickListener;

    public ChapterListStudyAdapter(Context context, List<Category> chapters, View.OnClickListener onClickListener) {
        this.context = context;
        this.categoryList = chapters;
        this.onClickListener = onClickListener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the adapter's own context rather than the parent's, so that context's
        // theme applies to the row.
        View itemView = LayoutInflater.from(context).inflate(R.layout.chapter_title_bar_layout, parent, false);

        MyViewHolder myViewHolder = new MyViewHolder(itemView);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        try {
            Category chapter = categoryList.get(position);

            holder.chapter_name.setText(chapter.getName());
            // A TextView only scrolls a marquee while it is selected, so this lets the title
            // scroll when the layout sets marquee ellipsizing.
            holder.chapter_name.setSelected(true);
            holder.chapterRootLayout.setOnClickListener(onClickListener);
            // The tag is keyed with the view's own id, so the listener can read the chapter with
            // getTag(R.id.chapterRootLayout) once it knows which view was clicked.
            holder.chapterRootLayout.setTag(R.id.chapterRootLayout, chapter);
            holder.titleImage.setOnClickListener(onClickListener);
            holder.titleImage.setTag(R.id.titleImage, chapter);
            holder.ibChapterMenuBar.setOnClickListener(onClickListener);
            // This one is a plain tag, read back with getTag().
            holder.ibChapterMenuBar.setTag(chapter);

            // Params are replaced on every bind so a recycled view that was the last row loses its
            // extra bottom margin. These are RelativeLayout params, so llMain must sit inside a
            // RelativeLayout.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            if (position == categoryList.size() - 1) {
                int dps = 65;
                // The last row gets 65 dp of bottom space converted to pixels by density, for
                // example 195 px at density 3.0. Every other row gets no margin.
                int pixel = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, dps, context.getResources().getDisplayMetrics());
                params.setMargins(0, 0, 0, pixel);
            } else {
                params.setMargins(0, 0, 0, 0);
            }
            holder.llMain.setLayoutParams(params);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return categoryList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView chapter_name;
        private CardView chapterRootLayout;
        private View titleImage;
        private AppCompatImageButton ibChapterMenuBar;
        private LinearLayout llMain;

        public MyViewHolder(View itemView) {
            super(itemView);
            chapter_name = itemView.findViewById(R.id.titleText);
            chapterRootLayout = itemView.findViewById(R.id.chapterRootLayout);
            titleImage = itemView.findViewById(R.id.titleImage);
            ibChapterMenuBar = itemView.findViewById(R.id.ibChapterMenuBar);
            llMain = itemView.findViewById(R.id.llMain);
        }
    }

}
