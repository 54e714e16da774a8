/*
 * Handles a row tap by checking that row in the given ListView. It only ever checks, so tapping a
 * row that is already checked leaves it checked.
 */
package app.served.list;

import android.view.View;
import android.widget.ListView;

import welneza.android.served.Modul.Outstanding;

public class RowClickListener implements ListView.OnItemClickListener {

    public final ListView list;
    public RowClickListener(Outstanding outstanding, ListView list){
        this.list = list;
    }
    @Override
    public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
        list.setItemChecked(position, true);
    }
}
