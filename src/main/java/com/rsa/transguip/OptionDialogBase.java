/*
 * Builds a dialog for editing one option, choosing its widget by the type code types[id]. On OK,
 * the entered text or choice is parsed by type into an ArgumentsReq under the key id + offset and
 * passed to the subclass's onArgumentsReady. A parse failure calls onInvalidValue instead. The
 * boolean and week-day choices live in static fields that the listeners update between opening and
 * OK, so every instance shares them. For the time-of-day type a TimePickerDialog is shown at once
 * and reports through onArgumentsReady itself, and no dialog is returned.
 */
package com.rsa.transguip;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TimePicker;

import com.rsa.transguip.model.ArgumentsReq;
import com.rsa.transguip.model.Request;
import com.rsa.transguip.model.Response;

import java.text.ParseException;
import java.util.Date;

public abstract class OptionDialogBase {
	
	private Context context;
	private String[] choiceLabels;
	/**
	 * Index of the checked boolean label: 0 is false and 1 is true.
	 */
	static int selectedChoice;
	/**
	 * Checked state per week day. It is replaced each time a week-day dialog opens and read on OK.
	 */
	static boolean[] pendingDays = new boolean[Response.Days.length];
	
	public OptionDialogBase(Context context) {
		// The label order makes the chosen index equal to the boolean (index 1 is "true").
		choiceLabels = new String[2];
		choiceLabels[0] = Boolean.toString(false);
		choiceLabels[1] = Boolean.toString(true);
		this.context = context;
	}

	protected final Dialog buildDialog(final int id, String currentValue, long days, final int[] types, final int offset, String title) {
		// key names the argument in the request; id selects the type and identifies the dialog to
		// remove.
		final int key = id + offset;
		final EditText editText = new EditText(context);
		AlertDialog.Builder builder = ActivityHelper.createDialogBuilder(context);
		builder.setTitle(title);
		switch (types[id]) {
		case 7: // double
		case 0: // long
		case 2: // string
		case 3: // speed
		case 6: // file size
			editText.setText(currentValue);
			editText.setId(0x12345678);
			builder.setView(editText);
			break;

		case 1: // boolean
			if (Boolean.parseBoolean(currentValue))
				selectedChoice = 1;
			else
				selectedChoice = 0;
			builder.setSingleChoiceItems(choiceLabels, selectedChoice, new DialogInterface.OnClickListener() {
				@Override
				public final void onClick(DialogInterface dialog, int which) {
					selectedChoice = which;
				}
			});
			break;

		case 5: // week days
			// Converts the day bitmask into one flag per day, and the listener toggles these flags
			// in place.
			pendingDays = Response.WeekDays2BoolArray(days);
			builder.setMultiChoiceItems(Response.Days, pendingDays,
					new DialogInterface.OnMultiChoiceClickListener() {
						@Override
						public final void onClick(DialogInterface dialog, int which, boolean isChecked) {
							pendingDays[which] = isChecked;
						}
					});
			break;

		case 4: // time of day
			// The picker starts at the current value's hour and minute. The result is minutes
			// since midnight, so 14:30 sends 870. The method returns null because the picker is
			// already shown.
			Date date = Request.parseDayTime(currentValue);
			TimePickerDialog timePickerDialog = new TimePickerDialog(context,
					new TimePickerDialog.OnTimeSetListener() {
						@Override
						public final void onTimeSet(TimePicker view, int hour, int min) {
							ArgumentsReq result = new ArgumentsReq();
							result.setLong(key, (hour * 60) + min);
							onArgumentsReady(result);
						}
					}, date.getHours(), date.getMinutes(), true);
			timePickerDialog.show();
			return null;
		default:
			// Unknown type codes produce no dialog.
			return null;
		}

		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public final void onClick(DialogInterface dialog, int which) {
				((Activity)context).removeDialog(id);
				// The trimmed text is ignored for the boolean and week-day types, which read the
				// static choice fields.
				String newValue = editText.getText().toString().trim();
				ArgumentsReq result = new ArgumentsReq();
				try {
					switch (types[id]) {
					case 1:
						result.setBoolean(key, selectedChoice != 0);
						break;
					case 7:
						result.setDouble(key, Request.parseNumber(newValue).doubleValue());
						break;
					case 0:
						result.setLong(key, Request.parseNumber(newValue).longValue());
						break;
					case 3:
						result.setLong(key, Request.parseSpeed(newValue));
						break;
					case 6:
						result.setLong(key, Request.parseFileSize(newValue));
						break;
					case 5:
						result.setLong(key, Request.parseWeekDays(pendingDays));
						break;
					case 2:
						result.setString(key, newValue);
						break;
					}
					// Reached only when parsing succeeded, so a bad value sends nothing.
					onArgumentsReady(result);
				}
				catch (ParseException e) {
					ActivityHelper.describeException(e);
					onInvalidValue();
				}
			}

		});

		// Cancel also removes the dialog, so a reopened one does not keep the abandoned edits.
		builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public final void onClick(DialogInterface dialog, int which) {
				((Activity)context).removeDialog(id);
			}
		});
		return builder.create();
	}

	public abstract void onArgumentsReady(ArgumentsReq result);

	public abstract void onInvalidValue();

}
