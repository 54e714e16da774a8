/*
 * Shows a confirmation dialog with up to three checkboxes. Config preferences, read once in the
 * constructor, decide which boxes appear, whether they start checked and whether the user can
 * change them. show sets the message, resets the boxes and wires both buttons. The caller assigns
 * listener beforehand to receive onConfirm with the final box states, or onCancel. Yes closes the
 * dialog only when at least one box is checked; otherwise it shows a toast and leaves the dialog
 * open.
 */
package app.served.list;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import app.storage.DatabaseBackup;
import welneza.android.served.R;

public class ConfirmItemDialog {

	public ConfirmListener listener;
	public Dialog dialog;
	public Button noButton;
	public Button yesButton;
	public TextView messageView;
	public CheckBox persiapanCheckBox;
	public CheckBox siapCheckBox;
	public CheckBox antarCheckBox;
	/**
	 * Each of these flags sets both a box's visibility and its starting checked state, so a hidden
	 * box is always unchecked when show runs and can never make confirmation succeed.
	 */
	public boolean persiapanChecked;
	public boolean siapChecked;
	public boolean antarChecked;
	/**
	 * When false the boxes ignore taps, so Yes reports exactly the three preference flags. With
	 * all three flags false no box is visible, and Yes only ever shows the toast.
	 */
	public boolean checkboxesClickable;
	public Context context;

	public ConfirmItemDialog(Context context) {
		this.context = context;

		persiapanChecked = DatabaseBackup.configPrefs.getBoolean("MD2_ITEMUPDATE_PERSIAPAN", false);
		siapChecked = DatabaseBackup.configPrefs.getBoolean("MD2_ITEMUPDATE_SIAP", false);
		antarChecked = DatabaseBackup.configPrefs.getBoolean("MD2_ITEMUPDATE_ANTAR", false);
		checkboxesClickable = DatabaseBackup.configPrefs.getBoolean("MD2_ITEMUPDATE_KONFIRMASIEDITABLE", false);

		dialog = new Dialog(this.context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(R.layout.dlg_konfirmasiitem);
		// Back presses do not close the dialog; only the two buttons call hide.
		dialog.setCancelable(false);
		android.view.WindowManager.LayoutParams layoutparams = dialog.getWindow().getAttributes();
		layoutparams.dimAmount = 0.8F;
		dialog.getWindow().setAttributes(layoutparams);
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		messageView = (TextView) dialog.findViewById(R.id.dlki_ket_tv);
		persiapanCheckBox = (CheckBox) dialog.findViewById(R.id.dlki_persiapan_cb);
		siapCheckBox = (CheckBox) dialog.findViewById(R.id.dlki_siap_cb);
		antarCheckBox = (CheckBox) dialog.findViewById(R.id.dlki_antar_cb);
		noButton = (Button) dialog.findViewById(R.id.dlki_no_bt);
		yesButton = (Button) dialog.findViewById(R.id.dlki_yes_bt);

		persiapanCheckBox.setVisibility(persiapanChecked ? View.VISIBLE : View.GONE);
		siapCheckBox.setVisibility(siapChecked ? View.VISIBLE : View.GONE);
		antarCheckBox.setVisibility(antarChecked ? View.VISIBLE : View.GONE);

		persiapanCheckBox.setClickable(checkboxesClickable);
		siapCheckBox.setClickable(checkboxesClickable);
		antarCheckBox.setClickable(checkboxesClickable);
	}

	public void show(String s) {
		messageView.setText(s);
		// Resetting here discards whatever the user changed the last time the dialog was open.
		persiapanCheckBox.setChecked(persiapanChecked);
		siapCheckBox.setChecked(siapChecked);
		antarCheckBox.setChecked(antarChecked);

		// The listeners are replaced on every show and read the listener field when clicked. A
		// null listener makes both buttons just hide the dialog.
		noButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				if (listener != null) {
					listener.onCancel();
				}
				dialog.hide();
			}
		});
		
		yesButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				// This tests the live box states, not the preference flags, so an editable box the
				// user unticked counts as unchecked.
				if (persiapanCheckBox.isChecked() || siapCheckBox.isChecked() || antarCheckBox.isChecked()) {
					if (listener != null) {
						listener.onConfirm(persiapanCheckBox.isChecked(), siapCheckBox.isChecked(), antarCheckBox.isChecked());
					}
					dialog.hide();
				} else {
					Toast.makeText(context, context.getResources().getString(R.string.m_statusitemblmplh), Toast.LENGTH_SHORT).show();
				}
			}
		});
		dialog.show();
	}
	
	public interface ConfirmListener {
		public void onConfirm(boolean persiapan, boolean siap, boolean antar);
		public void onCancel();
	}

}
