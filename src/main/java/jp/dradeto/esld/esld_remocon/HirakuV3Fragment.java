/*
 * Manual remote panel: clicks send one-shot elevator and door commands, while the up/down and
 * push/pull buttons behave as hold-to-run controls. A touch-down sends the command and adds the
 * view id to _pressingList. ButtonThread re-sends every id in that list every 500 ms until a
 * touch-up removes it and sends the matching release command. onReceive decodes 'P' status
 * messages into a coloured status label and a row of seven position markers. onResume clears the
 * list and starts the thread; onPause stops it, which releases anything still held.
 */
package jp.dradeto.esld.esld_remocon;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.concurrent.CopyOnWriteArrayList;

public class HirakuV3Fragment extends RemoconFragment implements View.OnClickListener, View.OnTouchListener {

    private TextView _textViewElevState = null;
    /**
     * Seven markers: indexes 0, 2, 4, 6 are stages 1-4, and odd indexes are the positions between
     * neighbours, matching the raw stage code.
     */
    private final TextView _textViewStageNow[] = new TextView[7];


    /**
     * Keeps held controls alive by repeating their press command, sleeping first, so the first
     * repeat follows the touch-down by about 500 ms.
     */
    class ButtonThread extends Thread {
        public boolean mAbort = false;

        @Override
        public void run() {
            while (true) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                }

                if (mAbort) {
                    break;
                }

                // Iterating a CopyOnWriteArrayList uses a snapshot, so touches added or removed on
                // the UI thread during the loop don't throw.
                for (Integer i : _pressingList) {
                    sendDown(i);
                }
            }

