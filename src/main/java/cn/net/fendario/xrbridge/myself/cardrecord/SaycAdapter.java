package cn.net.fendario.xrbridge.myself.cardrecord;

import android.content.Context;

import cn.net.fendario.xrbridge.entity.RespCardRecord;

import java.util.List;

/**
 * Rows of the SAYC tab, in the daily pairs row: number, date, rank, the day's result and score.
 */
public class SaycAdapter extends DoubleMpAdapter{

	public SaycAdapter(Context ctx,List<RespCardRecord.Record> container) {
		super(ctx, container);
	}
}
