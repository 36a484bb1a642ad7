package cn.net.fendario.xrbridge.util;

/**
 * Called by DialogUtil.createDialog with the flag of the button pressed.
 */
public interface MyDialogListener {
	void refreshActivity(String flag);
}
