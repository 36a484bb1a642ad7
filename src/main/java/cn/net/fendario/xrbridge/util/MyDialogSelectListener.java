package cn.net.fendario.xrbridge.util;

/**
 * Called by DialogUtil.itemDialog with the dialog's flag and the index of the item chosen.
 */
public interface MyDialogSelectListener {
	void refreshActivity(String flag, int index);
}
