/*
 * Three overloads build an AlertDialog from a message, a cancelable flag and buttons, with or
 * without a title. Each returns the created dialog without showing it, so callers must call show()
 * themselves.
 */
package com.rennetec.yifuli.utils;

import android.content.Context;
import android.content.DialogInterface.OnClickListener;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AlertDialog.Builder;

public class DialogUtils {

	/**
	 * Title, message and both a positive and a negative button; cancelable false stops the back
	 * key and outside touches from dismissing it.
	 */
	public static AlertDialog showAlertDialog(Context context, String title,
			String msg, boolean cancelable, String pb,
			OnClickListener pbListener, String nb,
			OnClickListener nbListener) {
		return new Builder(context).setTitle(title)
				.setMessage(msg).setCancelable(cancelable)
				.setPositiveButton(pb, pbListener)
				.setNegativeButton(nb, nbListener).create();
	}

	/**
	 * Same as the first overload but with no title.
	 */
	public static AlertDialog showAlertDialog(Context context, String msg,
			boolean cancelable, String pb, OnClickListener pbListener,
			String nb, OnClickListener nbListener) {
		return new Builder(context).setMessage(msg)
				.setCancelable(cancelable).setPositiveButton(pb, pbListener)
				.setNegativeButton(nb, nbListener).create();
	}

	/**
	 * Titled dialog with only a positive button.
	 */
	public static AlertDialog showAlertDialog(Context context, String title,
			String msg, boolean cancelable, String pb,
			OnClickListener pbListener) {
		return new Builder(context).setTitle(title)
				.setMessage(msg).setCancelable(cancelable)
				.setPositiveButton(pb, pbListener).create();
	}

}
