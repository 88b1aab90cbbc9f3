/*
 * Base for the app's screens: each subclass records itself in SensorSingleton.activity, so sensor
 * code can reach the activity in front.
 */
package br.pa.prodepa.kdaberlinda;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import br.pa.prodepa.kdaberlinda.utils.SensorSingleton;

public class BaseActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SensorSingleton.activity = this;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set again on resume, because another screen's onCreate overwrote the field while this
		// one was hidden.
		SensorSingleton.activity = this;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

}
