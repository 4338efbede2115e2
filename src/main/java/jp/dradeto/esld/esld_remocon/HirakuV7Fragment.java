/*
 * Remote-control screen for a device with four cells. Buttons and switches send short text
 * commands starting with 'P' over the inherited connection, and onReceive parses replies starting
 * with 'P' to update the switches, a status label and one move label per cell. An automatic open,
 * close or safe-close press sends a command for one cell, shows "Moving", and one second later
 * records the requested kind in mAutoMove. Each reply may refresh the stored holder positions (PT)
 * or slide states (PS). Every pending move is then checked against its target and, once the target
 * is reached, labelled complete and cleared to -1.
 */
package jp.dradeto.esld.esld_remocon;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Array index 0–3 stands for on-screen cell 1–4 and for the two-digit command suffix 00–03, so all
 * three must stay in step when cells are added or renumbered.
 */
public class HirakuV7Fragment extends RemoconFragment implements View.OnClickListener {

//  セル数 4

    private final int[] mAutoMove = {-1, -1, -1, -1};
    // 各セルの自動移動の種類(0:開け, 1:閉め, 2:安全閉鎖, -1:なし)を格納しておく配列

    private final int[] mHoldX = {-1, -1, -1, -1};
    /**
     * Positions start at -1, which no target check accepts, so no move can be marked complete
     * before the first PT reply arrives.
     */
    private final int[] mHoldY = {-1, -1, -1, -1};
    /**
     * Holds 1 or 0 for a slide character of '1' or '2' in a PS reply, and -1 for any other
     * character.
     */
    private final int[] mSlide= {-1, -1, -1, -1};
    // 受信したホルダー位置とスライド状況を格納する

    private Switch mSwitchAws;
    private Switch mSwitchExistItem1;
    private Switch mSwitchExistItem2;
    private Switch mSwitchExistItem3;
    private Switch mSwitchExistItem4;
    private TextView mTextViewAutoMoveState1;
    private TextView mTextViewAutoMoveState2;
    private TextView mTextViewAutoMoveState3;
    private TextView mTextViewAutoMoveState4;
    private TextView mTextViewState;


    public HirakuV7Fragment(Connection connection) {
        super(connection);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_hiraku_v7, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Every button and switch uses this fragment as its listener, so the single onClick must
        // tell them apart by view id.
        view.findViewById(R.id.buttonInit).setOnClickListener(this);

        view.findViewById(R.id.buttonRestart).setOnClickListener(this);
        view.findViewById(R.id.buttonAutoOpen1).setOnClickListener(this);
        view.findViewById(R.id.buttonAutoClose1).setOnClickListener(this);
        view.findViewById(R.id.buttonSafetyClose1).setOnClickListener(this);
        view.findViewById(R.id.buttonAutoOpen2).setOnClickListener(this);
        view.findViewById(R.id.buttonAutoClose2).setOnClickListener(this);
        view.findViewById(R.id.buttonSafetyClose2).setOnClickListener(this);
        view.findViewById(R.id.buttonAutoOpen3).setOnClickListener(this);
        view.findViewById(R.id.buttonAutoClose3).setOnClickListener(this);
        view.findViewById(R.id.buttonSafetyClose3).setOnClickListener(this);
        view.findViewById(R.id.buttonAutoOpen4).setOnClickListener(this);
        view.findViewById(R.id.buttonAutoClose4).setOnClickListener(this);
        view.findViewById(R.id.buttonSafetyClose4).setOnClickListener(this);
        view.findViewById(R.id.buttonAutoStop).setOnClickListener(this);

        // The switches are kept as fields because onClick reads their checked state and onReceive
        // sets it from device replies.
        mSwitchAws = view.findViewById(R.id.switchAws);
        mSwitchAws.setOnClickListener(this);
        mSwitchExistItem1 = view.findViewById(R.id.switchItem1);
        mSwitchExistItem1.setOnClickListener(this);
        mSwitchExistItem2 = view.findViewById(R.id.switchItem2);
        mSwitchExistItem2.setOnClickListener(this);
        mSwitchExistItem3 = view.findViewById(R.id.switchItem3);
        mSwitchExistItem3.setOnClickListener(this);
        mSwitchExistItem4 = view.findViewById(R.id.switchItem4);
        mSwitchExistItem4.setOnClickListener(this);
        mTextViewAutoMoveState1 = view.findViewById(R.id.textViewAutoMoveState1);
        mTextViewAutoMoveState2 = view.findViewById(R.id.textViewAutoMoveState2);
        mTextViewAutoMoveState3 = view.findViewById(R.id.textViewAutoMoveState3);
        mTextViewAutoMoveState4 = view.findViewById(R.id.textViewAutoMoveState4);
        mTextViewState = view.findViewById(R.id.textViewState);

    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.buttonInit){
            mConnection.send("PI");

        }
        // A Switch toggles before its click listener runs, so the state read here is the new one:
        // turning it on sends "PW1" and turning it off sends "PW0".
        if (v.getId() == R.id.switchAws) {
            if (mSwitchAws.isChecked()) {
                mConnection.send("PW1");
            } else {
                mConnection.send("PW0");
            }
        }

