package com.evdevel.beeboxcourier.dialog;

import android.content.Context;

/**
 * The modal loading spinner; the same dialog as DialogLoadingMore.
 */
public class DialogLoading extends DialogLoadingMore {

	public DialogLoading(Context context) {
		super(context);
	}
}
