/*
 * Builds and shows an AlertDialog that carries either a message or a list of single- or
 * multi-choice items, with optional positive and negative buttons and an optional text input. The
 * two static factories fill in titles and button labels from GameStrings and pass everything to
 * init, which sets up the dialog; show then displays it. One listener gets button clicks, list
 * clicks and cancellation.
 */
package com.cybelio.gamemaker.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnMultiChoiceClickListener;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.app.gamemaker.CommonUtil;
import com.app.gamemaker.GameStrings;
import com.app.gamemaker.MainController;

public class DialogBuilder{
	private Context context;
	private AlertDialog dialog;
	private EditText inputField;
	
	
	public static final DialogBuilder newConfirm(Context context, String msg, DialogInterface.OnClickListener listener)
	{
		// The same listener is set on both buttons, so it tells them apart by the which argument:
		// BUTTON_POSITIVE or BUTTON_NEGATIVE.
		return new DialogBuilder(context, GameStrings.confirm, msg, null, GameStrings.done, GameStrings.cancel, false, null, listener, null);
	}
	
	public static final DialogBuilder newInfo(Context context, String msg)
	{
		// With a null listener the done button only closes the dialog, and a cancel calls nothing.
		return new DialogBuilder(context, GameStrings.warningTitle, msg, null, GameStrings.done, null, false, null, null, null);
	}
	
	
	private DialogBuilder(Context context,
			String title, String message, String[] items,
			String positiveText, String negativeText, boolean showInputBox,
			String inputText, OnClickListener listener, OnMultiChoiceClickListener multiChoiceListener) {
		init(context, title, message, items, positiveText, negativeText, showInputBox, inputText, listener, multiChoiceListener);
	}
	
	public void init(Context context, String title, String message, String[] items,
			String positiveText, String negativeText, boolean showInputBox,
			String inputText, final OnClickListener listener, OnMultiChoiceClickListener multiChoiceListener)
	{
		this.context = context;
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context, MainController.dialogThemeId);
		builder.setTitle(title);
		
		// A non-null message wins, and any items are ignored; items are shown only when the
		// message is null.
		if (message != null)
		{
			dialog = builder.create();
			dialog.setMessage(message);
		}
		else
		{
			// With a plain listener, a tap on an item passes that item's index as which.
			if (listener != null && multiChoiceListener == null)
			{
				builder.setItems(items, listener);
			}
			else if(multiChoiceListener != null)
			{
				// Every item starts unchecked.
				boolean[] selection = new boolean[items.length];
				builder.setMultiChoiceItems(items, selection, multiChoiceListener);
			}
			dialog = builder.create();
		}
		
		// The dialog can still be closed by cancelling, for example with the back key.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
			@Override
			public void onCancel(DialogInterface dialog)
			{
				// Cancelling is reported to the listener as the positive button
				if (listener != null)
				{
					listener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
				}
			}
		});
		
		Window window = dialog.getWindow();
		window.setBackgroundDrawable(new ColorDrawable(CommonUtil.rotateRightOneByte(0xFFFFFFFF)));
		
		dialog.setOnShowListener(new DialogInterface.OnShowListener(){
			@Override
			public void onShow(DialogInterface p1)
			{
				// inputField is set later in init, but this runs only on show(), so it sees the
				// field.
				if (inputField != null)
				{
					DialogBuilder.this.inputField.setFocusable(true);
					DialogBuilder.this.inputField.setFocusableInTouchMode(true);
					DialogBuilder.this.inputField.requestFocus();
					
					// Posting runs the keyboard toggle on a later pass of the main thread's queue,
					// after the focus request has been handled.
					new Handler().post(new Runnable(){
						@Override
						public void run()
						{
							InputMethodManager inputManager = 
								(InputMethodManager)DialogBuilder.this.context.getSystemService(Context.INPUT_METHOD_SERVICE);
							inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
						}
					});
				}
			}
		});
		if (positiveText != null)
		{
			dialog.setButton(DialogInterface.BUTTON_POSITIVE, positiveText, listener);
		}
		if (negativeText != null)
		{
			dialog.setButton(DialogInterface.BUTTON_NEGATIVE, negativeText, listener);
		}
		if (showInputBox)
		{
			inputField = new EditText(context);
			inputField.setText(inputText);
			inputField.selectAll();
			dialog.setView(inputField);
		}
	}
	
	public void show()
	{
		dialog.show();
	}
	
}
