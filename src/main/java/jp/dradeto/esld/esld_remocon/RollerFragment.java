/*
 * Reads pulse-count messages starting with "PR", parses the hexadecimal count after the prefix and
 * shows the count, a rate, a total distance and a speed in four text views. The rate comes from
 * the difference to the previous message's count, held in prev_pulse_count.
 */
package jp.dradeto.esld.esld_remocon;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RollerFragment extends RemoconFragment {
    private final int perimeter = 176;
    private long prev_pulse_count = 0;

    private TextView mTextViewRoller1 = null;
    private TextView mTextViewRoller2 = null;
    private TextView mTextViewRoller3 = null;
    private TextView mTextViewRoller4 = null;

    public RollerFragment(Connection connection) {
        super(connection);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_roller, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        mTextViewRoller1 = v.findViewById(R.id.textRoller1);
        mTextViewRoller2 = v.findViewById(R.id.textRoller2);
        mTextViewRoller3 = v.findViewById(R.id.textRoller3);
        mTextViewRoller4 = v.findViewById(R.id.textRoller4);
    }

    @Override
    public void onReceive(String data) {
        // パルスデータ
        String regex = "^PR";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(data);
        // find with "^PR" accepts only text that begins with PR; anything else is dropped before
        // any field changes.
        if (!matcher.find()) return;

        // Example: "PR1F4" gives 500.
        long pulse_count = Long.parseLong(data.substring(2), 16);
        mTextViewRoller1.setText("パルスカウント：" + String.valueOf(pulse_count));

        // Integer arithmetic: a difference of 400 gives 400*300/2000 = 60. prev_pulse_count starts
        // at 0, so the first message counts every pulse so far.
        long rpm  = (pulse_count - prev_pulse_count) * 60 * 5 / 2000; // rpm
        mTextViewRoller2.setText("回転速度：" + String.valueOf(rpm) + " [rpm]");

        // Division comes before multiplication, dropping partial 2000-pulse units: 3999 gives
        // 1*176 = 176, shown as 0 after the /1000.
        long total_distance = pulse_count / 2000 * perimeter;
        mTextViewRoller3.setText("距離：" + String.valueOf(total_distance/1000) + " [m]");

        long distance_in_a_minute = rpm * perimeter;
        // With rpm 1000, 176000 becomes 60*176000/1000000 = 10; a falling count gives a negative
        // rpm, made positive below.
        long speed = 60 * distance_in_a_minute / 1000000;
        if (speed < 0L) speed *= -1L;
        mTextViewRoller4.setText("速度：" +  String.valueOf(speed) + " [km/h]");

        prev_pulse_count = pulse_count;
    }
}
