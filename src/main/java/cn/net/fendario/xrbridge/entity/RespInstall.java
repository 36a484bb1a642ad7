/*
 * Holds a single private int install flag, which reads 0 until setInstall is called.
 */
package cn.net.fendario.xrbridge.entity;

/**
 * 用户安装返回结果
 */
public class RespInstall {
	
	/**
	 * 是否安装过
	 */
	private int install;

	public int getInstall() {
		return install;
	}

	public void setInstall(int install) {
		this.install = install;
	}
	
}
