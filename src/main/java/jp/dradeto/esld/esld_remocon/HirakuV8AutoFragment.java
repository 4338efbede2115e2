/*
 * Drives the automatic open/close screen for up to eight boxes. Each button on the inflated layout
 * goes through one click handler to a base-class helper, which sends a short text command over the
 * connection. Incoming status lines starting with 'S' are read at fixed character positions. They
 * enable or disable the auto-open and auto-close buttons, colour the sub-door unlock buttons and
 * fill the box-switch and slide-state labels. Boxes 5 to 8 start hidden and are shown only once a
 * status line reports a two-column unit, and because the column setting is reset for each new
 * view, that check repeats after the view is rebuilt.
 */
package jp.dradeto.esld.esld_remocon;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class HirakuV8AutoFragment extends HirakuV8BaseFragment implements View.OnClickListener
{
    public HirakuV8AutoFragment(Connection connection)
    {
        super(connection);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_hiraku_v8_auto, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        // The super call must run first: it stores the view in mView, which setVisible_2ndCol and
        // every status setter read, and it resets the column setting to Unknown.
        super.onViewCreated(view, savedInstanceState);

        // 各ウィジットイベント設定
        view.findViewById(R.id.hiraku8_auto_init_button).setOnClickListener(this);
        view.findViewById(R.id.hiraku8_auto_stop_button).setOnClickListener(this);
        view.findViewById(R.id.hiraku8_auto_box1_auto_close_button).setOnClickListener(this);
        view.findViewById(R.id.hiraku8_auto_box2_auto_close_button).setOnClickListener(this);
        view.findViewById(R.id.hiraku8_auto_box3_auto_close_button).setOnClickListener(this);
        view.findViewById(R.id.hiraku8_auto_box4_auto_close_button).setOnClickListener(this);
        view.findViewById(R.id.hiraku8_auto_box5_auto_close_button).setOnClickListener(this);
        view.findViewById(R.id.hiraku8_auto_box6_auto_close_button).setOnClickListener(this);
        view.findViewById(R.id.hiraku8_auto_box7_auto_close_button).setOnClickListener(this);
        view.findViewById(R.id.hiraku8_auto_box8_auto_close_button).setOnClickListener(this);
        view.findViewById(R.id.hiraku8_auto_box1_auto_open_button).setOnClickListener(this);
        view.findViewById(R.id.hiraku8_auto_box2_auto_open_button).setOnClickListener(this);
        view.findViewById(R.id.hiraku8_auto_box3_auto_open_button).setOnClickListener(this);
        view.findViewById(R.id.hiraku8_auto_box4_auto_open_button).setOnClickListener(this);
        view.findViewById(R.id.hiraku8_auto_box5_auto_open_button).setOnClickListener(this);
        view.findViewById(R.id.hiraku8_auto_box6_auto_open_button).setOnClickListener(this);
        view.findViewById(R.id.hiraku8_auto_box7_auto_open_button).setOnClickListener(this);
        view.findViewById(R.id.hiraku8_auto_box8_auto_open_button).setOnClickListener(this);
        view.findViewById(R.id.hiraku8_auto_box1_qr_open_button).setOnClickListener(this);
        view.findViewById(R.id.hiraku8_auto_box2_qr_open_button).setOnClickListener(this);
        view.findViewById(R.id.hiraku8_auto_box3_qr_open_button).setOnClickListener(this);
        view.findViewById(R.id.hiraku8_auto_box4_qr_open_button).setOnClickListener(this);
        view.findViewById(R.id.hiraku8_auto_box5_qr_open_button).setOnClickListener(this);
        view.findViewById(R.id.hiraku8_auto_box6_qr_open_button).setOnClickListener(this);
        view.findViewById(R.id.hiraku8_auto_box7_qr_open_button).setOnClickListener(this);
        view.findViewById(R.id.hiraku8_auto_box8_qr_open_button).setOnClickListener(this);

        // Only boxes 1, 2, 5 and 6 have a sub-door unlock button, and onClick passes their own
        // zero-based box indexes 0, 1, 4 and 5.
        view.findViewById(R.id.hiraku8_auto_box1_unlock_button).setOnClickListener(this);
        view.findViewById(R.id.hiraku8_auto_box2_unlock_button).setOnClickListener(this);
        view.findViewById(R.id.hiraku8_auto_box5_unlock_button).setOnClickListener(this);
        view.findViewById(R.id.hiraku8_auto_box6_unlock_button).setOnClickListener(this);

        // Boxes 5 to 8 stay hidden until onReceive learns from a status line that the unit has two
        // columns.
        setVisible_2ndCol(View.INVISIBLE);
    }

    public void onClick(View view)
    {
        // Each box button maps to a zero-based box index, which the helpers format as two hex
        // digits, so the box 8 auto-close button sends "AC07".
        switch(view.getId())
        {
            // 初期化 ================
            case R.id.hiraku8_auto_init_button:
                sendInit();
                break;
            case R.id.hiraku8_auto_stop_button:
                sendAllStop();
                break;

            // 自動閉 ================
            case R.id.hiraku8_auto_box1_auto_close_button:
                sendAutoClose(0);
                break;
            case R.id.hiraku8_auto_box2_auto_close_button:
                sendAutoClose(1);
                break;
            case R.id.hiraku8_auto_box3_auto_close_button:
                sendAutoClose(2);
                break;
            case R.id.hiraku8_auto_box4_auto_close_button:
                sendAutoClose(3);
                break;
            case R.id.hiraku8_auto_box5_auto_close_button:
                sendAutoClose(4);
                break;
            case R.id.hiraku8_auto_box6_auto_close_button:
                sendAutoClose(5);
                break;
            case R.id.hiraku8_auto_box7_auto_close_button:
                sendAutoClose(6);
                break;
            case R.id.hiraku8_auto_box8_auto_close_button:
                sendAutoClose(7);
                break;

            // 自動開 ================
            case R.id.hiraku8_auto_box1_auto_open_button:
                sendAutoOpen(0);
                break;
            case R.id.hiraku8_auto_box2_auto_open_button:
                sendAutoOpen(1);
                break;
            case R.id.hiraku8_auto_box3_auto_open_button:
                sendAutoOpen(2);
                break;
            case R.id.hiraku8_auto_box4_auto_open_button:
                sendAutoOpen(3);
                break;
            case R.id.hiraku8_auto_box5_auto_open_button:
                sendAutoOpen(4);
                break;
            case R.id.hiraku8_auto_box6_auto_open_button:
                sendAutoOpen(5);
                break;
            case R.id.hiraku8_auto_box7_auto_open_button:
                sendAutoOpen(6);
                break;
            case R.id.hiraku8_auto_box8_auto_open_button:
                sendAutoOpen(7);
                break;

            // 対話 ================
            case R.id.hiraku8_auto_box1_qr_open_button:
                // sendVirtualNumber writes the door as one hex digit followed by "9999", so box 1
                // sends "PN09999".
                sendVirtualNumber(0);
                break;
            case R.id.hiraku8_auto_box2_qr_open_button:
                sendVirtualNumber(1);
                break;
            case R.id.hiraku8_auto_box3_qr_open_button:
                sendVirtualNumber(2);
                break;
            case R.id.hiraku8_auto_box4_qr_open_button:
                sendVirtualNumber(3);
                break;
            case R.id.hiraku8_auto_box5_qr_open_button:
                sendVirtualNumber(4);
                break;
            case R.id.hiraku8_auto_box6_qr_open_button:
                sendVirtualNumber(5);
                break;
            case R.id.hiraku8_auto_box7_qr_open_button:
                sendVirtualNumber(6);
                break;
            case R.id.hiraku8_auto_box8_qr_open_button:
                sendVirtualNumber(7);
                break;

            // サブドア解錠 =========
            case R.id.hiraku8_auto_box1_unlock_button:
                // The index is the box's own number, not the button's place among the four unlock
                // buttons, so box 5 sends "MDS04".
                sendUnlockSub(0);
                break;
            case R.id.hiraku8_auto_box2_unlock_button:
                sendUnlockSub(1);
                break;
            case R.id.hiraku8_auto_box5_unlock_button:
                sendUnlockSub(4);
                break;
            case R.id.hiraku8_auto_box6_unlock_button:
                sendUnlockSub(5);
                break;
        }
    }


    public void onReceive(String data)
    {
        // Every received line is logged, including lines this fragment then ignores.
        Log.i("Hiraku8Auto onReceive", data);

        final char SData = 'S';

        // data must be non-empty, and an 'S' line must be at least 54 characters long because
        // index 53 is read below. Positions 21 to 28 hold one slide state per box, and each
        // auto-close button is enabled only while its own box is open or opening.
        if (data.charAt(0) == SData)
        {
            // 表示更新
            setAutoCloseButton(R.id.hiraku8_auto_box1_auto_close_button, data.charAt(21));
            setAutoCloseButton(R.id.hiraku8_auto_box2_auto_close_button, data.charAt(22));
            setAutoCloseButton(R.id.hiraku8_auto_box3_auto_close_button, data.charAt(23));
            setAutoCloseButton(R.id.hiraku8_auto_box4_auto_close_button, data.charAt(24));
            setAutoCloseButton(R.id.hiraku8_auto_box5_auto_close_button, data.charAt(25));
            setAutoCloseButton(R.id.hiraku8_auto_box6_auto_close_button, data.charAt(26));
            setAutoCloseButton(R.id.hiraku8_auto_box7_auto_close_button, data.charAt(27));
            setAutoCloseButton(R.id.hiraku8_auto_box8_auto_close_button, data.charAt(28));

            // A one-column unit counts only the first four slide states; while the setting is
            // still Unknown, all eight are counted.
            int tana_num = 8;
            if(mColSetting == ColumnSetting.OneCol)
                tana_num = 4;

            // All eight auto-open buttons get the same enabled state, which is true only when
            // every counted slide state is close ('2'). For example, positions 21 to 24 reading
            // "2222" with '1' at 25 enable them in one-column mode but disable them in two-column
            // or Unknown mode.
            String tana_status = data.substring(21, 21+tana_num);
            setAutoOpenButton(R.id.hiraku8_auto_box1_auto_open_button, tana_status);
            setAutoOpenButton(R.id.hiraku8_auto_box2_auto_open_button, tana_status);
            setAutoOpenButton(R.id.hiraku8_auto_box3_auto_open_button, tana_status);
            setAutoOpenButton(R.id.hiraku8_auto_box4_auto_open_button, tana_status);
            setAutoOpenButton(R.id.hiraku8_auto_box5_auto_open_button, tana_status);
            setAutoOpenButton(R.id.hiraku8_auto_box6_auto_open_button, tana_status);
            setAutoOpenButton(R.id.hiraku8_auto_box7_auto_open_button, tana_status);
            setAutoOpenButton(R.id.hiraku8_auto_box8_auto_open_button, tana_status);

            // Positions 9 to 12 are the four sub-door states, shown green for '0' and red
            // otherwise. Positions 13 to 20 are box switches and 21 to 28 the slide-state labels,
            // one per box in order.
            setDoorButton   (R.id.hiraku8_auto_box1_unlock_button, data.charAt(9),  true);
            setDoorButton   (R.id.hiraku8_auto_box2_unlock_button, data.charAt(10), true);
            setDoorButton   (R.id.hiraku8_auto_box5_unlock_button, data.charAt(11), true);
            setDoorButton   (R.id.hiraku8_auto_box6_unlock_button, data.charAt(12), true);
            setBoxSW (R.id.hiraku8_auto_box1_boxsw_textview, data.charAt(13));
            setBoxSW (R.id.hiraku8_auto_box2_boxsw_textview, data.charAt(14));
            setBoxSW (R.id.hiraku8_auto_box3_boxsw_textview, data.charAt(15));
            setBoxSW (R.id.hiraku8_auto_box4_boxsw_textview, data.charAt(16));
            setBoxSW (R.id.hiraku8_auto_box5_boxsw_textview, data.charAt(17));
            setBoxSW (R.id.hiraku8_auto_box6_boxsw_textview, data.charAt(18));
            setBoxSW (R.id.hiraku8_auto_box7_boxsw_textview, data.charAt(19));
            setBoxSW (R.id.hiraku8_auto_box8_boxsw_textview, data.charAt(20));
            setTanaStatus(R.id.hiraku8_auto_box1_tana_status_textView, data.charAt(21));
            setTanaStatus(R.id.hiraku8_auto_box2_tana_status_textView, data.charAt(22));
            setTanaStatus(R.id.hiraku8_auto_box3_tana_status_textView, data.charAt(23));
            setTanaStatus(R.id.hiraku8_auto_box4_tana_status_textView, data.charAt(24));
            setTanaStatus(R.id.hiraku8_auto_box5_tana_status_textView, data.charAt(25));
            setTanaStatus(R.id.hiraku8_auto_box6_tana_status_textView, data.charAt(26));
            setTanaStatus(R.id.hiraku8_auto_box7_tana_status_textView, data.charAt(27));
            setTanaStatus(R.id.hiraku8_auto_box8_tana_status_textView, data.charAt(28));

            // 箱数が不明なら判断
            if(mColSetting == ColumnSetting.Unknown)
            {
                // This runs only while the setting is Unknown, and a character at index 53 other
                // than '0' or '1' keeps it Unknown so the check repeats on the next status line.
                // Because detection comes after the auto-open update, the first status line after
                // each view creation counts all eight slide states.
                if (data.charAt(53) == C_OneCol) {
                    // One column leaves boxes 5 to 8 hidden, as set in onViewCreated.
                    mColSetting = ColumnSetting.OneCol;
                }
                else if (data.charAt(53) == C_TwoCol) {
                    mColSetting = ColumnSetting.TwoCol;
                    setVisible_2ndCol(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Shows or hides the layouts of boxes 5 to 8 together. It reads mView, so it only works after
     * the base onViewCreated has run.
     */
    private void setVisible_2ndCol(int v)
    {
        mView.findViewById(R.id.hiraku8_auto_box5_layout).setVisibility(v);
        mView.findViewById(R.id.hiraku8_auto_box6_layout).setVisibility(v);
        mView.findViewById(R.id.hiraku8_auto_box7_layout).setVisibility(v);
        mView.findViewById(R.id.hiraku8_auto_box8_layout).setVisibility(v);
    }
}
