/*
 * Checks that the device list's settings item starts SettingsActivity. It then checks that the
 * preferences show their defaults and that a tapped switch is saved to the default shared
 * preferences. Finally, the resumed list must list devices by that saved value. Two MQTT devices
 * share the suffix N, one on a development topic and one on a product topic, so the test can tell
 * which of them the list keeps.
 */
package jp.dradeto.esld.esld_remocon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.preference.EditTextPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    static final String N = DeviceListActivityTest.N;

    /** Taps the row of the preference titled title, as the user does. */
    static void tapRow(PreferenceFragmentCompat fragment, String title) {
        // Only rows the RecyclerView has laid out are searched, so the preference must be on
        // screen. A title that matches no row fails the test with AssertionError.
        RecyclerView rows = fragment.getListView();
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (title.equals(((TextView) row.findViewById(android.R.id.title)).getText().toString())) {
                row.performClick();
                // Lets the looper run about 100 ms so the click's preference change is applied
                // before the caller checks it.
                Phone.waitFor(() -> false, 100);
                return;
            }
        }
        throw new AssertionError("no row " + title);
    }

    @Test
    public void settingsMenuOpensThePreferencesAndTheScannersUseWhatIsSaved() throws Exception {
        Device.Mqtt development = new Device.Mqtt("DHIRAKU/dev" + N);
        Device.Mqtt product = new Device.Mqtt("DHIRAKU/" + N);
        DeviceListActivity list = development.startList();
        shadowOf(list).clickMenuItem(R.id.menuitem_setting);
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        // Stops the list the way launching another activity would, so it can be restarted and
        // resumed further down.
        development.list.pause().stop();
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat)
                settings.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
        // Waits up to a second for the five preference rows to be laid out before they are read or
        // tapped.
        Phone.waitFor(() -> fragment.getListView().getChildCount() == 5, 1000);
        assertEquals("localhost", ((EditTextPreference) fragment.findPreference("broker_url")).getText());
        assertEquals("remocon", ((EditTextPreference) fragment.findPreference("broker_id")).getText());
        tapRow(fragment, "Show development devices");
        assertTrue(PreferenceManager.getDefaultSharedPreferences(list).getBoolean("show_develop", false));
        settings.pause().stop().destroy();

        development.list.restart().resume();
        development.reply("@H2;");
        product.reply("@H2;");
        // With show_develop on, the development device's @H2; reply lists it within 3 s. The
        // product device's identical reply adds no row.
        assertTrue(DeviceListActivityTest.listed(list, development.topic, ConnectionType.MQTT, 3000));
        assertEquals("宅配BOX (dev" + N + ") | MQTT | DHIRAKU/dev" + N + " | ffff0000",
                DeviceListActivityTest.row(list, development.topic, ConnectionType.MQTT));
        assertNull(DeviceListActivityTest.row(list, product.topic, ConnectionType.MQTT));
        development.close();
        product.close();
    }
}
