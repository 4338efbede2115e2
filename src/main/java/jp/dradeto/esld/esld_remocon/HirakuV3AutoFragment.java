/*
 * Runs a semi-automatic controller over mConnection. Button clicks and touches set fields, and
 * onReceive decodes incoming status messages into stage, door and sensor fields. A background
 * PollThread advances a numbered state machine every 500 ms from those fields, sends commands, and
 * posts status text to the UI through mHandler. The state field is written by the UI thread
 * (buttons, onResume) and read and advanced by PollThread, so a click only takes effect at the
 * next tick. onResume resets the fields and starts the thread; onPause stops and joins it before
 * sending a final set of stop commands.
 */
package jp.dradeto.esld.esld_remocon;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

public class HirakuV3AutoFragment extends RemoconFragment implements View.OnClickListener, View.OnTouchListener {
    /**
     * Set from characters 9 and 10 of each 'S' message. A push toward target 0-3 waits for lr_sw0
     * and toward 4-7 for lr_sw1, and both are drawn as filled or empty squares in textViewState2.
     */
    private boolean lr_sw0, lr_sw1;
    /**
     * Read by onTouch: PS3/PS4 are only sent while this is true, which PollThread sets after a
     * pull has run six ticks.
     */
    private boolean manual_slide; //手動スライド操作を許可するかどうか
    /**
     * Re-sent at the end of every tick: 1 sends PP2, 2 sends PP1, 0 sends nothing, so the value
     * acts as a held command rather than a one-shot.
     */
    private int auto_push; //自動接点 0:なし　1:PUSH 2:PULL


    /**
     * Derived in onReceive from 'P' messages: only the even stage codes 0, 2, 4, 6 map to 0-3, and
     * everything else stays -1.
     */
    private int stage; //不感帯の場合は-1
    /**
     * Last reported closed flag per door from 'S' messages; a true-to-false change triggers the
     * opening sound and PL command. Allocated all false in onResume.
     */
    private boolean[] door; //ドアが閉じているかどうか


    /**
     * Written by onClick (0, 10, 20) and onResume, read and stepped by PollThread. States 1, 13
     * and 25 have no branch, so the machine rests there until a button or onResume sets a new
     * state.
     */
    private int state = 0; //1:停止 (10:PULL開始) 11:PULL中1 12:PULL中2 (20:扉閉め開始) 21:扉閉め中1 22:扉閉め中2 （23:PUSH指令) (24:PUSHが安全圏に到達 25:PULL中)
    /**
     * Counts 500 ms ticks within the current state and is reset to 0 on entering 11, 21, 23 and
     * 24.
     */
    private int state_counter;
    /**
     * Door index from the door buttons; target % 4 picks the stage, and target < 4 picks PS3 over
     * PS4 and lr_sw0 over lr_sw1.
     */
    private int target; //目標のドア(0-7)


    Handler mHandler;
    TextView textViewState, textViewState2;




