package cn.net.fendario.xrbridge.myself.cardrecord;

import android.content.Context;

import cn.net.fendario.xrbridge.entity.RespCardRecord;

import java.util.List;

/**
 * Rows of the daily pairs tab, IMP scoring (每日双人赛 IMP), in the MP row: number, date, rank, the day's result and score.
 */
public class DoubleIMpAdapter extends DoubleMpAdapter{

	public DoubleIMpAdapter(Context ctx,List<RespCardRecord.Record> container) {
		super(ctx, container);
	}
}
