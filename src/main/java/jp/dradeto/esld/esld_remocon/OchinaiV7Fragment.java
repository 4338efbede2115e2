/*
 * Control screen for two arms (1 and 3), a left/right slide and a rotation drive, each commanded
 * with fixed text strings over mConnection. Tap buttons send their commands once. Hold buttons
 * send a start command on ACTION_DOWN and a stop command on ACTION_UP or ACTION_CANCEL. While
 * held, a button's ID sits in pressingList, which ButtonThread replays every 500 ms. The thread
 * runs only between onResume and onPause. On pause it exits, releases any button still held and is
 * joined before the list is cleared. An incoming status message of the 'R' type is decoded at
 * fixed character offsets into the text views.
 */
package jp.dradeto.esld.esld_remocon;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.concurrent.CopyOnWriteArrayList;

public class OchinaiV7Fragment extends RemoconFragment implements View.OnClickListener,View.OnTouchListener{

    /**
     * Looked up in onViewCreated and written only by onReceive.
     */
    private TextView textViewArm1Position;
    private TextView textViewArm3Position;
    private TextView textViewArm1Error1;
    private TextView textViewArm1Error2;
    private TextView textViewArm3Error1;
    private TextView textViewArm3Error2;
    private TextView textViewSlideLeftPosition;
    private TextView textViewSlideRightPosition;
    private TextView textViewSlideLeftSwOpen;
    private TextView textViewSlideLeftSwCenter;
    private TextView textViewSlideRightSwOpen;
    private TextView textViewSlideRightSwCenter;
    private TextView textViewSlideState;

    public OchinaiV7Fragment(Connection connection){
        super(connection);
    }

    public void onCreate(Bundle savedInstance){
        super.onCreate(savedInstance);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ochinai7, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.buttonArm1Up).setOnTouchListener(this);
        view.findViewById(R.id.buttonArm1Down).setOnTouchListener(this);
        view.findViewById(R.id.buttonArm1Origin).setOnClickListener(this);

        view.findViewById(R.id.buttonArm3Up).setOnTouchListener(this);
        view.findViewById(R.id.buttonArm3Down).setOnTouchListener(this);
        view.findViewById(R.id.buttonArm3Origin).setOnClickListener(this);

        view.findViewById(R.id.buttonArmAllUp).setOnTouchListener(this);
        view.findViewById(R.id.buttonArmAllDown).setOnTouchListener(this);
        view.findViewById(R.id.buttonArmAuto).setOnTouchListener(this);
        view.findViewById(R.id.buttonArmStop).setOnClickListener(this);

        view.findViewById(R.id.buttonSlideFree).setOnClickListener(this);
        view.findViewById(R.id.buttonSlideLeft).setOnClickListener(this);
        view.findViewById(R.id.buttonSlideCenter).setOnClickListener(this);
        view.findViewById(R.id.buttonSlideRight).setOnClickListener(this);
        view.findViewById(R.id.buttonSlideInit).setOnClickListener(this);

        view.findViewById(R.id.buttonSlideLL).setOnClickListener(this);
        view.findViewById(R.id.buttonSlideLR).setOnClickListener(this);
        view.findViewById(R.id.buttonSlideRL).setOnClickListener(this);
        view.findViewById(R.id.buttonSlideRR).setOnClickListener(this);
        view.findViewById(R.id.buttonSlideAL).setOnClickListener(this);
        view.findViewById(R.id.buttonSlideAR).setOnClickListener(this);

        view.findViewById(R.id.buttonRotCcw).setOnTouchListener(this);
        view.findViewById(R.id.buttonRotStop).setOnClickListener(this);
        view.findViewById(R.id.buttonRotCw).setOnTouchListener(this);

