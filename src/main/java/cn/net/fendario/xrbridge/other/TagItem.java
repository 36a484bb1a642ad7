package cn.net.fendario.xrbridge.other;

import android.widget.TextView;

/**
 * One chosen tag of MyLableActivity: its text, whether it was typed (true) or is a preset one
 * (false), the preset's position in the preset layout (-1 for typed tags) and its view in the
 * chosen-tags layout.
 */
public class TagItem {
	public String tagText;
	public boolean tagCustomEdit;
	public int idx;
	public TextView mView;
}
