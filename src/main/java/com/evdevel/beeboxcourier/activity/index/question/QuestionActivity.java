/*
 * Shows a menu of five question topics and opens WebActivity for the one tapped. onCreate sets the
 * layout, and initActivity then makes this activity the click listener of every topic row and
 * caches the Resources used in onClick. Each click builds a Bundle with "from" set to QUESTION,
 * plus the topic's title string, content constant and short "num" code.
 */
package com.evdevel.beeboxcourier.activity.index.question;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.evdevel.beeboxcourier.R;
import com.evdevel.beeboxcourier.utils.ContantsUtil;
import com.evdevel.beeboxcourier.activity.extend.WebActivity;
import com.evdevel.beeboxcourier.base.BasicActivity;
import com.evdevel.beeboxcourier.widget.anotation.ViewInject;

public class QuestionActivity extends BasicActivity implements View.OnClickListener{
	
	@ViewInject(id = R.id.contrabandLy)
	private LinearLayout contrabandLy;
	@ViewInject(id = R.id.queryTimeLy)
	private LinearLayout queryTimeLy;
	@ViewInject(id = R.id.queryCostLy)
	private LinearLayout queryCostLy;
	@ViewInject(id = R.id.serviceRangeLy)
	private LinearLayout serviceRangeLy;
	@ViewInject(id = R.id.anotherQuestionLy)
	private LinearLayout anotherQuestionLy;
	
	private Resources res;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question_layout);
		this.initTitleBar("");
		// Runs after setContentView, so the layout is in place before listeners are attached.
		initActivity();
	}
	
	private void initActivity(){
		contrabandLy.setOnClickListener(this);
		queryTimeLy.setOnClickListener(this);
		queryCostLy.setOnClickListener(this);
		serviceRangeLy.setOnClickListener(this);
		anotherQuestionLy.setOnClickListener(this);
		// res is assigned before any click can be delivered, because click events are only
		// dispatched once onCreate has returned.
		res = getResources();
	}

	@Override
	public void onClick(View v) {
		Bundle bundle = new Bundle();
		bundle.putInt("from", ContantsUtil.QUESTION);
		switch (v.getId()) {
		case R.id.contrabandLy:
			bundle.putString("title", res.getString(R.string.contraband_text));
			bundle.putString("content", ContantsUtil.CONTRABAND);
			bundle.putString("num", "jinyun");
			break;
		case R.id.queryTimeLy:
			bundle.putString("title", res.getString(R.string.query_time_text));
			bundle.putString("content", ContantsUtil.QUERY_TIME);
			bundle.putString("num", "shixiao");
			break;
		case R.id.queryCostLy:
			bundle.putString("title", res.getString(R.string.query_cost_text));
			bundle.putString("content", ContantsUtil.QUERY_COST);
			bundle.putString("num", "yunfei");
			break;
		case R.id.serviceRangeLy:
			bundle.putString("title", res.getString(R.string.service_range_text));
			bundle.putString("content", ContantsUtil.SERVICE_RANGE);
			bundle.putString("num", "fuwu");
			break;
		case R.id.anotherQuestionLy:
			bundle.putString("title", res.getString(R.string.another_question_text));
			bundle.putString("content", ContantsUtil.ANOTHER_QUESTION);
			bundle.putString("num", "changjian");
			break;
		// An unmatched id leaves only "from" in the bundle, yet WebActivity is still started
		// below.
		default:
			break;
		}
		// Every branch, including the default one, reaches this launch.
		startActivity(bundle, WebActivity.class);
	}
	
}
