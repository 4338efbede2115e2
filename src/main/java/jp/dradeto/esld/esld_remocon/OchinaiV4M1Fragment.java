/*
 * Shows a remote-control screen for three arm-pair components and turns their taps into text
 * commands sent over the shared connection. Component events arrive through onClick(view,
 * direction, type), which builds a "P"-prefixed string from a type letter and hex fields laid out
 * by component and side. Each of the three speed buttons has its own SpeedSelectClass instance.
 * That instance keeps the last confirmed choice and, on OK, fills the button's pattern from
 * SendCommandMap and sends it. Received data is ignored.
 */
package jp.dradeto.esld.esld_remocon;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class OchinaiV4M1Fragment extends RemoconFragment implements OchinaiV4M1Component.OnClickListener {

    /**
     * Maps each speed button id to a Formatter pattern. "%<02X" reuses the previous argument, so
     * one speed fills all six arm fields, e.g. 127 gives "PS7F7F7F7F7F7F", while the stepping
     * pattern takes one field, e.g. 2 gives "PP02".
     */
    static private Map<Integer, String> SendCommandMap = new HashMap<Integer, String>() {
        {
            put(R.id.buttonArmCloseSpeed, "PS%02X%<02X%<02X%<02X%<02X%<02X");
            put(R.id.buttonArmOpenSpeed, "PD%02X%<02X%<02X%<02X%<02X%<02X");
            put(R.id.buttonSteppingSpeed, "PP%02X");
        }
    };

    public OchinaiV4M1Fragment(Connection connection) {
        super(connection);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ochinai4_1, container, false);
    }

    /**
     * view 生成後の初期化
     *
     * @param view               onCreateViewで戻すview
     * @param savedInstanceState bundleのインスタンス
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //コンポーネント初期化
        OchinaiV4M1Component component1 = view.findViewById(R.id.OchinaiV4M1Component1);
        component1.setOnClickListener(this);
        OchinaiV4M1Component component2 = view.findViewById(R.id.OchinaiV4M1Component2);
        component2.setOnClickListener(this);
        OchinaiV4M1Component component3 = view.findViewById(R.id.OchinaiV4M1Component3);
        component3.setOnClickListener(this);

        //速度選択処理
        view.findViewById(R.id.buttonArmCloseSpeed).setOnClickListener(new SpeedSelectClass(127, 0));
        view.findViewById(R.id.buttonArmOpenSpeed).setOnClickListener(new SpeedSelectClass(127, 0));
        // The constructor reverses this list, so the preselected index 0 is "4KHz" (value 5) and
        // "250Hz" is value 0.
        view.findViewById(R.id.buttonSteppingSpeed).setOnClickListener(new SpeedSelectClass(new ArrayList<String>() {{
            add("250Hz");
            add("500Hz");
            add("1kHz");
            add("2kHz");
            add("3kHz");
            add("4KHz");
        }}, 0));

    }

    /**
     * Holds the dialog labels and the parallel values they send: label i is shown for value i.
     * _speed_index is the confirmed choice and persists between dialogs, while _selected is the
     * pending one.
     */
    class SpeedSelectClass implements View.OnClickListener {
        private int _selected = 0;
        private int _speed_index = 0;
        final ArrayList<Integer> _speed_items = new ArrayList<>();
        final ArrayList<String> _speed_disp_items = new ArrayList<>();

        /**
         * Fills values from num down to 1, so index 0 is the fastest; num 127 gives 127 entries,
         * with index 126 being 1. A num of 0 or less leaves both lists empty.
         */
        SpeedSelectClass(int num, int def_index) {
            for (int i = num; i >= 1; i--) {
                _speed_items.add(i);
                _speed_disp_items.add(String.valueOf(i));
            }
            _speed_index = def_index;
        }

        /**
         * Walks the labels from the end and stores each label's original position as its value.
         * The dialog therefore lists them last-first, and picking "1kHz" at dialog index 3 sends
         * value 2.
         */
        SpeedSelectClass(ArrayList<String> array, int def_index) {
            for (int i = array.size() - 1; i >= 0; i--) {
                _speed_items.add(i);
                _speed_disp_items.add(array.get(i));
            }
            _speed_index = def_index;
        }

        @Override
        public void onClick(View v) {
            // The id is captured here because the OK listener runs later and needs it to pick the
            // command pattern.
            final int id = v.getId();
            // A choice tapped in a cancelled dialog is dropped, so OK sends the preselected item.
            _selected = _speed_index;

            new AlertDialog.Builder(getActivity())
                    .setTitle("Arm Speed")
                    .setSingleChoiceItems(_speed_disp_items.toArray(new CharSequence[_speed_items.size()]), _speed_index, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            _selected = which;
                        }
                    })
                    .setNegativeButton("Cancel", null)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only OK commits the pending choice, so the next dialog opens on it.
                            _speed_index = _selected;
                            String command = SendCommandMap.get(id);
                            Integer spd = _speed_items.get(_speed_index);

                            // Ids without a pattern send nothing.
                            if ((command != null) && (spd != null)) {
                                command = String.format(command, spd);
                                mConnection.send(command);
                            }
                        }
                    }).show();
        }
    }

    /**
     * データ受信の処理
     *
     * @param data 受信データ
     */
    @Override
    public void onReceive(String data) {
    }

    /**
     * コンポーネントからのコマンド送信
     *
     * @param view      対象のview
     * @param direction 対象方向
     * @param type      動作
     */
    @Override
    public void onClick(View view, OchinaiV4M1Component.DirectionType direction, OchinaiV4M1Component.OperateType type) {
        // Builds the command as "P", a type letter, then format_para; format_noval is the filler
        // written into every field the command does not target.
        String command_str = null;
        String format_type = null;
        String format_para = "";
        String format_noval = "";

        switch (type) {
            // Init sends one digit naming a single motor side, 0 to 5: component n gives 2(n-1)
            // for LEFT and 2(n-1)+1 otherwise, e.g. component 2 RIGHT sends "PR3".
            case INIT:
                format_type = "R";
                switch (view.getId()) {
                    case R.id.OchinaiV4M1Component1:
                        format_para = direction == OchinaiV4M1Component.DirectionType.LEFT ? "0" : "1";
                        break;
                    case R.id.OchinaiV4M1Component2:
                        format_para = direction == OchinaiV4M1Component.DirectionType.LEFT ? "2" : "3";
                        break;
                    case R.id.OchinaiV4M1Component3:
                        format_para = direction == OchinaiV4M1Component.DirectionType.LEFT ? "4" : "5";
                        break;
                    default:
                        return;
                }
                break;
            case CLOSE:
                format_type = "A";
                format_para = "01";
                format_noval = "FF";
                break;
            case OPEN:
                format_type = "A";
                format_para = "00";
                format_noval = "FF";
                break;
            // Speed and frequency leave format_para empty, so the side step below yields only the
            // filler for LEFT or RIGHT and an empty pair for BOTH.
            case ARM_SPEED:
                format_type = "S";
                format_noval = "00";
                break;
            case UP_MAX:
                format_type = "T";
                // Step counts are cast to byte before hex formatting, and Formatter renders a
                // negative byte as its unsigned 8-bit value. So 50 gives "32", -50 gives "CE" and
                // -1 gives "FF", always two digits.
                format_para = String.format("%02X", (byte) 50);
                format_noval = "00";
                break;
            case UP_MIDDLE:
                format_type = "T";
                format_para = String.format("%02X", (byte) 5);
                format_noval = "00";
                break;
            case UP_MIN:
                format_type = "T";
                format_para = String.format("%02X", (byte) 1);
                format_noval = "00";
                break;
            case DOWN_MAX:
                format_type = "T";
                format_para = String.format("%02X", (byte) -50);
                format_noval = "00";
                break;
            case DOWN_MIDDLE:
                format_type = "T";
                format_para = String.format("%02X", (byte) -5);
                format_noval = "00";
                break;
            case DOWN_MIN:
                format_type = "T";
                format_para = String.format("%02X", (byte) -1);
                format_noval = "00";
                break;
            case PWM_FREQ:
                format_type = "P";
                format_noval = "00";
                break;
            default:
                return;
        }

        // Non-init commands carry one field per side of each component. The side step makes a
        // left-right pair, and the pair is then placed in its component's slot with filler pairs
        // in the other two.
        if (type != OchinaiV4M1Component.OperateType.INIT) {
            switch (direction) {
                case LEFT:
                    format_para = format_para + format_noval;
                    break;
                case RIGHT:
                    format_para = format_noval + format_para;
                    break;
                case BOTH:
                    format_para = format_para + format_para;
                    break;
            }
            // E.g. CLOSE on component 2 LEFT: pair "01FF" and filler pair "FFFF" give
            // "PAFFFF01FFFFFF".
            String temp = format_noval + format_noval;
            switch (view.getId()) {
                case R.id.OchinaiV4M1Component1:
                    format_para = format_para + temp + temp;
                    break;
                case R.id.OchinaiV4M1Component2:
                    format_para = temp + format_para + temp;
                    break;
                case R.id.OchinaiV4M1Component3:
                    format_para = temp + temp + format_para;
                    break;
                // Views other than the three components send nothing.
                default:
                    return;
            }
        }

        command_str = "P" + format_type + format_para;
        if (command_str != null) {
            mConnection.send(command_str);
        }
    }
}