        if (v.getId() == R.id.switchItem1){
            // The digit after "PF" is the zero-based cell index and the last digit is the new
            // state, so turning on cell 1 sends "PF01" and turning off cell 4 sends "PF30".
            mConnection.send("PF0" + (mSwitchExistItem1.isChecked() ? "1" : "0"));

        }
        if (v.getId() == R.id.switchItem2){
            mConnection.send("PF1" + (mSwitchExistItem2.isChecked() ? "1" : "0"));

        }
        if (v.getId() == R.id.switchItem3){
            mConnection.send("PF2" + (mSwitchExistItem3.isChecked() ? "1" : "0"));

        }
        if (v.getId() == R.id.switchItem4){
            mConnection.send("PF3" + (mSwitchExistItem4.isChecked() ? "1" : "0"));

        }

        if (v.getId() == R.id.buttonRestart){
            mConnection.send("PR");

        }

        if (v.getId() == R.id.buttonAutoOpen1){
            mConnection.send("PAO00");
            // 4つある自動開け・閉めボタンに動作を付与

            mTextViewAutoMoveState1.setText("Moving");
            // textviewをmovingに変更して移動していることを示す。

            final Timer timer = new Timer(false);
            // Until this delay passes, mAutoMove[0] stays at its old value, so the status loop in
            // onReceive does not check this cell yet. A reply sent before the device reacts, still
            // carrying the old position, therefore cannot mark the move complete at once. The
            // timer is cancelled inside its own task so that its thread ends after this single
            // run.
            timer.schedule(new TimerTask() {
                @Override
                public void run() { mAutoMove[0] = 0; timer.cancel();
                }
            }, 1000);
            // ↑１秒遅らせてから移動中の配列に数値を入力している。
        }

        // Same pattern as the open button, but sends "PAC" and records kind 1. The blocks for
        // cells 2–4 below repeat all three kinds with suffixes 01–03 and array indexes 1–3.
        if (v.getId() == R.id.buttonAutoClose1){
            mConnection.send("PAC00");
            mTextViewAutoMoveState1.setText("Moving");

            final Timer timer = new Timer(false);
            timer.schedule(new TimerTask() {
                @Override
                public void run() { mAutoMove[0] = 1; timer.cancel();
                }
            }, 1000);
        }
        // Safe close sends "PAD" and records kind 2. The status loop checks kind 2 against the
        // same targets as kind 1.
        if (v.getId() == R.id.buttonSafetyClose1){
            mConnection.send("PAD00");
            mTextViewAutoMoveState1.setText("Moving");

            final Timer timer = new Timer(false);
            timer.schedule(new TimerTask() {
                @Override
                public void run() { mAutoMove[0] = 2; timer.cancel();
                }
            }, 1000);
        }

        if (v.getId() == R.id.buttonAutoOpen2){
            mConnection.send("PAO01");
            mTextViewAutoMoveState2.setText("Moving");

            final Timer timer = new Timer(false);
            timer.schedule(new TimerTask() {
                @Override
                public void run() { mAutoMove[1] = 0; timer.cancel();
                }
            }, 1000);
        }

