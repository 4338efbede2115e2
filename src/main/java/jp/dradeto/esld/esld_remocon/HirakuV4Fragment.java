/*
 * Remote-control screen that turns button presses and flap slider drags into short text commands
 * sent through the inherited connection, and turns incoming text messages back into state labels.
 * onViewCreated must run first: it registers this fragment as listener for every control and
 * caches the slider and label views in fields that onClick, onProgressChanged and onReceive then
 * use. Outgoing commands are fixed strings except the flap position, which is encoded as two hex
 * digits. Incoming messages start with 'P' and a category letter at index 1 that picks which
 * labels to rewrite.
 */
package jp.dradeto.esld.esld_remocon;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

public class HirakuV4Fragment extends RemoconFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    public HirakuV4Fragment(Connection connection) {
        super(connection);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without attaching to the container, because the fragment framework attaches the
        // returned view itself.
        return inflater.inflate(R.layout.fragment_hiraku_v4, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.buttonCalib).setOnClickListener(this);
        view.findViewById(R.id.buttonFlapOpen).setOnClickListener(this);
        view.findViewById(R.id.buttonFlapClose).setOnClickListener(this);
        // Kept in a field because onClick moves it to its end positions and onProgressChanged
        // reads its value.
        mSeekBarFlap = view.findViewById(R.id.seekBarFlap);
        mSeekBarFlap.setOnSeekBarChangeListener(this);
        view.findViewById(R.id.buttonRecvPushPullAuto).setOnClickListener(this);
        view.findViewById(R.id.buttonRecvPushPullStop).setOnClickListener(this);
        view.findViewById(R.id.buttonRecvPush).setOnClickListener(this);
        view.findViewById(R.id.buttonRecvPull).setOnClickListener(this);
        view.findViewById(R.id.buttonElevPushPullAuto).setOnClickListener(this);
        view.findViewById(R.id.buttonElevPushPullStop).setOnClickListener(this);
        view.findViewById(R.id.buttonElevPush).setOnClickListener(this);
        view.findViewById(R.id.buttonElevPull).setOnClickListener(this);
        view.findViewById(R.id.buttonUnlock1).setOnClickListener(this);
        view.findViewById(R.id.buttonElevMove1).setOnClickListener(this);
        view.findViewById(R.id.buttonUnlock2).setOnClickListener(this);
        view.findViewById(R.id.buttonElevMove2).setOnClickListener(this);
        view.findViewById(R.id.buttonUnlock3).setOnClickListener(this);
        view.findViewById(R.id.buttonElevMove3).setOnClickListener(this);
        view.findViewById(R.id.buttonUnlock4).setOnClickListener(this);
        view.findViewById(R.id.buttonElevMove4).setOnClickListener(this);
        view.findViewById(R.id.buttonElevMoveTop).setOnClickListener(this);
        view.findViewById(R.id.buttonElevStop).setOnClickListener(this);
        view.findViewById(R.id.buttonElevOff).setOnClickListener(this);

