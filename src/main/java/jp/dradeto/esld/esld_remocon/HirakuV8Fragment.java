/*
 * Runs the manual remote-control screen for eight boxes and four FB servos, built from a layout
 * resource. Every button click is sent to this fragment's onClick, which calls one of the base
 * class's send methods with a zero-based box or servo index. Each status string starting with 'S'
 * is read by fixed character positions into the base class's door, box switch, tana and hold
 * indicator setters. Boxes 5–8 start hidden and are shown once a status string reports two
 * columns, and this is decided only while the column setting is still Unknown.
 */
package jp.dradeto.esld.esld_remocon;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * One object is both the screen and the click listener for all of its buttons, so all dispatch
 * happens in onClick by view id.
 */
public class HirakuV8Fragment extends HirakuV8BaseFragment implements View.OnClickListener {

    /**
     * The connection goes straight to the base class; this subclass keeps no fields of its own.
     */
    public HirakuV8Fragment(Connection conn){
        super(conn);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself, and adding it here too would give the view two parents.
        return inflater.inflate(R.layout.fragment_hiraku_v8, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The base call comes before any wiring; setVisible_2ndCol at the end reads mView, which
        // this class does not assign.
        super.onViewCreated(view, savedInstanceState);

        // Each findViewById must find its id in fragment_hiraku_v8, otherwise setOnClickListener
        // is called on null and throws; registration order does not matter because onClick matches
        // on id.
        view.findViewById(R.id.hiraku8_init_button).setOnClickListener(this);
        view.findViewById(R.id.hiraku8_stop_button).setOnClickListener(this);

        view.findViewById(R.id.hiraku8_box1_tana_close_button).setOnClickListener(this);
        view.findViewById(R.id.hiraku8_box2_tana_close_button).setOnClickListener(this);
        view.findViewById(R.id.hiraku8_box3_tana_close_button).setOnClickListener(this);
        view.findViewById(R.id.hiraku8_box4_tana_close_button).setOnClickListener(this);
        view.findViewById(R.id.hiraku8_box5_tana_close_button).setOnClickListener(this);
        view.findViewById(R.id.hiraku8_box6_tana_close_button).setOnClickListener(this);
        view.findViewById(R.id.hiraku8_box7_tana_close_button).setOnClickListener(this);
        view.findViewById(R.id.hiraku8_box8_tana_close_button).setOnClickListener(this);

        view.findViewById(R.id.hiraku8_box1_tana_open_button).setOnClickListener(this);
        view.findViewById(R.id.hiraku8_box2_tana_open_button).setOnClickListener(this);
        view.findViewById(R.id.hiraku8_box3_tana_open_button).setOnClickListener(this);
        view.findViewById(R.id.hiraku8_box4_tana_open_button).setOnClickListener(this);
        view.findViewById(R.id.hiraku8_box5_tana_open_button).setOnClickListener(this);
        view.findViewById(R.id.hiraku8_box6_tana_open_button).setOnClickListener(this);
        view.findViewById(R.id.hiraku8_box7_tana_open_button).setOnClickListener(this);
        view.findViewById(R.id.hiraku8_box8_tana_open_button).setOnClickListener(this);

        view.findViewById(R.id.hiraku8_box1_tana_stop_button).setOnClickListener(this);
        view.findViewById(R.id.hiraku8_box2_tana_stop_button).setOnClickListener(this);
        view.findViewById(R.id.hiraku8_box3_tana_stop_button).setOnClickListener(this);
        view.findViewById(R.id.hiraku8_box4_tana_stop_button).setOnClickListener(this);
        view.findViewById(R.id.hiraku8_box5_tana_stop_button).setOnClickListener(this);
        view.findViewById(R.id.hiraku8_box6_tana_stop_button).setOnClickListener(this);
        view.findViewById(R.id.hiraku8_box7_tana_stop_button).setOnClickListener(this);
        view.findViewById(R.id.hiraku8_box8_tana_stop_button).setOnClickListener(this);

        view.findViewById(R.id.hiraku8_box1_LR_hold_button).setOnClickListener(this);
        view.findViewById(R.id.hiraku8_box2_LR_hold_button).setOnClickListener(this);
        view.findViewById(R.id.hiraku8_box3_LR_hold_button).setOnClickListener(this);
        view.findViewById(R.id.hiraku8_box4_LR_hold_button).setOnClickListener(this);
        view.findViewById(R.id.hiraku8_box5_LR_hold_button).setOnClickListener(this);
        view.findViewById(R.id.hiraku8_box6_LR_hold_button).setOnClickListener(this);
        view.findViewById(R.id.hiraku8_box7_LR_hold_button).setOnClickListener(this);
        view.findViewById(R.id.hiraku8_box8_LR_hold_button).setOnClickListener(this);

        view.findViewById(R.id.hiraku8_box1_LR_free_button).setOnClickListener(this);
        view.findViewById(R.id.hiraku8_box2_LR_free_button).setOnClickListener(this);
        view.findViewById(R.id.hiraku8_box3_LR_free_button).setOnClickListener(this);
        view.findViewById(R.id.hiraku8_box4_LR_free_button).setOnClickListener(this);
        view.findViewById(R.id.hiraku8_box5_LR_free_button).setOnClickListener(this);
        view.findViewById(R.id.hiraku8_box6_LR_free_button).setOnClickListener(this);
        view.findViewById(R.id.hiraku8_box7_LR_free_button).setOnClickListener(this);
        view.findViewById(R.id.hiraku8_box8_LR_free_button).setOnClickListener(this);

        // There are only four FB servo pairs against eight boxes, so these ids run fb1 to fb4.
        view.findViewById(R.id.hiraku8_fb1_hold_button).setOnClickListener(this);
        view.findViewById(R.id.hiraku8_fb2_hold_button).setOnClickListener(this);
        view.findViewById(R.id.hiraku8_fb3_hold_button).setOnClickListener(this);
        view.findViewById(R.id.hiraku8_fb4_hold_button).setOnClickListener(this);

        view.findViewById(R.id.hiraku8_fb1_free_button).setOnClickListener(this);
        view.findViewById(R.id.hiraku8_fb2_free_button).setOnClickListener(this);
        view.findViewById(R.id.hiraku8_fb3_free_button).setOnClickListener(this);
        view.findViewById(R.id.hiraku8_fb4_free_button).setOnClickListener(this);

        view.findViewById(R.id.hiraku8_box1_door_main_button).setOnClickListener(this);
        view.findViewById(R.id.hiraku8_box2_door_main_button).setOnClickListener(this);
        view.findViewById(R.id.hiraku8_box3_door_main_button).setOnClickListener(this);
        view.findViewById(R.id.hiraku8_box4_door_main_button).setOnClickListener(this);
        view.findViewById(R.id.hiraku8_box5_door_main_button).setOnClickListener(this);
        view.findViewById(R.id.hiraku8_box6_door_main_button).setOnClickListener(this);
        view.findViewById(R.id.hiraku8_box7_door_main_button).setOnClickListener(this);
        view.findViewById(R.id.hiraku8_box8_door_main_button).setOnClickListener(this);

        // Only boxes 1, 2, 5 and 6 have a sub door button, and both onClick and onReceive handle
        // exactly these four.
        view.findViewById(R.id.hiraku8_box1_door_sub_button).setOnClickListener(this);
        view.findViewById(R.id.hiraku8_box2_door_sub_button).setOnClickListener(this);
        view.findViewById(R.id.hiraku8_box5_door_sub_button).setOnClickListener(this);
        view.findViewById(R.id.hiraku8_box6_door_sub_button).setOnClickListener(this);

        // Boxes 5–8 stay hidden until onReceive learns that two columns are in use; INVISIBLE
        // keeps their space in the layout.
        setVisible_2ndCol(View.INVISIBLE);
    }

    /**
     * Box buttons map boxN to index N-1, so box5's open button calls sendOpen(4); an id not listed
     * falls through the switch and does nothing.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            // INIT and STOP act on the whole unit, so they take no index.
            case R.id.hiraku8_init_button: sendInit(); break;
            case R.id.hiraku8_stop_button: sendAllStop(); break;

            case R.id.hiraku8_box1_tana_open_button: sendOpen(0); break;
            case R.id.hiraku8_box2_tana_open_button: sendOpen(1); break;
            case R.id.hiraku8_box3_tana_open_button: sendOpen(2); break;
            case R.id.hiraku8_box4_tana_open_button: sendOpen(3); break;
            case R.id.hiraku8_box5_tana_open_button: sendOpen(4); break;
            case R.id.hiraku8_box6_tana_open_button: sendOpen(5); break;
            case R.id.hiraku8_box7_tana_open_button: sendOpen(6); break;
            case R.id.hiraku8_box8_tana_open_button: sendOpen(7); break;

            case R.id.hiraku8_box1_tana_close_button: sendClose(0); break;
            case R.id.hiraku8_box2_tana_close_button: sendClose(1); break;
            case R.id.hiraku8_box3_tana_close_button: sendClose(2); break;
            case R.id.hiraku8_box4_tana_close_button: sendClose(3); break;
            case R.id.hiraku8_box5_tana_close_button: sendClose(4); break;
            case R.id.hiraku8_box6_tana_close_button: sendClose(5); break;
            case R.id.hiraku8_box7_tana_close_button: sendClose(6); break;
            case R.id.hiraku8_box8_tana_close_button: sendClose(7); break;

            case R.id.hiraku8_box1_tana_stop_button:  sendStop(0); break;
            case R.id.hiraku8_box2_tana_stop_button:  sendStop(1); break;
            case R.id.hiraku8_box3_tana_stop_button:  sendStop(2); break;
            case R.id.hiraku8_box4_tana_stop_button:  sendStop(3); break;
            case R.id.hiraku8_box5_tana_stop_button:  sendStop(4); break;
            case R.id.hiraku8_box6_tana_stop_button:  sendStop(5); break;
            case R.id.hiraku8_box7_tana_stop_button:  sendStop(6); break;
            case R.id.hiraku8_box8_tana_stop_button:  sendStop(7); break;

            case R.id.hiraku8_box1_LR_hold_button: sendHoldLR(0); break;
            case R.id.hiraku8_box2_LR_hold_button: sendHoldLR(1); break;
            case R.id.hiraku8_box3_LR_hold_button: sendHoldLR(2); break;
            case R.id.hiraku8_box4_LR_hold_button: sendHoldLR(3); break;
            case R.id.hiraku8_box5_LR_hold_button: sendHoldLR(4); break;
            case R.id.hiraku8_box6_LR_hold_button: sendHoldLR(5); break;
            case R.id.hiraku8_box7_LR_hold_button: sendHoldLR(6); break;
            case R.id.hiraku8_box8_LR_hold_button: sendHoldLR(7); break;

            case R.id.hiraku8_box1_LR_free_button: sendFreeLR(0); break;
            case R.id.hiraku8_box2_LR_free_button: sendFreeLR(1); break;
            case R.id.hiraku8_box3_LR_free_button: sendFreeLR(2); break;
            case R.id.hiraku8_box4_LR_free_button: sendFreeLR(3); break;
            case R.id.hiraku8_box5_LR_free_button: sendFreeLR(4); break;
            case R.id.hiraku8_box6_LR_free_button: sendFreeLR(5); break;
            case R.id.hiraku8_box7_LR_free_button: sendFreeLR(6); break;
            case R.id.hiraku8_box8_LR_free_button: sendFreeLR(7); break;

            // FB servo indexes run 0–3, separate from the 0–7 box indexes.
            case R.id.hiraku8_fb1_hold_button:     sendHoldFB(0); break;
            case R.id.hiraku8_fb2_hold_button:     sendHoldFB(1); break;
            case R.id.hiraku8_fb3_hold_button:     sendHoldFB(2); break;
            case R.id.hiraku8_fb4_hold_button:     sendHoldFB(3); break;

            case R.id.hiraku8_fb1_free_button:     sendFreeFB(0); break;
            case R.id.hiraku8_fb2_free_button:     sendFreeFB(1); break;
            case R.id.hiraku8_fb3_free_button:     sendFreeFB(2); break;
            case R.id.hiraku8_fb4_free_button:     sendFreeFB(3); break;

            case R.id.hiraku8_box1_door_main_button:
                sendUnlockMain(0);
                break;
            case R.id.hiraku8_box2_door_main_button:
                sendUnlockMain(1);
                break;
            case R.id.hiraku8_box3_door_main_button:
                sendUnlockMain(2);
                break;
            case R.id.hiraku8_box4_door_main_button:
                sendUnlockMain(3);
                break;
            case R.id.hiraku8_box5_door_main_button:
                sendUnlockMain(4);
                break;
            case R.id.hiraku8_box6_door_main_button:
                sendUnlockMain(5);
                break;
            case R.id.hiraku8_box7_door_main_button:
                sendUnlockMain(6);
                break;
            case R.id.hiraku8_box8_door_main_button:
                sendUnlockMain(7);
                break;

            // Sub door unlocks keep the box's own index (box5 gives 4, box6 gives 5) rather than a
            // 0–3 sub door count, matching the main door numbering.
            case R.id.hiraku8_box1_door_sub_button:
                sendUnlockSub(0);
                break;
            case R.id.hiraku8_box2_door_sub_button:
                sendUnlockSub(1);
                break;
            case R.id.hiraku8_box5_door_sub_button:
                sendUnlockSub(4);
                break;
            case R.id.hiraku8_box6_door_sub_button:
                sendUnlockSub(5);
                break;
        }
    }

    /**
     * Expected layout: char 0 'S', 1–8 main doors, 9–12 sub doors, 13–20 box switches, 21–28 tana
     * status, 29–44 L/R pairs, 45–52 F/B pairs, 53 column setting. An 'S' string shorter than 54
     * chars throws StringIndexOutOfBoundsException partway through the updates, and an empty
     * string throws at charAt(0).
     */
    @Override
    public void onReceive(String ret_str) {
        Log.i("Hiraku8 onReceive", ret_str);

        // Strings not tagged 'S' are logged above but change nothing on screen.
        if(ret_str.charAt(0) != 'S') return;

        // Main doors pass false and sub doors pass true as the third argument, so the same setter
        // can tell the two kinds apart.
        setDoorButton(R.id.hiraku8_box1_door_main_button, ret_str.charAt(1), false);
        setDoorButton(R.id.hiraku8_box2_door_main_button, ret_str.charAt(2), false);
        setDoorButton(R.id.hiraku8_box3_door_main_button, ret_str.charAt(3), false);
        setDoorButton(R.id.hiraku8_box4_door_main_button, ret_str.charAt(4), false);
        setDoorButton(R.id.hiraku8_box5_door_main_button, ret_str.charAt(5), false);
        setDoorButton(R.id.hiraku8_box6_door_main_button, ret_str.charAt(6), false);
        setDoorButton(R.id.hiraku8_box7_door_main_button, ret_str.charAt(7), false);
        setDoorButton(R.id.hiraku8_box8_door_main_button, ret_str.charAt(8), false);
        // The four sub door chars follow box order 1, 2, 5, 6, so char 11 belongs to box 5, not
        // box 3.
        setDoorButton(R.id.hiraku8_box1_door_sub_button, ret_str.charAt(9), true);
        setDoorButton(R.id.hiraku8_box2_door_sub_button, ret_str.charAt(10), true);
        setDoorButton(R.id.hiraku8_box5_door_sub_button, ret_str.charAt(11), true);
        setDoorButton(R.id.hiraku8_box6_door_sub_button, ret_str.charAt(12), true);
        
        // One box switch char per box: box k is at 12 + k, so box 8 reads char 20.
        setBoxSW(R.id.hiraku8_box1_door_boxsw_textview, ret_str.charAt(13));
        setBoxSW(R.id.hiraku8_box2_door_boxsw_textview, ret_str.charAt(14));
        setBoxSW(R.id.hiraku8_box3_door_boxsw_textview, ret_str.charAt(15));
        setBoxSW(R.id.hiraku8_box4_door_boxsw_textview, ret_str.charAt(16));
        setBoxSW(R.id.hiraku8_box5_door_boxsw_textview, ret_str.charAt(17));
        setBoxSW(R.id.hiraku8_box6_door_boxsw_textview, ret_str.charAt(18));
        setBoxSW(R.id.hiraku8_box7_door_boxsw_textview, ret_str.charAt(19));
        setBoxSW(R.id.hiraku8_box8_door_boxsw_textview, ret_str.charAt(20));
        
        // One tana char per box: box k is at 20 + k, so box 1 reads char 21 and box 8 reads char
        // 28.
        setTanaStatus(R.id.hiraku8_box1_tana_status_textView, ret_str.charAt(21));
        setTanaStatus(R.id.hiraku8_box2_tana_status_textView, ret_str.charAt(22));
        setTanaStatus(R.id.hiraku8_box3_tana_status_textView, ret_str.charAt(23));
        setTanaStatus(R.id.hiraku8_box4_tana_status_textView, ret_str.charAt(24));
        setTanaStatus(R.id.hiraku8_box5_tana_status_textView, ret_str.charAt(25));
        setTanaStatus(R.id.hiraku8_box6_tana_status_textView, ret_str.charAt(26));
        setTanaStatus(R.id.hiraku8_box7_tana_status_textView, ret_str.charAt(27));
        setTanaStatus(R.id.hiraku8_box8_tana_status_textView, ret_str.charAt(28));

        // Two chars per box, L first: box k's L is at 27 + 2k and R at 28 + 2k, so box 8 reads
        // chars 43 and 44.
        setHoldStatus(R.id.hiraku8_box1_LR_state_L_textview, ret_str.charAt(29), "L");
        setHoldStatus(R.id.hiraku8_box1_LR_state_R_textview, ret_str.charAt(30), "R");
        setHoldStatus(R.id.hiraku8_box2_LR_state_L_textview, ret_str.charAt(31), "L");
        setHoldStatus(R.id.hiraku8_box2_LR_state_R_textview, ret_str.charAt(32), "R");
        setHoldStatus(R.id.hiraku8_box3_LR_state_L_textview, ret_str.charAt(33), "L");
        setHoldStatus(R.id.hiraku8_box3_LR_state_R_textview, ret_str.charAt(34), "R");
        setHoldStatus(R.id.hiraku8_box4_LR_state_L_textview, ret_str.charAt(35), "L");
        setHoldStatus(R.id.hiraku8_box4_LR_state_R_textview, ret_str.charAt(36), "R");
        setHoldStatus(R.id.hiraku8_box5_LR_state_L_textview, ret_str.charAt(37), "L");
        setHoldStatus(R.id.hiraku8_box5_LR_state_R_textview, ret_str.charAt(38), "R");
        setHoldStatus(R.id.hiraku8_box6_LR_state_L_textview, ret_str.charAt(39), "L");
        setHoldStatus(R.id.hiraku8_box6_LR_state_R_textview, ret_str.charAt(40), "R");
        setHoldStatus(R.id.hiraku8_box7_LR_state_L_textview, ret_str.charAt(41), "L");
        setHoldStatus(R.id.hiraku8_box7_LR_state_R_textview, ret_str.charAt(42), "R");
        setHoldStatus(R.id.hiraku8_box8_LR_state_L_textview, ret_str.charAt(43), "L");
        setHoldStatus(R.id.hiraku8_box8_LR_state_R_textview, ret_str.charAt(44), "R");

        // Same pairing for the FB servos, F first: servo n's F is at 43 + 2n and B at 44 + 2n, so
        // fb4 reads chars 51 and 52.
        setHoldStatus(R.id.hiraku8_fb1_F_textview, ret_str.charAt(45), "F");
        setHoldStatus(R.id.hiraku8_fb1_B_textview, ret_str.charAt(46), "B");
        setHoldStatus(R.id.hiraku8_fb2_F_textview, ret_str.charAt(47), "F");
        setHoldStatus(R.id.hiraku8_fb2_B_textview, ret_str.charAt(48), "B");
        setHoldStatus(R.id.hiraku8_fb3_F_textview, ret_str.charAt(49), "F");
        setHoldStatus(R.id.hiraku8_fb3_B_textview, ret_str.charAt(50), "B");
        setHoldStatus(R.id.hiraku8_fb4_F_textview, ret_str.charAt(51), "F");
        setHoldStatus(R.id.hiraku8_fb4_B_textview, ret_str.charAt(52), "B");

        // The column setting is fixed by the first status string that carries a known code; later
        // strings leave it alone. If char 53 matches neither code it stays Unknown and the next
        // string tries again. OneCol leaves boxes 5–8 hidden, and nothing here hides them again
        // after TwoCol.
        if(mColSetting == ColumnSetting.Unknown){
            if(ret_str.charAt(53) == C_OneCol) mColSetting = ColumnSetting.OneCol;
            else if(ret_str.charAt(53) == C_TwoCol) {
                mColSetting = ColumnSetting.TwoCol;
                setVisible_2ndCol(View.VISIBLE);
            }
        }
    }

    /**
     * Changes the whole layout of each of boxes 5–8 rather than single controls, so every button
     * and status text in those boxes shows or hides together.
     */
    private void setVisible_2ndCol(int visibility){//View.(INVISIBLE OR VISIBLE)
        mView.findViewById(R.id.hiraku8_box5_layout).setVisibility(visibility);
        mView.findViewById(R.id.hiraku8_box6_layout).setVisibility(visibility);
        mView.findViewById(R.id.hiraku8_box7_layout).setVisibility(visibility);
        mView.findViewById(R.id.hiraku8_box8_layout).setVisibility(visibility);
    }
}
