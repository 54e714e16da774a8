package app.served.list;

import android.view.View;
import android.widget.AdapterView;

import welneza.android.served.Modul.Outstanding;

/**
 * Opens the tapped order by passing its id and label to LoadDetailsTask.
 */
public class OutstandingItemClickListener implements AdapterView.OnItemClickListener {
    public final Outstanding.LoadGridTask owner;

    public OutstandingItemClickListener(Outstanding.LoadGridTask loadGridTask) {
        this.owner = loadGridTask;
    }

    @Override
    public void onItemClick(android.widget.AdapterView<?> parent, View view, final int position, long id) {
        // position must index owner.outstanding.gridAdapter.items, so the clicked list has to be
        // backed by that adapter.
        owner.outstanding.new LoadDetailsTask(owner.outstanding.gridAdapter.items.get(position).id, owner.outstanding.gridAdapter.items.get(position).label).execute();
    }
}
