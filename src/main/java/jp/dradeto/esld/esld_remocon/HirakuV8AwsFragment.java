/*
 * Shows an on/off switch, a state label and a numbered message log, and sends commands over the
 * connection: the restart button sends "PR" and the switch sends "PW1" or "PW0". Incoming lines
 * are dispatched by their first character. 'P' lines update the switch and state label, while 'E'
 * and 'M' lines are appended to the scrolling log.
 */
package jp.dradeto.esld.esld_remocon;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

public class HirakuV8AwsFragment extends HirakuV8BaseFragment implements View.OnClickListener
{
    private Switch mSwitchAws;
    private TextView mTextViewState;
    private TextView mTextViewError;
    private ScrollView mMsgScrollView;
    private TextView mMsgTextView;
    /**
     * Number shown before the next log entry; it starts at 1 and grows by one with each add_msg
     * for the life of this fragment instance.
     */
    private int mMsgCounter = 1;

    public HirakuV8AwsFragment(Connection connection)
    {
        super(connection);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_hiraku_v8_aws, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // 各ウィジットイベント設定
        view.findViewById(R.id.buttonRestart).setOnClickListener(this);
        mSwitchAws = view.findViewById(R.id.switchAws);
        mSwitchAws.setOnClickListener(this);
        mTextViewState = view.findViewById(R.id.textViewState);
        mTextViewError = view.findViewById(R.id.textViewError);
        mTextViewError.setText("");
        mMsgScrollView = view.findViewById(R.id.msg_ScrollView);
        mMsgTextView = view.findViewById(R.id.msg_textView);
    }

    public void add_msg(String msg)
    {
        // Each entry is prefixed with its counter, so the third message reads "3 : text", and the
        // view then scrolls to the bottom.
        mMsgTextView.append(mMsgCounter + " : " + msg + "\n");
        mMsgScrollView.fullScroll(View.FOCUS_DOWN);
        mMsgCounter++;
    }

    public void onClick(View view)
    {
        if(view.getId() == R.id.buttonRestart)
        {
            mConnection.send("PR");
        }

        if(view.getId() == R.id.switchAws)
        {
            // A Switch toggles before its click listener runs, so isChecked already gives the new
            // position and the command matches what the user now sees.
            if (mSwitchAws.isChecked()) {
                mConnection.send("PW1");
            } else {
                mConnection.send("PW0");
            }
        }

    }

    public void onReceive(String data)
    {
        // data must be non-empty. 'P' lines whose second character is not 'W' are ignored.
        if (data.charAt(0) == 'P')
        {
            // 表示更新のみ
            if(data.charAt(1) == 'W')
            {
                // Any character other than '0' at index 2 counts as on.
                if(data.charAt(2) == '0')
                {
                    // Only a click listener is registered, so setChecked just updates the display
                    // and sends no PW command back. The checks skip updates that would change
                    // nothing.
                    if(mSwitchAws.isChecked())
                        mSwitchAws.setChecked(false);
                }
                else
                {
                    if(!mSwitchAws.isChecked())
                        mSwitchAws.setChecked(true);
                }

                String state;
                // Index 3 selects the label, and '1' adds the character at index 4: "PW112" shows
                // "Arrived(2)", while an unmatched code shows the whole raw line.
                switch(data.charAt(3))
                {
                    case '0':
                        state = "Empty";
                        break;
                    case '1':
                        state = "Arrived(" + data.charAt(4) +")";
                        break;
                    case 'F':
                        state = "Unknown";
                        break;
                   default:
                        state = data;
                }
                mTextViewState.setText(state);
            }

        }
        else if(data.charAt(0) == 'E')
        {
            // The error code is the single hex digit at index 1, and the message starts at index
            // 3, skipping index 2. For example, "EA:timeout" logs "(ErrCode:10) timeout", and a
            // non-hex digit at index 1 makes parseInt throw NumberFormatException.
            int err_code = Integer.parseInt(data.substring(1,2), 16);
            String err_msg = data.substring(3);

            String txt = String.format("(ErrCode:%d) %s", err_code, err_msg);
            add_msg(txt);
        }
        else if(data.charAt(0) == 'M')
        {
            String msg = data.substring(1);
            add_msg(msg);
        }
    }


}
