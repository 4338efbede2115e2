/*
 * Sends one of four two-letter commands per button and shows a state name for each message
 * received. onCreate sets the layout and registers this activity on the four buttons. onClick
 * finds the command for a view id in SendCommandMap. onReceive switches to the UI thread and
 * writes the name looked up in HookStateMap into the state TextView.
 */
package jp.dradeto.esld.esld_remocon;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * 開く動作用のActivity
 */
public class HirakuActivity extends RemoconActivity implements View.OnClickListener{
    /**フックの状態定義*/
    private static final int HOOK_STATE_INITIALIZE = 0;
    private static final int HOOK_STATE_UNKNOWN = 1;
    private static final int HOOK_STATE_OPEN = 2;
    private static final int HOOK_STATE_CLOSE = 3;
    private static final int HOOK_STATE_OPENING = 4;
    private static final int HOOK_STATE_CLOSING = 5;
    private static final int HOOK_STATE_ERROR = 9;
    /**状態文字列のマップ*/
    static Map<Integer, String> HookStateMap = new HashMap<Integer, String>(){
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
    /**コマンドのマップ*/
    static Map<Integer, String> SendCommandMap = new HashMap<Integer, String>(){
        {
            put(R.id.buttonOpen, "HO");
            put(R.id.buttonClose, "HC");
            put(R.id.buttonLock, "HL");
            put(R.id.buttonReset, "HI");
        }
    };

    /**
     * 各種初期化
     * @param savedInstanceState Bundle
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_hiraku);

        // イベントの設定
        findViewById(R.id.buttonOpen).setOnClickListener(this);
        findViewById(R.id.buttonClose).setOnClickListener(this);
        findViewById(R.id.buttonLock).setOnClickListener(this);
        findViewById(R.id.buttonReset).setOnClickListener(this);
    }

    /**
     * 接続完了時の処理
     */
    @Override
    public void onConnect(){

    }

    /**
     * 受信処理
     * @param data String
     */
    @Override
    public void onReceive(final String data){
        // runOnUiThread is used because Android allows view changes only on the UI thread, and
        // this callback may arrive on another thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run(){
                // Only the second character is read, as a decimal state code, so "H2" shows Open.
                // Data shorter than two characters, a non-digit in that position, and codes
                // without an entry show ---.
                TextView textView = findViewById(R.id.textViewState);
                textView.setText(hookStateText(HookStateMap, data, 1));
            }
        });
    }

    /**
     * ボタンクリック時の処理
     * @param v View
     */
    @Override
    public void onClick(View v){
        String command = SendCommandMap.get(v.getId());

        // An id with no entry gives null from get and sends nothing.
        if(command != null) {
            mConnection.send(command);
        }
    }
}
