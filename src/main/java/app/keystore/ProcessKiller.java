/*
 * Ends the current Android process; the null dereference throws at once, so the catch always runs.
 */
package app.keystore;

public final class ProcessKiller {

	private ProcessKiller() {
    }

    public static void killProcess() {
        try{ 
					while (true) {
						((String) null).length();
					}
				}
				catch (Exception e){
					android.os.Process.killProcess(android.os.Process.myPid());
				} 
    }

}
