/*
 * Shared base for the box-control screens. It defines the single-character state codes found in
 * status lines, helpers that format and send text commands over the connection, and helpers that
 * render a code into a button or label of the stored view. It also reads status-line fields at
 * fixed offsets: box switch from 13, slide state from 21, left/right hold pairs from 29 and
 * front/back hold pairs from 45. Hold pairs are combined into one state to decide whether an auto
 * open, auto close or safety close has finished. The render helpers do nothing until onViewCreated
 * has stored the view.
 */
package jp.dradeto.esld.esld_remocon;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public abstract class HirakuV8BaseFragment  extends RemoconFragment
{
    // define ===========================================
    public final char B_NotExists = '0';
    public final char B_Exists = '1';

    /**
     * Hold (H_), slide (S_), door (D_) and column (C_) codes are compared with single characters
     * of a status line; C_TwoCol is '0' and C_OneCol is '1'.
     */
    public final char H_Unknown = '0';
    public final char H_Free = '1';
    public final char H_Hold = '2';
    public final char H_Freeing = '3';
    public final char H_Holding = '4';

    public final char S_Unknown = '0';
    public final char S_Open = '1';
    public final char S_Close = '2';
    public final char S_Opening = '3';
    public final char S_Closing = '4';

    public final char D_Close = '0';
    public final char D_Open = '1';

    public final char C_TwoCol = '0';
    public final char C_OneCol = '1';


    /**
     * Stays Unknown until a status line reports the column count. Subclasses use it to decide how
     * many boxes to show and how many slide states to count.
     */
    enum ColumnSetting
    {
        OneCol,
        TwoCol,
        Unknown
    };

    /**
     * Reset to Unknown in onViewCreated, so each new view detects the column count again.
     */
    protected ColumnSetting mColSetting = ColumnSetting.Unknown;
    /**
     * Set in onViewCreated; every render helper returns without doing anything while it is null.
     */
    protected View mView;

    public HirakuV8BaseFragment(Connection connection)
    {
        super(connection);
    };

    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        mView = view;
        mColSetting = ColumnSetting.Unknown;
    }


    protected void sendClose(int num)
    {
        // Numbers are formatted as two lower-case hex digits, so sendClose(10) sends "MC0a". The
        // other numbered command helpers follow the same pattern with their own prefix.
        String cmd = String.format("MC%02x",num);
        mConnection.send(cmd);
    }
    protected void sendOpen(int num)
    {
        String cmd = String.format("MO%02x",num);
        mConnection.send(cmd);
    }
    protected void sendStop(int num)
    {
        String cmd = String.format("MS%02x",num);
        mConnection.send(cmd);
    }


    protected void sendAutoClose(int num)
    {
        String cmd = String.format("AC%02x",num);
        mConnection.send(cmd);
    }
    protected void sendAutoOpen(int num)
    {
        String cmd = String.format("AO%02x",num);
        mConnection.send(cmd);
    }
    protected void sendSafetyClose(int num)
    {
        String cmd = String.format("AS%02x",num);
        mConnection.send(cmd);
    }

    protected void sendInit()
    {
        String cmd = "I";
        mConnection.send(cmd);
    }

    protected void sendAllStop()
    {
        String cmd = "SA";
        mConnection.send(cmd);
    }

    protected void sendHoldLR(int num)
    {
        String cmd = String.format("MHL%02x", num);
        mConnection.send(cmd);
    }

    protected void sendHoldFB(int num)
    {
        String cmd = String.format("MHF%02x", num);
        mConnection.send(cmd);
    }

    protected void sendFreeLR(int num)
    {
        String cmd = String.format("MFL%02x", num);
        mConnection.send(cmd);
    }

    protected void sendFreeFB(int slide_num)
    {
        String cmd = String.format("MFF%02x", slide_num);
        mConnection.send(cmd);
    }

    protected void sendUnlockMain(int box_num)
    {
        String cmd = String.format("MDM%02x", box_num);
        mConnection.send(cmd);
    }

    protected void sendUnlockSub(int box_num)
    {
        String cmd = String.format("MDS%02x", box_num);
        mConnection.send(cmd);
    }

    protected void sendVirtualNumber(int door_num)
    {
        // Only one hex digit is used for the door, so doors 0 to 15 give a seven-character command
        // such as "PN59999".
        String cmd = String.format("PN%1x9999", door_num);
        mConnection.send(cmd);
    }

    protected void setBoxSW(int id, char data)
    {
        if(mView == null) return;
        TextView tv = mView.findViewById(id);
        // '0' shows a hollow circle, and every other character, including unexpected ones, shows a
        // filled circle.
        String txt = (data == B_NotExists) ? "○" : "●";
        tv.setText(txt);
    }

    protected void setDoorButton(int id, char data, boolean isSub)
    {
        if(mView == null) return;
        Button btn = mView.findViewById(id);
        // Green means the door code is close ('0'); any other code turns the button red, not only
        // open. Sub-door buttons read "UNLOCK(S)".
        int color = (data == D_Close) ? Color.GREEN: Color.RED;
        String txt = "UNLOCK";
        btn.setBackgroundColor(color);
        if(isSub)
        {
            txt += "(S)";
        }
        btn.setText(txt);
    }


    protected void setTanaStatus(int id, char data)
    {
        if(mView == null) return;
        TextView tv = mView.findViewById(id);
        // Codes outside '0' to '4' leave the text "undefined".
        String txt = "undefined";
        switch (data)
        {
            case S_Unknown:
                txt = "UNKNOWN";
                break;
            case S_Open:
                txt = "OPEN";
                break;
            case S_Close:
                txt = "CLOSE";
                break;
            case S_Opening:
                txt = "OPENING";
                break;
            case S_Closing:
                txt = "CLOSING";
                break;
        }
        tv.setText(txt);
    }

    protected void setHoldStatus(int id, char data, String LR)
    {
        if(mView == null) return;
        TextView tv = mView.findViewById(id);
        String txt = "undefined";
        switch (data)
        {
            case H_Unknown:
                txt = "UNKNOWN";
                break;
            case H_Free:
                txt = "FREE";
                break;
            case H_Hold:
                txt = "HOLD";
                break;
            case H_Freeing:
                txt = "FREEING";
                break;
            case H_Holding:
                txt = "HOLDING";
                break;
        }

        // The side label goes in front, so LR "L" with '2' shows "(L)HOLD".
        txt = String.format("(%s)%s",LR,txt);
        tv.setText(txt);
    }

    protected void setAutoCloseButton(int id, char tana_state)
    {
        if(mView == null) return;
        Button btn = mView.findViewById(id);

        // 開いている、または開こうとしているとき
        boolean en = false;
        // Enabled only for open ('1') or opening ('3'); close, closing and any other code disable
        // the button.
        switch(tana_state)
        {
            case S_Open:
            case S_Opening:
                en = true;
                break;
            default:
                break;
        }
        btn.setEnabled(en);
    }

    protected void setAutoOpenButton(int id, String tana_status)
    {
        if(mView == null) return;

        Button btn = mView.findViewById(id);

        // 全箱数が閉じているとき
        boolean en = true;
        // Enabled only if every character is close ('2'). An empty string leaves it enabled
        // because the loop never runs.
        for(int i = 0; i < tana_status.length(); i++)
        {
            if(tana_status.charAt(i) != S_Close)
            {
                en = false;
                break;
            }
        }
        btn.setEnabled(en);
    }


    // state
    protected char BoxStateFrom(String data, int box_num)
    {
        // Box-switch codes sit at offsets 13 to 20, one for each box 0 to 7.
        return  data.charAt(13+box_num);
    }

    // holdctl
    protected int BoxNumToSlideNum(int box_num)
    {
        // Boxes 4 to 7 share slide numbers 0 to 3 with boxes 0 to 3, so box 6 maps to slide 2.
        if(box_num >= 4) return  (box_num- 4);
        return box_num;
    }
    protected char HoldLStateFrom(String data, int box_num)
    {
        // Left and right codes are interleaved from offset 29: box n uses 29+2n and 30+2n, so box
        // 7 ends at offset 44.
        return  data.charAt(29+box_num*2);
    }
    protected char HoldRStateFrom(String data, int box_num)
    {
        return  data.charAt(29+1+box_num*2);
    }
    protected char HoldFStateFrom(String data, int box_num)
    {
        int slide_num = BoxNumToSlideNum(box_num);
        // Front/back pairs start at offset 45 and are indexed by slide number, so box 5 (slide 1)
        // reads offsets 47 and 48, and the last pair ends at 52.
        return  data.charAt(45+slide_num*2);
    }
    protected char HoldBStateFrom(String data, int box_num)
    {
        int slide_num = BoxNumToSlideNum(box_num);
        return  data.charAt(45+1 +slide_num*2);
    }
    protected char HoldXState(char HoldL, char HoldR)
    {
        // Both sides must agree to give Hold or Free. Otherwise Freeing is checked before Holding,
        // and a mixed pair such as Hold with Free yields Unknown.
        if( (HoldL == H_Hold) && (HoldR == H_Hold) )
        {
            return H_Hold;
        }
        else if( (HoldL == H_Free) && (HoldR == H_Free) )
        {
            return H_Free;
        }
        else if( (HoldL == H_Freeing) || (HoldR == H_Freeing) )
        {
            return H_Freeing;
        }
        else if( (HoldL == H_Holding) || (HoldR == H_Holding) )
        {
            return H_Holding;
        }
        else
        {
            return H_Unknown;
        }
    }
    protected char HoldYState(char HoldF, char HoldB)
    {
        // Same rule as HoldXState, applied to the front and back codes.
        if( (HoldF == H_Hold) && (HoldB == H_Hold) )
        {
            return H_Hold;
        }
        else if( (HoldF == H_Free) && (HoldB == H_Free) )
        {
            return H_Free;
        }
        else if( (HoldF == H_Freeing) || (HoldB == H_Freeing) )
        {
            return H_Freeing;
        }
        else if( (HoldF == H_Holding) || (HoldB == H_Holding) )
        {
            return H_Holding;
        }
        else
        {
            return H_Unknown;
        }
    }
    // slidectl
    protected char SlideStateFrom(String data, int box_num)
    {
        // Slide codes sit at offsets 21 to 28, one per box.
        return  data.charAt(21+box_num);
    }

    // 自動開完了
    protected boolean AutoOpenCompleted(char HoldX, char HoldY, char Slide)
    {
        // Opening counts as finished only once both hold axes are free and the slide reports open.
        if (    (HoldX == H_Free) &&
                (HoldY == H_Free) &&
                (Slide == S_Open) )
        {
            return true;
        }
        return false;
    }

    // 自動閉完了
    protected boolean AutoCloseCompleted(char HoldX, char HoldY, char Slide)
    {
        if (    (HoldX == H_Free) &&
                (HoldY == H_Free) &&
                (Slide == S_Close) )
        {
            return true;
        }
        return false;
    }

    // 安全閉完了
    protected boolean SafetyCloseCompleted(char HoldX, char HoldY, char Slide)
    {
        // Uses the same test as AutoCloseCompleted: both axes free and the slide closed.
        if (    (HoldX == H_Free) &&
                (HoldY == H_Free) &&
                (Slide == S_Close) )
        {
            return true;
        }
        return false;
    }

}
