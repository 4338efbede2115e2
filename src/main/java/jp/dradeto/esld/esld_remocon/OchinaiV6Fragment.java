/*
 * Remote-control page for six arms that sends text commands over the shared connection and drives
 * their stepping motors through one SteppingMotor. Each arm is an OchinaiV6Component whose index
 * in the table is its arm ID, and the fragment is every component's listener. Per-arm and group
 * buttons first set stepping modes and then call commit once. Incoming "P" messages are split into
 * six two-digit hex fields that update the matching components. The motor helper is started in
 * onResume and stopped in onPause, so motor commands only take effect while the page is active.
 */
package jp.dradeto.esld.esld_remocon;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class OchinaiV6Fragment extends RemoconFragment
        implements View.OnClickListener, View.OnTouchListener, OchinaiV6Component.OchinaiV6ComponentListener {

    /**
     * Index i holds the component given arm ID i in onViewCreated, and the receive loops rely on
     * this order.
     */
    private OchinaiV6Component[] mComponentTable = new OchinaiV6Component[6];
    /**
     * Field initialisers run after the RemoconFragment constructor, so this sees whatever
     * mConnection that constructor leaves.
     */
    private SteppingMotor mSteppingMotor = new SteppingMotor(mConnection);

    public OchinaiV6Fragment(Connection connection) {
        super(connection);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ochinai6, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Component IDs 1 to 6 map to arm IDs 0 to 5. All six must exist in the layout, or the
        // loop below fails on null.
        mComponentTable[0] = view.findViewById(R.id.component1);
        mComponentTable[1] = view.findViewById(R.id.component2);
        mComponentTable[2] = view.findViewById(R.id.component3);
        mComponentTable[3] = view.findViewById(R.id.component4);
        mComponentTable[4] = view.findViewById(R.id.component5);
        mComponentTable[5] = view.findViewById(R.id.component6);

        // Set ArmID and listener
        for(int i = 0; i < mComponentTable.length; i++) {
            mComponentTable[i].setArmID(i);
            mComponentTable[i].setListener(this);
        }

        view.findViewById(R.id.buttonAllStop).setOnClickListener(this);
        view.findViewById(R.id.buttonUpMaxAll).setOnTouchListener(this);
        view.findViewById(R.id.buttonDownMaxAll).setOnTouchListener(this);
        view.findViewById(R.id.buttonAutoUpside).setOnTouchListener(this);

        view.findViewById(R.id.buttonSpeed).setOnClickListener(new View.OnClickListener() {
            // A one-element array lets the inner dialog listeners change the choice, which is kept
            // across dialog openings as the preselected item.
            int[] select = {0};
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(getActivity())
                        .setTitle("Stepping motor speed")
                        .setSingleChoiceItems(new CharSequence[] {"250Hz", "500Hz", "1kHz", "2kHz", "3kHz", "4KHz"}, select[0], new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                select[0] = which;
                            }
                        })
                        .setNegativeButton("Cancel", null)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Sends the list index, not the label. For example, choosing
                                // "1kHz" sends "PS2".
                                mConnection.send(String.format("PS%d", select[0]));
                            }
                        })
                        .show();
            }
        });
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
        if(v.getId() == R.id.buttonAllStop) {
            // Every arm is set to Stop and sent "PI<n>". A single commit then follows, after all
            // six modes are set.
            for(int i=0; i<6; i++) {
                mSteppingMotor.setSteppingMode(i, Mode.Stop);
                mConnection.send(String.format("PI%d", i));
            }
            mSteppingMotor.commit();
        }
    }

    @Override
    public void onReceive(String msg) {
        // Each message is "P", a type letter, then six two-digit hex fields. Field i is at
        // characters 2+2i to 3+2i, so field 0 is "PS11…" → 0x11.
        if(msg.charAt(0) == 'P') {
            if(msg.charAt(1) == 'S') {
                // get state
                try {
                    for(int i=0; i<mComponentTable.length; i++) {
                        // A short or non-hex message throws here. It is silently ignored, leaving
                        // earlier arms updated and later ones unchanged.
                        int data = Integer.parseInt(msg.substring(i*2+2, i*2+2+2), 16);
                        int prev_data = mComponentTable[i].getState();
                        mComponentTable[i].setTextState(data);
                        // The checkbox only follows state changes, so the user can still toggle it
                        // between updates. It becomes checked when the state becomes 0x11
                        // ("Close") and unchecked on any other change.
                        if(data != prev_data) {
                            mComponentTable[i].setChecked(data == 0x11);    // check box close
                        }
                    }
                } catch (Exception e) {
                }
            }
            if(msg.charAt(1) == 'T') {
                // get tof
                try {
                    for(int i=0; i<mComponentTable.length; i++) {
                        mComponentTable[i].setTextTof(msg.substring(i*2+2, i*2+2+2));
                    }
                } catch (Exception e) {
                }
            }
            if(msg.charAt(1) == 'W') {
                // get switch detect and motor error
                try {
                    for(int i=0; i<mComponentTable.length; i++) {
                        int data = Integer.parseInt(msg.substring(i*2+2, i*2+2+2), 16);
                        boolean up = ((data & 0x02) != 0);  // tile detect up side
                        boolean down = ((data & 0x01) != 0);// tile detect down side
                        // For example, "A3" gives up=true (bit 1), down=true (bit 0) and error 0xA
                        // from the high nibble.
                        byte step_err = (byte)((data & 0xf0) >> 4);
                        mComponentTable[i].setStepError(step_err);
                        mComponentTable[i].setSwitchDetect(up, down);
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    // Touch Event
    @Override
    public boolean onTouch(final View v, MotionEvent event) {
        // On press, only checked arms get the button's mode. The ID checks are exclusive, so one
        // commit sends the result of exactly one group.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // UP,DOWN,AUTOのsetSteppingModeがすべて合った後でcommitを呼んでほしい
            if (v.getId() == R.id.buttonUpMaxAll) {
                for (int i = 0; i < mComponentTable.length; i++) {
                    if (mComponentTable[i].getChecked()){
                        mSteppingMotor.setSteppingMode(mComponentTable[i].getArmID(), Mode.Up);
                    }
                }
            }
            if (v.getId() == R.id.buttonDownMaxAll) {
                for (int i = 0; i < mComponentTable.length; i++) {
                    if (mComponentTable[i].getChecked()){
                        mSteppingMotor.setSteppingMode(mComponentTable[i].getArmID(), Mode.Down);
                    }
                }
            }
            if (v.getId() == R.id.buttonAutoUpside) {
                for (int i = 0; i < mComponentTable.length; i++) {
                    if (mComponentTable[i].getChecked()){
                        mSteppingMotor.setSteppingMode(mComponentTable[i].getArmID(), Mode.Auto);
                    }
                }
            }
            mSteppingMotor.commit();
        }
        if(event.getActionMasked() == MotionEvent.ACTION_UP) {
            // On release of any group button, all six arms are set to Stop, not only the checked
            // ones.
            if (v.getId() == R.id.buttonUpMaxAll || v.getId() == R.id.buttonDownMaxAll || v.getId() == R.id.buttonAutoUpside) {
                for (int i = 0; i < mComponentTable.length; i++) {
                    mSteppingMotor.setSteppingMode((mComponentTable[i].getArmID()), Mode.Stop);
                }
            }
            // Commit runs on every release that reaches this listener, even when no mode was
            // changed.
            mSteppingMotor.commit();
        }

        // Returning false lets the button's own touch handling continue.
        return false;
    }

    @Override
    public void onClick(View v, OchinaiV6Component.OperateType type) {
        // v is always the component itself, as passed by OchinaiV6Component, so the cast holds.
        // The command becomes e.g. "PO3" for Open on arm 3.
        int id = ((OchinaiV6Component) v).getArmID();
        String cmd;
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
                // UpMax and DownMax arrive only through onTouch; here they send nothing.
                return;
        }
        mConnection.send(String.format("%s%d", cmd, id));
    }

    @Override
    public void onTouch(View v, MotionEvent event, OchinaiV6Component.OperateType type) {
        int id = ((OchinaiV6Component) v).getArmID();
        // Press starts the arm's motor and release or cancel stops it. Each case is committed at
        // once, so the motor runs only while the button is held.
        if(event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            switch(type) {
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
        } else if(event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            mSteppingMotor.setSteppingMode(id, Mode.Stop);
            mSteppingMotor.commit();
        }
    }
}
