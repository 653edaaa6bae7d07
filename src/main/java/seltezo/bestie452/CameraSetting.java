/*
 * Shows one switch bound to the boolean "sound_enable" in the private preferences "MyPREFERENCES":
 * it starts from the stored value, false when none is stored, and writes every toggle straight
 * back.
 */
package seltezo.bestie452;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.Switch;

import unnamed.BaseActivity;

/**
 * More settings: the shutter sound, kept as "sound_enable" in "MyPREFERENCES".
 */
public class CameraSetting extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final SharedPreferences preferences = getSharedPreferences("MyPREFERENCES",
				Context.MODE_PRIVATE);
		Switch soundSwitch = new Switch(this);
		soundSwitch.setText("Shutter sound");
		soundSwitch.setChecked(preferences.getBoolean("sound_enable", false));
		soundSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				// apply() changes the in-memory value at once and saves to disk later, so later
				// reads already see the new value.
				preferences.edit().putBoolean("sound_enable", isChecked).apply();
			}
		});
		setContentView(soundSwitch);
	}
}
