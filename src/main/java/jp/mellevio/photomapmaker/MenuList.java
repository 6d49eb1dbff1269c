/*
 * Shows the settings screen from the preferences XML resource; the preference widgets keep their
 * values in the default shared preferences.
 */
package jp.mellevio.photomapmaker;

import android.os.Bundle;
import android.preference.PreferenceActivity;

// 設定画面 (mail_to, file_thumbnail, thumbnail_cache)

public class MenuList extends PreferenceActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
