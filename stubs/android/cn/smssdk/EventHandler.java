// Stand-in for the SMS sign-up SDK (its verification service is not here): only the members this app calls.
package cn.smssdk;

public class EventHandler {
	public void afterEvent(int event, int result, Object data) {
	}
}
