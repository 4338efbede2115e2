/*
 * Drives a remote panel for four pickup rows plus two extra unlock buttons. onViewCreated binds
 * each RowItem to its views and routes every button and switch click to onClick, which sends a
 * fixed command string over the connection. Status text from the device arrives in onReceive,
 * which picks a parser by its two-character prefix (PT, PS or PI) and reads fixed character
 * positions, one per row. RowItem ties each row's view IDs, looked-up views and command strings
 * together, so array order decides which message position updates which row.
 */
package jp.dradeto.esld.esld_remocon;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

// Pickup Fragment
public class HirakuV7PickUpFragment extends RemoconFragment implements View.OnClickListener {
    /**
     * Four rows, indexed 0 to 3 by every onReceive loop. In each constructor call the fifteen view
     * IDs come first. The ten strings follow in the constructor's parameter order: unlock, slide
     * open, slide close, slide stop, door set, then holdLR, holdFB, freeLR, freeFB, then the
     * exist-item prefix. So "PML0F5" lands in HoldFBCmd, not in the fourth ID slot's command.
     */
    private final RowItem[] mRowItems = {
        new RowItem(R.id.buttonUnlock1, R.id.textViewDoor1State, R.id.buttonSlide1Open, R.id.buttonSlide1Close, R.id.buttonSlide1Stop, R.id.textViewSlide1State, R.id.buttonDoor1Set, R.id.buttonHoldLR1, R.id.buttonFreeLR1, R.id.buttonHoldFB1, R.id.buttonFreeFB1, R.id.textViewSw1, R.id.switchItem1, R.id.textViewLockStateLR1, R.id.textViewLockStateFB1, "PMD00", "PMO00", "PMC00", "PMS00", "PN09999", "PML05F", "PML0F5", "PML00F", "PML0F0", "PF0"),
        new RowItem(R.id.buttonUnlock2, R.id.textViewDoor2State, R.id.buttonSlide2Open, R.id.buttonSlide2Close, R.id.buttonSlide2Stop, R.id.textViewSlide2State, R.id.buttonDoor2Set, R.id.buttonHoldLR2, R.id.buttonFreeLR2, R.id.buttonHoldFB2, R.id.buttonFreeFB2, R.id.textViewSw2, R.id.switchItem2, R.id.textViewLockStateLR2, R.id.textViewLockStateFB2, "PMD01", "PMO01", "PMC01", "PMS01", "PN19999", "PML15F", "PML1F5", "PML10F", "PML1F0", "PF1"),
        new RowItem(R.id.buttonUnlock3, R.id.textViewDoor3State, R.id.buttonSlide3Open, R.id.buttonSlide3Close, R.id.buttonSlide3Stop, R.id.textViewSlide3State, R.id.buttonDoor3Set, R.id.buttonHoldLR3, R.id.buttonFreeLR3, R.id.buttonHoldFB3, R.id.buttonFreeFB3, R.id.textViewSw3, R.id.switchItem3, R.id.textViewLockStateLR3, R.id.textViewLockStateFB3, "PMD02", "PMO02", "PMC02", "PMS02", "PN29999", "PML25F", "PML2F5", "PML20F", "PML2F0", "PF2"),
        new RowItem(R.id.buttonUnlock4, R.id.textViewDoor4State, R.id.buttonSlide4Open, R.id.buttonSlide4Close, R.id.buttonSlide4Stop, R.id.textViewSlide4State, R.id.buttonDoor4Set, R.id.buttonHoldLR4, R.id.buttonFreeLR4, R.id.buttonHoldFB4, R.id.buttonFreeFB4, R.id.textViewSw4, R.id.switchItem4, R.id.textViewLockStateLR4, R.id.textViewLockStateFB4, "PMD03", "PMO03", "PMC03", "PMS03", "PN39999", "PML35F", "PML3F5", "PML30F", "PML3F0", "PF3"),
    };

