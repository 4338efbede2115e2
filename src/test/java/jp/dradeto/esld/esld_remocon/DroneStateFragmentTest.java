/*
 * Feeds drone state JSON through the broker and checks the formatted text the state screen builds
 * from it, then the numbered log marks the mark button publishes. Drone is the fake device, shared
 * with the other drone tests. It advertises itself on the scan topic so the app can find and open
 * it. Fields missing from a state show as -1, as an empty label or as NaN.
 */
package jp.dradeto.esld.esld_remocon;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class DroneStateFragmentTest {
    /** A DRONE01 on the broker: it announces itself on DSCAN1 and talks JSON on DRONE/1. */
    static class Drone extends Device.Mqtt {
        /**
         * Every Drone uses the topic DRONE/1, which advertise puts in its scan message.
         */
        Drone() throws Exception {
            super("DRONE/1");
        }

        @Override
        void advertise() throws Exception {
            // The scan message names model DRONE01 and the topic to talk on, with develop false.
            String scan = "{\"model\":\"DRONE01\",\"name\":\"x\",\"topic\":\"" + topic + "\",\"develop\":false}";
            client.publish("DSCAN1", scan.getBytes(StandardCharsets.UTF_8), 0, false);
        }
    }

    @Test
    public void showsStateJsonAndSendsNumberedLogMarks() throws Exception {
        Drone drone = new Drone();
        drone.open();
        String state = "{\"counter\":5,\"time\":\"12:00:01\",\"state\":2,"
                + "\"attitude\":{\"pitch\":0.5,\"roll\":0,\"yaw\":-0.5,\"vx\":-10},"
                + "\"gps\":{\"accuracy\":1,\"lat\":34.8805,\"lon\":139.1079},\"rtk\":{\"accuracy\":0,\"lat\":1,\"lon\":2},"
                + "\"localization\":{\"position\":1.5,\"max_speed\":2},"
                + "\"vesc\":[{\"erpm\":1200,\"tacho\":7,\"v_batt\":24.2,\"i_batt\":1.5,\"i_motor\":3.25,\"temp_fet\":40,"
                + "\"duty\":0.35,\"e_dis\":10,\"e_chg\":2},{\"erpm\":-5,\"duty\":-0.1}]}";
        drone.show(state);
        // Worked values: pitch 0.5 rad is 28.6°, shown as 29°, and vx -10 shows as 10.00 m/s and
        // 10 × 3.6 = 36 km/h. Duty 0.35 shows as 35% and i_motor 3.25 rounds to 3.3A. ESC1 lacks
        // tacho and the analog fields, so tacho shows 0 and the rest NaN. The raw JSON ends the
        // text after two blank lines.
        assertEquals("#5\n12:00:01\nstate= 2\npitch:29°, roll:0°, yaw:-29°\n"
                + "10.00[m/s] (36[km/h])\nGPS : acc=1 lat=34.88050 lon=139.10790\nRTK : acc=0 \n"
                + "Localization : pos=1.50000 speed=2.00000\n"
                + "ESC0 :  35% 1200erpm 7 3.3A 40.0℃\nESC0(BATT):24.2V,1.5A  SUM(10.0mWh - 2.0mWh]\n"
                + "ESC1 : -10% -5erpm 0 NaNA NaN℃\nESC1(BATT):NaNV,NaNA  SUM(NaNmWh - NaNmWh]\n\n\n" + state,
                drone.text(R.id.text01));

        // Marks count up from 0, one per tap, and each mark is also shown as a toast.
        drone.tap(R.id.markbutton);
        assertEquals("{\"command\":\"log.setmark\",\"mark\":0}", drone.next());
        assertEquals("mark 0", ShadowToast.getTextOfLatestToast());
        drone.tap(R.id.markbutton);
        assertEquals("{\"command\":\"log.setmark\",\"mark\":1}", drone.next());
        drone.close();
    }

    @Test
    public void missingFieldsShowAsMinusOneAndAShortEscListLeavesItsLineEmpty() throws Exception {
        Drone drone = new Drone();
        drone.open();
        drone.show("{\"vesc\":[{\"erpm\":1}]}");
        // With no counter or state the header shows -1, and GPS, RTK and Localization print only
        // their labels. The ESC1 line stays empty because the list has one entry.
        assertEquals("#-1\n\nstate= -1\nGPS : \nRTK : \nLocalization : \n"
                + "ESC0 :   0% 1erpm 0 NaNA NaN℃\nESC0(BATT):NaNV,NaNA  SUM(NaNmWh - NaNmWh]\nESC1 : \n\n\n"
                + "{\"vesc\":[{\"erpm\":1}]}",
                drone.text(R.id.text01));
        drone.close();
    }
}