    /**
     * Background loop that owns the timed steps; it ends only when mAbort is set, with interrupt
     * used to cut the sleep short. Later if-blocks test the already updated state, so one pass can
     * move 10→11 or 20→21 and count the first tick of the new state.
     */
    class PollThread extends Thread {
        public boolean mAbort = false;
        @Override
        public void run() {
            while (true) {
                try {
                    // Sleeps first, so the first step comes about 500 ms after start; an interrupt
                    // from onPause just ends the wait early and falls through to the mAbort check.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                }

                // Checked after the sleep, so no commands are sent once onPause has asked the
                // thread to stop.
                if (mAbort) {
                    break;
                }

                // Stays null unless a step changes the displayed status, so the label is only
                // updated on transitions.
                String text = null;

                //停止
                if(state == 0){
                    // State 0 (from onResume or the Stop button) clears manual and automatic push,
                    // sends the stop set PE2, PS2, PP0 once, then parks in state 1.
                    manual_slide = false; auto_push = 0;
                    mConnection.send("PE2");
                    mConnection.send("PS2");
                    mConnection.send("PP0");
                    text = "Stop";
                    state = 1;
                }

                //PULL
                {
                    //PULLボタンがおされたら
                    if(state == 10){
                        // Entered from the Catch button. Because the next block tests state again,
                        // this same tick also counts as the first pull tick.
                        manual_slide = false; auto_push = 2;
                        text = "Pull";
                        state = 11;
                        state_counter = 0;
                    }

                    //PULL中
                    if(state == 11) {
                        // The counter is 1 on the entering tick, so > 5 is reached on the sixth
                        // tick, about 3 s of PP1 before PE50 is sent and manual sliding is
                        // allowed.
                        state_counter++;
                        if(state_counter > 5){
                            manual_slide = true;
                            mConnection.send("PE50");
                            text = "Go to Stage1";
                            state = 12;
                        }
                    }

                    //Stage1に到達した
                    if(state == 12 && stage == 0){
                        // Waits in 12 until onReceive reports stage 0, then sends PD1 once and
                        // moves to 13.
                        text = "OPEN";
                        mConnection.send("PD1");
                        state = 13;
                    }
                }


                //PUSH
                {
                    //PUSH指令が来ている
                    if(state == 20){
                        // Entered from a door button; PD0 is sent once, and auto_push 2 keeps PP1
                        // going on each tick while waiting.
                        manual_slide = false; auto_push = 2;
                        mConnection.send("PD0");

                        text = "Close";
                        state = 21;
                        state_counter = 0;
                    }

                    //扉閉め中
                    if(state == 21) {
                        state_counter++;
                        if(state_counter > 5){
                            // Doors 0-3 use PS3 and doors 4-7 use PS4. Example: target 5 sends PS4
                            // and PE51 and shows Go to 6.
                            if(target < 4){
                                mConnection.send("PS3");
                            }else{
                                mConnection.send("PS4");
                            }
                            mConnection.send("PE5" + target % 4);
                            text = "Go to " + (target + 1);
                            state = 22;
                        }
                    }

                    //指定したステージに到達した
                    if(state == 22){
                        // Both the stage and the side sensor must match on the same tick; until
                        // then the machine stays in 22, re-checking every tick.
                        if(stage == target % 4){
                            if( (target < 4 && lr_sw0) || (target >= 4 && lr_sw1)){
                                text = "PUSH";
                                auto_push = 1;
                                state_counter = 0;
                                state = 23;
                            }
                        }
                    }

                    //PUSH後、11秒間待つ
                    if(state == 23) {
                        state_counter++;
                        // 11*2 ticks at 500 ms: the counter exceeds 22 on the 23rd tick, about
                        // 11.5 s of PP2.
                        if(state_counter > (11*2)){
                            text = "COMPLETE?";
                            state = 24;
                            state_counter = 0;
                        }
                    }

                    //PUSH安定?
                    if(state == 24){
                        //動作
                        state_counter++;
                        // After a further 9 ticks (counter > 8), the command switches back to PP1
                        // and the machine rests in 25.
                        if(state_counter > (4*2)){
                            text = "Pull";
                            auto_push = 2;
                            state = 25;
                        }
                    }
                }

                // Copied into a final local so the Runnable can capture it; the TextView is only
                // touched on mHandler's thread.
                final String finalStr = text;
                if(text != null){
                    mHandler.post(new Runnable() {
                        public void run() {
                            textViewState.setText(finalStr);
                        }
                    });
                }

                //自動PUSHPULL
                if(auto_push == 1) mConnection.send("PP2");
                // Sent after the state steps, so a change made this tick takes effect at once. In
                // idle state 1, auto_push is 0 and nothing is sent.
                if(auto_push == 2) mConnection.send("PP1");
            }
        }
    }
    /**
     * Null while paused; onResume starts a thread only when none is held, and onPause joins and
     * clears it.
     */
    private PollThread _Thread = null;




