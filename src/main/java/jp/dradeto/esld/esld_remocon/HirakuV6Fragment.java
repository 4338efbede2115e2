/*
 * Remote-control screen for four rows of door and slide controls, driven by the mRowItems table:
 * each row lists its view ids and the fixed command string each of its buttons sends.
 * onViewCreated walks the table to register click listeners and store each row's two status views
 * in the row object; onClick finds the row and button matching the clicked id and sends that
 * command. onReceive decodes a 'PS' status message into the same rows by position, so the order of
 * mRowItems must match the order of fields in the message.
 */
package jp.dradeto.esld.esld_remocon;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class HirakuV6Fragment extends RemoconFragment implements View.OnClickListener  {
    public HirakuV6Fragment(Connection connection) {
        super(connection);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_hiraku_v6, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.buttonInit).setOnClickListener(this);
        view.findViewById(R.id.buttonStop).setOnClickListener(this);
        view.findViewById(R.id.buttonClear).setOnClickListener(this);

        for(RowItem item : mRowItems) {
            // Status views are written into the row objects here, so onReceive depends on this
            // having run for the current view.
            item.DoorView = view.findViewById(item.DoorId);
            item.SlideStateView = view.findViewById(item.SlideStateId);
            view.findViewById(item.UnlockId).setOnClickListener(this);
            view.findViewById(item.SlideOpenId).setOnClickListener(this);
            view.findViewById(item.SlideCloseId).setOnClickListener(this);
            view.findViewById(item.SlideStopId).setOnClickListener(this);
            view.findViewById(item.DoorSetId).setOnClickListener(this);
        }
    }
    public void onReceive(String data) {
        try {
            // "PS" message: slide states from index 3, door flags (1 = unlocked) from index 7
            if (data.charAt(0) != 'P' || data.charAt(1) != 'S') return;
            // Row i reads the slide code at i + 3 and the door flag at i + 7, so the last row
            // reads index 10 and a full message is eleven characters; a shorter one throws inside
            // the loop, leaving earlier rows already updated, and is only logged by the catch
            // below.
            for (int i = 0; i < mRowItems.length; i++) {
                String state = mBoxStateMap.get(data.charAt(i + 3));
                // A code missing from mBoxStateMap keeps the previous text rather than blanking
                // it.
                if (state != null) mRowItems[i].SlideStateView.setText(state);

                // A '1' flag shows a red filled circle, any other character a black hollow one.
                if (data.charAt(i + 7) == '1') {
                    mRowItems[i].DoorView.setText("\u25cf");
                    mRowItems[i].DoorView.setTextColor(Color.RED);
                } else {
                    mRowItems[i].DoorView.setText("\u25cb");
                    mRowItems[i].DoorView.setTextColor(Color.BLACK);
                }
            }
        }catch(Exception e) {
            Log.d("HirakuV6","onReceive failed.");
        }
    }

    public void onClick(View v) {
        if(v.getId() == R.id.buttonInit) mConnection.send("PI");
        if(v.getId() == R.id.buttonStop) mConnection.send("PS");
        // Fixed commands are checked first; the loop then stops at the first row whose button id
        // matches, and an id found nowhere sends nothing.
        if(v.getId() == R.id.buttonClear) mConnection.send("PNF0000");
        for(RowItem item : mRowItems) {
            if (v.getId() == item.UnlockId) { mConnection.send(item.UnlockCmd); break; }
            if (v.getId() == item.SlideOpenId) { mConnection.send(item.SlideOpenCmd); break; }
            if (v.getId() == item.SlideCloseId) { mConnection.send(item.SlideCloseCmd); break; }
            if (v.getId() == item.SlideStopId) { mConnection.send(item.SlideStopCmd); break; }
            if (v.getId() == item.DoorSetId) { mConnection.send(item.DoorSetCmd); break; }
        }
    }

    /**
     * Maps a slide code character to its label; unlisted codes give null, which onReceive treats
     * as no update.
     */
    private final Map<Character,String> mBoxStateMap = new HashMap<Character,String>() {{
        put('0',"UNKNOWN"); put('1',"OPEN"); put('2',"CLOSE"); put('3',"OPENING"); put('4',"CLOSING"); put('9',"NONE");
    }};
    /**
     * One control row: ids and commands are fixed at construction, while DoorView and
     * SlideStateView stay null until onViewCreated looks them up.
     */
    public static class RowItem {
        public TextView DoorView;
        public TextView SlideStateView;

        public int    UnlockId;
        public int    SlideOpenId;
        public int    SlideCloseId;
        public int    SlideStopId;
        public int    DoorSetId;
        public int    DoorId;
        public int    SlideStateId;
        public String UnlockCmd;
        public String SlideOpenCmd;
        public String SlideCloseCmd;
        public String SlideStopCmd;
        public String DoorSetCmd;

        /**
         * Parameters come in a different order from the fields, with the door and slide-state
         * label ids placed among the button ids, so check positions carefully when adding a row.
         */
        public RowItem(int unlock_id, int door_id, int slide_open_id, int slide_close_id, int slide_stop_id, int slide_state_id, int door_set_id, String unlock_cmd, String slide_open_cmd, String slide_close_cmd, String slide_stop_cmd, String door_set_cmd) {
            UnlockId = unlock_id;
            DoorId = door_id;
            SlideOpenId = slide_open_id;
            SlideCloseId = slide_close_id;
            SlideStopId = slide_stop_id;
            SlideStateId = slide_state_id;
            DoorSetId = door_set_id;
            UnlockCmd = unlock_cmd;
            SlideOpenCmd = slide_open_cmd;
            SlideCloseCmd = slide_close_cmd;
            SlideStopCmd = slide_stop_cmd;
            DoorSetCmd = door_set_cmd;
        }
    }

    /**
     * Row order is the message order used by onReceive: the first entry is read from indexes 3 and
     * 7, the fourth from 6 and 10.
     */
    private final RowItem[] mRowItems = new RowItem[] {
        new RowItem(R.id.buttonUnlock1, R.id.textViewDoor1State, R.id.buttonSlide1Open, R.id.buttonSlide1Close, R.id.buttonSlide1Stop, R.id.textViewSlide1State, R.id.buttonDoor1Set, "PMD00", "PMO00", "PMC00", "PMS00", "PN09999"),
        new RowItem(R.id.buttonUnlock2, R.id.textViewDoor2State, R.id.buttonSlide2Open, R.id.buttonSlide2Close, R.id.buttonSlide2Stop, R.id.textViewSlide2State, R.id.buttonDoor2Set, "PMD01", "PMO01", "PMC01", "PMS01", "PN19999"),
        new RowItem(R.id.buttonUnlock3, R.id.textViewDoor3State, R.id.buttonSlide3Open, R.id.buttonSlide3Close, R.id.buttonSlide3Stop, R.id.textViewSlide3State, R.id.buttonDoor3Set, "PMD02", "PMO02", "PMC02", "PMS02", "PN29999"),
        new RowItem(R.id.buttonUnlock4, R.id.textViewDoor4State, R.id.buttonSlide4Open, R.id.buttonSlide4Close, R.id.buttonSlide4Stop, R.id.textViewSlide4State, R.id.buttonDoor4Set, "PMD03", "PMO03", "PMC03", "PMS03", "PN39999")
    };
}
