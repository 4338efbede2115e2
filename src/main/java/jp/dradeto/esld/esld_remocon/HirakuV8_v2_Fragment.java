/*
 * Builds the manual control screen in code instead of from a layout. The fragment inflates an
 * empty top layout and waits for its first layout pass to learn its size. It then builds a
 * ManualGamen, which adds an INIT/STOP bar and four BoxRows below it. Each BoxRow splits its width
 * into a left Box, a centre ServoFB and a right Box. Every view is made through makeLinearLayout
 * and makeButton, which append it to the given parent.
 */
package jp.dradeto.esld.esld_remocon;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class HirakuV8_v2_Fragment extends HirakuV8BaseFragment implements View.OnClickListener {

    private class Box{
        public TextView boxsw;
        public Button unlock_main_button;
        public Button unlock_sub_button;
        public Button close_button;
        public Button stop_button;
        public Button open_button;
        public TextView tana_status;
        public Button hold_LR_button;
        public TextView hold_L_status;
        public TextView hold_R_status;
        public Button free_LR_button;

        public Box(ViewGroup vg, int w, int h){

        }
    }

    private class ServoFB{
        public Button hold_FB_button;
        public Button free_FB_button;
        public TextView hold_F_status;
        public TextView hold_B_status;

        public ServoFB(ViewGroup vg, int w, int h){

        }
    }

    /**
     * Each new child is appended to the horizontal layout l, so the construction order boxL,
     * servoFB, boxR is also their left-to-right order on screen.
     */
    private class BoxRow{
        public BoxRow(ViewGroup vg, int w, int h){
            LinearLayout l = makeLinearLayout(vg, LinearLayout.HORIZONTAL, LinearLayout.LayoutParams.MATCH_PARENT, h);

            // The FB column gets 20% of the width and the two boxes split the rest, truncating;
            // for w = 1001, fb_w = 200 and box_w = 400, leaving 1 px unused.
            int fb_w = (int)((float)w * 0.2f);
            int box_w = (w-fb_w) / 2;

            boxL = new Box(l, box_w, h);
            servoFB = new ServoFB(l, fb_w, h);
            boxR = new Box(l, box_w, h);
        }

        public Box boxL;
        public ServoFB servoFB;
        public Box boxR;
    }

    private class ManualGamen{
        public ManualGamen(ViewGroup vg, int w, int h){
            // The INIT/STOP bar takes 5% of the height, INIT takes half the width, and STOP's
            // MATCH_PARENT width fills what is left in the horizontal bar.
            int init_h = (int)((float)h * 0.05f);
            int init_w = (int)((float)w * 0.5f);

            LinearLayout l1 = makeLinearLayout(vg, LinearLayout.HORIZONTAL, LinearLayout.LayoutParams.MATCH_PARENT, init_h);

            init_button = makeButton(l1, "INIT", init_w, LinearLayout.LayoutParams.MATCH_PARENT);
            stop_button = makeButton(l1, "STOP", LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

            LinearLayout l2 = makeLinearLayout(vg, LinearLayout.VERTICAL, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

            box_row = new BoxRow[4];

            // The rows share the height left under the bar; for h = 1000, init_h = 50 and each row
            // is 950 / 4 = 237 px.
            int box_h = (h-init_h) / 4;
            for(int i = 0; i < box_row.length; ++i) box_row[i] = new BoxRow(l2, w, box_h);
        }

        public Button init_button;
        public Button stop_button;

        public BoxRow[] box_row;
    }

    /**
     * Stays null until the first global layout callback has run.
     */
    ManualGamen gamen;

    /**
     * Uses the fragment's activity as context, so it needs the fragment to be attached; the layout
     * is added to vg before being returned, so callers only add children to it.
     */
    public LinearLayout makeLinearLayout(ViewGroup vg, int orientation, int w, int h){
        Activity act = this.getActivity();
        LinearLayout layout = new LinearLayout(act);
        layout.setOrientation(orientation);
        layout.setLayoutParams(new LinearLayout.LayoutParams(w, h));

        vg.addView(layout);

        return layout;
    }

    /**
     * The button gets LinearLayout.LayoutParams, which is why the parent must be a LinearLayout.
     */
    public Button makeButton(LinearLayout layout, String txt, int w, int h){
        Activity act = this.getActivity();

        Button button = new Button(act);

        button.setText(txt);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, h);
        button.setLayoutParams(lp);
        layout.addView(button);

        return button;
    }

    public HirakuV8_v2_Fragment(Connection conn){
        super(conn);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Only the top container comes from XML; all controls are added later in onGlobalLayout.
        return inflater.inflate(R.layout.fragment_hiraku_v8_v2, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The root's width and height are zero until its first layout pass, so the screen is built
        // in the first global layout callback. This observer is merged into the window's when the
        // view is attached, so the listener is later removed through the view's current one.
        final ViewTreeObserver vto = view.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewGroup vg = view.findViewById(R.id.hiraku8_v2_top_layout);

                gamen = new ManualGamen(vg, vg.getWidth(), vg.getHeight());

                // Without the removal every later layout pass would append another full screen of
                // views to the top layout.
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    public void onClick(View v) {
    }

    @Override
    public void onReceive(String ret_str) {
    }
}