        if (v.getId() == R.id.buttonAutoClose2){
            mConnection.send("PAC01");
            mTextViewAutoMoveState2.setText("Moving");

            final Timer timer = new Timer(false);
            timer.schedule(new TimerTask() {
                @Override
                public void run() { mAutoMove[1] = 1; timer.cancel();
                }
            }, 1000);
        }
        if (v.getId() == R.id.buttonSafetyClose2){
            mConnection.send("PAD01");
            mTextViewAutoMoveState2.setText("Moving");

            final Timer timer = new Timer(false);
            timer.schedule(new TimerTask() {
                @Override
                public void run() { mAutoMove[1] = 2; timer.cancel();
                }
            }, 1000);
        }

        if (v.getId() == R.id.buttonAutoOpen3){
            mConnection.send("PAO02");
            mTextViewAutoMoveState3.setText("Moving");

            final Timer timer = new Timer(false);
            timer.schedule(new TimerTask() {
                @Override
                public void run() { mAutoMove[2] = 0; timer.cancel();
                }
            }, 1000);
        }
        if (v.getId() == R.id.buttonAutoClose3){
            mConnection.send("PAC02");
            mTextViewAutoMoveState3.setText("Moving");

            final Timer timer = new Timer(false);
            timer.schedule(new TimerTask() {
                @Override
                public void run() { mAutoMove[2] = 1; timer.cancel();
                }
            }, 1000);
        }
        if (v.getId() == R.id.buttonSafetyClose3){
            mConnection.send("PAD02");
            mTextViewAutoMoveState3.setText("Moving");

            final Timer timer = new Timer(false);
            timer.schedule(new TimerTask() {
                @Override
                public void run() { mAutoMove[2] = 2; timer.cancel();
                }
            }, 1000);
        }

        if (v.getId() == R.id.buttonAutoOpen4){
            mConnection.send("PAO03");
            mTextViewAutoMoveState4.setText("Moving");

            final Timer timer = new Timer(false);
            timer.schedule(new TimerTask() {
                @Override
                public void run() { mAutoMove[3] = 0; timer.cancel();
                }
            }, 1000);
        }

        if (v.getId() == R.id.buttonAutoClose4){
            mConnection.send("PAC03");
            mTextViewAutoMoveState4.setText("Moving");

            final Timer timer = new Timer(false);
            timer.schedule(new TimerTask() {
                @Override
                public void run() { mAutoMove[3] = 1; timer.cancel();
                }
            }, 1000);
        }
        if (v.getId() == R.id.buttonSafetyClose4){
            mConnection.send("PAD03");
            mTextViewAutoMoveState4.setText("Moving");

            final Timer timer = new Timer(false);
            timer.schedule(new TimerTask() {
                @Override
                public void run() { mAutoMove[3] = 2; timer.cancel();
                }
            }, 1000);
        }

