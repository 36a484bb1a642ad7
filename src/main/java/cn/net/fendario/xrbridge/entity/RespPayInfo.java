package cn.net.fendario.xrbridge.entity;

/**
 * Payment information; the text is in msg.
 */
public class RespPayInfo extends RespRcodeMsg {

}
