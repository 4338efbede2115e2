package jp.dradeto.esld.esld_remocon;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Remote-control screen that turns button taps into short text commands sent through mConnection,
 * with the volume taken from a seek bar at the moment of each tap.
 */
public class DFPlayerFragment extends RemoconFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, View.OnTouchListener {
    /**
     * Stays null until onViewCreated finds the bar; onClick reads it on every track button, so it
     * relies on the view having been created first.
     */
    private SeekBar mSeekBarVolume = null;
    private TextView mTextViewVolume = null;
    private final TextView[] _textViewStageNow = new TextView[9];
    private final ArrayList<Integer> _pressingList = new ArrayList<>();

    public DFPlayerFragment(Connection c) {
        super(c);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_dfplayer, container, false);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // All twenty-one buttons share this fragment as their listener, so onClick tells them
        // apart by view id.
        view.findViewById(R.id.buttonStop).setOnClickListener(this);
        view.findViewById(R.id.buttonSingleTrack01).setOnClickListener(this);
        view.findViewById(R.id.buttonSingleTrack02).setOnClickListener(this);
        view.findViewById(R.id.buttonSingleTrack03).setOnClickListener(this);
        view.findViewById(R.id.buttonSingleTrack04).setOnClickListener(this);
        view.findViewById(R.id.buttonSingleTrack05).setOnClickListener(this);
        view.findViewById(R.id.buttonSingleTrack06).setOnClickListener(this);
        view.findViewById(R.id.buttonSingleTrack07).setOnClickListener(this);
        view.findViewById(R.id.buttonSingleTrack08).setOnClickListener(this);
        view.findViewById(R.id.buttonSingleTrack09).setOnClickListener(this);
        view.findViewById(R.id.buttonSingleTrack10).setOnClickListener(this);
        view.findViewById(R.id.buttonLoopTrack01).setOnClickListener(this);
        view.findViewById(R.id.buttonLoopTrack02).setOnClickListener(this);
        view.findViewById(R.id.buttonLoopTrack03).setOnClickListener(this);
        view.findViewById(R.id.buttonLoopTrack04).setOnClickListener(this);
        view.findViewById(R.id.buttonLoopTrack05).setOnClickListener(this);
        view.findViewById(R.id.buttonLoopTrack06).setOnClickListener(this);
        view.findViewById(R.id.buttonLoopTrack07).setOnClickListener(this);
        view.findViewById(R.id.buttonLoopTrack08).setOnClickListener(this);
        view.findViewById(R.id.buttonLoopTrack09).setOnClickListener(this);
        view.findViewById(R.id.buttonLoopTrack10).setOnClickListener(this);

