/*
 * Drives six arm panels, each an OchinaiV5Component given arm id 0 to 5 that reports back here.
 * Open, close and init go straight out as short commands. Up, down and auto motion goes through a
 * SteppingMotor that is started on resume and stopped on pause. Motion buttons act on press and
 * stop arms on release, and each batch of setSteppingMode calls is followed by one commit.
 * Incoming "PS" and "PT" messages carry two hex digits per arm and update each panel's state text
 * and ToF bar.
 */
package jp.dradeto.esld.esld_remocon;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class OchinaiV5Fragment extends RemoconFragment implements View.OnClickListener, View.OnTouchListener, OchinaiV5Component.OchinaiV5ComponentListener {

    private OchinaiV5Component[] mComponentTable = new OchinaiV5Component[6];
    /**
     * Field initializers run after the superclass constructor, so this receives whatever
     * mConnection holds once that constructor has run.
     */
    private SteppingMotor mSteppingMotor = new SteppingMotor(mConnection);

    public OchinaiV5Fragment(Connection connection) {
        super(connection);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ochinai5, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mComponentTable[0] = view.findViewById(R.id.component1);
        mComponentTable[1] = view.findViewById(R.id.component2);
        mComponentTable[2] = view.findViewById(R.id.component3);
        mComponentTable[3] = view.findViewById(R.id.component4);
        mComponentTable[4] = view.findViewById(R.id.component5);
        mComponentTable[5] = view.findViewById(R.id.component6);

        // The array position becomes the arm id used in every command and the slot read from
        // incoming messages.
        for (int i = 0; i < mComponentTable.length; i++) {
            mComponentTable[i].setArmID(i);
            mComponentTable[i].setListener(this);
        }

        view.findViewById(R.id.buttonReset).setOnClickListener(this);
        view.findViewById(R.id.buttonUpMaxAll).setOnTouchListener(this);
        view.findViewById(R.id.buttonDownMaxAll).setOnTouchListener(this);
        view.findViewById(R.id.buttonAuto).setOnTouchListener(this);
        view.findViewById(R.id.buttonSpeed).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        mSteppingMotor.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        mSteppingMotor.stop();
    }

    @Override
    public void onClick(View v) {
        // Reset stops all six arms in one commit, whatever their check boxes show.
        if (v.getId() == R.id.buttonReset) {
            mSteppingMotor.setSteppingMode(0, Mode.Stop);
            mSteppingMotor.setSteppingMode(1, Mode.Stop);
            mSteppingMotor.setSteppingMode(2, Mode.Stop);
            mSteppingMotor.setSteppingMode(3, Mode.Stop);
            mSteppingMotor.setSteppingMode(4, Mode.Stop);
            mSteppingMotor.setSteppingMode(5, Mode.Stop);
            mSteppingMotor.commit();
        }

        if (v.getId() == R.id.buttonSpeed) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // A one-element array lets the anonymous listeners update the choice, since captured
            // locals must be effectively final; it starts at 0 on every open.
            final int selected[] = {0};

            builder.setTitle("Stepping motor speed")
                    .setSingleChoiceItems(new CharSequence[]{"250Hz", "500Hz", "1kHz", "2kHz", "3kHz", "4KHz"}, selected[0], new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            selected[0] = which;
                        }
                    }).setNegativeButton("Cancel", null)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Sends the chosen index in decimal, e.g. "1kHz" is index 2 and sends
                            // "PS2"; Cancel sends nothing.
                            mConnection.send(String.format("PS%d", selected[0]));
                        }
                    }).show();
        }
    }

    @Override
    public void onReceive(String msg) {
        // Messages are "P", a kind letter, then two hex digits per arm in table order, with arm i
        // at characters 2+2i and 3+2i. E.g. "PS1110000000E2FF" shows Close, Open, Init, Init,
        // TIMEOUT and I2C ERR.
        if (msg.charAt(0) == 'P') {
            if (msg.charAt(1) == 'S') {
                // A short or non-hex message throws inside the try, so arms before the bad pair
                // are updated and the rest are left as they were.
                try {
                    for (int i = 0; i < mComponentTable.length; i++) {
                        int data = Integer.parseInt(msg.substring(i * 2 + 2, i * 2 + 4), 16);
                        int prev_data = mComponentTable[i].getState();
                        mComponentTable[i].setTextState(data);
                        // The check box is rewritten only when an arm's state changes: ticked for
                        // Close (0x11) and cleared otherwise. A user's tick therefore survives
                        // repeated reports of the same state.
                        if (data != prev_data) {
                            mComponentTable[i].setChecked(data == 0x11);
                        }
                    }
                } catch (Exception e) {
                }
            }

            if (msg.charAt(1) == 'T') {
                try {
                    for (int i = 0; i < mComponentTable.length; i++) {
                        mComponentTable[i].setTextTof(msg.substring(i * 2 + 2, i * 2 + 4));
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Press sets the button's mode on checked arms only. Commit then runs for any pressed view
        // with this listener, even when no arm is checked.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) { //push
            if (v.getId() == R.id.buttonUpMaxAll) {
                for (int i = 0; i < mComponentTable.length; i++) {
                    if (mComponentTable[i].getChecked()) {
                        mSteppingMotor.setSteppingMode(mComponentTable[i].getArmID(), Mode.Up);
                    }
                }
            }
            if (v.getId() == R.id.buttonDownMaxAll) {
                for (int i = 0; i < mComponentTable.length; i++) {
                    if (mComponentTable[i].getChecked()) {
                        mSteppingMotor.setSteppingMode(mComponentTable[i].getArmID(), Mode.Down);
                    }
                }
            }
            if (v.getId() == R.id.buttonAuto) {
                for (int i = 0; i < mComponentTable.length; i++) {
                    if (mComponentTable[i].getChecked()) {
                        mSteppingMotor.setSteppingMode(mComponentTable[i].getArmID(), Mode.Auto);
                    }
                }
            }
            mSteppingMotor.commit();
        }
        // Release stops the arms that are checked at the moment of release.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) { //release
            if (v.getId() == R.id.buttonUpMaxAll || v.getId() == R.id.buttonDownMaxAll || v.getId() == R.id.buttonAuto) {
                for (int i = 0; i < mComponentTable.length; i++) {
                    if (mComponentTable[i].getChecked()) {
                        mSteppingMotor.setSteppingMode(mComponentTable[i].getArmID(), Mode.Stop);
                    }
                }
            }

            mSteppingMotor.commit();
        }
        // Returning false leaves the buttons' normal press handling in place.
        return false;
    }

    @Override
    public void onClick(View v, OchinaiV5Component.OperateType type) {
        String cmd;
        // The arm id goes out in decimal after the two-letter command, e.g. Close on arm 3 sends
        // "PC3".
        int id = ((OchinaiV5Component) v).getArmID();

        switch (type) {
            case Open:
                cmd = "PO";
                break;
            case Close:
                cmd = "PC";
                break;
            case Init:
                cmd = "PI";
                break;
            default:
                return;
        }

        mConnection.send(String.format("%s%d", cmd, id));
    }

    @Override
    public void onTouch(View v, MotionEvent event, OchinaiV5Component.OperateType type) {
        int id = ((OchinaiV5Component) v).getArmID();

        // On press, types other than UpMax and DownMax return before commit. Any release or cancel
        // stops this arm, so motion lasts only while the button is held.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) { //push
            switch (type) {
                case UpMax:
                    mSteppingMotor.setSteppingMode(id, Mode.Up);
                    break;
                case DownMax:
                    mSteppingMotor.setSteppingMode(id, Mode.Down);
                    break;
                default:
                    return;
            }
            mSteppingMotor.commit();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) { //release
            mSteppingMotor.setSteppingMode(id, Mode.Stop);
            mSteppingMotor.commit();
        }
    }
}
