/*
 * Builds the cells of torrent and file tables and holds the app's shared static state: preference
 * stores, theme flag, text size, scale and the current activity. A caller first starts a row with
 * addHeaderRow or createRow, which sets currentRow, and then the add methods append cells to that
 * row. The static checkbox helpers expect the header at child index 0 and a checkbox wrapped in a
 * LinearLayout at either end of each data row. The themeLight flag, read from default preferences,
 * picks the activity theme, the dialog style and the text color; the file also offers toasts,
 * dialogs, lookups by id and string helpers.
 */
package com.rsa.transguip;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.rsa.transguip.model.Response;
import com.rsa.transguip.model.Torrent;
import com.rsa.transguip.model.TrackerStat;

import java.util.Iterator;

public final class ActivityHelper {

	/* single instances */
	public static SharedPreferences prefs;
	/**
	 * Default preferences, read for the themeLight flag here and in restartActivity; prefs holds
	 * the file named by the prefs_file resource.
	 */
	public static SharedPreferences defaultPrefs;
	public static Activity activity;
	public static PackageInfo packageInfo;
	public static RpcClient settings;

	/**
	 * Multiplies the minimum row height in addHeaderRow and createRow; textSize is in dip and any
	 * value of 0 or below keeps the platform's default text size.
	 */
	public static float scale = 1;
	public static int textSize = 16;
	/**
	 * Cached copy of the themeLight preference, refreshed by the constructor and restartActivity
	 * and read by applyTheme, createDialogBuilder and getTextColor.
	 */
	public static boolean themeLight;
	public static long time;

	/**
	 * Creates every view and toast; showDialog casts it to TransGUIActivity when exit is true, so
	 * it must be one in that case.
	 */
	private Context context;
	/**
	 * Static, so each new helper replaces the resources and metrics the static size methods use.
	 */
	private static Resources resources;

	private static DisplayMetrics displayMetrics;
	/**
	 * One shared instance, vertically centred, reused by every text and icon cell.
	 */
	private static TableRow.LayoutParams rowLayoutParams;

	/**
	 * Row that all add methods append to; it is null until addHeaderRow or createRow runs, and
	 * calling an add method before that fails.
	 */
	private TableRow currentRow;

	public ActivityHelper(Context context, Resources resources) {
		this.context = context;
		ActivityHelper.resources = resources;
		prefs = context.getSharedPreferences(ActivityHelper.resources.getString(R.string.prefs_file),
				Context.MODE_PRIVATE);
		defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		displayMetrics = ActivityHelper.resources.getDisplayMetrics();
		rowLayoutParams = new TableRow.LayoutParams();
		rowLayoutParams.gravity = Gravity.CENTER_VERTICAL;
		themeLight = defaultPrefs.getBoolean("themeLight", false);
	}

	/**
	 * Converts textSize from dip to pixels, for example 16 at density 2 gives 32.
	 */
	private static int getFullSize() {
		return (int) (textSize * displayMetrics.density);
	}

	/**
	 * Icons are one quarter larger than text: 16 / 0.8 = 20 dip, which at density 2 gives 40
	 * pixels.
	 */
	private static int getIconSize() {
		return (int) (textSize / 0.8 * displayMetrics.density);
	}

	/**
	 * Wraps the checkbox in a LinearLayout because getRowCheckBox looks for a CheckBox as the
	 * first child of such a layout.
	 */
	public final CheckBox addCheckBox() {
		LinearLayout linear = new LinearLayout(context);
		final CheckBox view = new CheckBox(context);

		view.setBackgroundResource(R.drawable.checkbox_background);
		view.setButtonDrawable(R.drawable.checkbox);
		LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(getIconSize(), getIconSize());
		linearLayoutParams.gravity = Gravity.CENTER;
		view.setLayoutParams(linearLayoutParams);
		// Local params shadow the shared field so this cell is centred both ways.
		TableRow.LayoutParams rowLayoutParams = new TableRow.LayoutParams();
		rowLayoutParams.gravity = Gravity.CENTER;
		linear.setLayoutParams(rowLayoutParams);
		linear.addView(view);
		currentRow.addView(linear);
		return view;
	}

	public final TextView addTextView(String text_) {
		TextView text = new TextView(context);
		text.setPadding(0, 0, 4, 0);
		if (textSize > 0) {
			text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
		}

		if (text_ != null && text_.startsWith("http://")) {
			Spanned html = Html.fromHtml("<a href='" + text_ + "'>" + text_ + "</a>");
			text.append(html);
			text.setMovementMethod(LinkMovementMethod.getInstance());
		} else {
			text.setText(text_);
		}

		text.setLayoutParams(rowLayoutParams);
		currentRow.addView(text);
		return text;
	}

