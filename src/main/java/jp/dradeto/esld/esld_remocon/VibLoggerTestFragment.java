/*
 * Test screen that inflates its own layout and keeps its root view. It ignores received data, and
 * its click handler has no cases, so no view id is acted on.
 */
package jp.dradeto.esld.esld_remocon;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class VibLoggerTestFragment extends RemoconFragment implements View.OnClickListener
{
    protected View mView;

    public VibLoggerTestFragment(Connection connection)
    {
        super(connection);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        mView = view;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_vib_logger_test, container, false);
    }

    @Override
    public void onReceive(String data)
    {
    }

    public void onClick(View v)
    {
        switch (v.getId()) {

        }
    }
}
