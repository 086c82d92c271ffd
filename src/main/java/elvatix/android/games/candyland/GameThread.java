/*
 * Background loop: each pass measures the wall-clock time since the previous pass and caps it at
 * 0.035 s. Unless paused, it then advances TweenManager and the current scene while holding the
 * SceneManager lock, and it sleeps so that passes are at least 10 ms apart. setRunning(true) must
 * come before start, and the loop ends once it is set false.
 */
package elvatix.android.games.candyland;

public class GameThread extends Thread
{
    // Set from the UI thread and read by the loop, so each write is seen at once.
    private volatile boolean running;
    private volatile boolean pause;
    private long now;
    private long before;

    public GameThread()
    {
        super();
        running = false;
        pause = false;
        now = 0;
        before = 0;
    }

    @Override
    public void run()
    {
        long diff;
        double dt;

        while(running)
        {
            try
            {
                now = System.currentTimeMillis();
                diff = now - before;
                dt = diff/1000.0;
                // The first pass has before = 0, so its huge gap is capped; a 120 ms stall also
                // yields 0.035 s.
                if(dt > 0.035) dt = 0.035;
                before = now;
                synchronized(SceneManager.getInstance())
                {
                    if(!pause){
                        TweenManager.getInstance().update(dt);
                        SceneManager.getInstance().updateScene(dt);
                    }
                }

                // A 4 ms gap sleeps 6 ms.
                if(diff < 10) Thread.sleep(10 - diff);
            }
            catch(Exception ex)
            {
                // The exception is printed and the loop continues with the next pass.
                ex.printStackTrace();
            }
        }
    }

    public void setPause(boolean p) { pause = p; }
    public void setRunning(boolean r) { running = r; }
    public boolean isRunning() { return running; }
}
