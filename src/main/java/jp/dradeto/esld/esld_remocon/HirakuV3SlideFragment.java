/*
 * Drives a sliding-door controller screen. Button clicks, held-button touches and eight door
 * toggles become short text commands sent on the inherited mConnection, while onReceive turns
 * incoming 'L' and 'S' messages into toggle states, OPEN/CLOSE labels and two indicator dots. A
 * background ButtonThread, started in onResume and stopped in onPause, resends the command for
 * each id in _pressingList every 500 ms. When it is stopped, it sends the release command for any
 * id still held. The touch handler and the thread share _pressingList, and led_update limits
 * toggle syncing from 'L' messages to one per resume.
 */
package jp.dradeto.esld.esld_remocon;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.concurrent.CopyOnWriteArrayList;

public class HirakuV3SlideFragment extends RemoconFragment implements View.OnClickListener,View.OnTouchListener, CompoundButton.OnCheckedChangeListener {
    private TextView textDoor1;
    private TextView textDoor2;
    private TextView textDoor3;
    private TextView textDoor4;
    private TextView textDoor5;
    private TextView textDoor6;
    private TextView textDoor7;
    private TextView textDoor8;
    private ToggleButton toggleDoor1;
    private ToggleButton toggleDoor2;
    private ToggleButton toggleDoor3;
    private ToggleButton toggleDoor4;
    private ToggleButton toggleDoor5;
    private ToggleButton toggleDoor6;
    private ToggleButton toggleDoor7;
    private ToggleButton toggleDoor8;
    private TextView textIndicatorL;
    private TextView textIndicatorR;
    /**
     * Non-null only between onResume and onPause; onResume checks it so a second resume without a
     * pause does not start a second thread.
     */
    private ButtonThread _Thread=null;
    /**
     * View ids of the LeftC/RightC buttons currently held. It is written on the UI thread and
     * iterated by ButtonThread; the copy-on-write list lets each loop walk a snapshot, so an add
     * or remove during a pass neither throws nor changes that pass.
     */
    private final CopyOnWriteArrayList<Integer> _pressingList = new CopyOnWriteArrayList<>();
    /**
     * Set once the first 'L' message is applied; while true, later 'L' messages are ignored so the
     * toggles are not overwritten again. onResume resets it.
     */
    private boolean led_update=false;

