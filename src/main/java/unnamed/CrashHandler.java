/*
 * Serves as the uncaught exception handler. It logs the failing thread, releases every registered
 * script object, runs pending finalizers and kills its own process.
 */
package unnamed;

import android.util.Log;

import com.lanrino.ioioscript.IOIOScript;

//Logs an uncaught exception, releases every registered object and ends the process.
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private IOIOScript script;

    public CrashHandler(IOIOScript script) {
        this.script = script;
    }

    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e(IOIOScript.logTag, "Uncaught exception in " + thread.getName(), ex);
        // Releasing has to come before the kill, because nothing runs after killProcess.
        this.script.releaseAllObjects();
        Log.d(IOIOScript.logTag, "Killing process");
        System.runFinalization();
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
