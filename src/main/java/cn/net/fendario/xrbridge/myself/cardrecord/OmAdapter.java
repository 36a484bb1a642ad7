package cn.net.fendario.xrbridge.myself.cardrecord;

import android.content.Context;

import cn.net.fendario.xrbridge.entity.RespCardRecord;

import java.util.List;

/**
 * Rows of the offline-match tab (线下赛), in the championship row: number, match name, date, rank and score.
 */
public class OmAdapter extends ChampionAdapter{

	public OmAdapter(Context ctx,List<RespCardRecord.Record> container) {
		super(ctx, container);
	}
}
