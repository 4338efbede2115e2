/*
 * Runs a remote-control screen. Each button's view id picks a command string from SendCommandMap,
 * which is sent over mConnection, and status lines arriving in onReceive update the text views on
 * the UI thread. Lines starting with H set the left and right hook state text. Lines starting with
 * P either store arm positions (PA) or paint six arm slots (PS), and the PS lines use the last
 * stored PA line for arms that report Stop. The speed button opens a picker instead, and the
 * chosen value is written as hex into all six slots of the PP command.
 */
package jp.dradeto.esld.esld_remocon;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class HirakuV2Activity extends RemoconActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hiraku_v2);

        //button callback
        findViewById(R.id.buttonOpen).setOnClickListener(this);
        findViewById(R.id.buttonLeftOpen).setOnClickListener(this);
        findViewById(R.id.buttonRightOpen).setOnClickListener(this);
        findViewById(R.id.buttonClose).setOnClickListener(this);
        findViewById(R.id.buttonLeftClose).setOnClickListener(this);
        findViewById(R.id.buttonRightClose).setOnClickListener(this);
        findViewById(R.id.buttonReset).setOnClickListener(this);

        findViewById(R.id.buttonMiddleOpen1).setOnClickListener(this);
        findViewById(R.id.buttonMiddleClose1).setOnClickListener(this);
        findViewById(R.id.buttonMiddleLeftOpen1).setOnClickListener(this);
        findViewById(R.id.buttonMiddleLeftClose1).setOnClickListener(this);
        findViewById(R.id.buttonMiddleRightOpen1).setOnClickListener(this);
        findViewById(R.id.buttonMiddleRightClose1).setOnClickListener(this);

        findViewById(R.id.buttonMiddleOpen2).setOnClickListener(this);
        findViewById(R.id.buttonMiddleClose2).setOnClickListener(this);
        findViewById(R.id.buttonMiddleLeftOpen2).setOnClickListener(this);
        findViewById(R.id.buttonMiddleLeftClose2).setOnClickListener(this);
        findViewById(R.id.buttonMiddleRightOpen2).setOnClickListener(this);
        findViewById(R.id.buttonMiddleRightClose2).setOnClickListener(this);

        findViewById(R.id.buttonMiddleOpen3).setOnClickListener(this);
        findViewById(R.id.buttonMiddleClose3).setOnClickListener(this);
        findViewById(R.id.buttonMiddleLeftOpen3).setOnClickListener(this);
        findViewById(R.id.buttonMiddleLeftClose3).setOnClickListener(this);
        findViewById(R.id.buttonMiddleRightOpen3).setOnClickListener(this);
        findViewById(R.id.buttonMiddleRightClose3).setOnClickListener(this);

        findViewById(R.id.buttonMiddleLeftInit1).setOnClickListener(this);
        findViewById(R.id.buttonMiddleRightInit1).setOnClickListener(this);
        findViewById(R.id.buttonMiddleLeftInit2).setOnClickListener(this);
        findViewById(R.id.buttonMiddleRightInit2).setOnClickListener(this);
        findViewById(R.id.buttonMiddleLeftInit3).setOnClickListener(this);
        findViewById(R.id.buttonMiddleRightInit3).setOnClickListener(this);

        // The speed button gets its own listener, built with 0x7f, so its choices run from 127
        // down to 1 and its clicks never reach the activity's onClick below.
        findViewById(R.id.buttonSpeed).setOnClickListener(new SpeedSelectClass(0x7f));
    }

    private static final int HOOK_STATE_INITIALIZE = 0x00;
    private static final int HOOK_STATE_UNKNOWN = 0x01;
    private static final int HOOK_STATE_OPEN = 0x02;
    private static final int HOOK_STATE_CLOSE = 0x03;
    private static final int HOOK_STATE_OPENING = 0x04;
    private static final int HOOK_STATE_CLOSING = 0x05;
    private static final int HOOK_STATE_ERROR = 0x09;

    private static final int ARM_POSITION_OPEN = 0x00;
    private static final int ARM_POSITION_CLOSE = 0x01;
    private static final int ARM_POSITION_OTHER = 0xff;

    public static final int ARM_STATE_INITIALIZE = 0x00;
    public static final int ARM_STATE_STOP       = 0x01;
    public static final int ARM_STATE_MOVE       = 0x04;
    /**
     * ARM_STATE_ERROR works as a flag bit, and onReceive reads the low seven bits as an ArmErrMap
     * code, so 0x83 means an error with code 0x03, Move Timeout.
     */
    public static final int ARM_STATE_ERROR      = 0x80;

    private static final int ARM_ERROR_ICS          = 0x01;
    private static final int ARM_ERROR_MOVE_LOCK    = 0x02;
    private static final int ARM_ERROR_MOVE_TIMEOUT = 0x03;
    private static final int ARM_ERROR_I2C          = 0x7f;

    private static Map<Integer, String> HookStateMap = new HashMap<Integer, String>() {
        {
            put(HOOK_STATE_INITIALIZE, "Initialize");
            put(HOOK_STATE_UNKNOWN, "Unknown");
            put(HOOK_STATE_OPEN, "Open");
            put(HOOK_STATE_CLOSE, "Close");
            put(HOOK_STATE_OPENING, "Opening");
            put(HOOK_STATE_CLOSING, "Closing");
            put(HOOK_STATE_ERROR, "Error");
        }
    };

    private static Map<Integer, String> ArmStateMap = new HashMap<Integer, String>() {
        {
            put(ARM_STATE_INITIALIZE, "Initialize");
            put(ARM_STATE_STOP, "Stop");
            put(ARM_STATE_MOVE, "Moving");
            put(ARM_STATE_ERROR, "Error");
        }
    };

    private static Map<Integer, String> ArmPosMap = new HashMap<Integer, String>() {
        {
            put(ARM_POSITION_OPEN, "Open");
            put(ARM_POSITION_CLOSE, "Close");
            put(ARM_POSITION_OTHER, "Unknown");
        }
    };

    private static Map<Integer, String> ArmErrMap = new HashMap<Integer, String>() {
        {
            put(ARM_ERROR_I2C, "I2C Error");
            put(ARM_ERROR_ICS, "ICS Error");
            put(ARM_ERROR_MOVE_LOCK, "Move Lock");
            put(ARM_ERROR_MOVE_TIMEOUT, "Move Timeout");
        }
    };

    /**
     * Holds the whole latest PA line. It stays null until one arrives, and until then arms
     * reporting Stop keep the plain "Stop" text.
     */
    private String _ArmPosData = null;

    @Override
    public void onConnect() {
    }

    @Override
    public void onReceive(final String data) {
        // The views may only be changed on the UI thread, so the parsing runs inside this
        // Runnable. The first character of the line picks the handler.
        runOnUiThread(new Runnable() {
            public void run() {
                String type = data.substring(0, 1);
                if (type.equals("H")) {
                    // Each hook state is one decimal digit, left at index 1 and right at index 2.
                    // A missing digit, a non-digit and an unlisted digit show "---".
                    ((TextView) findViewById(R.id.textViewLeftState)).setText(hookStateText(HookStateMap, data, 1));
                    ((TextView) findViewById(R.id.textViewRightState)).setText(hookStateText(HookStateMap, data, 2));
                }else if (type.equals("P")) {
                    if (data.substring(1, 2).equals("A")) {
                        // Storing this line changes no view. The positions show up only when a
                        // later PS line reports an arm as stopped.
                        _ArmPosData = data;
                    }else if (data.substring(1, 2).equals("S")) {
                        TextView[] textview_list = new TextView[] {
                                findViewById(R.id.textViewMiddleLeftState1),
                                findViewById(R.id.textViewMiddleRightState1),
                                findViewById(R.id.textViewMiddleLeftState2),
                                findViewById(R.id.textViewMiddleRightState2),
                                findViewById(R.id.textViewMiddleLeftState3),
                                findViewById(R.id.textViewMiddleRightState3)
                        };
                        for (int i = 0; i < textview_list.length; i++) {
                            // Slot i reads characters 2i+2 and 2i+3 as hex, so the line needs at
                            // least 14 characters. For example, "PS01048201FF04" gives slot 0 =
                            // 0x01 Stop, slot 1 = 0x04 Moving and slot 2 = 0x82.
                            int sta = Integer.parseInt(data.substring((i * 2) + 2, (i * 2) + 4), 16);

                            String sta_str = ArmStateMap.get(sta);
                            // Codes missing from ArmStateMap, such as error combinations like
                            // 0x82, leave the previous text in place here, and the error branch
                            // below then overwrites it.
                            if (sta_str != null) {
                                textview_list[i].setText(sta_str);
                            }

                            if ((sta & ARM_STATE_ERROR) == ARM_STATE_ERROR) {
                                textview_list[i].setTextColor(Color.RED);

                                // XOR clears the flag bit, so 0x82 ^ 0x80 = 0x02 shows "Move
                                // Lock". A bare 0x80 gives 0, which has no entry, so the text
                                // falls back to "Error".
                                int err_code = (sta ^ ARM_STATE_ERROR);
                                String err_code_str = ArmErrMap.get(err_code);
                                if (err_code_str == null) {
                                    err_code_str = "Error";
                                }
                                textview_list[i].setText(err_code_str);
                            }else if (sta == ARM_STATE_STOP) {
                                if (_ArmPosData != null) {
                                    // Reads the same slot offset from the stored PA line. There 00
                                    // shows Open, 01 shows Close and FF shows Unknown, while any
                                    // other code keeps the "Stop" text set above.
                                    int pos = Integer.parseInt(_ArmPosData.substring((i * 2) + 2, (i * 2) + 4), 16);
                                    String pos_str = ArmPosMap.get(pos);
                                    if (pos_str != null) {
                                        textview_list[i].setText(pos_str);
                                    }
                                }
                                textview_list[i].setTextColor(Color.BLUE);
                            }else {
                                // Initialize, Moving and unlisted non-error codes are drawn in
                                // black.
                                textview_list[i].setTextColor(Color.BLACK);
                            }
                        }
                    }
                }
            }
        });
    }

    class SpeedSelectClass implements View.OnClickListener {
        /**
         * Field initializers run before this body, so both lists already exist. Items are added in
         * descending order, so index 0 holds num: with 127 the list reads 127, 126, …, 1, and the
         * starting index 0 preselects 127.
         */
        SpeedSelectClass(int num) {
            for (int i = num; i >= 1; i--) {
                _speed_items.add(i);
                _speed_disp_items.add(String.valueOf(i));
            }
        }

        /**
         * _selected is the pick still pending in the open dialog. _speed_index is the choice
         * committed by OK, and it carries over to the next time the dialog opens.
         */
        private int _selected = 0;
        private int _speed_index = 0;
        final ArrayList<Integer> _speed_items = new ArrayList<>();
        final ArrayList<String> _speed_disp_items = new ArrayList<>();

        @Override
        public void onClick(final View v) {
            // Captured for the OK callback, where the view id picks the format string from
            // SendCommandMap.
            final int id = v.getId();
            // A choice tapped in a cancelled dialog is dropped, so OK sends the preselected item.
            _selected = _speed_index;
            new AlertDialog.Builder(HirakuV2Activity.this)
                    .setTitle("Arm Speed")
                    .setSingleChoiceItems(_speed_disp_items.toArray(new CharSequence[_speed_items.size()]),
                            _speed_index,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    _selected = which;
                                }
                            })
                    .setNegativeButton("Cancel", null)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only OK commits the pending pick. Cancel leaves _speed_index
                            // unchanged.
                            _speed_index = _selected;

                            String command = SendCommandMap.get(id);
                            Integer spd = _speed_items.get(_speed_index);
                            if ((command != null) && (spd != null)) {
                                // %02X prints two uppercase hex digits and %< reuses the same
                                // argument, so speed 100 (0x64) becomes "PP646464646464", with
                                // every slot set to the same speed.
                                command = String.format(command, spd);
                                mConnection.send(command);
                            }
                        }
                    })
                    .show();
        }
    }

    private static Map<Integer, String> SendCommandMap = new HashMap<Integer, String>() {
        {
            put(R.id.buttonOpen, "HOB");
            put(R.id.buttonLeftOpen, "HOL");
            put(R.id.buttonRightOpen, "HOR");
            put(R.id.buttonClose, "HCB");
            put(R.id.buttonLeftClose, "HCL");
            put(R.id.buttonRightClose, "HCR");
            put(R.id.buttonReset, "HIB");

            // PS commands have six two-character slots in the same order as the status views in
            // onReceive: left 1, right 1, left 2, right 2, left 3, right 3. The slots for the
            // button's arms get 00 or 01, the ARM_POSITION_OPEN and ARM_POSITION_CLOSE codes, and
            // every other slot gets FF.
            put(R.id.buttonMiddleOpen1, "PS0000FFFFFFFF");
            put(R.id.buttonMiddleClose1, "PS0101FFFFFFFF");
            put(R.id.buttonMiddleLeftOpen1, "PS00FFFFFFFFFF");
            put(R.id.buttonMiddleLeftClose1, "PS01FFFFFFFFFF");
            put(R.id.buttonMiddleRightOpen1, "PSFF00FFFFFFFF");
            put(R.id.buttonMiddleRightClose1, "PSFF01FFFFFFFF");

            put(R.id.buttonMiddleOpen2, "PSFFFF0000FFFF");
            put(R.id.buttonMiddleClose2, "PSFFFF0101FFFF");
            put(R.id.buttonMiddleLeftOpen2, "PSFFFF00FFFFFF");
            put(R.id.buttonMiddleLeftClose2, "PSFFFF01FFFFFF");
            put(R.id.buttonMiddleRightOpen2, "PSFFFFFF00FFFF");
            put(R.id.buttonMiddleRightClose2, "PSFFFFFF01FFFF");

            put(R.id.buttonMiddleOpen3, "PSFFFFFFFF0000");
            put(R.id.buttonMiddleClose3, "PSFFFFFFFF0101");
            put(R.id.buttonMiddleLeftOpen3, "PSFFFFFFFF00FF");
            put(R.id.buttonMiddleLeftClose3, "PSFFFFFFFF01FF");
            put(R.id.buttonMiddleRightOpen3, "PSFFFFFFFFFF00");
            put(R.id.buttonMiddleRightClose3, "PSFFFFFFFFFF01");

            // PR is followed by the slot digit 0 to 5, in the same slot order as PS, and then F.
            put(R.id.buttonMiddleLeftInit1, "PR0F");
            put(R.id.buttonMiddleRightInit1, "PR1F");
            put(R.id.buttonMiddleLeftInit2, "PR2F");
            put(R.id.buttonMiddleRightInit2, "PR3F");
            put(R.id.buttonMiddleLeftInit3, "PR4F");
            put(R.id.buttonMiddleRightInit3, "PR5F");

            // A format string rather than a ready command, and it is filled in only by
            // SpeedSelectClass. buttonSpeed's listener is SpeedSelectClass, so the activity's
            // onClick never sends this string raw.
            put(R.id.buttonSpeed, "PP%02X%<02X%<02X%<02X%<02X%<02X");
        }
    };

    @Override
    public void onClick(View v) {
        // Ids missing from the map send nothing.
        String command = SendCommandMap.get(v.getId());
        if (command != null) {
            mConnection.send(command);
        }
    }
}
