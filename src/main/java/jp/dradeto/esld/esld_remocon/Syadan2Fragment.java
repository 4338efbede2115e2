/*
 * Remote-control screen with power and cutoff buttons. A click sends "CP" or "CC" over the
 * connection, and the same codes received back set the state label to on or off.
 */
package jp.dradeto.esld.esld_remocon;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class Syadan2Fragment extends RemoconFragment implements View.OnClickListener
{

    private TextView mTextViewState = null;

    public Syadan2Fragment(Connection connection)
    {
        super(connection);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_syadan2, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        mTextViewState = view.findViewById(R.id.textViewState);

        // Both buttons share this fragment's onClick, which tells them apart by view id.
        view.findViewById(R.id.buttonPower).setOnClickListener(this);
        view.findViewById(R.id.buttonCutoff).setOnClickListener(this);
    }

    @Override
    public void onReceive(String data)
    {
        // Other messages are ignored, so the label changes only when the device reports a state,
        // not when a button is pressed.
        if (data.equals("CP"))
            mTextViewState.setText(R.string.on);
        if (data.equals("CC"))
            mTextViewState.setText(R.string.off);
    }

    public void onClick(View v)
    {
        if (v.getId() == R.id.buttonCutoff)
            mConnection.send("CC");
        if (v.getId() == R.id.buttonPower)
            mConnection.send("CP");
    }
}
