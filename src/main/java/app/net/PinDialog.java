/*
 * Shows a modal four-digit PIN pad, holding its views and entry state in static fields that each
 * call replaces. The stored PIN comes from DatabaseBackup.configPrefs, and digit buttons append to
 * enteredPin. A match clears DatabaseBackup.pinActive and dismisses the dialog, while a mismatch
 * locks input until LockDelayTask resets the pad a second later.
 */
package app.net;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import app.storage.DatabaseBackup;
import welneza.android.served.R;

public class PinDialog
{
	/**
	 * enteredPin holds the digits typed so far; pinCode keeps its previous value when no "PIN" key
	 * is stored.
	 */
	public static String enteredPin = "", pinCode = "";
	public static int failCount = 0;
	/**
	 * Set while LockDelayTask runs; the digit and delete buttons ignore presses until it clears.
	 */
	public static boolean inputLocked = false;
	
	@SuppressLint("NewApi")
	public static void showPinDialog(final Context context)
	{
		// configPrefs must be assigned before this call.
		if (DatabaseBackup.configPrefs.contains("PIN"))
		{
			pinCode = DatabaseBackup.configPrefs.getString("PIN", "");
		}
		
		failCount = 0;
		
		// A stored PIN that is not exactly four characters, including an empty one, means no
		// dialog is shown and pinActive is left untouched.
		if (pinCode.length() != 4)
		{
			return;
		}
		
		pinDialog = new Dialog(context);
		
		pinDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        pinDialog.setContentView(R.layout.gf_pinentry);
        pinDialog.setCancelable(false);
		
        TextView titleBox = (TextView) pinDialog.findViewById(R.id.titleBox);
        pinBox0 = (TextView) pinDialog.findViewById(R.id.pinBox0);
        pinBox1 = (TextView) pinDialog.findViewById(R.id.pinBox1);
        pinBox2 = (TextView) pinDialog.findViewById(R.id.pinBox2);
        pinBox3 = (TextView) pinDialog.findViewById(R.id.pinBox3);
        statusMessage = (TextView) pinDialog.findViewById(R.id.statusMessage);
        
        button0 = (Button) pinDialog.findViewById(R.id.button0);
        button1 = (Button) pinDialog.findViewById(R.id.button1);
        button2 = (Button) pinDialog.findViewById(R.id.button2);
        button3 = (Button) pinDialog.findViewById(R.id.button3);
        button4 = (Button) pinDialog.findViewById(R.id.button4);
        button5 = (Button) pinDialog.findViewById(R.id.button5);
        button6 = (Button) pinDialog.findViewById(R.id.button6);
        button7 = (Button) pinDialog.findViewById(R.id.button7);
        button8 = (Button) pinDialog.findViewById(R.id.button8);
        button9 = (Button) pinDialog.findViewById(R.id.button9);
        buttonExit = (Button) pinDialog.findViewById(R.id.buttonExit);
        buttonDeleteBack = (Button) pinDialog.findViewById(R.id.buttonDeleteBack);
        
        pinBoxes = new TextView[4];
        pinBoxes[0] = pinBox0;
        pinBoxes[1] = pinBox1;
        pinBoxes[2] = pinBox2;
        pinBoxes[3] = pinBox3;
        
        buttonExit.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(final View arg0)
			{
				Intent startMain = new Intent(Intent.ACTION_MAIN);
	            startMain.addCategory(Intent.CATEGORY_HOME);
	            // Opens the home screen without dismissing the dialog, so the pad is still showing
	            // when the app comes back.
	            context.startActivity(startMain);
			}
        });
        
        buttonDeleteBack.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(final View view)
			{
				if (inputLocked)
				{
					return;
				}
				
				if (enteredPin.length() > 0)
				{
					enteredPin = enteredPin.substring(0, enteredPin.length() - 1);
					
					// After trimming, the new length is the index of the box that held the removed
					// digit; going from "123" to "12" clears box 2.
					pinBoxes[enteredPin.length()].setText("");
				}
			}
        });
        
        final View.OnClickListener numberListener = new View.OnClickListener()
        {
			@Override
			public void onClick(final View view)
			{
				if (inputLocked)
				{
					return;
				}
				
				final Button button = (Button) view;
				
				if (enteredPin.length() < 4)
				{
					enteredPin += button.getText();
					
					// Every filled box shows the same "8" whatever digit was pressed, so the typed
					// value never appears on screen.
					pinBoxes[enteredPin.length() - 1].setText("8");
					
					if (enteredPin.length() == 4)
					{
						if (enteredPin.equals(pinCode))
						{
							statusMessage.setTextColor(Color.GREEN);
							DatabaseBackup.pinActive = false;
							pinDialog.dismiss();
						}
						else
						{
							failCount++;
							
							// failCount resets only when the dialog opens or on the third miss.
							// Misses 1 and 2 therefore show the wrong-PIN message, and miss 3
							// leaves to the home screen.
							if (failCount >= 3)
							{
								buttonExit.callOnClick();
								failCount = 0;
								inputLocked = true;
								
								// The lock and the delayed reset still run after leaving, so the
								// pad is empty when the user returns.
								new LockDelayTask().execute("");
							}
							else
							{
								statusMessage.setTextColor(Color.RED);
								statusMessage.setText(context.getResources().getString(R.string.m_pinsalah));
								inputLocked = true;

								new LockDelayTask().execute("");
							}
						}
					}
				}
				else
				{
					// Reached when four digits remain from an earlier entry, for example after a
					// correct PIN dismissed the dialog without clearing enteredPin; this press
					// starts a fresh entry with its own digit.
					pinBoxes[0].setText("");
					pinBoxes[1].setText("");
					pinBoxes[2].setText("");
					pinBoxes[3].setText("");
					
					enteredPin = "";
					statusMessage.setText("");
					
					enteredPin += button.getText();
					
					pinBoxes[enteredPin.length() - 1].setText("8");
				}
			}
        };
        
        button0.setOnClickListener(numberListener);
        button1.setOnClickListener(numberListener);
        button2.setOnClickListener(numberListener);
        button3.setOnClickListener(numberListener);
        button4.setOnClickListener(numberListener);
        button5.setOnClickListener(numberListener);
        button6.setOnClickListener(numberListener);
        button7.setOnClickListener(numberListener);
        button8.setOnClickListener(numberListener);
        button9.setOnClickListener(numberListener);
        
        // Set just before showing; in this code only a correct entry clears it again.
        DatabaseBackup.pinActive = true;
        
        pinDialog.show();
	}
	
	public static Dialog pinDialog;
	public static TextView pinBox0;
	public static TextView pinBox1;
	public static TextView pinBox2;
	public static TextView pinBox3;
	public static TextView statusMessage;
	public static TextView[] pinBoxes;
	public static Button button0;
	public static Button button1;
	public static Button button2;
	public static Button button3;
	public static Button button4;
	public static Button button5;
	public static Button button6;
	public static Button button7;
	public static Button button8;
	public static Button button9;
	public static Button buttonExit;
	public static Button buttonDeleteBack;

	/** Waits a second after a wrong PIN, then clears the entry and unlocks input. */
	public static class LockDelayTask extends AsyncTask<String, Void, String>
	{
		/**
		 * Sleeps off the main thread; an interrupt is only printed, and the task still finishes
		 * early.
		 */
		@Override
		public String doInBackground(final String... params)
		{
			for (int i = 0; i < 1; i++)
			{
				try
				{
					Thread.sleep(1000);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}

			return "Executed";
		}
		
		/**
		 * Runs on the main thread after the sleep, so it may touch the views; it clears enteredPin
		 * and inputLocked together.
		 */
		@Override
		public void onPostExecute(final String param)
		{
			statusMessage.setText("");
			pinBoxes[0].setText("");
			pinBoxes[1].setText("");
			pinBoxes[2].setText("");
			pinBoxes[3].setText("");
			enteredPin = "";
			inputLocked = false;
		}
	}
}
