/*
 * Remote-control screen for six arms, each shown by an OchinaiV6_5Component whose index in
 * mComponentTable equals its arm ID. There are two ways to drive an arm. Stepping-motor moves are
 * staged per arm with mSteppingMotor.setSteppingMode and then applied by one commit call. Simple
 * commands go straight to mConnection as text such as "PO2". Held buttons stage a mode on
 * ACTION_DOWN and stage Stop on release. Incoming "P" messages are parsed as fixed-width hex
 * fields, one per arm, to refresh the components. mSteppingMotor is started in onResume and
 * stopped in onPause.
 */
package jp.dradeto.esld.esld_remocon;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class OchinaiV6_5Fragment extends RemoconFragment implements View.OnClickListener, View.OnTouchListener, OchinaiV6_5Component.OchinaiV6_5ComponentListener {
    /**
     * Filled in onViewCreated; every later handler reaches an arm through its slot here.
     */
    private OchinaiV6_5Component[] mComponentTable = new OchinaiV6_5Component[6];
    /**
     * Instance field initializers run after the RemoconFragment constructor returns, so this sees
     * the mConnection that constructor leaves.
     */
    private SteppingMotor mSteppingMotor = new SteppingMotor(mConnection);

    public OchinaiV6_5Fragment(Connection connection) {
        super(connection);
    }

    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ochinai6_5, container, false);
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

        // Giving each component its array index as arm ID lets the listener callbacks map a view
        // back to a slot and to the arm number used in commands.
        for (int i = 0; i < mComponentTable.length; i++) {
            mComponentTable[i].setArmID(i);
            mComponentTable[i].setListener(this);
        }

        view.findViewById(R.id.buttonUpMaxAll).setOnTouchListener(this);
        view.findViewById(R.id.buttonDownMaxAll).setOnTouchListener(this);
        view.findViewById(R.id.buttonAutoTof).setOnTouchListener(this);
        view.findViewById(R.id.buttonAutoStep).setOnTouchListener(this);
        view.findViewById(R.id.buttonAutoWaveAll).setOnTouchListener(this);
        view.findViewById(R.id.buttonAllStop).setOnClickListener(this);
        view.findViewById(R.id.buttonSpeed).setOnClickListener(new View.OnClickListener() {

            // A one-element array lets the inner listeners change the value they capture. Item
            // taps write it at once, so even after Cancel the next dialog opens on the last tapped
            // entry, though nothing is sent.
            int[] selected = {0};
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(getActivity())
                        .setTitle("Stepping motor speed")
                        .setSingleChoiceItems(
                                // データ
                                new CharSequence[]{"250Hz", "500Hz", "1kHz", "2kHz", "3kHz", "4KHz"},
                                // 初期に選択されているアイテムのインデックス ラジオボタンの初期選択を無くしたい場合は-1を指定
                                selected[0],
                                // リスナー
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        selected[0] = which;
                                    }
                                }
                        )
                        .setNegativeButton("Cancel", null)
                        .setPositiveButton(
                                "OK",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Sends the list index, not the label: choosing "2kHz"
                                        // (index 3) sends "PS3".
                                        mConnection.send(String.format("PS%d", selected[0]));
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
    public void onClick(View view) {
        // Stages Stop for all six arms and sends "PI" plus the arm number for each, the same text
        // the Init operation sends from onClick(View, OperateType). One commit then applies all
        // six staged modes together.
        if (view.getId() == R.id.buttonAllStop) {
            for (int i = 0; i < 6; i++) {
                mSteppingMotor.setSteppingMode(i, Mode.Stop);
                mConnection.send(String.format("PI%d", i));
            }
            mSteppingMotor.commit();

        }

    }


    @Override
    public void onReceive(String str) {
        // Dispatches on the second character. Each branch reads two characters per field, starting
        // at index 2.
        if (str.charAt(0) == 'P') {
            if (str.charAt(1) == 'S') {
                // 開閉状態取得
                // A short or non-hex payload ends the loop. Arms already updated keep their new
                // values and later arms keep their old ones.
                try {
                    for (int i = 0; i < mComponentTable.length; i++) {
                        // Example: "PS11..." gives arm 0 a state of 0x11.
                        int data = Integer.parseInt(str.substring(2 + i * 2, 4 + i * 2), 16);
                        int prev_data = mComponentTable[i].getState();

                        mComponentTable[i].setTextState(data);
                        if (data != prev_data) {
                            // The checkbox is rewritten only when the reported value differs from
                            // getState(), read before setTextState. Repeated identical reports
                            // therefore leave a checkbox the user has changed alone. A change to
                            // 0x11 checks it and any other change unchecks it.
                            mComponentTable[i].setChecked(data == 0x11);
                        }
                    }
                } catch (Exception e) {
                }
            }
            // The same short-payload rule as "PS" applies. The two characters go to the component
            // as raw text, without hex parsing.
            if (str.charAt(1) == 'T') {
                // TOF値取得
                try {
                    for (int i = 0; i < mComponentTable.length; i++) {
                        mComponentTable[i].setTextTof(str.substring(2 + i * 2, 4 + i * 2));
                    }
                } catch (Exception e) {
                }
            }
            if (str.charAt(1) == 'W') {
                // 波センサ状況
                try {
                    for (int i = 0; i < mComponentTable.length; i++) {
                        int data = Integer.parseInt(str.substring(2 + i * 2, 4 + i * 2), 16);
                        // Bits 5 and 4 are the two switch flags, bit 3 is wave detect, bit 2 is
                        // step position state and bits 1-0 are the error code. Example: "2D"
                        // (0b101101) gives switches (true, false), wave true, position true and
                        // error 1.
                        mComponentTable[i].setSwitchDetect(((data >> 5) & 1) != 0, ((data >> 4) & 1) != 0);
                        mComponentTable[i].setWaveDetect(((data >> 3) & 1) != 0);
                        mComponentTable[i].setStepPosState(((data >> 2) & 1) != 0);
                        byte step_err = (byte) (data & 3);
                        mComponentTable[i].setStepError(step_err);
                    }
                } catch (Exception e) {
                }
            }

            if (str.charAt(1) == 'P') {
                // stepping motor positions: '0' carries arms 0-2, '1' carries arms 3-5
                if (str.charAt(2) == '0') {
                    // Four characters per arm, from index 3. The try sits inside the loop, so a
                    // short message stops at the first missing field and earlier arms keep their
                    // update.
                    for (int i = 0; i < 3; i++) {
                        try {
                            Log.d("step pos", str);
                            mComponentTable[i].setStepPos(str.substring(3 + 4 * i, 7 + 4 * i));
                        } catch (Exception e) {
                            break;
                        }
                    }
                } else if (str.charAt(2) == '1') {
                    for (int i = 3; i < 6; i++) {
                        try {
                            mComponentTable[i].setStepPos(str.substring(3 + 4 * (i - 3), 7 + 4 * (i - 3)));
                        } catch (Exception e) {
                            break;
                        }
                    }
                }
            }
        }
    }


    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Only the five bulk buttons are registered here. On press, every checked arm gets the
        // button's mode and a single commit follows, even if no arm is checked.
        if (motionEvent.getActionMasked() == MotionEvent.ACTION_DOWN) {
            if (view.getId() == R.id.buttonUpMaxAll) {
                for (int i = 0; i < mComponentTable.length; i++) {
                    if (mComponentTable[i].getChecked()) {
                        mSteppingMotor.setSteppingMode(mComponentTable[i].getArmID(), Mode.Up);
                    }
                }
            }
            if (view.getId() == R.id.buttonDownMaxAll) {
                for (int i = 0; i < mComponentTable.length; i++) {
                    if (mComponentTable[i].getChecked()) {
                        mSteppingMotor.setSteppingMode(mComponentTable[i].getArmID(), Mode.Down);
                    }
                }
            }
            if (view.getId() == R.id.buttonAutoTof) {
                for (int i = 0; i < mComponentTable.length; i++) {
                    if (mComponentTable[i].getChecked()) {
                        mSteppingMotor.setSteppingMode(mComponentTable[i].getArmID(), Mode.Auto);
                    }
                }
            }
            if (view.getId() == R.id.buttonAutoStep) {
                for (int i = 0; i < mComponentTable.length; i++) {
                    if (mComponentTable[i].getChecked()) {
                        mSteppingMotor.setSteppingMode(mComponentTable[i].getArmID(), Mode.AutoStep);
                    }
                }
            }
            if (view.getId() == R.id.buttonAutoWaveAll) {
                for (int i = 0; i < mComponentTable.length; i++) {
                    if (mComponentTable[i].getChecked()) {
                        mSteppingMotor.setSteppingMode(mComponentTable[i].getArmID(), Mode.AutoWave);
                    }
                }
            }
            mSteppingMotor.commit();
        }

        // Release stages Stop for all six arms, checked or not. The commit on the next line runs
        // for any ACTION_UP.
        if (motionEvent.getActionMasked() == MotionEvent.ACTION_UP) {
            if (view.getId() == R.id.buttonUpMaxAll ||
                view.getId() == R.id.buttonDownMaxAll ||
                view.getId() == R.id.buttonAutoTof ||
                view.getId() == R.id.buttonAutoStep ||
                view.getId() == R.id.buttonAutoWaveAll) {
                for (int i = 0; i < mComponentTable.length; i++) {
                    mSteppingMotor.setSteppingMode(mComponentTable[i].getArmID(), Mode.Stop);
                }
            }
            mSteppingMotor.commit();
        }
        // Returning false leaves the event unconsumed, so the button still handles it itself.
        return false;
    }


    @Override
    public void onClick(View view, OchinaiV6_5Component.OperateType operateType) {
        // Open, Close and Init become "PO", "PC" and "PI" plus the arm ID, for example "PC4" for
        // arm 4. Any other operation type sends nothing.
        int armId = ((OchinaiV6_5Component) view).getArmID();
        String command;
        switch (operateType) {
            case Open:
                command = "PO";
                break;
            case Close:
                command = "PC";
                break;
            case Init:
                command = "PI";
                break;
            default:
                return;
        }

        mConnection.send(String.format("%s%d", command, armId));
    }

    @Override
    public void onTouch(View view, MotionEvent motionEvent, OchinaiV6_5Component.OperateType operateType) {
        int armId = ((OchinaiV6_5Component) view).getArmID();
        if (motionEvent.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Only UpMax, DownMax and AutoWave start a hold. Other types return before commit.
            switch (operateType) {
                case UpMax:
                    mSteppingMotor.setSteppingMode(armId, Mode.Up);
                    break;
                case DownMax:
                    mSteppingMotor.setSteppingMode(armId, Mode.Down);
                    break;
                case AutoWave:
                    mSteppingMotor.setSteppingMode(armId, Mode.AutoWave);
                    break;
                default:
                    return;
            }
            mSteppingMotor.commit();
        } else if (motionEvent.getActionMasked() == MotionEvent.ACTION_UP || motionEvent.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            mSteppingMotor.setSteppingMode(armId, Mode.Stop);
            mSteppingMotor.commit();
        }
    }
}
