/*
 * Builder collects a message plus the text resource id and listener of each button, and create()
 * inflates R.layout.customdialog into a CustomDialog styled R.style.customdialogstyle and wires
 * both buttons. The builder keeps the dialog it created, which cancel() and the button clicks both
 * use, so cancel() has an effect only after create().
 */
package cn.net.fendario.xrbridge.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.net.fendario.xrbridge.R;

/**
 * A message dialog with up to two buttons, built with CustomDialog.Builder. A button that is not
 * set stays hidden. Pressing a button only calls its listener; the listener closes the dialog
 * (Builder.cancel()). The back key does not close it.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private String message;
		private int positiveTextId;
		private int negativeTextId;
		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener negativeListener;
		/**
		 * Set by create() and read by cancel() and by the button handlers when they are clicked;
		 * null until create() runs.
		 */
		private CustomDialog dialog;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		/**
		 * textId is a string resource id. Only a non-null listener makes the button shown, so a
		 * textId given with a null listener still leaves it hidden.
		 */
		public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
			this.positiveTextId = textId;
			this.positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
			this.negativeTextId = textId;
			this.negativeListener = listener;
			return this;
		}

		public CustomDialog create() {
			View layout = LayoutInflater.from(context).inflate(R.layout.customdialog, null);
			dialog = new CustomDialog(context, R.style.customdialogstyle);
			dialog.setContentView(layout);
			dialog.setCancelable(false);
			((TextView) layout.findViewById(R.id.message)).setText(message);
			Button positive = (Button) layout.findViewById(R.id.confirm_btn);
			Button negative = (Button) layout.findViewById(R.id.cancel_btn);
			if (positiveListener != null) {
				positive.setText(positiveTextId);
				positive.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The listener gets the dialog and BUTTON_POSITIVE, so one listener can
						// serve both buttons by checking which one was pressed.
						positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
					}
				});
			} else {
				positive.setVisibility(View.GONE);
			}
			if (negativeListener != null) {
				negative.setText(negativeTextId);
				negative.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
					}
				});
			} else {
				negative.setVisibility(View.GONE);
			}
			// The dialog comes back unshown; the caller calls show().
			return dialog;
		}

		/**
		 * Closes the dialog made by create().
		 */
		public void cancel() {
			// Before create() there is no dialog, so the call does nothing.
			if (dialog != null) {
				dialog.dismiss();
			}
		}
	}
}