        // Cached so onReceive can rewrite labels directly; each label is changed only by the
        // message category that owns it.
        mTextViewFlapState = view.findViewById(R.id.textViewFlapState);
        mTextViewRecvPushPullState = view.findViewById(R.id.textViewRecvPushPullState);
        mTextViewElevPushPullState = view.findViewById(R.id.textViewElevPushPullState);
        mTextViewElevState = view.findViewById(R.id.textViewElevState);
        mTextViewDoorState1 = view.findViewById(R.id.textViewDoorState1);
        mTextViewElevatorFloor1 = view.findViewById(R.id.textViewElevFloor1);
        mTextViewDoorState2 = view.findViewById(R.id.textViewDoorState2);
        mTextViewElevatorFloor2 = view.findViewById(R.id.textViewElevFloor2);
        mTextViewDoorState3 = view.findViewById(R.id.textViewDoorState3);
        mTextViewElevatorFloor3 = view.findViewById(R.id.textViewElevFloor3);
        mTextViewDoorState4 = view.findViewById(R.id.textViewDoorState4);
        mTextViewElevatorFloor4 = view.findViewById(R.id.textViewElevFloor4);
        mTextViewElevatorFloorTop = view.findViewById(R.id.textViewElevFloorTop);
    }

    @Override
    public void onClick(View v) {
        // Each id is tested by its own if rather than else-if; every command sent here is a fixed
        // string.
        int id = v.getId();
        if(id == R.id.buttonCalib) mConnection.send("PC");
        // The slider is moved first, but that change arrives with fromUser false, so
        // onProgressChanged sends nothing and the command is sent here explicitly: 100 written as
        // two hex digits is 64, and 0 is 00.
        if(id == R.id.buttonFlapOpen) {mSeekBarFlap.setProgress(100);mConnection.send("PMF64");}
        if(id == R.id.buttonFlapClose) {mSeekBarFlap.setProgress(0);mConnection.send("PMF00");}
        if(id == R.id.buttonRecvPushPullAuto) mConnection.send("PMR1");
        if(id == R.id.buttonRecvPushPullStop) mConnection.send("PMR0");
        if(id == R.id.buttonRecvPush) mConnection.send("PMR2");
        if(id == R.id.buttonRecvPull) mConnection.send("PMR3");
        if(id == R.id.buttonElevPushPullAuto) mConnection.send("PME1");
        if(id == R.id.buttonElevPushPullStop) mConnection.send("PME0");
        if(id == R.id.buttonElevPush) mConnection.send("PME2");
        if(id == R.id.buttonElevPull) mConnection.send("PME3");
        if(id == R.id.buttonUnlock1) mConnection.send("PMD0");
        if(id == R.id.buttonElevMove1) mConnection.send("PMM0");
        if(id == R.id.buttonUnlock2) mConnection.send("PMD1");
        if(id == R.id.buttonElevMove2) mConnection.send("PMM1");
        if(id == R.id.buttonUnlock3) mConnection.send("PMD2");
        if(id == R.id.buttonElevMove3) mConnection.send("PMM2");
        if(id == R.id.buttonUnlock4) mConnection.send("PMD3");
        if(id == R.id.buttonElevMove4) mConnection.send("PMM3");
        if(id == R.id.buttonElevMoveTop) mConnection.send("PMM4");
        if(id == R.id.buttonElevStop) mConnection.send("PMMS");
        if(id == R.id.buttonElevOff) mConnection.send("PMMF");
    }
     @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Programmatic moves, such as those made by the flap buttons, are ignored here so no
        // second command is sent.
        if(!fromUser) return;
        // Formats the current value as at least two lowercase hex digits, e.g. progress 50 gives
        // PMF32 and progress 10 gives PMF0a.
        mConnection.send(String.format("PMF%02x",mSeekBarFlap.getProgress()));
    }
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    public void onReceive(String data) {
        // Messages not starting with 'P' are dropped; for the F, R, E and M categories a code at
        // index 2 outside the listed values leaves the labels unchanged.
        if(data.charAt(0) != 'P') return;
        if(data.charAt(1) == 'F') {
            if(data.charAt(2) == '0') mTextViewFlapState.setText("Unknown");
            if(data.charAt(2) == '1') mTextViewFlapState.setText("Open");
            if(data.charAt(2) == '2') mTextViewFlapState.setText("Close");
            if(data.charAt(2) == '3') mTextViewFlapState.setText("Move");
        }
        if(data.charAt(1) == 'R') {
            if(data.charAt(2) == '0') mTextViewRecvPushPullState.setText("Unknown");
            if(data.charAt(2) == '1') mTextViewRecvPushPullState.setText("Pull");
            if(data.charAt(2) == '2') mTextViewRecvPushPullState.setText("Push");
            if(data.charAt(2) == '3') mTextViewRecvPushPullState.setText("Move");
        }
        if(data.charAt(1) == 'E') {
            if(data.charAt(2) == '0') mTextViewElevPushPullState.setText("Unknown");
            if(data.charAt(2) == '1') mTextViewElevPushPullState.setText("Pull");
            if(data.charAt(2) == '2') mTextViewElevPushPullState.setText("Push");
            if(data.charAt(2) == '3') mTextViewElevPushPullState.setText("Move");
        }
        if(data.charAt(1) == 'M') {
            if(data.charAt(2) == '0') mTextViewElevState.setText("Unknown");
            // Only Move and Stop carry a position: one hex digit at index 3 for the floor index
            // and four hex digits at indexes 4 to 7 for the pulse count, so such a message has at
            // least eight characters.
            if(data.charAt(2) == '1' || data.charAt(2) == '2'){
                if(data.charAt(2) == '1') mTextViewElevState.setText("Move");
                if(data.charAt(2) == '2') mTextViewElevState.setText("Stop");
                int floor = Integer.parseInt(data.substring(3,4),16);
                int pulse = Integer.parseInt(data.substring(4,8),16);
                // Every floor marker is cleared before one is filled, so at most one floor shows
                // the filled square; e.g. PM210100 gives Stop, floor index 1 and pulse 0x0100 =
                // 256, shown as ■(256) on the second label, while a floor index above 4 leaves all
                // five empty.
                mTextViewElevatorFloor1.setText("□");
                mTextViewElevatorFloor2.setText("□");
                mTextViewElevatorFloor3.setText("□");
                mTextViewElevatorFloor4.setText("□");
                mTextViewElevatorFloorTop.setText("□");
                if(floor == 0) mTextViewElevatorFloor1.setText(String.format("■(%d)",pulse));
                if(floor == 1) mTextViewElevatorFloor2.setText(String.format("■(%d)",pulse));
                if(floor == 2) mTextViewElevatorFloor3.setText(String.format("■(%d)",pulse));
                if(floor == 3) mTextViewElevatorFloor4.setText(String.format("■(%d)",pulse));
                if(floor == 4) mTextViewElevatorFloorTop.setText(String.format("■(%d)",pulse));
            }
        }
        // One flag per door sits at indexes 2 to 5; '0' shows a filled square and any other
        // character an empty one, so all four door labels are rewritten on every such message.
        if(data.charAt(1) == 'D') {
            if(data.charAt(2) == '0') mTextViewDoorState1.setText("■");
            else mTextViewDoorState1.setText("□");
            if(data.charAt(3) == '0') mTextViewDoorState2.setText("■");
            else mTextViewDoorState2.setText("□");
            if(data.charAt(4) == '0') mTextViewDoorState3.setText("■");
            else mTextViewDoorState3.setText("□");
            if(data.charAt(5) == '0') mTextViewDoorState4.setText("■");
            else mTextViewDoorState4.setText("□");
        }
    }
    /**
     * Slider and labels are assigned in onViewCreated and stay null until then.
     */
    SeekBar mSeekBarFlap;
    TextView mTextViewFlapState;
    TextView mTextViewRecvPushPullState;
    TextView mTextViewElevPushPullState;
    TextView mTextViewElevState;
    TextView mTextViewDoorState1;
    TextView mTextViewElevatorFloor1;
    TextView mTextViewDoorState2;
    TextView mTextViewElevatorFloor2;
    TextView mTextViewDoorState3;
    TextView mTextViewElevatorFloor3;
    TextView mTextViewDoorState4;
    TextView mTextViewElevatorFloor4;
    TextView mTextViewElevatorFloorTop;
}
