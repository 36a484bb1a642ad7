package cn.net.fendario.xrbridge.entity;

/**
 * 赛事参与人员信息
 */
public class RespMatchMem {
}