    /**
     * Maps one PS status character to the slide-box label. Characters not listed here make get
     * return null, and onReceive then leaves the old label unchanged.
     */
    private final Map<Character, String> mBoxStateMap = new HashMap<Character, String>(){
    { put('0', "UNKNOWN");
      put('1', "OPEN");
      put('2', "CLOSE");
      put('3', "OPENING");
      put('4', "CLOSING");
      put('9', "NONE"); }
    };

    /**
     * Door indicators for units 5 and 6, which have no RowItem. They are assigned in onViewCreated
     * and read only by the PS branch.
     */
    private TextView mTextViewUnlock5, mTextViewUnlock6;

    /**
     * Hands the connection to RemoconFragment; onClick later sends through the inherited
     * mConnection.
     */
    public HirakuV7PickUpFragment(Connection conn) {
        super(conn);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_hiraku_v7_pick_up, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Set Callback
        view.findViewById(R.id.buttonInit).setOnClickListener(this);
        view.findViewById(R.id.buttonStop).setOnClickListener(this);
        view.findViewById(R.id.buttonClear).setOnClickListener(this);

        // Caches the views that onReceive updates in the RowItem, so later messages need no
        // findViewById calls. Every clickable control in the row shares this fragment as its
        // listener.
        for(RowItem item : mRowItems) {
            // Get items
            item.DoorView = view.findViewById(item.DoorId);
            item.SlideStateView = view.findViewById(item.SlideStateId);
            item.ExistSwitch = view.findViewById(item.ExistSwitchId);
            item.ItemSwView = view.findViewById(item.ItemSwId);
            item.HoldLRStateView = view.findViewById(item.HoldLRStateId);
            item.HoldFBStateView = view.findViewById(item.HoldFBStateId);
            item.SlideOpenButton = view.findViewById(item.SlideOpenId);
            item.SlideCloseButton = view.findViewById(item.SlideCloseId);

            // Set callback
            view.findViewById(item.UnlockId).setOnClickListener(this);
            view.findViewById(item.SlideOpenId).setOnClickListener(this);
            view.findViewById(item.SlideCloseId).setOnClickListener(this);
            view.findViewById(item.SlideStopId).setOnClickListener(this);
            view.findViewById(item.DoorSetId).setOnClickListener(this);
            view.findViewById(item.ExistSwitchId).setOnClickListener(this);
            view.findViewById(item.HoldLRId).setOnClickListener(this);
            view.findViewById(item.HoldFBId).setOnClickListener(this);
            view.findViewById(item.FreeLRId).setOnClickListener(this);
            view.findViewById(item.FreeFBId).setOnClickListener(this);
        }

        // Units 5 and 6 get only an unlock button and a door indicator, handled outside the row
        // table.
        mTextViewUnlock5 = view.findViewById(R.id.textViewDoor5State);
        mTextViewUnlock6 = view.findViewById(R.id.textViewDoor6State);
        view.findViewById(R.id.buttonUnlock5).setOnClickListener(this);
        view.findViewById(R.id.buttonUnlock6).setOnClickListener(this);
    }

