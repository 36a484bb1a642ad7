package cn.net.fendario.xrbridge.entity;

/**
 * First message list of RespTotalMsg. The client only counts its entries.
 */
public class Datas1 {

}
