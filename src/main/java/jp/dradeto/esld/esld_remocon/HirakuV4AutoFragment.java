/*
 * Runs an automatic delivery screen. Move buttons pick one of four doors and send PAM commands,
 * receipt-number buttons send each field's number as hex, and the other buttons send fixed
 * commands. mMoveDoor tracks a move in progress: -1 when idle, 0 to 3 while waiting for the chosen
 * door's flag in a 'PI' message, and 15 after that until a 'PM2' message reports 4. onReceive
 * steps through that state and also relabels the four move buttons from every 'PI' message.
 */
package jp.dradeto.esld.esld_remocon;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class HirakuV4AutoFragment extends RemoconFragment implements View.OnClickListener {

    Button mButtonAutoMove1;
    Button mButtonAutoMove2;
    Button mButtonAutoMove3;
    Button mButtonAutoMove4;
    EditText mEditTextReceiptNum1;
    EditText mEditTextReceiptNum2;
    EditText mEditTextReceiptNum3;
    EditText mEditTextReceiptNum4;
    TextView mTextViewAutoMoveState;
    /**
     * Button 1 sets 3 and button 4 sets 0, so mMoveDoor + 2 is the char in a 'PI' message that
     * belongs to the chosen button.
     */
    int      mMoveDoor=-1;


    public HirakuV4AutoFragment(Connection connection) {
        super(connection);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_hiraku_v4_auto, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.buttonCalib).setOnClickListener(this);
        view.findViewById(R.id.buttonAutoFlapOpen).setOnClickListener(this);
        view.findViewById(R.id.buttonAutoFlapClose).setOnClickListener(this);
        view.findViewById(R.id.buttonAutoMove1).setOnClickListener(this);
        view.findViewById(R.id.buttonAutoMove2).setOnClickListener(this);
        view.findViewById(R.id.buttonAutoMove3).setOnClickListener(this);
        view.findViewById(R.id.buttonAutoMove4).setOnClickListener(this);
        view.findViewById(R.id.buttonAutoStop).setOnClickListener(this);
        view.findViewById(R.id.buttonElevOff).setOnClickListener(this);
        view.findViewById(R.id.buttonAutoMoveInit).setOnClickListener(this);
        view.findViewById(R.id.buttonSetReceiptNum1).setOnClickListener(this);
        view.findViewById(R.id.buttonSetReceiptNum2).setOnClickListener(this);
        view.findViewById(R.id.buttonSetReceiptNum3).setOnClickListener(this);
        view.findViewById(R.id.buttonSetReceiptNum4).setOnClickListener(this);

        mTextViewAutoMoveState = view.findViewById(R.id.textViewAutoMoveState);
        mButtonAutoMove1 = view.findViewById(R.id.buttonAutoMove1);
        mButtonAutoMove2 = view.findViewById(R.id.buttonAutoMove2);
        mButtonAutoMove3 = view.findViewById(R.id.buttonAutoMove3);
        mButtonAutoMove4 = view.findViewById(R.id.buttonAutoMove4);
        mEditTextReceiptNum1 = view.findViewById(R.id.editTextReceiptNum1);
        mEditTextReceiptNum2 = view.findViewById(R.id.editTextReceiptNum2);
        mEditTextReceiptNum3 = view.findViewById(R.id.editTextReceiptNum3);
        mEditTextReceiptNum4 = view.findViewById(R.id.editTextReceiptNum4);

        // A rebuilt view starts idle, dropping any move tracked before.
        mMoveDoor = -1;
    }

    public void onReceive(String data) {
        if(data.charAt(0) == 'P') {
            if(mMoveDoor >= 0 && mMoveDoor <= 3) {
                if(data.charAt(1) == 'I') {
                    // Button 1 picks door 3, so it watches char 5, the same char that adds '(in)'
                    // to its label below; in 'PI0001' that char is '1', giving 'Item delivered'.
                    if(data.charAt(mMoveDoor + 2) == '1') {
                        mTextViewAutoMoveState.setText("Item delivered");
                        // 15 moves on to waiting for completion; the 'PI' message that set it
                        // cannot also pass the 'PM2' check below, because its char 1 is 'I'.
                        mMoveDoor = 15;
                    }
                    else {
                        mTextViewAutoMoveState.setText("Moving");
                    }
                }
            }
            if(mMoveDoor == 15) {
                if(data.charAt(1) == 'M' && data.charAt(2) == '2') {
                    // Char 3 is read as one hex digit; 'PM24' completes the move, while 'PM23'
                    // leaves it waiting.
                    int currentFloor = Integer.parseInt(data.substring(3, 4), 16);
                    if(currentFloor == 0x04) {
                        mTextViewAutoMoveState.setText("Move completed");
                        mMoveDoor = -1;
                    }
                }
            }
            // Labels follow every 'PI' message whether or not a move is tracked; chars run from
            // button 4 at index 2 to button 1 at index 5.
            if(data.charAt(1) == 'I') {
                mButtonAutoMove1.setText(data.charAt(5) == '1' ? "1(in)" : "1");
                mButtonAutoMove2.setText(data.charAt(4) == '1' ? "2(in)" : "2");
                mButtonAutoMove3.setText(data.charAt(3) == '1' ? "3(in)" : "3");
                mButtonAutoMove4.setText(data.charAt(2) == '1' ? "4(in)" : "4");
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if(id == R.id.buttonCalib)              mConnection.send("PC");
        if(id == R.id.buttonAutoFlapOpen)       mConnection.send("PAO");
        if(id == R.id.buttonAutoFlapClose)      mConnection.send("PAC");
        if(id == R.id.buttonAutoMove1)          { mMoveDoor = 3;    mConnection.send("PAM3"); }
        if(id == R.id.buttonAutoMove2)          { mMoveDoor = 2;    mConnection.send("PAM2"); }
        if(id == R.id.buttonAutoMove3)          { mMoveDoor = 1;    mConnection.send("PAM1"); }
        if(id == R.id.buttonAutoMove4)          { mMoveDoor = 0;    mConnection.send("PAM0"); }
        if(id == R.id.buttonAutoStop)           {
                                                    // Resetting mMoveDoor means later PI and PM messages
                                                    // stop changing the state text.
                                                    mMoveDoor = -1; mTextViewAutoMoveState.setText("Move stop");
                                                    mConnection.send("PAS");
                                                }
        if(id == R.id.buttonElevOff)            mConnection.send("PMMF");
        if(id == R.id.buttonAutoMoveInit)       mConnection.send("PI");
        if(id == R.id.buttonSetReceiptNum1) {
            String val_str = mEditTextReceiptNum1.getText().toString();
            if (val_str != null && !val_str.isEmpty()) {
                // The field is read as decimal and sent as at least four uppercase hex digits
                // after slot 0 to 3, so '300' becomes 'PN0012C'. Values above 65535 give more than
                // four digits, and negative ones give eight two's-complement digits.
                int val = Integer.parseInt(val_str);
                mConnection.send(String.format("PN0%04X", val));
            }
        }
        if(id == R.id.buttonSetReceiptNum2) {
            String val_str = mEditTextReceiptNum2.getText().toString();
            if (val_str != null && !val_str.isEmpty()) {
                int val = Integer.parseInt(val_str);
                mConnection.send(String.format("PN1%04X", val));
            }
        }
        if(id == R.id.buttonSetReceiptNum3) {
            String val_str = mEditTextReceiptNum3.getText().toString();
            if (val_str != null && !val_str.isEmpty()) {
                int val = Integer.parseInt(val_str);
                mConnection.send(String.format("PN2%04X", val));
            }
        }
        if(id == R.id.buttonSetReceiptNum4) {
            String val_str = mEditTextReceiptNum4.getText().toString();
            if (val_str != null && !val_str.isEmpty()) {
                int val = Integer.parseInt(val_str);
                mConnection.send(String.format("PN3%04X", val));
            }
        }
    }
}