            //スレッドが取り消されたら離す
            for (Integer i : _pressingList) {
                // After mAbort, a release is sent for each id still held, so nothing keeps moving
                // after the thread stops.
                sendUp(i);
            }
        }
    }

    private ButtonThread _Thread = null;
    /**
     * Holds the view ids of buttons currently held; written by onTouch on the UI thread and read
     * by ButtonThread.
     */
    private final CopyOnWriteArrayList<Integer> _pressingList = new CopyOnWriteArrayList<>();

    public HirakuV3Fragment(Connection conn) {
        super(conn);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_hiraku_v3, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.buttonElevOff).setOnClickListener(this);
        view.findViewById(R.id.buttonElevOn).setOnClickListener(this);
        _textViewElevState = view.findViewById(R.id.textViewElevState);

        view.findViewById(R.id.buttonElevStage1).setOnClickListener(this);
        view.findViewById(R.id.buttonElevStage2).setOnClickListener(this);
        view.findViewById(R.id.buttonElevStage3).setOnClickListener(this);
        view.findViewById(R.id.buttonElevStage4).setOnClickListener(this);

        view.findViewById(R.id.buttonDoorClose).setOnClickListener(this);
        view.findViewById(R.id.buttonDoorOpen).setOnClickListener(this);

        view.findViewById(R.id.buttonElevUp).setOnTouchListener(this);
        view.findViewById(R.id.buttonElevDown).setOnTouchListener(this);

        view.findViewById(R.id.buttonPushPush).setOnTouchListener(this);
        view.findViewById(R.id.buttonPushPull).setOnTouchListener(this);

        _textViewStageNow[0] = view.findViewById(R.id.textViewNowStage1);
        _textViewStageNow[1] = view.findViewById(R.id.textViewNowStage1_2);
        _textViewStageNow[2] = view.findViewById(R.id.textViewNowStage2);
        _textViewStageNow[3] = view.findViewById(R.id.textViewNowStage2_3);
        _textViewStageNow[4] = view.findViewById(R.id.textViewNowStage3);
        _textViewStageNow[5] = view.findViewById(R.id.textViewNowStage3_4);
        _textViewStageNow[6] = view.findViewById(R.id.textViewNowStage4);

        updateNowStage(-1);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears stale holds from before the pause before the new thread can repeat them.
        _pressingList.clear();

        if (_Thread == null) {
            _Thread = new ButtonThread();
            _Thread.start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // interrupt ends the sleep, and join waits until the thread has sent its final releases,
        // so clearing the list afterwards can't skip them.
        if (_Thread != null) {
            _Thread.mAbort = true;
            _Thread.interrupt();
            try {
                _Thread.join();
            } catch (InterruptedException e) {

            }
            _Thread = null;
        }
        _pressingList.clear();
    }

    @Override
    public void onReceive(String info) {
        try {
            //現在の状態
            if(info.charAt(0) == 'P'){
                // Both fields are single hex digits. State 0 and states 4-6 are shown as OFF or
                // errors and take precedence over the stage code.
                int state = Integer.parseInt(info.substring(1, 2), 16);
                int stage_temp = Integer.parseInt(info.substring(2, 3), 16);

                if(state == 0x0){
                    _textViewElevState.setTextColor(Color.BLUE);
                    _textViewElevState.setText("OFF");
                }else if(state == 0x4){
                    _textViewElevState.setTextColor(Color.RED);
                    _textViewElevState.setText("Error(TIMEOUT)");
                }else if(state == 0x5){
                    _textViewElevState.setTextColor(Color.RED);
                    _textViewElevState.setText("Error(BLE)");
                }else if(state == 0x6){
                    _textViewElevState.setTextColor(Color.RED);
                    _textViewElevState.setText("Error(STAGE)");
                }else{
                    if(stage_temp == 0xF) {
                        _textViewElevState.setTextColor(Color.DKGRAY);
                        _textViewElevState.setText("Unknown"); //不明
                    }else{
                        _textViewElevState.setTextColor(Color.BLACK);
                        // Even codes are whole stages and odd codes lie between two: code 0 gives
                        // STAGE1, 3 gives STAGE2-3, and 6 gives STAGE4.
                        int stage = stage_temp / 2 + 1;
                        int stageAdd = stage_temp % 2;
                        if(stageAdd == 0) {
                            _textViewElevState.setText(String.format("STAGE%d", stage));
                        }else{
                            _textViewElevState.setText(String.format("STAGE%d-%d", stage, stage + 1));
                        }
                    }

                }

                // Called for every state, so the markers follow the raw code even when an error is
                // shown.
                updateNowStage(stage_temp);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();

        //エレベータON
        if (id == R.id.buttonElevOn) {
            mConnection.send("PE1");
        }


        //エレベータOFF
        if (id == R.id.buttonElevOff) {
            mConnection.send("PE0");
        }


        // Stage buttons send PE5 followed by the 0-based stage index.
        if (id == R.id.buttonElevStage1) {
            mConnection.send("PE50");
        }
        if (id == R.id.buttonElevStage2) {
            mConnection.send("PE51");
        }
        if (id == R.id.buttonElevStage3) {
            mConnection.send("PE52");
        }
        if (id == R.id.buttonElevStage4) {
            mConnection.send("PE53");
        }


        if (id == R.id.buttonDoorClose) {
            mConnection.send("PD0");
        }
        if (id == R.id.buttonDoorOpen) {
            mConnection.send("PD1");
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int id = v.getId();

        // Down sends at once and queues the id for repeats; up or cancel removes it and releases.
        // sendDown and sendUp ignore ids they don't know.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            //リモコン信号を送る
            sendDown(id);
            //定期送信のリストに加える
            _pressingList.add(id);
        }

        // The cast to Integer makes remove delete the matching id rather than treat it as a list
        // index.
        if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            //定期送信から除外する
            _pressingList.remove((Integer) id);

            //リモコン信号を送る
            sendUp(id);
        }

        //イベントが消費されなくなるので注意。
        return false;
    }


    /**
     * Press commands: up PE3, down PE4, push button PP1, pull button PP2; unknown ids send
     * nothing.
     */
    void sendDown(int id) {
        //エレベータ上昇ボタン
        if (id == R.id.buttonElevUp) {
            mConnection.send("PE3");
        }

        //エレベータ下降ボタン
        else if (id == R.id.buttonElevDown) {
            mConnection.send("PE4");
        }

        //エレベータPUSHボタン
        else if (id == R.id.buttonPushPush) {
            mConnection.send("PP1");
        }

        //エレベータPULLボタン
        else if (id == R.id.buttonPushPull) {
            mConnection.send("PP2");
        }
    }

    /**
     * Release commands are shared per pair: PE2 ends up or down, and PP0 ends push or pull.
     */
    void sendUp(int id) {
        //エレベータ上昇・下降ボタン
        if (id == R.id.buttonElevUp || id == R.id.buttonElevDown) {
            mConnection.send("PE2");
        }

        //エレベータPUSH・PULLボタン
        else if (id == R.id.buttonPushPush || id == R.id.buttonPushPull) {
            mConnection.send("PP0");
        }
    }

    /**
     * Clears all seven markers, then fills one only for codes 0-6; -1 from onViewCreated or 0xF
     * (15) leaves all empty.
     */
    void updateNowStage(int stage){
        for (TextView t : _textViewStageNow) {
            t.setText("\u25A1");
        }

        if( 0 <= stage && 7 > stage){
            _textViewStageNow[stage].setText("\u25A0");
        }
    }
}
