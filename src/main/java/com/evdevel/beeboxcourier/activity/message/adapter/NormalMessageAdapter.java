package com.evdevel.beeboxcourier.activity.message.adapter;

import android.content.Context;

import java.util.List;

/**
 * Notice messages are shown exactly like order messages.
 */
public class NormalMessageAdapter extends OrderMessageAdapter {

	/**
	 * All behaviour comes from OrderMessageAdapter. data is passed on unchanged.
	 */
	public NormalMessageAdapter(Context context, List<?> data) {
		super(context, data);
	}
}
