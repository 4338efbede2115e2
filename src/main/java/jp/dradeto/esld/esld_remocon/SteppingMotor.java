/*
 * Drives six stepping-motor arms by turning a per-arm mode table into one "PT" command string,
 * which a background thread sends over the connection. Callers set modes with setSteppingMode and
 * then call commit, which wakes the thread so the change goes out at once instead of after its 500
 * ms wait. The caller threads and the sender thread share the table, and stop uses the thread that
 * start created.
 */
package jp.dradeto.esld.esld_remocon;

class SteppingMotor
{
    SteppingThread mThread;
    Connection mConnection;
    /**
     * One mode per arm, index 0 to 5; the sender thread reads the whole table on each pass.
     */
    Mode[] mSteppingModeTable;

    private Object eventLock = new Object();

    SteppingMotor(Connection connection)
    {
        mThread = null;
        mConnection = connection;
        mSteppingModeTable = new Mode[6];
        // Every slot is filled with Stop because a switch on a null enum throws, so buildCmd needs
        // all six entries set.
        AllStop();
    }

    public void setSteppingMode(int arm_no, Mode mode)
    {
        mSteppingModeTable[arm_no] = mode;
    }

    public void commit()
    {
        synchronized (eventLock) {
            eventLock.notify();
        }
    }

    public void start()
    {
        if (mThread == null) {
            mThread = new SteppingThread();
            mThread.start();
        }
    }

    public void stop()
    {
        mThread.mAbort = true;
        mThread.interrupt();
        try {
            mThread.join();
        } catch (InterruptedException e) {
        }
        mThread = null;
    }

    private String buildCmd()
    {
        // Adds one digit per arm in index order; for example, arm 0 Up and arm 2 Auto give
        // "PT103000".
        String cmd = "PT";
        for (int i = 0; i < 6; i++) {
            switch (mSteppingModeTable[i]) {
                case Up:
                    cmd += "1";
                    break;
                case Down:
                    cmd += "2";
                    break;
                case Auto:
                    cmd += "3";
                    break;
                case AutoWave:
                    cmd += "4";
                    break;
                case AutoStep:
                    cmd += "5";
                    break;
                case Stop:
                default:
                    cmd += "0";
                    break;
            }
        }
        return cmd;
    }

    private void AllStop()
    {
        setSteppingMode(0, Mode.Stop);
        setSteppingMode(1, Mode.Stop);
        setSteppingMode(2, Mode.Stop);
        setSteppingMode(3, Mode.Stop);
        setSteppingMode(4, Mode.Stop);
        setSteppingMode(5, Mode.Stop);
    }

    class SteppingThread extends Thread
    {
        public boolean mAbort = false;

        public void run()
        {
            String cmd;
            String prev_cmd = "";

            while (!mAbort) {
                cmd = buildCmd();
                if (cmd.equals(prev_cmd)) {
                    // wait for commit() or a timeout before re-sending an unchanged command
                    synchronized (eventLock) {
                        try {
                            eventLock.wait(500);
                        } catch (InterruptedException e) {
                        }
                    }
                }
                // Built again after the wait so that a mode set and committed during it is the one
                // sent.
                cmd = buildCmd();
                // Sends unless the command is all-stop and unchanged, so a repeated non-stop
                // command is resent about every 500 ms, while an idle "PT000000" goes out only
                // once.
                if (!cmd.equals("PT000000") || !cmd.equals(prev_cmd)) {
                    mConnection.send(cmd);
                }
                prev_cmd = cmd;
            }
        }
    }
}
