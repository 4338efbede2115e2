/*
 * Turns taps, toggles, spinner choices and seek bar moves on one remote-control screen into short
 * text commands sent through the inherited mConnection. onViewCreated looks up the views, keeps in
 * fields the ones other handlers read, and registers this fragment as the listener for all of
 * them, so it must run before any handler fires. Buttons send fixed strings at once. Colour and
 * effect seek bars only relabel themselves while dragged and send when released. The corner toggle
 * and the spinner gate and send the corner light commands. Received data is ignored.
 */
package jp.dradeto.esld.esld_remocon;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

/**
 * 運ぶ動作用のFragment
 */
public class HakobuFragment extends RemoconFragment implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener, CompoundButton.OnCheckedChangeListener,
        AdapterView.OnItemSelectedListener{

    // シークバーのインスタンス
    private SeekBar mSeekBarEyeR = null;
    private SeekBar mSeekBarEyeG = null;
    private SeekBar mSeekBarEyeB = null;
    /**
     * These labels show the hex level of the matching eye bar and change only from
     * onProgressChanged, so they keep their layout text until a bar moves.
     */
    private TextView mTextViewEyeR = null;
    private TextView mTextViewEyeG = null;
    private TextView mTextViewEyeB = null;
    // コーナーシークバー
    private ToggleButton mToggleButtonCornerOnOff = null;
    /**
     * Set 1 and set 2 become the PL1 and PL2 colours in sendCornerLED, each read from the bar's
     * current progress at send time.
     */
    private SeekBar mSeekBarCornerR1 = null;
    private SeekBar mSeekBarCornerG1 = null;
    private SeekBar mSeekBarCornerB1 = null;
    private SeekBar mSeekBarCornerR2 = null;
    private SeekBar mSeekBarCornerG2 = null;
    private SeekBar mSeekBarCornerB2 = null;
    private TextView mTextViewCornerR1 = null;
    private TextView mTextViewCornerG1 = null;
    private TextView mTextViewCornerB1 = null;
    private TextView mTextViewCornerR2 = null;
    private TextView mTextViewCornerG2 = null;
    private TextView mTextViewCornerB2 = null;
    /**
     * The spinner position and the rainbow bar level together make up the PL02 command, and both
     * are reset to 0 when the corner toggle is switched off.
     */
    private Spinner mSpinnerRainbow = null;
    private SeekBar mSeekBarRainbow = null;
    /**
     * These label the speed, star and band bars. Those SeekBars are not kept in fields, so
     * handlers read them through the listener argument.
     */
    private TextView mTextViewCornerSpeed = null;
    private TextView mTextViewCornerStar = null;
    private TextView mTextViewCornerBand = null;

    /**
     * Constructor
     * @param connection Connection
     */
    public HakobuFragment(Connection connection) {
        // Every handler below sends through mConnection, which this class uses but does not
        // declare, so it comes from RemoconFragment.
        super(connection);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.fragment_hakobu, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);

        // ボタンのイベント登録
        view.findViewById(R.id.buttonOpen).setOnClickListener(this);
        view.findViewById(R.id.buttonClose).setOnClickListener(this);
        view.findViewById(R.id.buttonEyeOpen).setOnClickListener(this);
        view.findViewById(R.id.buttonEyeOpen2).setOnClickListener(this);
        view.findViewById(R.id.buttonEyeError).setOnClickListener(this);
        view.findViewById(R.id.buttonEyeSLEEP).setOnClickListener(this);
        view.findViewById(R.id.buttonEyeSmile).setOnClickListener(this);
        view.findViewById(R.id.buttonEyeWink).setOnClickListener(this);
        view.findViewById(R.id.buttonEyeSad).setOnClickListener(this);
        view.findViewById(R.id.buttonEyeAngry).setOnClickListener(this);
        view.findViewById(R.id.buttonEyeWork).setOnClickListener(this);
        view.findViewById(R.id.buttonEyeHeart).setOnClickListener(this);
        view.findViewById(R.id.buttonEyeMoney).setOnClickListener(this);
        view.findViewById(R.id.buttonEyeDot).setOnClickListener(this);
        view.findViewById(R.id.buttonEyeQuestion).setOnClickListener(this);
        view.findViewById(R.id.buttonEyeBlink).setOnClickListener(this);

        // 目のRGB値シークバーのイベントを登録
        mSeekBarEyeR = view.findViewById(R.id.seekbarEyeR);
        mSeekBarEyeG = view.findViewById(R.id.seekbarEyeG);
        mSeekBarEyeB = view.findViewById(R.id.seekbarEyeB);
        mSeekBarEyeR.setOnSeekBarChangeListener(this);
        mSeekBarEyeG.setOnSeekBarChangeListener(this);
        mSeekBarEyeB.setOnSeekBarChangeListener(this);
        mTextViewEyeR = view.findViewById(R.id.textViewEyeR);
        mTextViewEyeG = view.findViewById(R.id.textViewEyeG);
        mTextViewEyeB = view.findViewById(R.id.textViewEyeB);

        view.findViewById(R.id.buttonTailOn).setOnClickListener(this);
        view.findViewById(R.id.buttonTailOff).setOnClickListener(this);
        view.findViewById(R.id.buttonTailStop).setOnClickListener(this);

        // イルミネーションボタンのイベント登録
        mToggleButtonCornerOnOff = view.findViewById(R.id.toggleButtonCornerOnOff);
        mToggleButtonCornerOnOff.setOnCheckedChangeListener(this);
        // イルミネーションシークバーのイベント登録
        mSeekBarRainbow = view.findViewById(R.id.seekbarRainbow);
        mSeekBarRainbow.setOnSeekBarChangeListener(this);
        // Spinnerにイベント登録
        mSpinnerRainbow = view.findViewById(R.id.spinnerRainbow);
        mSpinnerRainbow.setOnItemSelectedListener(this);
        // Cornerの色変更用シークバー初期化
        mSeekBarCornerR1 = view.findViewById(R.id.seekbarCornerR1);
        mSeekBarCornerG1 = view.findViewById(R.id.seekbarCornerG1);
        mSeekBarCornerB1 = view.findViewById(R.id.seekbarCornerB1);
        mSeekBarCornerR2 = view.findViewById(R.id.seekbarCornerR2);
        mSeekBarCornerG2 = view.findViewById(R.id.seekbarCornerG2);
        mSeekBarCornerB2 = view.findViewById(R.id.seekbarCornerB2);
        // 色変更用シークバーにイベント登録
        mSeekBarCornerR1.setOnSeekBarChangeListener(this);
        mSeekBarCornerG1.setOnSeekBarChangeListener(this);
        mSeekBarCornerB1.setOnSeekBarChangeListener(this);
        mSeekBarCornerR2.setOnSeekBarChangeListener(this);
        mSeekBarCornerG2.setOnSeekBarChangeListener(this);
        mSeekBarCornerB2.setOnSeekBarChangeListener(this);
        // TextViewの取得
        mTextViewCornerR1 = view.findViewById(R.id.textViewCornerR1);
        mTextViewCornerG1 = view.findViewById(R.id.textViewCornerG1);
        mTextViewCornerB1 = view.findViewById(R.id.textViewCornerB1);
        mTextViewCornerR2 = view.findViewById(R.id.textViewCornerR2);
        mTextViewCornerG2 = view.findViewById(R.id.textViewCornerG2);
        mTextViewCornerB2 = view.findViewById(R.id.textViewCornerB2);
        // イルミネーションシークバー3つの初期化
        SeekBar seekBar3 = view.findViewById(R.id.seekbarCornerSpeed);
        seekBar3.setOnSeekBarChangeListener(this);
        seekBar3 = view.findViewById(R.id.seekbarCornerStar);
        seekBar3.setOnSeekBarChangeListener(this);
        seekBar3 = view.findViewById(R.id.seekbarCornerBand);
        seekBar3.setOnSeekBarChangeListener(this);
        // テキストビュー
        mTextViewCornerSpeed = view.findViewById(R.id.textViewCornerSpeed);
        mTextViewCornerStar = view.findViewById(R.id.textViewCornerStar);
        mTextViewCornerBand = view.findViewById(R.id.textViewCornerBand);

        view.findViewById(R.id.buttonCornerOff).setOnClickListener(this);
        view.findViewById(R.id.buttonCornerRed).setOnClickListener(this);
        view.findViewById(R.id.buttonCornerBlue).setOnClickListener(this);
        view.findViewById(R.id.buttonCornerRainbow).setOnClickListener(this);
        view.findViewById(R.id.buttonCornerSeven).setOnClickListener(this);
        view.findViewById(R.id.buttonModeNormal).setOnClickListener(this);
        view.findViewById(R.id.buttonModeWait).setOnClickListener(this);
        view.findViewById(R.id.buttonModeWinkerL).setOnClickListener(this);
        view.findViewById(R.id.buttonModeWinkerR).setOnClickListener(this);
    }

    /**
     * Nothing received changes the controls on this screen.
     */
    @Override
    public void onReceive(String data) {

    }

    /**
     * ボタンクリック
     * @param v View
     */
    @Override
    public void onClick(View v){
        // Each branch sends a fixed command, and an id with no branch sends nothing.
        final int buttonID = v.getId();

        if(buttonID == R.id.buttonOpen){
            mConnection.send("PD1");
        }
        else if(buttonID == R.id.buttonClose){
            mConnection.send("PD0");
        }
        else if(buttonID == R.id.buttonEyeOpen){
            // Eye buttons send PE plus a two-digit hex code, so after PE09 the codes continue PE0A
            // to PE0D rather than PE10.
            mConnection.send("PE00");
        }
        else if(buttonID == R.id.buttonEyeSLEEP){
            mConnection.send("PE01");
        }
        else if(buttonID == R.id.buttonEyeError){
            mConnection.send("PE02");
        }
        else if(buttonID == R.id.buttonEyeSmile){
            mConnection.send("PE03");
        }
        else if(buttonID == R.id.buttonEyeWink){
            mConnection.send("PE04");
        }
        else if(buttonID == R.id.buttonEyeSad){
            mConnection.send("PE05");
        }
        else if(buttonID == R.id.buttonEyeAngry){
            mConnection.send("PE06");
        }
        else if(buttonID == R.id.buttonEyeWork){
            mConnection.send("PE07");
        }
        else if(buttonID == R.id.buttonTailOff){
            mConnection.send("PT0");
        }
        else if(buttonID == R.id.buttonTailOn){
            mConnection.send("PT1");
        }
        else if(buttonID == R.id.buttonTailStop){
            mConnection.send("PT2");
        }
        else if(buttonID == R.id.buttonEyeOpen2){
            mConnection.send("PE08");
        }
        else if(buttonID == R.id.buttonEyeHeart){
            mConnection.send("PE09");
        }
        else if(buttonID == R.id.buttonEyeMoney){
            mConnection.send("PE0A");
        }
        else if(buttonID == R.id.buttonEyeDot){
            mConnection.send("PE0B");
        }
        else if(buttonID == R.id.buttonEyeQuestion){
            mConnection.send("PE0C");
        }
        else if(buttonID == R.id.buttonEyeBlink){
            mConnection.send("PE0D");
        }
        else if(buttonID == R.id.buttonCornerOff){
            mConnection.send("PL00");
        }
        else if(buttonID == R.id.buttonCornerRed) {
            // Each colour preset sends four commands in order: PL30 and PL50, which share the
            // prefixes the speed and band bars use, then the first corner colour as PL1 with
            // RRGGBB, then PL01, the same command the toggle sends when switched on. The seek
            // bars, toggle and spinner are not moved, so they can show values other than the ones
            // just sent.
            mConnection.send("PL30");
            mConnection.send("PL50");
            mConnection.send("PL1FF0000");
            mConnection.send("PL01");
        }
        else if(buttonID == R.id.buttonCornerBlue) {
            mConnection.send("PL30");
            mConnection.send("PL50");
            mConnection.send("PL10000FF");
            mConnection.send("PL01");
        }
        else if(buttonID == R.id.buttonCornerRainbow) {
            // The rainbow and seven presets send PL02 in the layout that onStopTrackingTouch
            // builds: FF as the level byte, then one hex digit, 1 or 2, in the spinner-position
            // slot.
            mConnection.send("PL31");
            mConnection.send("PL58");
            mConnection.send("PL02FF1");
        }
        else if(buttonID == R.id.buttonCornerSeven) {
            mConnection.send("PL32");
            mConnection.send("PL58");
            mConnection.send("PL02FF2");
        }
        else if(buttonID == R.id.buttonModeNormal){
            mConnection.send("PM0");
        }
        else if(buttonID == R.id.buttonModeWait){
            mConnection.send("PM1");
        }
        else if(buttonID == R.id.buttonModeWinkerL){
            mConnection.send("PM2");
        }
        else if(buttonID == R.id.buttonModeWinkerR){
            mConnection.send("PM3");
        }
    }

    /**
     * ToggleButtonのステータス変更
     * @param buttonView CompoundButton
     * @param isChecked boolean
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
        // This reads the toggle field rather than isChecked. The two agree because this fragment
        // is registered as checked-change listener on that toggle alone.
        if(!mToggleButtonCornerOnOff.isChecked()){
            mConnection.send("PL00");
            // Switching off resets the spinner and the rainbow bar, so the next switch-on starts
            // from position 0 and level 0. Any onItemSelected this triggers sends nothing, since
            // the toggle already reads unchecked. setProgress does not reach onStopTrackingTouch,
            // and onProgressChanged has no rainbow branch, so only PL00 is sent.
            mSpinnerRainbow.setSelection(0);
            mSeekBarRainbow.setProgress(0);
        }
        else {
            // Switching on sends PL01 and then both corner colours from the six bars, but no PL02
            // rainbow command.
            mConnection.send("PL01");
            sendCornerLED();
        }
    }

    /**
     * シークバーのツマミ移動
     * @param seekBar SeekBar
     * @param progress int
     * @param fromUser boolean
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        final int seekBarID = seekBar.getId();
        // Colour bars map progress in steps of 0x10, capped at 0xFF. Progress 8 gives 0x80, shown
        // as 80, and 15 gives F0. Progress 16 would give 0x100, which is capped to FF. The sends
        // use the same mapping, so a label matches the byte sent. value is computed for every bar,
        // but only the colour branches use it.
        String value = String.format("%02X", Math.min(progress * 0x10, 0xFF));

        if((seekBarID == R.id.seekbarCornerR1)){
            mTextViewCornerR1.setText(value);
        }
        else if((seekBarID == R.id.seekbarCornerG1)){
            mTextViewCornerG1.setText(value);
        }
        else if((seekBarID == R.id.seekbarCornerB1)){
            mTextViewCornerB1.setText(value);
        }
        else if((seekBarID == R.id.seekbarCornerR2)){
            mTextViewCornerR2.setText(value);
        }
        else if((seekBarID == R.id.seekbarCornerG2)){
            mTextViewCornerG2.setText(value);
        }
        else if((seekBarID == R.id.seekbarCornerB2)){
            mTextViewCornerB2.setText(value);
        }
        else if((seekBarID == R.id.seekbarCornerSpeed)){
            // Speed, star and band labels show raw progress as two hex digits, unlike the decimal
            // digits that onStopTrackingTouch sends.
            mTextViewCornerSpeed.setText(String.format("%02X", progress));
        }
        else if((seekBarID == R.id.seekbarCornerStar)){
            mTextViewCornerStar.setText(String.format("%02X", progress));
        }
        else if((seekBarID == R.id.seekbarCornerBand)){
            mTextViewCornerBand.setText(String.format("%02X", progress));
        }
        else if((seekBarID == R.id.seekbarEyeR)){
            mTextViewEyeR.setText(value);
        }
        else if((seekBarID == R.id.seekbarEyeG)){
            mTextViewEyeG.setText(value);
        }
        else if((seekBarID == R.id.seekbarEyeB)){
            mTextViewEyeB.setText(value);
        }
    }

    /**
     * シークバーのツマミ操作を開始
     * @param seekBar SeekBar
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * シークバーのツマミ操作完了
     * @param seekBar SeekBar
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Commands go out only when the finger lifts, so a drag sends one command per gesture
        // rather than one per step.
        final int seekBarID = seekBar.getId();

        if((seekBarID == R.id.seekbarCornerR1) ||
                (seekBarID == R.id.seekbarCornerG1) ||
                (seekBarID == R.id.seekbarCornerB1) ||
                (seekBarID == R.id.seekbarCornerR2) ||
                (seekBarID == R.id.seekbarCornerG2) ||
                (seekBarID == R.id.seekbarCornerB2)) {
            // Releasing any of the six colour bars resends both colours, not just the one that
            // changed.
            sendCornerLED();
        }
        else if((seekBarID == R.id.seekbarCornerSpeed)){
            // %d gives unpadded decimal, so progress 5 sends PL35 and progress 12 sends PL312.
            mConnection.send(String.format("PL3%d", seekBar.getProgress()));
        }
        else if((seekBarID == R.id.seekbarCornerStar)){
            mConnection.send(String.format("PL4%d", seekBar.getProgress()));
        }
        else if((seekBarID == R.id.seekbarCornerBand)){
            mConnection.send(String.format("PL5%d", seekBar.getProgress()));
        }
        else if((seekBarID == R.id.seekbarRainbow)){
            // While the toggle is off, a new rainbow level is not sent, and switching on later
            // does not send it either.
            if(mToggleButtonCornerOnOff.isChecked()) {
                // The level steps by 0x20, capped at 0xFF, and is followed by the spinner position
                // as one hex digit. Progress 4 with position 2 gives PL02802, and progress 8 gives
                // 0x100, which is capped to FF.
                mConnection.send(String.format("PL02%02X%X",
                        Math.min(seekBar.getProgress() * 0x20, 0xFF),
                        mSpinnerRainbow.getSelectedItemPosition()));
            }
        }
        else if((seekBarID == R.id.seekbarEyeR) ||
                (seekBarID == R.id.seekbarEyeG) ||
                (seekBarID == R.id.seekbarEyeB)){
            // All three eye bars are read, so releasing any one sends the full colour. For
            // example, progress 16, 8 and 0 gives PEFFF8000.
            mConnection.send(String.format("PEF%02X%02X%02X",
                    Math.min(mSeekBarEyeR.getProgress() * 0x10, 0xFF),
                    Math.min(mSeekBarEyeG.getProgress() * 0x10, 0xFF),
                    Math.min(mSeekBarEyeB.getProgress() * 0x10, 0xFF)));
        }
    }

    /**
     * Spinnerの項目選択時の処理
     * @param parent AdapterView<?>
     * @param view View
     * @param position int
     * @param id long
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // This uses the same gate and format as the rainbow bar in onStopTrackingTouch, taking the
        // new position from the callback and the level from the bar.
        if(mToggleButtonCornerOnOff.isChecked()) {
            mConnection.send(String.format("PL02%02X%X",
                    Math.min(mSeekBarRainbow.getProgress() * 0x20, 0xFF),
                    position));
        }
    }
    /**
     * Spinnerの項目非選択時の処理
     * @param parent AdapterView<?>
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * コーナーLEDの色を変更するコマンドを送信
     */
    private void sendCornerLED(){
        // Sends colour 1 as PL1 and then colour 2 as PL2, as two separate commands. Each is
        // RRGGBB, with each channel taken as progress*0x10 capped at 0xFF.
        mConnection.send(String.format("PL1%02X%02X%02X",
                Math.min(mSeekBarCornerR1.getProgress() * 0x10, 0xFF),
                Math.min(mSeekBarCornerG1.getProgress() * 0x10, 0xFF),
                Math.min(mSeekBarCornerB1.getProgress() * 0x10, 0xFF)));
        mConnection.send(String.format("PL2%02X%02X%02X",
                Math.min(mSeekBarCornerR2.getProgress() * 0x10, 0xFF),
                Math.min(mSeekBarCornerG2.getProgress() * 0x10, 0xFF),
                Math.min(mSeekBarCornerB2.getProgress() * 0x10, 0xFF)));
    }
}
