package com.evdevel.beeboxcourier.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.evdevel.beeboxcourier.R;
import com.evdevel.beeboxcourier.dialog.dto.MapModel;

import java.util.ArrayList;
import java.util.List;

/**
 * A dialog listing the values of the models a subclass adds in initData. A tap dismisses it and
 * reports the position and the value shown; getModel gives the model, e.g. for its key.
 */
public abstract class BaseListDialog extends Dialog implements AdapterView.OnItemClickListener {
    private List<MapModel> data = new ArrayList<MapModel>();
    private CallBack call;

    public BaseListDialog(Context context) {
        super(context, R.style.Dialog);
        setContentView(R.layout.dialog_base_list);
        setCanceledOnTouchOutside(true);
        // This runs inside the superclass constructor, so a subclass's own fields are not yet set.
        // The list is read only once, here.
        initData(data);
        // The adapter shows this copy. Models added to data later are not shown, and positions
        // match only while data is unchanged.
        List<String> values = new ArrayList<String>();
        for (MapModel model : data) {
            values.add(model.value);
        }
        ListView listView = (ListView) findViewById(R.id.base_list_dialog_list);
        listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, values));
        listView.setOnItemClickListener(this);
    }

    /**
     * Called from the constructor, before subclass fields are set: add the entries to data.
     */
    protected abstract void initData(List<MapModel> data);

    public void setCall(CallBack call) {
        this.call = call;
    }

    public MapModel getModel(int position) {
        return data.get(position);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        dismiss();
        // call must be set before a tap. The position indexes data directly.
        call.callBack(position, data.get(position).value);
    }

    public interface CallBack {
        /**
         * model is the shown value, not the MapModel. Use getModel(position) for its key.
         */
        void callBack(int position, String model);
    }
}
