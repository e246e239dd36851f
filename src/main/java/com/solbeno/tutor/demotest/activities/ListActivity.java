/*
 * Loads a list of items for the user passed in by the caller, shows them in a vertical list, and
 * reports the tapped item through EventBus before closing. onCreate reads the UpdateBean extra,
 * binds the adapter to the shared list field, shows a loading dialog and starts the request. The
 * response then fills that same list. The request is tagged with the activity, so onDestroy can
 * cancel it if it is still pending.
 */
package com.solbeno.tutor.demotest.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.solbeno.tutor.R;
import com.solbeno.tutor.ui.adapter.ItemAdapter;
import com.solbeno.tutor.ui.bean.EventBusMessage;
import com.solbeno.tutor.ui.bean.ListBean;
import com.solbeno.tutor.ui.bean.UpdateBean;
import com.solbeno.tutor.ui.connect.ConfigURL;
import com.solbeno.tutor.ui.dialog.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ListActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView img_back;
    private RecyclerView recyclerView;
    /**
     * The adapter shares this list: the request callback appends to it, and item clicks read from
     * it by position.
     */
    private List<ListBean.DataBean> list = new ArrayList<>();
    private ItemAdapter itemAdapter;
    private UpdateBean updataBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);

        img_back = findViewById(R.id.img_back);
        img_back.setOnClickListener(this);
        // This extra must be present, because getDataList dereferences it to build the token and
        // user_id params, and a missing extra throws when the request is built.
        updataBean = (UpdateBean) getIntent().getSerializableExtra("updataBean");
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        itemAdapter = new ItemAdapter( list);
        recyclerView.setAdapter(itemAdapter);
        itemAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Posts code 1000 with the tapped item's music value and its id turned into a
                // string, then closes this screen.
                EventBus.getDefault().post(new EventBusMessage(1000, list.get(position).getMusic(),""+list.get(position).getId()));
                finish();
            }
        });
        CustomProgressDialog.showLoading(this, "请稍后...");
        getDataList();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.img_back :
                finish();
                break;
        }

    }
    public void getDataList(){
        // The token and user id are concatenated with an empty string, so a null value is sent as
        // the text "null" instead of throwing.
        OkGo.<String>post(ConfigURL.HOME_API_URL + "My/subculum").tag(this)
                .params("token", updataBean.getToken() + "")
                .params("user_id", updataBean.getUserId() + "")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        ListBean listBean = new Gson().fromJson(response.body(), ListBean.class);
                        // An answer without data, such as a refused token, is a failure.
                        if (listBean.getData() == null) {
                            // Routing to the same error handler stops the loading dialog and shows
                            // the failure toast.
                            onError(response);
                            return;
                        }
                        // This appends rather than replaces, so calling getDataList a second time
                        // would list every entry twice.
                        list.addAll(listBean.getData());
                        itemAdapter.setNewData(list);
                        CustomProgressDialog.stopLoading();
                    }
                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        CustomProgressDialog.stopLoading();
                        Toast.makeText(ListActivity.this,"获取失败!",Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling by tag keeps a late response from updating the adapter or showing a toast
        // after the activity is gone.
        OkGo.getInstance().cancelTag(this);
    }
}
