/*
 * Lists order items from the local T_TO table in two groups: kitchen and bar items not yet ready,
 * and waiter items not yet delivered. Staff can post the ids of checked rows to a server update
 * script. onSyncFinished applies the group visibility, and onSyncSuccess, also called by the
 * last-view button, runs LoadDataTask to rebuild the lists. Selecting rows leads to
 * showConfirmDialog, which fills siapAntar and jsonIdToExecute for ServerUpdateTask to post. Saved
 * preferences choose which group is shown and which stock groups are listed.
 */
package welneza.android.served.Modul;

import app.served.AppHelper;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.widget.Toolbar;

import app.served.list.ColumnListAdapter;
import app.served.list.DataSyncActivity;
import app.served.list.DeliveryItemClickListener;
import app.served.list.DeliveryMultiChoiceListener;
import app.served.list.OrderRecord;
import app.served.list.ReadyItemClickListener;
import app.served.list.ReadyMultiChoiceListener;
import app.storage.DatabaseBackup;

import welneza.android.served.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class Mode1 extends DataSyncActivity implements View.OnClickListener
{
    public Toolbar toolbar;
    public FrameLayout contentFrame;
    public LinearLayout group1Layout, group2Layout, buttonLayout;
    public ListView list1, list2, list3, list4;
    public Button processButton, lastViewButton;
    public TextView gr1Label, gr2Label, infoText;
    public ArrayList<OrderRecord> items1 = null, items2 = null;
    public ColumnListAdapter adapter1, adapter2;
    public ProgressBar progressBar;

    /**
     * Sent as the siapantar form field; showConfirmDialog sets it from its setSiapAntar argument
     * and resetLists sets it back to 0.
     */
    public int siapAntar = 0;
    /**
     * JSON sent as the jsonidtoex form field, shaped {"records":[id,...]}; empty again after
     * resetLists.
     */
    public String jsonIdToExecute = "";
    /**
     * Passed as the last argument to every adapter of the first group (list1 and list2);
     * group2Mode plays the same role for list3 and list4.
     */
    public int group1Mode = 2;
    public int group2Mode = 1;
    /**
     * Read from MD1_UNTUK_BAGIAN in onSyncFinished; it decides both which group layout is visible
     * and which rows LoadDataTask collects.
     */
    public int bagianFilter = 0; // 0 all, 1 waiter, 2 kitchen, 3 bar
    /**
     * Set when a confirmation is answered and cleared when the process button is pressed.
     */
    public boolean actionSubmitted = false;
    public ToggleButton pauseResumeToggle;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.root_activity);  // ini merupakan dummy layout yang berisi toolbar dan framelayout

        toolbar = (Toolbar) findViewById(R.id.toolbar_act);

        toolbar.setLogo(R.mipmap.ic_launcher);
        toolbar.setTitle(getResources().getString(R.string.act_smd1));

        setSupportActionBar(toolbar);
        // Get a support ActionBar corresponding to this toolbar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(true);

        // menginflate layout main root UI tersebut dan kita tambahkan secara dinamis ke framelayout.
        contentFrame = (FrameLayout)findViewById(R.id.rootact_content);
        // The mode1 layout is inflated into the frame, so the findViewById calls below only find
        // their views after this line.
        contentFrame.addView(getLayoutInflater().inflate(R.layout.mode1, null));

        processButton = (Button) findViewById(R.id.md1_proses);
        lastViewButton = (Button) findViewById(R.id.md1_lastview);

        processButton.setOnClickListener(this);
        lastViewButton.setOnClickListener(this);

        pauseResumeToggle = (ToggleButton) findViewById(R.id.md1_pauseresume);
        pauseResumeToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
                                                     {
                                                         @Override
                                                         public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                                                         {
                                                             if (isChecked)
                                                             {
                                                                 startCountdown();
                                                             } else
                                                             {
                                                                 stopCountdown();
                                                             }
                                                         }
                                                     });
        // setChecked fires the listener only if the state changes, so this starts the countdown
        // when the toggle begins unchecked.
        pauseResumeToggle.setChecked(true);


        buttonLayout = (LinearLayout) findViewById(R.id.md1_llbutton);
        group1Layout = (LinearLayout) findViewById(R.id.md1_group1);
        group2Layout = (LinearLayout) findViewById(R.id.md1_group2);

        gr1Label = (TextView) findViewById(R.id.md1_gr1_ket);
        gr2Label = (TextView) findViewById(R.id.md1_gr2_ket);

        list1 = (ListView) findViewById(R.id.md1g1_listview_0);
        list2 = (ListView) findViewById(R.id.md1g1_listview_1);
        list3 = (ListView) findViewById(R.id.md1g2_listview_0);
        list4 = (ListView) findViewById(R.id.md1g2_listview_1);

        infoText = (TextView) findViewById(R.id.md1_info_tv);
        progressBar = (ProgressBar) findViewById(R.id.md1_info_pb);

        // Leaves both selectable lists empty and applies the visibility rules before any data is
        // loaded.
        resetLists();
    }

    /**
     * Clears the pending server payload and gives list2 and list4 adapters with no items; it also
     * sets DatabaseBackup.kontrolActive to false and reapplies the group visibility through
     * onSyncFinished.
     */
    public void resetLists()
    {
        DatabaseBackup.kontrolActive = false;
        onSyncFinished();
        siapAntar = 0;
        jsonIdToExecute = "";
        list2.setAdapter(new ColumnListAdapter(Mode1.this, database, 1, null, group1Mode));
        list4.setAdapter(new ColumnListAdapter(Mode1.this, database, 1, null, group2Mode));
    }

    /**
     * Posts siapAntar and jsonIdToExecute as form fields to linkURL and returns the response body.
     * A protocol or IO failure leaves the result as an empty string, the same value an empty reply
     * gives. It blocks on the network, so it is called from ServerUpdateTask's background step.
     */
    public String postToServer(String linkURL)
    {
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(linkURL);

        // Add your data
        List<NameValuePair> nameValuePairs = null;
        String content = "";

        try
        {
            nameValuePairs = new ArrayList<>(2);
            nameValuePairs.add(new BasicNameValuePair("siapantar", "" + siapAntar));
            nameValuePairs.add(new BasicNameValuePair("jsonidtoex", jsonIdToExecute));

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            // Execute HTTP Post Request
            HttpResponse response = httpclient.execute(httppost);

            // Response
            content =  EntityUtils.toString(response.getEntity());
        } catch (ClientProtocolException e) {

        } catch (IOException e) {

        }

        return content;
    }


    @Override
    public void onClick(View v)
    {
        switch (v.getId()) {
            case R.id.md1_proses:
                // A manual refresh turns the countdown back on if it was paused; checking the
                // toggle triggers its listener.
                if(!pauseResumeToggle.isChecked())
                    pauseResumeToggle.setChecked(true);

                actionSubmitted = false;
                startSync();
                break;
            case R.id.md1_lastview:
                // Rebuilds the lists from the local table without syncing first.
                onSyncSuccess();
                break;
        }
    }


    @Override
    public void showStatus(boolean isInProgress, int type) {
        switch (type) {
            case 0:
                // clean
                infoText.setText("");
                progressBar.setVisibility(View.GONE);
                break;

            case 1: // refreshing data
                infoText.setText(getResources().getString(R.string.m_refdata));
                infoText.setTextColor(getResources().getColor(R.color.green));
                progressBar.setVisibility(View.VISIBLE);
                break;

            case 2: // refreshing listdata
                infoText.setText(getResources().getString(R.string.m_reflistdata));
                infoText.setTextColor(getResources().getColor(R.color.green));
                progressBar.setVisibility(View.VISIBLE);
                break;

            case 3:
                infoText.setText(getResources().getString(R.string.m_gagalkoneksi));
                infoText.setTextColor(getResources().getColor(R.color.red));
                progressBar.setVisibility(View.GONE);
                break;
        }
    }


    /***************** LISTER CONTROL *******************/
    // Asks for confirmation, then sends the ids of the checked items to the server
    public final void showConfirmDialog(final ActionMode mode, final ListView listView, final ColumnListAdapter colAdapter, final String modeTitle, final int setSiapAntar) {
        DialogInterface.OnClickListener dialogClickListener;
        dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                actionSubmitted = true;
                // Maps positions to checked flags; entries can be false for rows that were
                // unchecked, which is why valueAt is tested.
                SparseBooleanArray checked = listView.getCheckedItemPositions();
                String idDataSend = "";

                for(int i=0;i<checked.size();i++)
                {
                    if (checked.valueAt(i)) {
                        // Builds a comma list of adapter ids; for checked rows with ids 15 and 22
                        // the loop yields 15,22 and the payload becomes {"records":[15,22]}.
                        idDataSend = idDataSend + (idDataSend.equals("")?"":",") + colAdapter.getItemId(checked.keyAt(i));
                    }
                }

                siapAntar = setSiapAntar;
                jsonIdToExecute = "{\"records\":[" + idDataSend + "]}";
                // Both fields are set before the task runs because postToServer reads them in the
                // background.
                new ServerUpdateTask().execute();

                mode.finish();
            }
        };

        // The prompt joins the mode title, the checked row count and the item label, ending with a
        // question mark.
        String confirmString = modeTitle +  " " + listView.getCheckedItemCount() + " " + getResources().getString(R.string.m_item) + " ?";
        AppHelper.askYesNo(Mode1.this, confirmString, dialogClickListener, null);
    }

    @Override
    public void onSyncFinished() {
        buttonLayout.setVisibility(View.VISIBLE);
        group1Layout.setVisibility(View.VISIBLE);
        group2Layout.setVisibility(View.VISIBLE);

        // The saved value is read only when the key exists, with 1 as the fallback; without the
        // key, bagianFilter keeps its current value, which is 0 at start.
        if(DatabaseBackup.configPrefs.contains("MD1_UNTUK_BAGIAN"))
        {
            bagianFilter = DatabaseBackup.configPrefs.getInt("MD1_UNTUK_BAGIAN", 1);
        }

        gr1Label.setText(" " + getResources().getString(R.string.t_bag2_kitc) + " - " + getResources().getString(R.string.t_bag3_bar));
        gr2Label.setText(" " + getResources().getString(R.string.t_bag1_waitr));

        // Filter 1 hides the kitchen and bar group; 2 or 3 hides the waiter group and narrows the
        // first label to kitchen or bar; 0 shows both groups. Values above 3 also hide the waiter
        // group but keep the combined label.
        if(bagianFilter>0)
        {
            if(bagianFilter==1)
                group1Layout.setVisibility(View.GONE);
            else
            {
                group2Layout.setVisibility(View.GONE);

                if(bagianFilter==2)
                    gr1Label.setText(" " + getResources().getString(R.string.t_bag2_kitc));

                if(bagianFilter==3)
                    gr1Label.setText(" " + getResources().getString(R.string.t_bag3_bar));
            }
        }
    }

    @Override
    public void onSyncSuccess() {

        new LoadDataTask().execute();
    }

    /******************* =========== ASYNCTASK CLASS =========== *********************/
    /** An AsyncTask class that loads the T_TO rows into the two item lists */
    public class LoadDataTask extends AsyncTask<String, Integer, String>
    {
        /**
         * Gives holders of the task, including the listeners built with it in onPostExecute, a
         * direct handle on the activity.
         */
        public final Mode1 mode = Mode1.this;
        @Override
        protected String doInBackground(String... strUrl)
        {
            // Reads every row of T_TO; each row may produce one record for items1, one for items2,
            // both, or none.
            Cursor cur = database.query("T_TO", null, null, null, null, null, null);
            int stockId, group1Id, i;

            if(cur.getCount() != 0 && cur.moveToFirst()){

                do{
                    boolean pushToList = true;

                    final OrderRecord kitchenRecord = new OrderRecord();
                    final OrderRecord waiterRecord = new OrderRecord();

                    stockId = cur.getInt(cur.getColumnIndex("ID_ITEM"));
                    group1Id = Integer.parseInt(AppHelper.getStockInfo(database, stockId, 3, 0));

                    String groupFilterJson = DatabaseBackup.configPrefs.getString("MD1_UNTUK_BAGIAN_GRP1_ID", "");
                    // When a stock group filter is configured, a row is kept only if its group id
                    // appears in the grpstk array; with {"grpstk":[4,7]}, a row of group 7 is kept
                    // and one of group 5 is dropped. Unparsable JSON also drops the row because
                    // pushToList stays false.
                    if(!groupFilterJson.equals("")){
                        pushToList = false;
                        try
                        {
                            JSONObject groupFilter = new JSONObject(groupFilterJson);
                            JSONArray jArray = groupFilter.getJSONArray("grpstk");

                            for(i=0;i<jArray.length(); i++)
                                if(group1Id==jArray.getInt(i))
                                {
                                    pushToList = true;
                                }
                        }catch (JSONException e) {e.printStackTrace();}
                    }

                    if(pushToList)
                    {
                        // Kitchen and bar list: rows not yet ready (SIAP 0) when the filter is 0,
                        // 2 or 3. Since only SIAP 0 rows qualify, kitchenRecord.ready is always
                        // false here.
                        if((bagianFilter==0 | bagianFilter==2 | bagianFilter==3) & cur.getInt(cur.getColumnIndex("SIAP"))==0
                                ) // kitchen / bar list
                        {
                            kitchenRecord.table = cur.getString(cur.getColumnIndex("ECRLIST"));
                            kitchenRecord.date = cur.getString(cur.getColumnIndex("INPUTBY_DATE"));

                            kitchenRecord.id = cur.getInt(cur.getColumnIndex("ID_TOD"));
                            kitchenRecord.itemName = cur.getString(cur.getColumnIndex("NAMA_ITEM"));
                            kitchenRecord.quantity = cur.getDouble(cur.getColumnIndex("JUMLAH"));
                            kitchenRecord.unit = cur.getString(cur.getColumnIndex("SATUAN"));
                            kitchenRecord.note = cur.getString(cur.getColumnIndex("CATATAN_ITEM"));

                            kitchenRecord.ready = cur.getInt(cur.getColumnIndex("SIAP"))==0?false:true;
                            kitchenRecord.delivered = cur.getInt(cur.getColumnIndex("ANTAR"))==0?false:true;
                            kitchenRecord.bonus = cur.getInt(cur.getColumnIndex("IS_BONUS"))==0?false:true;

                            items1.add(kitchenRecord);
                        }

                        // Waiter list: rows not yet delivered (ANTAR 0) when the filter is 0 or 1.
                        // With filter 0, a row with SIAP 0 and ANTAR 0 lands in both lists as two
                        // separate records, and one with SIAP 1 and ANTAR 0 lands only here.
                        if ((bagianFilter == 0 | bagianFilter == 1) & cur.getInt(cur.getColumnIndex("ANTAR"))==0
                                ) // waiter list
                        {
                            waiterRecord.table = cur.getString(cur.getColumnIndex("ECRLIST"));
                            waiterRecord.date = cur.getString(cur.getColumnIndex("INPUTBY_DATE"));

                            waiterRecord.id = cur.getInt(cur.getColumnIndex("ID_TOD"));
                            waiterRecord.itemName = cur.getString(cur.getColumnIndex("NAMA_ITEM"));
                            waiterRecord.quantity = cur.getDouble(cur.getColumnIndex("JUMLAH"));
                            waiterRecord.unit = cur.getString(cur.getColumnIndex("SATUAN"));
                            waiterRecord.note = cur.getString(cur.getColumnIndex("CATATAN_ITEM"));

                            waiterRecord.ready = cur.getInt(cur.getColumnIndex("SIAP"))==0?false:true;
                            waiterRecord.delivered = cur.getInt(cur.getColumnIndex("ANTAR"))==0?false:true;
                            waiterRecord.bonus = cur.getInt(cur.getColumnIndex("IS_BONUS"))==0?false:true;

                            items2.add(waiterRecord);
                        }
                    }
                }
                while (cur.moveToNext());
            }
            cur.close();

            // The results are handed over through items1 and items2, not through the return value.
            return null;
        }

        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);

            // This is the activity's progressDialog field, replaced in onPreExecute.
            if (progressDialog.isShowing())
                progressDialog.dismiss();

            if(!items1.isEmpty()){

                // list1 and list3 always get a type 0 adapter, even for an empty list. The type 1
                // adapters with multi-choice selection go to list2 and list4 only when there are
                // items; otherwise those lists keep the empty adapters set by resetLists.
                list1.setAdapter(new ColumnListAdapter(Mode1.this, database, 0, items1, group1Mode));

                adapter1 = new ColumnListAdapter(Mode1.this, database, 1, items1, group1Mode);
                list2.setAdapter(adapter1);
                list2.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
                // The click and selection listeners receive this task rather than the activity.
                list2.setOnItemClickListener(new ReadyItemClickListener(this));
                list2.setMultiChoiceModeListener(new ReadyMultiChoiceListener(this));

            }else
                list1.setAdapter(new ColumnListAdapter(Mode1.this, database, 0, items1, group1Mode));


            if(!items2.isEmpty()){

                list3.setAdapter(new ColumnListAdapter(Mode1.this, database, 0, items2, group2Mode));

                adapter2 = new ColumnListAdapter(Mode1.this, database, 1, items2, group2Mode);
                list4.setAdapter(adapter2);
                list4.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
                list4.setOnItemClickListener(new DeliveryItemClickListener(this));
                list4.setMultiChoiceModeListener(new DeliveryMultiChoiceListener(this));

            }else
                list3.setAdapter(new ColumnListAdapter(Mode1.this, database, 0, items2, group2Mode));

            // Clears the refreshing status shown by onPreExecute.
            showStatus(false, 0);
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            progressDialog = new ProgressDialog(Mode1.this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getResources().getString(R.string.t_refdata));
            // Fresh lists are created on the UI thread before doInBackground fills them, so each
            // load starts from empty.
            items1 = new ArrayList<>();
            items2 = new ArrayList<>();
            resetLists();
            showStatus(true, 2);
        }
    }


    /** An AsyncTask class that posts the selected item ids to the server */
    public class ServerUpdateTask extends AsyncTask<String, Integer, String>
    {
        // The task's own dialog: a load started meanwhile replaces the activity's progressDialog.
        public ProgressDialog progressDialog;

        @Override
        protected String doInBackground(String... strUrl)
        {
            // lastDir was set in onPreExecute from the session location, so the host comes from
            // the most recent loadSession.
            String updateFile = "http://" + DatabaseBackup.lastDir + "/androidphp/servedupdate.php";
            String sResult = postToServer(updateFile);

            return sResult;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (progressDialog.isShowing())
                progressDialog.dismiss();

            // An empty reply, which is also what postToServer returns on failure, triggers a fresh
            // sync through the process button's handler.
            if(result.equals(""))
                processButton.callOnClick();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(Mode1.this);
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle ( ProgressDialog. STYLE_SPINNER );
            progressDialog.setMessage(getResources().getString(R.string.t_upddata));
            progressDialog.show();

            // Runs on the UI thread before the background post: it loads the session from the
            // database and copies DatabaseBackup.location into lastDir for doInBackground.
            DatabaseBackup.loadSession(database);
            DatabaseBackup.lastDir = DatabaseBackup.location;
        }
    }

    @Override
    public void onCountdownTick()
    {
        // countdownSeconds is inherited from DataSyncActivity; the button shows the refresh label
        // followed by the seconds in brackets.
        processButton.setText(getResources().getString(R.string.t_refresh) + " [" + countdownSeconds + "] ");
    }
}