    /**
     * Expects msg to hold at least two characters, since the prefix check reads indexes 0 and 1.
     * Each branch then indexes fixed positions, and charAt throws if the message is shorter. PT
     * needs 15 characters, PS needs 13 and PI needs 6. A message with any other prefix changes
     * nothing.
     */
    @Override
    public void onReceive(String msg) {
        // PT - Item Switch Status
        if(msg.charAt(0) == 'P' && msg.charAt(1) == 'T')
            for(int i = 0; i < mRowItems.length; i++) {
                // Item switch flags sit at indexes 3 to 6, one per row. For example, "PT 1010..."
                // gives rows 1 and 3 "■" and rows 2 and 4 "□".
                mRowItems[i].ItemSwView.setText((msg.charAt(i + 3) == '0') ? "□" : "■");
                // LR and FB states are interleaved as pairs starting at index 7. Row i's LR state
                // is at 2i+7 and its FB state at 2i+8, so row 2 (i=1) reads indexes 9 and 10.
                if(msg.charAt(i * 2 + 7) == '0')  mRowItems[i].HoldLRStateView.setText("FREEING");
                else if(msg.charAt(i * 2 + 7) == '5') mRowItems[i].HoldLRStateView.setText("FREE");
                else if(msg.charAt(i * 2 + 7) == 'A') mRowItems[i].HoldLRStateView.setText("HOLDING");
                else if(msg.charAt(i * 2 + 7) == 'F') mRowItems[i].HoldLRStateView.setText("HOLD");
                else mRowItems[i].HoldLRStateView.setText("UNKNOWN");

                // Only an FB state of '5' (FREE) enables that row's slide open and close buttons.
                // Any other code, including unknown ones, disables both.
                if(msg.charAt(i * 2 + 8) == '5') {
                    mRowItems[i].SlideOpenButton.setEnabled(true);
                    mRowItems[i].SlideCloseButton.setEnabled(true);
                    mRowItems[i].HoldFBStateView.setText("FREE");
                } else {
                    mRowItems[i].SlideOpenButton.setEnabled(false);
                    mRowItems[i].SlideCloseButton.setEnabled(false);
                    if(msg.charAt(i * 2 + 8) == '0') mRowItems[i].HoldFBStateView.setText("FREEING");
                    else if(msg.charAt(i * 2 + 8) == 'A') mRowItems[i].HoldFBStateView.setText("HOLDING");
                    else if(msg.charAt(i * 2 + 8) == 'F') mRowItems[i].HoldFBStateView.setText("HOLD");
                    else  mRowItems[i].HoldFBStateView.setText("UNKNOWN");
                }
            }

        // PS - Slide Box Status
        if(msg.charAt(0) == 'P' && msg.charAt(1) == 'S') {
            for(int i = 0; i < mRowItems.length; i++) {
                // Box states occupy indexes 3 to 6. Row i's door flag is at i+7, so row 4 uses
                // index 10.
                String stateStr = mBoxStateMap.get(msg.charAt(i + 3));
                if(stateStr != null)
                    mRowItems[i].SlideStateView.setText(stateStr);
                // '1' shows a red filled dot; any other character resets to a black hollow circle.
                if(msg.charAt(i + 7) == '1') {
                    mRowItems[i].DoorView.setText("●");
                    mRowItems[i].DoorView.setTextColor(Color.RED);
                } else {
                    mRowItems[i].DoorView.setText("○");
                    mRowItems[i].DoorView.setTextColor(Color.BLACK);
                }
            }
            // Indexes 11 and 12 continue the door flags for units 5 and 6, right after the four
            // row flags.
            if(msg.charAt(11) == '1') {
                mTextViewUnlock5.setText("●");
                mTextViewUnlock5.setTextColor(Color.RED);
            } else {
                mTextViewUnlock5.setText("○");
                mTextViewUnlock5.setTextColor(Color.BLACK);
            }
            if(msg.charAt(12) == '1') {
                mTextViewUnlock6.setText("●");
                mTextViewUnlock6.setTextColor(Color.RED);
            } else {
                mTextViewUnlock6.setText("○");
                mTextViewUnlock6.setTextColor(Color.BLACK);
            }
        }

        // PI - Exist Item Status
        if(msg.charAt(0) == 'P' && msg.charAt(1) == 'I')
            for(int i = 0; i < mRowItems.length; i++)
                mRowItems[i].ExistSwitch.setChecked(msg.charAt(i + 2) != '0');

    }