        // Clearing every cell to -1 makes the status loop skip them all, so the "Stop" labels stay
        // until a new move command is sent.
        if (v.getId() == R.id.buttonAutoStop){
            mConnection.send("PAS");
            mTextViewAutoMoveState1.setText("Stop");
            mTextViewAutoMoveState2.setText("Stop");
            mTextViewAutoMoveState3.setText("Stop");
            mTextViewAutoMoveState4.setText("Stop");
            mAutoMove[3] = mAutoMove[2] =  mAutoMove[1] = mAutoMove[0] = -1;
        }


    }

    @Override
    public void onReceive(String str) {
        // Messages whose first character is not 'P' are ignored entirely, including the per-cell
        // status check below.
        if(str.charAt(0) == 'P') {

            // AWS関連
            if (str.charAt(1) == 'W') {
                // A '0' at index 2 turns the switch off and any other character turns it on.
                // setChecked does not fire the click listener, so this update does not send a PW
                // command back to the device.
                if(str.charAt(2) == '0'){
                    if(mSwitchAws.isChecked()){
                        mSwitchAws.setChecked(false);
                    }
                }
                else{
                    if(!mSwitchAws.isChecked()){
                        mSwitchAws.setChecked(true);
                    }
                }
                // For example, "PW113" shows "Arrived(3)" and "PW10" shows "Empty". Any other
                // character at index 3 leaves the raw message as the label text.
                switch (str.charAt(3)) {
                    case '0':
                        str = "Empty";
                        break;
                    case '1':
                        str = "Arrived(" + str.charAt(4) + ")";
                        break;
                    case 'F':
                        str = "Unknown";
                        break;
                }

                mTextViewState.setText(str);
            }

            // 商品存在状況関連
            if (str.charAt(1) == 'I'){
                // Indexes 2–5 map to cells 1–4, and any character other than '0' means the item is
                // present. For example, "PI1010" turns on the switches for cells 1 and 3.
                mSwitchExistItem1.setChecked(!(str.charAt(2) == '0'));
                mSwitchExistItem2.setChecked(!(str.charAt(3) == '0'));
                mSwitchExistItem3.setChecked(!(str.charAt(4) == '0'));
                mSwitchExistItem4.setChecked(!(str.charAt(5) == '0'));
            }

            // ホルダー位置情報の受け取り
            if(str.charAt(1) == 'T'){
                // 1行目 : X座標
                // 2行目 : Y座標
                for(int i=0; i<mHoldX.length; i++){
                    // Each cell takes two hex characters starting at index 7: X at 7+2i and Y at
                    // 8+2i. For example, "D5" at indexes 7–8 gives mHoldX[0]=13 and mHoldY[0]=5. A
                    // non-hex character yields -1, which matches no target.
                    mHoldX[i] = Character.digit(str.charAt(i*2+7), 16);  // hexをintに変換
                    mHoldY[i] = Character.digit(str.charAt(i*2+8), 16);
                }
            }
            if(str.charAt(1) == 'S') {
                for (int i = 0; i < mSlide.length; i++) {
                    // Cells 1–4 read indexes 3–6. For example, "1200" there gives mSlide = {1, 0,
                    // -1, -1}.
                    if(str.charAt(i+3) == '1') {
                        mSlide[i] = 1;
                    }
                    else if(str.charAt(i+3) == '2') {
                        mSlide[i] = 0;

                    }
                    else {
                        mSlide[i] = -1;
                    }
                }
            }

            // 以下、各セルの状況出力の処理


            final TextView[] list = {mTextViewAutoMoveState1, mTextViewAutoMoveState2, mTextViewAutoMoveState3, mTextViewAutoMoveState4};

            // This check runs after every 'P' reply, including PW and PI. Only cells holding kind
            // 0, 1 or 2 get their label rewritten, and -1 matches no case. A pending move whose
            // target is not yet reached is rewritten as "Moving".
            for(int i=0; i<mAutoMove.length; i++) {  // 各セルについて移動完了したかを判断
                String status = "Moving";
                switch (mAutoMove[i]) {
                    case 0: // セル開け中の場合
                        // The open target is the same for all four cells: X 5, Y 5 and slide state
                        // 1, which comes from a '1' in the PS reply.
                        if(mHoldX[i] == 5 && mHoldY[i] == 5 && mSlide[i]==1){  // ホルダーの位置が開けるところにあればtextViewを変更
                            status = "move complete";
                            // Once the move is cleared, later replies skip this cell, so "move
                            // complete" stays shown until the next command.
                            mAutoMove[i] = -1;  // 進んでいる行動を初期状態に戻す
                        }
                        list[i].setText(status);
                        break;
                    case 1: // セル閉め中の場合
                    case 2: // 安全閉鎖の場合
                        // Close and safe close share one target with slide state 0, which comes
                        // from a '2' in the PS reply. Cells 1 and 2 need X 13 and Y 5, while cells
                        // 3 and 4 need X 5 and Y 5.
                        if(i<=1){
                            if(mHoldX[i] == 13 && mHoldY[i] == 5 && mSlide[i] == 0){    // #1,#2の場合
                                status = "move complete";
                                mAutoMove[i] = -1;
                            }
                        }
                        else {
                            if(mHoldX[i] == 5 && mHoldY[i] == 5 && mSlide[i] == 0){     // #3,#4の場合
                                status = "move complete";
                                mAutoMove[i] = -1;
                            }
                        }
                        list[i].setText(status);
                        break;
                }

            }

        }
    }
}
