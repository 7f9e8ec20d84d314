/*
 * Manages a variable list of installment input rows inside a LinearLayout. Each row has an amount
 * field, a last-date field filled from a date picker, a title and a remove button. Rows are
 * inflated and inserted before the layout's last child, kept in viewList in display order, and
 * renumbered by refreshList after every add or remove. getFieldsData and getFilteredDataList read
 * the rows back as NewInstallmentData, turning the picker's day/month/year text into a UTC
 * timestamp string through dateFormator. addNewInstalmentRow stops at 10 rows and the remove
 * button keeps at least 2.
 */
package com.melderio.example.adapters;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melderio.example.R;
import com.melderio.example.dao.batches.NewInstallmentData;
import com.melderio.example.utils.Util;
import com.google.android.material.textfield.TextInputEditText;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class NewInstallmanetListAdaptor {

    private Activity myActivity;
    private LinearLayout rootLayout;
    /**
     * Row views in on-screen order; index plus one is the installment number used for titles and
     * stored in NewInstallmentData.
     */
    private ArrayList<View> viewList = new ArrayList<>();
    /**
     * Both getters clear and refill this one list and return it, so a list returned earlier
     * changes on the next call.
     */
    private ArrayList<NewInstallmentData> dataList = new ArrayList<>();


    /**
     * rowNo rows are requested through addNewInstalmentRow, which caps the total at 10; zero or
     * less adds none.
     */
    public NewInstallmanetListAdaptor(Activity activity, LinearLayout layout, int rowNo) {
        this.myActivity = activity;
        this.rootLayout = layout;


        // repeating the row.
        for (; rowNo >= 1; rowNo--)
            addNewInstalmentRow();

    }

    public ArrayList<View> getLinearLayouts() {
        return viewList;
    }

    /**
     * Keeps a row only if its date text splits into three slash parts and both amount and date are
     * non-empty, and the item keeps its row number; if row 2 of three has no date, the result
     * holds items numbered 1 and 3.
     */
    public ArrayList<NewInstallmentData> getFilteredDataList() {
        dataList.clear();
        for (int i = 1; i <= viewList.size(); i++) {

            TextInputEditText amount = viewList.get(i - 1).findViewById(R.id.newInstallmentAmount);

            TextInputEditText lastDate = viewList.get(i - 1).findViewById(R.id.newInstallmentLastDate);
            if (lastDate.getText().toString().contains("/")) {

                String temp[] = lastDate.getText().toString().trim().split("/");

                if (temp.length == 3) {

                    // Integer.parseInt throws NumberFormatException if a part is not a number, and
                    // this method does not catch it.
                    String finalDate = dateFormator(Integer.parseInt(temp[0]), Integer.parseInt(temp[1]), Integer.parseInt(temp[2]));


                    if (!amount.getText().toString().trim().equals("") && !lastDate.getText().toString().trim().equals("")) {
                        dataList.add(new NewInstallmentData(amount.getText().toString().trim(), finalDate, i));

                    }

                }

            }

        }

        return dataList;
    }

    /**
     * Returns one item per row, with two exceptions: a date without slashes gives an empty date
     * string, and a date with slashes but not three parts leaves that row out. Amounts are passed
     * as trimmed text and may be empty.
     */
    public ArrayList<NewInstallmentData> getFieldsData() {
        dataList.clear();
        for (int i = 1; i <= viewList.size(); i++) {


            TextInputEditText amount = viewList.get(i - 1).findViewById(R.id.newInstallmentAmount);
            TextInputEditText lastDate = viewList.get(i - 1).findViewById(R.id.newInstallmentLastDate);


            if (lastDate.getText().toString().contains("/")) {
                String temp[] = lastDate.getText().toString().trim().split("/");
                if (temp.length == 3) {
                    String finalDate = dateFormator(Integer.parseInt(temp[0]), Integer.parseInt(temp[1]), Integer.parseInt(temp[2]));
                    dataList.add(new NewInstallmentData(amount.getText().toString().trim(), finalDate, i));
                }
            } else {
                dataList.add(new NewInstallmentData(amount.getText().toString().trim(), "", i));
            }

        }
        return dataList;
    }

    /**
     * Returns true when a row was added, and false at the 10-row limit or if inflation or setup
     * throws; the exception is only logged.
     */
    public boolean addNewInstalmentRow() {
        try {

            if (viewList.size() < 10) {


                LayoutInflater layoutInflater = (LayoutInflater) myActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                // With a null parent the row's root layout attributes from XML are not applied as
                // layout params; addView then gives it the parent's default params.
                final View view = layoutInflater.inflate(R.layout.item_installment_fee, null);

                // Inserting at childCount - 1 keeps the layout's existing last child below all
                // rows; on an empty layout the index is -1, which addView treats as append.
                rootLayout.addView(view, rootLayout.getChildCount() - 1);

                TextInputEditText lastDate = view.findViewById(R.id.newInstallmentLastDate);
                lastDate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        datepicker(lastDate);

                    }
                });

                ImageView deleteCrossButton = view.findViewById(R.id.imvRemove);
                deleteCrossButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Removal is allowed only while more than 2 rows exist, so this button
                        // cannot take the list below two rows.
                        if (viewList.size() > 2) {

                            rootLayout.removeView(view);
                            rootLayout.invalidate();

                            // Removes the exact view captured for this row, then retitles the rows
                            // that remain so their numbers close the gap.
                            viewList.remove(view);
                            refreshList();

                        } else {
                            Util.showToast(myActivity.getResources().getString(R.string.There_should_be_at_least_two_installments));
                        }
                    }
                });


                // Added only after both listeners are attached; refreshList then titles it by its
                // new last position.
                viewList.add(view);

                refreshList();

                return true;
            } else {

                return false;
            }
        } catch (Exception e) {
            Log.i("fgjbnjkl", "New error : " + e.getMessage());
            return false;
        }
    }

    /**
     * Opens a dialog preset to today and writes the choice as day/month/year without zero padding;
     * the picker's month is zero-based, so day 5 of month index 2 becomes "5/3/" followed by the
     * year.
     */
    public void datepicker(final TextInputEditText caller) {

        final Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR); // current year
        int mMonth = c.get(Calendar.MONTH); // current month
        int mDay = c.get(Calendar.DAY_OF_MONTH); // current day

        // date picker dialog
        DatePickerDialog datePickerDialog = new DatePickerDialog(myActivity, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year,
                                  int monthOfYear, int dayOfMonth) {

                // set day of month , month and year value in the edit text
                String date = dayOfMonth + "/"
                        + (monthOfYear + 1) + "/" + year;

                caller.setText(date);

            }
        }, mYear, mMonth, mDay);
        datePickerDialog.show();
    }

    /**
     * Takes the one-based month as typed and subtracts 1 for Calendar's zero-based months.
     */
    private String dateFormator(int dayOfMonth, int monthOfYear, int year) {

        String dateStr = "";
        Calendar cal = Calendar.getInstance();
        // The date is set at local midnight, so the UTC result is the start of the selected day,
        // as Util.changeDateFormatUTC stores dates.
        cal.set(year, (monthOfYear) - 1, dayOfMonth, 0, 0, 0);
        // Calendar.getInstance carries the current milliseconds, and set does not clear them, so
        // this is needed for the output to end in .000Z.
        cal.set(Calendar.MILLISECOND, 0);

        // Formatting local midnight in UTC shifts the clock by the device offset; at UTC+5:30 the
        // string reads 18:30:00.000Z on the previous day.
        TimeZone utc = TimeZone.getTimeZone("UTC");
        String pattern = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

        //for conversion of Date to String
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
        dateFormat.setTimeZone(utc);
        dateStr = dateFormat.format(cal.getTime());
        return dateStr;

    }

    /**
     * Retitles rows by position: rows 1 to 3 get their own strings, and later rows get the number
     * followed by the suffix string, so row 4 shows "4" then the suffix.
     */
    protected void refreshList() {

        for (int i = 1; i <= viewList.size(); i++) {


            TextView installmentNo = viewList.get(i - 1).findViewById(R.id.installmentTitleNo);
            TextInputEditText value = viewList.get(i - 1).findViewById(R.id.newInstallmentAmount);
            TextInputEditText date = viewList.get(i - 1).findViewById(R.id.newInstallmentLastDate);

            switch (i) {
                case 1:
                    installmentNo.setText(myActivity.getResources().getString(R.string.first_Installment));
                    break;
                case 2:
                    installmentNo.setText(myActivity.getResources().getString(R.string.second_Installment));
                    break;
                case 3:
                    installmentNo.setText(myActivity.getResources().getString(R.string.third_Installment));
                    break;
                default:
                    installmentNo.setText(i + myActivity.getResources().getString(R.string.th_Installment));
                    break;
            }


        }


    }


}