    /**
     * The fixed-button checks do not return, so control always falls through to the row loop. That
     * loop matches nothing for those IDs, so each click sends at most one command.
     */
    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.buttonInit)
            mConnection.send("PI");
        if(view.getId() == R.id.buttonStop)
            mConnection.send("PAS");
        if(view.getId() == R.id.buttonClear)
            mConnection.send("PNF0000");
        if(view.getId() == R.id.buttonUnlock5)
            mConnection.send("PMD04");
        if(view.getId() == R.id.buttonUnlock6)
            mConnection.send("PMD05");

        // The first row whose ID equals the clicked view sends its command, and break ends the
        // search. View IDs must therefore be distinct across rows.
        for(RowItem item : mRowItems) {
            if (view.getId() == item.UnlockId) {
                mConnection.send(item.UnlockCmd);
                break;
            } else if (view.getId() == item.SlideOpenId) {
                mConnection.send(item.SlideOpenCmd);
                break;
            } else if (view.getId() == item.SlideCloseId) {
                mConnection.send(item.SlideCloseCmd);
                break;
            } else if (view.getId() == item.SlideStopId) {
                mConnection.send(item.SlideStopCmd);
                break;
            } else if (view.getId() == item.DoorSetId) {
                mConnection.send(item.DoorSetCmd);
                break;
            } else if (view.getId() == item.ExistSwitchId) {
                // Appends the switch's current checked state to the row prefix. Checking row 1
                // sends "PF01" and unchecking it sends "PF00".
                mConnection.send(item.ExistItemCmd + (item.ExistSwitch.isChecked() ? "1" : "0"));
                break;
            } else if (view.getId() == item.HoldLRId) {
                mConnection.send(item.HoldLRCmd);
                break;
            } else if (view.getId() == item.HoldFBId) {
                mConnection.send(item.HoldFBCmd);
                break;
            } else if (view.getId() == item.FreeLRId) {
                mConnection.send(item.FreeLRCmd);
                break;
            } else if (view.getId() == item.FreeFBId) {
                mConnection.send(item.FreeFBCmd);
                break;
            }
        }
    }

    /**
     * One row of the panel. The int IDs are fixed at construction, the view fields stay null until
     * onViewCreated fills them, and the strings are sent verbatim by onClick.
     */
    public static class RowItem {
        public int UnlockId, DoorId, SlideOpenId, SlideCloseId, SlideStopId, SlideStateId, DoorSetId,
            HoldLRId, FreeLRId, HoldFBId, FreeFBId, ItemSwId, ExistSwitchId, HoldLRStateId, HoldFBStateId;
        public TextView DoorView, SlideStateView, ItemSwView, HoldLRStateView, HoldFBStateView;
        public Button SlideOpenButton, SlideCloseButton;
        public Switch ExistSwitch;
        public String UnlockCmd, SlideOpenCmd, SlideCloseCmd, SlideStopCmd, DoorSetCmd,
               HoldLRCmd, FreeLRCmd, HoldFBCmd, FreeFBCmd, ExistItemCmd;

        /**
         * The command parameters put holdFB before freeLR, which differs from the ID parameters'
         * holdLR, freeLR, holdFB, freeFB order. Callers must follow this parameter list, not the
         * field declaration order.
         */
        public RowItem(int unlockId, int doorId, int slideOpenId, int slideCloseId, int slideStopId, int slideStateId, int doorSetId,
                       int holdLRId, int freeLRId, int holdFBId, int freeFBId, int itemSwId, int existSwitchId, int holdLRStateId, int holdFBStateId,
                       String unlockCmd, String slideOpenCmd, String slideCloseCmd, String slideStopCmd, String doorSetCmd,
                       String holdLRCmd, String holdFBCmd, String freeLRCmd, String freeFBCmd, String existItemCmd) {
            UnlockId = unlockId;
            DoorId = doorId;
            SlideOpenId = slideOpenId;
            SlideCloseId = slideCloseId;
            SlideStopId = slideStopId;
            SlideStateId = slideStateId;
            DoorSetId = doorSetId;
            HoldLRId = holdLRId;
            FreeLRId = freeLRId;
            HoldFBId = holdFBId;
            FreeFBId = freeFBId;
            ItemSwId = itemSwId;
            ExistSwitchId = existSwitchId;
            HoldLRStateId = holdLRStateId;
            HoldFBStateId = holdFBStateId;
            UnlockCmd = unlockCmd;
            SlideOpenCmd = slideOpenCmd;
            SlideCloseCmd = slideCloseCmd;
            SlideStopCmd = slideStopCmd;
            DoorSetCmd = doorSetCmd;
            HoldLRCmd = holdLRCmd;
            HoldFBCmd = holdFBCmd;
            FreeLRCmd = freeLRCmd;
            FreeFBCmd = freeFBCmd;
            ExistItemCmd = existItemCmd;
        }
    }
}
