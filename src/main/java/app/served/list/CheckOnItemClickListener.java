package app.served.list;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import welneza.android.served.Modul.Mode2;

public class CheckOnItemClickListener implements AdapterView.OnItemClickListener
{
  public final Mode2 caller;  
  public final ListView listView;
  public CheckOnItemClickListener(Mode2 caller, ListView listView)
  {
    this.caller = caller;
    this.listView = listView;
  }
  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) // a tap checks the row while the caller's tap-check mode is on
  {
    // Taps only ever check a row and never clear it; a countdownSeconds of zero or less ignores taps.
    if (caller.countdownSeconds>0)listView.setItemChecked(position, true);
  }
}