        mSeekBarVolume = view.findViewById(R.id.seekbarVolume);
        // Only the label is updated on change; nothing is sent until a track button is pressed.
        mSeekBarVolume.setOnSeekBarChangeListener(this);
        mTextViewVolume = view.findViewById(R.id.textViewVolume);
    }

    /**
     * Incoming messages are ignored; this screen only sends.
     */
    public void onReceive(String message) {
    }

    public void onClick(View v) {
        final int id = v.getId();
        if(id == R.id.buttonStop) {
            // Stop is the only command with a fixed text and no volume byte.
            mConnection.send("ST01");
        }
        else if(id == R.id.buttonSingleTrack01) {
            // Single-track commands are "SP", a two-digit hex track index (00 to 09 for buttons 01
            // to 10), then the volume as uppercase hex padded to two digits. For example, progress
            // 100 gives "SP0064". Math.round gets the int progress widened to float and returns it
            // as the same whole number. A progress above 255 would print three hex digits and make
            // the message longer.
            mConnection.send(String.format("SP00%02X", Math.round(mSeekBarVolume.getProgress())));
        }
        else if(id == R.id.buttonSingleTrack02) {
            mConnection.send(String.format("SP01%02X", Math.round(mSeekBarVolume.getProgress())));
        }
        else if(id == R.id.buttonSingleTrack03) {
            mConnection.send(String.format("SP02%02X", Math.round(mSeekBarVolume.getProgress())));
        }
        else if(id == R.id.buttonSingleTrack04) {
            mConnection.send(String.format("SP03%02X", Math.round(mSeekBarVolume.getProgress())));
        }
        else if(id == R.id.buttonSingleTrack05) {
            mConnection.send(String.format("SP04%02X", Math.round(mSeekBarVolume.getProgress())));
        }
        else if(id == R.id.buttonSingleTrack06) {
            mConnection.send(String.format("SP05%02X", Math.round(mSeekBarVolume.getProgress())));
        }
        else if(id == R.id.buttonSingleTrack07) {
            mConnection.send(String.format("SP06%02X", Math.round(mSeekBarVolume.getProgress())));
        }
        else if(id == R.id.buttonSingleTrack08) {
            mConnection.send(String.format("SP07%02X", Math.round(mSeekBarVolume.getProgress())));
        }
        else if(id == R.id.buttonSingleTrack09) {
            mConnection.send(String.format("SP08%02X", Math.round(mSeekBarVolume.getProgress())));
        }
        else if(id == R.id.buttonSingleTrack10) {
            mConnection.send(String.format("SP09%02X", Math.round(mSeekBarVolume.getProgress())));
        }
        else if(id == R.id.buttonLoopTrack01) {
            // Loop commands use "LP" and continue the index from 0A to 13 (10 to 19), so no loop
            // track shares an index with a single track. For example, Loop 03 at progress 30 sends
            // "LP0C1E".
            mConnection.send(String.format("LP0A%02X", Math.round(mSeekBarVolume.getProgress())));
        }
        else if(id == R.id.buttonLoopTrack02) {
            mConnection.send(String.format("LP0B%02X", Math.round(mSeekBarVolume.getProgress())));
        }
        else if(id == R.id.buttonLoopTrack03) {
            mConnection.send(String.format("LP0C%02X", Math.round(mSeekBarVolume.getProgress())));
        }
        else if(id == R.id.buttonLoopTrack04) {
            mConnection.send(String.format("LP0D%02X", Math.round(mSeekBarVolume.getProgress())));
        }
        else if(id == R.id.buttonLoopTrack05) {
            mConnection.send(String.format("LP0E%02X", Math.round(mSeekBarVolume.getProgress())));
        }
        else if(id == R.id.buttonLoopTrack06) {
            mConnection.send(String.format("LP0F%02X", Math.round(mSeekBarVolume.getProgress())));
        }
        else if(id == R.id.buttonLoopTrack07) {
            mConnection.send(String.format("LP10%02X", Math.round(mSeekBarVolume.getProgress())));
        }
        else if(id == R.id.buttonLoopTrack08) {
            mConnection.send(String.format("LP11%02X", Math.round(mSeekBarVolume.getProgress())));
        }
        else if(id == R.id.buttonLoopTrack09) {
            mConnection.send(String.format("LP12%02X", Math.round(mSeekBarVolume.getProgress())));
        }
        else if(id == R.id.buttonLoopTrack10) {
            mConnection.send(String.format("LP13%02X", Math.round(mSeekBarVolume.getProgress())));
        }
    }

    /**
     * Empty because the volume is read when a track button is tapped, not when dragging starts or
     * stops.
     */
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromTouch) {
        final int id = seekBar.getId();
        // Uses the same %02X format as the commands, so the label shows exactly the volume digits
        // that will be sent. For example, progress 255 shows "FF" and progress 5 shows "05".
        String str = String.format("%02X", progress);
        // The id check keeps other seek bars that might share this listener from overwriting the
        // volume label.
        if(id == R.id.seekbarVolume) {
            mTextViewVolume.setText(str);
        }
    }

    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the touch unconsumed, so the view's normal click handling still
        // runs.
        return false;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
        default:
        }
        // Returning true for every item reports it as handled, so no other handler receives any
        // menu selection.
        return true;
    }


    private void ChangeSelect() {
    }
}
