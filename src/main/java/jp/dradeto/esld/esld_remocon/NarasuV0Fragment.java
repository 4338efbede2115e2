/*
 * Sends track playback, stop and loop-mode commands over mConnection from sixteen track buttons, a
 * stop button, a loop checkbox and a volume seek bar. onViewCreated registers the listeners and
 * builds mTrackinfo, which ties each track button's ID to a folder and track code. onClick looks
 * the clicked ID up there and builds a command from the loop flag, those codes and the seek bar
 * position. Toggling the checkbox or moving the slider only changes this local state; nothing is
 * sent until a button is clicked.
 */
package jp.dradeto.esld.esld_remocon;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;

public class NarasuV0Fragment extends RemoconFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, View.OnTouchListener {

    private SeekBar mSeekBarVolume = null;
    private TextView mTextViewVolume = null;
    /**
     * Starts true, so track commands use the "LP" prefix until the loop checkbox is first clicked;
     * only that click changes it.
     */
    private boolean mIsLoop = true;
    private final TextView[] _textViewStageNow = new TextView[9];
    private final ArrayList<Integer> _pressingList = new ArrayList<Integer>();
    /**
     * Filled at the end of onViewCreated; onClick searches it in order for the clicked button's
     * ID.
     */
    private TrackInfo[] mTrackinfo;

    /**
     * Pairs one button ID with the two-digit folder and track codes that onClick puts into its
     * command.
     */
    private class TrackInfo {
        private int buttonid;
        private String folder_num;
        private String track_num;

        public TrackInfo(int button, String folder, String tk_num) {
            buttonid = button;
            folder_num = folder;
            track_num = tk_num;
        }

        public int getid() {
            return buttonid;
        }

        public String getFolder() {
            return folder_num;
        }

        public String getTrack_num() {
            return track_num;
        }
    }

    public NarasuV0Fragment(Connection connection) {
        super(connection);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_narasu_v0, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.narasuv0_buttonStop).setOnClickListener(this);
        view.findViewById(R.id.narasuv0_buttonLoop).setOnClickListener(this);

        view.findViewById(R.id.buttonPubTrack01).setOnClickListener(this);
        view.findViewById(R.id.buttonPubTrack02).setOnClickListener(this);
        view.findViewById(R.id.buttonPubTrack03).setOnClickListener(this);
        view.findViewById(R.id.buttonPubTrack04).setOnClickListener(this);
        view.findViewById(R.id.buttonNoticeTrack01).setOnClickListener(this);
        view.findViewById(R.id.buttonNoticeTrack02).setOnClickListener(this);
        view.findViewById(R.id.buttonNoticeTrack03).setOnClickListener(this);
        view.findViewById(R.id.buttonNoticeTrack04).setOnClickListener(this);
        view.findViewById(R.id.buttonEmgTrack01).setOnClickListener(this);
        view.findViewById(R.id.buttonEmgTrack02).setOnClickListener(this);
        view.findViewById(R.id.buttonEmgTrack03).setOnClickListener(this);
        view.findViewById(R.id.buttonEmgTrack04).setOnClickListener(this);
        view.findViewById(R.id.buttonDevPubTrack01).setOnClickListener(this);
        view.findViewById(R.id.buttonDevPubTrack02).setOnClickListener(this);
        view.findViewById(R.id.buttonDevPubTrack03).setOnClickListener(this);
        view.findViewById(R.id.buttonDevPubTrack04).setOnClickListener(this);

        mSeekBarVolume = view.findViewById(R.id.narasuv0_seekbarVolume);
        mSeekBarVolume.setOnSeekBarChangeListener(this);

        mTextViewVolume = view.findViewById(R.id.narasuv0_textViewVolume);


        // Folders 04 to 07 go to the Pub, Notice, Emg and DevPub rows, and tracks 00 to 03 go to
        // the four buttons of each row. getId() on a found view returns the same R.id value that
        // onClick receives.
        mTrackinfo = new TrackInfo[]{
                new TrackInfo(view.findViewById(R.id.buttonPubTrack01).getId(), "04", "00"),
                new TrackInfo(view.findViewById(R.id.buttonPubTrack02).getId(), "04", "01"),
                new TrackInfo(view.findViewById(R.id.buttonPubTrack03).getId(), "04", "02"),
                new TrackInfo(view.findViewById(R.id.buttonPubTrack04).getId(), "04", "03"),
                new TrackInfo(view.findViewById(R.id.buttonNoticeTrack01).getId(), "05", "00"),
                new TrackInfo(view.findViewById(R.id.buttonNoticeTrack02).getId(), "05", "01"),
                new TrackInfo(view.findViewById(R.id.buttonNoticeTrack03).getId(), "05", "02"),
                new TrackInfo(view.findViewById(R.id.buttonNoticeTrack04).getId(), "05", "03"),
                new TrackInfo(view.findViewById(R.id.buttonEmgTrack01).getId(), "06", "00"),
                new TrackInfo(view.findViewById(R.id.buttonEmgTrack02).getId(), "06", "01"),
                new TrackInfo(view.findViewById(R.id.buttonEmgTrack03).getId(), "06", "02"),
                new TrackInfo(view.findViewById(R.id.buttonEmgTrack04).getId(), "06", "03"),
                new TrackInfo(view.findViewById(R.id.buttonDevPubTrack01).getId(), "07", "00"),
                new TrackInfo(view.findViewById(R.id.buttonDevPubTrack02).getId(), "07", "01"),
                new TrackInfo(view.findViewById(R.id.buttonDevPubTrack03).getId(), "07", "02"),
                new TrackInfo(view.findViewById(R.id.buttonDevPubTrack04).getId(), "07", "03"),
        };
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The prefix is chosen from mIsLoop as it stood before this click, so clicking the
        // checkbox changes the flag only for later clicks.
        String type = "";
        if (mIsLoop) {
            type = "LP";
        } else {
            type = "SP";
        }


        if (id == R.id.narasuv0_buttonStop) {
            // Stop sends a fixed string, whatever the loop mode and volume.
            mConnection.send("ST01");
        } else if (id == R.id.narasuv0_buttonLoop) {
            // The cast assumes the loop control is a CheckBox; any other view type would throw
            // ClassCastException.
            mIsLoop = ((CheckBox) view).isChecked();
        } else {
            // The first entry with a matching ID wins, and an unknown ID sends nothing.
            for (int i = 0; i < mTrackinfo.length; i++) {
                if (mTrackinfo[i].getid() == id) {
                    // The command is prefix, folder, track, then the progress in uppercase hex
                    // padded to two digits. For example, loop on, buttonPubTrack02 and progress 26
                    // give "LP04011A". Progress above 255 would yield three hex digits.
                    mConnection.send(String.format("%s%s%s%02X", type, mTrackinfo[i].getFolder(), mTrackinfo[i].getTrack_num(), Math.round(mSeekBarVolume.getProgress())));
                    break;
                }
            }
        }



    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        // Returning false leaves the event unconsumed, so the view's own handling still runs.
        return false;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        int id = seekBar.getId();
        String volume = "";
        // Uses the same hex format as the track command, so the label shows the volume byte the
        // next track click will send; for example, progress 200 shows "C8", for user and
        // programmatic changes alike.
        volume = String.format("%02X", i);

        if (id == R.id.narasuv0_seekbarVolume) {
            mTextViewVolume.setText(volume);
        }


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        // Returning true reports every menu item as handled without acting on it.
        return true;
    }

    @Override
    public void onReceive(String message) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // do nothing!!
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