    public HirakuV3AutoFragment(Connection conn) {
        super(conn);
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_hiraku_v3_auto, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Created on the thread running onViewCreated, so PollThread's status posts run there.
        mHandler = new Handler();

        view.findViewById(R.id.buttonOff).setOnClickListener(this);
        view.findViewById(R.id.buttonOn).setOnClickListener(this);
        textViewState = view.findViewById(R.id.textViewState);
        textViewState2 = view.findViewById(R.id.textViewState2);

        view.findViewById(R.id.buttonCatch).setOnClickListener(this);
        view.findViewById(R.id.buttonLeft).setOnTouchListener(this);
        view.findViewById(R.id.buttonRight).setOnTouchListener(this);
        view.findViewById(R.id.buttonOpen).setOnClickListener(this);
        view.findViewById(R.id.buttonOpen2).setOnClickListener(this);
        view.findViewById(R.id.buttonClose).setOnClickListener(this);

        view.findViewById(R.id.door1Button).setOnClickListener(this);
        view.findViewById(R.id.door2Button).setOnClickListener(this);
        view.findViewById(R.id.door3Button).setOnClickListener(this);
        view.findViewById(R.id.door4Button).setOnClickListener(this);
        view.findViewById(R.id.door5Button).setOnClickListener(this);
        view.findViewById(R.id.door6Button).setOnClickListener(this);
        view.findViewById(R.id.door7Button).setOnClickListener(this);
        view.findViewById(R.id.door8Button).setOnClickListener(this);

        view.findViewById(R.id.door1Set).setOnClickListener(this);
        view.findViewById(R.id.door2Set).setOnClickListener(this);
        view.findViewById(R.id.door3Set).setOnClickListener(this);
        view.findViewById(R.id.door4Set).setOnClickListener(this);
        view.findViewById(R.id.door5Set).setOnClickListener(this);
        view.findViewById(R.id.door6Set).setOnClickListener(this);
        view.findViewById(R.id.door7Set).setOnClickListener(this);
        view.findViewById(R.id.door8Set).setOnClickListener(this);


        // Index i holds the status label for door i+1, matching the character order in 'L' and 'S'
        // messages.
        textDoor = new TextView[8];
        textDoor[0] = view.findViewById(R.id.door1Status);
        textDoor[1] = view.findViewById(R.id.door2Status);
        textDoor[2] = view.findViewById(R.id.door3Status);
        textDoor[3] = view.findViewById(R.id.door4Status);
        textDoor[4] = view.findViewById(R.id.door5Status);
        textDoor[5] = view.findViewById(R.id.door6Status);
        textDoor[6] = view.findViewById(R.id.door7Status);
        textDoor[7] = view.findViewById(R.id.door8Status);

        view.findViewById(R.id.buttonSingleTrack01).setOnClickListener(this);
        view.findViewById(R.id.buttonSingleTrack02).setOnClickListener(this);
        view.findViewById(R.id.buttonSingleTrack03).setOnClickListener(this);
        view.findViewById(R.id.buttonSingleTrack04).setOnClickListener(this);
        view.findViewById(R.id.buttonSingleTrack05).setOnClickListener(this);

        // Its progress is sent as two hex digits with every sound command.
        mSeekBarVolume = view.findViewById(R.id.seekbarVolume);

        view.findViewById(R.id.buttonStop).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resetting to 0 makes the next tick send the stop set before anything else.
        state = 0;
        // A fresh array marks every door as not closed, so the first 'S' message only records
        // closed flags and cannot count as an opening.
        door = new boolean[8];
        stage = -1;
        manual_slide = false;
        auto_push = 0;


        if (_Thread == null) {
            _Thread = new PollThread();
            _Thread.start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // mAbort plus interrupt ends the sleep and the loop. join waits for the last tick, so the
        // stop commands below come after anything the thread sent.
        if (_Thread != null) {
            _Thread.mAbort = true;
            _Thread.interrupt();
            try {
                _Thread.join();
            } catch (InterruptedException e) {

            }
            _Thread = null;
        }

        // Same stop set as state 0, plus ST01.
        mConnection.send("PE2");
        mConnection.send("PS2");
        mConnection.send("PP0");
        mConnection.send("ST01");
    }

    private TextView textDoor[];
    /**
     * Door number 1-8 chosen with a Set button and used for type-2 barcodes. It is -1 until one is
     * pressed, which becomes id -2 in onReceive, so no sound is played.
     */
    private int doorReceipt = -1;
    private SeekBar mSeekBarVolume;

    @Override
    public void onReceive(String info) {
        // A malformed message (empty, too short, bad hex or digits) throws and is dropped silently
        // by the catch below.
        try {
            //START後のドアチェック
            if(info.charAt(0) == 'L'){
                // Characters 1-8 are per-door flags: '1' colors the label red, and any other digit
                // colors it green.
                for (int i = 0; i < 8; i++) {
                    textDoor[i].setTextColor(info.charAt(i + 1) - '0' == 1 ? Color.RED : Color.GREEN);
                }
            }

            //半自動
            if(info.charAt(0) == 'P'){
                //現在フロア
                int deviceState = Integer.parseInt(info.substring(1, 2), 16);
                // The second and third characters are single hex digits: the device state and the
                // raw stage code.
                int stage_temp = Integer.parseInt(info.substring(2, 3), 16);
                int stage = -1;
                // These device states yield stage -1 whatever the stage code; HirakuV3Fragment
                // shows the same codes as OFF or errors.
                if(deviceState == 0x0 || deviceState == 0x4 || deviceState == 0x5 || deviceState == 0x6 || deviceState == 0xF){
                    //-1
                }else{
                    // Only even codes are whole stages: 0x2 gives 1 and 0x6 gives 3. Odd
                    // in-between codes and 0xF leave -1, which PollThread treats as no stage.
                    if(stage_temp == 0x0) stage = 0;
                    if(stage_temp == 0x2) stage = 1;
                    if(stage_temp == 0x4) stage = 2;
                    if(stage_temp == 0x6) stage = 3;
                }
                // Only stage is stored, and PollThread reads it.
                this.stage = stage;

                //障害センサ及びステージ表示
                String text = "";
                // A filled square means the sensor flag is set. Example: lr_sw0 true, lr_sw1 false
                // and stage 2 show filled, empty, then 2.
                if(lr_sw0) text += "\u25A0";
                else text += "\u25A1";

                if(lr_sw1) text += "\u25A0";
                else text += "\u25A1";

                if(this.stage >= 0) text += "" + this.stage;
                else text += "-";

                textViewState2.setText(text);
            }


            //ドア状態取得
            if(info.charAt(0) == 'S'){
                // Characters 1-8 are the doors and 9-10 the side sensors, so the message needs at
                // least 11 characters.
                lr_sw0 = info.charAt(9) - '0' == 1;
                lr_sw1 = info.charAt(10) - '0' == 1;
                for (int i = 0; i < 8; i++) {
                    boolean closed = info.charAt(i + 1) - '0' == 1;
                    // Only a closed-to-not-closed change counts as opening, so a door that stays
                    // open is announced once.
                    boolean opening = door[i] == true && closed == false;
                    if(opening){
                        // Example: progress 10 gives 0A, so SP040A is sent, then PL followed by
                        // the door index and 0.
                        String volume = String.format("%02X", mSeekBarVolume.getProgress());
                        mConnection.send("SP04" + volume);
                        mConnection.send("PL" + i + "0");

                    }
                    // An empty glyph means closed and a filled one open. door[i] is updated after
                    // the check, so the next message compares against this one.
                    textDoor[i].setText(closed ? "\u25A1" : "\u25A0");
                    door[i] = closed;
                }
            }


            //バーコード読み出し
            if(info.charAt(0) == 'B'){
                // Characters 1-8 are the barcode digits. checkBarcode returns a 1-based door
                // number or -1, so id is 0-based and negative means no match.
                int id = checkBarcode(info.substring(1, 9)) - 1;
                if (id >= 0) {
                    String volume = String.format("%02X", mSeekBarVolume.getProgress());

                    // id % 4 chooses sound track 0-3. The PL command carries the door index with a
                    // trailing 2 instead of the 0 used for openings.
                    mConnection.send("SP0" + (id % 4) + volume);
                    mConnection.send("PL" + id + "2");
                }
            }

        }catch (Exception e){
        }
    }

    @Override
    public void onClick(View v) {
        // Independent if tests rather than else-if; each view id matches at most one of them.
        int id = v.getId();

        if (id == R.id.buttonOn) {
            mConnection.send("PS1");
            mConnection.send("PE1");
        }
        if (id == R.id.buttonOff) {
            mConnection.send("PS0");
            mConnection.send("PE0");
        }

        if (id == R.id.buttonCatch) {
            // Only sets the state; PollThread picks it up on its next tick.
            state = 10;
        }

        if (id == R.id.buttonOpen) mConnection.send("PD1");
        if (id == R.id.buttonOpen2) mConnection.send("PD2");
        if (id == R.id.buttonClose) mConnection.send("PD0");


        // Door buttons restart the close-and-push sequence from state 20, even if another run is
        // in progress.
        if (id == R.id.door1Button) { target = 0; state = 20; }
        if (id == R.id.door2Button) { target = 1; state = 20; }
        if (id == R.id.door3Button) { target = 2; state = 20; }
        if (id == R.id.door4Button) { target = 3; state = 20; }
        if (id == R.id.door5Button) { target = 4; state = 20; }
        if (id == R.id.door6Button) { target = 5; state = 20; }
        if (id == R.id.door7Button) { target = 6; state = 20; }
        if (id == R.id.door8Button) { target = 7; state = 20; }

        if (id == R.id.buttonStop) {
            state = 0;
        }

        // Only records the door; it is used when a type-2 barcode is scanned.
        if (id == R.id.door1Set) doorReceipt = 1;
        if (id == R.id.door2Set) doorReceipt = 2;
        if (id == R.id.door3Set) doorReceipt = 3;
        if (id == R.id.door4Set) doorReceipt = 4;
        if (id == R.id.door5Set) doorReceipt = 5;
        if (id == R.id.door6Set) doorReceipt = 6;
        if (id == R.id.door7Set) doorReceipt = 7;
        if (id == R.id.door8Set) doorReceipt = 8;


        // Computed on every click, but only the five track buttons send it; the track number is
        // the fourth character.
        String volume = String.format("%02X", mSeekBarVolume.getProgress());
        if (id == R.id.buttonSingleTrack01) mConnection.send("SP00" + volume);
        if (id == R.id.buttonSingleTrack02) mConnection.send("SP01" + volume);
        if (id == R.id.buttonSingleTrack03) mConnection.send("SP02" + volume);
        if (id == R.id.buttonSingleTrack04) mConnection.send("SP03" + volume);
        if (id == R.id.buttonSingleTrack05) mConnection.send("SP04" + volume);
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int id = v.getId();

        // A press sends PS3 or PS4 only when PollThread has allowed manual sliding, but a release
        // or cancel always sends PS2. Returning false leaves the event unconsumed.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            if(id == R.id.buttonLeft){
                if(manual_slide) mConnection.send("PS3");
            }

            if(id == R.id.buttonRight){
                if(manual_slide) mConnection.send("PS4");
            }
        }else if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            if(id == R.id.buttonLeft) mConnection.send("PS2");
            if(id == R.id.buttonRight) mConnection.send("PS2");
        }
        return false;
    }


    /**
     * Parses the 8 digits as decimal, drops the last digit, XORs with a fixed key, then splits the
     * result: the low byte selects the code type and the rest is the value. Type 1 returns that
     * value as the door number, type 2 returns the door chosen with a Set button, and any other
     * type returns -1. Non-digit input throws NumberFormatException into onReceive's catch.
     */
    private int checkBarcode(String data) {
        int temp = Integer.parseInt(data);
        temp = temp / 10;
        int key = temp ^ 0x3E196E;
        int id = key & 0xFF;
        int code = key >> 8;

        if (id == 1) return code;// 扉番号を含むコード
        if (id == 2) return doorReceipt;// 設定済みの扉番号を使うコード

        return -1;
    }
}
