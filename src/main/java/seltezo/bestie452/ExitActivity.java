/*
 * Finishes inside onCreate, so it shows nothing and closes at once.
 */
package seltezo.bestie452;

import android.os.Bundle;

import unnamed.BaseActivity;

/**
 * Started by Back as a new, cleared task: finishing it closes the app.
 */
public class ExitActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
