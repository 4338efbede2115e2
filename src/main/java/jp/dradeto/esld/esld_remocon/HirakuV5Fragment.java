/*
 * Shows one box's state and sends its commands. All four buttons share onClick, which looks up the
 * pressed view's id in HirakuActivity.SendCommandMap and sends the mapped text over the Connection
 * passed to the constructor. onReceive reads a received frame's second character as a digit, maps
 * it through HirakuActivity.HookStateMap and puts the result in the state view.
 */
package jp.dradeto.esld.esld_remocon;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 電柱宅配BOX: the single-box opening screen of HirakuActivity as a fragment, with its command
 * and hook state maps.
 */
public class HirakuV5Fragment extends RemoconFragment implements View.OnClickListener {

    /**
     * Set in onViewCreated, so onReceive relies on the view having been created first.
     */
    private TextView mTextViewState = null;

    public HirakuV5Fragment(Connection connection) {
        super(connection);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.hiraku_box, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTextViewState = view.findViewById(R.id.textViewState);

        view.findViewById(R.id.buttonOpen).setOnClickListener(this);
        view.findViewById(R.id.buttonClose).setOnClickListener(this);
        view.findViewById(R.id.buttonLock).setOnClickListener(this);
        view.findViewById(R.id.buttonReset).setOnClickListener(this);
    }

    /**
     * The second character must be a digit: a frame such as "H2" gives code 2, while a shorter or
     * non-digit frame throws from substring or parseInt. A code missing from the map shows "---".
     */
    @Override
    public void onReceive(String data) {
        // As in HirakuActivity, the second character is the hook state code.
        String status = HirakuActivity.HookStateMap.get(Integer.parseInt(data.substring(1, 2)));
        mTextViewState.setText(status != null ? status : "---");
    }

    @Override
    public void onClick(View v) {
        // A view id with no entry in the map sends nothing.
        String command = HirakuActivity.SendCommandMap.get(v.getId());
        if (command != null) {
            mConnection.send(command);
        }
    }
}
