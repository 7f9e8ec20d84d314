/* Stand-in for the month/year picker library (not served by any registry): only the members this app calls. */
package com.github.dewinjm.monthyearpicker;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

/** Shows a MonthYearPickerDialog opened on the given month (0 = January) and year. */
public class MonthYearPickerDialogFragment extends DialogFragment {

    private static final String ARG_MONTH = "month";
    private static final String ARG_YEAR = "year";
    private static final String ARG_TITLE = "title";

    private MonthYearPickerDialog.OnDateSetListener listener;

    /**
     * Only the month, year and title form exists in this stub, while the library also offers
     * overloads that take a minimum and maximum date.
     */
    public static MonthYearPickerDialogFragment getInstance(int month, int year, String title) {
        Bundle args = new Bundle();
        args.putInt(ARG_MONTH, month);
        args.putInt(ARG_YEAR, year);
        args.putString(ARG_TITLE, title);
        MonthYearPickerDialogFragment fragment = new MonthYearPickerDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnDateSetListener(MonthYearPickerDialog.OnDateSetListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        return new MonthYearPickerDialog(requireContext(), args.getInt(ARG_MONTH), args.getInt(ARG_YEAR),
                args.getString(ARG_TITLE), new MonthYearPickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(int year, int monthOfYear) {
                if (listener != null) {
                    listener.onDateSet(year, monthOfYear);
                }
            }
        });
    }
}
