package cn.net.fendario.xrbridge.entity;

/**
 * Entry of the list in RespGnames. The client reads no member of it.
 */
public class Gnames {

}
