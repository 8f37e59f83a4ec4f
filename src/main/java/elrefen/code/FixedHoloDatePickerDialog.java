package elrefen.code;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

/**
 * Selector de fecha para Android 7.0 (API 24), donde el tema Holo del contexto no basta para que
 * DatePickerDialog muestre los selectores giratorios en lugar del calendario.
 */
public class FixedHoloDatePickerDialog extends DatePickerDialog {

    public FixedHoloDatePickerDialog(Context context, OnDateSetListener listener, int year, int month, int day) {
        super(context, listener, year, month, day);
        DatePicker picker = getDatePicker();
        picker.setCalendarViewShown(false);
        picker.setSpinnersShown(true);
    }
}