	public final void addStyledText(String text_, boolean makeBold) {
		TextView text = addTextView(text_);
		if (makeBold) {
			text.setTypeface(Typeface.DEFAULT_BOLD);
		}
	}

	/**
	 * Bar is 100 dip wide and one text line tall; progress is passed on as given for ProgressView
	 * to draw.
	 */
	public final void addProgressBar(double progress) {
		ProgressView bar = new ProgressView(context);
		TableRow.LayoutParams layoutParams = new TableRow.LayoutParams((int) (100 * displayMetrics.density),
				getFullSize());
		layoutParams.gravity = Gravity.CENTER;
		layoutParams.setMargins(0, 2, 0, 2);
		bar.setLayoutParams(layoutParams);
		bar.progress = progress;
		currentRow.addView(bar);
	}

	/**
	 * A nonzero error always shows the error icon, whatever the status.
	 */
	public final void addStatusIcon(Torrent torrent) {
		int icon;
		if (torrent.error != 0L) {
			icon = R.drawable.ico_status_error;
		} else {
			// Two status encodings exist: the old one uses single bits 1, 2, 4, 8 and 16, the new
			// one counts 0 to 6 and adds the waiting states.
			if (!Torrent.isNewStatusCoding()) {
				switch ((int) torrent.status) {
				case 1:
					icon = R.drawable.ico_status_verify_wait;
					break;
				case 2:
					icon = R.drawable.ico_status_verify;
					break;
				case 4:
					icon = R.drawable.ico_status_download;
					break;
				case 8:
					icon = R.drawable.ico_status_seed;
					break;
				case 16:
					// A stopped torrent splits on percentDone, so 0.5 shows the stopped icon and
					// 1.0 shows the complete icon.
					if (torrent.percentDone < 1D) {
						icon = R.drawable.ico_status_stoped;
					} else {
						icon = R.drawable.ico_status_complete;
					}
					break;
				default:
					icon = R.drawable.ico_status_unknown;
					break;
				}
			} else {
				switch ((int) torrent.status) {
				case 0:
					if (torrent.percentDone < 1D) {
						icon = R.drawable.ico_status_stoped;
					} else {
						icon = R.drawable.ico_status_complete;
					}
					break;
				case 1:
					icon = R.drawable.ico_status_verify_wait;
					break;
				case 2:
					icon = R.drawable.ico_status_verify;
					break;
				case 3:
					icon = R.drawable.ico_status_download_wait;
					break;
				case 4:
					icon = R.drawable.ico_status_download;
					break;
				case 5:
					icon = R.drawable.ico_status_seed_wait;
					break;
				case 6:
					icon = R.drawable.ico_status_seed;
					break;
				default:
					icon = R.drawable.ico_status_unknown;
					break;
				}
			}
		}

		LinearLayout linear = new LinearLayout(context);
		ImageView view = new ImageView(context);
		view.setPadding(2, 6, 2, 6);
		LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(getIconSize(), getIconSize());
		imageLayoutParams.gravity = Gravity.CENTER;
		view.setLayoutParams(imageLayoutParams);
		view.setImageResource(icon);
		linear.addView(view);

		TextView text = new TextView(context);
		text.setPadding(0, 0, 4, 0);
		if (textSize > 0) {
			// Queue number is drawn smaller, and the cast truncates: 16 × 0.8 = 12.8 becomes 12.
			text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) (textSize * 0.8));
		}
		text.append(Long.toString(torrent.queuePosition));
		linear.addView(text);

		linear.setLayoutParams(rowLayoutParams);
		currentRow.addView(linear);
	}

	public final void addPriority(boolean enabled, int priority) {
		int icon;
		String text;
		// A disabled entry always shows skip, whatever its priority; an enabled one maps -1, 0 and
		// 1 to low, normal and high, and any other value shows the unknown text with the skip
		// icon.
		if (enabled) {
			switch (priority) {
			case -1:
				text = resources.getString(R.string.low);
				icon = R.drawable.ico_pri_low;
				break;
			case 0:
				text = resources.getString(R.string.norm);
				icon = R.drawable.ico_pri_normal;
				break;
			case 1:
				text = resources.getString(R.string.high);
				icon = R.drawable.ico_pri_high;
				break;
			default:
				text = resources.getString(R.string.unkn);
				icon = R.drawable.ico_pri_skip;
				break;
			}
		} else {
			text = resources.getString(R.string.skip);
			icon = R.drawable.ico_pri_skip;
		}

		LinearLayout linear = new LinearLayout(context);
		ImageView view = new ImageView(context);
		view.setPadding(6, 6, 6, 6);
		LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(getFullSize(), getFullSize());
		imageLayoutParams.gravity = Gravity.CENTER;
		view.setLayoutParams(imageLayoutParams);
		view.setImageResource(icon);
		linear.addView(view);

		TextView textView = new TextView(context);
		textView.setPadding(0, 0, 4, 0);
		if (textSize > 0) {
			textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
		}
		textView.append(text);
		linear.addView(textView);

		linear.setLayoutParams(rowLayoutParams);
		currentRow.addView(linear);
	}

	/**
	 * Column is a child index of the header row at index 0, so a leading checkbox or skipped
	 * columns shift it; that child must be a sortable cell built with a click listener.
	 */
	public static void setSortIcon(TableLayout tableLayout, int column, boolean asc) {
		((ImageView) ((LinearLayout) ((TableRow) tableLayout.getChildAt(0)).getChildAt(column)).getChildAt(0))
				.setImageResource(asc ? R.drawable.ico_sort_up : R.drawable.ico_sort_down);
	}

	public final TableRow addHeaderRow(TableLayout table, String[] columns, boolean[] enabled,
			View.OnClickListener clickListener, CompoundButton.OnCheckedChangeListener headerChecker, boolean atStart) {
		// Clearing the table keeps the header at child index 0, which the checkbox helpers skip.
		table.removeAllViews();
		currentRow = new TableRow(context);
		currentRow.setBackgroundColor(Color.GRAY);
		currentRow.setMinimumHeight((int) ((textSize + 6) * scale * displayMetrics.density));
		if (headerChecker != null && atStart) {
			addCheckBox().setOnCheckedChangeListener(headerChecker);
		}

		for (int i = 0; i < columns.length; i++) {
			// A null enabled array shows every column; otherwise it must be at least as long as
			// columns.
			if (enabled != null && !enabled[i]) {
				continue;
			}
			if (clickListener == null) {
				addTextView(columns[i]);
			} else {
				String text_ = columns[i];

				LinearLayout linear = new LinearLayout(context);
				ImageView view = new ImageView(context);
				view.setPadding(0, 6, 0, 6);
				view.setImageResource(R.drawable.ico_sort_none);
				view.setMinimumHeight(getIconSize());
				linear.addView(view);

				TextView textView = new TextView(context);
				textView.setPadding(0, 0, 4, 0);
				if (textSize > 0) {
					textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
				}
				textView.append(text_);
				// The id is the index into columns, not the visible position, so the click
				// listener can tell the column even when some are hidden.
				linear.setId(i);
				linear.addView(textView);

				linear.setLayoutParams(rowLayoutParams);
				currentRow.addView(linear);
				linear.setOnClickListener(clickListener);
			}
		}

		if (headerChecker != null && !atStart) {
			addCheckBox().setOnCheckedChangeListener(headerChecker);
		}

		// Id -1 marks the header row, apart from data rows that carry the caller's ids.
		currentRow.setId(-1);
		table.addView(currentRow);
		return currentRow;
	}

	/**
	 * The row is not added to any table; the caller adds it after filling it.
	 */
	public final TableRow createRow(int id, int color) {
		currentRow = new TableRow(context);
		currentRow.setBackgroundColor(color);
		currentRow.setMinimumHeight((int) ((textSize + 6) * scale * displayMetrics.density));
		currentRow.setId(id);
		return currentRow;
	}

	private static CheckBox getRowCheckBox(TableRow row) {
		// Checks the last child first; if that is not a wrapped CheckBox, the first child is
		// assumed to be one, and a row with neither fails on the cast.
		View lastView = row.getChildAt(row.getChildCount() - 1);
		lastView = lastView instanceof LinearLayout && ((LinearLayout) lastView).getChildAt(0) instanceof CheckBox ? lastView
				: row.getChildAt(0);
		return (CheckBox) ((LinearLayout) lastView).getChildAt(0);
	}

	public static void setAllChecked(TableLayout table, boolean checked) {
		// Starts at 1 to skip the header row.
		for (int i = 1; i < table.getChildCount(); ++i) {
			getRowCheckBox((TableRow) table.getChildAt(i)).setChecked(checked);
		}
	}

	/**
	 * With ids null it only counts; otherwise ids needs room for every checked row, for example
	 * rows with ids 7 and 9 checked fill ids[0]=7, ids[1]=9 and return 2.
	 */
	public static int collectCheckedIds(TableLayout table, Integer[] ids) {
		int checkedCount = 0;
		for (int i = 1; i < table.getChildCount(); ++i) {
			TableRow row = (TableRow) table.getChildAt(i);
			if (getRowCheckBox(row).isChecked()) {
				if (ids != null) {
					ids[checkedCount] = row.getId();
				}
				checkedCount++;
			}
		}
		return checkedCount;
	}

	public final void showToast(String str) {
		Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
	}

	public final void showDoneToast() {
		Toast.makeText(context, resources.getString(R.string.done), Toast.LENGTH_SHORT).show();
	}

	public final void showErrorToast(String str) {
		Toast.makeText(context, resources.getString(R.string.error) + ": " + str, Toast.LENGTH_LONG).show();
	}

	/*
	 * show dialog, at activity's close we'll exit if needed
	 */
	public final void showDialog(String title, String msg, final boolean exit) {
		// Shows msg as HTML with clickable links; when exit is true, closing the dialog finishes
		// the activity.
		AlertDialog.Builder dialog = createDialogBuilder(context);
		// Only a titled dialog gets an OK button; an untitled one closes by cancel alone.
		if (title != null) {
			dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public final void onClick(DialogInterface dia, int which) {
					if (exit) {
						((TransGUIActivity) context).finish();
					}
				}
			});
		}
		// Cancelling, for example with the back key, finishes the activity too, so exit holds
		// either way.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public final void onCancel(DialogInterface dia) {
				if (exit) {
					((TransGUIActivity) context).finish();
				}
			}
		});
		if (title != null) {
			dialog.setTitle(title);
		}
		TextView text = new TextView(context);
		text.setPadding(4, 4, 4, 4);
		text.setMovementMethod(LinkMovementMethod.getInstance());
		Spanned html = Html.fromHtml(msg);
		text.setText(html);
		dialog.setView(text);
		dialog.show();
	}

	public static Torrent findTorrent(Response response, long id) {
		Torrent torrent = null;
		if (response != null) {
			// Linear scan that returns the first torrent whose id matches, or null when the
			// response is null or nothing matches.
			for (Iterator<Torrent> it = response.arguments.torrents.iterator(); it.hasNext();) {
				Torrent t = it.next();
				if (t.id == id) {
					torrent = t;
					break;
				}
			}
		}
		return torrent;
	}

	public static String findTrackerAnnounce(Torrent torrent, long id) {
		// Returns an empty string, not null, when the torrent is null or no tracker has the id.
		String ans = "";
		if (torrent != null) {
			for (Iterator<TrackerStat> it = torrent.trackerStats.iterator(); it.hasNext();) {
				TrackerStat t = it.next();
				if (t.id == id) {
					ans = t.announce;
					break;
				}
			}
		}
		return ans;
	}

	public static boolean isNumeric(String str) {
		boolean isNumeric = true;
		try {
			// Accepts anything Long.parseLong accepts, including a leading sign; values beyond the
			// long range give false.
			Long.parseLong(str);
		} catch (NumberFormatException nfe) {
			isNumeric = false;
		} catch (NullPointerException nfe) {
			isNumeric = false;
		}
		return isNumeric;
	}

	public static String describeException(Exception e) {
		return e.getClass().getSimpleName() + ": " + e.getMessage();
	}

	public static void restartActivity(Activity activity_) {
		// Re-reading the flag before restarting lets applyTheme in the new instance pick the
		// changed theme.
		themeLight = defaultPrefs.getBoolean("themeLight", false);
		/* this will cause recreation so the new theme is applied */
		activity_.finish();
		activity_.startActivity(new Intent(activity_, activity_.getClass()));
	}

	public static void applyTheme(Activity context) {
		// setTheme takes effect only for views created afterwards, so this must run before the
		// activity builds its layout.
		context.setTheme(themeLight ? R.style.Theme_Light : R.style.Theme_Dark);
	}

	public static AlertDialog.Builder createDialogBuilder(Context dialogContext) {
		// Dialog style follows the same flag as the activity theme.
		ContextThemeWrapper wrapper = new ContextThemeWrapper(dialogContext,
				themeLight ? R.style.Dialog_Light : R.style.Dialog_Dark);
		AlertDialog.Builder builder = new AlertDialog.Builder(wrapper);
		if (themeLight) {
			builder.setInverseBackgroundForced(true);
		}
		return builder;
	}

	public static int getTextColor() {
		return themeLight ? Color.WHITE : Color.BLACK;
	}

	public static String decodeXt(String torrent) {
		final String pattern = "xt=";
		// Only the part from "xt=" up to the next '&' is decoded: "magnet:?xt=a%3Ab&dn=c%20d"
		// becomes "magnet:?xt=a:b&dn=c%20d", and text without "xt=" comes back unchanged.
		int index = torrent.indexOf(pattern);
		if (index >= 0) {
			String before = torrent.substring(0, index);
			String xt = torrent.substring(index);
			String after = "";
			index = xt.indexOf('&');
			if (index >= 0) {
				after = xt.substring(index);
				xt = xt.substring(0, index);
			}
			xt = Uri.decode(xt);
			torrent = before + xt + after;
		}
		return torrent;
	}
}
