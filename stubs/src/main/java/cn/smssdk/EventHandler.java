// Stand-in for the unserved SMSSDK (MobTech): receives the outcome of each SMS call.
package cn.smssdk;

public class EventHandler {
    public void afterEvent(int event, int result, Object data) {
    }
}
