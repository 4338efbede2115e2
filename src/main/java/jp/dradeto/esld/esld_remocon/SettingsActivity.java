/*
 * Shows the app's preference screen: onCreate replaces the activity's content view with a
 * PreferenceFragmentCompat, which inflates its settings from R.xml.root_preferences.
 */
package jp.dradeto.esld.esld_remocon;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceFragmentCompat;

public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(android.R.id.content, new SettingsFragment())
                .commit();
    }

    public static class SettingsFragment extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // rootKey is passed through so the fragment can open a nested screen of the same
            // preference file.
            setPreferencesFromResource(R.xml.root_preferences, rootKey);
        }
    }
}
