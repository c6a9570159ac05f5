// Stand-in for the Material date range picker's DatePickerDialog
// (com.borax12.materialdaterangepicker.date), which is not served here. A framework DialogFragment
// (shown with Activity.getFragmentManager()) holding two android.widget.DatePicker views, "From"
// and "To"; OK hands both dates to the OnDateSetListener. Months are zero-based, as in Calendar.
package com.borax12.materialdaterangepicker.date;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class DatePickerDialog extends DialogFragment {

    /** Receives the chosen range when OK is pressed. */
    public interface OnDateSetListener {
        void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth, int yearEnd,
                       int monthOfYearEnd, int dayOfMonthEnd);
    }

    private OnDateSetListener callBack;
    private int startYear;
    private int startMonth;
    private int startDay;
    private int endYear;
    private int endMonth;
    private int endDay;
    private boolean autoHighlight;

    /** A picker whose start and end both begin at the given date. */
    public static DatePickerDialog newInstance(OnDateSetListener callBack, int year, int monthOfYear,
                                               int dayOfMonth) {
        DatePickerDialog dialog = new DatePickerDialog();
        dialog.callBack = callBack;
        dialog.startYear = year;
        dialog.startMonth = monthOfYear;
        dialog.startDay = dayOfMonth;
        dialog.endYear = year;
        dialog.endMonth = monthOfYear;
        dialog.endDay = dayOfMonth;
        return dialog;
    }

    /**
     * When on, the end date keeps the chosen range whole: moving the start past
     * the end moves the end along with it.
     */
    public void setAutoHighlight(boolean autoHighlight) {
        this.autoHighlight = autoHighlight;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getActivity();
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);

        TextView fromLabel = new TextView(context);
        fromLabel.setText("From");
        final DatePicker fromPicker = new DatePicker(context);
        TextView toLabel = new TextView(context);
        toLabel.setText("To");
        final DatePicker toPicker = new DatePicker(context);

        toPicker.init(endYear, endMonth, endDay, null);
        fromPicker.init(startYear, startMonth, startDay, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                if (autoHighlight && compare(year, monthOfYear, dayOfMonth,
                        toPicker.getYear(), toPicker.getMonth(), toPicker.getDayOfMonth()) > 0) {
                    toPicker.updateDate(year, monthOfYear, dayOfMonth);
                }
            }
        });

        content.addView(fromLabel);
        content.addView(fromPicker);
        content.addView(toLabel);
        content.addView(toPicker);
        ScrollView scroll = new ScrollView(context);
        scroll.addView(content);

        // The library draws its own calendar with From and To tabs; this stub shows an AlertDialog
        // holding two framework DatePickers instead.
        return new AlertDialog.Builder(context)
                .setView(scroll)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startYear = fromPicker.getYear();
                        startMonth = fromPicker.getMonth();
                        startDay = fromPicker.getDayOfMonth();
                        endYear = toPicker.getYear();
                        endMonth = toPicker.getMonth();
                        endDay = toPicker.getDayOfMonth();
                        if (callBack != null) {
                            callBack.onDateSet(DatePickerDialog.this, startYear, startMonth, startDay,
                                    endYear, endMonth, endDay);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    private static int compare(int year1, int month1, int day1, int year2, int month2, int day2) {
        if (year1 != year2) {
            return Integer.compare(year1, year2);
        }
        if (month1 != month2) {
            return Integer.compare(month1, month2);
        }
        return Integer.compare(day1, day2);
    }
}
