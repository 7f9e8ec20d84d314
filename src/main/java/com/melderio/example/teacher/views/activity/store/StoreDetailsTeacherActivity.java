/*
 * Sets up a teacher's course detail screen. onCreate sets the layout, and init looks up its
 * buttons, labels and sections and sets the toolbar title to the fixed text "Course Name". None of
 * the views receives data here. Only the back button gets a listener, and it routes to onClick,
 * whose switch has no cases.
 */
package com.melderio.example.teacher.views.activity.store;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.melderio.example.R;
import com.melderio.example.views.BaseView.BaseActivity;
import com.google.android.material.button.MaterialButton;

public class StoreDetailsTeacherActivity extends BaseActivity {

    private RelativeLayout rlIntro;
    private RelativeLayout rlSetup;
    private RelativeLayout rlBasics;
    private RelativeLayout rlAdvance;
    private ImageButton imbBack;
    private Toolbar toolbar;
    private View.OnClickListener onClickListener;
    private MaterialButton mbAdvance;
    private TextView txtTotalAmount;
    private MaterialButton mbBasics;
    private MaterialButton mbSetup;
    private MaterialButton imvRight;
    private MaterialButton mbEdit;
    private MaterialButton mbShare;
    private TextView txtDescription;
    private TextView txtBasePrice;
    private TextView txtDiscount;
    private TextView txtValidity;
    private TextView txtTillNow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_details_teacher);
        // onCreate is already on the main thread, so init runs immediately.
        runOnUiThread(StoreDetailsTeacherActivity.this::init);
    }

    private void init() {
        // An exception on any line, such as toolbar being null if the layout lacks that id, is
        // printed and skips the remaining lines.
        try {
            // Keeps the activity itself as a View.OnClickListener reference.
            onClickListener=this;
            imbBack=findViewById(R.id.imbBack);
            // this::onClick builds a listener that forwards to the activity's onClick, which works
            // the same as passing this.
            imbBack.setOnClickListener(this::onClick);
            toolbar=findViewById(R.id.toolbar);
            mbShare=findViewById(R.id.mbShare);
            txtBasePrice = findViewById(R.id.txtBasePrice);
            txtDescription = findViewById(R.id.txtDescription);
            txtDiscount = findViewById(R.id.txtDiscount);
            txtValidity = findViewById(R.id.txtValidity);
            txtTillNow = findViewById(R.id.txtTillNow);
            rlIntro=findViewById(R.id.rlIntro);
            rlSetup=findViewById(R.id.rlSetup);
            rlBasics=findViewById(R.id.rlBasics);
            rlAdvance=findViewById(R.id.rlAdvance);
            mbAdvance=findViewById(R.id.mbAdvance);
            txtTotalAmount=findViewById(R.id.txtTotalAmount);
            mbBasics=findViewById(R.id.mbBasics);
            mbSetup=findViewById(R.id.mbSetup);
            imvRight=findViewById(R.id.imvRight);
            mbEdit=findViewById(R.id.mbEdit);
            toolbar.setTitle("Course Name");
        }catch (Exception e){e.printStackTrace();}
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){

        }
    }
}
