/*
 * Shows the agent sender layout under a title bar labelled with the submit text. Its setup method
 * is empty, so no views get listeners or data.
 */
package com.evdevel.beeboxcourier.activity.index.mail;

import android.os.Bundle;

import com.evdevel.beeboxcourier.R;
import com.evdevel.beeboxcourier.base.BasicActivity;

public class AgentSenderActivity extends BasicActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mail_agent_sender_layout);
		initTitleBar("提交");
		initActivity();
	}

	private void initActivity() {
		
		
	}

}