        textViewArm1Error1 = view.findViewById(R.id.textArm1Error1);
        textViewArm1Error2 = view.findViewById(R.id.textArm1Error2);
        textViewArm1Position = view.findViewById(R.id.textArm1Position);
        textViewArm3Error1 = view.findViewById(R.id.textArm3Error1);
        textViewArm3Error2 = view.findViewById(R.id.textArm3Error2);
        textViewArm3Position = view.findViewById(R.id.textArm3Position);
        textViewSlideState = view.findViewById(R.id.textSlideState);
        textViewSlideLeftSwOpen = view.findViewById(R.id.textSlideLeftSwOpen);
        textViewSlideLeftSwCenter = view.findViewById(R.id.textSlideLeftSwCenter);
        textViewSlideLeftPosition = view.findViewById(R.id.textSlideLeftPosition);
        textViewSlideRightPosition = view.findViewById(R.id.textSlideRightPosition);
        textViewSlideRightSwCenter = view.findViewById(R.id.textSlideRightSwCenter);
        textViewSlideRightSwOpen = view.findViewById(R.id.textSlideRightSwOpen);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing before the thread starts keeps IDs left from an earlier session from being
        // replayed as if still held.
        pressingList.clear();
        // The null check keeps a second resume without a pause from starting another repeater.
        if(mThread==null){
            mThread = new ButtonThread();
            mThread.start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mThread!=null){
            // Setting the flag and then interrupting cuts the 500 ms sleep short. The thread sees
            // mAbort right after waking, runs sendUp for held buttons and ends. join waits for
            // that, so the clear below cannot empty the list before the release commands go out.
            mThread.mAbort=true;
            mThread.interrupt();
            try{
                mThread.join();
            }catch (InterruptedException e){

            }
            mThread = null;
        }
        pressingList.clear();
    }
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if(id == R.id.buttonArm1Origin){
            mConnection.send("PV0080");
        }
        if(id == R.id.buttonArm3Origin){
            mConnection.send("PV0180");
        }
        // Stops both arms and also sends "PA00", the same text sendUp sends when the Auto hold is
        // released.
        if(id == R.id.buttonArmStop){
            mConnection.send("PV0000");
            mConnection.send("PV0100");
            mConnection.send("PA00");
        }

        if(id == R.id.buttonSlideFree){
            mConnection.send("PL00");
        }

        if(id == R.id.buttonSlideLeft) {
            mConnection.send("PL20");
        }

        if(id == R.id.buttonSlideCenter) {
            mConnection.send("PL80");
        }
        if(id == R.id.buttonSlideRight) {
            mConnection.send("PL21");
        }
        if(id == R.id.buttonSlideInit) {
            mConnection.send("PLFF");
        }

        if(id == R.id.buttonSlideLL) {
            mConnection.send("PT0000");
        }
        if(id == R.id.buttonSlideLR) {
            mConnection.send("PT0001");
        }
        if(id == R.id.buttonSlideRL) {
            mConnection.send("PT0100");
        }
        if(id == R.id.buttonSlideRR) {
            mConnection.send("PT0101");
        }
        // The "A" buttons send the matching left and right slide commands together: AL is LL plus
        // RL, and AR is LR plus RR.
        if(id == R.id.buttonSlideAL) {
            mConnection.send("PT0000");
            mConnection.send("PT0100");
        }
        if(id == R.id.buttonSlideAR) {
            mConnection.send("PT0001");
            mConnection.send("PT0101");
        }

        if(id == R.id.buttonRotStop){
            mConnection.send("PR80");
        }
    }



    @Override
    public void onReceive(String str) {

        try {
            // Only the second character is checked. The 'R' payload is fixed-width hex: arm 1
            // position at index 2-5, arm 3 position at 6-9, arm errors at 10-11, left and right
            // slide positions at 12-15 and 16-19, slide switches at 20-21 and slide state at
            // 22-23. A short or malformed message throws partway, and views set before that point
            // keep their new values.
            switch (str.charAt(1)) {
                case 'R':
                    int TempData = 0;
                    int arm1Pos = Integer.parseInt(str.substring(2, 2 + 4), 16);
                    // 0xFFFF is treated as "no position" and shown as red dashes. Any other value
                    // is shown in decimal, for example "01F4" shows 500.
                    if (arm1Pos != 0xFFFF) {
                        textViewArm1Position.setText(String.valueOf(arm1Pos));
                        textViewArm1Position.setTextColor(Color.BLACK);
                    } else {
                        textViewArm1Position.setText("-----");
                        textViewArm1Position.setTextColor(Color.RED);
                    }

                    int arm3Pos = Integer.parseInt(str.substring(6, 6 + 4), 16);
                    if (arm3Pos != 0xFFFF) {
                        textViewArm3Position.setText(String.valueOf(arm3Pos));
                        textViewArm3Position.setTextColor(Color.BLACK);
                    } else {
                        textViewArm3Position.setText("-----");
                        textViewArm3Position.setTextColor(Color.RED);
                    }

                    TempData = Integer.parseInt(str.substring(10, 10 + 2), 16);
                    // High-nibble bits belong to arm 1 and low-nibble bits to arm 3. Example: "21"
                    // lights arm 1 error 2 and arm 3 error 1.
                    textViewArm1Error1.setText((TempData & 0x10) != 0 ? "●" : "○");
                    textViewArm1Error2.setText((TempData & 0x20) != 0 ? "●" : "○");
                    textViewArm3Error1.setText((TempData & 0x1) != 0 ? "●" : "○");
                    textViewArm3Error2.setText((TempData & 0x2) != 0 ? "●" : "○");
                    int SlidePos_L = Integer.parseInt(str.substring(12, 12 + 4), 16);
                    if (SlidePos_L != 0xFFFF) {
                        textViewSlideLeftPosition.setText(String.valueOf(SlidePos_L));
                        textViewSlideLeftPosition.setTextColor(Color.BLACK);
                    } else {
                        textViewSlideLeftPosition.setText("---");
                        textViewSlideLeftPosition.setTextColor(Color.RED);
                    }


                    int SlidePos_R = Integer.parseInt(str.substring(16, 16 + 4), 16);
                    if (SlidePos_R != 0xFFFF) {
                        textViewSlideRightPosition.setText(String.valueOf(SlidePos_R));
                        textViewSlideRightPosition.setTextColor(Color.BLACK);
                    } else {
                        textViewSlideRightPosition.setText("---");
                        textViewSlideRightPosition.setTextColor(Color.RED);
                    }

                    TempData = Integer.parseInt(str.substring(20, 20 + 2), 16);
                    textViewSlideLeftSwOpen.setText((TempData & 0x10) != 0 ? "●" : "○");
                    textViewSlideLeftSwCenter.setText((TempData & 0x20) != 0 ? "●" : "○");
                    textViewSlideRightSwOpen.setText((TempData & 0x1) != 0 ? "●" : "○");
                    textViewSlideRightSwCenter.setText((TempData & 0x2) != 0 ? "●" : "○");

                    TempData = Integer.parseInt(str.substring(22, 22 + 2), 16);
                    // 0x00 and 0x01 show STOP and MOVE. Codes of 0x80 and above are errors shown
                    // in red: 0x81 and 0x82 have names, and others show the offset from 0x80, so
                    // 0x85 shows "ERROR(5)". Codes 0x02 to 0x7F show the two raw hex characters
                    // and keep the previous text color.
                    if (TempData == 0x00) {
                        textViewSlideState.setText("STOP");
                        textViewSlideState.setTextColor(Color.BLACK);
                    } else if (TempData == 0x01) {
                        textViewSlideState.setText("MOVE");
                        textViewSlideState.setTextColor(Color.BLACK);
                    } else if (TempData >= 0x80) {
                        if (TempData == 0x81) {
                            textViewSlideState.setText("Error(Timeout)");
                        } else if (TempData == 0x82) {
                            textViewSlideState.setText("Error(Lock)");
                        } else {
                            textViewSlideState.setText("ERROR(" + (TempData - 0x80) + ")");
                        }
                        textViewSlideState.setTextColor(Color.RED);
                    } else {
                        textViewSlideState.setText(str.substring(22, 22 + 2));
                    }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * A copy-on-write list, because the UI thread adds and removes while ButtonThread iterates.
     * Each for-each works on a snapshot, so it never throws ConcurrentModificationException.
     */
    private CopyOnWriteArrayList<Integer> pressingList = new CopyOnWriteArrayList<>();
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        int id = view.getId();
        if(motionEvent.getActionMasked() == MotionEvent.ACTION_DOWN){
            sendDown(id);
            // The first command goes out at once. The ID is added so ButtonThread repeats it from
            // its next wake-up.
            pressingList.add(id);
        }

        if(motionEvent.getActionMasked() == MotionEvent.ACTION_UP || motionEvent.getActionMasked() == MotionEvent.ACTION_CANCEL){
            sendUp(id);
            // The cast selects remove(Object), which deletes the ID value. Without it, remove(int)
            // would treat the ID as a list index.
            pressingList.remove((Integer)id);
        }

        return false;
    }

    /**
     * Called both from onTouch on the UI thread and from ButtonThread, so each held command is
     * sent once on press and then again about every 500 ms. An ID that matches no branch sends
     * nothing.
     */
    void sendDown(int id){
        if(id == R.id.buttonArm1Up){
            mConnection.send("PV0001");
        }
        if(id == R.id.buttonArm1Down){
            mConnection.send("PV0002");
        }
        if(id == R.id.buttonArm3Up){
            mConnection.send("PV0101");
        }
        if(id == R.id.buttonArm3Down){
            mConnection.send("PV0102");
        }
        if(id == R.id.buttonArmAllUp){
            mConnection.send("PV0001");
            mConnection.send("PV0101");
        }
        if(id == R.id.buttonArmAllDown){
            mConnection.send("PV0002");
            mConnection.send("PV0102");
        }
        if(id == R.id.buttonArmAuto){
            mConnection.send("PA01");
        }
        if(id == R.id.buttonRotCcw){
            mConnection.send("PR00");
        }
        if(id == R.id.buttonRotCw){
            mConnection.send("PRFF");
        }
    }
    /**
     * Mirror of sendDown: each hold button maps to the command that ends its motion. The "All"
     * buttons stop both arms.
     */
    void sendUp(int id){
        if(id == R.id.buttonArm1Up || id == R.id.buttonArm1Down){
            mConnection.send("PV0000");
        }
        if(id == R.id.buttonArm3Up || id == R.id.buttonArm3Down){
            mConnection.send("PV0100");
        }
        if(id == R.id.buttonArmAllUp || id == R.id.buttonArmAllDown){
            mConnection.send("PV0000");
            mConnection.send("PV0100");
        }
        if(id == R.id.buttonArmAuto){
            mConnection.send("PA00");
        }
        if(id == R.id.buttonRotCcw || id == R.id.buttonRotCw){
            mConnection.send("PR80");
        }
    }

    /**
     * Created in onResume and reset to null in onPause after the join, so at most one instance
     * runs at a time.
     */
    private ButtonThread mThread = null;
    // Resends the commands of held buttons every 500 ms; on abort, releases them.
    class ButtonThread extends Thread {
        /**
         * Checked only after each sleep, so without the interrupt from onPause the thread could
         * take up to 500 ms to notice it.
         */
        public boolean mAbort = false;

        @Override
        public void run(){
            for(;;){
                try{
                    // An interrupt just ends the sleep early. The mAbort check that follows
                    // decides whether to stop.
                    Thread.sleep(500);
                }catch (InterruptedException e){

                }

                if(mAbort){
                    break;
                }

                for (int id : pressingList) {
                    sendDown(id);
                }
            }

            // These release commands run on this thread before join returns in onPause, which
            // clears the list only afterwards.
            for (int id : pressingList) {
                sendUp(id);
            }
        }
    }
}
