/*
 * Taps on list2 rows check the tapped row, but only while the owning mode's countdownSeconds is
 * above zero. A tap never unchecks a row, and at zero it is ignored.
 */
package app.served.list;

import android.view.View;
import android.widget.AdapterView;

import welneza.android.served.Modul.Mode1;

public class ReadyItemClickListener implements AdapterView.OnItemClickListener {
	public final Mode1.LoadDataTask owner;

	public ReadyItemClickListener(Mode1.LoadDataTask task) {
		this.owner = task;
	}

	public void onItemClick(AdapterView<?> adapterview, View view, int i,
			long l) {
		if (this.owner.mode.countdownSeconds > 0) {
			this.owner.mode.list2.setItemChecked(i, true);
		}
	}
}
