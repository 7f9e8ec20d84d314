/* Stand-in for the month/year picker library (not served by any registry): only the members this app calls. */
package com.github.dewinjm.monthyearpicker;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;

import java.text.DateFormatSymbols;
import java.util.Arrays;

/** Dialog with a month wheel (0 = January) and a year wheel. */
public class MonthYearPickerDialog extends AlertDialog {

    public interface OnDateSetListener {
        void onDateSet(int year, int monthOfYear);
    }

    private static final int YEARS_AROUND = 50;

    MonthYearPickerDialog(Context context, int month, int year, String title, final OnDateSetListener listener) {
        super(context);
        if (title != null) {
            setTitle(title);
        }
        final NumberPicker monthPicker = new NumberPicker(context);
        monthPicker.setMinValue(0);
        monthPicker.setMaxValue(11);
        monthPicker.setDisplayedValues(Arrays.copyOf(new DateFormatSymbols().getMonths(), 12));
        monthPicker.setValue(Math.max(0, Math.min(11, month)));

        final NumberPicker yearPicker = new NumberPicker(context);
        // The year wheel is always 50 years either side of the given year, since this stub takes
        // no minimum or maximum date as the library can.
        yearPicker.setMinValue(year - YEARS_AROUND);
        yearPicker.setMaxValue(year + YEARS_AROUND);
        yearPicker.setValue(year);
        yearPicker.setWrapSelectorWheel(false);

        LinearLayout wheels = new LinearLayout(context);
        wheels.setOrientation(LinearLayout.HORIZONTAL);
        wheels.setGravity(Gravity.CENTER);
        wheels.addView(monthPicker);
        wheels.addView(yearPicker);
        setView(wheels);

        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                monthPicker.clearFocus();
                yearPicker.clearFocus();
                if (listener != null) {
                    listener.onDateSet(yearPicker.getValue(), monthPicker.getValue());
                }
            }
        });
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (OnClickListener) null);
    }
}
