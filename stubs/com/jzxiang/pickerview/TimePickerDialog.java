// Stand-in for com.jzxiang.pickerview.TimePickerDialog (jzxiang, not served): a dialog with an
// hour/minute picker that hands the picked time, on the shown day, to the listener in millis.
// The Builder keeps the methods SleepModeEditFragment calls, under the names it calls them:
// a(String) sure text, d(String) cancel text, a(long) initial millis; the colour, size and
// label setters are accepted and ignored.
package com.jzxiang.pickerview;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.TimePicker;

import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;

import java.util.Calendar;

public class TimePickerDialog extends DialogFragment {

    private Builder builder;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Calendar time = Calendar.getInstance();
        time.setTimeInMillis(builder.millis);
        // The platform TimePicker inside an AlertDialog replaces the library's own scrolling wheel
        // views.
        final TimePicker picker = new TimePicker(getActivity());
        picker.setIs24HourView(true);
        picker.setCurrentHour(time.get(Calendar.HOUR_OF_DAY));
        picker.setCurrentMinute(time.get(Calendar.MINUTE));
        return new AlertDialog.Builder(getActivity())
                .setView(picker)
                .setPositiveButton(builder.sure, (dialog, which) -> {
                    time.set(Calendar.HOUR_OF_DAY, picker.getCurrentHour());
                    time.set(Calendar.MINUTE, picker.getCurrentMinute());
                    time.set(Calendar.SECOND, 0);
                    time.set(Calendar.MILLISECOND, 0);
                    if (builder.callBack != null) builder.callBack.onDateSet(this, time.getTimeInMillis());
                })
                .setNegativeButton(builder.cancel, null)
                .create();
    }

    public static class Builder {
        private OnDateSetListener callBack;
        private String sure = "OK", cancel = "Cancel";
        private long millis = System.currentTimeMillis();

        public Builder setCallBack(OnDateSetListener callBack) { this.callBack = callBack; return this; }
        public Builder setCyclic(boolean cyclic) { return this; }
        /**
         * Ignored here, so only hours and minutes are ever picked; the library builds its wheels
         * for the given Type, and setCyclic decides whether they wrap around.
         */
        public Builder setType(Type type) { return this; }
        public Builder a(String sure) { this.sure = sure; return this; }
        public Builder d(String cancel) { this.cancel = cancel; return this; }
        public Builder a(long millis) { this.millis = millis; return this; }
        public Builder b(String text) { return this; }
        public Builder c(String text) { return this; }
        public Builder e(String text) { return this; }
        public Builder a(int color) { return this; }
        public Builder b(int color) { return this; }
        public Builder c(int color) { return this; }
        public Builder d(int color) { return this; }
        public Builder e(int size) { return this; }

        public TimePickerDialog build() {
            TimePickerDialog dialog = new TimePickerDialog();
            dialog.builder = this;
            return dialog;
        }
    }
}
