/*
 * Entry screen: when created it initializes IMLogin with this activity, sets the Guest channel and
 * logs in, in that order. Its single button opens IMFeedbackActivity with the language extra set
 * to German.
 */
package com.tencent.imsdk.feedback;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.tencent.imsdk.sns.api.IMLogin;

public class MainActivity extends Activity 
{
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity) ;
		// These three steps run on every creation of this activity, not once per process.
		IMLogin.initialize(MainActivity.this);
		IMLogin.setChannel("Guest");
		IMLogin.login();
		
		Button btn = (Button)findViewById(R.id.test_feedback) ;
		
		btn.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				Intent intent = new Intent(MainActivity.this, IMFeedbackActivity.class) ;
				// The feedback screen gets its language from this extra.
				intent.putExtra("language", "German") ;
				MainActivity.this.startActivity(intent);
				
			}
		});
	}
}
