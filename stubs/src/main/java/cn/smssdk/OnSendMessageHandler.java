// Stand-in for the unserved SMSSDK (MobTech): asked before a code is sent; true stops it.
package cn.smssdk;

public interface OnSendMessageHandler {
    boolean onSendMessage(String country, String phone);
}
