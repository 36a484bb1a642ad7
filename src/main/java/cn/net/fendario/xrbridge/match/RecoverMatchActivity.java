/*
 * Shows a match's title and description above a grid of numbered entries, handed to RecoverAdapter
 * with the match's txid.
 */
package cn.net.fendario.xrbridge.match;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.net.fendario.xrbridge.R;
import cn.net.fendario.xrbridge.view.NoScrollGridView;

import java.util.ArrayList;

public class RecoverMatchActivity extends Activity {
    private static final String TAG = RecoverMatchActivity.class.getSimpleName();
    public ArrayList<Integer> list = new ArrayList<Integer>();
    public RecoverAdapter adapter;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recover_match);
        context = RecoverMatchActivity.this;

        String mname = getIntent().getStringExtra("mname");
        String des = getIntent().getStringExtra("des");
        int txid = getIntent().getIntExtra("txid", 0);
        int maxno = getIntent().getIntExtra("maxno", 0);

        TextView txtTitle = (TextView) findViewById(R.id.tv_headTitle);
        txtTitle.setText(mname);
        TextView tv_des = (TextView) findViewById(R.id.tv_des);
        // Each "|" in the description is shown as a line break.
        des = des.replace("|", "\n");
        tv_des.setText(des);

        // Builds the numbers 1 to maxno; for example, maxno 3 gives [1, 2, 3]. A missing maxno
        // defaults to 0 and leaves the grid empty.
        for (int i = 0; i < maxno; i++) {
            list.add(i + 1);
        }

        adapter = new RecoverAdapter(context, list, txid);
        NoScrollGridView listView = (NoScrollGridView) findViewById(R.id.gv);
        listView.setAdapter(adapter);
    }

    public void toBack(View v) {
        finish();
    }
}