    public HirakuV3SlideFragment(Connection connection) {
        super(connection);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_hiraku_v3_slide, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.buttonOff).setOnClickListener(this);
        view.findViewById(R.id.buttonOn).setOnClickListener(this);
        view.findViewById(R.id.buttonStop).setOnClickListener(this);
        view.findViewById(R.id.buttonLeft).setOnClickListener(this);
        view.findViewById(R.id.buttonRight).setOnClickListener(this);
        view.findViewById(R.id.buttonLeftC).setOnTouchListener(this);
        view.findViewById(R.id.buttonRightC).setOnTouchListener(this);
        this.textDoor1 = view.findViewById(R.id.door1Status);
        this.textDoor2 = view.findViewById(R.id.door2Status);
        this.textDoor3 = view.findViewById(R.id.door3Status);
        this.textDoor4 = view.findViewById(R.id.door4Status);
        this.textDoor5 = view.findViewById(R.id.door5Status);
        this.textDoor6 = view.findViewById(R.id.door6Status);
        this.textDoor7 = view.findViewById(R.id.door7Status);
        this.textDoor8 = view.findViewById(R.id.door8Status);
        this.toggleDoor1 = view.findViewById(R.id.door1Toggle);
        this.toggleDoor2 = view.findViewById(R.id.door2Toggle);
        this.toggleDoor3 = view.findViewById(R.id.door3Toggle);
        this.toggleDoor4 = view.findViewById(R.id.door4Toggle);
        this.toggleDoor5 = view.findViewById(R.id.door5Toggle);
        this.toggleDoor6 = view.findViewById(R.id.door6Toggle);
        this.toggleDoor7 = view.findViewById(R.id.door7Toggle);
        this.toggleDoor8 = view.findViewById(R.id.door8Toggle);
        this.toggleDoor1.setOnCheckedChangeListener(this);
        this.toggleDoor2.setOnCheckedChangeListener(this);
        this.toggleDoor3.setOnCheckedChangeListener(this);
        this.toggleDoor4.setOnCheckedChangeListener(this);
        this.toggleDoor5.setOnCheckedChangeListener(this);
        this.toggleDoor6.setOnCheckedChangeListener(this);
        this.toggleDoor7.setOnCheckedChangeListener(this);
        this.toggleDoor8.setOnCheckedChangeListener(this);
        this.textIndicatorL = view.findViewById(R.id.leftIndicator);
        this.textIndicatorR = view.findViewById(R.id.rightIndicator);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Drops ids left from before the pause so the new thread does not resend them.
        _pressingList.clear();
        if(_Thread==null){
            _Thread = new ButtonThread();
            _Thread.start();
        }
        this.led_update=false;
    }

    @Override
    public void onPause() {
        super.onPause();
        if(_Thread != null) {
            // The flag is set before the interrupt so the woken thread sees it and takes the
            // release branch instead of sending another press.
            _Thread.mAbort=true;
            _Thread.interrupt();
            try {
                // Waits until the release commands have gone out; _pressingList is cleared only
                // afterward, since clearing it first would leave the thread nothing to release.
                _Thread.join();
            } catch (InterruptedException e) {  }
            _Thread= null;
        }
        _pressingList.clear();
    }

    // Repeats the press command for held buttons every 500 ms; releases them when aborted
    class ButtonThread extends Thread {
        /**
         * Read by the thread after each sleep; once true, the loop sends the releases and ends.
         */
        public boolean mAbort;
        public ButtonThread() {
            mAbort=false;
        }

        @Override
        public void run() {
            while(true) {
                try {
                    // An interrupt ends the sleep early and is swallowed; the mAbort check right
                    // after decides whether the loop ends.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                }
                if( mAbort ) {
                    for(Integer i : _pressingList) {
                        sendUp(i);
                    }
                    break;
                }
                for(Integer i : _pressingList) {
                    sendDown(i);
                }

            }
        }
    }

    public void onReceive(String data) {
        try {
            char firstValue = data.charAt(0);
            if (firstValue == 'L'){
                if(!led_update) {
                    // Each of chars 1 to 8 is one door; '1' checks the toggle and any other char
                    // unchecks it, so 'L10000001' checks doors 1 and 8. setChecked calls
                    // onCheckedChanged whenever the state changes, so each changed toggle also
                    // sends a PL command back.
                    int Door1 = data.charAt(1) - '0';
                    this.toggleDoor1.setChecked(Door1 == 1);
                    int Door2 = data.charAt(2) - '0';
                    this.toggleDoor2.setChecked(Door2 == 1);
                    int Door3 = data.charAt(3) - '0';
                    this.toggleDoor3.setChecked(Door3 == 1);
                    int Door4 = data.charAt(4) - '0';
                    this.toggleDoor4.setChecked(Door4 == 1);
                    int Door5 = data.charAt(5) - '0';
                    this.toggleDoor5.setChecked(Door5 == 1);
                    int Door6 = data.charAt(6) - '0';
                    this.toggleDoor6.setChecked(Door6 == 1);
                    int Door7 = data.charAt(7) - '0';
                    this.toggleDoor7.setChecked(Door7 == 1);
                    int Door8 = data.charAt(8) - '0';
                    this.toggleDoor8.setChecked(Door8 == 1);
                    led_update=true;
                }
            }
            if (firstValue == 'S') {
                // An 'S' message needs at least 11 chars: 1 to 8 are door states, and 9 and 10 are
                // the left and right indicators. For example, 'S1000000010' shows door 1 OPEN, the
                // rest CLOSE, a filled left dot and a hollow right dot.
                int Door1 = data.charAt(1) - '0';
                this.textDoor1.setText(Door1 == 1 ? "OPEN" : "CLOSE");
                int Door2 = data.charAt(2) - '0';
                this.textDoor2.setText(Door2 == 1 ? "OPEN" : "CLOSE");
                int Door3 = data.charAt(3) - '0';
                this.textDoor3.setText(Door3 == 1 ? "OPEN" : "CLOSE");
                int Door4 = data.charAt(4) - '0';
                this.textDoor4.setText(Door4 == 1 ? "OPEN" : "CLOSE");
                int Door5 = data.charAt(5) - '0';
                this.textDoor5.setText(Door5 == 1 ? "OPEN" : "CLOSE");
                int Door6 = data.charAt(6) - '0';
                this.textDoor6.setText(Door6 == 1 ? "OPEN" : "CLOSE");
                int Door7 = data.charAt(7) - '0';
                this.textDoor7.setText(Door7 == 1 ? "OPEN" : "CLOSE");
                int Door8 = data.charAt(8) - '0';
                this.textDoor8.setText(Door8 == 1 ? "OPEN" : "CLOSE");
                int ind1 = data.charAt(9) - '0';
                this.textIndicatorL.setText(ind1 == 1 ? "●" : "○");
                int ind2 = data.charAt(10) - '0';
                this.textIndicatorR.setText(ind2 == 1 ? "●" : "○");
            }
        }catch(Exception e){
            // A message shorter than needed throws at charAt and lands here with the earlier
            // fields already applied; an empty string lands here too, and the exception is only
            // printed.
            e.printStackTrace();

        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        // buttonLeft and buttonRight send the same PS3/PS4 that the held LeftC/RightC buttons
        // repeat, and the PS2 from buttonStop is also what sendUp sends on release.
        if(id== R.id.buttonOn)   mConnection.send("PS1");
        if(id== R.id.buttonOff)  mConnection.send("PS0");
        if(id== R.id.buttonStop) mConnection.send("PS2");
        if(id== R.id.buttonLeft) mConnection.send("PS3");
        if(id== R.id.buttonRight)mConnection.send("PS4");
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Boxed as Integer so that _pressingList.remove(id) removes by value; an int argument
        // would select remove(int index) instead.
        Integer id = view.getId();
        if(event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // The first command goes out at once, and ButtonThread repeats it every 500 ms until
            // ACTION_UP or ACTION_CANCEL.
            sendDown(id);
            _pressingList.add(id);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            // Removed before sendUp so the thread's next pass does not send another press after
            // the release.
            _pressingList.remove(id);
            sendUp(id);
        }

        return false;       // ボタンの処理に移る
    }

    /**
     * Ids other than the two held buttons send nothing, here and in sendUp.
     */
    void sendDown(int id) {
        if(id== R.id.buttonLeftC)   mConnection.send("PS3");
        else if(id== R.id.buttonRightC)  mConnection.send("PS4");
    }
    void sendUp(int id) {
        if(id== R.id.buttonLeftC || id==R.id.buttonRightC) mConnection.send("PS2");
    }


    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        int num=0;
        // door1Toggle, and any id not matched below, keeps num 0, so doors 1 to 8 map to 0 to 7.
        if(compoundButton.getId() == R.id.door2Toggle) num=1;
        if(compoundButton.getId() == R.id.door3Toggle) num=2;
        if(compoundButton.getId() == R.id.door4Toggle) num=3;
        if(compoundButton.getId() == R.id.door5Toggle) num=4;
        if(compoundButton.getId() == R.id.door6Toggle) num=5;
        if(compoundButton.getId() == R.id.door7Toggle) num=6;
        if(compoundButton.getId() == R.id.door8Toggle) num=7;

        int value=isChecked?1:0;
        // Checking door 3 sends 'PL21'; unchecking door 1 sends 'PL00'.
        mConnection.send( "PL"+num + value);
    }
}
