/*
 * Runs the multi-select action mode for list4 and keeps adapter2's checked states matched to the
 * list's checks. While the mode is open, DatabaseBackup.kontrolActive is true, so startSync skips;
 * the pause toggle is switched off and the other panels are hidden. Closing the mode clears the
 * checks, releases the flag and calls onSyncFinished. The send item passes the list, adapter2, the
 * m_antar label and group2Mode to showConfirmDialog.
 */
package app.served.list;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;

import app.storage.DatabaseBackup;
import welneza.android.served.Modul.Mode1;
import welneza.android.served.R;

public class DeliveryMultiChoiceListener implements AbsListView.MultiChoiceModeListener {
	public final Mode1.LoadDataTask owner;

	public DeliveryMultiChoiceListener(Mode1.LoadDataTask task) {
		this.owner = task;
	}

	public boolean onActionItemClicked(ActionMode actionmode, MenuItem menuitem) {
		switch (menuitem.getItemId()) {
		case R.id.ms_kirim:
			this.owner.mode.showConfirmDialog(actionmode, this.owner.mode.list4, this.owner.mode.adapter2, this.owner.mode.getResources().getString(R.string.m_antar), this.owner.mode.group2Mode);
			return true;
		case R.id.ms_pilihsemua:
			// The menu item's own checked state records whether every row is selected, so the same
			// item alternates between select-all and clear-all and swaps its icon to match.
			if (menuitem.isChecked()) {
				for (int i = 0; i < this.owner.mode.list4.getCount(); i++) {
					this.owner.mode.list4.setItemChecked(i, false);
				}
				menuitem.setChecked(false);
				menuitem.setIcon(R.drawable.ic_action_checkall_on);
			} else {
				for (int i = 0; i < this.owner.mode.list4.getCount(); i++) {
					this.owner.mode.list4.setItemChecked(i, true);
				}
				menuitem.setChecked(true);
				menuitem.setIcon(R.drawable.ic_action_checkall_off);
			}
			return true;
		}
		return false;
	}

	public boolean onCreateActionMode(ActionMode actionmode, Menu menu) {
		actionmode.getMenuInflater().inflate(R.menu.multiselect_menu, menu);
		DatabaseBackup.kontrolActive = true;
		if (this.owner.mode.pauseResumeToggle.isChecked()) {
			this.owner.mode.pauseResumeToggle.setChecked(false);
		}
		this.owner.mode.group1Layout.setVisibility(View.GONE);
		this.owner.mode.buttonLayout.setVisibility(View.INVISIBLE);
		return true;
	}

	public void onDestroyActionMode(ActionMode actionmode) {
		this.owner.mode.adapter2.clearChecked();
		DatabaseBackup.kontrolActive = false;
		// When actionSubmitted is false, the process button's click handler is run as if the user
		// had pressed it.
		if (!this.owner.mode.actionSubmitted) {
			this.owner.mode.processButton.callOnClick();
		}
		this.owner.mode.onSyncFinished();
	}

	public boolean onPrepareActionMode(ActionMode actionmode, Menu menu) {
		// Returning false tells the framework the menu was not changed.
		return false;
	}

	public void onItemCheckedStateChanged(ActionMode actionmode, int i,
			long l, boolean selected) {
		final int count = this.owner.mode.list4.getCheckedItemCount();
		actionmode.setTitle(this.owner.mode.getResources().getString(R.string.m_antar));
		// For example, three checked rows give the subtitle "3 " followed by the m_item string.
		actionmode.setSubtitle(count + " " + this.owner.mode.getResources().getString(R.string.m_item));
		// select-all also reports rows whose state did not change
		if (selected != ColumnListAdapter.checkedStates.get(i))
			this.owner.mode.adapter2.toggleChecked(i);
	}
}
