/*
 * Lets the user pick a date and time for a button and stores the result as a Date in the button's
 * tag. showDialog seeds the pickers from that tag through getDialogView. On OK it copies the
 * picker values into a fresh calendar with setCustomPeriodFromDialog, saves it back to the tag and
 * refreshes the label with updateTimeButtonText.
 */
package com.ixvara.tumblelog.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.ixvara.tumblelog.R;
import com.ixvara.tumblelog.utils.MyDateUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DateTimeDialog {
    public static void updateTimeButtonText(Date time, Button timeButton) {
        final Context context = timeButton.getContext();
        // The label is the date string, a space, then the time string; the time helper takes epoch
        // milliseconds, hence getTime().
        timeButton.setText(MyDateUtils.getDateString(context, time)+" "+MyDateUtils.getTimeString(context, time.getTime()));
    }

    public static void showDialog(Context context, final Button button) {
        // A button with no tag gives a null calendar, so the pickers keep their own initial
        // values.
        final View dialogView = getDialogView(context, button.getTag() != null ? MyDateUtils.createCalendar((Date)button.getTag()) : null);
        new AlertDialog.Builder(context).setView(dialogView).
                setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {   }
                }).
                setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The calendar starts at the current moment and only year, month, day,
                        // hour and minute are overwritten, so seconds and milliseconds come from
                        // the moment OK is pressed.
                        Calendar c = new GregorianCalendar();
                        setCustomPeriodFromDialog(dialogView, c);
                        button.setTag(c.getTime());
                        updateTimeButtonText(c.getTime(), button);
                    }
                }).create().show();
    }

    public static void setCustomPeriodFromDialog(View dialogView, Calendar c) {
        DatePicker dp = (DatePicker)dialogView.findViewById(R.id.date);
        c.set(Calendar.YEAR, dp.getYear());
        // DatePicker months are zero-based like Calendar.MONTH, so no shift is needed: March is 2
        // in both.
        c.set(Calendar.MONTH, dp.getMonth());
        c.set(Calendar.DAY_OF_MONTH, dp.getDayOfMonth());

        TimePicker tp = (TimePicker)dialogView.findViewById(R.id.time);
        c.set(Calendar.HOUR_OF_DAY, tp.getCurrentHour());
        c.set(Calendar.MINUTE, tp.getCurrentMinute());
    }

    public static View getDialogView(Context context, Calendar selectedDate) {
        final View dialogView = LayoutInflater.from(context).inflate(R.layout.date_time_select, null);
        if (selectedDate != null) {
            setSelectedDate(dialogView, selectedDate);
        }
        TimePicker tp = (TimePicker)dialogView.findViewById(R.id.time);
        // The time picker follows the device's 12/24-hour setting, whether or not a date was
        // preselected.
        tp.setIs24HourView(DateFormat.is24HourFormat(context));
        return dialogView;
    }

    private static void setSelectedDate(View dialogView, Calendar c) {
        DatePicker dp = (DatePicker)dialogView.findViewById(R.id.date);
        dp.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), null);

        TimePicker tp = (TimePicker)dialogView.findViewById(R.id.time);
        tp.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
        tp.setCurrentMinute(c.get(Calendar.MINUTE));
    }
}
