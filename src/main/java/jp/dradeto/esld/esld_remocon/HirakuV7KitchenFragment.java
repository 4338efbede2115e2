/*
 * Kitchen-side remote-control screen for two compartments. Two unlock buttons send a fixed command
 * for each compartment. onReceive reads the same PT and PS reply types used by the four-cell
 * screen, at different character positions: PT drives two item-presence marks and PS drives two
 * door-state marks.
 */
package jp.dradeto.esld.esld_remocon;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class HirakuV7KitchenFragment extends RemoconFragment implements View.OnClickListener {

    private TextView mTextViewItemState1;
    private TextView mTextViewItemState2;
    private TextView mTextViewDoorState1;
    private TextView mTextViewDoorState2;


    public HirakuV7KitchenFragment(Connection connection) {
        super(connection);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_hiraku_v7_kitchen, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //解錠ボタンにリスナーを設定
        view.findViewById(R.id.buttonUnlock1).setOnClickListener(this);
        view.findViewById(R.id.buttonUnlock2).setOnClickListener(this);

        mTextViewDoorState1 = view.findViewById(R.id.textViewDoorState1);
        mTextViewDoorState2 = view.findViewById(R.id.textViewDoorState2);
        mTextViewItemState1 = view.findViewById(R.id.textViewItemState1);
        mTextViewItemState2 = view.findViewById(R.id.textViewItemState2);
    }

    @Override
    public void onReceive(String str) {
        // Only indexes 3 and 4 of a PT reply are read here. A '0' shows an empty square and any
        // other character shows a filled one.
        if(str.charAt(0) == 'P'){
            //商品の有無を受信
            if(str.charAt(1) == 'T'){
                //1マス目の商品の有無
                mTextViewItemState1.setText(str.charAt(3) == '0' ? "□" : "■");
                //2マス目の商品の有無
                mTextViewItemState2.setText(str.charAt(4) == '0' ? "□" : "■");
            }

        }
        if(str.charAt(0) == 'P'){
            //解錠状態を受信
            if(str.charAt(1) == 'S') {
                //解錠状態を表す
                if(str.charAt(11) == '1'){
                    mTextViewDoorState1.setText("●");
                    mTextViewDoorState1.setTextColor(Color.RED);
                }
                else{
                    mTextViewDoorState1.setText("○");
                    mTextViewDoorState1.setTextColor(Color.BLACK);
                }
                if(str.charAt(12) == '1'){
                    mTextViewDoorState2.setText("●");
                    mTextViewDoorState2.setTextColor(Color.RED);
                }
                else{
                    mTextViewDoorState2.setText("○");
                    mTextViewDoorState2.setTextColor(Color.BLACK);
                }
            }

        }

    }

    @Override
    public void onClick(View v) {
        //解錠ボタンを押して解錠させる用
        if(v.getId() == R.id.buttonUnlock1){
            // The two unlock buttons send fixed commands with suffixes 04 and 05, one for each
            // compartment.
            mConnection.send("PMD04");
        }
        if(v.getId() == R.id.buttonUnlock2){
            mConnection.send("PMD05");
        }
    }


}
